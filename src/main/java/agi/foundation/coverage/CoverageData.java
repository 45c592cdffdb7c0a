package agi.foundation.coverage;

import agi.foundation.IServiceProvider;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The coverage of one grid point or object: the intervals considered, when coverage is
 * satisfied, when that is unknown, and the assets and their access results it came from.
 */
public abstract class CoverageData
{
    /**
     * The placeholder that stands for the grid point in a materialized coverage definition. It
     * offers no service.
     */
    public static final IServiceProvider GridPointPlaceholder = new IServiceProvider()
    {
        @Override
        public Object getService(Class<?> serviceType)
        {
            return null;
        }
    };

    /** Initializes data with nothing set. */
    protected CoverageData()
    {
    }

    /**
     * Initializes data that shares the values of other data.
     * @param other The other data.
     */
    protected CoverageData(@Nonnull CoverageData other)
    {
        setCoverageData(other.m_consideredIntervals, other.m_satisfactionIntervals, other.m_unknownIntervals,
                other.m_assetsConsidered, other.m_assetAccessResults);
    }

    /** Gets the intervals over which coverage was considered. */
    public final TimeIntervalCollection getConsideredIntervals()
    {
        return m_consideredIntervals;
    }

    /**
     * Sets the intervals over which coverage was considered.
     * @param value The intervals.
     */
    protected final void setConsideredIntervals(TimeIntervalCollection value)
    {
        m_consideredIntervals = value;
    }

    /** Gets the intervals in which coverage is satisfied. */
    public final TimeIntervalCollection getSatisfactionIntervals()
    {
        return m_satisfactionIntervals;
    }

    /**
     * Sets the intervals in which coverage is satisfied.
     * @param value The intervals.
     */
    protected final void setSatisfactionIntervals(TimeIntervalCollection value)
    {
        m_satisfactionIntervals = value;
    }

    /** Gets the intervals in which it is not known whether coverage is satisfied. */
    public final TimeIntervalCollection getUnknownIntervals()
    {
        return m_unknownIntervals;
    }

    /**
     * Sets the intervals in which it is not known whether coverage is satisfied.
     * @param value The intervals.
     */
    protected final void setUnknownIntervals(TimeIntervalCollection value)
    {
        m_unknownIntervals = value;
    }

    /** Gets the assets considered. */
    public final List<Object> getAssetsConsidered()
    {
        return m_assetsConsidered;
    }

    /** Gets the access result of each asset considered, in the same order. */
    public final List<AccessQueryResult> getAssetAccessResults()
    {
        return m_assetAccessResults;
    }

    /**
     * Sets all the data.
     * @param considered The intervals considered.
     * @param satisfaction The intervals in which coverage is satisfied.
     * @param unknown The intervals in which that is unknown.
     * @param assets The assets considered.
     * @param assetResults The access result of each asset.
     */
    protected final void setCoverageData(TimeIntervalCollection considered, TimeIntervalCollection satisfaction,
            TimeIntervalCollection unknown, List<Object> assets, List<AccessQueryResult> assetResults)
    {
        m_consideredIntervals = considered;
        m_satisfactionIntervals = satisfaction;
        m_unknownIntervals = unknown;
        m_assetsConsidered = assets;
        m_assetAccessResults = assetResults;
    }

    private TimeIntervalCollection m_consideredIntervals;
    private TimeIntervalCollection m_satisfactionIntervals;
    private TimeIntervalCollection m_unknownIntervals;
    private List<Object> m_assetsConsidered;
    private List<AccessQueryResult> m_assetAccessResults;
}
