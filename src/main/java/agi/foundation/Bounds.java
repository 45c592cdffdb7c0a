package agi.foundation;

import javax.annotation.Nonnull;

/**
 * A lower and an upper bound of a range of values.
 */
public final class Bounds
{
    /** Initializes bounds of zero to zero. */
    public Bounds()
    {
        this(0.0, 0.0);
    }

    /**
     * Initializes a new instance.
     * @param lowerBound The lower bound.
     * @param upperBound The upper bound.
     */
    public Bounds(double lowerBound, double upperBound)
    {
        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
    }

    /** Gets the lower bound. */
    public double getLowerBound()
    {
        return m_lowerBound;
    }

    /** Gets the upper bound. */
    public double getUpperBound()
    {
        return m_upperBound;
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "[" + m_lowerBound + ", " + m_upperBound + "]";
    }

    private final double m_lowerBound;
    private final double m_upperBound;
}
