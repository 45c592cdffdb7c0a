package agi.foundation.coverage;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

/**
 * Caller-side moving point, as a user of the library writes one: it moves eastward along a
 * parallel of Earth at a fixed height, at a fixed angular rate, in Earth's fixed frame.
 */
public final class CircularPathPoint extends Point
{
    /**
     * @param shape The ellipsoid the path is above.
     * @param epoch The time at which the point is at the start longitude.
     * @param startLongitude The longitude at the epoch, in radians.
     * @param latitude The latitude of the path, in radians.
     * @param height The height above the ellipsoid, in metres.
     * @param rate The eastward rate, in radians per second.
     */
    public CircularPathPoint(Ellipsoid shape, JulianDate epoch, double startLongitude, double latitude, double height, double rate)
    {
        m_shape = shape;
        m_epoch = epoch;
        m_startLongitude = startLongitude;
        m_latitude = latitude;
        m_height = height;
        m_rate = rate;
    }

    /** Gets the position at a time, as the evaluator does. */
    public Cartographic locationAt(JulianDate date)
    {
        return new Cartographic(m_startLongitude + m_rate * m_epoch.secondsDifference(date), m_latitude, m_height);
    }

    @Override
    public PointEvaluator getEvaluator(EvaluatorGroup group)
    {
        return new PointEvaluator()
        {
            @Override
            public Cartesian evaluate(JulianDate date)
            {
                return m_shape.cartographicToCartesian(locationAt(date));
            }
        };
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new CircularPathPoint(m_shape, m_epoch, m_startLongitude, m_latitude, m_height, m_rate);
    }

    @Override
    protected boolean checkForSameDefinition(Point other)
    {
        CircularPathPoint point = (CircularPathPoint) other;
        return m_shape == point.m_shape && m_epoch.equals(point.m_epoch) && m_startLongitude == point.m_startLongitude
                && m_latitude == point.m_latitude && m_height == point.m_height && m_rate == point.m_rate;
    }

    private final Ellipsoid m_shape;
    private final JulianDate m_epoch;
    private final double m_startLongitude;
    private final double m_latitude;
    private final double m_height;
    private final double m_rate;
}
