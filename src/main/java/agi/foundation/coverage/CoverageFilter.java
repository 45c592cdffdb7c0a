/*
 * Decides whether a count of assets with access satisfies one of three rules against a stored
 * threshold, and builds the matching AccessQuery from individual queries. Both the interval checks
 * and getQuery switch on the same filter type and threshold.
 */
package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.access.AccessQuery;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection1;

import javax.annotation.Nonnull;

public class CoverageFilter
{
    public CoverageFilter()
    {
        // The default filter is satisfied by one or more assets.
        this(CoverageFilterType.AT_LEAST_N, 1);
    }

    public CoverageFilter(@Nonnull CoverageFilterType filterType, int count)
    {
        ComponentLibrary.getSpatial().validateLicense();

        // The count is stored without a range check, so zero or negative thresholds are accepted.
        m_numberOfAssets = count;
        m_filterType = filterType;
    }

    private int m_numberOfAssets;

    public final int getNumberOfAssets()
    {
        return m_numberOfAssets;
    }

    @Nonnull
    private CoverageFilterType m_filterType = CoverageFilterType.getDefault();

    @Nonnull
    public final CoverageFilterType getFilterType()
    {
        return m_filterType;
    }

    private boolean isIntervalValid(int count)
    {
        // With threshold 2: AT_LEAST_N accepts 2 and 3 but not 1, AT_MOST_N accepts 0, 1 and 2,
        // EXACTLY_N accepts only 2.
        switch (m_filterType)
        {
            case AT_LEAST_N:
                return count >= m_numberOfAssets;
            case AT_MOST_N:
                return count <= m_numberOfAssets;
            case EXACTLY_N:
                return count == m_numberOfAssets;
            default:
                // Reached only for a filter type not handled above.
                throw new UnsupportedCaseException();
        }
    }

    public boolean isIntervalValid(TimeInterval1<Integer> interval)
    {
        return isIntervalValid(interval.getData().intValue());
    }

    /**
     * Returns a new collection holding only the intervals whose count passes, in input order. For
     * example, counts 0, 2 and 1 under at least 1 keep the second and third intervals.
     */
    public TimeIntervalCollection1<Integer> constrainIntervals(TimeIntervalCollection1<Integer> intervalCollection)
    {
        TimeIntervalCollection1<Integer> validIntervals = new TimeIntervalCollection1<Integer>();

        for (TimeInterval1<Integer> interval : intervalCollection)
        {
            if (isIntervalValid(interval.getData().intValue()))
            {
                validIntervals.add(interval);
            }
        }

        return validIntervals;
    }

    @Nonnull
    public final AccessQuery getQuery(@Nonnull AccessQuery... queries)
    {
        // Maps each rule to the AccessQuery combinator with the same threshold, so access results
        // follow the same rule as isIntervalValid.
        switch (m_filterType)
        {
            case AT_LEAST_N:
                return AccessQuery.atLeastN(m_numberOfAssets, queries);
            case AT_MOST_N:
                return AccessQuery.atMostN(m_numberOfAssets, queries);
            case EXACTLY_N:
                return AccessQuery.exactlyN(m_numberOfAssets, queries);
            default:
                throw new UnsupportedCaseException();
        }
    }
}
