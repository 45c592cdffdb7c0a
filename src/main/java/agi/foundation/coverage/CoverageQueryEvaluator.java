package agi.foundation.coverage;

import agi.foundation.DataUnavailableException;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.IEvaluatorOverIntervals;
import agi.foundation.IServiceProvider;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.AverageSubCalculationProgress;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Wraps one AccessEvaluator per asset. Required assets occupy indices 0..r-1 and optional assets
 * follow at r+i. For example, with 2 required and 3 optional assets, optional asset 1 has index 3
 * in getAssets, in the results and in exception indices.
 */
@Deprecated
@Internal
public class CoverageQueryEvaluator implements IEvaluatorOverIntervals<CoverageQueryResultAtTime,CoverageQueryResult>
{
    //region Constructors

    private CoverageQueryEvaluator(@Nonnull EvaluatorGroup group, CoverageFilter filter, ArrayList<Object> requiredAssets,
            ArrayList<AccessEvaluator> requiredEvaluators, ArrayList<Object> nonRequiredAssets,
            ArrayList<AccessEvaluator> nonRequiredEvaluators)
    {
        m_group = group;

        m_nonRequiredAssetEvaluators = nonRequiredEvaluators;

        m_requiredAssetEvaluators = requiredEvaluators;

        // Required assets are added before optional ones, so that an index into this list matches
        // the evaluator index scheme used throughout.
        m_allAssets = new ArrayList<Object>();
        m_allAssets.addAll(requiredAssets);
        m_allAssets.addAll(nonRequiredAssets);

        m_filter = filter;
    }

    protected CoverageQueryEvaluator(@Nonnull CoverageQueryEvaluator existingInstance,
                                            @Nonnull CopyContext context)
    {
        if (existingInstance == null)
            throw new ArgumentNullException("existingInstance");
        if (context == null)
            throw new ArgumentNullException("context");

        // The mapping is registered before any references are updated, so references that lead
        // back to the original resolve to this copy.
        context.addObjectMapping(existingInstance, this);

        // The group is shared with the original, not copied.
        m_group = existingInstance.m_group;

        m_filter = (CoverageFilter)context.updateReference(existingInstance.m_filter);

        // New lists are made so that updateEvaluatorReferences replaces elements in this copy's
        // lists without touching the original's lists.
        m_allAssets = new ArrayList<Object>(existingInstance.m_allAssets);
        m_nonRequiredAssetEvaluators = new ArrayList<AccessEvaluator>(existingInstance.m_nonRequiredAssetEvaluators);
        m_requiredAssetEvaluators = new ArrayList<AccessEvaluator>(existingInstance.m_requiredAssetEvaluators);

        updateEvaluatorReferences(context);
    }

    //endregion

    //region IEvaluatorOverIntervals<CoverageQueryResultAtTime, CoverageQueryResult> Members

    public final void updateEvaluatorReferences(CopyContext copyContext)
    {
        EvaluatorHelper.updateCollectionReferences(m_requiredAssetEvaluators, copyContext);
        EvaluatorHelper.updateCollectionReferences(m_nonRequiredAssetEvaluators, copyContext);
    }

    public final Object clone(CopyContext copyContext)
    {
        return new CoverageQueryEvaluator(this, copyContext);
    }

    public final void dispose()
    {
        dispose(true);
    }

    protected void dispose(boolean disposing)
    {
        if (m_nonRequiredAssetEvaluators != null)
            EvaluatorHelper.dispose(m_nonRequiredAssetEvaluators);

        if (m_requiredAssetEvaluators != null)
            EvaluatorHelper.dispose(m_requiredAssetEvaluators);
    }

    public final TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection sourceIntervals)
    {
        return EvaluatorHelper.getAvailabilityIntervals(EvaluatorHelper.getAvailabilityIntervals(
                        sourceIntervals, m_nonRequiredAssetEvaluators), m_requiredAssetEvaluators);
    }

    public final boolean isAvailable(@Nonnull JulianDate time)
    {
        return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_nonRequiredAssetEvaluators) &&
                        EvaluatorHelper.allEvaluatorsAreAvailable(time, m_requiredAssetEvaluators);
    }

    public final boolean getIsTimeVarying()
    {
        return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_nonRequiredAssetEvaluators) ||
                        EvaluatorHelper.anyEvaluatorIsTimeVarying(m_requiredAssetEvaluators);
    }

    public final boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_nonRequiredAssetEvaluators) &&
                        EvaluatorHelper.allEvaluatorsAreThreadSafe(m_requiredAssetEvaluators);
    }

    public final EvaluatorGroup getGroup()
    {
        return m_group;
    }

    public final IEvaluator getCachingWrapper()
    {
        return this;
    }

    //endregion

    //region CoverageQueryEvaluator Members

    /**
     * Create a new {@link CoverageQueryEvaluator}
     *
     * @param group The {@link EvaluatorGroup} that has overall responsibility for this evaluator's cached data.
     * @param assets A {@link java.util.List} of assets used in this coverage computation.  Required assets
     *               are evaluated first, followed by the optional assets.
     * @param baseObject The object passed to each asset's access query when creating its evaluator.
     * @param filter The {@link CoverageFilter} applied to the results of this query.
     */
    @Nonnull
    public
    static CoverageQueryEvaluator createEvaluator(EvaluatorGroup group, ArrayList<AssetDefinition> assets,
            IServiceProvider baseObject, CoverageFilter filter)
    {
        ArrayList<Object> requiredAssets = new ArrayList<Object>();
        ArrayList<Object> nonRequiredAssets = new ArrayList<Object>();
        ArrayList<AccessEvaluator> requiredEvaluators = new ArrayList<AccessEvaluator>();
        ArrayList<AccessEvaluator> nonRequiredEvaluators = new ArrayList<AccessEvaluator>();

        // Assets are split by getIsRequiredForCoverage, and each group keeps its relative input
        // order. Every evaluator is created with the same baseObject and group.
        for (int i = 0; i < assets.size(); ++i)
        {
            AssetDefinition asset = assets.get(i);

            if (asset.getIsRequiredForCoverage())
            {
                requiredAssets.add(asset.getAssetObject());
                requiredEvaluators.add((AccessEvaluator)asset.getAccessQuery().getEvaluator(
                                baseObject, group));
            }
            else
            {
                nonRequiredAssets.add(asset.getAssetObject());
                nonRequiredEvaluators.add((AccessEvaluator)asset.getAccessQuery().
                                getEvaluator(baseObject, group));
            }
        }

        return new CoverageQueryEvaluator(group, filter, requiredAssets, requiredEvaluators,
                        nonRequiredAssets, nonRequiredEvaluators);
    }

    /**
     Gets the {@link CoverageFilter} applied by this evaluator.
     */
    public final CoverageFilter getFilter()
    {
        return m_filter;
    }

    /**
     Computes a {@link CoverageQueryResult} for the given time if it is known.

     @param startTime The beginning time to be inclusively evaluated.
     @param stopTime The end time to be inclusively evaluated.

     @return The computed {@link CoverageQueryResult} or null if computation is canceled.
     */
    
    public final CoverageQueryResult evaluate(@Nonnull JulianDate startTime,
            @Nonnull JulianDate stopTime)
    {
        return evaluate(new TimeInterval(startTime, stopTime), null);
    }

    /**
     Computes coverage for the given time if it is known, providing progress and cancellation.

     @param startTime The beginning time to be inclusively evaluated.
     @param stopTime The end time to be inclusively evaluated.
     @param progress The object to track progress and cancellation.

     @return The computed {@link CoverageQueryResult} or null if computation is canceled.
     */
    
    public final CoverageQueryResult evaluate(@Nonnull JulianDate startTime,
            @Nonnull JulianDate stopTime, ITrackCalculationProgress progress)
    {
        return evaluate(new TimeInterval(startTime, stopTime), progress);
    }

    public final CoverageQueryResult evaluate(TimeInterval intervalToEvaluate)
    {
        return evaluate(new TimeIntervalCollection(intervalToEvaluate), null);
    }

    public final CoverageQueryResult evaluate(TimeInterval intervalToEvaluate,
            ITrackCalculationProgress progress)
    {
        return evaluate(new TimeIntervalCollection(intervalToEvaluate), progress);
    }

    public final CoverageQueryResult evaluate(TimeIntervalCollection intervalsToEvaluate)
    {
        return evaluate(intervalsToEvaluate, null);
    }

    public final CoverageQueryResult evaluate(TimeIntervalCollection intervalsToEvaluate,
            ITrackCalculationProgress progress)
    {
        // One sub-progress is created per asset, each with weight 1, so every asset counts equally
        // toward overall progress. The index is i for a required asset and r+i for an optional
        // one.
        int numberOfAssetCalculations = m_requiredAssetEvaluators.size() + m_nonRequiredAssetEvaluators.size();
        ITrackCalculationProgress[] subProgress = null;

        if (progress != null)
        {
            subProgress = new ITrackCalculationProgress[numberOfAssetCalculations];
            AverageSubCalculationProgress averageSubProgress = new AverageSubCalculationProgress(progress);

            for (int i = 0; i < numberOfAssetCalculations; ++i)
            {
                subProgress[i] = averageSubProgress.forSubCalculation(1);
            }
        }

        ArrayList<AccessQueryResult> accessResults = new ArrayList<AccessQueryResult>();

        // This is a copy of the input, narrowed after each required asset. The untouched
        // intervalsToEvaluate is still used for the result.
        TimeIntervalCollection remainingIntervalsToEvaluate = new TimeIntervalCollection(
                        intervalsToEvaluate);

        // Evaluate all required assets.  If progress is null, convey this to the
        // sub-evaluators so they can avoid cancellation checks.
        for (int i = 0; (i < m_requiredAssetEvaluators.size()) && (progress == null ||
                                                                          !progress.
                                                getCancellationPending()); ++i)
        {
            // The loop condition stops early when cancellation is pending, and a cancellation seen
            // after an evaluate returns null at once.
            AccessEvaluator assetEvaluator = m_requiredAssetEvaluators.get(i);

            AccessQueryResult result = null;
            if (progress == null)
            {
                result = assetEvaluator.evaluate(remainingIntervalsToEvaluate);
            }
            else
            {
                result = assetEvaluator.evaluate(remainingIntervalsToEvaluate, subProgress[i]);

                if (progress.getCancellationPending())
                    return null;
            }

            assert result != null;
            // Each required asset is evaluated only where all earlier required assets were
            // satisfied. For example, if the first satisfies 0–10 and the second 5–15, a third
            // sees only 5–10, and optional assets see the final narrowed intervals.
            remainingIntervalsToEvaluate = remainingIntervalsToEvaluate.intersect(result.
                            getSatisfactionIntervals());
            accessResults.add(result);
        }

        // Optional assets do not narrow the intervals any further.
        for (int i = 0; (i < m_nonRequiredAssetEvaluators.size()) && (progress == null ||
                                                                              !progress.
                                                    getCancellationPending()); ++i)
        {
            AccessEvaluator assetEvaluator = m_nonRequiredAssetEvaluators.get(i);

            AccessQueryResult result = null;
            if (progress == null)
            {
                result = assetEvaluator.evaluate(remainingIntervalsToEvaluate);
            }
            else
            {
                result = assetEvaluator.evaluate(remainingIntervalsToEvaluate, subProgress[m_requiredAssetEvaluators.
                                size() + i]);

                if (progress.getCancellationPending())
                    return null;
            }

            assert result != null;
            accessResults.add(result);
        }

        // If the loops ended on a cancellation check in their condition, nothing has returned yet,
        // so this check catches it.
        if (progress != null)
        {
            if (progress.getCancellationPending())
                return null;
        }

        // The result spans the full requested intervals, not the intervals narrowed by the
        // required assets.
        return new CoverageQueryResult(intervalsToEvaluate, m_filter, m_allAssets, accessResults);
    }

    /**
     Evaluates the CoverageQuery.  Returns an {@link CoverageQueryResultAtTime}, which allows
     * inspection of access classification for each asset individually.  No attempt is made to
     * filter satisfaction based on intervals or number of satisfied assets.

     @param time The time at which to evaluate the constraint.
     @return A {@link CoverageQueryResultAtTime}, for which each value represents a true-false classification
     *          result for the asset which corresponds to the index of its value.
     */
    @Nonnull
    public final CoverageQueryResultAtTime evaluate(@Nonnull JulianDate time)
    {
        CoverageQueryResultAtTime output = new CoverageQueryResultAtTime(m_requiredAssetEvaluators.
                        size() + m_nonRequiredAssetEvaluators.size());

        // This stays ACCESS_EXISTS unless some required asset reports NO_ACCESS. Other
        // classifications leave it unchanged.
        AccessClassification requiredResult = AccessClassification.ACCESS_EXISTS;

        for (int i = 0; i < m_requiredAssetEvaluators.size(); ++i)
        {
            try
            {
                // Required asset i lives at index i in both output and m_allAssets.
                output.set(i, m_requiredAssetEvaluators.get(i).evaluateIgnoringAvailability(time));

                if (output.get(i) == AccessClassification.NO_ACCESS)
                    requiredResult = AccessClassification.NO_ACCESS;
            }
            catch (DataUnavailableException e)
            {
                // Report which asset had no data at this time.
                throw new AssetDataUnavailableException(
                                Localization.coverageAssetDataUnavailable(i), i,
                                                               m_allAssets.get(i), e);
            }
        }

        for (int i = 0; i < m_nonRequiredAssetEvaluators.size(); ++i)
        {
            try
            {
                AccessClassification result = m_nonRequiredAssetEvaluators.get(i).evaluateIgnoringAvailability(time);

                //If any of our required assets has no access, all of our
                //optional assets must now have no access, because we have
                //already incurred a non-coverage, even if additional
                //assets happen to have access.
                output.set(m_requiredAssetEvaluators.size() + i, (requiredResult ==
                                                                          AccessClassification.
                        ACCESS_EXISTS) ? result : requiredResult);
            }
            catch (DataUnavailableException e)
            {
                // Report which asset had no data at this time.
                int index = m_requiredAssetEvaluators.size() + i;
                // Optional asset i is reported under its combined index r+i.
                throw new AssetDataUnavailableException(
                                Localization.coverageAssetDataUnavailable(index), index,
                                                               m_allAssets.get(index), e);
            }
        }

        return output;
    }

    /**
     Gets the result of evaluation of a single asset.

     @param assetIndex The index of the asset to evaluate.
     @param timeIntervals The time intervals to evaluate.
     @return The {@link AccessQueryResult} computed for the asset.
     */
    @Nonnull
    public final AccessQueryResult evaluateAsset(int assetIndex,
            TimeIntervalCollection timeIntervals)
    {
        // The required-asset narrowing is computed first, using the one-entry cache. The chosen
        // asset, even if it is itself required, is then evaluated over the narrowed intervals.
        timeIntervals = evaluateRequiredAssets(timeIntervals);
        return getAssetEvaluatorFromAllAssetIndex(assetIndex).evaluate(timeIntervals);
    }

    /**
     * Gets the full list of assets evaluated by this {@link CoverageQueryEvaluator}.  This list
     * consists of all assets which were passed to the constructor.  The order of the list is the order
     * in which evaluations will be computed; required assets always preceed optional assets. The index of an
     * optional asset in this list is its index among the optional assets
     * plus the number of those assets which are considered required for coverage.
     */
    @Deprecated
    @Internal
    public final List<Object> getAssets()
    {
        // This returns the internal list itself, not a copy.
        return m_allAssets;
    }

    /**
     * Replaces each evaluator with the group's version, keeping list positions.
     */
    @Deprecated
    @Internal
    public final void updateReferences(EvaluatorGroup group)
    {
        for (int i = 0; i < m_nonRequiredAssetEvaluators.size(); i++)
        {
            m_nonRequiredAssetEvaluators.set(i, group.updateReference(m_nonRequiredAssetEvaluators.get(i)));
        }

        for (int i = 0; i < m_requiredAssetEvaluators.size(); i++)
        {
            m_requiredAssetEvaluators.set(i, group.updateReference(m_requiredAssetEvaluators.get(i)));
        }
    }

    //endregion

    //region Private Members

    private AccessEvaluator getAssetEvaluatorFromAllAssetIndex(int assetIndex)
    {
        // Maps a combined index to its list. For example, with 2 required assets, index 3 selects
        // optional asset 1. An out-of-range index makes ArrayList.get throw.
        return (assetIndex < m_requiredAssetEvaluators.size()) ? m_requiredAssetEvaluators.get(assetIndex) : m_nonRequiredAssetEvaluators.get(assetIndex - m_requiredAssetEvaluators.size());
    }

    private TimeIntervalCollection evaluateRequiredAssets(TimeIntervalCollection interval)
    {
        // The cache holds only the last input and matches by reference identity. An equal but
        // distinct collection is recomputed. The two cache fields are read and written together
        // under a lock, since threads may share this evaluator.
        synchronized (this)
        {
            if (ObjectHelper.referenceEquals(m_previousInterval, interval))
            {
                return m_previousRequiredResult;
            }
        }

        TimeIntervalCollection result = new TimeIntervalCollection(interval);

        for (int i = 0; i < m_requiredAssetEvaluators.size(); i++)
        {
            // No progress is passed here, so this path does not report progress or check for
            // cancellation.
            result = result.intersect(m_requiredAssetEvaluators.get(i).evaluate(result, null).
                            getSatisfactionIntervals());
        }

        synchronized (this)
        {
            m_previousRequiredResult = result;
            m_previousInterval = interval;
        }

        return result;
    }

    @Nonnull
    private EvaluatorGroup m_group;

    private CoverageFilter m_filter;
    private ArrayList<AccessEvaluator> m_nonRequiredAssetEvaluators;
    private ArrayList<AccessEvaluator> m_requiredAssetEvaluators;
    private ArrayList<Object> m_allAssets;

    private TimeIntervalCollection m_previousInterval;
    private TimeIntervalCollection m_previousRequiredResult;
}
