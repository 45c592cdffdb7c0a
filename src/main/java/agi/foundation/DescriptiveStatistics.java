package agi.foundation;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Statistics of a list of values.
 */
public final class DescriptiveStatistics
{
    private DescriptiveStatistics()
    {
    }

    /**
     * Computes a percentile of sorted values, interpolating linearly between neighbouring values.
     * @param sortedValues The values, in ascending order.
     * @param percentile The percentile, from 0 to 100.
     * @return The value below which that percentage of the values lies.
     */
    public static double percentile(@Nonnull List<Double> sortedValues, double percentile)
    {
        double rank = percentile / 100.0 * (sortedValues.size() - 1);
        int lower = (int) Math.floor(rank);
        int upper = (int) Math.ceil(rank);
        double fraction = rank - lower;
        return sortedValues.get(lower) + fraction * (sortedValues.get(upper) - sortedValues.get(lower));
    }

    /**
     * Computes the mean of values.
     * @param values The values.
     * @return Their arithmetic mean.
     */
    public static double mean(@Nonnull List<Double> values)
    {
        double sum = 0.0;
        for (double value : values)
        {
            sum += value;
        }
        return sum / values.size();
    }
}
