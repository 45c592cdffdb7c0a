package agi.foundation.geometry;

import agi.foundation.celestial.CentralBody;

import javax.annotation.Nonnull;

/**
 * The east, north and up axes of a point on a central body.
 */
public class AxesEastNorthUp extends Axes
{
    /**
     * Initializes a new instance.
     * @param centralBody The central body.
     * @param origin The point whose local axes these are.
     */
    public AxesEastNorthUp(@Nonnull CentralBody centralBody, @Nonnull Point origin)
    {
        m_centralBody = centralBody;
        m_origin = origin;
    }

    @Nonnull
    private final CentralBody m_centralBody;
    @Nonnull
    private final Point m_origin;
}
