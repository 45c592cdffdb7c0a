/*
 * Checks the central-body coverage grids on the Earth by comparing each generated point's
 * cartographic location, weight and cell area with values computed here independently. The helpers
 * integrate, box and parallelRadius rebuild ellipsoid areas and arc lengths with Simpson's rule.
 * at converts a point's position at DATE to cartographic, and assertPoint and assertCorners
 * compare points and cell vertices within tight tolerances. Points on SlopeTerrain are expected at
 * its height, all others at height 0. JUnit runs license before every test method, marking the
 * licence as held.
 */
package agi.foundation.geometry.discrete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Bounds;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.CartographicExtent;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidComplexSurfaceCurve;
import agi.foundation.geometry.shapes.EllipsoidSurfaceCurve;
import agi.foundation.geometry.shapes.EllipsoidSurfaceRegion;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CentralBodyGridsTest
{
    private static final JulianDate DATE = new JulianDate(2451545, 0.0);
    /**
     * Semi-major axis in metres, flattening, and first eccentricity squared, e² = f(2 - f), of the
     * ellipsoid used for every expected area and distance.
     */
    private static final double A = 6378137.0, F = 1 / 298.257223563, E2 = F * (2 - F);
    private final CentralBody earth = CentralBodiesFacet.getFromContext().getEarth();

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    private static double rad(double degrees)
    {
        return Math.toRadians(degrees);
    }

    /** Simpson's rule from lat1 to lat2 (degrees) of the area element M N cos(lat), or else of M. */
    private static double integrate(double lat1, double lat2, boolean area)
    {
        int n = 1000;
        // Simpson's rule needs an even number of steps, and 1000 is even; h is the step in
        // radians.
        double h = (rad(lat2) - rad(lat1)) / n, sum = 0;
        for (int i = 0; i <= n; i++)
        {
            double lat = rad(lat1) + i * h, w2 = 1 - E2 * Math.sin(lat) * Math.sin(lat);
            // The area element is M N cos(lat) = A²(1 - e²) cos(lat) / w², where w² = 1 - e²
            // sin²(lat); the arc element is the meridian radius M = A(1 - e²) / w³. The weights
            // run 1, 4, 2, 4, ..., 4, 1: odd i gives 2 + 2 = 4, and even inner i gives 2.
            sum += (area ? A * A * (1 - E2) * Math.cos(lat) / (w2 * w2) : A * (1 - E2) / Math.pow(w2, 1.5)) * (i == 0 || i == n ? 1 : 2 + 2 * (i % 2));
        }
        return sum * h / 3;
    }

    /** Area of the box from lat1 to lat2 spanning dLon of longitude, in degrees. */
    private static double box(double lat1, double lat2, double dLon)
    {
        // The area element does not depend on longitude, so multiplying by the span in radians
        // gives a lat-lon box; box(75, 90, 360) is a whole polar cap.
        return integrate(lat1, lat2, true) * rad(dLon);
    }

    private static double parallelRadius(double lat)
    {
        // Radius of the parallel at this geodetic latitude, N cos(lat); 2π times it is the length
        // of that whole parallel.
        return A * Math.cos(rad(lat)) / Math.sqrt(1 - E2 * Math.sin(rad(lat)) * Math.sin(rad(lat)));
    }

    private Cartographic at(CoverageGridPoint p)
    {
        return earth.getShape().cartesianToCartographic(p.getPosition().getEvaluator().evaluate(DATE));
    }

    private static double weight(CoverageGridPoint p)
    {
        return p.getWeight().getEvaluator().evaluate(DATE);
    }

    private CoverageGridPoint fixedAt(double x, double y)
    {
        // Builds a grid point in the Earth fixed frame at (x, y, 0) with a constant weight of 2,
        // so a test can tell afterwards whether a grid kept the given weight.
        return new CoverageGridPoint(new PointFixedOffset(earth.getFixedFrame(), new Cartesian(x, y, 0)), Scalar.toScalar(2.0), earth.getFixedFrame(), earth);
    }

    private static void assertLocation(Cartographic c, double lon, double lat, double height)
    {
        // Longitudes are compared modulo 2π, so a point at +180 matches an expected -180.
        assertEquals(0, Math.IEEEremainder(c.getLongitude() - rad(lon), 2 * Math.PI), 1e-9, c.toString());
        assertEquals(rad(lat), c.getLatitude(), 1e-9, c.toString());
        assertEquals(height, c.getHeight(), 1e-6, c.toString());
    }

    /** Location (on the slope, or at height 0), weight and cell area. */
    private void assertPoint(CoverageGridPoint p, double lon, double lat, boolean slope, double area)
    {
        assertLocation(at(p), lon, lat, slope ? SlopeTerrain.height(rad(lon), rad(lat)) : 0);
        assertEquals(area, weight(p), area * 1e-9);
        // The weight and the cell's two-dimensional measure must both equal the expected area, to
        // a relative 1e-9.
        assertEquals(area, p.getCoverageGridCell().scalarMeasure(DATE, 2), area * 1e-9);
    }

    /** From index i: rows at latitudes lats, dLat high, of counts[r] cells round the globe from -180 + shift cells. */
    private int assertRows(List<CoverageGridPoint> points, int i, double dLat, double shift, double[] lats, int... counts)
    {
        // Walks the rows from index i, each starting at the antimeridian with cells 360 /
        // counts[r] degrees wide. Shift 0 puts the first centre on -180, and 0.5 puts it half a
        // cell east. The return value is the index after the last row, so the caller can check how
        // many points were consumed.
        for (int r = 0; r < counts.length; r++)
        {
            double width = 360.0 / counts[r];
            for (int k = 0; k < counts[r]; k++)
            {
                assertPoint(points.get(i++), -180 + (k + shift) * width, lats[r], false, box(lats[r] - dLat / 2, lats[r] + dLat / 2, width));
            }
        }
        return i;
    }

    /** Cell corners {lon, lat} in degrees, on the slope or at height 0, plus an offset. */
    private static void assertCorners(CoverageGridPoint p, boolean slope, double offset, double... lonLat)
    {
        // The expected vertices run along the north edge west to east, then along the south edge
        // east to west. Only region cells expose vertices, hence the cast.
        List<Cartographic> v = ((EllipsoidSurfaceRegionCoverageGridCell) p.getCoverageGridCell()).getGridCellBoundaryVertices();
        assertEquals(lonLat.length / 2, v.size());
        for (int i = 0; i < v.size(); i++)
        {
            double lon = lonLat[2 * i], lat = lonLat[2 * i + 1];
            assertLocation(v.get(i), lon, lat, offset + (slope ? SlopeTerrain.height(rad(lon), rad(lat)) : 0));
        }
    }

    private EllipsoidSurfaceRegion region(double... lonLat)
    {
        List<Cartographic> ring = new ArrayList<>();
        // The loop runs one step past the last pair, and the modulo wraps that step back to the
        // first vertex, so the ring ends where it starts; 8 values give 5 points.
        for (int i = 0; i <= lonLat.length; i += 2)
        {
            ring.add(new Cartographic(rad(lonLat[i % lonLat.length]), rad(lonLat[(i + 1) % lonLat.length]), 0));
        }
        // Sides are rhumb lines, so a side between two points at the same latitude follows that
        // parallel.
        return new EllipsoidSurfaceRegion(EllipsoidComplexSurfaceCurve.createRhumbLine(earth.getShape(), ring));
    }

    @Test
    void globalGrid()
    {
        // 30 degrees: caps beyond 75 degrees, then bands at -60..60 of 6, 10, 12, 10, 6 cells from -180 eastward.
        GlobalCoverageGrid grid = new GlobalCoverageGrid(earth, rad(30));
        List<CoverageGridPoint> points = grid.generateGridPoints();
        // 1 + 6 + 10 + 12 + 10 + 6 + 1 = 46: one cap point at each pole plus the five bands.
        assertEquals(46, points.size());
        // The south cap point sits at longitude 0, and its cell is the whole cap south of -75,
        // equal by symmetry to box(75, 90, 360).
        assertPoint(points.get(0), 0, -90, false, box(75, 90, 360));
        assertEquals(45, assertRows(points, 1, 30, 0, new double[] {-60, -30, 0, 30, 60}, 6, 10, 12, 10, 6));
        assertPoint(points.get(45), 0, 90, false, box(75, 90, 360));
        // Together the weights must cover the ellipsoid's whole surface, about 5.1e14 square
        // metres, to within 1000.
        assertEquals(5.10065621724e14, points.stream().mapToDouble(CentralBodyGridsTest::weight).sum(), 1e3);
        // The first cell of the -60 band is 60 degrees wide and centred on -180, so its corners
        // straddle the antimeridian at 150 and -150.
        assertCorners(points.get(1), false, 0, 150, -45, -150, -45, -150, -75, 150, -75);

        // Closed boundaries (the perimeter has the closing side); reading them leaves the cells alone.
        List<EllipsoidSurfaceCurve> boundaries = grid.getGridCellBoundaries(points);
        for (EllipsoidSurfaceCurve b : boundaries)
        {
            List<Cartographic> d = new ArrayList<>();
            b.getDiscretePoints(0.05).forEach(d::add);
            assertEquals(d.get(0), d.get(d.size() - 1));
        }
        // Boundary 0 belongs to the south cap, whose perimeter is the full parallel at 75 degrees.
        assertEquals(2 * Math.PI * parallelRadius(75), boundaries.get(0).getSurfaceDistance(), 1e-3);
        // Index 23 = 1 + 6 + 10 + 6 is the equator cell centred on 0: two meridian arcs from -15
        // to 15 plus two 30 degree arcs along the parallels at ±15.
        assertEquals(2 * integrate(-15, 15, false) + 2 * parallelRadius(15) * rad(30), boundaries.get(23).getSurfaceDistance(), 1e-3);
        // A second call on the same points, after which the cap's corners must still be the same.
        grid.getGridCellBoundaries(points);
        assertCorners(points.get(0), false, 0, -180, -75, -90, -75, 0, -75, 90, -75);

        // 10.3 degrees rounds to 17 bands of 10.6, more than asked, so 18 bands of 10 are used.
        assertEquals(rad(-80), at(new GlobalCoverageGrid(earth, rad(10.3)).generateGridPoints().get(1)).getLatitude(), 1e-9);
    }

    @Test
    void latitudeBoundsGridOnTerrain()
    {
        // Rows at -15, 15 and 45 degrees of 12, 12 and 8 cells, each from the antimeridian (at +180), on the slope.
        List<CoverageGridPoint> points = new LatitudeBoundsCoverageGrid(new SlopeTerrain(), earth, rad(-30), rad(60), rad(30)).generateGridPoints();
        assertEquals(32, points.size());
        for (int i = 0; i < 32; i++)
        {
            // Rows hold 12, 12 and 8 points, so i / 12 gives the row for all 32 points and k gives
            // the place within it; each row's first point is expected at +180.
            int row = i / 12, n = row < 2 ? 12 : 8, k = i - 12 * row;
            assertPoint(points.get(i), k == 0 ? 180 : -180 + k * 360.0 / n, 30 * row - 15, true, box(30 * row - 30, 30 * row, 360.0 / n));
        }
        // Point 24 opens the 45 degree row, whose 45 degree wide cells put its corners at 157.5
        // and -157.5.
        assertCorners(points.get(24), true, 0, 157.5, 60, -157.5, 60, -157.5, 30, 157.5, 30);
        // A grid made from terrain alone reads its heights from it.
        assertEquals(SlopeTerrain.height(0.1, 0.2), new LatitudeBoundsCoverageGrid(new SlopeTerrain(), -0.5, 0.5, 0.1).getHeightRelativeToSurface(0.1, 0.2), 1e-9);
    }

    @Test
    void latitudeLineGrid()
    {
        // 170 to -170: 20 degrees at 6 gives 3 steps of 6.7, so 4 of 5. Cells reach a resolution north and south.
        List<CoverageGridPoint> points = new LatitudeLineCoverageGrid(earth, rad(20), rad(170), rad(-170), rad(6)).generateGridPoints();
        assertEquals(5, points.size());
        for (int k = 0; k < 5; k++)
        {
            // Latitudes 14 to 26 are 20 plus and minus the 6 degree resolution; the longitudes 185
            // and 190 match -175 and -170 through assertLocation's modulo.
            assertPoint(points.get(k), 170 + 5 * k, 20, false, box(14, 26, 5));
        }
        // The middle point, at 180, has a cell from 177.5 east across the antimeridian to -177.5.
        assertCorners(points.get(2), false, 0, 177.5, 26, -177.5, 26, -177.5, 14, 177.5, 14);

        // A full turn at 30 degrees: 12 points, with the antimeridian once.
        points = new LatitudeLineCoverageGrid(earth, rad(20), -Math.PI, Math.PI, rad(30)).generateGridPoints();
        // Twelve points, not thirteen, because -π and π are the same meridian.
        assertEquals(12, points.size());
        // The last point is at 150, and its cell reaches 30 degrees above and below latitude 20.
        assertPoint(points.get(11), 150, 20, false, box(-10, 50, 30));
    }

    @Test
    void longitudeLineGrid()
    {
        // 40 degrees at 20 gives 2 steps, so 3 points; cells are 20 / cos(latitude) wide.
        List<CoverageGridPoint> points = new LongitudeLineCoverageGrid(earth, rad(30), rad(30), rad(70), rad(20)).generateGridPoints();
        assertEquals(3, points.size());
        for (int k = 0; k < 3; k++)
        {
            // half is the expected half-width in degrees of longitude, e.g. 10 / cos(30) ≈ 11.55
            // at the first point.
            double lat = 30 + 20 * k, half = 10 / Math.cos(rad(lat));
            assertPoint(points.get(k), 30, lat, false, box(lat - 10, lat + 10, 2 * half));
            assertCorners(points.get(k), false, 0, 30 - half, lat + 10, 30 + half, lat + 10, 30 + half, lat - 10, 30 - half, lat - 10);
        }
        // Pole to pole at 10 degrees: the last step lands just past 90 degrees and is held at it.
        points = new LongitudeLineCoverageGrid(earth, 0, -Math.PI / 2, Math.PI / 2, rad(10)).generateGridPoints();
        // 180 / 10 = 18 steps, so 19 points from pole to pole.
        assertEquals(19, points.size());
        assertEquals(Math.PI / 2, at(points.get(18)).getLatitude(), 1e-9);
        // The cell at a pole spans every longitude.
        assertEquals(box(85, 90, 360), weight(points.get(18)), 1e-9 * box(85, 90, 360));
    }

    @Test
    void surfaceRegionsGrid()
    {
        // A 20 degree box at 5: 5 by 5 cells of 4 degrees that tile it.
        EllipsoidSurfaceRegion box = region(10, 0, 30, 0, 30, 20, 10, 20);
        List<CoverageGridPoint> points = new SurfaceRegionsCoverageGrid(rad(5), earth, box).generateGridPoints();
        assertEquals(25, points.size());
        for (int i = 0; i < 25; i++)
        {
            // Points are row-major from the south-west: i % 5 steps east and i / 5 steps north, in
            // cells of 4 by 4 degrees.
            assertPoint(points.get(i), 12 + 4 * (i % 5), 2 + 4 * (i / 5), false, box(4 * (i / 5), 4 * (i / 5) + 4, 4));
        }
        assertCorners(points.get(0), false, 0, 10, 4, 14, 4, 14, 0, 10, 0);
        // A point in two regions is gridded once.
        assertEquals(25, new SurfaceRegionsCoverageGrid(rad(5), earth, box, region(10, 0, 20, 0, 20, 10, 10, 10)).generateGridPoints().size());

        // The cap inside the 80th parallel holds the pole: 4 rows of 2.5 degrees up to the pole, of 15, 11, 7, 3 cells.
        points = new SurfaceRegionsCoverageGrid(rad(4), earth, region(-180, 80, -90, 80, 0, 80, 90, 80)).generateGridPoints();
        assertEquals(36, points.size());
        // Shift 0.5 puts each row's first centre half a cell east of -180, e.g. -168 in the row of
        // 15 cells 24 degrees wide.
        assertRows(points, 0, 2.5, 0.5, new double[] {81.25, 83.75, 86.25, 88.75}, 15, 11, 7, 3);
        // The last point is in the 3-cell row nearest the pole, with cells 120 degrees wide, and
        // its cell's north edge is the pole itself.
        assertCorners(points.get(35), false, 0, 60, 90, 180, 90, 180, 87.5, 60, 87.5);
    }

    @Test
    void intersectionWithSurfaceRegionsGrid()
    {
        // 3 points of the equator band and 3 of the 30 degree band, with their weights, on the slope.
        EllipsoidSurfaceRegion box = region(-40, -10, 50, -10, 50, 40, -40, 40);
        List<CoverageGridPoint> points = new IntersectionWithSurfaceRegionsCoverageGrid(new SlopeTerrain(), new GlobalCoverageGrid(earth, rad(30)), box)
                .generateGridPoints();
        assertEquals(6, points.size());
        for (int k = 0; k < 3; k++)
        {
            // Of the global 30 degree grid, the equator points -30, 0 and 30 and the 30 degree
            // band points -36, 0 and 36 fall inside the box from -40 to 50; the 60 degree band
            // lies north of 40. The kept points keep their global-grid cell areas.
            assertPoint(points.get(k), -30 + 30 * k, 0, true, box(-15, 15, 30));
            assertPoint(points.get(k + 3), -36 + 36 * k, 30, true, box(15, 45, 36));
        }

        // Other points are located where they evaluate; without terrain they are kept.
        CoverageGridPoint inside = fixedAt(A, 0);
        points = new IntersectionWithSurfaceRegionsCoverageGrid(new SpecifiedCentralBodyCoverageGrid(earth, inside, fixedAt(0, A)), box).generateGridPoints();
        assertEquals(1, points.size());
        // Without terrain, the kept point is the very object passed in.
        assertSame(inside, points.get(0));
    }

    @Test
    void extrudedGrid()
    {
        // Three points on the slope at 10 degrees north, raised by 0 and then by 500 m.
        LatitudeLineCoverageGrid line = new LatitudeLineCoverageGrid(new SlopeTerrain(), earth, rad(10), 0, rad(20), rad(10));
        // Two points spread over 0 to 500 m give the heights 0 and 500.
        ExtrudedCentralBodyCoverageGrid grid = new ExtrudedCentralBodyCoverageGrid(line, new Bounds(0, 500), new SpecifiedNumberOfPointsCoverageGriddingTechnique(2));
        grid.setSaveGridCell(true);
        grid.setUseCellAreaForWeight(true);
        List<CoverageGridPoint> points = grid.generateGridPoints();
        assertEquals(6, points.size());
        for (int i = 0; i < 6; i++)
        {
            // All three points at one height come before the next height, so i / 3 picks the
            // height and i % 3 the longitude.
            double lon = 10 * (i % 3), h = 500 * (i / 3);
            assertLocation(at(points.get(i)), lon, 10, SlopeTerrain.height(rad(lon), rad(10)) + h);
            // With cell area as weight, each point weighs its 10 by 20 degree base cell, at either
            // height.
            assertEquals(box(0, 20, 10), weight(points.get(i)), 1e-9 * box(0, 20, 10));
            assertCorners(points.get(i), true, h, lon - 5, 20, lon + 5, 20, lon + 5, 0, lon - 5, 0);
        }
        // One boundary per extruded point, including those at 500 m.
        assertEquals(6, grid.getGridCellBoundaries(points).size());
    }

    @Test
    void specifiedGrid()
    {
        // Locations with extents: heights from the terrain, weights the extents' areas.
        SlopeTerrain terrain = new SlopeTerrain();
        SpecifiedCentralBodyCoverageGrid grid = new SpecifiedCentralBodyCoverageGrid(earth, terrain,
                List.of(new Cartographic(rad(10), rad(20), 123), new Cartographic(rad(-30), rad(-5), 0)),
                List.of(new CartographicExtent(rad(5), rad(15), rad(15), rad(25)), new CartographicExtent(rad(-40), rad(-10), rad(-20), 0)), true, true);
        List<CoverageGridPoint> points = grid.generateGridPoints();
        // The height of 123 given for this location is not kept: the point is expected on the
        // terrain.
        assertPoint(points.get(0), 10, 20, true, box(15, 25, 10));
        assertCorners(points.get(1), true, 0, -40, 0, -20, 0, -20, -10, -40, -10);

        // Given points move to the terrain, keeping weights and cell areas; without terrain, to the surface.
        CoverageGridPoint withCell = new GlobalCoverageGrid(earth, rad(30)).generateGridPoints().get(23);
        grid = new SpecifiedCentralBodyCoverageGrid(earth, terrain, fixedAt(0, A), withCell);
        points = grid.generateGridPoints();
        assertLocation(at(points.get(0)), 90, 0, SlopeTerrain.height(rad(90), 0));
        // The fixed point's weight of 2 passes through unchanged.
        assertEquals(2.0, weight(points.get(0)));
        assertPoint(points.get(1), 0, 0, true, box(-15, 15, 30));
        assertCorners(points.get(1), true, 0, -15, 15, 15, 15, 15, -15, -15, -15);
        // Clearing the terrain puts the generated points back at height 0 on the ellipsoid.
        grid.setReferenceTerrain(null);
        assertLocation(at(grid.generateGridPoints().get(0)), 90, 0, 0);
    }

    private static void assertMessage(String expected, Executable call)
    {
        // Any RuntimeException subclass passes; only its message is compared.
        assertEquals(expected, assertThrows(RuntimeException.class, call).getMessage());
    }

    @Test
    void invalidGrids()
    {
        // A terrain on a separately built ellipsoid, which the grids reject against the Earth's
        // shape.
        SlopeTerrain elsewhere = new SlopeTerrain(new Ellipsoid(A, A, A * (1 - F)));
        String shapes = Localization.getReferenceShapeMustMatch();
        // The global grid reports the mismatch when it generates points; the specified grid
        // reports it in its constructor.
        assertMessage(shapes, () -> new GlobalCoverageGrid(elsewhere, earth, rad(30)).generateGridPoints());
        assertMessage(shapes, () -> new SpecifiedCentralBodyCoverageGrid(earth, elsewhere, List.of(new Cartographic()),
                List.of(new CartographicExtent(0, 0, 0.1, 0.1)), true, true));

        // -2 rad lies beyond the south pole and is rejected at construction; the next line rejects
        // latitude 2 rad in a height query.
        assertThrows(ArgumentException.class, () -> new LatitudeBoundsCoverageGrid(earth, -2, 0, 0.1));
        assertThrows(ArgumentException.class, () -> new GlobalCoverageGrid(earth, 0.1).getHeightRelativeToSurface(0, 2));

        String order = Localization.getMaximumLatitudeMustBeGreaterThanMinimumLatitude();
        // Reversed latitude bounds are reported only when points are generated.
        assertMessage(order, () -> new LatitudeBoundsCoverageGrid(earth, 0.5, 0.2, 0.1).generateGridPoints());
        assertMessage(order, () -> new LongitudeLineCoverageGrid(earth, 0, 0.5, 0.2, 0.1).generateGridPoints());

        EllipsoidSurfaceRegion box = region(0, 0, 10, 0, 10, 10, 0, 10);
        // A null region fails in the constructor.
        assertMessage(Localization.getInputRegionNull(), () -> new SurfaceRegionsCoverageGrid(0.1, earth, box, null));

        // A generator on another body, in a new frame of its own.
        CentralBody other = new CentralBody(new Ellipsoid(A, A, A * (1 - F)))
        {
        };
        assertMessage(Localization.getGeneratorAndDownSelectorMustHaveSameReferenceFrame(),
                () -> new IntersectionWithSurfaceRegionsCoverageGrid(new GlobalCoverageGrid(other, 0.5), box));
        // A region on the Earth handed to a grid on another body fails, with the parameter name
        // appended to the message.
        assertMessage(Localization.getRegionReferenceSurfacesMustMatch() + " (Parameter 'regions')", () -> new SurfaceRegionsCoverageGrid(0.1, other, box));

        // Extruding a grid built without arguments fails only when points are generated.
        assertThrows(PropertyInvalidException.class, () -> new ExtrudedCentralBodyCoverageGrid(new GlobalCoverageGrid()).generateGridPoints());
        // An empty point list, and location and extent lists of different sizes, both fail at
        // construction.
        assertMessage(Localization.getNoGridPointsSupplied(), () -> new SpecifiedCentralBodyCoverageGrid(earth, List.<CoverageGridPoint>of()));
        assertMessage(Localization.getNumberOfPointsAndExtentsMustMatch(),
                () -> new SpecifiedCentralBodyCoverageGrid(earth, List.of(new Cartographic()), List.of(), true, true));
    }
}
