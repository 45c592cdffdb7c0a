package agi.foundation.geometry.discrete;

import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.terrain.TerrainProvider;

/**
 * A caller's terrain: a plane sloping up to the east and north, 1000 m * (1 + longitude + 2 latitude)
 * above the shape (angles in radians). Without a shape it stands on the Earth's own shape instance.
 */
class SlopeTerrain extends TerrainProvider
{
    private final Ellipsoid m_shape;

    SlopeTerrain()
    {
        this(CentralBodiesFacet.getFromContext().getEarth().getShape());
    }

    SlopeTerrain(Ellipsoid shape)
    {
        m_shape = shape;
    }

    /** The height this terrain reports, for tests to compare against. */
    static double height(double longitude, double latitude)
    {
        return 1000.0 * (1.0 + longitude + 2.0 * latitude);
    }

    @Override
    public Ellipsoid getShape()
    {
        return m_shape;
    }

    @Override
    public double getHeightRelativeToShape(double longitude, double latitude)
    {
        return height(longitude, latitude);
    }
}
