package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;

import javax.annotation.Nonnull;

/**
 * A curve on the surface of an {@link Ellipsoid}.
 */
public abstract class EllipsoidSurfaceCurve
{
    /**
     * Initializes a new instance.
     * @param shape The ellipsoid on whose surface the curve lies.
     */
    protected EllipsoidSurfaceCurve(@Nonnull Ellipsoid shape)
    {
        if (shape == null)
        {
            throw new ArgumentNullException("shape");
        }
        m_shape = shape;
    }

    /** Gets the ellipsoid on whose surface the curve lies. */
    @Nonnull
    public final Ellipsoid getShape()
    {
        return m_shape;
    }

    /** Gets the length of the curve along the surface. */
    public abstract double getSurfaceDistance();

    /**
     * Gets points along the curve, in order from its start to its end: its vertices and, between
     * them, points spaced evenly so that no two consecutive points are further apart along the
     * curve than {@code step} times the equatorial radius ({@link Ellipsoid#getSemiaxisX()}).
     * @param step The largest spacing, as an angle in radians: the length along the curve divided by
     * the equatorial radius. Half a degree is 0.0087266.
     * @return The points.
     */
    @Nonnull
    public abstract Iterable<Cartographic> getDiscretePoints(double step);

    @Nonnull
    private final Ellipsoid m_shape;
}
