package agi.foundation.coverage.figureofmerit;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;

import javax.annotation.Nonnull;

/** 
 The Response Time figure of merit provides several methods of understanding how well a coverage fleet is performing in satisfying the coverage constraints.
 
 Response Time represents how long it will take a fleet's first satisfying asset
 to be in position to respond to a given time.  Therefore, the fleet is responding
 instantaneously when there is an asset in a satisfying location at a given time.
*/
public final class ResponseTime
{
    // Prevent construction of this class (e.g. static only)
    private ResponseTime()
    {
    }

    /** 
     Finds the minimum instantaneous response time over all satisfaction intervals.
     
     minimumResponseTime returns the minimum of all responses times.  If there are any satisfaction intervals, it will return 0.0. Otherwise, it will return the total duration of the considered intervals.  This is "interval_minimum_from_response_time" in STK.
     @param coverageIntervals
     The coverage computation result.
     @return
     The minimum value of all instantaneous response times.
     @see RevisitTime
    */
    public static double minimumResponseTime(@Nonnull CoverageQueryResult coverageIntervals)
    {
        // Any satisfaction interval means some instant responds immediately. With none, the wait
        // is the full considered duration in seconds.
        if (coverageIntervals.getSatisfactionIntervals().size() > 0)
        {
            return 0;
        }
        else
        {
            return coverageIntervals.getConsideredIntervals().toDuration().getTotalSeconds();
        }
    }

    /** 
     Finds the maximum response time over all satisfaction intervals.
     
     maximumResponseTime returns the maximum length of all response times.
     @param coverageIntervals
     The coverage computation result.
     @return
     The maximum value of all instantaneous response times.
     @see RevisitTime
    */
    public static double maximumResponseTime(CoverageQueryResult coverageIntervals)
    {
        // The longest wait for a response equals the longest gap between satisfaction intervals.
        return RevisitTime.maximumRevisitTime(coverageIntervals);
    }

    /** 
    Returns the instantaneous response time for a given point.
    
    instantaneousResponseTime returns the length of time until the next satisfying
    asset is in position.  When an asset is in position at time, the instantaneous
    response time is 0.0.
    @param coverageData
    The coverage computation result.
    @param time
    The time to compute response time information for.
    @return
    The instantaneous response time.
    */
    public static double instantaneousResponseTime(
        CoverageQueryResult coverageData,
        @Nonnull JulianDate time)
    {
        // The time must lie inside the considered intervals and outside every unknown interval, or
        // no response time is defined.
        if (!coverageData.getConsideredIntervals().contains(time)
            || coverageData.getUnknownIntervals().contains(time))
        {
            throw new ArgumentOutOfRangeException("time", Localization.getFigureOfMeritTimeOutsideRange());
        }

        int count = coverageData.getSatisfactionIntervalsWithNumberOfAssets().size();
        TimeInterval1<Integer> interval;
        int loopIndex = 0;
        // Every interval but the last is checked here. The last has no later interval to wait for,
        // so it is handled after the loop.
        while (loopIndex < count - 1)
        {
            interval = coverageData.getSatisfactionIntervalsWithNumberOfAssets().get(loopIndex);
            // Open and closed ends are honoured: a time equal to the start or stop matches only if
            // that end is included.
            if (((JulianDate.greaterThan(time, interval.getStart())) || ((JulianDate.equals(time, interval.getStart())) && interval.getIsStartIncluded())) && ((JulianDate.lessThan(time, interval.getStop())) || ((JulianDate.equals(time, interval.getStop())) && interval.getIsStopIncluded())))
            {
                if (interval.getData() == 0)
                {
                    // In a zero-asset interval the wait runs to the interval's stop. For example,
                    // a time 45 s before the stop returns 45.
                    return time.secondsDifference(interval.getStop());
                }
                else
                {
                    return 0;
                }
            }

            ++loopIndex;
        }

        interval = coverageData.getSatisfactionIntervalsWithNumberOfAssets().get(count - 1);
        if (((JulianDate.greaterThan(time, interval.getStart())) || ((JulianDate.equals(time, interval.getStart())) && interval.getIsStartIncluded())) && ((JulianDate.lessThan(time, interval.getStop())) || ((JulianDate.equals(time, interval.getStop())) && interval.getIsStopIncluded())))
        {
            // Only a positive count answers immediately. A zero-asset final interval falls through
            // to infinity, because no later asset is known.
            if (interval.getData() > 0)
            {
                return 0;
            }
        }

        // Reached when the time lies in no interval at all, or in a zero-asset last interval.
        return Double.POSITIVE_INFINITY;
    }
}
