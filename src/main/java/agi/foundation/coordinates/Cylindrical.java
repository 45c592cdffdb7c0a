package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A position given by a clock angle about the Z axis measured from the X axis, in radians, a
 * radius (distance from the Z axis) and a Z component.
 */
public final class Cylindrical
{
    /**
     * Initializes a new instance.
     * @param clock The clock angle about the Z axis from the X axis, in radians.
     * @param radius The distance from the Z axis.
     * @param z The Z component.
     */
    public Cylindrical(double clock, double radius, double z)
    {
        m_clock = clock;
        m_radius = radius;
        m_z = z;
    }

    /** Gets the clock angle about the Z axis from the X axis, in radians. */
    public double getClock()
    {
        return m_clock;
    }

    /** Gets the distance from the Z axis. */
    public double getRadius()
    {
        return m_radius;
    }

    /** Gets the Z component. */
    public double getZ()
    {
        return m_z;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "clock " + m_clock + ", radius " + m_radius + ", z " + m_z;
    }

    private final double m_clock;
    private final double m_radius;
    private final double m_z;
}
