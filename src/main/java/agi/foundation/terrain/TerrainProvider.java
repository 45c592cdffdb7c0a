package agi.foundation.terrain;

import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;

/**
 * The height of terrain above a reference shape. Callers supply their own terrain by subclassing
 * this type.
 */
public abstract class TerrainProvider
{
    /** Initializes a new instance. */
    protected TerrainProvider()
    {
    }

    /** Gets the shape the heights are measured from. */
    @Nonnull
    public abstract Ellipsoid getShape();

    /**
     * Gets the height of the terrain above the shape.
     * @param longitude The longitude, in radians.
     * @param latitude The geodetic latitude, in radians.
     * @return The height, in metres.
     */
    public abstract double getHeightRelativeToShape(double longitude, double latitude);
}
