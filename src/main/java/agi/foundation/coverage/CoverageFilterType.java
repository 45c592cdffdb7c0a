/*
 * Lists the three counting rules a coverage filter can apply, each with a fixed integer value that
 * getFromValue maps back to the constant; AT_LEAST_N is the default.
 */
package agi.foundation.coverage;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

public enum CoverageFilterType implements Enumeration
{
    AT_LEAST_N(0),

    AT_MOST_N(1),

    EXACTLY_N(2);

    private final int value;

    private CoverageFilterType(int value)
    {
        this.value = value;
    }

    @Override public int getValue()
    {
        return value;
    }

    @Nonnull
    public static CoverageFilterType getFromValue(int value)
    {
        // Only the values 0, 1 and 2 map to constants; any other value throws
        // IllegalArgumentException.
        switch (value)
        {
            case 0:
                return AT_LEAST_N;
            case 1:
                return AT_MOST_N;
            case 2:
                return EXACTLY_N;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    @Nonnull
    public static CoverageFilterType getDefault()
    {
        return AT_LEAST_N;
    }
}
