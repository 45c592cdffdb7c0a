/*
 * Checks the frame-fixed volume grids (cylinder, rectangular pyramid, spheroid and torus), plus a
 * grid of given points. Every generated point's position, weight and cell volume is compared with
 * values derived here in closed form. assertGrid also requires the cell volumes to add up to the
 * whole shape's volume, and assertCell reads one cell's lower and upper corners in the shape's own
 * coordinates. With the two trailing true flags, cells are kept and weights are volumes; without
 * them, assertUnitWeights expects weight 1 and no cell. JUnit runs license before each test,
 * marking the licence as held.
 */
package agi.foundation.geometry.discrete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Bounds;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestLicense;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.CylindricalBounds;
import agi.foundation.coordinates.PyramidalBounds;
import agi.foundation.coordinates.SphericalBounds;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GeometricGridsTest
{
    private static final JulianDate DATE = new JulianDate(2451545, 0.0);
    private static final double PI = Math.PI;
    private final ReferenceFrame frame = CentralBodiesFacet.getFromContext().getEarth().getFixedFrame();

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    /** Rows are {x, y, z, cell volume}; each weight is its cell volume, and the volumes sum to the shape's. */
    private static void assertGrid(List<CoverageGridPoint> points, List<double[]> expected, double shapeVolume)
    {
        assertEquals(expected.size(), points.size());
        double sum = 0;
        for (int i = 0; i < points.size(); i++)
        {
            double[] e = expected.get(i);
            Cartesian c = points.get(i).getPosition().getEvaluator().evaluate(DATE);
            assertEquals(e[0], c.getX(), 1e-9, "point " + i);
            assertEquals(e[1], c.getY(), 1e-9, "point " + i);
            assertEquals(e[2], c.getZ(), 1e-9, "point " + i);
            // The three-dimensional measure of the point's cell, which must also equal the point's
            // weight.
            double volume = points.get(i).getCoverageGridCell().scalarMeasure(DATE, 3);
            assertEquals(e[3], volume, 1e-9, "point " + i);
            assertEquals(e[3], points.get(i).getWeight().getEvaluator().evaluate(DATE), 1e-9, "point " + i);
            sum += volume;
        }
        // The total has the same absolute tolerance of 1e-9 as each cell.
        assertEquals(shapeVolume, sum, 1e-9);
    }

    /** Without cell volumes every point weighs 1 and carries no cell. */
    private static void assertUnitWeights(List<CoverageGridPoint> points, int count)
    {
        assertEquals(count, points.size());
        for (CoverageGridPoint point : points)
        {
            assertEquals(1.0, point.getWeight().getEvaluator().evaluate(DATE));
            assertNull(point.getCoverageGridCell());
        }
    }

    /** Asserts the lower and upper corners of a point's cell. */
    private static void assertCell(CoverageGridPoint point, double... expected)
    {
        // Flattens the three bounds types into the same six slots: the minima, then the maxima, of
        // (clock, radius, z), (clock, cone, magnitude) or (x angle, y angle, height). Any other
        // bounds type fails the cast.
        Object b = ((VolumeElementCoverageGridCell<?>) point.getCoverageGridCell()).getGridCellBounds();
        double[] a;
        if (b instanceof CylindricalBounds c)
        {
            a = new double[] {c.getMinimum().getClock(), c.getMinimum().getRadius(), c.getMinimum().getZ(),
                    c.getMaximum().getClock(), c.getMaximum().getRadius(), c.getMaximum().getZ()};
        }
        else if (b instanceof SphericalBounds s)
        {
            a = new double[] {s.getMinimum().getClock(), s.getMinimum().getCone(), s.getMinimum().getMagnitude(),
                    s.getMaximum().getClock(), s.getMaximum().getCone(), s.getMaximum().getMagnitude()};
        }
        else
        {
            PyramidalBounds p = (PyramidalBounds) b;
            a = new double[] {p.getMinimum().getXAngle(), p.getMinimum().getYAngle(), p.getMinimum().getHeight(),
                    p.getMaximum().getXAngle(), p.getMaximum().getYAngle(), p.getMaximum().getHeight()};
        }
        for (int i = 0; i < 6; i++)
        {
            assertEquals(expected[i], a[i], 1e-9, b.toString());
        }
    }

    @Test
    void specifiedGrid()
    {
        List<Point> points = List.of(new PointFixedOffset(frame, new Cartesian(1, 2, 3)), new PointFixedOffset(frame, new Cartesian(-4, 0, 5)));
        List<CoverageGridPoint> generated = new SpecifiedCoverageGrid(frame, points,
                List.of(Scalar.toScalar(2.5), Scalar.toScalar(0.5))).generateGridPoints();
        assertEquals(2, generated.size());
        // Points come out in the order given, each with its own position and weight.
        assertEquals(new Cartesian(-4, 0, 5), generated.get(1).getPosition().getEvaluator().evaluate(DATE));
        assertEquals(2.5, generated.get(0).getWeight().getEvaluator().evaluate(DATE));
        assertEquals(0.5, generated.get(1).getWeight().getEvaluator().evaluate(DATE));
        assertSame(frame, generated.get(1).getReferenceFrame());
    }

    @Test
    void cylinder()
    {
        // Radii 0, 1, 2; heights -2, 0, 2; clock angles a quarter turn apart.
        double[] r = {0, 1, 2}, rLow = {0, 0.5, 1.5}, rHigh = {0.5, 1.5, 2};
        double[] z = {-2, 0, 2}, zLow = {-2, -1, 1}, zHigh = {-1, 1, 2};
        List<double[]> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++)
        {
            for (int k = 0; k < 3; k++)
            {
                // The centre point stands for a whole disc, the others for a quarter of a ring each.
                double annulus = PI * (rHigh[i] * rHigh[i] - rLow[i] * rLow[i]) * (zHigh[k] - zLow[k]);
                // The order is radius outermost, then height, then clock; the axis gets a single
                // point at clock 0.
                for (double clock : r[i] == 0 ? new double[] {0} : new double[] {-PI, -PI / 2, 0, PI / 2})
                {
                    // E.g. radius 1 at height 0: a quarter of π(1.5² - 0.5²) · 2 = 4π gives π per
                    // point.
                    expected.add(new double[] {r[i] * Math.cos(clock), r[i] * Math.sin(clock), z[k], r[i] == 0 ? annulus : annulus / 4});
                }
            }
        }
        List<CoverageGridPoint> points = new CylinderCoverageGrid(2.0, 4.0, 4, 3, 3, frame, true, true).generateGridPoints();
        // Total π r² h = π · 2² · 4.
        assertGrid(points, expected, PI * 4 * 4);
        // Index 22 = 27 - 5 is the last point of radius 2 at height 0.
        assertCell(points.get(expected.size() - 5), PI / 4, 1.5, -1, 3 * PI / 4, 2, 1); // radius 2, height 0, clock pi/2
        assertCell(points.get(0), -PI, 0, -2, PI, 0.5, -1); // the centre, height -2: the whole circle
        // 27 points: 3 heights, each with 1 + 4 + 4 points.
        assertUnitWeights(new CylinderCoverageGrid(2.0, 4.0, 4, 3, 3, frame).generateGridPoints(), 27);

        // A lower clock bound above the upper one wraps across pi: 3pi/4 to 5pi/4, ends on the bounds.
        expected.clear();
        // The end points sit on the clock bounds, so their cells are half as wide as the middle
        // cell's π/4.
        double[] clocks = {3 * PI / 4, PI, 5 * PI / 4}, spans = {PI / 8, PI / 4, PI / 8};
        for (double radius : new double[] {1, 2})
        {
            for (double height : new double[] {0, 3})
            {
                double ring = radius == 1 ? 1.5 * 1.5 - 1 : 4 - 1.5 * 1.5;
                for (int j = 0; j < 3; j++)
                {
                    // An annular sector of angle s between radii r0 and r1 has area s (r1² - r0²)
                    // / 2, here times the 1.5 high cell; e.g. the middle point at radius 1 gets
                    // π/4 / 2 · 1.25 · 1.5.
                    expected.add(new double[] {radius * Math.cos(clocks[j]), radius * Math.sin(clocks[j]), height, spans[j] / 2 * ring * 1.5});
                }
            }
        }
        SpecifiedNumberOfPointsCoverageGriddingTechnique two = new SpecifiedNumberOfPointsCoverageGriddingTechnique(2);
        // Bounds(3π/4, -3π/4), with 3 clock points, 2 radii and 2 heights.
        points = new CylinderCoverageGrid(new Bounds(3 * PI / 4, -3 * PI / 4), new Bounds(1, 2), new Bounds(0, 3),
                new SpecifiedNumberOfPointsCoverageGriddingTechnique(3), two, two, frame, true, true).generateGridPoints();
        // The wrapped span is π/2, so the volume is a quarter of the hollow cylinder between radii
        // 1 and 2, 3 high.
        assertGrid(points, expected, PI * (4 - 1) * 3 / 4);
        // Index 9 = 6 + 3: radius 2, second height, first clock.
        assertCell(points.get(9), 3 * PI / 4, 1.5, 1.5, 7 * PI / 8, 2, 3); // radius 2, height 3, clock 3pi/4
    }

    @Test
    void rectangularPyramid()
    {
        // Base 4 by 6 at height 3, apex at the origin: heights 0, 1.5, 3; three angles each way.
        double ax = Math.atan(2.0 / 3.0), ay = PI / 4;
        double[] xAngles = {-ax, 0, ax}, yAngles = {-ay, 0, ay};
        double[] heights = {1.5, 3}, hLow = {0.75, 2.25}, hHigh = {2.25, 3};
        List<double[]> expected = new ArrayList<>();
        // The apex cell is the pyramid below height 0.75: base 1 by 1.5.
        expected.add(new double[] {0, 0, 0, 1.0 * 1.5 * 0.75 / 3});
        for (int k = 0; k < 2; k++)
        {
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    // The cross-section at height h is h (tan x1 - tan x0) by h (tan y1 - tan y0).
                    double tx = Math.tan(Math.min(xAngles[i] + ax / 2, ax)) - Math.tan(Math.max(xAngles[i] - ax / 2, -ax));
                    double ty = Math.tan(Math.min(yAngles[j] + ay / 2, ay)) - Math.tan(Math.max(yAngles[j] - ay / 2, -ay));
                    // Integrating h² · tx · ty over the cell's heights gives (h1³ - h0³) / 3 · tx
                    // · ty.
                    double volume = (Math.pow(hHigh[k], 3) - Math.pow(hLow[k], 3)) / 3 * tx * ty;
                    // The order is height, then x angle, then y angle; each point sits at (h tan
                    // x, h tan y, h).
                    expected.add(new double[] {heights[k] * Math.tan(xAngles[i]), heights[k] * Math.tan(yAngles[j]), heights[k], volume});
                }
            }
        }
        List<CoverageGridPoint> points = new RectangularPyramidCoverageGrid(4, 6, 3, 3, 3, 3, frame, true, true).generateGridPoints();
        // The whole pyramid is base 4 · 6 times height 3, over 3.
        assertGrid(points, expected, 4 * 6 * 3 / 3.0);
        // Index 15 = 1 + 9 + 3 + 2: past the apex point and the first height, then the middle x
        // angle and the last y angle.
        assertCell(points.get(15), -ax / 2, PI / 8, 2.25, ax / 2, PI / 4, 3); // height 3, x angle 0, y angle pi/4
        // 19 = 1 apex point + 2 heights · 9.
        assertUnitWeights(new RectangularPyramidCoverageGrid(4, 6, 3, 3, 3, 3, frame).generateGridPoints(), 19);
    }

    @Test
    void spheroid()
    {
        // Radii 0, 1.5, 3; cone angles 0, pi/2, pi; clock angles a quarter turn apart.
        double[] rLow = {0.75, 2.25}, rHigh = {2.25, 3};
        List<double[]> expected = new ArrayList<>();
        // The centre point's cell is the ball of radius 0.75, halfway to the first shell.
        expected.add(new double[] {0, 0, 0, 4.0 / 3 * PI * Math.pow(0.75, 3)});
        for (int i = 0; i < 2; i++)
        {
            double r = 1.5 * (i + 1);
            double shell = 4.0 / 3 * PI * (Math.pow(rHigh[i], 3) - Math.pow(rLow[i], 3));
            // A polar cap of half-angle pi/4 holds (1 - cos(pi/4)) / 2 of the shell.
            double cap = shell * (1 - Math.cos(PI / 4)) / 2;
            // Within each shell the order is the north pole (cone 0), the 4 equator points, then
            // the south pole.
            expected.add(new double[] {0, 0, r, cap});
            for (double clock : new double[] {-PI, -PI / 2, 0, PI / 2})
            {
                // The 4 equator cells share equally what the two caps leave of the shell.
                expected.add(new double[] {r * Math.cos(clock), r * Math.sin(clock), 0, (shell - 2 * cap) / 4});
            }
            expected.add(new double[] {0, 0, -r, cap});
        }
        List<CoverageGridPoint> points = new SpheroidCoverageGrid(3.0, 4, 3, 3, frame, true, true).generateGridPoints();
        // Total 4/3 π · 3³.
        assertGrid(points, expected, 4.0 / 3 * PI * 27);
        // Index 10 = 1 + 6 + 1 + 2: outer shell, third of its equator points.
        assertCell(points.get(10), -PI / 4, PI / 4, 2.25, PI / 4, 3 * PI / 4, 3); // radius 3, cone pi/2, clock 0
        // The centre and the poles span every clock angle.
        assertCell(points.get(0), -PI, 0, 0, PI, PI, 0.75);
        assertCell(points.get(1), -PI, 0, 0.75, PI, PI / 4, 2.25); // radius 1.5, cone 0
        assertUnitWeights(new SpheroidCoverageGrid(3.0, 4, 3, 3, frame).generateGridPoints(), 13);
    }

    @Test
    void torus()
    {
        // Tube radii 0, 1, 2; major and minor clock angles a quarter turn apart.
        double major = 5;
        double[] rho = {0, 1, 2}, rhoLow = {0, 0.5, 1.5}, rhoHigh = {0.5, 1.5, 2};
        double[] clocks = {-PI, -PI / 2, 0, PI / 2};
        List<double[]> expected = new ArrayList<>();
        for (double u : clocks)
        {
            for (int i = 0; i < 3; i++)
            {
                for (double v : clocks)
                {
                    // Integral of rho (R + rho cos v) over a quarter turn of u, v within pi/4 of its point.
                    double a = rhoLow[i], b = rhoHigh[i], dv = rho[i] == 0 ? 2 * PI : PI / 2;
                    // On the centre line the sine difference over the full turn is 0, so only the
                    // R term remains.
                    double sines = rho[i] == 0 ? 0 : Math.sin(v + PI / 4) - Math.sin(v - PI / 4);
                    // The factor π/2 is the quarter turn of major clock that each cell covers.
                    double volume = PI / 2 * (major * (b * b - a * a) / 2 * dv + (b * b * b - a * a * a) / 3 * sines);
                    double w = major + rho[i] * Math.cos(v);
                    // The point lies at distance R + ρ cos v from the axis in direction u, at
                    // height ρ sin v.
                    expected.add(new double[] {w * Math.cos(u), w * Math.sin(u), rho[i] * Math.sin(v), volume});
                    // Each major clock gets only one point on the tube's centre line.
                    if (rho[i] == 0)
                    {
                        break;
                    }
                }
            }
        }
        // The order is major clock outermost, then tube radius, then minor clock: 9 points per
        // major clock.
        List<CoverageGridPoint> points = new TorusCoverageGrid(major, 2.0, 3, 4, 4, frame, true, true).generateGridPoints();
        // Torus volume 2π² R r², with R = 5 and tube radius 2.
        assertGrid(points, expected, 2 * PI * PI * major * 4);
        // Major clock 0, tube radius 1, minor clock pi/2. The cell keeps the minor range first, the major second.
        assertCell(points.get(2 * 9 + 4), PI / 4, -PI / 4, 0.5, 3 * PI / 4, PI / 4, 1.5);
        assertCell(points.get(2 * 9), -PI, -PI / 4, 0, PI, PI / 4, 0.5); // the tube's centre: every minor clock angle
        // 36 = 4 major clocks · 9 points.
        assertUnitWeights(new TorusCoverageGrid(major, 2.0, 3, 4, 4, frame).generateGridPoints(), 36);
    }

    @Test
    void invalidGrids()
    {
        // Point and weight counts that differ fail at construction with this message.
        assertEquals("The number of points must match the number of weights.", assertThrows(ArgumentException.class,
                () -> new SpecifiedCoverageGrid(frame, List.<Point>of(new PointFixedOffset(frame, new Cartesian(1, 0, 0))), List.<Scalar>of())).getMessage());
        // A count of 0 clock points fails at construction; the remaining cases get through
        // construction and fail only in generateGridPoints.
        assertThrows(ArgumentException.class, () -> new CylinderCoverageGrid(1.0, 1.0, 0, 2, 2, frame));

        // A negative radius is reported only at generation.
        assertThrows(PropertyInvalidException.class, () -> new CylinderCoverageGrid(-1.0, 2.0, 4, 2, 2, frame).generateGridPoints());
        assertThrows(PropertyInvalidException.class, () -> new SpheroidCoverageGrid(-1.0, 4, 3, 2, frame).generateGridPoints());
        ICoverageGriddingTechnique three = new SpecifiedNumberOfPointsCoverageGriddingTechnique(3);
        // Ranges given to the full constructors are likewise checked only at generation.
        assertThrows(PropertyInvalidException.class, () -> new SpheroidCoverageGrid(new Bounds(-PI, PI), new Bounds(0, 4),
                new Bounds(0, 1), three, three, three, frame, false, false).generateGridPoints());
        assertThrows(PropertyInvalidException.class, () -> new RectangularPyramidCoverageGrid(1, 1, new Bounds(-1, 2),
                three, three, three, frame, false, false).generateGridPoints());
        // A base width of 0 is rejected at generation.
        assertThrows(PropertyInvalidException.class, () -> new RectangularPyramidCoverageGrid(0, 1, 2, 3, 3, 3, frame).generateGridPoints());

        // A major radius of 0 fails; the next case gives a tube radius range reaching below 0.
        assertThrows(PropertyInvalidException.class, () -> new TorusCoverageGrid(0, 1, 3, 3, 3, frame).generateGridPoints());
        assertThrows(PropertyInvalidException.class, () -> new TorusCoverageGrid(5, new Bounds(-1, 1), new Bounds(-PI, PI),
                new Bounds(-PI, PI), three, three, three, frame, false, false).generateGridPoints());
        // A tube radius equal to the major radius fails with an IllegalStateException, not a
        // PropertyInvalidException.
        assertEquals("The minor radius must be less than the major radius.", assertThrows(IllegalStateException.class,
                () -> new TorusCoverageGrid(2, 2, 3, 3, 3, frame).generateGridPoints()).getMessage());
    }
}
