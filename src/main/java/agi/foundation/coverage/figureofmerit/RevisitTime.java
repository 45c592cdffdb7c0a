package agi.foundation.coverage.figureofmerit;

import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

/** 
 Revisit Time is the amount of time from the end of one satisfaction interval to the start of the next satisfaction interval.
*/
public final class RevisitTime
{
    // Prevent construction of this class (e.g. static only)
    private RevisitTime()
    {
    }

    /** 
     Finds the minimum revisit time over all dissatisfaction intervals.
     
     minimumRevisitTime returns the minimum of all revisit times. If there are no
     dissatisfaction intervals, it will return 0.0. Otherwise, it will return the length of the shortest
     dissatisfaction interval.  This corresponds to "interval_minimum_from_revisit"
     in STK.
     @param coverageIntervals
     The coverage computation result.
     @return
     The minimum of all revisit times.
    */
    public static double minimumRevisitTime(CoverageQueryResult coverageIntervals)
    {
        double revisit = 0;
        // Gaps are the complement of satisfaction within the overall considered start and stop
        // only. Time before the first satisfaction and after the last counts as a gap, and so do
        // holes between separate considered intervals.
        TimeIntervalCollection revisitIntervals = coverageIntervals.getSatisfactionIntervals().complement(coverageIntervals.getConsideredIntervals().getStart(), coverageIntervals.getConsideredIntervals().getStop());
        if (revisitIntervals.size() > 0)
        {
            // The sentinel is set only when gaps exist, so with no gaps 0 is returned.
            revisit = Double.MAX_VALUE;
            for (TimeInterval interval : revisitIntervals)
            {
                // Length in seconds from gap start to gap stop.
                double duration = interval.getStart().secondsDifference(interval.getStop());
                if (duration < revisit)
                {
                    revisit = duration;
                }
            }
        }

        return revisit;
    }

    /** 
     Finds the maximum revisit time over all dissatisfaction intervals.
     
     maximumRevisitTime returns the maximum length of all revisit times.  If the Satisfaction
     intervals collection is populated, then this will represent the longest time in a dissatisfaction
     interval during the analysis period.  This corresponds to
     "interval_maximum_from_revisit" in STK.
     @param coverageIntervals
     The coverage computation result.
     @return
     The maximum time between access.
    */
    public static double maximumRevisitTime(CoverageQueryResult coverageIntervals)
    {
        // Starting at 0 makes the result 0 when satisfaction covers the whole considered span.
        double revisit = 0;
        TimeIntervalCollection revisitIntervals = coverageIntervals.getSatisfactionIntervals().complement(coverageIntervals.getConsideredIntervals().getStart(), coverageIntervals.getConsideredIntervals().getStop());
        for (TimeInterval interval : revisitIntervals)
        {
            double duration = interval.getStart().secondsDifference(interval.getStop());
            if (duration > revisit)
            {
                revisit = duration;
            }
        }

        return revisit;
    }

    /** 
     The average time between access.
     
     averageRevisitTime returns the average of all lengths of all dissatisfaction intervals.  This corresponds to "interval_average_from_revisit" in STK.
     @param coverageIntervals
     The coverage computation result.
     @return
     The average time between access.
    */
    public static double averageRevisitTime(CoverageQueryResult coverageIntervals)
    {
        double totalSeconds = 0;
        TimeIntervalCollection revisitIntervals = coverageIntervals.getSatisfactionIntervals().complement(coverageIntervals.getConsideredIntervals().getStart(), coverageIntervals.getConsideredIntervals().getStop());
        // The guard keeps an empty gap collection from dividing by a zero count, so no gaps gives
        // 0.
        if (revisitIntervals.size() > 0)
        {
            for (TimeInterval interval : revisitIntervals)
            {
                totalSeconds += interval.getStart().secondsDifference(interval.getStop());
            }

            // Plain mean over gaps, not weighted. For example, gaps of 60, 120 and 30 s give 210 /
            // 3 = 70.
            double countInverse = 1.0d / revisitIntervals.size();
            totalSeconds *= countInverse;
        }

        return totalSeconds;
    }
}
