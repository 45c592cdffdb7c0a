package agi.foundation.access;

import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * The result of an access query over intervals: when it is satisfied, and when that is unknown.
 */
public class AccessQueryResult
{
    /** Initializes a result with no intervals; they are filled through their getters. */
    public AccessQueryResult()
    {
    }

    /** Gets the intervals in which the query is satisfied. */
    @Nonnull
    public TimeIntervalCollection getSatisfactionIntervals()
    {
        return m_satisfactionIntervals;
    }

    /** Gets the intervals in which it is not known whether the query is satisfied. */
    @Nonnull
    public TimeIntervalCollection getUnknownIntervals()
    {
        return m_unknownIntervals;
    }

    @Nonnull
    private final TimeIntervalCollection m_satisfactionIntervals = new TimeIntervalCollection();
    @Nonnull
    private final TimeIntervalCollection m_unknownIntervals = new TimeIntervalCollection();
}
