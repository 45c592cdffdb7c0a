package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;

/**
 * An evaluator that is given the values of two parameters each time it evaluates.
 * @param <TParameter1> The type of the first parameter's value.
 * @param <TParameter2> The type of the second parameter's value.
 * @param <TResult> The type of the value.
 */
public abstract class ParameterizedMotionEvaluator2<TParameter1, TParameter2, TResult> implements IEvaluator
{
    /** Initializes a new instance. */
    protected ParameterizedMotionEvaluator2()
    {
    }

    /**
     * Gives the parameters values and evaluates at one time.
     * @param date The time.
     * @param parameter1 The first parameter's value.
     * @param parameter2 The second parameter's value.
     * @return The value.
     */
    public abstract TResult evaluate(JulianDate date, TParameter1 parameter1, TParameter2 parameter2);
}
