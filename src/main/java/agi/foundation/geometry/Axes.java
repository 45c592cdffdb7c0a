package agi.foundation.geometry;

/**
 * A set of axes: the orientation of a frame or a platform.
 */
public abstract class Axes
{
    /** Initializes a new instance. */
    protected Axes()
    {
    }
}
