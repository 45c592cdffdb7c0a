package agi.foundation.infrastructure.threading;

/**
 * How many threads the library's calculations use.
 */
public final class ThreadingPolicy
{
    private ThreadingPolicy()
    {
    }

    /** Gets the number of threads: the number of processors. */
    public static int getNumberOfThreads()
    {
        return Runtime.getRuntime().availableProcessors();
    }
}
