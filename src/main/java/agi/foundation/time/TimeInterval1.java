package agi.foundation.time;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interval of time, as {@link TimeInterval}, that carries a value.
 * @param <T> The type of the value.
 */
public final class TimeInterval1<T>
{
    /**
     * Initializes a new instance.
     * @param start The start date.
     * @param stop The stop date.
     * @param isStartIncluded Whether the start date belongs to the interval.
     * @param isStopIncluded Whether the stop date belongs to the interval.
     * @param data The value the interval carries.
     */
    public TimeInterval1(@Nonnull JulianDate start, @Nonnull JulianDate stop, boolean isStartIncluded, boolean isStopIncluded,
            @Nullable T data)
    {
        this(new TimeInterval(start, stop, isStartIncluded, isStopIncluded), data);
    }

    /** Initializes an interval with the bounds of another and a value. */
    TimeInterval1(@Nonnull TimeInterval interval, @Nullable T data)
    {
        m_interval = interval;
        m_data = data;
    }

    /** Gets the start date. */
    @Nonnull
    public JulianDate getStart()
    {
        return m_interval.getStart();
    }

    /** Gets the stop date. */
    @Nonnull
    public JulianDate getStop()
    {
        return m_interval.getStop();
    }

    /** Gets whether the start date belongs to the interval. */
    public boolean getIsStartIncluded()
    {
        return m_interval.getIsStartIncluded();
    }

    /** Gets whether the stop date belongs to the interval. */
    public boolean getIsStopIncluded()
    {
        return m_interval.getIsStopIncluded();
    }

    /** Gets the value the interval carries. */
    @Nullable
    public T getData()
    {
        return m_data;
    }

    /**
     * Gets the length of the interval.
     * @return The stop minus the start.
     */
    @Nonnull
    public Duration toDuration()
    {
        return m_interval.toDuration();
    }

    /** Gets the bounds of the interval without its value. */
    @Nonnull
    TimeInterval getInterval()
    {
        return m_interval;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return m_interval + ": " + m_data;
    }

    @Nonnull
    private final TimeInterval m_interval;
    @Nullable
    private final T m_data;
}
