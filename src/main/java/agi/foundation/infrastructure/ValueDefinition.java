package agi.foundation.infrastructure;

import javax.annotation.Nullable;

/**
 * Defines a value that is read when it is used.
 * @param <T> The type of the value.
 */
public abstract class ValueDefinition<T>
{
    /** Initializes a new instance. */
    protected ValueDefinition()
    {
    }

    /** Gets the value at the time it is read. */
    @Nullable
    public abstract T getValue();

    /**
     * Makes a definition of a constant value.
     * @param value The value.
     * @return A definition that always gives that value.
     */
    public static <T> ValueDefinition<T> toValueDefinition(@Nullable final T value)
    {
        return new ValueDefinition<T>()
        {
            @Override
            public T getValue()
            {
                return value;
            }
        };
    }
}
