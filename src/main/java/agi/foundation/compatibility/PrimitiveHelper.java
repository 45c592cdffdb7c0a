package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 * Helpers for boxed primitive values.
 */
public final class PrimitiveHelper
{
    private PrimitiveHelper()
    {
    }

    /**
     * Gets a value, or zero when it is null.
     * @param value The value, or null.
     * @return The value, or zero.
     */
    public static double getValueOrDefault(@Nullable Double value)
    {
        return getValueOrDefault(value, 0.0);
    }

    /**
     * Gets a value, or a default when it is null.
     * @param value The value, or null.
     * @param defaultValue The value to use when it is null.
     * @return The value, or the default.
     */
    public static double getValueOrDefault(@Nullable Double value, double defaultValue)
    {
        return value == null ? defaultValue : value;
    }
}
