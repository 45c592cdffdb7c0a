package agi.foundation.coverage;

import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.AxesEastNorthUp;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.discrete.CentralBodyCoverageGrid;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.geometry.discrete.ICoverageGrid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.platforms.Platform;

import javax.annotation.Nonnull;

/**
 * A definition of Continuous Coverage for one or more 
 * {@link CoverageAssetDefinition} objects.
 * <p>
 * Every location within coverage grid is expressed through a single parameterized {@link Platform#getLocationPoint() location point} and its 
 * {@link Platform#getOrientationAxes() orientation axes} will be set to that grid point's location.
 *  </p>
 * <p>See {@link BaseCoverageDefinition} for more information on how the Coverage includes multiple CoverageAssetDefinition.</p>
 * <p>Please see {@link BaseCoverageDefinition}, {@link CoverageGrid}, and {@link CoverageAssetDefinition}
 * to more completely understand the requirements and configuration of coverage computations.</p>
 */
public class ParameterizedSpatiallyPartitionedCoverageDefinition extends ContinuousCoverageDefinition
{
    /** 
    * Initializes a new instance of the {@link ParameterizedSpatiallyPartitionedCoverageDefinition} class.
     */
    public ParameterizedSpatiallyPartitionedCoverageDefinition()
    {
    }

    /**
     * Initializes a new instance of the {@link ParameterizedSpatiallyPartitionedCoverageDefinition} class to use the coverage grid specified.
     * @param grid The grid used to compute access.
     * @param addDefaultPlatform If true, grid point access is calculated at a grid point with the point's natural 
     * {@link AxesEastNorthUp} orientation, or the grid's reference frame axes if the grid has no central body.
     * If false, the default platform will not be added and users should 
     * set {@link #setGridPointPlaceholder(IServiceProvider) } before computation begins.
     */
    public ParameterizedSpatiallyPartitionedCoverageDefinition(@Nonnull ICoverageGrid grid, boolean addDefaultPlatform)
    {
        // No placeholder is set before this check. A null grid throws before any state changes.
        if (grid == null)
        {
            throw new ArgumentNullException("grid");
        }
        setGrid(grid);

        if (addDefaultPlatform)
        {
            // Installs a single platform that follows PointProxy, instead of one platform per grid
            // point.
            setDefaultGridPlatform();
        }
    }

    /** 
     * Initializes a new instance of the {@link ParameterizedSpatiallyPartitionedCoverageDefinition} by cloning another instance.     
     * @param source the source.
     * @param context the copy context that controls how the copy is performed.
     */
    protected ParameterizedSpatiallyPartitionedCoverageDefinition(@Nonnull ParameterizedSpatiallyPartitionedCoverageDefinition source, @Nonnull CopyContext context)
    {
        super(source, context);
    }

    /** Creates a new object that is a copy of the current instance.
     * @param context the copy context that controls how the copy is performed.
     * @return A new object that is a copy of this instance.
     */
    public Object clone(CopyContext context)
    {
        return new ParameterizedSpatiallyPartitionedCoverageDefinition(this, context);
    }

    /**
     * Gets whether the definition objects are the same.  Derived classes must override this
     * method if they define additional properties.
     * @param other The other definition.
     * @return True if the definition objects are the same; otherwise false.
     */
    @Override
    protected final boolean checkForSameDefinition(ContinuousCoverageDefinition other)
    {
        ParameterizedSpatiallyPartitionedCoverageDefinition otherDefinition = (other instanceof ParameterizedSpatiallyPartitionedCoverageDefinition) ? (ParameterizedSpatiallyPartitionedCoverageDefinition)other : null;
        // There are no fields of its own to compare. Identity comes from the base definition plus
        // the exact-class check below.
        return otherDefinition != null && checkForSameDefinition(otherDefinition);
    }

    /**
     * Gets whether the definition objects are the same.  Derived classes must override this
     * method if they define additional properties.
     * @param other The other definition.
     * @return True if the definition objects are the same; otherwise false.
     */
    protected boolean checkForSameDefinition(ParameterizedSpatiallyPartitionedCoverageDefinition other)
    {
        // This is an exact-class test, so it returns false for any subclass instance. Each
        // subclass must override it to compare its own state.
        return other != null && other.getClass() == ParameterizedSpatiallyPartitionedCoverageDefinition.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Only the class constant is added, since this class holds no state of its own.
        return HashCode.combine(1510630199, super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets the object to replace at every coverage grid point with a platform whose 
     * {@link Platform#getLocationPoint() } and {@link Platform#getOrientationAxes() } will be set to that grid point's location.
     * @return The service provider that has the Grid Point Placeholder.
     */
    public final IServiceProvider getGridPointPlaceholder()
    {
        return getGridPointService();
    }

    /**
     * Sets the object to replace at every coverage grid point with a platform whose Position and Orientation will be set to that grid point's location.
     * @param value The object whose {@link Point Position} and {@link Axes Orientation} will be automatically set at every grid point location during 
     * the coverage calculation.
     */
    public final void setGridPointPlaceholder(IServiceProvider value)
    {
        throwIfFrozen();
        // The placeholder is stored as the grid point service. A value other than
        // CoverageData.GridPointPlaceholder puts the discrete computation on its shared-query
        // path.
        setGridPointService(value);
    }

    /**
     * Gets the location and orientation object used to temporarily express a specific grid point location to all assets within the scenario.  If special care
     * is not taken to query Grid Point properties lazily, then care must be taken to ensure that Grid Point is not accessed in 
     * any other coverage related events.
     * @return The object whose {@link Point Position} and {@link Axes Orientation} will be automatically set at every grid point location during 
     * the coverage calculation.
     */
    public final Point getGridPoint()
    {
        // Returns the same PointProxy object on every call. Platforms built on it follow whatever
        // grid point the proxy is set to.
        return PointProxy;
    }

    /**
     * Checks that all the properties are valid for a coverage calculation.
     * @exception agi.foundation.PropertyInvalidException Thrown when GridPointPlaceholder is null.
     */
    @Override
    protected void validateProperties()
    {
        // The default constructor sets no placeholder. Computation fails here until one is set,
        // either directly or through the grid constructor.
        PropertyInvalidException.validateNonNull(getGridPointPlaceholder(), "GridPointPlaceholder");
        super.validateProperties();
    }

    @Override
    public CoverageGridPointWithResults createGridPoint(CoverageGridPoint gridPoint)
    {
        // No callback is attached. All grid points share the one placeholder instead of owning a
        // platform.
        return new CoverageGridPointWithResults(gridPoint);
    }

    private final void setDefaultGridPlatform()
    {
        ICoverageGrid grid = getGrid();
        CentralBodyCoverageGrid cbGrid = (grid instanceof CentralBodyCoverageGrid) ? (CentralBodyCoverageGrid)grid : null;
        if (cbGrid == null || cbGrid.getCentralBody() == null)
        {
            // The shared platform's axes are fixed to the grid's reference frame.
            setGridPointPlaceholder(createPlatformForAccessInReferenceFrame(getGrid()));
        }
        else
        {
            // The central body comes from the grid, not from the individual grid points.
            setGridPointPlaceholder(createPlatformForAccessInCentralBodyFrame(cbGrid));
        }
    }

    @Nonnull
    private final Platform createPlatformForAccessInCentralBodyFrame(@Nonnull CentralBodyCoverageGrid grid)
    {
        Platform oriented = new Platform();
        oriented.setLocationPoint(getGridPoint());
        // The East-North-Up axes are built on the proxy location, so the orientation moves with
        // whichever grid point is current.
        oriented.setOrientationAxes(new AxesEastNorthUp(grid.getCentralBody(), oriented.getLocationPoint()));
        return oriented;
    }

    @Nonnull
    private final Platform createPlatformForAccessInReferenceFrame(@Nonnull ICoverageGrid grid)
    {

        Platform platform = new Platform();
        platform.setLocationPoint(getGridPoint());
        // Fixed axes of the grid's reference frame, which are the same for every grid point.
        platform.setOrientationAxes(grid.getReferenceFrame().getAxes());
        return platform;
    }
}
