package agi.foundation.geometry;

import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Computes the value of a scalar at a time.
 */
public abstract class ScalarEvaluator implements IEvaluator
{
    /** Initializes a new instance. */
    protected ScalarEvaluator()
    {
    }

    /**
     * Computes the value.
     * @param date The time.
     * @return The value.
     */
    public abstract double evaluate(@Nonnull JulianDate date);

    /** Gets whether the value changes with time. */
    @Override
    public abstract boolean getIsTimeVarying();

    /** Gets the times at which this evaluator gives values: by default, all times. */
    @Nonnull
    public TimeIntervalCollection getAvailabilityIntervals()
    {
        return TimeIntervalCollection.getInfinite();
    }
}
