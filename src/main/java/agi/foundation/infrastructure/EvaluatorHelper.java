package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Helpers for groups of evaluators.
 */
public final class EvaluatorHelper
{
    private EvaluatorHelper()
    {
    }

    /**
     * Replaces each item of a list with the object a copy context maps it to.
     * @param list The list.
     * @param context The copy context.
     */
    public static <T> void updateCollectionReferences(@Nonnull List<T> list, @Nonnull CopyContext context)
    {
        for (int i = 0; i < list.size(); i++)
        {
            list.set(i, context.updateReference(list.get(i)));
        }
    }

    /**
     * Disposes each object of a sequence that is not null.
     * @param disposables The objects.
     */
    public static void dispose(@Nonnull Iterable<? extends IDisposable> disposables)
    {
        for (IDisposable disposable : disposables)
        {
            if (disposable != null)
            {
                disposable.dispose();
            }
        }
    }

    /**
     * Gets the part of some intervals in which every evaluator is available.
     * @param consideredIntervals The intervals.
     * @param evaluators The evaluators.
     * @return The intervals in which all of them are available.
     */
    @Nonnull
    public static TimeIntervalCollection getAvailabilityIntervals(@Nonnull TimeIntervalCollection consideredIntervals,
            @Nonnull Iterable<? extends IEvaluator> evaluators)
    {
        TimeIntervalCollection result = consideredIntervals;
        for (IEvaluator evaluator : evaluators)
        {
            result = evaluator.getAvailabilityIntervals(result);
        }
        return result;
    }

    /**
     * Tells whether every evaluator is available at a time.
     * @param date The time.
     * @param evaluators The evaluators.
     * @return True when all of them are.
     */
    public static boolean allEvaluatorsAreAvailable(@Nonnull JulianDate date, @Nonnull Iterable<? extends IEvaluator> evaluators)
    {
        for (IEvaluator evaluator : evaluators)
        {
            if (!evaluator.isAvailable(date))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether any evaluator varies in time.
     * @param evaluators The evaluators.
     * @return True when one of them does.
     */
    public static boolean anyEvaluatorIsTimeVarying(@Nonnull Iterable<? extends IEvaluator> evaluators)
    {
        for (IEvaluator evaluator : evaluators)
        {
            if (evaluator.getIsTimeVarying())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether every evaluator is thread-safe.
     * @param evaluators The evaluators.
     * @return True when all of them are.
     */
    public static boolean allEvaluatorsAreThreadSafe(@Nonnull Iterable<? extends IEvaluator> evaluators)
    {
        for (IEvaluator evaluator : evaluators)
        {
            if (!evaluator.getIsThreadSafe())
            {
                return false;
            }
        }
        return true;
    }
}
