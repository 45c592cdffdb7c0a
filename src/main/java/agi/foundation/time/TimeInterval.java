package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * An interval of time from a start date to a stop date, each of which may be included or
 * excluded.
 */
public final class TimeInterval
{
    /**
     * Initializes an interval that includes both its start and its stop.
     * @param start The start date.
     * @param stop The stop date.
     */
    public TimeInterval(@Nonnull JulianDate start, @Nonnull JulianDate stop)
    {
        this(start, stop, true, true);
    }

    /**
     * Initializes a new instance.
     * @param start The start date.
     * @param stop The stop date.
     * @param isStartIncluded Whether the start date belongs to the interval.
     * @param isStopIncluded Whether the stop date belongs to the interval.
     */
    public TimeInterval(@Nonnull JulianDate start, @Nonnull JulianDate stop, boolean isStartIncluded, boolean isStopIncluded)
    {
        m_start = start;
        m_stop = stop;
        m_isStartIncluded = isStartIncluded;
        m_isStopIncluded = isStopIncluded;
    }

    /** Gets the start date. */
    @Nonnull
    public JulianDate getStart()
    {
        return m_start;
    }

    /** Gets the stop date. */
    @Nonnull
    public JulianDate getStop()
    {
        return m_stop;
    }

    /** Gets whether the start date belongs to the interval. */
    public boolean getIsStartIncluded()
    {
        return m_isStartIncluded;
    }

    /** Gets whether the stop date belongs to the interval. */
    public boolean getIsStopIncluded()
    {
        return m_isStopIncluded;
    }

    /**
     * Gets the length of the interval.
     * @return The stop minus the start.
     */
    @Nonnull
    public Duration toDuration()
    {
        return m_stop.subtract(m_start);
    }

    /** Tells whether the interval holds no date at all. */
    boolean isEmpty()
    {
        return JulianDate.lessThan(m_stop, m_start)
                || (JulianDate.equals(m_start, m_stop) && !(m_isStartIncluded && m_isStopIncluded));
    }

    /** Tells whether a date belongs to the interval, honouring excluded ends. */
    boolean contains(@Nonnull JulianDate date)
    {
        boolean afterStart = m_isStartIncluded ? !JulianDate.lessThan(date, m_start) : JulianDate.greaterThan(date, m_start);
        boolean beforeStop = m_isStopIncluded ? !JulianDate.greaterThan(date, m_stop) : JulianDate.lessThan(date, m_stop);
        return afterStart && beforeStop;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return (m_isStartIncluded ? "[" : "(") + m_start + ", " + m_stop + (m_isStopIncluded ? "]" : ")");
    }

    @Nonnull
    private final JulianDate m_start;
    @Nonnull
    private final JulianDate m_stop;
    private final boolean m_isStartIncluded;
    private final boolean m_isStopIncluded;
}
