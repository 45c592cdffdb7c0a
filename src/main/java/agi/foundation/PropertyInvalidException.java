package agi.foundation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thrown when a property of an object is invalid at the time it is used.
 */
public class PropertyInvalidException extends IllegalStateException
{
    private static final long serialVersionUID = 1L;

    /** The message of a property that must not be null. */
    public static final String PropertyCannotBeNull = "The property cannot be null.";

    /** The message of a property that must be greater than zero. */
    public static final String PropertyMustBePositive = "The property must be greater than zero.";

    /**
     * Initializes a new instance.
     * @param propertyName The name of the invalid property.
     * @param message The reason it is invalid.
     */
    public PropertyInvalidException(@Nonnull String propertyName, @Nonnull String message)
    {
        super("Property " + propertyName + ": " + message);
        m_propertyName = propertyName;
    }

    /** Gets the name of the invalid property. */
    @Nonnull
    public final String getPropertyName()
    {
        return m_propertyName;
    }

    /**
     * Throws when a property is null.
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @exception PropertyInvalidException The value is null.
     */
    public static void validateNonNull(@Nullable Object value, @Nonnull String propertyName)
    {
        if (value == null)
        {
            throw new PropertyInvalidException(propertyName, PropertyCannotBeNull);
        }
    }

    /**
     * Throws when a property is not greater than zero.
     * @param value The value of the property.
     * @param propertyName The name of the property.
     * @exception PropertyInvalidException The value is zero or less.
     */
    public static void validateGreaterThanZero(double value, @Nonnull String propertyName)
    {
        if (!(value > 0.0))
        {
            throw new PropertyInvalidException(propertyName, PropertyMustBePositive);
        }
    }

    @Nonnull
    private final String m_propertyName;
}
