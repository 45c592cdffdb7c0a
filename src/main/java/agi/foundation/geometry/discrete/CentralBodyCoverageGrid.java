package agi.foundation.geometry.discrete;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.EllipsoidComplexSurfaceCurve;
import agi.foundation.geometry.shapes.EllipsoidSurfaceCurve;
import agi.foundation.terrain.TerrainProvider;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 A base class for all central-body-based coverage grids.
 
 The CentralBodyCoverageGrid cannot be constructed directly, only derived from.
 The CentralBodyCoverageGrid is a base class for all coverage grids that are coupled with a central body and, optionally, a reference TerrainProvider.
*/
public abstract class CentralBodyCoverageGrid implements ICoverageGrid
{
    private CentralBody m_centralBody;
    private TerrainProvider m_terrain;

    // Protect construction of this class
    protected CentralBodyCoverageGrid()
    {
        // Every other constructor chains here through this(...), so the license check runs once
        // per grid before any field is assigned.
        ComponentLibrary.getSpatial().validateLicense();
    }

    protected CentralBodyCoverageGrid(@Nonnull CentralBody centralBody)
    {
        this();

        if (centralBody == null)
        {
            throw new ArgumentNullException("centralBody");
        }

        m_centralBody = centralBody;
    }

    protected CentralBodyCoverageGrid(@Nonnull TerrainProvider referenceTerrain)
    {
        this();

        if (referenceTerrain == null)
        {
            throw new ArgumentNullException("terrainProvider");
        }

        m_terrain = referenceTerrain;
    }

    protected CentralBodyCoverageGrid(@Nonnull CentralBody centralBody, @Nonnull TerrainProvider referenceTerrain)
    {
        // Chaining through the central-body constructor runs its null check and the license check
        // first.
        this(centralBody);

        if (referenceTerrain == null)
        {
            throw new ArgumentNullException("terrainProvider");
        }

        m_terrain = referenceTerrain;
    }

    protected CentralBodyCoverageGrid(@Nonnull CentralBodyCoverageGrid existingCentralBodyCoverageGrid)
    {
        this();

        // References are copied, so both grids share the same central body and terrain objects.
        m_centralBody = existingCentralBodyCoverageGrid.m_centralBody;
        m_terrain = existingCentralBodyCoverageGrid.m_terrain;
    }

    /** 
     Generates a list of coverage points for this coverage grid.
     
     @return
     A list of coverage points for this coverage grid.
    */
    @Override
    public abstract List<CoverageGridPoint> generateGridPoints();

    /** 
     Gets the reference terrain used during calculation.
     
     If no reference terrain is set, heights relative to the surface are zero.
     
     @return
     The reference terrain, or null if none is set.
    */
    public TerrainProvider getReferenceTerrain()
    {
        return m_terrain;
    }

    /**
     * Setting null turns off terrain, after which heights are reported as 0.0.
     */
    public void setReferenceTerrain(TerrainProvider value)
    {
        m_terrain = value;
    }

    /** 
     Gets the central body used during calculation.
     
     @return
     The central body associated with this coverage grid.
    */
    public CentralBody getCentralBody()
    {
        return m_centralBody;
    }

    /**
     * Null is accepted, in which case getReferenceFrame returns null.
     */
    public void setCentralBody(CentralBody value)
    {
        m_centralBody = value;
    }

    /** 
     Gets the fixed frame of the central body.
     
     @return
     The central body's fixed frame, or null if no central body is set.
    */
    @Override
    @Nullable
    public final ReferenceFrame getReferenceFrame()
    {
        return (getCentralBody() != null ? getCentralBody().getFixedFrame() : null);
    }

    /** 
     Gets the height of the reference terrain relative to the central body's shape.
     
     @param longitude
     The longitude, in radians, between -PI and PI.
     @param latitude
     The latitude, in radians, between -PI/2 and PI/2.
     @return
     The terrain height, or 0.0 if no reference terrain is set.
    */
    public final double getHeightRelativeToSurface(double longitude, double latitude)
    {
        // Bounds are inclusive: exactly -PI and PI are accepted.
        if ((longitude < -Math.PI) || (longitude > Math.PI))
        {
            throw new ArgumentOutOfRangeException("longitude", Localization.getLongitudeOutOfRange());
        }

        if ((latitude < -Math.PI / 2) || (latitude > Math.PI / 2))
        {
            throw new ArgumentOutOfRangeException("latitude", Localization.getLatitudeOutOfRange());
        }

        // Range checks come first, so bad coordinates throw even when no terrain is set.
        if (getReferenceTerrain() == null)
        {
            return 0.0;
        }

        // This is a reference comparison: the terrain and central body must use the same shape
        // instance, not merely equal dimensions. A grid made from terrain alone has no central
        // body to compare with.
        if (getCentralBody() != null && getReferenceTerrain().getShape() != getCentralBody().getShape())
        {
            throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
        }

        return getReferenceTerrain().getHeightRelativeToShape(longitude, latitude);
    }

    /** 
     Gets the geometry of grid cell restricted to the surface of the central body.
     
     This method is supported only for grid cells that are ellipsoid surface regions.
     @param coveragePoint
     The coverage point for which to get the boundary.
     @return
     A rhumb-line curve along the boundary vertices of the grid cell, or null if the cell is not an ellipsoid surface region or has no boundary vertices.
    */
    @Nullable
    public EllipsoidSurfaceCurve getGridCellBoundary(@Nonnull CoverageGridPoint coveragePoint)
    {
        ICoverageGridCell gridCell = coveragePoint.getCoverageGridCell();
        // Cells of any other type have no surface boundary and yield null.
        EllipsoidSurfaceRegionCoverageGridCell cell = (gridCell instanceof EllipsoidSurfaceRegionCoverageGridCell) ? (EllipsoidSurfaceRegionCoverageGridCell)gridCell : null;

        if (cell == null)
        {
            return null;
        }
        else if (cell.getGridCellBoundaryVertices() != null)
        {
            List<Cartographic> vertices = new ArrayList<Cartographic>(cell.getGridCellBoundaryVertices());
            if (vertices.size() > 0)
            {
                // Make the boundary by tying the first and last points together
                vertices.add(vertices.get(0));
                // Rhumb-line segments join consecutive vertices. With vertices A, B, C, A, the
                // closing segment runs from C back to A.
                return EllipsoidComplexSurfaceCurve.createRhumbLine(getCentralBody().getShape(), vertices);
            }
        }

        return null;
    }

    /** 
     Gets the grid cell boundaries of the given grid points.
     
     @param gridPoints
     The grid points to enumerate.
     @return
     A list with the boundary of each grid point's cell, or null where there is none.
    */
    @Nonnull
    public final ArrayList<EllipsoidSurfaceCurve> getGridCellBoundaries(@Nonnull List<CoverageGridPoint> gridPoints)
    {
        // The result keeps the order and size of gridPoints, with null wherever a point's cell has
        // no boundary.
        return IterableHelper.<EllipsoidSurfaceCurve>toList(
            IterableHelper.<CoverageGridPoint, EllipsoidSurfaceCurve>select(
                gridPoints,
                new Func2<CoverageGridPoint, EllipsoidSurfaceCurve>()
                {
                    public EllipsoidSurfaceCurve invoke(CoverageGridPoint gridPoint)
                    {
                        return getGridCellBoundary(gridPoint);
                    }
                }));
    }
}
