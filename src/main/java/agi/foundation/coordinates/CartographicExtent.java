package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A longitude-latitude box, in radians. A west longitude greater than the east longitude means the
 * box crosses the antimeridian.
 */
public final class CartographicExtent
{
    /**
     * Initializes a new instance.
     * @param westLongitude The western longitude, in radians.
     * @param southLatitude The southern latitude, in radians.
     * @param eastLongitude The eastern longitude, in radians.
     * @param northLatitude The northern latitude, in radians.
     */
    public CartographicExtent(double westLongitude, double southLatitude, double eastLongitude, double northLatitude)
    {
        m_westLongitude = westLongitude;
        m_southLatitude = southLatitude;
        m_eastLongitude = eastLongitude;
        m_northLatitude = northLatitude;
    }

    /** Gets the western longitude, in radians. */
    public double getWestLongitude()
    {
        return m_westLongitude;
    }

    /** Gets the southern latitude, in radians. */
    public double getSouthLatitude()
    {
        return m_southLatitude;
    }

    /** Gets the eastern longitude, in radians. */
    public double getEastLongitude()
    {
        return m_eastLongitude;
    }

    /** Gets the northern latitude, in radians. */
    public double getNorthLatitude()
    {
        return m_northLatitude;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "west " + m_westLongitude + ", south " + m_southLatitude + ", east " + m_eastLongitude + ", north " + m_northLatitude;
    }

    private final double m_westLongitude;
    private final double m_southLatitude;
    private final double m_eastLongitude;
    private final double m_northLatitude;
}
