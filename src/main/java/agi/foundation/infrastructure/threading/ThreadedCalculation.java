package agi.foundation.infrastructure.threading;

import agi.foundation.ITrackCalculationProgress;
import agi.foundation.compatibility.Delegate;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.infrastructure.CopyForAnotherThread;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A calculation whose work is done by workers on several threads, and finished on the calling
 * thread once all of them are done.
 */
public abstract class ThreadedCalculation implements IDisposable
{
    /** Initializes a new instance. */
    protected ThreadedCalculation()
    {
    }

    /**
     * Does the work of one worker.
     * @param threadIndex The index of the worker.
     */
    protected abstract void executeWorker(int threadIndex);

    /** Finishes the calculation once every worker is done. */
    protected void finish()
    {
    }

    /** Starts one worker on each of {@link #getNumberOfThreads()} threads. */
    public final void start()
    {
        int count = getNumberOfThreads();
        for (int i = 0; i < count; i++)
        {
            final int threadIndex = i;
            Thread thread = new Thread(() -> runWorker(threadIndex));
            m_threads.add(thread);
            thread.start();
        }
    }

    /**
     * Waits until every worker started by {@link #start()} is done, then finishes the calculation.
     * @exception RuntimeException The exception a worker threw.
     */
    public final void waitUntilDone()
    {
        boolean interrupted = false;
        for (Thread thread : m_threads)
        {
            while (thread.isAlive())
            {
                try
                {
                    thread.join();
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }
        }
        if (interrupted)
        {
            Thread.currentThread().interrupt();
        }
        finishAndRethrow();
    }

    /** Runs worker 0 on the calling thread, then finishes the calculation. */
    public final void executeInOneThread()
    {
        runWorker(0);
        finishAndRethrow();
    }

    /**
     * Sets whether sub-calculations may use several threads.
     * @param value True to allow it.
     */
    public final void setMultithreadSubCalculations(boolean value)
    {
        m_multithreadSubCalculations = value;
    }

    /** Gets the number of workers that {@link #start()} runs. */
    public int getNumberOfThreads()
    {
        return ThreadingPolicy.getNumberOfThreads();
    }

    /** Gets whether the calculation goes on: false once a worker has failed. */
    public final boolean getContinueExecution()
    {
        return m_failure.get() == null;
    }

    /** Releases the resources of this calculation. */
    @Override
    public final void dispose()
    {
        dispose(true);
    }

    /**
     * Releases the resources of this calculation.
     * @param disposing True when called from {@link #dispose()}.
     */
    protected void dispose(boolean disposing)
    {
    }

    private void runWorker(int threadIndex)
    {
        try
        {
            executeWorker(threadIndex);
        }
        catch (RuntimeException | Error e)
        {
            m_failure.compareAndSet(null, e);
        }
    }

    private void finishAndRethrow()
    {
        try
        {
            finish();
        }
        finally
        {
            rethrow(m_failure.get());
        }
    }

    private static void rethrow(@Nullable Throwable failure)
    {
        if (failure instanceof RuntimeException)
        {
            throw (RuntimeException) failure;
        }
        if (failure instanceof Error)
        {
            throw (Error) failure;
        }
    }

    /**
     * Calls a body once for every index of a range, on several threads. Each thread other than
     * the first works on its own copy of a state that is not thread-safe.
     * @param fromInclusive The first index.
     * @param toExclusive The index after the last one.
     * @param state The state given to the body.
     * @param progress The progress to report to and to check for cancellation, or null.
     * @param body The body.
     * @exception RuntimeException The exception the body threw.
     */
    public static <TState> void _for(final int fromInclusive, final int toExclusive, final TState state,
            @Nullable final ITrackCalculationProgress progress, @Nonnull final BodyCallback<TState> body)
    {
        final int count = toExclusive - fromInclusive;
        final AtomicInteger next = new AtomicInteger(fromInclusive);
        final AtomicInteger done = new AtomicInteger();
        ThreadedCalculation loop = new ThreadedCalculation()
        {
            @Override
            protected void executeWorker(int threadIndex)
            {
                TState localState = threadIndex == 0 ? state : CopyForAnotherThread.copy(state);
                for (int index = next.getAndIncrement(); index < toExclusive && getContinueExecution(); index = next.getAndIncrement())
                {
                    if (progress != null && progress.getCancellationPending())
                    {
                        return;
                    }
                    body.invoke(localState, index);
                    if (progress != null)
                    {
                        progress.reportProgress(100 * done.incrementAndGet() / count, null);
                    }
                }
            }

            @Override
            public int getNumberOfThreads()
            {
                return Math.max(1, Math.min(count, super.getNumberOfThreads()));
            }
        };
        loop.start();
        loop.waitUntilDone();
    }

    /**
     * The body of {@link ThreadedCalculation#_for}.
     * @param <TState> The type of the state.
     */
    public abstract static class BodyCallback<TState> extends Delegate
    {
        /** Initializes a new instance. */
        protected BodyCallback()
        {
        }

        /**
         * Handles one index.
         * @param state The state of this thread.
         * @param index The index.
         */
        public abstract void invoke(TState state, int index);
    }

    private final ArrayList<Thread> m_threads = new ArrayList<Thread>();
    private final AtomicReference<Throwable> m_failure = new AtomicReference<Throwable>();
    private boolean m_multithreadSubCalculations = true;
}
