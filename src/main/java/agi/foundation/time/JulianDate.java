package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * A date on one time scale: a whole Julian day number and the seconds into that day, kept
 * normalized so that 0 &lt;= seconds &lt; 86400. Two dates are equal when both parts are equal.
 */
public final class JulianDate
{
    /** Initializes the date of day 0, second 0. */
    public JulianDate()
    {
        this(0, 0.0);
    }

    /**
     * Initializes a new instance. Seconds outside 0 to 86400 are carried into the day.
     * @param day The Julian day number.
     * @param seconds The seconds into that day.
     */
    public JulianDate(int day, double seconds)
    {
        long d = day;
        double s = seconds;
        if (s < 0.0 || s >= SECONDS_PER_DAY)
        {
            double wholeDays = Math.floor(s / SECONDS_PER_DAY);
            d += (long) wholeDays;
            s -= wholeDays * SECONDS_PER_DAY;
            // Rounding can leave the seconds just outside the day.
            if (s >= SECONDS_PER_DAY)
            {
                ++d;
                s -= SECONDS_PER_DAY;
            }
            else if (s < 0.0)
            {
                --d;
                s += SECONDS_PER_DAY;
                if (s >= SECONDS_PER_DAY)
                {
                    ++d;
                    s = 0.0;
                }
            }
        }
        m_day = (int) d;
        m_secondsOfDay = s + 0.0;
    }

    /**
     * Gets the earliest date, the start of {@link TimeIntervalCollection#getInfinite()}.
     * @return The minimum date.
     */
    @Nonnull
    public static JulianDate getMinValue()
    {
        return s_minValue;
    }

    /** Gets the latest date, the stop of {@link TimeIntervalCollection#getInfinite()}. */
    @Nonnull
    static JulianDate getMaxValue()
    {
        return s_maxValue;
    }

    /** Gets the Julian day number. */
    public int getDay()
    {
        return m_day;
    }

    /** Gets the seconds into the day, at least 0 and less than 86400. */
    public double getSecondsOfDay()
    {
        return m_secondsOfDay;
    }

    /**
     * Gets the seconds from this date to another.
     * @param other The other date.
     * @return {@code other - this} in seconds.
     */
    public double secondsDifference(@Nonnull JulianDate other)
    {
        return ((long) other.m_day - m_day) * SECONDS_PER_DAY + (other.m_secondsOfDay - m_secondsOfDay);
    }

    /**
     * Subtracts another date from this one.
     * @param other The date to subtract.
     * @return {@code this - other}.
     */
    @Nonnull
    public Duration subtract(@Nonnull JulianDate other)
    {
        return new Duration(m_day - other.m_day, m_secondsOfDay - other.m_secondsOfDay);
    }

    /**
     * Adds a duration to this date.
     * @param duration The duration to add.
     * @return The later (or, for a negative duration, earlier) date.
     */
    @Nonnull
    public JulianDate add(@Nonnull Duration duration)
    {
        return new JulianDate(m_day + duration.getDays(), m_secondsOfDay + duration.getSeconds());
    }

    /**
     * Tells whether one date is later than another.
     * @param left The first date.
     * @param right The second date.
     * @return True if {@code left} is later than {@code right}.
     */
    public static boolean greaterThan(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.m_day > right.m_day || (left.m_day == right.m_day && left.m_secondsOfDay > right.m_secondsOfDay);
    }

    /**
     * Tells whether one date is earlier than another.
     * @param left The first date.
     * @param right The second date.
     * @return True if {@code left} is earlier than {@code right}.
     */
    public static boolean lessThan(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return greaterThan(right, left);
    }

    /**
     * Tells whether two dates are the same.
     * @param left The first date.
     * @param right The second date.
     * @return True if both have the same day and seconds.
     */
    public static boolean equals(@Nonnull JulianDate left, @Nonnull JulianDate right)
    {
        return left.m_day == right.m_day && left.m_secondsOfDay == right.m_secondsOfDay;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof JulianDate && equals(this, (JulianDate) obj);
    }

    @Override
    public int hashCode()
    {
        return 31 * m_day + Double.hashCode(m_secondsOfDay);
    }

    @Nonnull
    @Override
    public String toString()
    {
        return m_day + " d " + m_secondsOfDay + " s";
    }

    private static final double SECONDS_PER_DAY = 86400.0;
    // A quarter of the int range each way, so the span between them and a date plus that span
    // still fit in an int number of days.
    private static final JulianDate s_minValue = new JulianDate(Integer.MIN_VALUE / 4, 0.0);
    private static final JulianDate s_maxValue = new JulianDate(Integer.MAX_VALUE / 4, 0.0);

    private final int m_day;
    private final double m_secondsOfDay;
}
