package agi.foundation.compatibility;

/**
 * Helpers for objects.
 */
public final class ObjectHelper
{
    private ObjectHelper()
    {
    }

    /**
     * Tells whether two references are to the same object.
     * @param a The first reference.
     * @param b The second reference.
     * @return True when they are the same object, or both null.
     */
    public static boolean referenceEquals(Object a, Object b)
    {
        return a == b;
    }
}
