package agi.foundation.compatibility;

/**
 * A function of one argument.
 * @param <TArg> The type of the argument.
 * @param <TResult> The type of the result.
 */
public abstract class Func2<TArg, TResult> extends Delegate
{
    /** Initializes a new instance. */
    protected Func2()
    {
    }

    /**
     * Calls the function.
     * @param arg The argument.
     * @return The result.
     */
    public abstract TResult invoke(TArg arg);
}
