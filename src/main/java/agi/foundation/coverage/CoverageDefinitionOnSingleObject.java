/*
 * Describes coverage of one target object by a list of assets, with a CoverageFilter that decides
 * how many assets must have access. The object holds the target, the asset list and the filter.
 * These three feed its copy constructor, definition equality, definition hash and dependency
 * enumeration. computeCoverage checks the filter and assets, builds an optimized
 * CoverageQueryEvaluator through EvaluatorGroup and evaluates it over the given intervals. The
 * evaluator is always disposed before returning.
 */
package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.AccessQuery;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.ObjectHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CoverageDefinitionOnSingleObject extends DefinitionalObject
{
    public CoverageDefinitionOnSingleObject()
    {
        // The license check runs before any field is set, so an unlicensed library fails at
        // construction.
        ComponentLibrary.getSpatial().validateLicense();

        m_assets = new ArrayList<AssetDefinition>();
        // By default a time counts as covered when at least one asset has access.
        m_filter = new CoverageFilter(CoverageFilterType.AT_LEAST_N, 1);
    }

    public CoverageDefinitionOnSingleObject(IServiceProvider coverageTarget)
    {
        // Chains to the default constructor so the license check, empty asset list and default
        // filter apply before the target is stored.
        this();
        m_coverageObject = coverageTarget;
    }

    protected CoverageDefinitionOnSingleObject(@Nonnull CoverageDefinitionOnSingleObject instance, @Nonnull CopyContext context)
    {
        super(instance, context);

        // updateReference may return either a copy or the same object, depending on the copy
        // context.
        m_coverageObject = context.updateReference(instance.m_coverageObject);
        m_filter = context.updateReference(instance.m_filter);
        m_assets = context.updateReference(instance.m_assets);
        // If the context kept the same list object, a new list holding the same asset references
        // is made. Adding or removing assets on the copy then leaves the original's list
        // untouched.
        if (ObjectHelper.referenceEquals(m_assets, instance.m_assets))
        {
            m_assets = new ArrayList<AssetDefinition>(instance.m_assets);
        }
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new CoverageDefinitionOnSingleObject(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject item)
    {
        CoverageDefinitionOnSingleObject otherItem = item instanceof CoverageDefinitionOnSingleObject
                ? (CoverageDefinitionOnSingleObject) item : null;
        // Compares assets item by item, then the target and filter, and finally the overridable
        // typed check, so subclasses only add their own fields.
        return otherItem != null &&
                DefinitionalObject.collectionItemsAreSameDefinition(m_assets, otherItem.m_assets) &&
                areSameDefinition(m_coverageObject, otherItem.m_coverageObject) &&
                areSameDefinition(m_filter, otherItem.m_filter) &&
                checkForSameDefinition(otherItem);
    }

    protected boolean checkForSameDefinition(@Nullable CoverageDefinitionOnSingleObject other)
    {
        // Requires the other object to be exactly this class, so a subclass instance never matches
        // unless the subclass overrides this method.
        return other != null && (other.getClass() == CoverageDefinitionOnSingleObject.class);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same three fields that the equality check compares, keeping hash and equality
        // consistent.
        return HashCode.combine(1137436537,
                super.computeCurrentDefinitionHashCode(),
                getCollectionHashCode(m_assets),
                getDefinitionHashCode(m_coverageObject),
                getDefinitionHashCode(m_filter));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);

        // Only the asset list and target are enumerated here; the filter is not passed to the
        // enumerator.
        enumerator.enumerateCollection(m_assets);
        enumerator.enumerateAnyObject(m_coverageObject);
    }

    private IServiceProvider m_coverageObject;

    public final IServiceProvider getCoverageTarget()
    {
        return m_coverageObject;
    }

    public final void setCoverageTarget(IServiceProvider value)
    {
        // A frozen definition rejects a change of target.
        throwIfFrozen();
        m_coverageObject = value;
    }

    private ArrayList<AssetDefinition> m_assets;

    public final Iterable<AssetDefinition> getAssets()
    {
        // Returns the live list as an Iterable, so later asset changes are visible through a
        // previously returned value.
        return m_assets;
    }

    private CoverageFilter m_filter;

    public final CoverageFilter getFilter()
    {
        return m_filter;
    }

    public final void setFilter(CoverageFilter value)
    {
        // A frozen definition rejects a change of filter.
        throwIfFrozen();
        m_filter = value;
    }

    public final void addAsset(AssetDefinition asset)
    {
        // Duplicates are accepted here; they are only rejected when coverage is computed.
        m_assets.add(asset);
    }

    public final void addAsset(Object asset, AccessQuery query)
    {
        // Wraps the asset object and its access query into a new AssetDefinition.
        addAsset(new AssetDefinition(asset, query));
    }

    public final void removeAsset(AssetDefinition asset)
    {
        // Removes at most the first entry that ArrayList.remove finds equal to the argument.
        m_assets.remove(asset);
    }

    /**
     * Removes every definition whose asset object is the same reference as the argument,
     * regardless of its query.
     */
    public final void removeAsset(final Object asset)
    {
        ListHelper.removeAll(m_assets, new Predicate<AssetDefinition>()
        {
            @Override
            public boolean invoke(AssetDefinition x)
            {
                return ObjectHelper.referenceEquals(x.getAssetObject(), asset);
            }
        });
    }

    public final void removeAllAssets()
    {
        // Replaces the list instead of clearing it, so an Iterable obtained earlier from getAssets
        // still holds the old assets.
        m_assets = new ArrayList<AssetDefinition>();
    }

    public final void addAssetRange(@Nonnull Iterable<? extends AssetDefinition> assets)
    {
        // Appends the given definitions in iteration order onto the current list.
        ListHelper.addRange(m_assets, assets);
    }

    public final CoverageQueryResult computeCoverage(@Nonnull JulianDate start, @Nonnull JulianDate stop)
    {
        // A single interval from start to stop; no progress reporting and no cancellation.
        return computeCoverage(new TimeIntervalCollection(new TimeInterval(start, stop)), null);
    }

    public final CoverageQueryResult computeCoverage(@Nonnull TimeIntervalCollection intervals)
    {
        return computeCoverage(intervals, null);
    }

    public final CoverageQueryResult computeCoverage(@Nonnull JulianDate start, @Nonnull JulianDate stop, @Nullable ITrackCalculationProgress status)
    {
        return computeCoverage(new TimeIntervalCollection(new TimeInterval(start, stop)), status);
    }

    public final CoverageQueryResult computeCoverage(@Nonnull TimeIntervalCollection intervals, @Nullable ITrackCalculationProgress status)
    {
        // All validation happens in constructCoverage before the evaluator exists, so invalid
        // input throws before the try block.
        CoverageQueryEvaluator evaluator = constructCoverage();
        try
        {
            return evaluator.evaluate(intervals, status);
        }
        finally
        {
            // Disposal runs whether evaluation returns or throws.
            DisposeHelper.dispose(evaluator);
        }
    }

    private CoverageQueryEvaluator constructCoverage()
    {
        // Checks run in this order: null filter, empty asset list, duplicate assets. The first
        // failure determines which exception the caller sees.
        if (getFilter() == null)
        {
            throw new PropertyInvalidException("Filter", PropertyInvalidException.PropertyCannotBeNull);
        }

        if (m_assets.size() == 0)
        {
            throw new IllegalStateException(Localization.getCoverageMustHaveOneAsset());
        }

        if (BaseCoverageDefinition.haveDuplicateAssets(m_assets))
        {
            throw new IllegalStateException(Localization.getCoverageDuplicateAssets());
        }

        // The evaluator is built inside an optimized evaluator group. The Callback3 names the
        // static CoverageQueryEvaluator.createEvaluator and its parameter types, and receives the
        // current asset list, target and filter as its arguments.
        return EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<CoverageQueryEvaluator>()
            {
                @Override
                public CoverageQueryEvaluator invoke(final EvaluatorGroup optimizedGroup)
                {
                    return optimizedGroup.createEvaluator(
                        new EvaluatorGroup.Callback3<CoverageQueryEvaluator, ArrayList<AssetDefinition>, IServiceProvider, CoverageFilter>(CoverageQueryEvaluator.class,
                                "createEvaluator",
                                EvaluatorGroup.class,
                                ArrayList.class,
                                IServiceProvider.class,
                                CoverageFilter.class)
                        {
                            @Override
                            public CoverageQueryEvaluator invoke(EvaluatorGroup group,
                                                                               ArrayList<AssetDefinition> assets,
                                                                               IServiceProvider coverageTarget,
                                                                               CoverageFilter filter)
                            {
                                return CoverageQueryEvaluator.createEvaluator(optimizedGroup, assets, coverageTarget, filter);
                            }
                        },
                        m_assets,
                        m_coverageObject,
                        m_filter);
                }
            });
    }
}
