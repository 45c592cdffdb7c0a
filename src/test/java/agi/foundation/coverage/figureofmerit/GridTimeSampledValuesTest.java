/*
 * Checks GridTimeSampledValues.computeData on coverage from a parameterized and a materialized
 * temporally partitioned definition, both built from the same grid and assets, and requires both
 * to give the same per-point samples. assertCounts predicts each point's asset count from
 * longitudes alone and compares it with every sample. The overall statistics are then checked
 * against values worked out from the numbers of ones and twos. A grid with no points is checked to
 * make each overall statistic throw.
 */
package agi.foundation.coverage.figureofmerit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coverage.CircularPathPoint;
import agi.foundation.coverage.CoverageGridPointWithResults;
import agi.foundation.coverage.CoverageResults;
import agi.foundation.coverage.DiscreteCoverageDefinition;
import agi.foundation.coverage.MaterializedTemporallyPartitionedCoverageDefinition;
import agi.foundation.coverage.ParameterizedTemporallyPartitionedCoverageDefinition;
import agi.foundation.coverage.RangeAccessQuery;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.geometry.discrete.SpecifiedCentralBodyCoverageGrid;
import agi.foundation.platforms.Platform;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GridTimeSampledValuesTest
{
    private static final JulianDate EPOCH = new JulianDate(2451545, 0.0);
    private static final CentralBody EARTH = CentralBodiesFacet.getFromContext().getEarth();
    /**
     * Angles are in radians: RATE is the assets' eastward longitude rate per second, about 17.2
     * degrees over 300 s, and HALF is the half-width of longitude each asset sees.
     */
    private static final double DEG = Math.PI / 180, A = 6378137.0, HEIGHT = 5.0e5, RATE = 1.0e-3, HALF = 4 * DEG;
    /** Law of cosines: the distance, in the equatorial plane, from a ground point to an asset HALF away in longitude. */
    private static final double RANGE = Math.sqrt(A * A + (A + HEIGHT) * (A + HEIGHT) - 2 * A * (A + HEIGHT) * Math.cos(HALF));
    private static final double[] POINTS = {0, 3 * DEG, 6 * DEG, 20 * DEG};
    /**
     * The assets start at -5 and -10 degrees and end near 12.2 and 7.2 degrees, so the point at 20
     * degrees, at least 7.8 degrees from either, is never covered.
     */
    private static final double[] ASSETS = {-5 * DEG, -10 * DEG};

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    private static JulianDate at(double seconds)
    {
        return EPOCH.add(new Duration(0, seconds));
    }

    /** Grid points on the equator; two assets at 500 km moving east, each seeing 4 degrees of longitude either side. */
    private static CoverageResults compute(DiscreteCoverageDefinition definition)
    {
        for (double start : ASSETS)
        {
            CircularPathPoint path = new CircularPathPoint(EARTH.getShape(), EPOCH, start, 0.0, HEIGHT, RATE);
            Platform asset = new Platform();
            asset.setLocationPoint(path);
            definition.addAsset(asset, new RangeAccessQuery(path, RANGE));
        }
        return definition.computeCoverageOverTheGrid(at(0), at(300), new Duration(0, 30));
    }

    private static SpecifiedCentralBodyCoverageGrid grid()
    {
        List<CoverageGridPoint> points = new ArrayList<>();
        for (double longitude : POINTS)
        {
            points.add(new CoverageGridPoint(new PointCartographic(EARTH, new Cartographic(longitude, 0, 0)),
                    Scalar.toScalar(1), EARTH.getFixedFrame(), EARTH));
        }
        return new SpecifiedCentralBodyCoverageGrid(EARTH, points);
    }

    /**
     * Checks each point's samples, every 10 s over 0-300 s while it is covered, against the number of
     * assets within HALF of its longitude, and returns all the values.
     */
    private static List<Double> assertCounts(GridTimeSampledValues values)
    {
        // Expects one sampled series per grid point, in the order of POINTS.
        assertEquals(POINTS.length, values.getGridPointData().size());
        List<Double> all = new ArrayList<>();
        for (int p = 0; p < POINTS.length; p++)
        {
            TimeSampledValues point = values.getGridPointData().get(p);
            int i = 0;
            for (int k = 0; k <= 30; k++)
            {
                int count = 0;
                for (double start : ASSETS)
                {
                    // Each asset's longitude at 10k s is its start plus RATE times that time. For
                    // example, for the point at 0 at 100 s, the first asset is near 0.73 degrees
                    // and counts, while the second is near -4.27 degrees and does not.
                    count += Math.abs(start + RATE * 10 * k - POINTS[p]) <= HALF ? 1 : 0;
                }
                // Samples exist only while a point is covered, so the index i advances only at
                // times with a count, and each such time must match the next sample in order.
                if (count > 0)
                {
                    assertEquals(at(10 * k), point.getSampleTimes().get(i), "point " + p);
                    assertEquals(count, point.getData().get(i), "point " + p + " at " + 10 * k + " s");
                    i++;
                }
            }
            assertEquals(i, point.getData().size(), "point " + p);
            all.addAll(point.getData());
        }
        return all;
    }

    @Test
    void computeDataForBothKindsOfDefinition()
    {
        CoverageResults parameterized = compute(new ParameterizedTemporallyPartitionedCoverageDefinition(grid(), true));
        CoverageResults materialized = compute(new MaterializedTemporallyPartitionedCoverageDefinition(grid(), true));
        // One result carries a parameterized grid-point template and the other has none, so
        // computeData is run on both shapes of result.
        assertNotNull(parameterized.getParameterizedGridPointTemplate());
        assertNull(materialized.getParameterizedGridPointTemplate());

        TimeInterval interval = new TimeInterval(at(0), at(300));
        GridTimeSampledValues fromTemplate = GridTimeSampledValues.computeData(parameterized, new AssetCountFigureOfMerit(), interval, new Duration(0, 10));
        GridTimeSampledValues perPoint = GridTimeSampledValues.computeData(materialized, new AssetCountFigureOfMerit(), interval, new Duration(0, 10));
        List<Double> values = assertCounts(fromTemplate);
        // Both definitions must give the same values in the same order.
        assertEquals(values, assertCounts(perPoint));

        // The point at 20 degrees is never covered; the others have samples of 1 and 2 assets.
        int ones = Collections.frequency(values, 1.0), twos = Collections.frequency(values, 2.0), n = values.size();
        // Every sample is 1 or 2, since samples are taken only while at least one of the two
        // assets covers the point.
        assertEquals(n, ones + twos);
        double mean = (ones + 2.0 * twos) / n;
        for (GridTimeSampledValues data : List.of(fromTemplate, perPoint))
        {
            assertEquals(1.0, data.computeOverallMinimum(), 0.0);
            assertEquals(2.0, data.computeOverallMaximum(), 0.0);
            assertEquals(mean, data.computeOverallMean(), 1e-12);
            // Root mean square of the values: ones square to 1 and twos to 4.
            assertEquals(Math.sqrt((ones + 4.0 * twos) / n), data.computeOverallRootMeanSquare(), 1e-12);
            // Standard deviation with divisor n, over all the points' samples together.
            assertEquals(Math.sqrt((ones * (1 - mean) * (1 - mean) + twos * (2 - mean) * (2 - mean)) / n),
                    data.computeOverallStandardDeviation(), 1e-12);
            // Sorted, the values are the ones and then the twos: rank r = p / 100 * (n - 1) lies among the ones
            // below ones - 1, and among the twos from ones on.
            assertEquals(1.0, data.computeOverallPercentile(100.0 * (ones - 1) / (n - 1)), 1e-12);
            // This rank is halfway between the last one, at sorted rank ones - 1, and the first
            // two, at rank ones, so interpolation gives 1.5.
            assertEquals(1.5, data.computeOverallPercentile(100.0 * (ones - 0.5) / (n - 1)), 1e-12);
            assertEquals(2.0, data.computeOverallPercentile(100.0), 1e-12);
        }
    }

    @Test
    void overallStatisticsOfNoGridPoints()
    {
        // With no grid points there are no samples at all, so each overall statistic throws.
        GridTimeSampledValues empty = GridTimeSampledValues.computeData(new CoverageResults(new ArrayList<CoverageGridPointWithResults>()),
                new AssetCountFigureOfMerit(), new TimeInterval(at(0), at(300)), new Duration(0, 10));
        IllegalStateException e = assertThrows(IllegalStateException.class, empty::computeOverallMinimum);
        assertEquals("There are no time-sampled values.", e.getMessage());
        assertThrows(IllegalStateException.class, empty::computeOverallMaximum);
        assertThrows(IllegalStateException.class, empty::computeOverallMean);
        assertThrows(IllegalStateException.class, empty::computeOverallRootMeanSquare);
        assertThrows(IllegalStateException.class, () -> empty.computeOverallPercentile(50));
        assertThrows(IllegalStateException.class, empty::computeOverallStandardDeviation);
    }
}
