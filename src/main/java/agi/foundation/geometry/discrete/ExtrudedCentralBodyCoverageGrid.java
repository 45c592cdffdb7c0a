package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.PrimitiveHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.Scalar;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents a {@link CentralBodyCoverageGrid} around the {@link CentralBody} extruded
 * along the up direction over a range of heights above the surface.
 * Creates {@link CoverageGridPoint}s using a {@link ICoverageGriddingTechnique} for the {@link #getHeightBounds()}.
 */
public final class ExtrudedCentralBodyCoverageGrid extends CentralBodyCoverageGrid {
    /**
     * Initializes a new instance of {@link ExtrudedCentralBodyCoverageGrid}.
     *
     * @param centralBodyCoverageGridToExtrude The {@link CentralBodyCoverageGrid} which derives this {@link CentralBodyCoverageGrid} from.
     */
    public ExtrudedCentralBodyCoverageGrid(@Nonnull CentralBodyCoverageGrid centralBodyCoverageGridToExtrude) {
        // The base grid is kept by reference, not copied. Its later changes show up in every call
        // to generateGridPoints and in the central body and terrain reported here.
        if (centralBodyCoverageGridToExtrude == null) {
            throw new ArgumentNullException("centralBodyCoverageGridToExtrude");
        }
        this.m_centralBodyCoverageGridToExtrude = centralBodyCoverageGridToExtrude;
    }

    /**
     * Initializes a new instance of {@link ExtrudedCentralBodyCoverageGrid}
     *
     * @param centralBodyCoverageGridToExtrude The {@link CentralBodyCoverageGrid} which derives this {@link CentralBodyCoverageGrid} from.
     * @param heightBounds The {@link #getHeightBounds()}.
     * @param heightGriddingTechnique The {@link #getHeightGriddingTechnique()}.
     */
    public ExtrudedCentralBodyCoverageGrid(@Nonnull CentralBodyCoverageGrid centralBodyCoverageGridToExtrude, @Nonnull Bounds heightBounds, @Nonnull ICoverageGriddingTechnique heightGriddingTechnique) {
        // Delegating first means the base grid is checked before the height technique. The height
        // bounds are not checked.
        this(centralBodyCoverageGridToExtrude);
        if (heightGriddingTechnique == null) {
            throw new ArgumentNullException("heightGriddingTechnique");
        }
        setHeightBounds(heightBounds);
        setHeightGriddingTechnique(heightGriddingTechnique);
    }    

    /**
     * Gets the underlying {@link CentralBodyCoverageGrid}.
     */
    public final CentralBodyCoverageGrid getUnderlyingGrid() {
        return m_centralBodyCoverageGridToExtrude;
    }

    private CentralBodyCoverageGrid m_centralBodyCoverageGridToExtrude;
    
    /**
     * Gets the {@link CentralBody} with respect to which this {@link CentralBodyCoverageGrid} is defined.
     *
     * @return The {@link CentralBody} with respect to which this {@link CentralBodyCoverageGrid} is defined.
     */
    @Override
    public CentralBody getCentralBody() {
        return m_centralBodyCoverageGridToExtrude.getCentralBody();
    }

    /**
     * Gets the {@link TerrainProvider} used for estimating {@link Cartographic#getHeight()} of a grid point.
     *
     * @return The {@link TerrainProvider} used for estimating {@link Cartographic#getHeight()} of a grid point.
     */
    @Override
    public TerrainProvider getReferenceTerrain() {
        return m_centralBodyCoverageGridToExtrude.getReferenceTerrain();
    }

    /**
     * Gets whether or not to use the area of each grid element as the weight of the corresponding grid point in the {@link #generateGridPoints()} method.
     *
     * @return Whether or not to use the area of each grid element as the weight of the corresponding grid point.
     */
    public final boolean getUseCellAreaForWeight() {
        return useCellAreaForWeight;
    }

    /**
     * Sets whether or not to use the area of each grid element as the weight of the corresponding grid point.
     * This applies only to grid points whose underlying grid cell is an {@link EllipsoidSurfaceRegionCoverageGridCell};
     * other grid points keep the weight of the underlying grid point.
     *
     * @param value Whether or not to use the area of each grid element as the weight of the corresponding grid point.
     */
    public final void setUseCellAreaForWeight(boolean value) {
        useCellAreaForWeight = value;
    }

    private boolean useCellAreaForWeight;

    /**
     * Gets whether or not to store an {@link EllipsoidSurfaceRegionCoverageGridCell} with each grid point in the {@code generateGridPoints} method.
     *
     * @return Whether or not to store an {@link EllipsoidSurfaceRegionCoverageGridCell} with each grid point.
     */
    public final boolean getSaveGridCell() {
        return saveGridCell;
    }

    /**
     * Sets whether or not to store an {@link EllipsoidSurfaceRegionCoverageGridCell} with each grid point
     * whose underlying grid point has a grid cell. The cell holds the extruded boundary vertices
     * and the area of the underlying grid cell.
     *
     * @param value Whether or not to store an {@link EllipsoidSurfaceRegionCoverageGridCell} with each grid point.
     */
    public final void setSaveGridCell(boolean value) {
        saveGridCell = value;
    }

    private boolean saveGridCell;

    /**
     * Gets the heights of the generated grid points measured from {@link #getCentralBody()}
     * along the up direction. These values may be negative.
     *
     * @return The heights of the generated grid points measured from {@link #getCentralBody()}.
     * @see #setHeightBounds
     */
    @Nonnull
    public final Bounds getHeightBounds() {
        return heightBounds;
    }

    /**
     * Sets the heights of the generated grid points measured from {@link #getCentralBody()}
     * along the up direction. These values may be negative.
     *
     * @param value The heights of the generated grid points measured from {@link #getCentralBody()}.
     * @see #getHeightBounds
     */
    public final void setHeightBounds(@Nonnull Bounds value) {
        heightBounds = value;
    }

    @Nonnull
    private Bounds heightBounds = new Bounds();

    /**
     * Gets the logic that computes the height spacing of the generated grid points.
     * By default, this reference is {@code null} and thus undefined.
     *
     * @return The logic that computes the height spacing of the generated grid points.
     * @see #setHeightGriddingTechnique
     */
    public final ICoverageGriddingTechnique getHeightGriddingTechnique() {
        return heightGriddingTechnique;
    }

    /**
     * Sets the logic that computes the height spacing of the generated grid points.
     * By default, this reference is {@code null} and thus undefined.
     *
     * @param value The logic that computes the height spacing of the generated grid points.
     * @see #getHeightGriddingTechnique
     */
    public final void setHeightGriddingTechnique(ICoverageGriddingTechnique value) {
        heightGriddingTechnique = value;
    }

    private ICoverageGriddingTechnique heightGriddingTechnique;

    /**
     * Generates the Grid Points of this {@link ICoverageGrid}.
     *
     * @return Grid Points of this {@link ICoverageGrid}.
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints() {
        // This check is needed because the single-argument constructor leaves the height technique
        // null.
        PropertyInvalidException.validateNonNull(getHeightGriddingTechnique(), "HeightGriddingTechnique");

        // The base grid is regenerated on every call.
        List<CoverageGridPoint> twoDimensionalGridPoints = m_centralBodyCoverageGridToExtrude.generateGridPoints();
        ArrayList<CoverageGridPoint> threeDimensionalGridPoints = new ArrayList<CoverageGridPoint>();
        List<Double> heightPoints = getHeightGriddingTechnique().grid(getHeightBounds(), false);

        // The evaluators for all base points are created in this group. The finally block disposes
        // the group even when extrusion throws.
        EvaluatorGroup combinedGroup = new EvaluatorGroup();
        try {
            JulianDate startTime;
            {
                // The start time is the start of the intersection of every base point's
                // availability, beginning from an infinite interval. All extrusion and area
                // lookups use this one time.
                TimeIntervalCollection availabilityCollection = TimeIntervalCollection.getInfinite();
                for (CoverageGridPoint baseGridPoint : twoDimensionalGridPoints) {
                    availabilityCollection = availabilityCollection.intersect(baseGridPoint.getPosition().getEvaluator(combinedGroup).getAvailabilityIntervals());
                }

                startTime = availabilityCollection.getStart();
            }

            // Height is the outer loop, so the output holds one full copy of the base grid per
            // height, in base grid order. For example, 100 base points and 3 heights give 300
            // points, with the second height at indices 100 to 199.
            for (double height : heightPoints) {
                for (CoverageGridPoint baseGridPoint : twoDimensionalGridPoints) {
                    Point extrudedPoint = extrudePoint(combinedGroup, baseGridPoint.getPosition(), startTime, height);

                    // The base weight carries over unchanged unless area weighting applies below.
                    Scalar extrudedWeight = baseGridPoint.getWeight();

                    ICoverageGridCell extrudedGridCell = null;
                    ICoverageGridCell baseGridCell = baseGridPoint.getCoverageGridCell();

                    EllipsoidSurfaceRegionCoverageGridCell baseEllipsoidSurfaceRegionCoverageGridCell = null;
                    if (baseGridCell instanceof EllipsoidSurfaceRegionCoverageGridCell) {
                        baseEllipsoidSurfaceRegionCoverageGridCell = (EllipsoidSurfaceRegionCoverageGridCell)baseGridCell;
                    }

                    if (baseEllipsoidSurfaceRegionCoverageGridCell != null) {
                        extrudedGridCell = extrudeSurfaceRegionGridCell(baseEllipsoidSurfaceRegionCoverageGridCell, startTime, height);
                    }

                    if (getUseCellAreaForWeight()) {
                        // Only base cells of type EllipsoidSurfaceRegionCoverageGridCell produce
                        // an extruded cell. Other points keep the base weight even with area
                        // weighting on. The area is copied from the base cell, so every height
                        // layer gets the same weight.
                        if (extrudedGridCell != null) {
                            // Measure 2 is the cell area.
                            extrudedWeight = Scalar.toScalar(PrimitiveHelper.getValueOrDefault(extrudedGridCell.scalarMeasure(startTime, 2)));
                        }                        
                    }

                    //Add the grid point to the collection.                    
                    if (getSaveGridCell() && baseGridPoint.getCoverageGridCell() != null) {
                        // The cell stored here is the extruded one, not the base cell.
                        threeDimensionalGridPoints.add(new CoverageGridPoint(extrudedPoint, extrudedWeight, extrudedGridCell, getReferenceFrame(), getCentralBody()));
                    } else {
                        threeDimensionalGridPoints.add(new CoverageGridPoint(extrudedPoint, extrudedWeight, getReferenceFrame(), getCentralBody()));
                    }
                }
            }
        } finally {
            DisposeHelper.dispose(combinedGroup);
        }

        return threeDimensionalGridPoints;
    }

    @Nonnull
    private final Point extrudePoint(@Nonnull EvaluatorGroup combinedGroup, @Nonnull Point baseGridPoint, @Nonnull JulianDate time, double height) {
        Point extrudedPoint;        
        PointCartographic baseCartographicPoint = (baseGridPoint instanceof PointCartographic ? (PointCartographic)baseGridPoint : null);
        if (baseCartographicPoint != null) {
            // Cartographic points stay cartographic, fixed to the central body, and need no
            // evaluation. The offset is added to their own height.
            Cartographic position = new Cartographic(baseCartographicPoint.getLocation().getLongitude(), baseCartographicPoint.getLocation().getLatitude(), baseCartographicPoint.getLocation().getHeight() + height);
            extrudedPoint = new PointCartographic(getCentralBody(), position);
        } else {
            // Other points are evaluated once at the start time and frozen as a fixed offset in
            // the grid's reference frame, so motion of the base point after that time is not
            // followed. The height offset is applied relative to the central body's shape.
            Cartographic basePosition = getCentralBody().getShape().cartesianToCartographic(baseGridPoint.getEvaluator(combinedGroup).evaluate(time));
            Cartographic position = new Cartographic(basePosition.getLongitude(), basePosition.getLatitude(), basePosition.getHeight() + height);
            Cartesian extrudedBasePosition = getCentralBody().getShape().cartographicToCartesian(position);
            extrudedPoint = new PointFixedOffset(getReferenceFrame(), extrudedBasePosition);
        }

        return extrudedPoint;
    }

    @Nonnull
    private final EllipsoidSurfaceRegionCoverageGridCell extrudeSurfaceRegionGridCell(@Nonnull EllipsoidSurfaceRegionCoverageGridCell baseGridCell, @Nonnull JulianDate time, double height) {
        ArrayList<Cartographic> extrudedGridCellBoundaryVertices = 
            IterableHelper.toList(IterableHelper.select(baseGridCell.getGridCellBoundaryVertices(), new Func2<Cartographic, Cartographic>(){public Cartographic invoke(Cartographic baseCartographicPoint){ 
                // Each vertex height is the value of getHeightRelativeToSurface at that longitude
                // and latitude, plus the offset. The base vertex's own height is not used.
                return new Cartographic(baseCartographicPoint.getLongitude(), baseCartographicPoint.getLatitude(), getHeightRelativeToSurface(baseCartographicPoint.getLongitude(), baseCartographicPoint.getLatitude()) + height);
            }}));
        // Measure 2 is the cell area.
        double area = PrimitiveHelper.getValueOrDefault(baseGridCell.scalarMeasure(time, 2));
        // The base cell already holds at least three vertices, so the vertex count check cannot
        // fail here. The area is copied and is not recomputed for the new height.
        return new EllipsoidSurfaceRegionCoverageGridCell(extrudedGridCellBoundaryVertices, area, getCentralBody().getShape());
    }
}
