package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.AccessQuery;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.geometry.discrete.ICoverageGrid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.Nonnull;

/**
 * Base class that contains common properties for coverage definitions.
 */
public abstract class BaseCoverageDefinition extends DefinitionalObject {

	/**
	 * Initializes a new instance of the BaseCoverageDefinition class.
	 */
	@Deprecated
	@Internal
	public BaseCoverageDefinition() {
		// Defaults: the filter needs at least one asset, and multithreading is on. Grid and grid
		// point service start null and must be set before validateProperties passes.
		ComponentLibrary.getSpatial().validateLicense();
		m_assetDefinitions = new ArrayList<AssetDefinition>();
		m_filter = new CoverageFilter(CoverageFilterType.AT_LEAST_N, 1);
		m_isMultithreaded = true;
		m_useDefaultGridPointPlatform = false;

		PointProxy = new ProxyCoveragePoint();
	}

	/**
	 * Deep Copy constructor
	 */
	@Deprecated
	@Internal
	public BaseCoverageDefinition(@Nonnull BaseCoverageDefinition other, @Nonnull CopyContext context) {
		super(other, context);
		m_filter = context.<CoverageFilter> updateReference(other.m_filter);
		m_grid = context.<ICoverageGrid> updateReference(other.m_grid);
		m_gridPointService = context.<IServiceProvider> updateReference(other.m_gridPointService);
		m_isMultithreaded = other.m_isMultithreaded;
		m_useDefaultGridPointPlatform = other.m_useDefaultGridPointPlatform;
		// The context may map the list to itself.
		m_assetDefinitions = context.<ArrayList<AssetDefinition>> updateReference(other.m_assetDefinitions);

		// In that case a new list is made, so adding or removing assets on the copy leaves the
		// original's list alone. The AssetDefinition items are still shared.
		if (ObjectHelper.referenceEquals(m_assetDefinitions, other.m_assetDefinitions)) {
			m_assetDefinitions = new ArrayList<AssetDefinition>(m_assetDefinitions);
		}

		// The proxy point is cloned unless the context already maps it.
		PointProxy = context.cloneIfNotMapped(other.PointProxy);
	}

	/**
	 * Checks for same definition.
	 *
	 * @param other
	 * 		The other instance.
	 * @return True if definition objects have same definition.
	 */
	@Override
	protected final boolean checkForSameDefinition(DefinitionalObject other) {

		BaseCoverageDefinition otherRigorous = other instanceof BaseCoverageDefinition ? (BaseCoverageDefinition)other : null;
		// Every field compared here also feeds computeCurrentDefinitionHashCode. The abstract
		// overload runs last, for subclass fields.
		return (otherRigorous != null
		        && areSameDefinition(m_isMultithreaded, otherRigorous.m_isMultithreaded)
				&& areSameDefinition(m_useDefaultGridPointPlatform, otherRigorous.m_useDefaultGridPointPlatform)
		        && DefinitionalObject.collectionItemsAreSameDefinition(m_assetDefinitions, otherRigorous.m_assetDefinitions)
				&& areSameDefinition(m_filter, otherRigorous.m_filter)
				&& areSameDefinition(m_grid, otherRigorous.m_grid)
				&& areSameDefinition(m_gridPointService, otherRigorous.m_gridPointService)
				&& areSameDefinition(PointProxy, otherRigorous.PointProxy)
		        && checkForSameDefinition(otherRigorous));
	}

	/**
	 * Checks for same definition at the derived-class level.
	 *
	 * @param other
	 * 		The other CoverageDefinition, known to be of the same type (same runtime type as this).
	 * @return True if definition objects have same definition at the derived-class level.
	 */
	protected abstract boolean checkForSameDefinition(BaseCoverageDefinition other);

	/**
	 * Computes the definition-based hash code of this object.
	 *
	 * @return A 32-bit signed integer hash code that is suitable for use in hashing algorithms and data structures such as a hash table.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode() {
		// Combines the same fields compared in checkForSameDefinition, seeded with a constant for
		// this type.
		return HashCode.combine(new int[] {
		        1510630167,
		        super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_isMultithreaded),
				getDefinitionHashCode(m_useDefaultGridPointPlatform),
				DefinitionalObject.getCollectionHashCode(m_assetDefinitions),
				DefinitionalObject.getDefinitionHashCode(m_filter),
		        DefinitionalObject.getDefinitionHashCode(m_grid),
				DefinitionalObject.getDefinitionHashCode(m_gridPointService),
				DefinitionalObject.getDefinitionHashCode(PointProxy)
		});
	}

	/**
	 * Enumerates the objects on which this object directly depends.
	 *
	 * @param enumerator
	 * 		An enumerator providing the direct dependencies.
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator) {
		super.enumerateDependencies(enumerator);
        enumerator.enumerate(PointProxy);
		enumerator.enumerateAnyObject(m_gridPointService);
		enumerator.enumerateCollection(m_assetDefinitions);
	}

	/**
	 * Called to freeze any aggregated IIntrinsicallyFreezable property objects.
	 */
	@Override
	protected void freezeAggregatedObjects() {
		super.freezeAggregatedObjects();
        // Freezing the definition also freezes the proxy point.
        PointProxy.freeze();
	}

	/**
	 * Validates this object
	 *
	 * @throws java.lang.IllegalStateException
	 * 		The object is invalid
	 */
	protected void validateProperties() {
		// Null properties are checked first, then that there is at least one asset, then that
		// there are no duplicates.
		PropertyInvalidException.validateNonNull(getGridPointService(), "GridPointService");
		PropertyInvalidException.validateNonNull(getGrid(), "Grid");
		PropertyInvalidException.validateNonNull(getFilter(), "Filter");

		if (getAssetDefinitions().size() == 0) {
			throw new IllegalStateException(Localization.getCoverageMustHaveOneAsset());
		}

		// Duplicates are found by reference on the asset object. Two definitions for the same
		// asset are rejected even if their queries differ.
		if (haveDuplicateAssets(getAssetDefinitions())) {
			throw new IllegalStateException(Localization.getCoverageDuplicateAssets());
		}
	}

	/**
	 * Creates a grid point for the location from this coverage definition.
	 * @param referencePoint The parent reference point
	 * @return The coverage point
	 */
	@Nonnull
	public abstract CoverageGridPointWithResults createGridPoint(CoverageGridPoint referencePoint);

	/**
	 * Gets the assets associated with this coverage definition
	 */
	@Nonnull
	public final Iterable<AssetDefinition> getAssets() {
		// A read-only view over the live list, so assets added later show through it.
		return Collections.unmodifiableList(getAssetDefinitions());
	}

	/**
	 * Gets the CoverageFilter to be evaluated against the list of asset results. This determines whether a point has coverage.
	 */
	public final CoverageFilter getFilter() {
		return m_filter;
	}

	/**
	 * Sets the CoverageFilter to be evaluated against the list of asset results. This determines whether a grid point has coverage or not.
	 */
	public final void setFilter(CoverageFilter value) {
		throwIfFrozen();
		m_filter = value;
	}

	private CoverageFilter m_filter;

	/**
	 * The grid which defines the locations at which to compute coverage.
	 */
	public final ICoverageGrid getGrid() {
		return m_grid;
	}

	/**
	 * Sets the grid which defines the locations at which to compute coverage.
	 */
	public final void setGrid(ICoverageGrid value) {
		throwIfFrozen();
		m_grid = value;
	}

	private ICoverageGrid m_grid;

	/**
	 * Service for creating coverage grid point objects from derived classes
	 */
	protected final IServiceProvider getGridPointService() {
		return m_gridPointService;
	}

	/**
	 * Service for creating coverage grid point objects from derived classes
	 */
	protected final void setGridPointService(IServiceProvider value) {
		throwIfFrozen();
		m_gridPointService = value;
	}

	private IServiceProvider m_gridPointService;

	/**
	 * Whether multithreading is allowed during computation.
	 *
	 */
	public final boolean getMultithreadCoverage() {
		return m_isMultithreaded;
	}

	/**
	 * Sets whether multithreading is allowed during computation.
	 *
	 */
	public final void setMultithreadCoverage(boolean value) {
		throwIfFrozen();
		m_isMultithreaded = value;
	}

	private boolean m_isMultithreaded;

	private boolean m_useDefaultGridPointPlatform;

	/**
	 * Adds the given asset to the list of asset definitions, used for coverage computation.
	 *
	 * @param asset
	 * 		The asset to add to the coverage definition
	 */
	public final void addAsset(AssetDefinition asset) {
		// Neither duplicates nor a frozen state are checked here; validateProperties reports
		// duplicates.
		getAssetDefinitions().add(asset);
	}

	/**
	 * Adds the given asset to the list of asset definitions, used for coverage computation.
	 *
	 * @param asset
	 * 		The object asset of which to compute coverage
	 * @param query
	 * 		The AccessQuery to compute access from the given coverage point to the asset.
	 */
	public final void addAsset(Object asset, AccessQuery query) {
		addAsset(new AssetDefinition(asset, query));
	}

	/**
	 * Adds the given range of assets to the list of asset definitions
	 *
	 * @param collection
	 * 		The collection of AssetDefinitions to add to this coverage definition
	 */
	public final void addAssetRange(@Nonnull Iterable<? extends AssetDefinition> collection) {
		ListHelper.addRange(getAssetDefinitions(), collection);
	}

	/**
	 * Removes the given asset from the list of assets
	 *
	 * @param asset
	 * 		The asset to remove
	 */
	public final void removeAsset(AssetDefinition asset) {
		getAssetDefinitions().remove(asset);
	}

	/**
	 * Removes all AssetDefinitions from this object that have the given asset object
	 *
	 * @param asset
	 * 		The asset to remove.
	 */
	public final void removeAsset(final Object asset) {
		ListHelper.removeAll(getAssetDefinitions(), new Predicate<AssetDefinition>() {
			@Override
			public boolean invoke(AssetDefinition item)
			{
				// Matches by reference, the same rule the duplicate check uses.
				return ObjectHelper.referenceEquals(item.getAssetObject(), asset);
			}
		});
	}

	/**
	 * Removes all of the assets from the list
	 */
	public final void removeAllAssets() {
		getAssetDefinitions().clear();
	}

	/**
	 * The definition objects for assets of which to compute coverage
	 */
	@Nonnull
	protected final ArrayList<AssetDefinition> getAssetDefinitions() {
		return m_assetDefinitions;
	}

	protected final void setAssetDefinitions(@Nonnull ArrayList<AssetDefinition> value) {
		m_assetDefinitions = value;
	}

	@Nonnull
	private ArrayList<AssetDefinition> m_assetDefinitions;

	/**
	 * Helper method for validating asset definitions
	 */
	@Deprecated
	@Internal
	public static boolean haveDuplicateAssets(@Nonnull ArrayList<AssetDefinition> assets) {
		// A pairwise scan that stops at the first match. An empty or single-item list returns
		// false.
		for (int i = 0; i < assets.size(); i++) {
			AssetDefinition resource = assets.get(i);
			for (int j = i + 1; j < assets.size(); j++) {
				if (ObjectHelper.referenceEquals(resource.getAssetObject(), assets.get(j).getAssetObject())) {
					return true;
				}
			}
		}
		return false;
	}

	@Deprecated
	@Internal
	public ProxyCoveragePoint PointProxy;
}
