package agi.foundation.infrastructure;

/**
 * Combines hash codes.
 */
public final class HashCode
{
    private HashCode()
    {
    }

    /**
     * Combines hash codes in order.
     * @param hashCodes The hash codes.
     * @return A hash code of all of them.
     */
    public static int combine(int... hashCodes)
    {
        int result = 17;
        for (int hashCode : hashCodes)
        {
            result = 31 * result + hashCode;
        }
        return result;
    }
}
