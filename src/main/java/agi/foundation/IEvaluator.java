package agi.foundation;

import agi.foundation.compatibility.IDisposable;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * An object that computes a value for a time. An evaluator that is not thread-safe is copied
 * (through {@link IThreadAware#clone}) for each thread that uses it. By default an evaluator
 * holds no state: it is thread-safe, is its own copy and has nothing to release.
 */
public interface IEvaluator extends IDisposable, IThreadAware
{
    @Override
    default boolean getIsThreadSafe()
    {
        return true;
    }

    @Override
    default Object clone(CopyContext context)
    {
        return this;
    }

    @Override
    default void dispose()
    {
    }

    /**
     * Gets whether this evaluator can give a value at a time.
     * @param date The time.
     * @return True when it can. By default an evaluator is always available.
     */
    default boolean isAvailable(@Nonnull JulianDate date)
    {
        return true;
    }

    /**
     * Gets the part of some intervals in which this evaluator can give values.
     * @param consideredIntervals The intervals to consider.
     * @return The available part of them. By default that is all of them.
     */
    @Nonnull
    default TimeIntervalCollection getAvailabilityIntervals(@Nonnull TimeIntervalCollection consideredIntervals)
    {
        return consideredIntervals;
    }

    /**
     * Gets whether the value of this evaluator changes with time. By default it does.
     */
    default boolean getIsTimeVarying()
    {
        return true;
    }
}
