package agi.foundation.geometry;

import agi.foundation.IEvaluator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Computes the position of a point at a time.
 */
public abstract class PointEvaluator implements IEvaluator
{
    /** Initializes a new instance. */
    protected PointEvaluator()
    {
    }

    /**
     * Computes the position of the point.
     * @param date The time.
     * @return The position in the point's frame.
     */
    @Nonnull
    public abstract Cartesian evaluate(@Nonnull JulianDate date);

    /** Gets the times at which this evaluator gives positions: by default, all times. */
    @Nonnull
    public TimeIntervalCollection getAvailabilityIntervals()
    {
        return TimeIntervalCollection.getInfinite();
    }
}
