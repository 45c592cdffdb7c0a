package agi.foundation.coverage.figureofmerit;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;

import javax.annotation.Nonnull;

/** 
 The Number of Assets figure of merit provides several methods of understanding how well a coverage fleet is performing in satisfying the coverage constraints.  In general, the more satisfying assets a coverage fleet has at a given time, the better the coverage.
*/
public final class NumberOfAssets
{
    // Prevent construction of this class (e.g. static only)
    private NumberOfAssets()
    {
    }

    /** 
     Finds the minimum number of assets available over all satisfaction intervals.
     
     minimumNumberOfAssets returns the minimum number of satisfied assets from the coverage computation.  This corresponds to "interval_minimum_from_satisfaction_assets" in STK.
     @param coverageIntervals
     The coverage computation result.
     @return
     The minimum number of assets available.
    */
    public static int minimumNumberOfAssets(@Nonnull CoverageQueryResult coverageIntervals)
    {
        // The null check runs before the collection is read, so a null argument fails with the
        // argument's name rather than deep inside the loop.
        if (coverageIntervals == null)
        {
            throw new ArgumentNullException("coverageIntervals");
        }

        // Starting at Integer.MAX_VALUE means that with no satisfaction intervals the loop never
        // runs and Integer.MAX_VALUE is returned.
        int min = Integer.MAX_VALUE;

        for (TimeInterval1<Integer> data : coverageIntervals.getSatisfactionIntervalsWithNumberOfAssets())
        {
            if (data.getData() < min)
            {
                min = data.getData();
            }
        }

        return min;
    }

    /** 
     Finds the maximum number of assets available over all satisfaction intervals.
     
     maximumNumberOfAssets returns the maximum number of satisfied assets from the coverage computation.  This corresponds to "interval_maximum_from_satisfaction_assets" in STK.
     @param coverageIntervals
     The coverage computation result.             
     @return
     The maximum number of assets available.
    */
    public static int maximumNumberOfAssets(@Nonnull CoverageQueryResult coverageIntervals)
    {
        if (coverageIntervals == null)
        {
            throw new ArgumentNullException("coverageIntervals");
        }

        // Starting at 0 means that with no satisfaction intervals the result is 0.
        int max = 0;

        for (TimeInterval1<Integer> data : coverageIntervals.getSatisfactionIntervalsWithNumberOfAssets())
        {
            if (data.getData() > max)
            {
                max = data.getData();
            }
        }

        return max;
    }

    /** 
     Returns the average number of assets available over all satisfaction intervals.  Here, "average" is defined as the intervals' duration-weighted average.
     
     averageNumberOfAssets returns the average number of satisfied assets from the coverage computation.  This corresponds to "interval_average_from_satisfaction_assets" in STK.
     @param coverageIntervals
     The coverage computation result.
     @return
     The value of the average number of assets.
    */
    public static double averageNumberOfAssets(@Nonnull CoverageQueryResult coverageIntervals)
    {
        if (coverageIntervals == null)
        {
            throw new ArgumentNullException("coverageIntervals");
        }

        double totalValue = 0.0;

        for (TimeInterval1<Integer> data : coverageIntervals.getSatisfactionIntervalsWithNumberOfAssets())
        {
            // Each interval's count is weighted by its length in seconds.
            double duration = data.toDuration().getTotalSeconds();
            totalValue += duration * data.getData();
        }

        // The divisor is the whole considered span, not the summed satisfaction time, so
        // unsatisfied time counts as zero assets. For example, 60 s with 2 assets and 30 s with 1
        // asset over 120 s considered gives (120 + 30) / 120 = 1.25. A zero-length span divides by
        // zero in double arithmetic, giving NaN or infinity rather than an exception.
        return totalValue / coverageIntervals.getConsideredIntervals().toDuration().getTotalSeconds();
    }

    /** 
     Returns the instantaneous number of assets at a specified time.
     
     instantaneousNumberOfAssets returns the number of satisfied assets from the coverage computation at time.  This corresponds to "point_instant_value_from_satisfaction_assets" in STK.
     @param coverageData
     The coverage computation result.
     @param julianDate
     An instant in time.
     @return
     The number of assets satisfying the given time. If no interval contains the time, 0 is returned.
     @see #averageNumberOfAssets
           #maximumNumberOfAssets
           #minimumNumberOfAssets
    */
    public static int instantaneousNumberOfAssets(
        @Nonnull CoverageQueryResult coverageData,
        @Nonnull JulianDate julianDate)
    {
        if (coverageData == null)
        {
            throw new ArgumentNullException("coverageData");
        }

        // A time outside every satisfaction interval yields null here, which is reported as 0
        // assets.
        TimeInterval1<Integer> interval = coverageData.getSatisfactionIntervalsWithNumberOfAssets().findIntervalContainingDate(julianDate);
        int assets;

        if (interval == null)
        {
            assets = 0;
        }
        else
        {
            assets = interval.getData();
        }

        return assets;
    }
}
