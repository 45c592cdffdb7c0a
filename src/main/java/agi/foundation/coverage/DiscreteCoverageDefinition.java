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
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A definition of Coverage, for one or more {@link CoverageAssetDefinition} objects, that is computed using discrete time steps.
 * <p>
 * The calculation assumes the asset remains within the field of regard over the entire step.  
 * By default, a special consideration is taken to find any field of regard entrances and exits
 * during each step so those brief periods of access are not missed.  This extra computation
 * time may be disabled by setting {@link DiscreteCoverageDefinition#setFindAccessBetweenSteps(boolean)}.
 * If {@link DiscreteCoverageDefinition#getFindAccessBetweenSteps()} is false, then it is possible that
 * an asset could enter and exit an asset with a small field of regard during a single
 * step and not have any resulting access found.
 * </p>
 * <p>See {@link BaseCoverageDefinition} for more information on how the Coverage includes multiple CoverageAssetDefinition</p>
 * <p>Please see {@link BaseCoverageDefinition}, {@link CoverageFilter}, {@link CoverageGrid}, and {@link CoverageAssetDefinition}
 * to more completely understand the requirements and configuration of coverage computations.</p>
 */
public abstract class DiscreteCoverageDefinition extends BaseCoverageDefinition
{
    /**
     * Part of the definition's identity: compared in checkForSameDefinition, mixed into the hash,
     * and passed to DiscreteCoverageComputation. Defaults to true.
     */
    private boolean m_findAccessBetweenSteps;

    /** 
     * Initializes a new default instance.
     */
    protected DiscreteCoverageDefinition()
    {
        // On by default. Turning it off saves time, but an asset that enters and leaves a small
        // field of regard within one step then produces no access.
        m_findAccessBetweenSteps = true;
    }

    /**
     * Initializes a new instance by cloning another instance.
     * @param source The other instance.
     * @param context the copy context.
     */
    protected DiscreteCoverageDefinition(@Nonnull DiscreteCoverageDefinition source, @Nonnull CopyContext context)
    {
        super(source, context);
        // Copied with the base state so the clone computes the same results and compares equal to
        // the source.
        m_findAccessBetweenSteps = source.m_findAccessBetweenSteps;
    }

    /**
     * Final, so every discrete definition requires the same flag first. Only then does the
     * subclass overload decide. A non-discrete or null other gives false.
     */
    @Override
    protected final boolean checkForSameDefinition(BaseCoverageDefinition other)
    {
        DiscreteCoverageDefinition otherDefinition = (other instanceof DiscreteCoverageDefinition) ? (DiscreteCoverageDefinition)other : null;
        // otherDefinition has the static type DiscreteCoverageDefinition, so this call goes to the
        // abstract overload, not back into this method.
        return otherDefinition != null && areSameDefinition(m_findAccessBetweenSteps, otherDefinition.m_findAccessBetweenSteps) && checkForSameDefinition(otherDefinition);
    }

    /**
     * Gets whether the definition objects are the same.  Derived classes must override this
     * method if they define additional properties.
     * @param other The other definition.
     * @return True if the definition objects are the same; otherwise false.
     */
    protected abstract boolean checkForSameDefinition(DiscreteCoverageDefinition other);

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Every field compared in checkForSameDefinition must also be mixed in here, so that equal
        // definitions keep equal hash codes.
        return HashCode.combine(1410630164, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_findAccessBetweenSteps));
    }

    /**
     * Gets whether to find access entrance and exit times between time steps.
     * @return True if field of regards entrances and exits should be detected between time steps; otherwise, false.
     */
    public final boolean getFindAccessBetweenSteps()
    {
        return m_findAccessBetweenSteps;
    }

    /**
     * Sets whether to find access entrance and exit times between time steps.
     * @param value True if field of regards entrances and exits should be detected between steps, false otherwise.
     */
    public final void setFindAccessBetweenSteps(boolean value)
    {
        // Rejects the change once the definition is frozen.
        throwIfFrozen();
        m_findAccessBetweenSteps = value;
    }

    /**
     * Computes the coverage results for this definition for the whole grid.  In normal practice
     * a user should retrieve results from a {@link CoverageResultsView} object, retrieved by
     * calling {@link CoverageComputation#getResults()} when the computation is complete.
     * @param startTime The start time.
     * @param stopTime The stop time.
     * @param timeStep The duration of each time step to evaluate network access.
     * @return The coverage results for the whole grid.
     * @see #computeCoverageOverTheGrid(agi.foundation.time.TimeIntervalCollection, agi.foundation.time.Duration) 
     * @see #computeCoverageOverTheGrid(agi.foundation.time.TimeIntervalCollection, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     * @see #computeCoverageOverTheGrid(agi.foundation.time.JulianDate, agi.foundation.time.JulianDate, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     */
    public final CoverageResults computeCoverageOverTheGrid(@Nonnull JulianDate startTime, @Nonnull JulianDate stopTime, @Nonnull Duration timeStep)
    {
        // The span becomes a one-interval collection, and progress is null. The call cannot be
        // cancelled and never returns null.
        return computeCoverageOverTheGrid(new TimeIntervalCollection(new TimeInterval(startTime, stopTime)), timeStep, null);
    }

    /**
     * Computes the coverage results for this definition for the whole grid.  In normal practice
     * a user should retrieve results from a {@link CoverageResultsView} object, retrieved by
     * calling {@link CoverageComputation#getResults()} when the computation is complete.
     * @param startTime The start time.
     * @param stopTime The stop time.
     * @param timeStep The duration of each time step to evaluate network access.
     * @param progress The object used for reporting progress and cancellation.
     * @return The coverage results for the whole grid.
     * @see #computeCoverageOverTheGrid(agi.foundation.time.TimeIntervalCollection, agi.foundation.time.Duration) 
     * @see #computeCoverageOverTheGrid(agi.foundation.time.TimeIntervalCollection, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     * @see #computeCoverageOverTheGrid(agi.foundation.time.JulianDate, agi.foundation.time.JulianDate, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     */
    public final CoverageResults computeCoverageOverTheGrid(@Nonnull JulianDate startTime, @Nonnull JulianDate stopTime, @Nonnull Duration timeStep, ITrackCalculationProgress progress)
    {
            // progress may be null. In that case no progress is reported, and results are always
            // returned.
            return computeCoverageOverTheGrid(new TimeIntervalCollection(new TimeInterval(startTime, stopTime)), timeStep, progress);
    }
    
    /**
     * Computes the coverage results for this definition for the whole grid.  In normal practice
     * a user should retrieve results from a {@link CoverageResultsView} object, retrieved by
     * calling {@link CoverageComputation#getResults()} when the computation is complete.
     * @param consideredIntervals The time intervals to evaluate access.
     * @param timeStep The duration of each time step to evaluate coverage.
     * @return The coverage results for the whole grid.
     * @see #computeCoverageOverTheGrid(agi.foundation.time.JulianDate,agi.foundation.time.JulianDate,agi.foundation.time.Duration)
     * @see #computeCoverageOverTheGrid(agi.foundation.time.TimeIntervalCollection, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     * @see #computeCoverageOverTheGrid(agi.foundation.time.JulianDate, agi.foundation.time.JulianDate, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     */
    public final CoverageResults computeCoverageOverTheGrid(TimeIntervalCollection consideredIntervals, @Nonnull Duration timeStep)
    {
        // Null progress means the cancellation branch is never taken, so the result is never null.
        return computeCoverageOverTheGrid(consideredIntervals, timeStep, null);
    }

    /**
     * Computes the coverage results for this definition for the whole grid.  In normal practice
     * a user should retrieve results from a {@link CoverageResultsView} object, retrieved by
     * calling {@link CoverageComputation#getResults()} when the computation is complete.
     * @param consideredIntervals The time intervals to evaluate access.
     * @param timeStep The duration of each time step to evaluate coverage.
     * @param progress An optional object used to report the progress and cancellation of the computation.
     * @return The coverage results for the whole grid, or null if the computation was cancelled.
     * @see #computeCoverageOverTheGrid(agi.foundation.time.JulianDate,agi.foundation.time.JulianDate,agi.foundation.time.Duration)
     * @see #computeCoverageOverTheGrid(agi.foundation.time.TimeIntervalCollection, agi.foundation.time.Duration)
     * @see #computeCoverageOverTheGrid(agi.foundation.time.JulianDate, agi.foundation.time.JulianDate, agi.foundation.time.Duration, agi.foundation.ITrackCalculationProgress)
     * @exception java.lang.IllegalStateException - The callback {@link DiscreteCoverageDefinition#getGrid()} does not produce any grid points.
     * @exception agi.foundation.PropertyInvalidException - Thrown from {@link DiscreteCoverageDefinition#validateProperties()}.
     */
    public final CoverageResults computeCoverageOverTheGrid(@Nonnull TimeIntervalCollection consideredIntervals, @Nonnull Duration timeStep, @Nullable ITrackCalculationProgress progress)
    {
        // The @Nonnull annotation is not enforced at run time, so this check turns a null into
        // ArgumentNullException before any work starts.
        if (consideredIntervals == null)
        {
            throw new ArgumentNullException("consideredIntervals");
        }

        // If any values are invalid, then stop here and provide useful feedback.
        validateProperties();
        
        // validateProperties has already run, so a missing callback or placeholder fails with
        // PropertyInvalidException before the grid is generated. The grid points are generated
        // once per call.
        List<CoverageGridPoint> computedGridPoints = getGrid().generateGridPoints();
        // This check sits outside the try, so an empty grid throws before PointProxy is touched
        // and there is nothing to reset.
        if (computedGridPoints.size() == 0)
        {
            throw new IllegalStateException(Localization.getCoverageMustHaveAtLeastOneGridPoint());
        }

        // Indicate coverage is executing.  The 'finally' is important to ensure the proxy platform is ready for use later.
        try
        {
            // Access will be a slightly faster if known that anyone subscribed to this grid point platform is doing so just to perform the computation.
            boolean isolatedGridPoint = getGridPointService().equals(CoverageData.GridPointPlaceholder);
            // Set inside the try, so the finally clears it even if later setup throws.
            // isolatedGridPoint is true when the service is CoverageData.GridPointPlaceholder,
            // which the Materialized definitions install in their constructors.
            PointProxy.setIsComputingCoverage(true);

            // To minimize the overhead in this method, we lazily create these values here.
            PointEvaluatorParameter parameterController = new PointEvaluatorParameter();
            // Each call gives the proxy a new point parameterized in the grid's reference frame.
            // This must happen before the computation is built, because the computation receives
            // PointProxy.
            PointProxy.setParameterizedGridPoint(new ParameterizedOnEvaluatorPoint(parameterController, getGrid().getReferenceFrame()));

            // During computation, the list cannot change.  So first we generate the grid point results and then the CoverageQuery objects which need them.
            ArrayList<CoverageGridPointWithResults> gridPointResults = new ArrayList<CoverageGridPointWithResults>();
            // Holds one query per grid point in the isolated case, in the same order as
            // gridPointResults. Otherwise it holds a single shared query. For example, 500 grid
            // points give 500 queries or 1.
            ArrayList<CoverageQuery> queries = new ArrayList<CoverageQuery>();
            for(CoverageGridPoint computedGridPoint : computedGridPoints)
            {
                // Create the grid point data to track results
                CoverageGridPointWithResults gridPointData = createGridPoint(computedGridPoint);

                // In the common case where a user is not actually using the grid point's service provider, then we can further
                // optimize by creating one query per grid point specifically to access that grid point's data.
                // Else, a user may subscribe to the grid point's services and we need to ensure we can figure which exact grid point is
                // being requested (we can't just assume the most recent).  In this case a grid asset connects to this pass-through querying layer so we can dispatch
                // events correctly.
                if (isolatedGridPoint)
                {
                    // Each query is bound to its own gridPointData, so access results go straight
                    // to that point without dispatching.
                    queries.add(new CoverageQuery(gridPointData, getGridPointService(), getAssetDefinitions(), getFilter()));
                }

                // Results keep the order of the generated grid points. CoverageResults is built
                // from this list.
                gridPointResults.add(gridPointData);
            }

            if (!isolatedGridPoint)
            {
                // One query for the whole grid, built without grid point data. The computation
                // gets the grid points and the isolated flag separately to dispatch to the right
                // point.
                queries.add(new CoverageQuery(getGridPointService(), getAssetDefinitions(), getFilter()));
            }

            // Calculate the coverage results.
            DiscreteCoverageComputation gridCoverageCalculation = new DiscreteCoverageComputation(
                consideredIntervals, 
                timeStep, 
                m_findAccessBetweenSteps, 
                queries, 
                PointProxy, 
                gridPointResults, 
                getMultithreadCoverage(), 
                progress, 
                isolatedGridPoint);
            
            // The inner finally disposes the computation on success, failure or cancellation,
            // before the outer finally clears the computing flag.
            try
            {
                // Perform the calculation
                if (!getMultithreadCoverage() || ThreadingPolicy.getNumberOfThreads() <= 1)
                {
                    // Used when multithreading is off or the threading policy allows at most one
                    // thread. The computation was also told getMultithreadCoverage().
                    gridCoverageCalculation.executeInOneThread();
                }
                else
                {
                    // start is followed by a blocking wait, so the method returns and disposes
                    // only after all threads finish.
                    gridCoverageCalculation.start();
                    gridCoverageCalculation.waitUntilDone();
                }
            }
            finally
            {
                // Runs even if execution throws, so the computation's resources are released on
                // every path.
                DisposeHelper.dispose(gridCoverageCalculation);
            }

            // If we were cancelled, don't create a results object.
            if (progress != null && progress.getCancellationPending())
            {
                // Cancelled runs return null and drop the partial gridPointResults. The
                // computation has already been disposed.
                return null;
            }

            // A results object provides derived information, so we perform these after cancellation checks
            CoverageResults results = new CoverageResults(gridPointResults);
            // Only the shared-query case exposes the template and the proxy, because only then did
            // assets see the user's placeholder instead of per-point data.
            if (!isolatedGridPoint)
            {
                // When not in the normal case, we can provide access to the GridPoint placeholder proxy and the current template.
                results.setParameterizedGridPointTemplate(getGridPointService());
                results.setProxyPoint(PointProxy);
            }

            // The outer finally still runs after this return and clears the computing flag.
            return results;
        }
        finally
        {
            // No exception should prevent the public grid point platform from being used externally.
            PointProxy.setIsComputingCoverage(false);
        }
    }
}
