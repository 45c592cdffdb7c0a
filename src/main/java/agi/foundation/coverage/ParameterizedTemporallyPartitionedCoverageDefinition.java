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
 * Parameterizable mutable definition for temporally partitioned coverage.
 */
public class ParameterizedTemporallyPartitionedCoverageDefinition extends DiscreteCoverageDefinition {
    /**
     * Constructs a definition.
     */
    public ParameterizedTemporallyPartitionedCoverageDefinition() {}

    /**
     * Constructs a definition.
     *
     * @param grid The coverage grid of this definition.
     * @param createDefaultGridPlatform Set to true to create a default grid point platform
     * for the grid; otherwise, set to false.
     */
    public ParameterizedTemporallyPartitionedCoverageDefinition(@Nonnull ICoverageGrid grid, boolean createDefaultGridPlatform) {
        // The grid is checked and stored before the default platform is built, because
        // setDefaultGridPlatform reads getGrid() to choose the platform's axes.
        if (grid == null) {
            throw new ArgumentNullException("grid");
        }
        setGrid(grid);
        if (createDefaultGridPlatform) {
            // When false, no grid point placeholder is set, and validateProperties will reject the
            // definition until setGridPointPlaceholder is called.
            setDefaultGridPlatform();
        }
    }

    /**
     * Initializes a new instance from an existing object.
     *
     * @param toCopy The existing object to be copied.
     * @param context The copy context.
     */
    protected ParameterizedTemporallyPartitionedCoverageDefinition(@Nonnull ParameterizedTemporallyPartitionedCoverageDefinition toCopy, @Nonnull CopyContext context) {
        super(toCopy, context);
    }

    public Object clone(CopyContext context) {
        return new ParameterizedTemporallyPartitionedCoverageDefinition(this, context);
    }

    /**
     * @see DiscreteCoverageDefinition#checkForSameDefinition(DiscreteCoverageDefinition)
     */
    @Override
    protected final boolean checkForSameDefinition(DiscreteCoverageDefinition ref) {
        // Any other definition type, or null, is never the same definition as this one.
        ParameterizedTemporallyPartitionedCoverageDefinition that = ref instanceof ParameterizedTemporallyPartitionedCoverageDefinition ? (ParameterizedTemporallyPartitionedCoverageDefinition)ref : null;
        return (that != null) && this.checkForSameDefinition(that);
    }

    /**
     * Returns a flag indicating whether the specified {@link ParameterizedTemporallyPartitionedCoverageDefinition} has the same definition as this one.
     *
     * @param other The {@link #ParameterizedTemporallyPartitionedCoverageDefinition(ParameterizedTemporallyPartitionedCoverageDefinition, CopyContext) instance} to check for equality.
     *
     * @return True if the specified instance has the same definition as this one; otherwise, false.
     */
    protected boolean checkForSameDefinition(ParameterizedTemporallyPartitionedCoverageDefinition other) {
        // The exact class is compared, so a subclass instance never matches even though this
        // method is not final.
        return (other != null) && other.getClass() == ParameterizedTemporallyPartitionedCoverageDefinition.class;
    }

    /**
     * @see DiscreteCoverageDefinition#computeCurrentDefinitionHashCode()
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The constant keeps this type's hash apart from other definitions that share the base
        // hash.
        return HashCode.combine(
            1510630299,
            super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets the placeholder for a coverage grid point.
     *
     * @return Gets the placeholder for a coverage grid point.
     */
    public final IServiceProvider getGridPointPlaceholder() {
        return getGridPointService();
    }

    /**
     * Sets the placeholder for a coverage grid point.
     *
     * @param value The placeholder for a coverage grid point.
     */
    public final void setGridPointPlaceholder(IServiceProvider value) {
        // A frozen definition cannot change its placeholder; the check runs before the service is
        // replaced.
        throwIfFrozen();
        setGridPointService(value);
    }

    /**
     * Gets the location of the grid point.
     *
     * @return The location of the grid point.
     */
    public final Point getGridPoint() {
        // Both default platforms use this point as their location, so the platform moves with
        // whatever grid point is being evaluated.
        return PointProxy;
    }

    @Override
    protected void validateProperties() {
        // The placeholder is checked before the base validation runs, so a missing placeholder is
        // the error reported first.
        PropertyInvalidException.validateNonNull(getGridPointPlaceholder(), "GridPointPlaceholder");
        super.validateProperties();
    }

    @Override
    public CoverageGridPointWithResults createGridPoint(@Nonnull CoverageGridPoint source) {
        return new CoverageGridPointWithResults(source);
    }

    /**
     * Sets the default coverage grid point.
     */
    private void setDefaultGridPlatform() {
        // Only a central body grid that has a central body gets East North Up axes; every other
        // grid, including one with a null central body, falls back to its reference frame axes.
        CentralBodyCoverageGrid centralBodyGrid = getGrid() instanceof CentralBodyCoverageGrid ? (CentralBodyCoverageGrid)getGrid() : null;
        if (centralBodyGrid == null || centralBodyGrid.getCentralBody() == null) {
            setGridPointPlaceholder(createPlatformForAccessInReferenceFrame(getGrid()));
        } else {
            setGridPointPlaceholder(createPlatformForAccessInCentralBodyFrame(centralBodyGrid));
        }
    }

    /**
     * Creates a coverage grid point in central body East North Up frame.
     *
     * @param grid Creates the grid platform for the specified grid.
     *
     * @return Creates a coverage grid point in central body East North Up frame.
     */
    @Nonnull
    private Platform createPlatformForAccessInCentralBodyFrame(@Nonnull CentralBodyCoverageGrid grid) {
        Platform gridPoint = new Platform();
        // The location must be set first, because the East North Up axes on the next line are
        // built from this platform's location point.
        gridPoint.setLocationPoint(this.getGridPoint());
        gridPoint.setOrientationAxes(new AxesEastNorthUp(grid.getCentralBody(), gridPoint.getLocationPoint()));
        return gridPoint;
    }

    /**
     * Creates a coverage grid point in the grid's reference frame.
     *
     * @param grid Creates the grid platform for the specified grid.
     *
     * @return Creates a coverage grid point in the grid's reference frame.
     */
    @Nonnull
    private Platform createPlatformForAccessInReferenceFrame(@Nonnull ICoverageGrid grid) {
        Platform gridPoint = new Platform();
        gridPoint.setLocationPoint(this.getGridPoint());
        // The orientation uses the grid's reference frame axes, so it does not depend on where the
        // grid point is.
        gridPoint.setOrientationAxes(grid.getReferenceFrame().getAxes());
        return gridPoint;
    }
}
