/*
 * Pairs a coverage grid point with its coverage query result and a callback that produces the
 * object used to compute access from that point. Unless a callback is supplied, the callback
 * builds a platform located at the grid point's position and oriented by the axes of the point's
 * reference frame. That platform's getService throws IllegalStateException instead of returning
 * null when the platform cannot supply a requested service.
 */
package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.platforms.Platform;

import javax.annotation.Nonnull;

public class CoverageGridPointWithResults
{
    private CoverageGridPointCreationCallback m_gridPointCreationCallback;

    private CoverageGridPoint coverageGridPoint;
    private CoverageQueryResult assetCoverage;

    public CoverageGridPointWithResults()
    {
        // Starts from a new default grid point with no result.
        this(new CoverageGridPoint());
    }

    public CoverageGridPointWithResults(CoverageGridPoint coverageGridPoint)
    {
        this(coverageGridPoint, (CoverageQueryResult) null);
    }

    public CoverageGridPointWithResults(CoverageGridPoint coverageGridPoint, CoverageQueryResult assetCoverage)
    {
        ComponentLibrary.getSpatial().validateLicense();

        // The default callback names the static defaultGridPointCreationCallback, taking this
        // class, for the Delegate base, and invoke calls that method directly.
        m_gridPointCreationCallback = new CoverageGridPointCreationCallback(
            CoverageGridPointWithResults.class,
            "defaultGridPointCreationCallback",
            CoverageGridPointWithResults.class)
        {
            @Override public IServiceProvider invoke(CoverageGridPointWithResults gridPointWithResults)
            {
                return defaultGridPointCreationCallback(gridPointWithResults);
            }
        };

        setAssetCoverage(assetCoverage);
        setCoverageGridPoint(coverageGridPoint);
    }

    @Deprecated
    @Internal
    public CoverageGridPointWithResults(@Nonnull CoverageGridPointWithResults source, CoverageQueryResult newResults)
    {
        // Keeps the source's grid point and callback but attaches the new result.
        this(source.getCoverageGridPoint(), newResults);

        m_gridPointCreationCallback = source.m_gridPointCreationCallback;
    }

    @Deprecated
    @Internal
    public CoverageGridPointWithResults(CoverageGridPoint coverageGridPoint,
                                        CoverageGridPointCreationCallback gridPointCreationCallback)
    {
        this(coverageGridPoint);

        // Overwrites the default callback set by the chained constructor with the supplied one.
        m_gridPointCreationCallback = gridPointCreationCallback;
    }

    public final CoverageGridPoint getCoverageGridPoint()
    {
        return coverageGridPoint;
    }

    public final void setCoverageGridPoint(CoverageGridPoint value)
    {
        coverageGridPoint = value;
    }

    public final CoverageQueryResult getAssetCoverage()
    {
        return assetCoverage;
    }

    public final void setAssetCoverage(CoverageQueryResult value)
    {
        assetCoverage = value;
    }

    @Deprecated
    @Internal
    public final IServiceProvider getGridPointForAccess()
    {
        // Runs the callback on every call; with the default callback each call builds a new
        // platform.
        return m_gridPointCreationCallback.invoke(this);
    }

    @Nonnull
    private static Platform defaultGridPointCreationCallback(@Nonnull CoverageGridPointWithResults gridPointWithResults)
    {
        // The platform's location and orientation are read from the grid point at call time, so a
        // later grid point change affects only later calls.
        ExceptionPlatform exceptionPlatform = new ExceptionPlatform();
        exceptionPlatform.setLocationPoint(gridPointWithResults.getCoverageGridPoint().getPosition());
        exceptionPlatform.setName("DefaultGridPointExceptionPlatform");
        exceptionPlatform.setOrientationAxes(gridPointWithResults.getCoverageGridPoint().getReferenceFrame().getAxes());
        return exceptionPlatform;
    }

    private static class ExceptionPlatform extends Platform
    {
        public ExceptionPlatform()
        {
        }

        private ExceptionPlatform(ExceptionPlatform instance, CopyContext context)
        {
            super(instance, context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ExceptionPlatform(this, context);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(-418400163, super.computeCurrentDefinitionHashCode());
        }

        @Override
        public Object getService(Class<?> serviceType)
        {
            // A null from the base lookup is turned into an IllegalStateException, so a missing
            // service fails here instead of later at its first use.
            Object service = super.getService(serviceType);
            if (service == null)
            {
                throw new IllegalStateException(Localization.getCoverageGridPointMissingMethod());
            }

            return service;
        }
    }
}
