package agi.foundation.geometry;

import javax.annotation.Nonnull;

/**
 * A reference frame: the axes in which positions are given. A central body's fixed frame is the
 * frame of every point in this library.
 */
public class ReferenceFrame
{
    /** Initializes a frame with its own fixed axes. */
    public ReferenceFrame()
    {
    }

    /** Gets the axes of this frame. */
    @Nonnull
    public final Axes getAxes()
    {
        return m_axes;
    }

    @Nonnull
    private final Axes m_axes = new Axes()
    {
    };
}
