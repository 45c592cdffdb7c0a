package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nullable;

/**
 * An evaluator over intervals that is given the value of one parameter each time it evaluates.
 * @param <TParameter> The type of the parameter's value.
 * @param <TValue> The type of the value at one time.
 * @param <TIntervals> The type of the result over intervals.
 */
public abstract class ParameterizedEvaluatorWithIntervals1<TParameter, TValue, TIntervals> implements IEvaluator
{
    /** Initializes a new instance. */
    protected ParameterizedEvaluatorWithIntervals1()
    {
    }

    /**
     * Gives the parameter a value and evaluates at one time.
     * @param date The time.
     * @param parameter The parameter's value.
     * @return The value.
     */
    public abstract TValue evaluate(JulianDate date, TParameter parameter);

    /**
     * Gives the parameter a value and evaluates over intervals.
     * @param intervals The intervals.
     * @param progress The progress to report to, or null.
     * @param parameter The parameter's value.
     * @return The result, or null when cancelled.
     */
    public abstract TIntervals evaluate(TimeIntervalCollection intervals, @Nullable ITrackCalculationProgress progress, TParameter parameter);

    /**
     * Gives the parameter a value without evaluating.
     * @param parameter The parameter's value.
     */
    public abstract void setValues(TParameter parameter);
}
