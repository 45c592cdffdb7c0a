package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.time.MergeTimeIntervalDataCallback;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 A {@link CoverageQueryResult} represents the result of evaluation of a {@link CoverageQuery} over
 * a set of times.  One of these result is returned by the
 * evaluate methods of {@link CoverageQueryEvaluator}.  In addition to the information contained
 * in the {@link CoverageData} base class, {@link CoverageQueryResult} also stores information about
 * the number of simultaneous assets which provided access for each interval in the result.
 */
public class CoverageQueryResult extends CoverageData
{
    /**
     * Per interval, the number of assets with access after filtering, laid over a baseline of 0
     * across the total period.
     */
    private TimeIntervalCollection1<Integer> m_intervalsWithNAssets;

    //region Constructors

    /**
     Constructs a new {@link CoverageQueryResult} and computes the coverage from the input parameters
     * using the {@link AccessQueryResult} to represent each individual result.

     @param totalPeriod The time considered by the query.
     @param results A {@link java.util.List} of results produced by each asset considered in the access constraint.
     @param filter The {@link CoverageFilter} which was applied in this query.
     @param assets The assets considered in this {@link CoverageQueryResult}.
     */
    
    public
    CoverageQueryResult(TimeIntervalCollection totalPeriod, CoverageFilter filter,
            List<Object> assets, List<AccessQueryResult> results)
    {
        // The license is checked before any computation.
        ComponentLibrary.getSpatial().validateLicense();
        computeDataFromResults(totalPeriod, filter, assets, results);
        // The filter is recorded only after the data has been computed with it.
        m_filters.add(filter);
    }

    /**
     Constructs a new empty {@link CoverageQueryResult}.
     */
    public CoverageQueryResult(TimeIntervalCollection totalPeriod)
    {
        // An empty result: nothing satisfied, nothing unknown, and no filter recorded.
        ComponentLibrary.getSpatial().validateLicense();
        setConsideredIntervals(totalPeriod);
        setSatisfactionIntervals(new TimeIntervalCollection());
        setUnknownIntervals(new TimeIntervalCollection());
        m_intervalsWithNAssets = new TimeIntervalCollection1<Integer>();
    }

    /**
     Constructs a new {@link CoverageQueryResult} from an existing {@link AccessQueryResult}.

     @param totalPeriod The total period considered in this calculation
     @param result The {@link AccessQueryResult} which is the basis for this coverage query result
     */
    
    public CoverageQueryResult(TimeIntervalCollection totalPeriod, @Nonnull AccessQueryResult result)
    {
        ComponentLibrary.getSpatial().validateLicense();
        // This is taken directly from one access result. No filter is applied, and the count
        // collection stays empty.
        setCoverageData(totalPeriod, result.getSatisfactionIntervals(), result.getUnknownIntervals(),
                new ArrayList<Object>(), new ArrayList<AccessQueryResult>());
        m_intervalsWithNAssets = new TimeIntervalCollection1<Integer>();
    }

    private CoverageQueryResult(@Nonnull CoverageQueryResult other, CoverageFilter filter)
    {
        // The data is rebuilt from the other result's already filtered counts, so filters chain.
        // m_filters lists the earlier filters followed by this one.
        super(other);
        m_filters.addAll(other.m_filters);
        TimeIntervalCollection otherUnknown = new TimeIntervalCollection(other.getUnknownIntervals());
        filterAndSetData(other.getConsideredIntervals(), other.m_intervalsWithNAssets, otherUnknown, filter,
                other.getAssetsConsidered(), other.getAssetAccessResults());
        m_filters.add(filter);
    }

    //endregion

    //region Private Members

    private ArrayList<CoverageFilter> m_filters = new ArrayList<CoverageFilter>();

    private void computeDataFromResults(TimeIntervalCollection totalPeriod, CoverageFilter filter, List<Object> assets,
            List<AccessQueryResult> results)
    {
        // One-element arrays act as out parameters for computeSatisfactionAndUnknown.
        TimeIntervalCollection1<Integer>[] satisfaction = new TimeIntervalCollection1[]
        { null };
        TimeIntervalCollection[] unknowns = new TimeIntervalCollection[]
        { null };
        computeSatisfactionAndUnknown(totalPeriod, results, satisfaction, unknowns);
        filterAndSetData(totalPeriod, satisfaction[0], unknowns[0], filter, assets, results);
    }

    private static void computeSatisfactionAndUnknown(TimeIntervalCollection totalPeriod, List<AccessQueryResult> results,
            @Nonnull TimeIntervalCollection1<Integer>[] outSatisfaction, @Nonnull TimeIntervalCollection[] outUnknown)
    {
        // Starts at 0 across the whole period. Each result's satisfaction is tagged with 1 and
        // merged by summing, so overlaps count assets. For example, A over 0–10 and B over 5–15
        // give 0–5:1, 5–10:2 and 10–15:1.
        outSatisfaction[0] = new TimeIntervalCollection1<Integer>(totalPeriod, 0);
        outUnknown[0] = new TimeIntervalCollection();

        for (AccessQueryResult result: results)
        {
            TimeIntervalCollection satisfactionIntervals = result.getSatisfactionIntervals();

            outSatisfaction[0].addMergingData(satisfactionIntervals.addData(1),
                            new MergeTimeIntervalDataCallback<Integer>()
                            {
                                @Override
                                public Integer invoke(Integer previousValue, Integer nextValue) {
                                    return previousValue + nextValue;
                                }
                            });

            // Unknown intervals are the union across all results.
            outUnknown[0].add(result.getUnknownIntervals());
        }
    }

    private
    final void filterAndSetData(TimeIntervalCollection totalPeriod,
            TimeIntervalCollection1<Integer> intervalsAndAssets, TimeIntervalCollection unknown,
            CoverageFilter filter, List<Object> assets, List<AccessQueryResult> results)
    {
        intervalsAndAssets = filter.constrainIntervals(intervalsAndAssets);
        // The baseline of 0 over totalPeriod is rebuilt, then the counts kept by the filter are
        // laid over it.
        m_intervalsWithNAssets = new TimeIntervalCollection1<Integer>(totalPeriod, 0);
        m_intervalsWithNAssets.add(intervalsAndAssets);

        TimeIntervalCollection filteredIntervals = intervalsAndAssets.removeData();
        // Times the filter counts as satisfied are removed from the unknown intervals, so they are
        // not reported as both.
        unknown.remove(filteredIntervals);

        setCoverageData(totalPeriod, filteredIntervals, unknown, assets, results);
    }

    //endregion

    //region CoverageQueryResult Members

    /**
     Applies a new {@link CoverageFilter} to the result.

     @param filter The {@link CoverageFilter} to apply.

     @return A {@link CoverageQueryResult} which is the filter applied.
     */
    @Nonnull
    public final CoverageQueryResult applyFilter(CoverageFilter filter)
    {
        return new CoverageQueryResult(this, filter);
    }

    /**
     Gets the intervals of this {@link CoverageQueryResult}, along with the number of simultaneous
     * assets available in each.

     @return A {@link TimeIntervalCollection1} holding the number of assets for each interval.
     */
    
    public final TimeIntervalCollection1<Integer> getSatisfactionIntervalsWithNumberOfAssets()
    {
        return m_intervalsWithNAssets;
    }

    /**
     Gets the coverage filters which have been applied to this object.

     @return The {@link CoverageFilter}s which have been applied to this object.
     */
    
    public final Iterable<CoverageFilter> getAppliedCoverageFilters()
    {
        // The filters are listed in the order they were applied.
        return m_filters;
    }

    //endregion
}
