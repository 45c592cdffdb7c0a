package agi.foundation.coverage.figureofmerit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.TestLicense;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coverage.CoverageFilter;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The figures of merit of one coverage result. The main result considers [0, 200] s with assets
 * over [10, 60], [30, 90] and [120, 150] and a fourth asset unknown over [95, 105]: counts are
 * 1 on [10, 30), 2 on [30, 60], 1 on (60, 90] and [120, 150], 0 elsewhere; coverage is [10, 90] and
 * [120, 150] (110 s); the gaps are [0, 10), (90, 120) and (150, 200] (10, 30 and 50 s).
 */
class IntervalFiguresOfMeritTest
{
    private static final JulianDate EPOCH = new JulianDate(2451545, 0.0);

    private static JulianDate at(double seconds)
    {
        return EPOCH.add(new Duration(0, seconds));
    }

    /** Intervals given as closed start, stop pairs in seconds. */
    private static TimeIntervalCollection intervals(double... ends)
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (int i = 0; i < ends.length; i += 2)
        {
            result.add(new TimeInterval(at(ends[i]), at(ends[i + 1])));
        }
        return result;
    }

    /** A result over the considered intervals with one asset per satisfaction array; an asset with none is unknown over [95, 105]. */
    private static CoverageQueryResult result(TimeIntervalCollection considered, double[]... satisfaction)
    {
        List<Object> assets = new ArrayList<Object>();
        List<AccessQueryResult> results = new ArrayList<AccessQueryResult>();
        for (double[] ends : satisfaction)
        {
            AccessQueryResult access = new AccessQueryResult();
            access.getSatisfactionIntervals().add(intervals(ends));
            if (ends.length == 0)
            {
                access.getUnknownIntervals().add(intervals(95, 105));
            }
            assets.add("asset " + assets.size());
            results.add(access);
        }
        return new CoverageQueryResult(considered, new CoverageFilter(), assets, results);
    }

    private CoverageQueryResult main;
    /** Coverage over all of [10, 90]: counts 1, 2, 1 and no gap. */
    private CoverageQueryResult covered;

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
        main = result(intervals(0, 200), new double[] {10, 60}, new double[] {30, 90}, new double[] {120, 150}, new double[] {});
        covered = result(intervals(10, 90), new double[] {10, 60}, new double[] {30, 90});
    }

    @Test
    void numberOfAssets()
    {
        assertEquals(2, NumberOfAssets.maximumNumberOfAssets(main));
        // (20 s * 1 + 30 s * 2 + 30 s * 1 + 30 s * 1) / 200 s.
        assertEquals(0.7, NumberOfAssets.averageNumberOfAssets(main), 1e-12);
        assertEquals(1, NumberOfAssets.minimumNumberOfAssets(covered));
        assertEquals(Integer.MAX_VALUE, NumberOfAssets.minimumNumberOfAssets(new CoverageQueryResult(intervals(0, 200))));
        double[][] instants = {{45, 2}, {75, 1}, {90, 1}, {100, 0}, {300, 0}};
        for (double[] instant : instants)
        {
            assertEquals((int) instant[1], NumberOfAssets.instantaneousNumberOfAssets(main, at(instant[0])), "at " + instant[0]);
        }

        assertThrows(ArgumentNullException.class, () -> NumberOfAssets.minimumNumberOfAssets(null));
        assertThrows(ArgumentNullException.class, () -> NumberOfAssets.maximumNumberOfAssets(null));
        assertThrows(ArgumentNullException.class, () -> NumberOfAssets.averageNumberOfAssets(null));
        assertThrows(ArgumentNullException.class, () -> NumberOfAssets.instantaneousNumberOfAssets(null, at(0)));
    }

    @Test
    void responseTime()
    {
        assertEquals(0.0, ResponseTime.minimumResponseTime(main));
        // With no coverage the wait is the whole considered time, 100 s + 50 s.
        assertEquals(150.0, ResponseTime.minimumResponseTime(result(intervals(0, 100, 150, 200), new double[] {})), 1e-9);
        assertEquals(50.0, ResponseTime.maximumResponseTime(main), 1e-9);
        // Before coverage the wait runs to the next coverage; after the last, there is none.
        double[][] instants = {{5, 10 - 5}, {110, 120 - 110}, {10, 0}, {45, 0}, {90, 0}, {175, Double.POSITIVE_INFINITY}};
        for (double[] instant : instants)
        {
            assertEquals(instant[1], ResponseTime.instantaneousResponseTime(main, at(instant[0])), 1e-9, "at " + instant[0]);
        }

        assertThrows(ArgumentOutOfRangeException.class, () -> ResponseTime.instantaneousResponseTime(main, at(250)));
        assertThrows(ArgumentOutOfRangeException.class, () -> ResponseTime.instantaneousResponseTime(main, at(100)));
    }

    @Test
    void coverageTime()
    {
        assertEquals(110.0, CoverageTime.totalCoverageTime(main), 1e-9);
        assertEquals(55.0, CoverageTime.percentCoverageTime(main), 1e-9);
        // The percentage is of the considered time, 150 s, not of the span from its start to its stop.
        CoverageQueryResult split = result(intervals(0, 100, 150, 200), new double[] {20, 80});
        assertEquals(40.0, CoverageTime.percentCoverageTime(split), 1e-9);
    }

    @Test
    void revisitTime()
    {
        assertEquals(10.0, RevisitTime.minimumRevisitTime(main), 1e-9);
        assertEquals(50.0, RevisitTime.maximumRevisitTime(main), 1e-9);
        assertEquals(30.0, RevisitTime.averageRevisitTime(main), 1e-9);

        assertEquals(0.0, RevisitTime.minimumRevisitTime(covered));
        assertEquals(0.0, RevisitTime.maximumRevisitTime(covered));
        assertEquals(0.0, RevisitTime.averageRevisitTime(covered));
    }

    @Test
    void coverageGaps()
    {
        assertEquals(3, CoverageGaps.totalNumberOfGaps(main));
        // Both bounds are left out: of 10, 30 and 50 s only 30 s lies strictly between 10 and 50.
        assertEquals(1, CoverageGaps.totalNumberOfGapsInSpan(main, 10, 50));
        assertEquals(3, CoverageGaps.totalNumberOfGapsInSpan(main, 0, 100));
        // (10^2 + 30^2 + 50^2) / 200.
        assertEquals(17.5, CoverageGaps.timeAverageGap(main), 1e-9);
        assertEquals(0, CoverageGaps.totalNumberOfGaps(covered));
        assertEquals(0.0, CoverageGaps.timeAverageGap(covered));

        assertThrows(ArgumentNullException.class, () -> CoverageGaps.totalNumberOfGaps(null));
        assertThrows(ArgumentNullException.class, () -> CoverageGaps.totalNumberOfGapsInSpan(null, 0, 1));
        assertThrows(ArgumentNullException.class, () -> CoverageGaps.timeAverageGap(null));
    }
}
