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
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.platforms.Platform;

import javax.annotation.Nonnull;

/**
 * A definition of Basic Discrete Coverage, for one or more 
 * {@link CoverageAssetDefinition} objects, that is computed using specific time steps.
 * <p>
 * Every location within coverage grid contains its own {@link Platform}
 * whose {@link Platform#getLocationPoint() } and {@link Platform#getOrientationAxes() } will 
 * be set to that grid point's location.
 * </p>
 * <p>See {@link BaseCoverageDefinition} for more information on how the Coverage includes multiple CoverageAssetDefinition.</p>
 * <p>Please see {@link DiscreteCoverageDefinition} and {@link BaseCoverageDefinition}, {@link CoverageGrid}, and {@link CoverageAssetDefinition}
 * to more completely understand the requirements and configuration of coverage computations.</p>
 */
public class MaterializedTemporallyPartitionedCoverageDefinition extends DiscreteCoverageDefinition
{
    // Creates the platform that represents each grid point.
    private CoverageGridPointCreationCallback m_gridPointCreationCallback;

    /**
     * Initializes a new instance of the {@link MaterializedTemporallyPartitionedCoverageDefinition} class.
     */
    public MaterializedTemporallyPartitionedCoverageDefinition()
    {
        // Installs CoverageData.GridPointPlaceholder. The discrete computation then treats each
        // grid point as isolated: it builds one query per point, and the results carry no template
        // or proxy.
        setGridPointService(CoverageData.GridPointPlaceholder);
    }

    /**
     * Initializes a new instance of the {@link MaterializedTemporallyPartitionedCoverageDefinition} class.
     * @param grid The grid used to compute access.
     * @param addDefaultPlatform If true, grid point access is calculated at a grid point with the point's natural 
     * {@link AxesEastNorthUp} orientation, or the grid's reference frame axes if the grid has no central body.
     * If false, the default platform will not be added and users should 
     * set {@link #setGridPointCreationCallback(CoverageGridPointCreationCallback) } before computation begins.
     */
    public MaterializedTemporallyPartitionedCoverageDefinition(@Nonnull ICoverageGrid grid, boolean addDefaultPlatform)
    {
        // this() must run first so the placeholder is installed. A null grid still throws
        // afterwards.
        this();

        if (grid == null)
        {
            throw new ArgumentNullException("grid");
        }
        // The grid must be set before setDefaultGridPlatform, which reads getGrid() to choose the
        // orientation.
        setGrid(grid);

        // When false, the callback stays null and computation fails validation until
        // setGridPointCreationCallback is called.
        if (addDefaultPlatform)
        {
            setDefaultGridPlatform();
        }
    }

    /**
     * Initializes a new instance of the {@link MaterializedTemporallyPartitionedCoverageDefinition} class and initializes it with 
     * the callback {@link CoverageGridPointCreationCallback} specified.
     * @param createGridPointCallback the callback to create the grid point.
     */
    public MaterializedTemporallyPartitionedCoverageDefinition(CoverageGridPointCreationCallback createGridPointCallback)
    {
        // Repeats the default constructor's setup instead of chaining to it. No grid is set, and a
        // null callback is only caught at validation.
        setGridPointService(CoverageData.GridPointPlaceholder);
        m_gridPointCreationCallback = createGridPointCallback;
    }

    /** 
     * Initializes a new instance of the {@link MaterializedTemporallyPartitionedCoverageDefinition} by cloning another instance.
     * @param source the other instance.
     * @param context the copy context.
     */
    protected MaterializedTemporallyPartitionedCoverageDefinition(@Nonnull MaterializedTemporallyPartitionedCoverageDefinition source, @Nonnull CopyContext context)
    {
        super(source, context);
        // The copy context decides whether the clone shares the source callback or gets a
        // replacement. The cast assumes the result is still a CoverageGridPointCreationCallback.
        m_gridPointCreationCallback = (CoverageGridPointCreationCallback)context.updateReference(source.m_gridPointCreationCallback);
    }

    /** Creates a new object that is a copy of the current instance.
     * @param context the copy context that controls how the copy is performed.
     * @return A new object that is a copy of this instance.
     */
    public Object clone(CopyContext context)
    {
        // Always builds this exact class. A subclass needs its own copy constructor and clone to
        // keep its type and state.
        return new MaterializedTemporallyPartitionedCoverageDefinition(this, context);
    }

    /**
     * Gets whether the definition objects are the same.  Derived classes must override this
     * method if they define additional properties.
     * @param other The other definition.
     * @return True if the definition objects are the same; otherwise false.
     */
    @Override
    protected final boolean checkForSameDefinition(DiscreteCoverageDefinition other)
    {
        // The cast selects the overload below, so this does not recurse. The callbacks must match
        // by areSameDefinition before the subclass check.
        MaterializedTemporallyPartitionedCoverageDefinition otherDefinition = (other instanceof MaterializedTemporallyPartitionedCoverageDefinition) ? (MaterializedTemporallyPartitionedCoverageDefinition)other : null;
        return otherDefinition != null && areSameDefinition(m_gridPointCreationCallback, otherDefinition.m_gridPointCreationCallback) && checkForSameDefinition(otherDefinition);
    }

    /**
     * Gets whether the definition objects are the same.  Derived classes must override this
     * method if they define additional properties.
     * @param other The other definition.
     * @return True if the definition objects are the same; otherwise false.
     */
    protected boolean checkForSameDefinition(MaterializedTemporallyPartitionedCoverageDefinition other)
    {
        // This is an exact-class test, so it returns false for any subclass instance. Each
        // subclass must override it to compare its own state.
        return other != null && other.getClass() == MaterializedTemporallyPartitionedCoverageDefinition.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The callback takes part in equality, so its hash is combined here together with the base
        // hash.
        return HashCode.combine(1510630288, DefinitionalObject.getDefinitionHashCode(m_gridPointCreationCallback), super.computeCurrentDefinitionHashCode());
    }

    /**
     * Gets the object to replace at every coverage grid point with a platform whose 
     * {@link Platform#getLocationPoint() } and {@link Platform#getOrientationAxes() } will be set to that grid point's location.
     * @return The service provider that has the Grid Point Placeholder.
     */
    public final IServiceProvider getGridPointPlaceholder()
    {
        // This is always the shared placeholder, so the discrete computation always takes the
        // per-point query path for this class.
        return getGridPointService();
    }

    /**
     * Gets the callback used to create the grid point platform.
     * @return The callback used to create the grid point platform.
     */
    public final CoverageGridPointCreationCallback getGridPointCreationCallback()
    {
        return m_gridPointCreationCallback;
    }

    /**
     * Sets the callback used to create the grid point platform.
     * @param value The callback used to create the grid point platform.
     */
    public final void setGridPointCreationCallback(CoverageGridPointCreationCallback value)
    {
        throwIfFrozen();
        m_gridPointCreationCallback = value;
    }

    /**
     * Checks that all the properties are valid for a coverage calculation.
     * @exception agi.foundation.PropertyInvalidException Throws PropertyInvalidException if GridPointCreationCallback is null.
     */
    @Override
    protected void validateProperties()
    {
        // Checked before the base validation, so a null callback is reported first.
        PropertyInvalidException.validateNonNull(getGridPointCreationCallback(), "GridPointCreationCallback");
        super.validateProperties();
    }

    @Override
    public CoverageGridPointWithResults createGridPoint(@Nonnull CoverageGridPoint computedGridPoint)
    {
        // Each grid point carries the callback, which builds that point's own platform.
        return new CoverageGridPointWithResults(computedGridPoint, getGridPointCreationCallback());
    }  
    
     /**
      * A CentralBodyCoverageGrid with a central body gets East-North-Up axes. Any other grid, or
      * one with a null central body, gets its reference frame's axes. The method name and
      * parameter types given to each callback describe the static method its invoke calls, so
      * rename them together.
      */
     private final void setDefaultGridPlatform()
     {
        ICoverageGrid grid = getGrid();
        CentralBodyCoverageGrid cbGrid = (grid instanceof CentralBodyCoverageGrid) ? (CentralBodyCoverageGrid)grid : null;
        if (cbGrid == null || cbGrid.getCentralBody() == null)
        {
            setGridPointCreationCallback(new CoverageGridPointCreationCallback(MaterializedTemporallyPartitionedCoverageDefinition.class, "createPlatformForAccessInReferenceFrame", new Class[]{CoverageGridPointWithResults.class})
            {
                @Override
                public IServiceProvider invoke(CoverageGridPointWithResults gridPointData)
                {
                    return createPlatformForAccessInReferenceFrame(gridPointData);
                }
            });
        }
        else
        {
            setGridPointCreationCallback(new CoverageGridPointCreationCallback(MaterializedTemporallyPartitionedCoverageDefinition.class, "createPlatformForAccessInCentralBodyFrame", new Class[]{CoverageGridPointWithResults.class})
            {
                @Override
                public IServiceProvider invoke(CoverageGridPointWithResults gridPointData)
                {
                    return createPlatformForAccessInCentralBodyFrame(gridPointData);
                }
            });
        }
     }

     @Nonnull
     private static Platform createPlatformForAccessInCentralBodyFrame(@Nonnull CoverageGridPointWithResults gridPointData)
     {
        CoverageGridPoint gridPoint = gridPointData.getCoverageGridPoint();
        Point point = gridPoint.getPosition();
        
        // The axes come from the grid point's own central body and position. Location and
        // orientation share the same Point.
        AxesEastNorthUp oriented = new AxesEastNorthUp(gridPoint.getCentralBody(), point);
        Platform orientedPlatform = new Platform();
        orientedPlatform.setLocationPoint(point);
        orientedPlatform.setOrientationAxes(oriented);
        return orientedPlatform;
     }

     @Nonnull
     private static Platform createPlatformForAccessInReferenceFrame(@Nonnull CoverageGridPointWithResults gridPointData)
     {
         CoverageGridPoint gridPoint = gridPointData.getCoverageGridPoint();

         Platform orientedPlatform = new Platform();
         orientedPlatform.setLocationPoint(gridPoint.getPosition());
         // Fixed axes of the grid point's reference frame, with no local East-North-Up rotation.
         orientedPlatform.setOrientationAxes(gridPoint.getReferenceFrame().getAxes());
         return orientedPlatform;
     }
}
