package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * A span of time, held as whole days and seconds. The seconds are kept under one day in size
 * and of the same sign as the days, so short spans keep their full precision.
 */
public final class Duration
{
    /** Initializes a duration of zero. */
    public Duration()
    {
        this(0, 0.0);
    }

    /**
     * Initializes a new instance. Seconds of a day or more are carried into the days.
     * @param days The whole days.
     * @param seconds The seconds added to the days.
     */
    public Duration(int days, double seconds)
    {
        long wholeDays = (long) (seconds / SECONDS_PER_DAY);
        long d = days + wholeDays;
        double s = seconds - wholeDays * SECONDS_PER_DAY;
        if (d > 0 && s < 0.0)
        {
            --d;
            s += SECONDS_PER_DAY;
        }
        else if (d < 0 && s > 0.0)
        {
            ++d;
            s -= SECONDS_PER_DAY;
        }
        // Rounding can bring the seconds to exactly one day.
        if (s >= SECONDS_PER_DAY)
        {
            ++d;
            s -= SECONDS_PER_DAY;
        }
        else if (s <= -SECONDS_PER_DAY)
        {
            --d;
            s += SECONDS_PER_DAY;
        }
        m_days = (int) d;
        m_seconds = s + 0.0;
    }

    /**
     * Gets the whole length of the duration in seconds.
     * @return The days times 86400 plus the seconds.
     */
    public double getTotalSeconds()
    {
        return m_days * SECONDS_PER_DAY + m_seconds;
    }

    /** Gets the whole days of the duration. */
    int getDays()
    {
        return m_days;
    }

    /** Gets the seconds of the duration beyond its whole days. */
    double getSeconds()
    {
        return m_seconds;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return m_days + " d " + m_seconds + " s";
    }

    private static final double SECONDS_PER_DAY = 86400.0;

    private final int m_days;
    private final double m_seconds;
}
