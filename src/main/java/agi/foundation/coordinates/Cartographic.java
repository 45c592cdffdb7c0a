package agi.foundation.coordinates;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A position given by geodetic longitude and latitude, in radians, and height above a reference
 * ellipsoid.
 */
public final class Cartographic
{
    /** Initializes a position of zero longitude, latitude and height. */
    public Cartographic()
    {
        this(0.0, 0.0, 0.0);
    }

    /**
     * Initializes a new instance.
     * @param longitude The longitude, in radians.
     * @param latitude The geodetic latitude, in radians.
     * @param height The height above the reference ellipsoid.
     */
    public Cartographic(double longitude, double latitude, double height)
    {
        m_longitude = longitude;
        m_latitude = latitude;
        m_height = height;
    }

    /** Gets the longitude, in radians. */
    public double getLongitude()
    {
        return m_longitude;
    }

    /** Gets the geodetic latitude, in radians. */
    public double getLatitude()
    {
        return m_latitude;
    }

    /** Gets the height above the reference ellipsoid. */
    public double getHeight()
    {
        return m_height;
    }

    /**
     * Tells whether another object is a {@link Cartographic} with exactly the same longitude,
     * latitude and height.
     * @param obj The object to compare with.
     * @return True when the three values are equal.
     */
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Cartographic))
        {
            return false;
        }
        Cartographic other = (Cartographic) obj;
        return Double.compare(m_longitude, other.m_longitude) == 0
                && Double.compare(m_latitude, other.m_latitude) == 0
                && Double.compare(m_height, other.m_height) == 0;
    }

    /** Gets a hash code computed from the longitude, latitude and height. */
    @Override
    public int hashCode()
    {
        return 31 * (31 * Double.hashCode(m_longitude) + Double.hashCode(m_latitude)) + Double.hashCode(m_height);
    }

    @Nonnull
    @Override
    public String toString()
    {
        return m_longitude + ", " + m_latitude + ", " + m_height;
    }

    private final double m_longitude;
    private final double m_latitude;
    private final double m_height;
}
