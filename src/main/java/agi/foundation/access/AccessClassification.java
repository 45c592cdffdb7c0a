package agi.foundation.access;

import agi.foundation.compatibility.Enumeration;

import javax.annotation.Nonnull;

/**
 * Whether access exists at a time. Each constant carries a fixed integer that getValue and
 * getFromValue map both ways.
 */
public enum AccessClassification implements Enumeration
{
    /** Access exists. */
    ACCESS_EXISTS(0),

    /** Access does not exist. */
    NO_ACCESS(1);

    private final int value;

    private AccessClassification(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return value;
    }

    /**
     * Gets the constant that carries an integer.
     * @param value The integer.
     * @return The constant.
     */
    @Nonnull
    public static AccessClassification getFromValue(int value)
    {
        switch (value)
        {
            case 0:
                return ACCESS_EXISTS;
            case 1:
                return NO_ACCESS;
            default:
                throw new IllegalArgumentException("Undefined enum value.");
        }
    }

    /** Gets the first constant. */
    @Nonnull
    public static AccessClassification getDefault()
    {
        return ACCESS_EXISTS;
    }
}
