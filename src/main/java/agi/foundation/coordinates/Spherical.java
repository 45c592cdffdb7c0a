package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A position given by a clock angle about the Z axis measured from the X axis, a cone angle
 * measured from the Z axis, both in radians, and a magnitude (distance from the origin).
 */
public final class Spherical
{
    /**
     * Initializes a new instance.
     * @param clock The clock angle about the Z axis from the X axis, in radians.
     * @param cone The cone angle from the Z axis, in radians.
     * @param magnitude The distance from the origin.
     */
    public Spherical(double clock, double cone, double magnitude)
    {
        m_clock = clock;
        m_cone = cone;
        m_magnitude = magnitude;
    }

    /** Gets the clock angle about the Z axis from the X axis, in radians. */
    public double getClock()
    {
        return m_clock;
    }

    /** Gets the cone angle from the Z axis, in radians. */
    public double getCone()
    {
        return m_cone;
    }

    /** Gets the distance from the origin. */
    public double getMagnitude()
    {
        return m_magnitude;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "clock " + m_clock + ", cone " + m_cone + ", magnitude " + m_magnitude;
    }

    private final double m_clock;
    private final double m_cone;
    private final double m_magnitude;
}
