package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.access.AccessQuery;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** The AssetDefinition defines a single asset that participates in a coverage definition and coverage computation. It contains both an asset and an AccessQuery to be used to compute coverage to a location with that asset. */
public class AssetDefinition extends DefinitionalObject
{
    /**
     * Initializes a new instance of the {@link AssetDefinition} class.
     * @param assetObject The object asset of which to compute coverage.
     * @param query The AccessQuery to compute access from the given coverage point to the asset.
     */
    public AssetDefinition(Object assetObject, AccessQuery query)
    {
        this(assetObject, query, false);
    }

    /**
     * Initializes a new instance of the {@link AssetDefinition} class.
     * @param assetObject The object asset of which to compute coverage.
     * @param query The AccessQuery to compute access from the given coverage point to the asset.
     * @param requiredForCoverage Whether this asset must have access (based on its access query) for a coverage point to be considered to have access.
     */
    public AssetDefinition(Object assetObject, AccessQuery query, boolean requiredForCoverage)
    {
        // The license check runs before any field is assigned.
        ComponentLibrary.getSpatial().validateLicense();
        m_assetObject = assetObject;
        m_query = query;
        m_isRequired = requiredForCoverage;
    }

    /** Creates a deep copy of another AssetDefinition. */
    protected AssetDefinition(@Nonnull AssetDefinition other, @Nonnull CopyContext context)
    {
        // The context decides whether the asset and query are mapped to copies or kept; the
        // required flag is a plain value and is copied directly.
        super(other, context);
        m_assetObject = context.updateReference(other.m_assetObject);
        m_isRequired = other.m_isRequired;
        m_query = context.updateReference(other.m_query);
    }

    /** Creates a deep copy of this AssetDefinition. */
    public Object clone(CopyContext context)
    {
        return new AssetDefinition(this, context);
    }

    /** Checks for same definition. */
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        AssetDefinition otherRigorous = other instanceof AssetDefinition ? (AssetDefinition)other : null;
        // Compares the asset, the query and the required flag, then defers to the typed overload
        // so that subclasses can compare their own fields.
        return (otherRigorous != null
                    && areSameDefinition(m_assetObject, otherRigorous.m_assetObject)
                    && areSameDefinition(m_query, otherRigorous.m_query)
                    && areSameDefinition(m_isRequired, otherRigorous.m_isRequired)
                    && checkForSameDefinition(otherRigorous));
    }

    /** Checks for same definition at the derived class level. */
    protected boolean checkForSameDefinition(@Nullable AssetDefinition otherRigorous)
    {
        // The exact-class test means a subclass instance never matches a plain AssetDefinition.
        // Subclasses that override this must add their own field comparisons.
        return otherRigorous != null && otherRigorous.getClass() == AssetDefinition.class;
    }

    /** Computes the definition-based hash code of this object. */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same three fields that checkForSameDefinition compares, so equal definitions
        // always get equal hash codes.
        return HashCode.combine(1981692014,
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_assetObject),
            getDefinitionHashCode(m_query),
            getDefinitionHashCode(m_isRequired));
        
    }
    
    /** Enumerates the objects on which this object directly depends. */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // The asset can be any object, so it goes through enumerateAnyObject; the query has a
        // known type.
        enumerator.enumerateAnyObject(m_assetObject);
        enumerator.enumerate(m_query);
    }

    /** The object for which coverage will be computed. */
    public final Object getAssetObject()
    {
        return m_assetObject;
    }
    
    /** The object for which coverage will be computed. */
    public final void setAssetObject(Object value)
    {
        // The setters throw once this definition is frozen.
        throwIfFrozen();
        m_assetObject = value;
    }
	private Object m_assetObject;
    
    /** The access query used to compute coverage for the asset. This should be a configured instance of an access to perform. */
    public final AccessQuery getAccessQuery()
    {
        return m_query;
    }
    
    /** The access query used to compute coverage for the asset. This should be a configured instance of an access to perform. */
    public final void setAccessQuery(AccessQuery value)
    {
        throwIfFrozen();
        m_query = value;
    }
	private AccessQuery m_query;
    
    /** True if asset is required during computation, false otherwise. */
    public final boolean getIsRequiredForCoverage()
    {
        return m_isRequired;
    }
    
    /** True if asset is required during computation, false otherwise. */
    public final void setIsRequiredForCoverage(boolean value)
    {
        throwIfFrozen();
        m_isRequired = value;
    }
	private boolean m_isRequired;
}
