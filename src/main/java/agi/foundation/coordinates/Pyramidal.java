package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A position inside a rectangular pyramid whose apex is the origin and whose axis is the Z axis:
 * the angle from the Z axis toward the X axis (in the Z-X plane), the angle from the Z axis toward
 * the Y axis (in the Z-Y plane), both in radians, and the height along the Z axis. The position is
 * (height tan(xAngle), height tan(yAngle), height).
 */
public final class Pyramidal
{
    /**
     * Initializes a new instance.
     * @param xAngle The angle from the Z axis toward the X axis, in radians.
     * @param yAngle The angle from the Z axis toward the Y axis, in radians.
     * @param height The height along the Z axis.
     */
    public Pyramidal(double xAngle, double yAngle, double height)
    {
        m_xAngle = xAngle;
        m_yAngle = yAngle;
        m_height = height;
    }

    /** Gets the angle from the Z axis toward the X axis, in radians. */
    public double getXAngle()
    {
        return m_xAngle;
    }

    /** Gets the angle from the Z axis toward the Y axis, in radians. */
    public double getYAngle()
    {
        return m_yAngle;
    }

    /** Gets the height along the Z axis. */
    public double getHeight()
    {
        return m_height;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "x angle " + m_xAngle + ", y angle " + m_yAngle + ", height " + m_height;
    }

    private final double m_xAngle;
    private final double m_yAngle;
    private final double m_height;
}
