/*
 * Checks the four coverage definitions (materialized or parameterized, temporally or spatially
 * partitioned) against closed-form access times for an asset on a circular equatorial path.
 * Helpers build the asset, its RangeAccessQuery and one of two grids, then compute over [START,
 * START + seconds]. Temporally partitioned definitions are discrete and step one minute; spatially
 * partitioned ones are continuous. Each grid point's satisfaction intervals are then compared with
 * times derived from t(degrees). Other tests cover cloning, equality and freezing, result
 * filtering, nearest-point lookup, multithreaded against single-threaded runs, cancellation, and
 * the errors raised for incomplete setups or for queries that ignore the grid point.
 */
package agi.foundation.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestLicense;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQuery;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.geometry.discrete.ICoverageGrid;
import agi.foundation.geometry.discrete.LatitudeLineCoverageGrid;
import agi.foundation.geometry.discrete.SpecifiedCoverageGrid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.platforms.Platform;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * An asset flies east on the equator at height H, W rad/s, from -10 degrees at START. Surface grid: equator
 * points at 0, 10, 20, 30 degrees; SURFACE_RANGE (law of cosines) sees it within 4 degrees of longitude,
 * point L from t(L + 6) to t(L + 14). Path grid: points on its circle at 0 and 10 degrees, weights 2 and 3,
 * seen within 2 asin(R / 2(A + H)) at R = 500 km.
 */
class GridCoverageDefinitionsTest
{
    /**
     * Epoch of every computation; all expected times are seconds after it.
     */
    private static final JulianDate START = new JulianDate(2451545, 0.0);
    /**
     * A is used as the radius of the equatorial surface points and A + H as the asset's radius; W
     * is the angular rate, so one degree takes about 17.45 s.
     */
    private static final double A = 6378137.0, H = 500000.0, W = 0.001;
    /**
     * Chord between a surface point and the asset 4 degrees apart in central angle; with the range
     * at this bound, access holds exactly while their longitudes differ by at most 4 degrees.
     */
    private static final double SURFACE_RANGE = Math.sqrt(A * A + (A + H) * (A + H) - 2 * A * (A + H) * Math.cos(Math.toRadians(4)));
    private static final double PATH_RANGE = 500000.0;
    /**
     * The asset is within PATH_RANGE of a point on its own circle while their central angle is at
     * most 2 asin(R / 2r). With r = 6878137 m that angle is about 0.0727 rad, so dividing by W
     * gives about 72.7 s, the half-width of each path access window.
     */
    private static final double PATH_HALF_TIME = 2 * Math.asin(PATH_RANGE / (2 * (A + H))) / W;
    /**
     * Sampling step that compute() gives the discrete definitions.
     */
    private static final Duration MINUTE = new Duration(0, 60.0);
    /**
     * Expected intervals of a point that is never seen.
     */
    private static final double[] NONE = {};

    /**
     * Its shape carries the asset and its fixed frame holds both grids.
     */
    private final CentralBody earth = CentralBodiesFacet.getFromContext().getEarth();

    @BeforeEach
    void license()
    {
        // Runs before each test, so every computation starts from a licensed library.
        TestLicense.setLicensed(true);
    }

    /** Seconds the asset takes to move so many degrees. */
    private static double t(double degrees)
    {
        // Angle over rate: t(10) is 0.17453 / 0.001, about 174.5 s.
        return Math.toRadians(degrees) / W;
    }

    private static JulianDate at(double seconds)
    {
        return START.add(new Duration(0, seconds));
    }

    private CircularPathPoint asset(double startDegrees)
    {
        // Start angle in radians, latitude 0, height H and rate W at START, matching the motion
        // described on the class.
        return new CircularPathPoint(earth.getShape(), START, Math.toRadians(startDegrees), 0.0, H, W);
    }

    private ICoverageGrid surfaceGrid()
    {
        // Latitude from 0 to 0, longitude from 0 to 30 degrees every 10 degrees: four points,
        // indexed 0 to 3 in longitude order by the assertions below.
        return new LatitudeLineCoverageGrid(earth, 0.0, 0.0, Math.toRadians(30), Math.toRadians(10));
    }

    private ICoverageGrid pathGrid()
    {
        // Both points sit at radius A + H in the equatorial plane of the fixed frame, at 0 and 10
        // degrees, so they lie on the asset's own circle.
        double r = A + H, c = Math.cos(Math.toRadians(10)), s = Math.sin(Math.toRadians(10));
        Point p0 = new PointFixedOffset(earth.getFixedFrame(), new Cartesian(r, 0, 0));
        Point p10 = new PointFixedOffset(earth.getFixedFrame(), new Cartesian(r * c, r * s, 0));
        // Weights 2 and 3 add up to the total weight of 5 checked in coverageResults. This grid is
        // built from a frame only, which is why cartographic lookup on it finds nothing.
        return new SpecifiedCoverageGrid(earth.getFixedFrame(), Arrays.asList(p0, p10), Arrays.asList(Scalar.toScalar(2.0), Scalar.toScalar(3.0)));
    }

    private <T extends BaseCoverageDefinition> T withAsset(T definition, double startDegrees, double range)
    {
        // The same CircularPathPoint is both the asset object and the query's asset point, so
        // access follows exactly the motion that is registered.
        CircularPathPoint point = asset(startDegrees);
        definition.addAsset(point, new RangeAccessQuery(point, range));
        return definition;
    }

    private <T extends BaseCoverageDefinition> T onSurface(T definition)
    {
        // Starting at -10 degrees, nothing is seen at START and the point at 0 is first reached
        // after t(6), about 104.7 s.
        return withAsset(definition, -10, SURFACE_RANGE);
    }

    /** Path-grid access, {start, stop} per point, of an asset starting at the given longitude. */
    private static double[][] pathAccess(double startDegrees)
    {
        // c is when the asset passes longitude 0, and the point at 10 degrees is passed t(10)
        // later. From -10 degrees this gives {101.8, 247.2} and {276.4, 421.8} s.
        double c = t(-startDegrees), d = PATH_HALF_TIME;
        return new double[][] { { c - d, c + d }, { c + t(10) - d, c + t(10) + d } };
    }

    /** Checks each point's closed satisfaction intervals, given as {start, stop, ...} in seconds. */
    private static void assertCoverage(CoverageResults results, double[]... expected)
    {
        // The results must hold exactly one point per expected array, in grid order.
        assertEquals(expected.length, results.getGridPoints().size());
        for (int i = 0; i < expected.length; i++)
        {
            TimeIntervalCollection s = results.getGridPoints().get(i).getAssetCoverage().getSatisfactionIntervals();
            String text = "point " + i + ": " + s;
            // Arrays hold start and stop pairs, so half their length is the interval count.
            assertEquals(expected[i].length / 2, s.size(), text);
            for (int j = 0; j < s.size(); j++)
            {
                // A millisecond of tolerance leaves room for the microsecond crossing search in
                // RangeAccessQuery.
                assertEquals(expected[i][2 * j], START.secondsDifference(s.get(j).getStart()), 1e-3, text);
                assertEquals(expected[i][2 * j + 1], START.secondsDifference(s.get(j).getStop()), 1e-3, text);
                assertTrue(s.get(j).getIsStartIncluded() && s.get(j).getIsStopIncluded(), text);
            }
        }
    }

    /** Surface grid over [0, 500] s: 20 degrees is still seen at the stop, 30 not yet. */
    private static void assertSurface(CoverageResults results)
    {
        // t(26) is 453.8 s. At 500 s the asset is at 18.65 degrees, still within 4 of 20, while
        // the point at 30 would need t(36), 628.3 s.
        assertCoverage(results, new double[] { t(6), t(14) }, new double[] { t(16), t(24) }, new double[] { t(26), 500 }, NONE);
    }

    /** Computes over [0, seconds] s, in one-minute steps when discrete. */
    private static CoverageResults compute(BaseCoverageDefinition definition, double seconds)
    {
        // The cast picks the overload: discrete definitions take the step, continuous ones do not.
        return definition instanceof DiscreteCoverageDefinition
                ? ((DiscreteCoverageDefinition) definition).computeCoverageOverTheGrid(START, at(seconds), MINUTE)
                : ((ContinuousCoverageDefinition) definition).computeCoverageOverTheGrid(START, at(seconds));
    }

    /** The job on both grids. */
    private void assertJob(Function<ICoverageGrid, BaseCoverageDefinition> create)
    {
        // Same window and starting longitude on both grids, each with the range that matches it.
        assertSurface(compute(onSurface(create.apply(surfaceGrid())), 500));
        assertCoverage(compute(withAsset(create.apply(pathGrid()), -10, PATH_RANGE), 500), pathAccess(-10));
    }

    @Test
    void materializedTemporallyPartitioned()
    {
        // The four job tests differ only in the definition type handed to assertJob.
        assertJob(grid -> new MaterializedTemporallyPartitionedCoverageDefinition(grid, true));
    }

    @Test
    void parameterizedTemporallyPartitioned()
    {
        assertJob(grid -> new ParameterizedTemporallyPartitionedCoverageDefinition(grid, true));
    }

    @Test
    void materializedSpatiallyPartitioned()
    {
        assertJob(grid -> new MaterializedSpatiallyPartitionedCoverageDefinition(grid, true));
    }

    @Test
    void parameterizedSpatiallyPartitioned()
    {
        assertJob(grid -> new ParameterizedSpatiallyPartitionedCoverageDefinition(grid, true));
    }

    @Test
    void definitionsAreDefinitionalObjects()
    {
        // Each property of the clone is changed and then restored in turn, so each inequality
        // comes from that property alone.
        var definition = onSurface(new ParameterizedTemporallyPartitionedCoverageDefinition(surfaceGrid(), true));
        var copy = (ParameterizedTemporallyPartitionedCoverageDefinition) definition.clone(new CopyContext());
        assertTrue(definition.isSameDefinition(copy));
        assertEquals(definition.getDefinitionHashCode(), copy.getDefinitionHashCode());
        copy.setMultithreadCoverage(false);
        assertFalse(definition.isSameDefinition(copy));
        copy.setMultithreadCoverage(true);
        copy.setFindAccessBetweenSteps(false);
        assertFalse(definition.isSameDefinition(copy));
        copy.setFindAccessBetweenSteps(true);
        copy.removeAllAssets();
        assertFalse(definition.isSameDefinition(copy));
        // The copy's removeAllAssets must leave the original's asset list untouched.
        assertTrue(definition.getAssets().iterator().hasNext(), "own asset list");

        var materialized = onSurface(new MaterializedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true));
        var materializedCopy = (MaterializedSpatiallyPartitionedCoverageDefinition) materialized.clone(new CopyContext());
        assertTrue(materialized.isSameDefinition(materializedCopy));
        // The materialized clone must reproduce the full surface result, so a copy carries what it
        // needs to compute.
        assertSurface(compute(materializedCopy, 500));

        // Frozen, setters refuse; a clone is not frozen, and it computes.
        definition.freeze();
        materialized.freeze();
        for (Executable setter : Arrays.<Executable> asList(() -> definition.setMultithreadCoverage(false),
                () -> definition.setFindAccessBetweenSteps(false), () -> definition.setGrid(pathGrid()),
                () -> definition.setFilter(new CoverageFilter()), () -> definition.setGridPointPlaceholder(new Platform()),
                () -> materialized.setGridPointCreationCallback(null)))
        {
            // Every setter listed, including one on the materialized definition, must throw once
            // its definition is frozen.
            assertThrows(IllegalStateException.class, setter);
        }
        ((BaseCoverageDefinition) definition.clone(new CopyContext())).setMultithreadCoverage(false);
        // A clone of a frozen definition computes the same surface result.
        assertSurface(compute((BaseCoverageDefinition) materialized.clone(new CopyContext()), 500));
    }

    @Test
    void coverageResults()
    {
        // Assets from -10 and -5 degrees over the path grid.
        var definition = withAsset(withAsset(new MaterializedSpatiallyPartitionedCoverageDefinition(pathGrid(), true), -10, PATH_RANGE), -5, PATH_RANGE);
        CoverageResults results = compute(definition, 500);
        // The second asset passes longitude 0 at t(5), 87.3 s, giving {14.6, 160.0} and {189.1,
        // 334.5}; these overlap the first asset's windows.
        double[][] first = pathAccess(-10), second = pathAccess(-5);
        // For at least one asset, coverage runs from the second asset's start to the first's stop,
        // because the asset from -5 degrees arrives and leaves earlier.
        double[][] either = { { second[0][0], first[0][1] }, { second[1][0], first[1][1] } };
        assertCoverage(results, either);
        // AT_LEAST_N with 2 keeps only the overlaps: {101.8, 160.0} and {276.4, 334.5}.
        CoverageResults both = results.applyFilter(new CoverageFilter(CoverageFilterType.AT_LEAST_N, 2));
        assertCoverage(both, new double[] { first[0][0], second[0][1] }, new double[] { first[1][0], second[1][1] });
        // Filtering returns new results and leaves the unfiltered ones as they were.
        assertCoverage(results, either);
        // 2 + 3 from pathGrid, unchanged by the filter.
        assertEquals(5.0, results.getTotalWeight().getEvaluator().evaluate(START), 1e-12);
        assertEquals(5.0, both.getTotalWeight().getEvaluator().evaluate(START), 1e-12);

        double r = A + H;
        // 0.1 rad is 5.73 degrees, 0.1 rad from point 0 but only 0.0745 rad from point 1.
        assertSame(results.getGridPoints().get(1), results.findNearestGridPoint(new Cartesian(r * Math.cos(0.1), r * Math.sin(0.1), 0)));
        // The asset is at -4.27 degrees after 100 s and at 7.19 degrees after 300 s.
        assertSame(results.getGridPoints().get(0), results.findNearestGridPoint(asset(-10), at(100)));
        assertSame(results.getGridPoints().get(1), results.findNearestGridPoint(asset(-10), at(300)));
        // Only points with a central body place a cartographic location.
        assertNull(results.findNearestGridPoint(new Cartographic(0.0, 0.0, 0.0)));
        CoverageResults surface = compute(onSurface(new MaterializedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true)), 100);
        // Longitude 17 degrees is nearest the point at 20 degrees; the latitude and height do not
        // move the answer to another point.
        assertSame(surface.getGridPoints().get(2), surface.findNearestGridPoint(new Cartographic(Math.toRadians(17), Math.toRadians(40), 1000.0)));
    }

    @Test
    void multithreadedMatchesSingleThreaded()
    {
        // One discrete and one continuous definition are each run both ways.
        for (boolean discrete : new boolean[] { true, false })
        {
            String[] text = { "", "" };
            for (int k = 0; k < 2; k++)
            {
                // Two assets, from -10 and 5 degrees, over 700 s; k = 0 runs multithreaded and k =
                // 1 single-threaded.
                BaseCoverageDefinition definition = withAsset(onSurface(discrete
                        ? new ParameterizedTemporallyPartitionedCoverageDefinition(surfaceGrid(), true)
                        : new MaterializedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true)), 5, SURFACE_RANGE);
                definition.setMultithreadCoverage(k == 0);
                for (CoverageGridPointWithResults point : compute(definition, 700).getGridPoints())
                {
                    // Intervals are compared as text, point by point in grid order.
                    text[k] += point.getAssetCoverage().getSatisfactionIntervals() + "\n";
                }
            }
            assertEquals(text[1], text[0], discrete ? "discrete" : "continuous");
        }
    }

    @Test
    void cancellationGivesNull()
    {
        // An array, so that the anonymous class can set it.
        final boolean[] reported = new boolean[1];
        ITrackCalculationProgress cancelAfterFirstReport = new ITrackCalculationProgress()
        {
            @Override
            public boolean getCancellationPending()
            {
                // Cancellation is pending only after the first progress report, so the computation
                // must already have started and must check the flag afterwards.
                return reported[0];
            }

            @Override
            public void reportProgress(int completedPercentage, String message)
            {
                reported[0] = true;
            }
        };
        // A cancelled computation returns null rather than partial results.
        assertNull(onSurface(new MaterializedTemporallyPartitionedCoverageDefinition(surfaceGrid(), true))
                .computeCoverageOverTheGrid(START, at(500), MINUTE, cancelAfterFirstReport));
        assertTrue(reported[0]);
        assertNull(onSurface(new ParameterizedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true))
                .computeCoverageOverTheGrid(START, at(500), cancelAfterFirstReport));
    }

    /** A caller's query that never looks at the observer: access everywhere, always. It may name a target. */
    private static final class EverywhereQuery extends AccessQuery
    {
        EverywhereQuery()
        {
            this(null);
        }

        EverywhereQuery(Object target)
        {
            // The target takes part in cloning, equality and dependency enumeration, which lets a
            // test make the query depend on a placeholder.
            m_target = target;
        }

        @Override
        public AccessEvaluator getEvaluator(IServiceProvider observer, EvaluatorGroup group)
        {
            return new AccessEvaluator()
            {
                @Override
                public AccessClassification evaluateIgnoringAvailability(JulianDate time)
                {
                    // Every time counts as access, whatever the observer.
                    return AccessClassification.ACCESS_EXISTS;
                }

                @Override
                public AccessQueryResult evaluate(TimeIntervalCollection consideredIntervals, ITrackCalculationProgress progress)
                {
                    AccessQueryResult result = new AccessQueryResult();
                    // Satisfied over all of the considered intervals.
                    result.getSatisfactionIntervals().add(consideredIntervals);
                    return result;
                }
            };
        }

        @Override
        public Object clone(CopyContext context)
        {
            // updateReference maps the target through the copy context, so a copy can point at a
            // replacement object.
            return new EverywhereQuery(context.updateReference(m_target));
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            // Two such queries are the same exactly when their targets are.
            return areSameDefinition(m_target, ((EverywhereQuery) other).m_target);
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            // Reports the target so that walks over dependencies reach it.
            enumerator.enumerateAnyObject(m_target);
        }

        private final Object m_target;
    }

    @Test
    void coverageQueryKeepsItsOwnAssets()
    {
        // The asset's query names the placeholder, so the evaluator for the grid point uses a copy of it.
        Platform placeholder = new Platform();
        Point position = new PointFixedOffset(earth.getFixedFrame(), new Cartesian(A, 0, 0));
        var point = new CoverageGridPointWithResults(new CoverageGridPoint(position, Scalar.toScalar(1.0), earth.getFixedFrame()));
        var assets = new ArrayList<>(Arrays.asList(new AssetDefinition("asset", new EverywhereQuery(placeholder))));
        var filter = new CoverageFilter();
        // query and twin share the point, the placeholder, the asset list and the filter.
        var query = new CoverageQuery(point, placeholder, assets, filter);
        var twin = new CoverageQuery(point, placeholder, assets, filter);
        query.freeze();
        // Creating the evaluator of a frozen query must leave its definition equal to the twin's.
        query.getEvaluator(new EvaluatorGroup());
        assertTrue(query.isSameDefinition(twin));

        // A copy has its own asset list.
        var copy = (CoverageQuery) twin.clone(new CopyContext());
        copy.addAsset(new AssetDefinition("other", new EverywhereQuery()));
        // The copy does not share the list that twin was built with.
        assertEquals(1, twin.getNumberOfAssets());
    }

    @Test
    void queryThatIgnoresTheGridPoint()
    {
        var discrete = new ParameterizedTemporallyPartitionedCoverageDefinition(surfaceGrid(), true);
        // With no target, the query does not depend on the grid point placeholder.
        discrete.addAsset("asset", new EverywhereQuery());
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> compute(discrete, 100));
        // Parameterized definitions refuse such a query with this message.
        assertEquals(Localization.getCoverageNotParameterized(), e.getMessage());
        // The grid point is released: it cannot be evaluated outside a computation.
        assertThrows(IllegalStateException.class, () -> discrete.getGridPoint().getEvaluator());

        var continuous = new ParameterizedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true);
        continuous.addAsset("asset", new EverywhereQuery());
        e = assertThrows(IllegalStateException.class, () -> compute(continuous, 100));
        assertEquals(Localization.getCoverageNotParameterized(), e.getMessage());

        // Each materialized point has its own platform, so such a query is accepted.
        var materialized = new MaterializedTemporallyPartitionedCoverageDefinition(surfaceGrid(), true);
        materialized.addAsset("asset", new EverywhereQuery());
        double[] whole = { 0, 100 };
        // The query holds over the whole 100 s at each of the four points, as one closed interval.
        assertCoverage(compute(materialized, 100), whole, whole, whole, whole);
    }

    /** Computing fails with the message, or with the invalid property's name. */
    private static void assertInvalid(String expected, BaseCoverageDefinition definition)
    {
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> compute(definition, 100));
        // Invalid properties are identified by name; other refusals by their localized message.
        assertEquals(expected, e instanceof PropertyInvalidException ? ((PropertyInvalidException) e).getPropertyName() : e.getMessage());
    }

    @Test
    void definitionsRefuseIncompleteSetups()
    {
        // Built from a callback alone, the definition has no grid.
        assertInvalid("Grid", onSurface(new MaterializedTemporallyPartitionedCoverageDefinition(CoverageGridPointCreationCallback.of(p -> new Platform()))));
        // No asset has been added.
        assertInvalid(Localization.getCoverageMustHaveOneAsset(), new MaterializedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true));
        var twice = onSurface(new ParameterizedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), true));
        // The same asset object again, with a different query, counts as a duplicate.
        twice.addAsset(twice.getAssets().iterator().next().getAssetObject(), new RangeAccessQuery(asset(0), SURFACE_RANGE));
        assertInvalid(Localization.getCoverageDuplicateAssets(), twice);

        // A specified grid with no points.
        ICoverageGrid empty = new SpecifiedCoverageGrid(earth.getFixedFrame(), new ArrayList<>());
        assertInvalid(Localization.getCoverageMustHaveAtLeastOneGridPoint(), onSurface(new ParameterizedSpatiallyPartitionedCoverageDefinition(empty, true)));
        assertInvalid(Localization.getCoverageMustHaveAtLeastOneGridPoint(), onSurface(new MaterializedTemporallyPartitionedCoverageDefinition(empty, true)));

        // The no-argument constructor sets neither grid nor callback, and only the grid is set
        // here.
        var noCallback = new MaterializedTemporallyPartitionedCoverageDefinition();
        noCallback.setGrid(surfaceGrid());
        assertInvalid("GridPointCreationCallback", onSurface(noCallback));
        // Passing false leaves the placeholder unset.
        assertInvalid("GridPointPlaceholder", onSurface(new ParameterizedSpatiallyPartitionedCoverageDefinition(surfaceGrid(), false)));
    }

    @Test
    void accessInsideOneStepNeedsFindAccessBetweenSteps()
    {
        // Samples at 0, 300 and 600 s: only the point at 10 degrees is seen at a sample (300 s). Without the
        // search a change is placed at the sample that shows it; with it, the accesses inside a step are found.
        var definition = onSurface(new MaterializedTemporallyPartitionedCoverageDefinition(surfaceGrid(), true));
        Duration step = new Duration(0, 300.0);
        definition.setFindAccessBetweenSteps(false);
        // At 300 s the asset is at 7.19 degrees, within 4 of the point at 10 only; at 600 s it is
        // at 24.38 degrees, seen by no point.
        CoverageResults results = definition.computeCoverageOverTheGrid(START, at(600), step);
        TimeIntervalCollection seen = results.getGridPoints().get(1).getAssetCoverage().getSatisfactionIntervals();
        assertEquals(1, seen.size(), seen.toString());
        assertEquals(at(300), seen.get(0).getStart());
        assertEquals(at(600), seen.get(0).getStop());
        // The interval starts, included, at 300 s and stops, excluded, at 600 s: the two samples
        // where the change shows.
        assertTrue(seen.get(0).getIsStartIncluded() && !seen.get(0).getIsStopIncluded(), seen.toString());
        for (int i : new int[] { 0, 2, 3 })
        {
            assertEquals(0, results.getGridPoints().get(i).getAssetCoverage().getSatisfactionIntervals().size(), "point " + i);
        }

        definition.setFindAccessBetweenSteps(true);
        // With the search on, the endpoints match the closed forms; point 2 ends at t(34), 593.4
        // s, before the last sample.
        assertCoverage(definition.computeCoverageOverTheGrid(START, at(600), step),
                new double[] { t(6), t(14) }, new double[] { t(16), t(24) }, new double[] { t(26), t(34) }, NONE);
    }
}
