package agi.foundation.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.platforms.Platform;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CoverageDefinitionOnSingleObjectTest
{
    static final JulianDate EPOCH = new JulianDate(2451545, 0.0);
    static final CentralBody EARTH = CentralBodiesFacet.getFromContext().getEarth();
    static final double A = 6378137.0, HEIGHT = 1.0e6, RANGE = 2.0e6, RATE = 1.0e-3;
    /** Target at longitude 0 on the equator (radius A), asset on the equator at radius A + HEIGHT:
     *  the law of cosines gives the largest longitude apart at which they are within RANGE. */
    static final double HALF = Math.acos((A * A + (A + HEIGHT) * (A + HEIGHT) - RANGE * RANGE) / (2 * A * (A + HEIGHT)));

    /** Seconds after the epoch at which an asset starting at a longitude comes into range and leaves it. */
    static double rise(double startLongitude)
    {
        return (-HALF - startLongitude) / RATE;
    }

    static double set(double startLongitude)
    {
        return (HALF - startLongitude) / RATE;
    }

    static JulianDate at(double seconds)
    {
        return EPOCH.add(new Duration(0, seconds));
    }

    static Platform target()
    {
        Platform target = new Platform();
        target.setLocationPoint(new PointCartographic(EARTH, new Cartographic(0.0, 0.0, 0.0)));
        return target;
    }

    static Platform asset(double startLongitude)
    {
        Platform asset = new Platform();
        asset.setLocationPoint(new CircularPathPoint(EARTH.getShape(), EPOCH, startLongitude, 0.0, HEIGHT, RATE));
        return asset;
    }

    static RangeAccessQuery query(Platform asset)
    {
        return new RangeAccessQuery(asset.getLocationPoint(), RANGE);
    }

    /** Rows are {start, stop, count} in seconds after the epoch. */
    static void assertCounts(TimeIntervalCollection1<Integer> actual, double[]... expected)
    {
        assertEquals(expected.length, actual.size(), actual.toString());
        for (int i = 0; i < expected.length; i++)
        {
            TimeInterval1<Integer> interval = actual.get(i);
            assertEquals(expected[i][0], EPOCH.secondsDifference(interval.getStart()), 1e-3, actual.toString());
            assertEquals(expected[i][1], EPOCH.secondsDifference(interval.getStop()), 1e-3, actual.toString());
            assertEquals((int) expected[i][2], interval.getData().intValue(), actual.toString());
        }
    }

    /** Rows are {start, stop} in seconds after the epoch. */
    static void assertIntervals(TimeIntervalCollection actual, double[]... expected)
    {
        assertEquals(expected.length, actual.size(), actual.toString());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i][0], EPOCH.secondsDifference(actual.get(i).getStart()), 1e-3, actual.toString());
            assertEquals(expected[i][1], EPOCH.secondsDifference(actual.get(i).getStop()), 1e-3, actual.toString());
        }
    }

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    @Test
    void computeCoverageOfOneTargetByThreeAssets()
    {
        // Passes: a over [r1, s1], b over [r2, s2] (overlapping a), c over [r3, s3] alone.
        double r1 = rise(-0.5), s1 = set(-0.5), r2 = rise(-0.8), s2 = set(-0.8), r3 = rise(-1.5), s3 = set(-1.5);
        assertEquals(246.8, r1, 0.1);
        CoverageDefinitionOnSingleObject definition = new CoverageDefinitionOnSingleObject(target());
        for (double longitude : new double[] {-0.5, -0.8, -1.5})
        {
            Platform asset = asset(longitude);
            definition.addAsset(asset, query(asset));
        }
        CoverageQueryResult result = definition.computeCoverage(at(0), at(2000));

        assertIntervals(result.getSatisfactionIntervals(), new double[] {r1, s2}, new double[] {r3, s3});
        assertEquals(0, result.getUnknownIntervals().size());
        assertIntervals(result.getConsideredIntervals(), new double[] {0, 2000});
        TimeIntervalCollection1<Integer> counts = result.getSatisfactionIntervalsWithNumberOfAssets();
        assertCounts(counts, new double[] {0, r1, 0}, new double[] {r1, r2, 1}, new double[] {r2, s1, 2},
                new double[] {s1, s2, 1}, new double[] {s2, r3, 0}, new double[] {r3, s3, 1}, new double[] {s3, 2000, 0});
        // Both passes include their ends, so the two-asset interval holds both of its ends.
        assertTrue(counts.get(2).getIsStartIncluded() && counts.get(2).getIsStopIncluded());
        assertTrue(!counts.get(1).getIsStopIncluded() && !counts.get(3).getIsStartIncluded());
    }

    @Test
    void requiredAssetNarrowsTheOthers()
    {
        Platform a = asset(-0.5), b = asset(-0.8), c = asset(-1.5);
        CoverageDefinitionOnSingleObject definition = new CoverageDefinitionOnSingleObject(target());
        definition.addAsset(a, query(a));
        definition.addAsset(new AssetDefinition(b, query(b), true));
        definition.addAsset(c, query(c));
        CoverageQueryResult result = definition.computeCoverage(at(0), at(2000));

        double r2 = rise(-0.8), s2 = set(-0.8), s1 = set(-0.5);
        // a and c are only looked at while b has access: a's pass is cut at r2, c's vanishes.
        assertIntervals(result.getSatisfactionIntervals(), new double[] {r2, s2});
        assertCounts(result.getSatisfactionIntervalsWithNumberOfAssets(), new double[] {0, r2, 0},
                new double[] {r2, s1, 2}, new double[] {s1, s2, 1}, new double[] {s2, 2000, 0});
        // The required asset comes first, then the others in the order they were added.
        assertSame(b, result.getAssetsConsidered().get(0));
        assertSame(a, result.getAssetsConsidered().get(1));
        assertIntervals(result.getAssetAccessResults().get(1).getSatisfactionIntervals(), new double[] {r2, s1});
        assertEquals(0, result.getAssetAccessResults().get(2).getSatisfactionIntervals().size());
    }

    @Test
    void computeCoverageChecksItsDefinition()
    {
        CoverageDefinitionOnSingleObject definition = new CoverageDefinitionOnSingleObject(target());
        IllegalStateException none = assertThrows(IllegalStateException.class,
                () -> definition.computeCoverage(at(0), at(100)));
        assertEquals(Localization.getCoverageMustHaveOneAsset(), none.getMessage());

        Platform a = asset(-0.5);
        definition.addAsset(a, query(a));
        definition.addAsset(a, new RangeAccessQuery(a.getLocationPoint(), 2 * RANGE));
        IllegalStateException twice = assertThrows(IllegalStateException.class,
                () -> definition.computeCoverage(at(0), at(100)));
        assertEquals(Localization.getCoverageDuplicateAssets(), twice.getMessage());

        definition.setFilter(null);
        PropertyInvalidException noFilter = assertThrows(PropertyInvalidException.class,
                () -> definition.computeCoverage(at(0), at(100)));
        assertEquals("Filter", noFilter.getPropertyName());
    }
}
