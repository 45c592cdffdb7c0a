package agi.foundation.geometry.shapes;

import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A region on the surface of an {@link Ellipsoid} enclosed by a closed boundary curve. The region
 * is the side of the boundary on which its centroid lies: the part of the surface that does not
 * hold the point opposite the centroid. It may hold a pole and may cross the antimeridian.
 */
public class EllipsoidSurfaceRegion
{
    /**
     * Initializes a new instance.
     * @param boundary The closed boundary curve, whose last point is its first. Its ellipsoid is the
     * region's reference surface.
     */
    public EllipsoidSurfaceRegion(@Nonnull EllipsoidSurfaceCurve boundary)
    {
        if (boundary == null)
        {
            throw new ArgumentNullException("boundary");
        }
        m_boundary = boundary;
        Ellipsoid shape = boundary.getShape();

        // Directions from the centre of the surface points of the densified boundary, without the
        // closing point.
        List<double[]> directions = new ArrayList<double[]>();
        double[] sum = new double[3];
        for (Cartographic point : boundary.getDiscretePoints(DensificationStep))
        {
            Cartesian position = shape.cartographicToCartesian(new Cartographic(point.getLongitude(), point.getLatitude(), 0.0));
            double[] direction = normalize(position.getX(), position.getY(), position.getZ());
            if (!directions.isEmpty() && distance(direction, directions.get(directions.size() - 1)) < SamePointTolerance)
            {
                continue;
            }
            directions.add(direction);
        }
        if (directions.size() > 1 && distance(directions.get(0), directions.get(directions.size() - 1)) < SamePointTolerance)
        {
            directions.remove(directions.size() - 1);
        }
        if (directions.size() < 3)
        {
            throw new ArgumentException(Localization.getThreeBoundaryVerticesMinimum(), "boundary");
        }

        for (double[] direction : directions)
        {
            sum[0] += direction[0];
            sum[1] += direction[1];
            sum[2] += direction[2];
        }
        double length = Math.sqrt(dot(sum, sum));
        double[] centre;
        if (length > SamePointTolerance * directions.size())
        {
            centre = normalize(sum[0], sum[1], sum[2]);
        }
        else
        {
            // A boundary symmetric about the centre of the ellipsoid (a great circle): take the
            // side to the left of its direction of travel.
            double[] area = new double[3];
            for (int i = 0; i < directions.size(); ++i)
            {
                double[] cross = cross(directions.get(i), directions.get((i + 1) % directions.size()));
                area[0] += cross[0];
                area[1] += cross[1];
                area[2] += cross[2];
            }
            centre = normalize(area[0], area[1], area[2]);
        }
        m_centre = centre;

        // The surface point in the centre's direction.
        double a = shape.getSemiaxisX();
        double b = shape.getSemiaxisZ();
        double scale = 1.0 / Math.sqrt((centre[0] * centre[0] + centre[1] * centre[1]) / (a * a) + centre[2] * centre[2] / (b * b));
        Cartographic centroid = shape.cartesianToCartographic(new Cartesian(scale * centre[0], scale * centre[1], scale * centre[2]));
        m_centroid = new Cartographic(centroid.getLongitude(), centroid.getLatitude(), 0.0);

        // Axes of the plane of a stereographic projection centred on the centre.
        double[] helper = Math.abs(centre[2]) < 0.9 ? new double[] { 0.0, 0.0, 1.0 } : new double[] { 1.0, 0.0, 0.0 };
        double[] east = cross(helper, centre);
        m_axis1 = normalize(east[0], east[1], east[2]);
        m_axis2 = cross(centre, m_axis1);

        m_projectedX = new double[directions.size()];
        m_projectedY = new double[directions.size()];
        for (int i = 0; i < directions.size(); ++i)
        {
            double[] projected = project(directions.get(i));
            m_projectedX[i] = projected[0];
            m_projectedY[i] = projected[1];
        }
    }

    /** Gets the ellipsoid on whose surface the region lies: the boundary curve's. */
    @Nonnull
    public final Ellipsoid getReferenceSurface()
    {
        return m_boundary.getShape();
    }

    /** Gets the closed curve that bounds the region. */
    @Nonnull
    public final EllipsoidSurfaceCurve getBoundaryCurve()
    {
        return m_boundary;
    }

    /**
     * Gets the centre of the region: the point of the surface, at height 0, in the direction of the
     * mean of the directions of the boundary's points from the centre of the ellipsoid.
     */
    @Nonnull
    public final Cartographic getCentroid()
    {
        return m_centroid;
    }

    /**
     * Tells whether a point's position on the surface (its longitude and latitude; its height is
     * ignored) lies inside the region.
     * @param point The point.
     * @return True when the point lies inside the boundary.
     */
    public final boolean isPointInsideRegion(@Nonnull Cartographic point)
    {
        Cartesian position = getReferenceSurface().cartographicToCartesian(new Cartographic(point.getLongitude(), point.getLatitude(), 0.0));
        double[] direction = normalize(position.getX(), position.getY(), position.getZ());
        if (1.0 + dot(direction, m_centre) < SamePointTolerance)
        {
            return false;
        }
        double[] projected = project(direction);
        double x = projected[0];
        double y = projected[1];
        boolean inside = false;
        int count = m_projectedX.length;
        for (int i = 0, j = count - 1; i < count; j = i++)
        {
            double xi = m_projectedX[i];
            double yi = m_projectedY[i];
            double xj = m_projectedX[j];
            double yj = m_projectedY[j];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
            {
                inside = !inside;
            }
        }
        return inside;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "Region bounded by " + m_boundary;
    }

    /** Projects a unit direction stereographically onto the plane tangent at the centre. */
    @Nonnull
    private double[] project(@Nonnull double[] direction)
    {
        double denominator = 1.0 + dot(direction, m_centre);
        return new double[] { dot(direction, m_axis1) / denominator, dot(direction, m_axis2) / denominator };
    }

    @Nonnull
    private static double[] normalize(double x, double y, double z)
    {
        double length = Math.sqrt(x * x + y * y + z * z);
        return new double[] { x / length, y / length, z / length };
    }

    private static double dot(@Nonnull double[] u, @Nonnull double[] v)
    {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    @Nonnull
    private static double[] cross(@Nonnull double[] u, @Nonnull double[] v)
    {
        return new double[] { u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0] };
    }

    private static double distance(@Nonnull double[] u, @Nonnull double[] v)
    {
        return Math.sqrt((u[0] - v[0]) * (u[0] - v[0]) + (u[1] - v[1]) * (u[1] - v[1]) + (u[2] - v[2]) * (u[2] - v[2]));
    }

    /** Spacing of the densified boundary used for the inside test: a tenth of a degree. */
    private static final double DensificationStep = Math.PI / 1800.0;

    /** Distance between unit directions below which two points are taken as the same. */
    private static final double SamePointTolerance = 1e-12;

    @Nonnull
    private final EllipsoidSurfaceCurve m_boundary;
    @Nonnull
    private final Cartographic m_centroid;
    @Nonnull
    private final double[] m_centre;
    @Nonnull
    private final double[] m_axis1;
    @Nonnull
    private final double[] m_axis2;
    @Nonnull
    private final double[] m_projectedX;
    @Nonnull
    private final double[] m_projectedY;
}
