package agi.foundation.access;

import agi.foundation.IEvaluator;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Evaluates an access query: at one time, and over intervals.
 */
public abstract class AccessEvaluator implements IEvaluator
{
    /** Initializes a new instance. */
    protected AccessEvaluator()
    {
    }

    /**
     * Tells whether access exists at a time, whether or not the evaluator's data is available then.
     * @param time The time.
     * @return The classification.
     */
    @Nonnull
    public abstract AccessClassification evaluateIgnoringAvailability(@Nonnull JulianDate time);

    /**
     * Finds when the query is satisfied within intervals.
     * @param consideredIntervals The intervals.
     * @return The result.
     */
    @Nonnull
    public final AccessQueryResult evaluate(@Nonnull TimeIntervalCollection consideredIntervals)
    {
        return evaluate(consideredIntervals, null);
    }

    /**
     * Finds when the query is satisfied within intervals.
     * @param consideredIntervals The intervals.
     * @param progress The progress to report to, or null.
     * @return The result.
     */
    public abstract AccessQueryResult evaluate(@Nonnull TimeIntervalCollection consideredIntervals,
            @Nullable ITrackCalculationProgress progress);
}
