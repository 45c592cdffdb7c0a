/*
 * Checks geometry on an ellipsoid shaped like WGS84, given by an equatorial radius twice and a
 * polar radius. It covers geodetic round trips and their closed form, the areas of
 * longitude-latitude boxes, rhumb line lengths, the spacing of discretized curve points, and
 * point-in-region tests for a polar cap and a box across the antimeridian. Where it can, each
 * check compares against a value worked out here, such as a Simpson's-rule meridian arc or the
 * prime vertical radius.
 */
package agi.foundation.geometry.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EllipsoidTest
{
    private static final double A = 6378137.0;
    /**
     * The polar radius comes from a flattening of 1 / 298.257223563: B = A(1 − f), about 6356752.3
     * m.
     */
    private static final double B = A * (1.0 - 1.0 / 298.257223563);
    /**
     * First eccentricity squared, e² = 1 − b²/a², which is about 0.00669.
     */
    private static final double E2 = 1.0 - B * B / (A * A);
    private static final Ellipsoid WGS84 = new Ellipsoid(A, A, B);

    private static Cartographic deg(double lon, double lat)
    {
        return new Cartographic(Math.toRadians(lon), Math.toRadians(lat), 0.0);
    }

    /** Meridian arc length by Simpson's rule on the meridian radius of curvature. */
    private static double meridianArc(double lat1, double lat2)
    {
        // Simpson's rule needs an even number of intervals.
        int n = 20000;
        double h = (lat2 - lat1) / n;
        double sum = 0.0;
        for (int i = 0; i <= n; i++)
        {
            double s = Math.sin(lat1 + i * h);
            // Meridian radius of curvature M = a(1 − e²) / (1 − e² sin²φ)^1.5.
            double m = A * (1.0 - E2) / Math.pow(1.0 - E2 * s * s, 1.5);
            // Simpson weights 1, 4, 2, 4, …, 2, 4, 1; with n even the last interior point has odd
            // i and so gets 4.
            sum += (i == 0 || i == n ? 1 : (i % 2 == 1 ? 4 : 2)) * m;
        }
        return sum * h / 3.0;
    }

    @Test
    void conversionsRoundTripAndMatchClosedForm()
    {
        // Longitude, latitude in radians, and height in metres. The cases include both poles,
        // negative heights, a latitude just under π/2 and a height of 36,000 km.
        double[][] places = { { 0, 0, 0 }, { 1.2, 0.7, 1500 }, { -2.9, -1.1, -300 }, { 3.1, 1.5707, 4e5 },
                { 0.3, Math.PI / 2, 100 }, { 0.0, -Math.PI / 2, -2000 }, { -0.5, 0.3, 3.6e7 } };
        for (double[] p : places)
        {
            Cartographic c = new Cartographic(p[0], p[1], p[2]);
            Cartographic back = WGS84.cartesianToCartographic(WGS84.cartographicToCartesian(c));
            assertEquals(p[1], back.getLatitude(), 1e-12);
            assertEquals(p[2], back.getHeight(), 1e-6);
            // At exactly ±π/2 the longitude is not determined by the position, so it is compared
            // only off the poles.
            if (Math.abs(p[1]) < Math.PI / 2)
            {
                assertEquals(p[0], back.getLongitude(), 1e-12);
            }
        }

        double lon = Math.toRadians(-77.0);
        double lat = Math.toRadians(38.9);
        double h = 125.0;
        // Prime vertical radius of curvature N = a / √(1 − e² sin²φ), used in the closed-form x, y
        // and z below.
        double n = A / Math.sqrt(1.0 - E2 * Math.sin(lat) * Math.sin(lat));
        Cartesian xyz = WGS84.cartographicToCartesian(new Cartographic(lon, lat, h));
        assertEquals((n + h) * Math.cos(lat) * Math.cos(lon), xyz.getX(), 1e-6);
        assertEquals((n + h) * Math.cos(lat) * Math.sin(lon), xyz.getY(), 1e-6);
        assertEquals((n * (1.0 - E2) + h) * Math.sin(lat), xyz.getZ(), 1e-6);

        // A point on the negative z axis 10 m past the south pole must give exactly −π/2, with
        // zero tolerance, and a height of 10 m.
        Cartographic onAxis = WGS84.cartesianToCartographic(new Cartesian(0.0, 0.0, -B - 10.0));
        assertEquals(-Math.PI / 2, onAxis.getLatitude(), 0.0);
        assertEquals(10.0, onAxis.getHeight(), 1e-8);
    }

    @Test
    void surfaceAreas()
    {
        double globe = WGS84.computeSurfaceArea(-Math.PI, -Math.PI / 2, Math.PI, Math.PI / 2);
        // The tolerance of 5.1e5 m² is about 1e-9 of the whole-globe area.
        assertEquals(5.10065621724e14, globe, 5.1e5);
        // West 3.0 and east −3.1 describe a box across the antimeridian, so it must equal the sum
        // of its parts [3.0, π] and [−π, −3.1].
        double crossing = WGS84.computeSurfaceArea(3.0, -0.2, -3.1, 0.4);
        double halves = WGS84.computeSurfaceArea(3.0, -0.2, Math.PI, 0.4) + WGS84.computeSurfaceArea(-Math.PI, -0.2, -3.1, 0.4);
        assertEquals(halves, crossing, halves * 1e-12);
        Ellipsoid sphere = new Ellipsoid(2.0, 2.0, 2.0);
        // On a sphere of radius R the area is R²·Δλ·(sin φ2 − sin φ1), here 4·(π/2)·(sin 0.5 + 1).
        assertEquals(Math.PI / 2 * 4.0 * (Math.sin(0.5) + 1.0),
                sphere.computeSurfaceArea(0.0, -Math.PI / 2, Math.PI / 2, 0.5), 1e-12);
    }

    @Test
    void rhumbLineLengths()
    {
        // Two legs along longitude 0.5 and then one leg to the pole with a longitude change. The
        // expected total is the plain meridian arc from 0.1 to π/2, so the leg ending at the pole
        // adds only its latitude arc.
        EllipsoidSurfaceCurve meridian = EllipsoidComplexSurfaceCurve.createRhumbLine(WGS84,
                Arrays.asList(new Cartographic(0.5, 0.1, 0), new Cartographic(0.5, 1.2, 0), new Cartographic(2.0, Math.PI / 2, 0)));
        assertEquals(meridianArc(0.1, Math.PI / 2), meridian.getSurfaceDistance(), 1e-3);

        double lat = 0.6;
        // Radius of the parallel at latitude φ: N·cos φ.
        double parallelRadius = A * Math.cos(lat) / Math.sqrt(1.0 - E2 * Math.sin(lat) * Math.sin(lat));
        EllipsoidSurfaceCurve parallel = EllipsoidComplexSurfaceCurve.createRhumbLine(WGS84,
                Arrays.asList(new Cartographic(3.0, lat, 0), new Cartographic(-3.0, lat, 0)));
        // From longitude 3.0 to −3.0 the expected path is the short way across the antimeridian,
        // 2π − 6 ≈ 0.283 rad of the parallel, not 6 rad.
        assertEquals(parallelRadius * (2.0 * Math.PI - 6.0), parallel.getSurfaceDistance(), 1e-6);
    }

    @Test
    void discretePointsAreSpacedWithinStep()
    {
        List<Cartographic> ring = Arrays.asList(deg(170, -10), deg(-170, -10), deg(-175, 20), deg(170, -10));
        EllipsoidSurfaceCurve curve = EllipsoidComplexSurfaceCurve.createRhumbLine(WGS84, ring);
        // The step is an angle; step * A, about 55.7 km for 0.5°, is used below as the largest
        // chord allowed.
        double step = Math.toRadians(0.5);
        List<Cartographic> points = new ArrayList<Cartographic>();
        curve.getDiscretePoints(step).forEach(points::add);
        // The first and last points are the ring's end vertices, and the corners in between also
        // appear in the output.
        assertEquals(ring.get(0), points.get(0));
        assertEquals(ring.get(3), points.get(points.size() - 1));
        assertTrue(points.contains(ring.get(1)) && points.contains(ring.get(2)));
        double chords = 0.0;
        for (int i = 1; i < points.size(); i++)
        {
            double chord = WGS84.cartographicToCartesian(points.get(i)).subtract(WGS84.cartographicToCartesian(points.get(i - 1))).getMagnitude();
            // Every chord must be positive, so there are no repeated points, and no longer than
            // the step.
            assertTrue(chord > 0.0 && chord <= step * A, "spacing " + chord);
            chords += chord;
        }
        // The chords sum to within 1e-4 of the curve's length.
        assertEquals(curve.getSurfaceDistance(), chords, curve.getSurfaceDistance() * 1e-4);
    }

    private static EllipsoidSurfaceRegion region(Cartographic... vertices)
    {
        List<Cartographic> closed = new ArrayList<Cartographic>(Arrays.asList(vertices));
        // The first vertex is appended again so that the rhumb-line ring is closed.
        closed.add(vertices[0]);
        return new EllipsoidSurfaceRegion(EllipsoidComplexSurfaceCurve.createRhumbLine(WGS84, closed));
    }

    @Test
    void pointsInsidePolarAndAntimeridianRegions()
    {
        // Four vertices on the 80° parallel joined by rhumb lines give a cap around the north
        // pole, so the centroid must be at the pole.
        EllipsoidSurfaceRegion polar = region(deg(0, 80), deg(90, 80), deg(180, 80), deg(-90, 80));
        assertEquals(Math.PI / 2, polar.getCentroid().getLatitude(), 1e-9);
        assertTrue(polar.isPointInsideRegion(deg(0, 90)));
        assertTrue(polar.isPointInsideRegion(deg(-135, 80.5)));
        // Just below 80° is outside, and so is the opposite pole.
        assertFalse(polar.isPointInsideRegion(deg(45, 79.5)));
        assertFalse(polar.isPointInsideRegion(deg(0, -90)));

        // A box from 170° to −170° across the antimeridian; its centroid longitude may come out as
        // +π or −π, so the absolute value is compared.
        EllipsoidSurfaceRegion crossing = region(deg(170, -10), deg(-170, -10), deg(-170, 10), deg(170, 10));
        assertEquals(Math.PI, Math.abs(crossing.getCentroid().getLongitude()), 1e-9);
        assertSame(WGS84, crossing.getReferenceSurface());
        assertTrue(crossing.isPointInsideRegion(deg(180, 0)));
        // A point 5000 m above the surface still counts as inside.
        assertTrue(crossing.isPointInsideRegion(new Cartographic(Math.toRadians(-171), Math.toRadians(9.9), 5000)));
        assertFalse(crossing.isPointInsideRegion(deg(-169, 0)));
        assertFalse(crossing.isPointInsideRegion(deg(0, 0)));
        // Latitude 10.1° is just north of the box's top edge.
        assertFalse(crossing.isPointInsideRegion(deg(175, 10.1)));
    }
}
