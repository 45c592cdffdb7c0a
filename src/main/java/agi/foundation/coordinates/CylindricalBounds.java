package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A box in {@link Cylindrical} coordinates, given by its corner of smallest values and its corner
 * of largest values.
 */
public final class CylindricalBounds
{
    /**
     * Initializes a new instance.
     * @param minimum The corner with the smallest clock angle, radius and Z component.
     * @param maximum The corner with the largest clock angle, radius and Z component.
     */
    public CylindricalBounds(@Nonnull Cylindrical minimum, @Nonnull Cylindrical maximum)
    {
        m_minimum = minimum;
        m_maximum = maximum;
    }

    /** Gets the corner with the smallest clock angle, radius and Z component. */
    @Nonnull
    public Cylindrical getMinimum()
    {
        return m_minimum;
    }

    /** Gets the corner with the largest clock angle, radius and Z component. */
    @Nonnull
    public Cylindrical getMaximum()
    {
        return m_maximum;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "[" + m_minimum + "] to [" + m_maximum + "]";
    }

    @Nonnull
    private final Cylindrical m_minimum;
    @Nonnull
    private final Cylindrical m_maximum;
}
