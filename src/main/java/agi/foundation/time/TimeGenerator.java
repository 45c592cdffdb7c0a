package agi.foundation.time;

import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Makes regularly spaced sample dates. Every sample is computed as origin + k * step, never by
 * adding to the previous sample, so two generators give equal dates for the same instant.
 */
public final class TimeGenerator
{
    private TimeGenerator()
    {
    }

    /**
     * Samples an interval from its start: start + k * step for k = 0, 1, ... that lie in the
     * interval, so the stop is a sample if a step lands on it and the interval includes it.
     * @param interval The interval.
     * @param step The spacing, greater than zero.
     * @return The samples in time order.
     */
    @Nonnull
    public static List<JulianDate> regularSamplingFromInterval(@Nonnull TimeInterval interval, @Nonnull Duration step)
    {
        checkStep(step);
        ArrayList<JulianDate> samples = new ArrayList<JulianDate>();
        addSamples(samples, interval, interval.getStart(), step, 0);
        return samples;
    }

    /**
     * Samples intervals on a grid anchored at an origin: every origin + k * step, for any whole k,
     * that lies in one of the intervals (an excluded end is not sampled).
     * @param intervals The intervals.
     * @param origin The date of sample k = 0.
     * @param step The spacing, greater than zero.
     * @return The samples in time order.
     */
    @Nonnull
    public static List<JulianDate> regularSamplingFromIntervals(@Nonnull TimeIntervalCollection intervals,
            @Nonnull JulianDate origin, @Nonnull Duration step)
    {
        checkStep(step);
        ArrayList<JulianDate> samples = new ArrayList<JulianDate>();
        for (TimeInterval interval : intervals)
        {
            // One step early, in case rounding puts the estimate past the first sample.
            long first = (long) Math.floor(origin.secondsDifference(interval.getStart()) / step.getTotalSeconds()) - 1;
            addSamples(samples, interval, origin, step, first);
        }
        return samples;
    }

    /**
     * Samples an interval for a computation that steps across it: start + k * step for every k
     * whose sample is before the stop, then the stop itself as the last sample. The included
     * flags of the interval are not consulted.
     * @param interval The interval.
     * @param step The spacing, greater than zero.
     * @return The samples in time order; at least the stop.
     */
    @Nonnull
    public static List<JulianDate> fromInterval(@Nonnull TimeInterval interval, @Nonnull Duration step)
    {
        checkStep(step);
        ArrayList<JulianDate> samples = new ArrayList<JulianDate>();
        for (long k = 0; ; ++k)
        {
            JulianDate sample = sample(interval.getStart(), step, k);
            if (!JulianDate.lessThan(sample, interval.getStop()))
            {
                break;
            }
            samples.add(sample);
        }
        samples.add(interval.getStop());
        return samples;
    }

    /** Adds origin + k * step, from a first k on, for the samples that lie in an interval. */
    private static void addSamples(@Nonnull List<JulianDate> samples, @Nonnull TimeInterval interval,
            @Nonnull JulianDate origin, @Nonnull Duration step, long first)
    {
        for (long k = first; ; ++k)
        {
            JulianDate sample = sample(origin, step, k);
            if (JulianDate.greaterThan(sample, interval.getStop()))
            {
                break;
            }
            if (interval.contains(sample))
            {
                samples.add(sample);
            }
        }
    }

    @Nonnull
    private static JulianDate sample(@Nonnull JulianDate origin, @Nonnull Duration step, long k)
    {
        return new JulianDate((int) (origin.getDay() + k * step.getDays()), origin.getSecondsOfDay() + k * step.getSeconds());
    }

    private static void checkStep(@Nonnull Duration step)
    {
        if (!(step.getTotalSeconds() > 0.0))
        {
            throw new ArgumentOutOfRangeException("step", PropertyInvalidException.PropertyMustBePositive);
        }
    }
}
