package agi.foundation.celestial;

import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;

/**
 * A planet or moon: its shape and the frame fixed to it.
 */
public abstract class CentralBody
{
    /**
     * Initializes a new instance.
     * @param shape The shape of the body.
     */
    protected CentralBody(@Nonnull Ellipsoid shape)
    {
        m_shape = shape;
    }

    /** Gets the shape of the body. */
    @Nonnull
    public final Ellipsoid getShape()
    {
        return m_shape;
    }

    /** Gets the frame fixed to the body, centred at its centre. */
    @Nonnull
    public final ReferenceFrame getFixedFrame()
    {
        return m_fixedFrame;
    }

    @Nonnull
    private final Ellipsoid m_shape;
    @Nonnull
    private final ReferenceFrame m_fixedFrame = new ReferenceFrame();
}
