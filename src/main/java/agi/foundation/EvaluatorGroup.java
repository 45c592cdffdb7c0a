package agi.foundation;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.Delegate;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluatorWithIntervals1;
import agi.foundation.infrastructure.ParameterizedMotionEvaluator2;
import agi.foundation.infrastructure.ValueParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A group of related evaluators. It records the parameters that its evaluators read, so that an
 * evaluator can be parameterized only on a parameter it uses.
 */
public class EvaluatorGroup implements IDisposable
{
    /** Initializes an empty group. */
    public EvaluatorGroup()
    {
    }

    /**
     * Makes a group, creates an evaluator in it and optimizes the group.
     * @param callback Creates the evaluator in the group.
     * @return The evaluator.
     */
    public static <T> T getOptimized(@Nonnull Callback0<T> callback)
    {
        EvaluatorGroup group = new EvaluatorGroup();
        T result = callback.invoke(group);
        group.optimizeEvaluators();
        return result;
    }

    /**
     * Creates an evaluator in this group.
     * @param callback Creates the evaluator.
     * @param arg1 The first argument of the callback.
     * @param arg2 The second argument of the callback.
     * @param arg3 The third argument of the callback.
     * @return The evaluator.
     */
    public <TEvaluator, TArg1, TArg2, TArg3> TEvaluator createEvaluator(@Nonnull Callback3<TEvaluator, TArg1, TArg2, TArg3> callback,
            TArg1 arg1, TArg2 arg2, TArg3 arg3)
    {
        return callback.invoke(this, arg1, arg2, arg3);
    }

    /**
     * Gets this group's version of an evaluator: the evaluator itself.
     * @param evaluator The evaluator.
     * @return The evaluator to use.
     */
    public <T> T updateReference(T evaluator)
    {
        return evaluator;
    }

    /** Optimizes the evaluators of this group. Evaluators here compute directly, so there is nothing to do. */
    public void optimizeEvaluators()
    {
    }

    /** Releases the group. */
    @Override
    public void dispose()
    {
        m_usedParameters.clear();
    }

    /**
     * Records that an evaluator of this group reads a parameter.
     * @param parameter The parameter.
     */
    public final void addParameterUse(@Nonnull ValueParameter<?> parameter)
    {
        m_usedParameters.add(parameter);
    }

    /**
     * Wraps an evaluator of this group so that each evaluation first gives a parameter a value.
     * @param evaluator The evaluator.
     * @param parameter The parameter.
     * @param action What to do when no evaluator of this group reads the parameter.
     * @return The parameterized evaluator.
     * @exception ArgumentException No evaluator of this group reads the parameter, and the action refuses that.
     */
    @Nonnull
    public <TParameter, TValue, TIntervals> ParameterizedEvaluatorWithIntervals1<TParameter, TValue, TIntervals> parameterize(
            @Nonnull final IEvaluatorOverIntervals<TValue, TIntervals> evaluator, @Nonnull final ValueParameter<TParameter> parameter,
            @Nonnull ParameterAction action)
    {
        checkParameterUse(parameter, action);
        return new ParameterizedEvaluatorWithIntervals1<TParameter, TValue, TIntervals>()
        {
            @Override
            public TValue evaluate(JulianDate date, TParameter value)
            {
                parameter.setValue(value);
                return evaluator.evaluate(date);
            }

            @Override
            public TIntervals evaluate(TimeIntervalCollection intervals, @Nullable ITrackCalculationProgress progress, TParameter value)
            {
                parameter.setValue(value);
                return evaluator.evaluate(intervals, progress);
            }

            @Override
            public void setValues(TParameter value)
            {
                parameter.setValue(value);
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return evaluator.getIsThreadSafe();
            }

            @Override
            public Object clone(CopyContext context)
            {
                return parameterize(context.updateReference(evaluator), parameter, ParameterAction.ALLOW_SURPLUS_PARAMETERS);
            }

            @Override
            public void dispose()
            {
                evaluator.dispose();
            }
        };
    }

    /**
     * Wraps a scalar evaluator of this group so that each evaluation first gives two parameters values.
     * @param evaluator The evaluator.
     * @param parameter1 The first parameter.
     * @param parameter2 The second parameter.
     * @param action What to do when no evaluator of this group reads a parameter.
     * @return The parameterized evaluator.
     * @exception ArgumentException No evaluator of this group reads a parameter, and the action refuses that.
     */
    @Nonnull
    public <TParameter1, TParameter2> ParameterizedMotionEvaluator2<TParameter1, TParameter2, Double> parameterize(
            @Nonnull final ScalarEvaluator evaluator, @Nonnull final ValueParameter<TParameter1> parameter1,
            @Nonnull final ValueParameter<TParameter2> parameter2, @Nonnull ParameterAction action)
    {
        checkParameterUse(parameter1, action);
        checkParameterUse(parameter2, action);
        return new ParameterizedMotionEvaluator2<TParameter1, TParameter2, Double>()
        {
            @Override
            public Double evaluate(JulianDate date, TParameter1 value1, TParameter2 value2)
            {
                parameter1.setValue(value1);
                parameter2.setValue(value2);
                return evaluator.evaluate(date);
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return evaluator.getIsThreadSafe();
            }

            @Override
            public Object clone(CopyContext context)
            {
                return parameterize(context.updateReference(evaluator), parameter1, parameter2, ParameterAction.ALLOW_SURPLUS_PARAMETERS);
            }

            @Override
            public void dispose()
            {
                evaluator.dispose();
            }
        };
    }

    private void checkParameterUse(@Nonnull ValueParameter<?> parameter, @Nonnull ParameterAction action)
    {
        if (action == ParameterAction.THROW_FOR_ALL_SPECIAL_CASES && !m_usedParameters.contains(parameter))
        {
            throw new ArgumentException(Localization.getParameterNotUsed(), "parameter");
        }
    }

    /**
     * Creates an evaluator in a group.
     * @param <TResult> The type of the evaluator.
     */
    public abstract static class Callback0<TResult> extends Delegate
    {
        /** Initializes a new instance. */
        protected Callback0()
        {
        }

        /**
         * Creates the evaluator.
         * @param group The group.
         * @return The evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group);
    }

    /**
     * Creates an evaluator in a group from three arguments.
     * @param <TResult> The type of the evaluator.
     * @param <TArg1> The type of the first argument.
     * @param <TArg2> The type of the second argument.
     * @param <TArg3> The type of the third argument.
     */
    public abstract static class Callback3<TResult, TArg1, TArg2, TArg3> extends Delegate
    {
        /**
         * Initializes a callback that names the static method it calls.
         * @param targetClass The class that declares the method.
         * @param methodName The name of the method.
         * @param argumentTypes The types of its arguments.
         */
        protected Callback3(Class<?> targetClass, String methodName, Class<?>... argumentTypes)
        {
            super(targetClass, methodName, argumentTypes);
        }

        /**
         * Creates the evaluator.
         * @param group The group.
         * @param arg1 The first argument.
         * @param arg2 The second argument.
         * @param arg3 The third argument.
         * @return The evaluator.
         */
        public abstract TResult invoke(EvaluatorGroup group, TArg1 arg1, TArg2 arg2, TArg3 arg3);
    }

    private final Set<ValueParameter<?>> m_usedParameters =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<ValueParameter<?>, Boolean>()));
}
