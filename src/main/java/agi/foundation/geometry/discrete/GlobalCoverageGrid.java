package agi.foundation.geometry.discrete;

import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.terrain.TerrainProvider;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Coverage grid for the globe that attempts to provide a uniform division.
 *
 */
public class GlobalCoverageGrid extends CentralBodyCoverageGrid
{
    /**
     * Initializes a new instance.
     *
     */
    public GlobalCoverageGrid()
    {
        // The default grid is Earth at 5 degrees, which gives 36 latitude bands of exactly 5
        // degrees each.
        this(CentralBodiesFacet.getFromContext().getEarth(), Trig.degreesToRadians(5.0));
    }

    /**
     * Initializes a new instance defined by a {@link CentralBody} and grid resolution.
     * @param centralBody The central body to grid.
     * @param resolution The spacing between grid points.
     */
    public GlobalCoverageGrid(@Nonnull CentralBody centralBody, double resolution)
    {
        super(centralBody);

        // A zero resolution would divide by zero when counting cells, and a negative one would
        // give a negative count, so both are rejected. The same rule applies in every constructor
        // and in setResolution.
        if (resolution <= 0.0)
        {
            throw new ArgumentOutOfRangeException("resolution", PropertyInvalidException.PropertyMustBePositive);
        }

        m_resolution = resolution;
        // Grids built by any constructor save a cell polygon with each point and weight the point
        // by the cell's area; callers can turn either off afterwards.
        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Initializes a new instance defined by a terrain object and grid resolution.
     * @param terrain The terrain object to grid.
     * @param resolution The spacing between grid points.
     */
    public GlobalCoverageGrid(@Nonnull TerrainProvider terrain, double resolution)
    {
        super(terrain);

        if (resolution <= 0.0)
        {
            throw new ArgumentOutOfRangeException("resolution", PropertyInvalidException.PropertyMustBePositive);
        }

        m_resolution = resolution;
        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Initializes a new instance defined by a terrain object, a central body, and grid resolution.
     * @param terrain The terrain object to grid.
     * @param ellipsoid The central body whose ellipsoidal surface the gridding will be based on.
     * @param resolution The spacing between grid points.
     */
    public GlobalCoverageGrid(@Nonnull TerrainProvider terrain, @Nonnull CentralBody ellipsoid, double resolution)
    {
        super(ellipsoid, terrain);

        if (resolution <= 0.0)
        {
            throw new ArgumentOutOfRangeException("resolution", PropertyInvalidException.PropertyMustBePositive);
        }

        m_resolution = resolution;
        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    private double m_resolution;
    /**
     * Gets the grid resolution based on spacing along the surface of the ellipsoid.
     * @return The grid resolution.
     */
    public final double getResolution()
    {
        return m_resolution;
    }

    /**
     * Sets the grid resolution based on spacing along the surface of the ellipsoid.
     * @param value The grid resolution.
     */
    public final void setResolution(double value)
    {
        if (value <= 0.0)
        {
            throw new ArgumentOutOfRangeException("value", PropertyInvalidException.PropertyMustBePositive);

        }
        m_resolution = value;
    }

    private boolean useCellSurfaceAreaForWeight;
    /**
     * Gets a value indicating whether to use the cell's surface area for its point's weight.
     * @return <code>true</code> if the cell's surface area is used for the weight; otherwise <code>false</code>.
     */
    public final boolean getUseCellSurfaceAreaForWeight()
    {
        return useCellSurfaceAreaForWeight;
    }

    /**
     * Sets a value indicating whether to use the cell's surface area for its point's weight.
     * @param value A value indicating whether to use the cell's surface area for its point's weight.
     */
    public final void setUseCellSurfaceAreaForWeight(boolean value)
    {
        useCellSurfaceAreaForWeight = value;
    }


    private boolean saveGridCell;
    /**
     * Gets whether to save the grid cell with the point.
     * @return Whether the grid cell is saved with the point.
     */
    public final boolean getSaveGridCell()
    {
        return saveGridCell;
    }

    /**
     * Sets whether to save the grid cell with the point.
     * @param value Whether the grid cell is saved with the point.
     */
    public final void setSaveGridCell(boolean value)
    {
        saveGridCell = value;
    }

    /**
     * Override to do the work of gridding.
     * @return A list of {@link CoverageGridPoint}.
     * @see CoverageGrid
     * @see CoverageGridPoint
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints()
    {
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
        // The shapes are compared by reference, so terrain on an equal but distinct ellipsoid
        // instance is still rejected. Cell areas are computed on the central body's shape, while
        // heights come from the terrain.
        if (getReferenceTerrain() != null && getReferenceTerrain().getShape() != getCentralBody().getShape())
        {
            throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
        }

        Ellipsoid referenceEllipsoid = getCentralBody().getShape();

        double area;
        List<CoverageGridPoint> coverage = new ArrayList<>();
        // Latitude cells are determined by resolution spacing along the ellipsoid surface
        // (distance between top and bottom of cells is resolution)
        int numberOfLatitudeCells = (int)((Math.PI / m_resolution) + 0.5);
        // At least two latitude cells are kept so there are always two polar caps. A resolution
        // above about 2.1 radians would otherwise round to one cell.
        if (numberOfLatitudeCells <= 1)
        {
            numberOfLatitudeCells = 2;
        }
        double deltaLatitudeForCell = Math.PI / numberOfLatitudeCells;
        // Rounding down can make bands wider than the resolution, so one more band is added. For
        // example, 10.3 degrees gives 180/10.3 + 0.5 = 17.98, which truncates to 17 bands of 10.59
        // degrees; 18 bands of 10 degrees are used instead. In both cases PI is an exact multiple
        // of the band height, so the caps and bands tile the sphere.
        if (deltaLatitudeForCell > m_resolution)
        {
            deltaLatitudeForCell = Math.PI / (numberOfLatitudeCells + 1);
        }

        // Longitude cells will be spaced at about the same distance as latitude cells at the equator.
        // They will be closer at higher and lower latitudes.
        // The number is based on the latitude band that they are in.

        // Create first cell at pole.
        double nextLatitudinalEdge = -Math.PI / 2.0 + deltaLatitudeForCell / 2.0;
        Cartographic southPoleLocation = new Cartographic(0.0, -Math.PI / 2.0,
            getHeightRelativeToSurface(0.0, -Math.PI / 2.0));
        PointCartographic southPolePosition = new PointCartographic(getCentralBody(), southPoleLocation);
        // The south cap runs the full longitude circle, from the pole up to half a band height.
        area = referenceEllipsoid.computeSurfaceArea(-Math.PI, -Math.PI / 2, Math.PI, nextLatitudinalEdge);
        double weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;

        if (getSaveGridCell())
        {
            // The cap polygon has four corners on its upper edge, 90 degrees of longitude apart.
            EllipsoidSurfaceRegionCoverageGridCell cell = new EllipsoidSurfaceRegionCoverageGridCell(
                ArrayHelper.arrayAsList(new Cartographic[] {
                    new Cartographic(-Math.PI, nextLatitudinalEdge,
                        getHeightRelativeToSurface(-Math.PI, nextLatitudinalEdge)),
                    new Cartographic(-Math.PI / 2.0, nextLatitudinalEdge,
                        getHeightRelativeToSurface(-Math.PI / 2.0, nextLatitudinalEdge)),
                    new Cartographic(0.0, nextLatitudinalEdge,
                        getHeightRelativeToSurface(0.0, nextLatitudinalEdge)),
                    new Cartographic(Math.PI / 2.0, nextLatitudinalEdge,
                        getHeightRelativeToSurface(Math.PI / 2.0, nextLatitudinalEdge))
                }), area, referenceEllipsoid);

            coverage.add(new CoverageGridPoint(southPolePosition, Scalar.toScalar(weight), cell, getReferenceFrame(),
                getCentralBody()));
        }
        else
        {
            coverage.add(new CoverageGridPoint(southPolePosition, Scalar.toScalar(weight), getReferenceFrame(),
                getCentralBody()));
        }

        // Lower and upper latitude edges of the current latitude band.
        double southernEdge;
        double northernEdge;

        // Band centres start one band height above the south pole. The 1e-10 tolerance keeps
        // accumulated rounding from adding a band centred on the north pole, which gets its own
        // cap below.
        for (double latitude = -Math.PI / 2.0 + deltaLatitudeForCell; latitude < Math.PI / 2.0 - 0.0000000001; latitude += deltaLatitudeForCell)
        {
            double cosineLatitude = Math.abs(Math.cos(latitude));

            // Longitude cells will be spaced at resolution at the equator.
            int numberOfLongitudeCells = (int)(((2.0 * Math.PI) / (m_resolution / cosineLatitude)) + 0.5);

            // Near the poles the count can round to very few cells, so at least four are kept.
            if (numberOfLongitudeCells < 4)
            {
                numberOfLongitudeCells = 4;
            }

            double deltaLongitudeForCell = (2.0 * Math.PI) / numberOfLongitudeCells;

            // Cell edges lie half a cell span away from the cell center.
            double halfLongitudeSpan = deltaLongitudeForCell / 2.0;
            double halfLatitudeSpan = deltaLatitudeForCell / 2.0;

            southernEdge = latitude - halfLatitudeSpan;
            northernEdge = latitude + halfLatitudeSpan;

            double left;
            double right;
            double longitude;
            // The tolerance stops a cell centred on +PI, which would duplicate the cell at -PI.
            // The first cell is centred on -PI.
            for (longitude = -Math.PI; longitude < Math.PI - 0.0000000001; longitude += deltaLongitudeForCell)
            {
                left = longitude - halfLongitudeSpan;
                // After wrapping, the first cell's left edge lies near +PI and its right edge near
                // -PI+half, so that cell spans the antimeridian with left > right.
                left = Trig.negativePiToPi(left);
                right = longitude + halfLongitudeSpan;
                right = Trig.negativePiToPi(right);

                // The clamps keep the edges within [-PI/2, PI/2].
                nextLatitudinalEdge = Math.max(-Math.PI / 2.0, southernEdge);
                double currentLatitudinalEdge = Math.min(Math.PI / 2.0, northernEdge);

                area = referenceEllipsoid.computeSurfaceArea(left, nextLatitudinalEdge, right,
                    currentLatitudinalEdge);

                Cartographic location = new Cartographic(longitude, latitude,
                    getHeightRelativeToSurface(longitude, latitude));
                PointCartographic position = new PointCartographic(getCentralBody(), location);

                weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;

                if (getSaveGridCell())
                {
                    // The corners run north-west, north-east, south-east, south-west.
                    EllipsoidSurfaceRegionCoverageGridCell cell = new EllipsoidSurfaceRegionCoverageGridCell(
                        ArrayHelper.arrayAsList(new Cartographic[] {
                            new Cartographic(left, currentLatitudinalEdge,
                                getHeightRelativeToSurface(left, currentLatitudinalEdge)),
                            new Cartographic(right, currentLatitudinalEdge,
                                getHeightRelativeToSurface(right, currentLatitudinalEdge)),
                            new Cartographic(right, nextLatitudinalEdge,
                                getHeightRelativeToSurface(right, nextLatitudinalEdge)),
                            new Cartographic(left, nextLatitudinalEdge,
                                getHeightRelativeToSurface(left, nextLatitudinalEdge))
                        }), area, referenceEllipsoid);

                    coverage.add(new CoverageGridPoint(position, Scalar.toScalar(weight), cell, getReferenceFrame(),
                        getCentralBody()));
                }
                else
                {
                    coverage.add(new CoverageGridPoint(position, Scalar.toScalar(weight), getReferenceFrame(),
                        getCentralBody()));
                }
            }
        }

        northernEdge = Math.PI / 2.0;
        // The north cap starts where the last band ends, PI/2 - delta/2, and mirrors the south
        // cap.
        southernEdge = Math.PI / 2.0 - deltaLatitudeForCell / 2.0;

        // Form the pole cell.
        Cartographic northPoleLocation = new Cartographic(0.0, Math.PI / 2.0,
            getHeightRelativeToSurface(0.0, Math.PI / 2.0));
        PointCartographic northPolePosition = new PointCartographic(getCentralBody(), northPoleLocation);
        area = referenceEllipsoid.computeSurfaceArea(-Math.PI, southernEdge, Math.PI, northernEdge);
        weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;

        if (getSaveGridCell())
        {
            EllipsoidSurfaceRegionCoverageGridCell cell = new EllipsoidSurfaceRegionCoverageGridCell(
                ArrayHelper.arrayAsList(new Cartographic[] {
                    new Cartographic(-Math.PI, southernEdge,
                        getHeightRelativeToSurface(-Math.PI, southernEdge)),
                    new Cartographic(-Math.PI / 2.0, southernEdge,
                        getHeightRelativeToSurface(-Math.PI / 2.0, southernEdge)),
                    new Cartographic(0.0, southernEdge,
                        getHeightRelativeToSurface(0.0, southernEdge)),
                    new Cartographic(Math.PI / 2.0, southernEdge,
                        getHeightRelativeToSurface(Math.PI / 2.0, southernEdge))
                }), area, referenceEllipsoid);

            coverage.add(new CoverageGridPoint(northPolePosition, Scalar.toScalar(weight), cell, getReferenceFrame(),
                getCentralBody()));
        }
        else
        {
            coverage.add(new CoverageGridPoint(northPolePosition, Scalar.toScalar(weight), getReferenceFrame(),
                getCentralBody()));
        }

        // Order: south cap, then bands from south to north, each band from west to east, then the
        // north cap.
        return coverage;
    }
}
