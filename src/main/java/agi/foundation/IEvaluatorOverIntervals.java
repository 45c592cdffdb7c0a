package agi.foundation;

import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nullable;

/**
 * An evaluator that computes a value for one time and a result over intervals.
 * @param <TValue> The type of the value at one time.
 * @param <TIntervals> The type of the result over intervals.
 */
public interface IEvaluatorOverIntervals<TValue, TIntervals> extends IEvaluator
{
    /**
     * Evaluates at one time.
     * @param date The time.
     * @return The value.
     */
    TValue evaluate(JulianDate date);

    /**
     * Evaluates over intervals.
     * @param intervals The intervals.
     * @param progress The progress to report to, or null.
     * @return The result, or null when the calculation was cancelled.
     */
    TIntervals evaluate(TimeIntervalCollection intervals, @Nullable ITrackCalculationProgress progress);
}
