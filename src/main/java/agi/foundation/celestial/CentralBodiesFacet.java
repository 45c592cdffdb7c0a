package agi.foundation.celestial;

import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;

/**
 * The central bodies the library knows.
 */
public final class CentralBodiesFacet
{
    private CentralBodiesFacet()
    {
    }

    /** Gets the central bodies of the current context. */
    @Nonnull
    public static CentralBodiesFacet getFromContext()
    {
        return s_context;
    }

    /** Gets the Earth: the WGS84 ellipsoid and its fixed frame. */
    @Nonnull
    public CentralBody getEarth()
    {
        return m_earth;
    }

    private static final double WGS84SemimajorAxis = 6378137.0;
    private static final double WGS84Flattening = 1.0 / 298.257223563;

    @Nonnull
    private static final CentralBodiesFacet s_context = new CentralBodiesFacet();

    @Nonnull
    private final CentralBody m_earth = new CentralBody(new Ellipsoid(WGS84SemimajorAxis, WGS84SemimajorAxis,
            WGS84SemimajorAxis * (1.0 - WGS84Flattening)))
    {
    };
}
