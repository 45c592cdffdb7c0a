package agi.foundation.coverage.figureofmerit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.TestLicense;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coverage.CoverageFilter;
import agi.foundation.coverage.CoverageGridPointWithResults;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.coverage.CoverageResults;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GridDescriptiveStatisticsTest
{
    private static final JulianDate EPOCH = new JulianDate(2451545, 0.0);
    private static final CentralBody EARTH = CentralBodiesFacet.getFromContext().getEarth();
    private static final FigureOfMerit<Double> SECONDS_COVERED =
            FigureOfMerit.of(r -> r.getSatisfactionIntervals().toDuration().getTotalSeconds());

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    private static JulianDate at(double seconds)
    {
        return EPOCH.add(new Duration(0, seconds));
    }

    /** An asset's access: satisfied over the {start, stop} pairs given, in seconds after the epoch. */
    private static AccessQueryResult access(double... bounds)
    {
        AccessQueryResult result = new AccessQueryResult();
        for (int i = 0; i < bounds.length; i += 2)
        {
            result.getSatisfactionIntervals().add(new TimeInterval(at(bounds[i]), at(bounds[i + 1])));
        }
        return result;
    }

    private static AccessQueryResult unknown(AccessQueryResult result, double start, double stop)
    {
        result.getUnknownIntervals().add(new TimeInterval(at(start), at(stop)));
        return result;
    }

    /** A grid point of some weight whose assets have the given accesses over 0 to 300 s. */
    private static CoverageGridPointWithResults point(Scalar weight, AccessQueryResult... accesses)
    {
        List<Object> assets = new ArrayList<>();
        for (int i = 0; i < accesses.length; i++)
        {
            assets.add("asset " + i);
        }
        CoverageQueryResult coverage = new CoverageQueryResult(new TimeIntervalCollection(new TimeInterval(at(0), at(300))),
                new CoverageFilter(), assets, Arrays.asList(accesses));
        return new CoverageGridPointWithResults(new CoverageGridPoint(
                new PointCartographic(EARTH, new Cartographic(0, 0, 0)), weight, EARTH.getFixedFrame()), coverage);
    }

    /**
     * Weights 1, 2, 3, 4. P1 is covered 0-150 s (two assets), P2 100-200 s (unknown 180-260 s, of which
     * 200-260 s is left), P3 120-130 s (unknown 250-300 s), P4 never.
     */
    private static List<CoverageGridPointWithResults> grid()
    {
        return new CoverageResults(Arrays.asList(
                point(Scalar.toScalar(1), access(0, 100), access(50, 150)),
                point(Scalar.toScalar(2), unknown(access(100, 200), 180, 260)),
                point(Scalar.toScalar(3), unknown(access(120, 130), 250, 300)),
                point(Scalar.toScalar(4), access()))).getGridPoints();
    }

    @Test
    void statisticsOfAGrid()
    {
        List<CoverageGridPointWithResults> all = grid();
        List<CoverageGridPointWithResults> covered = all.subList(0, 3);

        TimeIntervalCollection together = GridDescriptiveStatistics.satisfactionIntervals(covered);
        assertEquals(1, together.size(), together.toString());
        assertEquals(120.0, EPOCH.secondsDifference(together.getStart()), 1e-9);
        assertEquals(130.0, EPOCH.secondsDifference(together.getStop()), 1e-9);
        assertEquals(0, GridDescriptiveStatistics.satisfactionIntervals(all).size());

        // P2's unknown time it is covered in is dropped, so it opens at 200 s; P3's joins it.
        TimeIntervalCollection unknown = GridDescriptiveStatistics.unknownIntervals(all);
        assertEquals(1, unknown.size(), unknown.toString());
        assertEquals(200.0, EPOCH.secondsDifference(unknown.getStart()), 1e-9);
        assertFalse(unknown.get(0).getIsStartIncluded());
        assertEquals(300.0, EPOCH.secondsDifference(unknown.getStop()), 1e-9);

        assertEquals(60.0, GridDescriptiveStatistics.percentCovered(all), 1e-12);
        assertEquals(30.0, GridDescriptiveStatistics.instantaneousPercentCovered(all, at(110)), 1e-12);
        assertEquals(60.0, GridDescriptiveStatistics.instantaneousPercentCovered(all, at(125)), 1e-12);
        assertEquals(6.0, GridDescriptiveStatistics.weightOfCoveredPoints(all), 1e-12);
        assertEquals(3.0, GridDescriptiveStatistics.instantaneousWeightCovered(all, at(110)), 1e-12);

        // Seconds covered: 150, 100, 10, 0.
        assertEquals(65.0, GridDescriptiveStatistics.averageFigureOfMerit(all, SECONDS_COVERED), 1e-9);
        assertEquals((150 + 2 * 100 + 3 * 10) / 10.0, GridDescriptiveStatistics.averageWeightedFigureOfMerit(all, SECONDS_COVERED), 1e-9);
        assertEquals(0.0, GridDescriptiveStatistics.minimumFigureOfMerit(all, SECONDS_COVERED), 1e-9);
        assertEquals(150.0, GridDescriptiveStatistics.maximumFigureOfMerit(all, SECONDS_COVERED), 1e-9);

        // All of P1-P3 are first covered together when the last of them starts, at 120 s; P4 never is.
        assertEquals(at(120), GridDescriptiveStatistics.completeSatisfactionTime(covered));
        assertNull(GridDescriptiveStatistics.completeSatisfactionTime(all));
    }

    @Test
    void percentAccumulatedSamplesEachStepAndNeverFalls()
    {
        // 300 s in steps of 62.5 s gives ceil(4.8) = 5 samples, at 0, 62.5, 125, 187.5 and 250 s. Covered
        // then: P1 (10%), P1 (10%), P1-P3 (60%), P2 (20%), none: the percent holds at 60 once reached.
        double[] accumulated = GridDescriptiveStatistics.percentAccumulated(grid(), at(0), at(300), new Duration(0, 62.5));
        assertArrayEquals(new double[] {10, 10, 60, 60, 60}, accumulated, 1e-9);
    }

    @Test
    void weightsThatVaryInTime()
    {
        // V weighs t seconds after the epoch and is covered 0-100 s; U weighs the same and is never covered.
        CoverageGridPointWithResults v = point(new SecondsScalar(1.0), access(0, 100));
        CoverageGridPointWithResults u = point(new SecondsScalar(1.0), access());
        CoverageGridPointWithResults one = point(Scalar.toScalar(1), access(0, 300));
        List<CoverageGridPointWithResults> grid = new CoverageResults(Arrays.asList(v, one)).getGridPoints();

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> GridDescriptiveStatistics.percentCovered(grid));
        assertEquals("The weight of a grid point cannot vary in time.", e.getMessage());
        assertThrows(IllegalStateException.class, () -> GridDescriptiveStatistics.weightOfCoveredPoints(grid));
        assertThrows(IllegalStateException.class, () -> GridDescriptiveStatistics.averageWeightedFigureOfMerit(grid, SECONDS_COVERED));
        // A point never covered adds no weight, so its weight is not looked at.
        assertEquals(1.0, GridDescriptiveStatistics.weightOfCoveredPoints(Arrays.asList(u, one)), 1e-12);

        // At an instant the weight is read then: at 50 s V weighs 50 and U 50, against 1.
        assertEquals(100.0 * 51 / 101, GridDescriptiveStatistics.instantaneousPercentCovered(Arrays.asList(v, u, one), at(50)), 1e-9);
        assertEquals(51.0, GridDescriptiveStatistics.instantaneousWeightCovered(Arrays.asList(v, u, one), at(50)), 1e-9);
    }
}
