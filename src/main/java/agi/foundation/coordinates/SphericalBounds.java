package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A box in {@link Spherical} coordinates, given by its corner of smallest values and its corner of
 * largest values.
 */
public final class SphericalBounds
{
    /**
     * Initializes a new instance.
     * @param minimum The corner with the smallest clock angle, cone angle and magnitude.
     * @param maximum The corner with the largest clock angle, cone angle and magnitude.
     */
    public SphericalBounds(@Nonnull Spherical minimum, @Nonnull Spherical maximum)
    {
        m_minimum = minimum;
        m_maximum = maximum;
    }

    /** Gets the corner with the smallest clock angle, cone angle and magnitude. */
    @Nonnull
    public Spherical getMinimum()
    {
        return m_minimum;
    }

    /** Gets the corner with the largest clock angle, cone angle and magnitude. */
    @Nonnull
    public Spherical getMaximum()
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
    private final Spherical m_minimum;
    @Nonnull
    private final Spherical m_maximum;
}
