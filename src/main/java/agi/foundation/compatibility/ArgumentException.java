package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 * Thrown when an argument is invalid.
 */
public class ArgumentException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance.
     * @param message The message.
     */
    public ArgumentException(String message)
    {
        this(message, null);
    }

    /**
     * Initializes a new instance.
     * @param message The message.
     * @param paramName The name of the invalid parameter, or null.
     */
    public ArgumentException(String message, @Nullable String paramName)
    {
        super(paramName == null ? message : message + " (Parameter '" + paramName + "')");
        m_paramName = paramName;
    }

    /** Gets the name of the invalid parameter, or null. */
    @Nullable
    public final String getParamName()
    {
        return m_paramName;
    }

    @Nullable
    private final String m_paramName;
}
