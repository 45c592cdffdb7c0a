package agi.foundation.geometry.discrete;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidSurfaceRegion;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Uses an existing {@link CoverageGrid} and only keeps points that are contained by the specified regions.
 *
 */
public class IntersectionWithSurfaceRegionsCoverageGrid extends CentralBodyCoverageGrid
{
    /**
     * Initializes a new instance of the {@link IntersectionWithSurfaceRegionsCoverageGrid} class.
     * @param gridPointGenerator The generator for the initial set of points.
     * This grid generator must specify a grid based on the same shape as
     * the supplied {@code intersectingRegions}.
     * @param intersectingRegions The intersecting regions.
     */
    public IntersectionWithSurfaceRegionsCoverageGrid(@Nonnull CentralBodyCoverageGrid gridPointGenerator,
        EllipsoidSurfaceRegion... intersectingRegions)
    {
        // The null check runs inside the argument to super because Java requires the super call
        // first. getCentralBody() would otherwise fail before any argument check.
        super(getReferenceCentralBody(gridPointGenerator));
        validateRegions(gridPointGenerator, intersectingRegions);

        m_gridPointProvider = gridPointGenerator;
        m_surfaceRegions = intersectingRegions;
    }

    private static CentralBody getReferenceCentralBody(@Nonnull CentralBodyCoverageGrid gridPointGenerator)
    {
        if (gridPointGenerator == null)
        {
            throw new ArgumentNullException("gridPointProvider");
        }
        else
        {
            return gridPointGenerator.getCentralBody();
        }
    }

    private static void validateRegions(@Nonnull CentralBodyCoverageGrid gridPointGenerator,
        @Nonnull EllipsoidSurfaceRegion[] intersectingRegions)
    {
        // A null array is rejected, but an empty one is allowed; with no regions no point passes,
        // and the result is empty.
        if (intersectingRegions == null)
        {
            throw new ArgumentNullException("intersectingRegions");
        }
        for (EllipsoidSurfaceRegion region : intersectingRegions)
        {
            if (region == null)
            {
                throw new ArgumentNullException("intersectingRegions");
            }
            // This is a reference comparison: a region on an equal but distinct ellipsoid instance
            // is rejected.
            if (gridPointGenerator.getCentralBody().getShape() != region.getReferenceSurface())
            {
                throw new IllegalStateException(
                    Localization.getGeneratorAndDownSelectorMustHaveSameReferenceFrame());
            }
        }
    }

    /**
     * Initializes a new instance of the {@link IntersectionWithSurfaceRegionsCoverageGrid} class.
     * @param terrain The reference {@link TerrainProvider} for computing height.
     * @param gridPointProvider The provider of the initial set of grid points used to intersect.
     * @param intersectingRegions The intersecting regions.
     */
    public IntersectionWithSurfaceRegionsCoverageGrid(@Nonnull TerrainProvider terrain,
        @Nonnull CentralBodyCoverageGrid gridPointProvider, EllipsoidSurfaceRegion... intersectingRegions)
    {
        super(getReferenceCentralBody(gridPointProvider), terrain);
        validateRegions(gridPointProvider, intersectingRegions);

        m_gridPointProvider = gridPointProvider;
        m_surfaceRegions = intersectingRegions;
    }

    private CentralBodyCoverageGrid m_gridPointProvider;
    /**
     * Gets the grid point generator used to supply the initial set of points.
     * @return The grid point generator used to supply the initial set of points.
     */
    public final CentralBodyCoverageGrid getGridPointProvider()
    {
        return m_gridPointProvider;
    }

    private EllipsoidSurfaceRegion[] m_surfaceRegions;
    /**
     * Gets the {@link EllipsoidSurfaceRegion}s which are used to filter grid points.
     * @return The {@link EllipsoidSurfaceRegion}s which are used to filter grid points.
     */
    public final Iterable<EllipsoidSurfaceRegion> getSurfaceRegions()
    {
        return ArrayHelper.arrayAsList(m_surfaceRegions);
    }

    /**
     * Filters the grid provider's generated grid points based on the defined {@link EllipsoidSurfaceRegion}s.
     * @return A list of {@link CoverageGridPoint}.
     * @see CoverageGrid
     * @see CoverageGridPoint
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints()
    {
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
        if (getReferenceTerrain() != null && getReferenceTerrain().getShape() != getCentralBody().getShape())
        {
            throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
        }

        Ellipsoid referenceEllipsoid = getCentralBody().getShape();

        // The provider regenerates its points on every call.
        List<CoverageGridPoint> preliminaryGridPoints = m_gridPointProvider.generateGridPoints();
        List<CoverageGridPoint> gridPoints = new ArrayList<CoverageGridPoint>();

        EvaluatorGroup evaluatorGroup = new EvaluatorGroup();
        try
        {
            // Starting from infinite availability and intersecting every point's availability
            // gives the interval in which all positions can be evaluated. Its start is the single
            // instant used to locate non-cartographic points.
            TimeIntervalCollection availability = TimeIntervalCollection.getInfinite();
            for (CoverageGridPoint prelimGridPoint : preliminaryGridPoints)
            {
                availability = availability.intersect(
                    prelimGridPoint.getPosition().getEvaluator(evaluatorGroup).getAvailabilityIntervals());
            }
            JulianDate startTime = availability.getStart();

            for (CoverageGridPoint prelimGridPoint : preliminaryGridPoints)
            {
                for (EllipsoidSurfaceRegion region : m_surfaceRegions)
                {
                    Point position = prelimGridPoint.getPosition();
                    // A PointCartographic is read directly. Other points are evaluated once at
                    // startTime and converted on this grid's ellipsoid, so a moving point is
                    // tested only at that instant.
                    PointCartographic positionCartographic = position instanceof PointCartographic
                        ? (PointCartographic)position
                        : null;

                    Cartographic location;
                    if (positionCartographic != null)
                    {
                        location = positionCartographic.getLocation();
                    }
                    else
                    {
                        Cartesian cartesianPosition = prelimGridPoint.getPosition()
                            .getEvaluator(evaluatorGroup).evaluate(startTime);
                        location = referenceEllipsoid.cartesianToCartographic(cartesianPosition);
                    }

                    // The break adds a point that lies in several overlapping regions only once.
                    if (region.isPointInsideRegion(location))
                    {
                        // If this grid's terrain differs from the terrain the provider used,
                        // recompute the point's height on this grid's terrain.
                        CoverageGridPoint gridPointToAdd = prelimGridPoint;
                        // Terrains are compared by reference. Without terrain on this grid, the
                        // provider's point is kept unchanged, including its height, reference
                        // frame and central body. A rebuilt point keeps the provider's weight and
                        // cell but takes this grid's frame and central body.
                        if (getReferenceTerrain() != null &&
                            getReferenceTerrain() != m_gridPointProvider.getReferenceTerrain())
                        {
                            Cartographic newLocation = new Cartographic(location.getLongitude(), location.getLatitude(),
                                getHeightRelativeToSurface(location.getLongitude(), location.getLatitude()));
                            gridPointToAdd = new CoverageGridPoint(new PointCartographic(getCentralBody(), newLocation),
                                prelimGridPoint.getWeight(), prelimGridPoint.getCoverageGridCell(),
                                getReferenceFrame(), getCentralBody());
                        }
                        gridPoints.add(gridPointToAdd);
                        break;
                    }
                }
            }
        }
        finally
        {
            // The evaluators share one group, which is disposed even when evaluation throws.
            DisposeHelper.dispose(evaluatorGroup);
        }

        return gridPoints;
    }
}
