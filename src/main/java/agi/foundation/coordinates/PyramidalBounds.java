package agi.foundation.coordinates;

import javax.annotation.Nonnull;

/**
 * A box in {@link Pyramidal} coordinates, given by its corner of smallest values and its corner of
 * largest values.
 */
public final class PyramidalBounds
{
    /**
     * Initializes a new instance.
     * @param minimum The corner with the smallest angles and height.
     * @param maximum The corner with the largest angles and height.
     */
    public PyramidalBounds(@Nonnull Pyramidal minimum, @Nonnull Pyramidal maximum)
    {
        m_minimum = minimum;
        m_maximum = maximum;
    }

    /** Gets the corner with the smallest angles and height. */
    @Nonnull
    public Pyramidal getMinimum()
    {
        return m_minimum;
    }

    /** Gets the corner with the largest angles and height. */
    @Nonnull
    public Pyramidal getMaximum()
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
    private final Pyramidal m_minimum;
    @Nonnull
    private final Pyramidal m_maximum;
}
