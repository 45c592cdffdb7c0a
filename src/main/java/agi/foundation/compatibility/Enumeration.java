package agi.foundation.compatibility;

/**
 * An enumeration whose constants carry fixed integer values.
 */
public interface Enumeration
{
    /** Gets the integer value of this constant. */
    int getValue();
}
