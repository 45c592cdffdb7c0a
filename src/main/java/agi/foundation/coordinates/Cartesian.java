package agi.foundation.coordinates;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A position or offset given by its X, Y and Z components.
 */
public final class Cartesian
{
    /**
     * Initializes a new instance.
     * @param x The X component.
     * @param y The Y component.
     * @param z The Z component.
     */
    public Cartesian(double x, double y, double z)
    {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /** Gets the X component. */
    public double getX()
    {
        return m_x;
    }

    /** Gets the Y component. */
    public double getY()
    {
        return m_y;
    }

    /** Gets the Z component. */
    public double getZ()
    {
        return m_z;
    }

    /**
     * Subtracts another vector from this one.
     * @param other The vector to subtract.
     * @return This vector minus {@code other}, component by component.
     */
    @Nonnull
    public Cartesian subtract(@Nonnull Cartesian other)
    {
        return new Cartesian(m_x - other.m_x, m_y - other.m_y, m_z - other.m_z);
    }

    /** Gets the length of this vector. */
    public double getMagnitude()
    {
        return Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z);
    }

    /**
     * Tells whether another object is a {@link Cartesian} with exactly the same components.
     * @param obj The object to compare with.
     * @return True when the components are equal.
     */
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Cartesian))
        {
            return false;
        }
        Cartesian other = (Cartesian) obj;
        return Double.compare(m_x, other.m_x) == 0
                && Double.compare(m_y, other.m_y) == 0
                && Double.compare(m_z, other.m_z) == 0;
    }

    /** Gets a hash code computed from the components. */
    @Override
    public int hashCode()
    {
        return 31 * (31 * Double.hashCode(m_x) + Double.hashCode(m_y)) + Double.hashCode(m_z);
    }

    @Nonnull
    @Override
    public String toString()
    {
        return m_x + ", " + m_y + ", " + m_z;
    }

    private final double m_x;
    private final double m_y;
    private final double m_z;
}
