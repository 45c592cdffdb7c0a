package agi.foundation.geometry.shapes;

import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coordinates.Cartographic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A curve on the surface of an {@link Ellipsoid} made of segments joining consecutive vertices.
 */
public final class EllipsoidComplexSurfaceCurve extends EllipsoidSurfaceCurve
{
    private EllipsoidComplexSurfaceCurve(@Nonnull Ellipsoid shape, @Nonnull List<Cartographic> vertices)
    {
        super(shape);
        m_segments = new ArrayList<RhumbSegment>();
        double distance = 0.0;
        for (int i = 1; i < vertices.size(); ++i)
        {
            RhumbSegment segment = new RhumbSegment(shape, vertices.get(i - 1), vertices.get(i));
            m_segments.add(segment);
            distance += segment.m_length;
        }
        m_vertices = vertices;
        m_surfaceDistance = distance;
    }

    /**
     * Creates a curve of rhumb-line (loxodrome) segments, lines of constant azimuth, joining each
     * vertex to the next. Each segment takes the shorter way in longitude, so it may cross the
     * antimeridian. To close a boundary, repeat the first vertex at the end.
     * @param shape The ellipsoid on whose surface the curve lies.
     * @param vertices The vertices, in order. Their heights are interpolated along the segments.
     * @return The curve.
     */
    @Nonnull
    public static EllipsoidComplexSurfaceCurve createRhumbLine(@Nonnull Ellipsoid shape, @Nonnull Iterable<Cartographic> vertices)
    {
        if (shape == null)
        {
            throw new ArgumentNullException("shape");
        }
        if (vertices == null)
        {
            throw new ArgumentNullException("vertices");
        }
        List<Cartographic> copy = new ArrayList<Cartographic>();
        for (Cartographic vertex : vertices)
        {
            if (vertex == null)
            {
                throw new ArgumentNullException("vertices");
            }
            copy.add(vertex);
        }
        return new EllipsoidComplexSurfaceCurve(shape, copy);
    }

    /** Gets the summed length of the rhumb-line segments along the surface. */
    @Override
    public double getSurfaceDistance()
    {
        return m_surfaceDistance;
    }

    /**
     * Gets the vertices and, between each two, points spaced evenly along the rhumb line so that no
     * two consecutive points are further apart than {@code step} times the equatorial radius. The
     * first vertex comes first and the last vertex last; a vertex shared by two segments appears
     * once.
     * @param step The largest spacing, as an angle in radians: the length along the curve divided by
     * the equatorial radius.
     * @return The points.
     */
    @Nonnull
    @Override
    public Iterable<Cartographic> getDiscretePoints(double step)
    {
        if (!(step > 0.0))
        {
            throw new ArgumentOutOfRangeException("step", Localization.getResolutionMustBeGreaterThanZero());
        }
        List<Cartographic> points = new ArrayList<Cartographic>();
        if (m_vertices.isEmpty())
        {
            return points;
        }
        points.add(m_vertices.get(0));
        double largestSpacing = step * getShape().getSemiaxisX();
        for (RhumbSegment segment : m_segments)
        {
            if (segment.m_length == 0.0)
            {
                continue;
            }
            double pieces = Math.max(1.0, Math.ceil(segment.m_length / largestSpacing));
            for (int k = 1; k < pieces; ++k)
            {
                points.add(segment.pointAt(k / pieces));
            }
            points.add(segment.m_end);
        }
        return points;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "Rhumb lines through " + m_vertices;
    }

    /**
     * One rhumb-line segment. Along a rhumb line of azimuth alpha the length is the meridian arc
     * length crossed divided by |cos(alpha)|, and the longitude changes in proportion to the
     * isometric latitude, so a point at a fraction of the length lies at that fraction of the
     * meridian arc.
     */
    private static final class RhumbSegment
    {
        RhumbSegment(@Nonnull Ellipsoid shape, @Nonnull Cartographic start, @Nonnull Cartographic end)
        {
            m_shape = shape;
            m_start = start;
            m_end = end;
            m_deltaLongitude = Trig.getSmallSpan(start.getLongitude(), end.getLongitude());
            m_deltaLatitude = end.getLatitude() - start.getLatitude();
            m_startArc = shape.meridianArcLength(start.getLatitude());
            m_deltaArc = shape.meridianArcLength(end.getLatitude()) - m_startArc;
            m_startIsometric = shape.isometricLatitude(start.getLatitude());
            m_deltaIsometric = shape.isometricLatitude(end.getLatitude()) - m_startIsometric;
            m_alongParallel = Math.abs(m_deltaLatitude) < ParallelTolerance;
            if (m_alongParallel)
            {
                // The loxodrome formula degenerates here; the segment is (nearly) an arc of the
                // parallel at the mean latitude.
                double radius = shape.parallelRadius(start.getLatitude() + 0.5 * m_deltaLatitude);
                m_length = Math.hypot(m_deltaLongitude * radius, m_deltaArc);
            }
            else
            {
                // The ratio is zero when an end is at a pole (infinite isometric latitude).
                double ratio = m_deltaLongitude / m_deltaIsometric;
                m_length = Math.abs(m_deltaArc) * Math.sqrt(1.0 + ratio * ratio);
            }
        }

        /** Gets the point at a fraction, strictly between 0 and 1, of the segment's length. */
        @Nonnull
        Cartographic pointAt(double fraction)
        {
            double height = m_start.getHeight() + fraction * (m_end.getHeight() - m_start.getHeight());
            if (m_alongParallel)
            {
                return new Cartographic(Trig.negativePiToPi(m_start.getLongitude() + fraction * m_deltaLongitude),
                        m_start.getLatitude() + fraction * m_deltaLatitude, height);
            }
            double latitude = m_shape.latitudeAtMeridianArcLength(m_startArc + fraction * m_deltaArc);
            double longitude;
            if (Double.isInfinite(m_startIsometric))
            {
                // Leaving a pole: the segment follows the meridian of its end.
                longitude = m_end.getLongitude();
            }
            else if (Double.isInfinite(m_deltaIsometric))
            {
                // Reaching a pole: the segment follows the meridian of its start.
                longitude = m_start.getLongitude();
            }
            else
            {
                double isometric = m_shape.isometricLatitude(latitude);
                longitude = m_start.getLongitude() + m_deltaLongitude * (isometric - m_startIsometric) / m_deltaIsometric;
            }
            return new Cartographic(Trig.negativePiToPi(longitude), latitude, height);
        }

        @Nonnull
        private final Ellipsoid m_shape;
        @Nonnull
        private final Cartographic m_start;
        @Nonnull
        private final Cartographic m_end;
        private final double m_deltaLongitude;
        private final double m_deltaLatitude;
        private final double m_startArc;
        private final double m_deltaArc;
        private final double m_startIsometric;
        private final double m_deltaIsometric;
        private final boolean m_alongParallel;
        private final double m_length;
    }

    /**
     * Latitude change, in radians, below which a segment is taken as running along a parallel.
     * The error of that approximation is of the order of its square.
     */
    private static final double ParallelTolerance = 1e-5;

    @Nonnull
    private final List<Cartographic> m_vertices;
    @Nonnull
    private final List<RhumbSegment> m_segments;
    private final double m_surfaceDistance;
}
