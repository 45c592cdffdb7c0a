package agi.foundation.compatibility;

/**
 * A test of one value.
 * @param <T> The type of the value.
 */
public abstract class Predicate<T> extends Delegate
{
    /** Initializes a new instance. */
    protected Predicate()
    {
    }

    /**
     * Tests a value.
     * @param obj The value.
     * @return True when the value passes.
     */
    public abstract boolean invoke(T obj);
}
