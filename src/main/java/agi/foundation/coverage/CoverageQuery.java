package agi.foundation.coverage;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.infrastructure.AccessQueryReplacementCopyContext;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Holds a placeholder service provider, a list of assets, a filter and an optional grid point.
 * When a grid point is given, getEvaluator swaps the placeholder for that grid point's access
 * object inside every asset before building the evaluator.
 */
@Deprecated
@Internal
public final class CoverageQuery extends DefinitionalObject
{
    //region Constructors

    public CoverageQuery(IServiceProvider placeholder)
    {
        this(placeholder, new ArrayList<AssetDefinition>());
    }

    public CoverageQuery(IServiceProvider placeholder, ArrayList<AssetDefinition> assets)
    {
        // When no filter is passed, the query uses AT_LEAST_N with a count of 1. When no assets
        // are passed, it starts from an empty list that addAsset can fill until the object is
        // frozen.
        this(placeholder, assets, new CoverageFilter(CoverageFilterType.AT_LEAST_N, 1));
    }

    public CoverageQuery(IServiceProvider placeholder, ArrayList<AssetDefinition> assets, CoverageFilter filter)
    {
        // These constructors leave the grid point null, so isParameterized returns true and
        // getEvaluator passes the placeholder through unchanged.
        m_placeholder = placeholder;
        // The list is copied, so later addAsset calls do not change the caller's list, and later
        // changes to the caller's list do not reach this query. The asset objects themselves are
        // shared.
        m_assets = new ArrayList<AssetDefinition>(assets);
        m_filter = filter;
    }

    public CoverageQuery(CoverageGridPointWithResults coverageGridPointWithResults, IServiceProvider placeholder)
    {
        this(coverageGridPointWithResults, placeholder, new ArrayList<AssetDefinition>());
    }

    public CoverageQuery(CoverageGridPointWithResults coverageGridPointWithResults, IServiceProvider placeholder,
                                ArrayList<AssetDefinition> assets)
    {
        this(coverageGridPointWithResults, placeholder, assets, new CoverageFilter(CoverageFilterType.AT_LEAST_N, 1));
    }

    public CoverageQuery(CoverageGridPointWithResults coverageGridPointWithResults, IServiceProvider placeholder,
                               ArrayList<AssetDefinition> assets, CoverageFilter filter)
    {
        m_coverageGridPointWithResults = coverageGridPointWithResults;
        m_placeholder = placeholder;
        m_assets = new ArrayList<AssetDefinition>(assets);
        m_filter = filter;
    }

    private CoverageQuery(@Nonnull CoverageQuery query, @Nonnull CopyContext context)
    {
        super(query, context);

        // Every reference goes through the context so that a copy context can substitute objects.
        // The copy gets its own asset list, with each asset updated through the context.
        m_coverageGridPointWithResults = (CoverageGridPointWithResults)context.
                updateReference(query.m_coverageGridPointWithResults);
        m_placeholder = (IServiceProvider)context.updateReference(query.m_placeholder);
        m_assets = new ArrayList<AssetDefinition>();
        for (AssetDefinition asset : query.m_assets)
        {
            m_assets.add(context.updateReference(asset));
        }
        m_filter = (CoverageFilter)context.updateReference(query.m_filter);
    }

    //endregion

    //region CoverageQuery Members

    /**
     returns a copy of this {@link CoverageQuery}.

     @param context Context to use to update objects referenced within the returned object.
     @return A copy of this {@link CoverageQuery}.
     */
    public Object clone(CopyContext context)
    {
        return new CoverageQuery(this, context);
    }

    //endregion

    //region DefinitionalObject Overrides

    protected boolean checkForSameDefinition(DefinitionalObject definitionalObject)
    {
        // A null argument or one of another type is never the same definition.
        CoverageQuery queryObject = definitionalObject instanceof CoverageQuery ? (CoverageQuery)definitionalObject : null;
        return queryObject != null && areSameDefinition(m_coverageGridPointWithResults,
                        queryObject.m_coverageGridPointWithResults) && areSameDefinition(m_placeholder,
                        queryObject.m_placeholder) && DefinitionalObject.collectionItemsAreSameDefinition(m_assets,
                        queryObject.m_assets) && areSameDefinition(m_filter, queryObject.m_filter);
    }

    protected int computeCurrentDefinitionHashCode()
    {
        // This combines the same four fields that checkForSameDefinition compares. If a field is
        // added to one of them, add it to the other as well.
        return HashCode.combine(new int[]
        { -1656571811, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(
                m_placeholder), getDefinitionHashCode(m_coverageGridPointWithResults), getCollectionHashCode(
                m_assets), getDefinitionHashCode(m_filter) });
    }

    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Only the placeholder and the assets are enumerated. The grid point and the filter are
        // not.
        enumerator.enumerateAnyObject(m_placeholder);
        enumerator.enumerateCollection(m_assets);
    }

    //endregion

    //region Public Properties

    /**
     Gets the number of assets in this {@link CoverageQuery}.
     */
    public final int getNumberOfAssets()
    {
        return m_assets.size();
    }

    /**
     Gets the filter applied by this {@link CoverageQuery}.
     */
    public final CoverageFilter getFilter()
    {
        return m_filter;
    }

    /**
     Sets the filter applied by this {@link CoverageQuery}.
     */
    public final void setFilter(CoverageFilter value)
    {
        throwIfFrozen();
        m_filter = value;
    }

    //endregion

    //region Public Methods

    /**
     Add an asset to the coverage constraint.

     @param asset The {@link AssetDefinition} of the asset to add.
     */
    public final void addAsset(AssetDefinition asset)
    {
        throwIfFrozen();
        m_assets.add(asset);
    }

    public final boolean isParameterized()
    {
        return m_coverageGridPointWithResults == null;
    }

    /**
     Gets an {@link CoverageQueryEvaluator} for this coverage query.
     @param group {@link EvaluatorGroup} that allows caching between multiple related evaluators.
     @return A configured {@link CoverageQueryEvaluator} ready to be evaluated.
     */
    @Nonnull
    public final CoverageQueryEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
    {

        IServiceProvider placeholderValue;
        ArrayList<AssetDefinition> assets = m_assets;

        // When a grid point is known, its access object is used in place of the placeholder.
        if (m_coverageGridPointWithResults != null)
        {
            // In this branch the grid point's access object replaces the placeholder.
            placeholderValue = m_coverageGridPointWithResults.getGridPointForAccess();

            // Each asset is cloned through this context into a new list, and the evaluator is
            // built from it. The query's own list is left as it is.
            AccessQueryReplacementCopyContext context = new AccessQueryReplacementCopyContext(placeholderValue, m_placeholder);

            // Replace the placeholder in all of the assets of the query.
            assets = new ArrayList<AssetDefinition>();
            for (int i = 0; i < m_assets.size(); i++)
            {
                assets.add((AssetDefinition)m_assets.get(i).clone(context));
            }

        }
        else
        {
            placeholderValue = m_placeholder;
        }

        // The evaluator is created through the group so that the group can cache it. The callback
        // names the static factory and its parameter types.
        return group.<CoverageQueryEvaluator, ArrayList<AssetDefinition>, IServiceProvider, CoverageFilter>
                createEvaluator(new EvaluatorGroup.Callback3<CoverageQueryEvaluator, ArrayList<AssetDefinition>, IServiceProvider, CoverageFilter>(CoverageQueryEvaluator.class, "createEvaluator", EvaluatorGroup.class, ArrayList.class, IServiceProvider.class, CoverageFilter.class) {
                    @Override
                    public CoverageQueryEvaluator invoke(EvaluatorGroup group, ArrayList<AssetDefinition> assets, IServiceProvider baseObject, CoverageFilter filter) {
                        return CoverageQueryEvaluator.createEvaluator(group, assets, baseObject, filter);
                    }
                }, assets, placeholderValue, m_filter);
    }

    //endregion

    //region Private Members

    private CoverageGridPointWithResults m_coverageGridPointWithResults;
    private IServiceProvider m_placeholder; ///< When a grid point is known, this value is replaced with the grid point's access object.
    private ArrayList<AssetDefinition> m_assets;
    private CoverageFilter m_filter;

    //endregion
}
