/*
 * Computes coverage of a grid of points over a set of time intervals, for definitions whose
 * coverage is evaluated continuously in time. The main overload validates the definition and
 * generates the grid points. It then builds one CoverageQuery per point and hands each, paired
 * with its CoverageGridPointWithResults, to a single ContinuousCoverageComputation. That
 * computation runs in one thread or several, and the filled result holders are gathered into
 * CoverageResults. The shared PointProxy is flagged as computing before any work and unflagged in
 * a finally block. Subclasses supply the type-specific definition comparison.
 */
package agi.foundation.coverage;

import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.geometry.ParameterizedOnEvaluatorPoint;
import agi.foundation.geometry.PointEvaluatorParameter;
import agi.foundation.geometry.discrete.CoverageGridPoint;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.threading.ThreadingPolicy;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ContinuousCoverageDefinition extends BaseCoverageDefinition
{
    protected ContinuousCoverageDefinition()
    {
    }

    /**
     * Copy constructor used by subclass clone implementations; all state copying is left to the
     * base class.
     */
    protected ContinuousCoverageDefinition(@Nonnull ContinuousCoverageDefinition instance, @Nonnull CopyContext context)
    {
        super(instance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(BaseCoverageDefinition item)
    {
        // An item of any other type makes the result false without reaching the abstract overload.
        ContinuousCoverageDefinition otherItem = item instanceof ContinuousCoverageDefinition
                ? (ContinuousCoverageDefinition) item : null;
        return otherItem != null && checkForSameDefinition(otherItem);
    }

    /**
     * Subclasses compare their own fields here; the final override above only calls this with a
     * non-null argument of this type.
     */
    protected abstract boolean checkForSameDefinition(@Nullable ContinuousCoverageDefinition other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Mixes a constant specific to this class into the base hash, so overriding subclasses
        // should combine their fields with this result.
        return HashCode.combine(1510630177, super.computeCurrentDefinitionHashCode());
    }

    public final CoverageResults computeCoverageOverTheGrid(@Nonnull JulianDate startTime, @Nonnull JulianDate endTime)
    {
        // Passing null for status means no progress reporting and no cancellation check.
        return computeCoverageOverTheGrid(startTime, endTime, null);
    }

    public final CoverageResults computeCoverageOverTheGrid(@Nonnull JulianDate startTime, @Nonnull JulianDate endTime, ITrackCalculationProgress status)
    {
        // Wraps the two dates into a one-interval collection, so the start must not be after the
        // end for TimeInterval to accept it.
        return computeCoverageOverTheGrid(new TimeIntervalCollection(new TimeInterval(startTime, endTime)), status);
    }

    public final CoverageResults computeCoverageOverTheGrid(TimeIntervalCollection consideredIntervals)
    {
        return computeCoverageOverTheGrid(consideredIntervals, null);
    }

    /**
     * Returns null when the status reports a pending cancellation after the computation finishes;
     * callers passing a status must handle that case.
     */
    public final CoverageResults computeCoverageOverTheGrid(TimeIntervalCollection consideredIntervals, ITrackCalculationProgress status)
    {
        if (consideredIntervals == null)
        {
            throw new ArgumentNullException("consideredIntervals");
        }

        // Validation runs before the grid is asked for points, so an invalid definition fails
        // before any point generation work.
        validateProperties();

        List<CoverageGridPoint> gridPoints = getGrid().generateGridPoints();

        // An empty grid is rejected rather than returning empty results.
        if (gridPoints.size() == 0)
        {
            throw new IllegalStateException(Localization.getCoverageMustHaveAtLeastOneGridPoint());
        }

        try
        {
            // When the grid point service is the placeholder, each query is built around its own
            // grid point holder and the results carry no template or proxy point.
            boolean usePlaceholder = getGridPointService().equals(CoverageData.GridPointPlaceholder);

            // Since we are going to modify the PointProxy (i.e. use it for temporal operations), we need to set the IsComputingCoverage property.
            PointProxy.setIsComputingCoverage(true);

            // Give the proxy an initial point.
            PointEvaluatorParameter proxyPointParameter = new PointEvaluatorParameter();
            // The proxy point is parameterized on proxyPointParameter in the grid's reference
            // frame rather than fixed to one grid location.
            PointProxy.setParameterizedGridPoint(new ParameterizedOnEvaluatorPoint(proxyPointParameter, getGrid().getReferenceFrame()));

            ArrayList<CoverageGridPointWithResults> pointsWithResults = new ArrayList<CoverageGridPointWithResults>();

            // Each grid point gets one calculation. The results list keeps the same order as the
            // grid points returned by the grid.
            ContinuousCoverageComputation computation =
                    new ContinuousCoverageComputation(PointProxy, consideredIntervals, status);
            // The computation is disposed in the finally block even when adding calculations or
            // executing throws.
            try
            {
                for (CoverageGridPoint gridPoint : gridPoints)
                {
                    CoverageGridPointWithResults gridPointWithResults = createGridPoint(gridPoint);

                    CoverageQuery coverageQuery;
                    // The placeholder case passes the result holder itself into the query;
                    // otherwise the query uses the shared grid point service directly.
                    if (usePlaceholder)
                    {
                        coverageQuery = new CoverageQuery(gridPointWithResults, getGridPointService(), getAssetDefinitions(), getFilter());
                    }
                    else
                    {
                        coverageQuery = new CoverageQuery(getGridPointService(), getAssetDefinitions(), getFilter());
                    }

                    computation.addCalculation(coverageQuery, gridPointWithResults);

                    // Holders are added in grid order, so results line up with the points returned
                    // by generateGridPoints.
                    pointsWithResults.add(gridPointWithResults);
                }

                // Single-threaded execution is used when multithreading is turned off or the
                // threading policy allows one thread or fewer.
                if (!getMultithreadCoverage() || ThreadingPolicy.getNumberOfThreads() <= 1)
                {
                    computation.executeInOneThread();
                }
                else
                {
                    computation.executeInMultipleThreads();
                }
            }
            finally
            {
                DisposeHelper.dispose(computation);
            }

            // Checked only after execution and disposal, so a cancelled run still pays for
            // whatever work completed before it stopped.
            if (status != null && status.getCancellationPending())
            {
                return null;
            }

            CoverageResults coverageResults = new CoverageResults(pointsWithResults);

            if (!usePlaceholder)
            {
                // Without the placeholder, the results keep the grid point template and proxy point.
                coverageResults.setParameterizedGridPointTemplate(getGridPointService());
                coverageResults.setProxyPoint(PointProxy);
            }

            return coverageResults;
        }
        finally
        {
            // Since we are going to modify the PointProxy (i.e. use it for temporal operations), we need to reset the IsComputingCoverage property.
            PointProxy.setIsComputingCoverage(false);
        }
    }
}
