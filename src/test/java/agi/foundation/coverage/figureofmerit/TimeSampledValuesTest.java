/*
 * Tests TimeSampledValues.computeData in its two forms. Sampling a scalar over a coverage result
 * gives samples only while the result is satisfied. Sampling over a collection of intervals gives
 * samples only inside those intervals. Both forms are cut to the sample interval, with samples on
 * a grid stepped from its start. Each sample is checked by position and by time lookup, along with
 * the minimum, the maximum and the error cases.
 */
package agi.foundation.coverage.figureofmerit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.TestLicense;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.coverage.CoverageData;
import agi.foundation.coverage.CoverageFilter;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.geometry.Scalar;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeSampledValuesTest
{
    private static final JulianDate EPOCH = new JulianDate(2451545, 0.0);

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    private static JulianDate at(double seconds)
    {
        return EPOCH.add(new Duration(0, seconds));
    }

    private static TimeInterval interval(double start, double stop)
    {
        return new TimeInterval(at(start), at(stop));
    }

    /** Coverage over 0 to 300 s by assets each satisfied over one {start, stop} pair. */
    private static CoverageQueryResult coverage(double[]... accesses)
    {
        List<Object> assets = new ArrayList<>();
        List<AccessQueryResult> results = new ArrayList<>();
        for (double[] a : accesses)
        {
            AccessQueryResult result = new AccessQueryResult();
            result.getSatisfactionIntervals().add(interval(a[0], a[1]));
            results.add(result);
            // The access bounds array itself serves as the asset object, so each asset is a
            // distinct object.
            assets.add(a);
        }
        return new CoverageQueryResult(new TimeIntervalCollection(interval(0, 300)), new CoverageFilter(), assets, results);
    }

    private static Scalar assetCount(CoverageData data)
    {
        // AssetCountFigureOfMerit ignores the service provider, so null is passed.
        return new AssetCountFigureOfMerit().getScalarFigureOfMerit(ValueDefinition.toValueDefinition(data), null);
    }

    private static void assertSamples(TimeSampledValues values, double[] times, double[] data)
    {
        assertEquals(times.length, values.getSampleTimes().size(), values.getSampleTimes().toString());
        for (int i = 0; i < times.length; i++)
        {
            assertEquals(at(times[i]), values.getSampleTimes().get(i));
            assertEquals(data[i], values.getData().get(i), 1e-9);
            // getData(date) finds the value by an exact sample time.
            assertEquals(data[i], values.getData(at(times[i])), 1e-9);
        }
    }

    @Test
    void computeDataOverCoverage()
    {
        // Assets over 0-100, 50-150 and 60-80 s: 1 asset to 50 s, 2 to 60 s, 3 to 80 s, 2 to 100 s, 1 to 150 s.
        CoverageQueryResult coverage = coverage(new double[] {0, 100}, new double[] {50, 150}, new double[] {60, 80});
        // Every 25 s from 20 s, within the coverage (to 150 s) and the interval (to 220 s).
        TimeSampledValues values = TimeSampledValues.computeData(coverage, interval(20, 220), new Duration(0, 25), assetCount(coverage));
        // At 70 s all three assets cover (3) and at 95 s the first two do (2). The next step, 170
        // s, lies after coverage ends at 150 s, so there are six samples.
        assertSamples(values, new double[] {20, 45, 70, 95, 120, 145}, new double[] {1, 1, 3, 2, 1, 1});
        assertEquals(1.0, values.computeMinimum(), 1e-12);
        assertEquals(3.0, values.computeMaximum(), 1e-12);
    }

    @Test
    void computeDataOverIntervalsKeepsToTheSampleInterval()
    {
        // Every 7 s from 10 s, over {0-30, 100-130 s} cut to the sample interval 10-120 s: 10, 17, 24 and
        // 101, 108, 115 s (not 3 s, before it, nor 122 and 129 s, after it). The values, minus the seconds,
        // are all negative.
        TimeIntervalCollection intervals = new TimeIntervalCollection(interval(0, 30));
        intervals.add(interval(100, 130));
        // The grid is stepped from the sample interval's start, 10 s, so the second interval's
        // first sample is 101 s (10 + 13 × 7), not 100 s. SecondsScalar(-1.0) makes each value
        // minus its time.
        TimeSampledValues values = TimeSampledValues.computeData(intervals, interval(10, 120), new Duration(0, 7), new SecondsScalar(-1.0));
        assertSamples(values, new double[] {10, 17, 24, 101, 108, 115}, new double[] {-10, -17, -24, -101, -108, -115});
        // The latest sample gives the minimum and the earliest gives the maximum.
        assertEquals(-115.0, values.computeMinimum(), 1e-9);
        assertEquals(-10.0, values.computeMaximum(), 1e-9);
    }

    @Test
    void errors()
    {
        CoverageQueryResult coverage = coverage(new double[] {0, 100});
        TimeSampledValues values = TimeSampledValues.computeData(coverage, interval(0, 100), new Duration(0, 25), assetCount(coverage));
        // 30 s is not on the 0, 25, 50 s grid, so looking it up throws.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> values.getData(at(30)));
        assertEquals("The time is not one of the sampled times of the figure of merit.", e.getMessage());

        // Coverage 0-100 s and a sample interval 200-300 s share no time, so there are no values.
        TimeSampledValues none = TimeSampledValues.computeData(coverage, interval(200, 300), new Duration(0, 25), assetCount(coverage));
        assertEquals(0, none.getData().size());
        // With no samples there is no minimum or maximum, so both throw rather than return a
        // value.
        e = assertThrows(IllegalStateException.class, none::computeMinimum);
        assertEquals("There are no time-sampled values.", e.getMessage());
        assertThrows(IllegalStateException.class, none::computeMaximum);
    }
}
