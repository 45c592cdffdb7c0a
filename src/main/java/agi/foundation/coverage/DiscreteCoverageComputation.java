/*
 * Splits a coverage analysis over time into batches of sample times, evaluates every grid point's
 * coverage query at each sample, and merges the batches into one result per grid point. The
 * constructor samples the considered intervals at the fixed step and builds all
 * GridOverTimeCalculation batches up front. Worker threads then claim batches through a shared
 * index in executeWorker, and finish combines them once they have run. Each batch holds one
 * ParameterizedGridPointCalculation per grid point, which records per-asset access runs through
 * AccessQueryResultDelayedComposition. Results go back to grid points by position, so grid points,
 * queries and per-batch calculations must stay in the same order.
 */
package agi.foundation.coverage;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.infrastructure.AverageSubCalculationProgress;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.CopyForAnotherThread;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluatorWithIntervals1;
import agi.foundation.infrastructure.threading.ThreadedCalculation;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeGenerator;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
@Internal
public class DiscreteCoverageComputation extends ThreadedCalculation
{
	/**
	 * All batches are built here, so the intervals, step, queries and grid points must be complete
	 * at construction. With multithreaded false a thread count of 1 is passed, which gives one
	 * batch per considered interval. Sub-calculation multithreading is switched off; parallel work
	 * comes only from workers claiming whole batches.
	 */
	public DiscreteCoverageComputation(TimeIntervalCollection intervals, @Nonnull Duration step,
		boolean findAccessBetweenSteps,
		ArrayList<CoverageQuery> queries,
		ProxyCoveragePoint proxyPoint,
		ArrayList<CoverageGridPointWithResults> gridPoints,
		boolean multithreaded,
		ITrackCalculationProgress progress, boolean usesGridPointCreationDelegate)
	{
		setMultithreadSubCalculations(false);
		m_overallTracker = progress;
		m_gridPointQueries = queries;
		m_gridPoints = gridPoints;
		m_consideredIntervals = intervals;
		m_step = step;
		m_proxyPoint = proxyPoint;
		m_findAccessBetweenSteps = findAccessBetweenSteps;
		m_usesGridPointCreationDelegate = usesGridPointCreationDelegate;
		// setupThreadedExecution reads the fields assigned above, so it has to run last.
		m_calculations = setupThreadedExecution(multithreaded ? getNumberOfThreads() : 1);
	}

	/**
	 * Base disposal runs first, then each batch is closed, which releases its evaluator group and
	 * its grid point calculations.
	 */
	@Override
	protected void dispose(boolean disposing)
	{
		super.dispose(disposing);
		if (disposing)
		{
			for (GridOverTimeCalculation calc : m_calculations)
			{
				calc.close();
			}
		}
	}

	private boolean m_usesGridPointCreationDelegate;

	/**
	 * Gives false when no tracker was supplied, so a computation without progress tracking is
	 * never seen as cancelled.
	 */
	public final boolean getCancellationPending()
	{
		return m_overallTracker != null && m_overallTracker.getCancellationPending();
	}

	private ITrackCalculationProgress m_overallTracker;
	private ArrayList<CoverageQuery> m_gridPointQueries;
	private ArrayList<CoverageGridPointWithResults> m_gridPoints;
	/**
	 * Sample times of one considered interval plus a read cursor, used only when batches are cut
	 * by sample count.
	 */
	private static final class SampledInterval
	{
		public SampledInterval()
		{
			m_samples = new ArrayList<JulianDate>();
		}

		/**
		 * Returns up to maxSamples unread samples and moves the cursor past them, then appends the
		 * next unread sample without consuming it, so the following slice starts at the same time.
		 * Example: 10 samples, cursor 0, maxSamples 4 gives samples 0 to 4 (five items) and leaves
		 * the cursor at 4. A request that reaches the end adds no extra item; a non-positive
		 * request or an exhausted interval gives an empty list.
		 */
		@Nonnull
		public final ArrayList<JulianDate> getSamplesInInterval(int maxSamples)
		{
			int actualSamples = Math.min(maxSamples, getRemaining());
			if (actualSamples <= 0)
			{
				return new ArrayList<JulianDate>();
			}
			ArrayList<JulianDate> retval = ListHelper.getRange(getSamples(), m_location, actualSamples);
			m_location += actualSamples;
			if (getRemaining() > 0)
			{
				//The interval end is considered part of two different intervals here
				retval.add(getSamples().get(m_location));
			}
			return retval;
		}

		public final ArrayList<JulianDate> getSamples()
		{
			return m_samples;
		}

		public final int getRemaining()
		{
			return getSamples().size() - m_location;
		}

		public final void reset()
		{
			m_location = 0;
		}

		private int m_location;
		private ArrayList<JulianDate> m_samples = new ArrayList<JulianDate>();
	}

	private TimeIntervalCollection m_consideredIntervals;
	@Nonnull
	private Duration m_step = new Duration();
	private ProxyCoveragePoint m_proxyPoint;
	private boolean m_findAccessBetweenSteps;


	/**
	 * Built in the constructor and read by all workers; each entry is claimed by one worker
	 * through m_currentIndex.
	 */
	private GridOverTimeCalculation[] m_calculations;
	/**
	 * Every batch gets weight 1.0 in the averaged progress, however many samples it holds.
	 */
	@Nonnull
	private GridOverTimeCalculation[] setupThreadedExecution(int threadCount)
	{
		AverageSubCalculationProgress slicer = new AverageSubCalculationProgress(m_overallTracker);
		// With the grid point creation delegate, a null-filled array goes to the first batch,
		// which parameterizes each grid point's own query; each later batch receives the previous
		// batch's calculations and copies them. Without the delegate, null makes every batch
		// parameterize the first query once and share it across its grid points.
		ParameterizedGridPointCalculation[] sharedEvaluators = null;
		if (m_usesGridPointCreationDelegate)
		{
			sharedEvaluators = new ParameterizedGridPointCalculation[m_gridPoints.size()];
		}
		if (threadCount <= 1)
		{
			// Single thread: one batch per considered interval with its own samples, so batches
			// share no sample.
			GridOverTimeCalculation[] calcs = new GridOverTimeCalculation[m_consideredIntervals.size()];
			int i = 0;
			for (TimeInterval interval : m_consideredIntervals)
			{
				ArrayList<JulianDate> samples = new ArrayList<JulianDate>();
				samples.addAll(TimeGenerator.fromInterval(interval, m_step));
				calcs[i] = new GridOverTimeCalculation(samples,
					m_consideredIntervals,
					m_gridPointQueries,
					m_findAccessBetweenSteps,
					m_gridPoints,
					m_proxyPoint,
					slicer.forSubCalculation(1.0),
					sharedEvaluators);
				if (m_usesGridPointCreationDelegate)
				{
					sharedEvaluators = calcs[i].getParameterizedGridPointCalculations();
				}
				i++;
			}
			return calcs;
		}
		else
		{
			// Multiple threads: every interval is sampled first so the total is known before it is
			// split.
			ArrayDeque<SampledInterval> intervals = new ArrayDeque<SampledInterval>();
			int totalSamples = 0;
			for (TimeInterval interval : m_consideredIntervals)
			{
				SampledInterval newInterval = new SampledInterval();
				newInterval.getSamples().addAll(TimeGenerator.fromInterval(interval, m_step));
				intervals.add(newInterval);
				totalSamples += newInterval.getSamples().size();
			}

			// With fewer samples than threads, there is one batch per sample, and still one batch
			// when there are no samples at all.
			if (totalSamples < threadCount)
			{
				threadCount = Math.max(totalSamples, 1);
			}

			GridOverTimeCalculation[] calcs = new GridOverTimeCalculation[threadCount];

			// Example: 10 samples and 3 threads give numberPerBatch 3 and leftover 1, so batch 0
			// may take 4 samples and batches 1 and 2 take 3.
			int numberPerBatch = Math.max(totalSamples / threadCount, 1);
			int leftover = totalSamples % threadCount;
			SampledInterval curInterval = null;
			for (int i = 0; i < calcs.length; i++)
			{
				ArrayList<JulianDate> samples = new ArrayList<JulianDate>();
				int maxSamples = numberPerBatch;
				if (i < leftover)
				{
					maxSamples++;
				}

				// The cursor of the current interval carries over between batches, so a batch
				// continues where the previous one stopped.
				if (curInterval == null || curInterval.getRemaining() == 0)
				{
					if (intervals.size() > 0)
					{
						curInterval = intervals.remove();
					}
				}

				int collected = 0;
				while (collected < maxSamples && curInterval != null)
				{
					// The last batch drains the current interval and every remaining one, so
					// rounding never drops a sample. For one 10-sample interval and 3 batches this
					// gives batch 0 samples 0 to 4, batch 1 samples 4 to 7 and batch 2 samples 7
					// to 9; the shared boundary item counts toward collected. When an interval
					// runs out mid-batch, the loop goes on into the next interval.
					ArrayList<JulianDate> inIntervalSamples = curInterval.getSamplesInInterval(i == calcs.length - 1 ? curInterval.getRemaining() : maxSamples - collected);
					samples.addAll(inIntervalSamples);
					collected += inIntervalSamples.size();

					if (curInterval.getRemaining() == 0)
					{
						curInterval = intervals.size() > 0 ? intervals.remove() : null;
					}
				}

				calcs[i] = new GridOverTimeCalculation(samples, m_consideredIntervals, m_gridPointQueries, m_findAccessBetweenSteps, m_gridPoints, m_proxyPoint, slicer.forSubCalculation(1.0), sharedEvaluators);
				if (m_usesGridPointCreationDelegate)
				{
					sharedEvaluators = calcs[i].getParameterizedGridPointCalculations();
				}
			}


			return calcs;
		}
	}

	// Object used to lock around the m_currentIndex
	private Object m_lockObj = new Object();

	/**
	 * Index of the next unclaimed batch; read and advanced only under m_lockObj, so no two workers
	 * run the same batch.
	 */
	private int m_currentIndex;

	// Execute the threaded calculation
	protected void executeWorker(int threadIndex)
	{
		boolean hasWork = true;
		while (hasWork && !getCancellationPending())
		{
			GridOverTimeCalculation curCalculation = null;

			// Get the next calculation to work on, synchronously
			synchronized (m_lockObj)
			{
				if (m_currentIndex >= m_calculations.length)
				{
					// Mark that we have no more work for this worker
					hasWork = false;
				}
				else
				{
					// Get the current sub-calculation
					curCalculation = m_calculations[m_currentIndex];

					// Increment the index
					m_currentIndex++;
				}
			}

			if (curCalculation != null)
			{
				// Calculate everything for this sub-calculation index
				curCalculation.execute();
			}
		}
	}


	/**
	 * Results are merged only when the run was neither cancelled nor stopped; otherwise
	 * setAssetCoverage is not called. Result i belongs to grid point i because every batch builds
	 * its calculations in grid point order.
	 */
	protected void finish()
	{
		if (!getCancellationPending() && getContinueExecution())
		{
			List<CoverageQueryResult> results = GridOverTimeCalculation.getResults(m_calculations);
			for (int i = 0; i < m_gridPoints.size(); i++)
			{
				m_gridPoints.get(i).setAssetCoverage(results.get(i));
			}
		}
	}

	/**
	 * One batch: a list of sample times and one calculation per grid point, all stepped together
	 * through execute.
	 */
	private static final class GridOverTimeCalculation implements IDisposable
	{
		public GridOverTimeCalculation(ArrayList<JulianDate> evaluationTimes,
			TimeIntervalCollection consideredIntervals,
			List<CoverageQuery> queries,
			boolean findAccessBetween,
			List<CoverageGridPointWithResults> gridPoints,
			ProxyCoveragePoint proxyPoint,
			ITrackCalculationProgress tracker,
			ParameterizedGridPointCalculation[] parameterizedEvaluators)
		{
			m_tracker = tracker;
			m_considered = consideredIntervals;
			m_times = evaluationTimes;
			m_calculations = new ParameterizedGridPointCalculation[gridPoints.size()];
			m_group = new EvaluatorGroup();

			if (parameterizedEvaluators != null)
			{
				// A filled first entry means an earlier batch has already parameterized the
				// queries; a null one means this is the first batch. Entry 0 is read, so this path
				// needs at least one grid point.
				if (parameterizedEvaluators[0] != null)
				{
					//The coverage queries have been parameterized already
					for (int i = 0; i < gridPoints.size(); i++)
					{
						// Each batch gets its own copies, since these calculations report that
						// they are not thread safe.
						m_calculations[i] = CopyForAnotherThread.<ParameterizedGridPointCalculation>copy(parameterizedEvaluators[i]);
					}
				}
				else
				{
					for (int i = 0; i < gridPoints.size(); i++)
					{
						//Parameterize the coverage evaluator
						try
						{
							CoverageQueryEvaluator innerEvaluator = queries.get(i).getEvaluator(m_group);
							// Here each grid point uses its own query, and surplus parameters are
							// allowed.
							ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult> parameterizedEvaluator = m_group.parameterize(innerEvaluator, proxyPoint.getParameterizedGridPoint().getParameter(), ParameterAction.ALLOW_SURPLUS_PARAMETERS);
							m_calculations[i] = new ParameterizedGridPointCalculation(m_group, gridPoints.get(i).getCoverageGridPoint().getPosition().getEvaluator(m_group), findAccessBetween, innerEvaluator, parameterizedEvaluator);
						}
						catch (ArgumentException e)
						{
							// A query that can't be parameterized over the proxy point's parameter
							// fails the whole computation.
							throw new IllegalStateException(Localization.getCoverageNotParameterized());
						}
					}
				}
			}
			else
			{
				// Parameterize the first query's evaluator once over the proxy grid point
				CoverageQueryEvaluator innerEvaluator = queries.get(0).getEvaluator(m_group);
				try
				{
					// Unlike the per-query path, any special case during parameterization throws
					// here.
					ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult> parameterizedEvaluator = m_group.parameterize(innerEvaluator, proxyPoint.getParameterizedGridPoint().getParameter(), ParameterAction.THROW_FOR_ALL_SPECIAL_CASES);

					// Create the calculations for each grid point
					for (int i = 0; i < gridPoints.size(); i++)
					{
						// Each grid point gets its own position evaluator, but they all
						// share the same query evaluator and parameterized evaluator
						m_calculations[i] = new ParameterizedGridPointCalculation(m_group, gridPoints.get(i).getCoverageGridPoint().getPosition().getEvaluator(m_group), findAccessBetween, innerEvaluator, parameterizedEvaluator);
					}
				}
				catch (ArgumentException e)
				{
					throw new IllegalStateException(Localization.getCoverageNotParameterized());
				}
			}
		}

		public final void dispose()
		{
			dispose(true);
		}

		private void dispose(boolean disposing)
		{
			if (disposing)
			{
				// The group is closed, then every grid point calculation, which closes both of its
				// query evaluators.
				m_group.close();
				EvaluatorHelper.dispose(ArrayHelper.arrayAsList(m_calculations));
			}
		}

		public final ParameterizedGridPointCalculation[] getParameterizedGridPointCalculations()
		{
			return m_calculations;
		}

		private ITrackCalculationProgress m_tracker;
		private ParameterizedGridPointCalculation[] m_calculations;
		private TimeIntervalCollection m_considered;
		private ArrayList<JulianDate> m_times;
		private EvaluatorGroup m_group;

		/**
		 * For each grid point index, gathers that point's calculation from every batch, merges
		 * their per-asset intervals, and wraps them with the union of all batches' considered
		 * intervals. Assets and filter come from the first grid point of the first batch, so every
		 * result carries those. At least one batch with one grid point is required.
		 */
		@Nonnull
		public static List<CoverageQueryResult> getResults(@Nonnull GridOverTimeCalculation... intervalResults)
		{
			TimeIntervalCollection overallIntervals = new TimeIntervalCollection();
			for (int i = 0; i < intervalResults.length; i++)
			{
				overallIntervals.add(intervalResults[i].m_considered);
			}

			ArrayList<CoverageQueryResult> results = new ArrayList<CoverageQueryResult>();
			List<Object> assets = intervalResults[0].m_calculations[0].getAssets();
			CoverageFilter filter = intervalResults[0].m_calculations[0].getFilter();
			for (int i = 0; i < intervalResults[0].m_calculations.length; i++)
			{
				ArrayList<ParameterizedGridPointCalculation> intervalCalcs = new ArrayList<ParameterizedGridPointCalculation>();
				for (int j = 0; j < intervalResults.length; j++)
				{
					intervalCalcs.add(intervalResults[j].m_calculations[i]);
				}
				// Clipping uses the first batch's considered intervals; every batch here is built
				// with the same collection.
				ArrayList<AccessQueryResult> intervalQueryResults = ParameterizedGridPointCalculation.combineResultsForGridPoint(intervalCalcs, intervalResults[0].m_considered);
				results.add(new CoverageQueryResult(overallIntervals, filter, assets, intervalQueryResults));
			}

			return results;
		}

		/**
		 * The first sample only seeds the state; each later sample is evaluated for all grid
		 * points, then each asset's run is updated for the step just covered. At least one sample
		 * time is required. On cancellation executeGrid has already marked everything unknown, so
		 * the loop stops and finalization is skipped.
		 */
		public final void execute()
		{
			// Execute
			JulianDate lastTime = m_times.get(0);
			// Make sure we are set to the initial state
			initializeResults(lastTime);
			// Now execute. The first time was not actually evaluated, but is
			// rather the end point of the initial
			// evaluated time interval
			for (int i = 1; i < m_times.size(); i++)
			{
				JulianDate nextTime = m_times.get(i);
				executeGrid(nextTime, i, m_tracker);

				// Checked after executeGrid, so trending never runs on a step whose grid
				// evaluation was cut short.
				if (m_tracker != null && m_tracker.getCancellationPending())
				{
					break;
				}

				// Must follow executeGrid, because trending reads each calculation's result at
				// nextTime.
				executeTrending(lastTime, nextTime);
				lastTime = nextTime;
			}

			finalizeResults(lastTime);
		}

		/**
		Evaluates every grid point at the next time, reporting progress and
		marking all results unknown if the tracker requests cancellation.
		@param nextTime the next time point to grid evaluate at
		@param timeInd which time point is this?
		@param tracker progress tracker for next timestep
		 */
		private void executeGrid(@Nonnull JulianDate nextTime, int timeInd, @Nullable ITrackCalculationProgress tracker)
		{

			for (int i = 0; i < m_calculations.length; i++)
			{
				m_calculations[i].executeAtTime(nextTime);
				if (tracker != null)
				{
					// Whole steps done plus the fraction of grid points done in this step, as a
					// percentage of the sample count. Example: 10 samples, 4 grid points, timeInd
					// 2, second point: (2 + 2/4) / 10 * 100 = 25.
					double progress = (i + 1.0) / m_calculations.length;
					progress += timeInd;
					progress = 100.0 * progress / m_times.size();
					tracker.reportProgress((int)progress, null);
					if (tracker.getCancellationPending())
					{
						//Just set all the unknown
						for (int j = 0; j < m_calculations.length; j++)
						{
							// Every grid point, including those already evaluated, ends with no
							// satisfaction and the whole considered span unknown.
							m_calculations[j].cancelResults(m_considered);
						}
						return;
					}
				}
			}
		}

		private void executeTrending(@Nonnull JulianDate lastTime, @Nonnull JulianDate nextTime)
		{
			for (int i = 0; i < m_calculations.length; i++)
			{
				m_calculations[i].executeTrending(lastTime, nextTime);
			}
		}

		private void initializeResults(@Nonnull JulianDate initialTime)
		{
			for (int i = 0; i < m_calculations.length; i++)
			{
				m_calculations[i].initializeResults(initialTime);
			}
		}

		private void finalizeResults(@Nonnull JulianDate finalTime)
		{
			// Skipped on cancellation because cancelResults has already set the final state;
			// closing the open runs would add satisfaction back on top of it.
			if (m_tracker != null && m_tracker.getCancellationPending())
			{
				return;
			}
			for (int i = 0; i < m_calculations.length; i++)
			{
				m_calculations[i].finalizeResults(finalTime);
			}
		}

	}

	/**
	 * Builds one asset's satisfaction intervals from the current classification and the time its
	 * run began. A run is written only when it ends, and only ACCESS_EXISTS runs become intervals,
	 * so calls must come in increasing time order.
	 */
	private static final class AccessQueryResultDelayedComposition extends AccessQueryResult
	{
		public AccessQueryResultDelayedComposition(@Nonnull JulianDate initialTime, @Nonnull AccessClassification initialSatisfaction)
		{
			setInitialTime(initialTime);
			setClassification(initialSatisfaction);
		}

		@Nonnull
		public final AccessClassification getClassification()
		{
			return classification;
		}
		@Nonnull
		private JulianDate getInitialTime()
		{
			return initialTime;
		}

		private void setClassification(@Nonnull AccessClassification value)
		{
			classification = value;
		}
		private void setInitialTime(@Nonnull JulianDate value)
		{
			initialTime = value;
		}

		/**
		 * Acts only when the classification changes. Example: a run of ACCESS_EXISTS from t0 and a
		 * different classification at t2 with closeEnd false adds [t0, t2) and starts a new run at
		 * t2.
		 */
		public final void setTime(@Nonnull JulianDate time, @Nonnull AccessClassification classification, boolean closeEnd)
		{
			if (classification != getClassification())
			{
				// It is important to call setIntervals in time order
				setIntervals(getClassification(), new TimeInterval(getInitialTime(), time, true, closeEnd));
				setClassification(classification);
				setInitialTime(time);
			}
		}

		/**
		 * Closes the run at closeTime with both ends included, adds the satisfaction found by
		 * evaluating the step itself, and starts a new run at openTime with openSatisfaction.
		 */
		public final void setTime(@Nonnull JulianDate closeTime, @Nonnull JulianDate openTime, @Nonnull AccessClassification openSatisfaction, @Nonnull AccessQueryResult interimResult)
		{
			// It is important to call setIntervals in time order
			setIntervals(getClassification(), new TimeInterval(getInitialTime(), closeTime, true, true));
			getSatisfactionIntervals().add(interimResult.getSatisfactionIntervals());
			setClassification(openSatisfaction);
			setInitialTime(openTime);
		}

		/**
		 * The last run gets an open end, and the final instant is added as its own closed interval
		 * only when access exists there, so the last sample counts by its own classification.
		 */
		public final void setFinal(@Nonnull JulianDate time, @Nonnull AccessClassification finalSatisfaction)
		{
			// It is important to call setIntervals in time order
			setIntervals(getClassification(), new TimeInterval(getInitialTime(), time, true, false));
			setIntervals(finalSatisfaction, new TimeInterval(time, time, true, true));
		}

		/**
		 * Other classifications are dropped; this class never adds unknown intervals.
		 */
		private void setIntervals(@Nonnull AccessClassification intervalCase, TimeInterval interval)
		{
			if (intervalCase == AccessClassification.ACCESS_EXISTS)
			{
				getSatisfactionIntervals().add(interval);
			}
		}

		@Nonnull
		private AccessClassification classification = AccessClassification.getDefault();
		@Nonnull
		private JulianDate initialTime = new JulianDate();
	}

	/**
	 * Evaluates one grid point: the parameterized evaluator is evaluated with this point's
	 * position at each sample, and per-asset runs are built in time order through
	 * initializeResults, executeTrending and finalizeResults.
	 */
	private static final class ParameterizedGridPointCalculation implements IEvaluator
	{
		public ParameterizedGridPointCalculation(@Nonnull EvaluatorGroup group, PointEvaluator gridPoint,
			boolean findAccessBetweenSteps,
			CoverageQueryEvaluator innerEvaluator,
			ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult> parameterizedEvaluator)
		{
			m_group = group;
			m_findAccessBetweenSteps = findAccessBetweenSteps;
			// Sized by the query's asset count; m_assetResults stays empty until initializeResults
			// fills it.
			m_currentResult = new CoverageQueryResultAtTime(innerEvaluator.getAssets().size());
			m_assetResults = new ArrayList<AccessQueryResultDelayedComposition>(innerEvaluator.getAssets().size());
			m_nonParameterEvaluator = innerEvaluator;
			m_parameterEvaluator = parameterizedEvaluator;
			m_gridPointPosition = gridPoint;
			m_filter = innerEvaluator.getFilter();
			m_assets = innerEvaluator.getAssets();
		}

		private ParameterizedGridPointCalculation(ParameterizedGridPointCalculation copyFrom, CopyContext context)
		{
			// Registers the mapping first, so references back to this object resolve to the copy.
			// The group stays shared, while the position evaluator, the query evaluators, assets
			// and filter are remapped through the context.
			context.addObjectMapping(copyFrom, this);

			m_group = copyFrom.m_group;
			// A new list whose elements are then remapped through the context, so the copy doesn't
			// share the original's list.
			m_assetResults = new ArrayList<AccessQueryResultDelayedComposition>(copyFrom.m_assetResults);
			EvaluatorHelper.updateCollectionReferences(m_assetResults, context);
			// The copy holds its own copy of the last per-asset classifications.
			m_currentResult = copyFrom.m_currentResult.copy();
			m_findAccessBetweenSteps = copyFrom.m_findAccessBetweenSteps;
			m_assets = context.updateReference(copyFrom.m_assets);
			m_filter = context.updateReference(copyFrom.m_filter);
			m_gridPointPosition = context.updateReference(copyFrom.m_gridPointPosition);
			m_nonParameterEvaluator = copyFrom.m_nonParameterEvaluator;
			m_parameterEvaluator = copyFrom.m_parameterEvaluator;
			// Query evaluators start as the original references and are remapped through the
			// context here.
			updateEvaluatorReferences(context);
		}

		public final void updateEvaluatorReferences(CopyContext context)
		{
			m_parameterEvaluator = context.updateReference(m_parameterEvaluator);
			m_nonParameterEvaluator = context.updateReference(m_nonParameterEvaluator);
		}

		public final Object clone(CopyContext context)
		{
			return new ParameterizedGridPointCalculation(this, context);
		}

		public final void dispose()
		{
			dispose(true);
		}
		private void dispose(boolean disposing)
		{
			if (disposing)
			{
				if (m_nonParameterEvaluator != null)
				{
					m_nonParameterEvaluator.close();
				}
				if (m_parameterEvaluator != null)
				{
					m_parameterEvaluator.close();
				}
			}
		}

		private PointEvaluator m_gridPointPosition;
		private CoverageFilter m_filter;
		private List<Object> m_assets;
		private ArrayList<AccessQueryResultDelayedComposition> m_assetResults;

		@Nonnull
		private EvaluatorGroup m_group;
		private boolean m_findAccessBetweenSteps;
		private CoverageQueryEvaluator m_nonParameterEvaluator;
		private ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult> m_parameterEvaluator;

		private CoverageQueryResultAtTime m_currentResult;

		public final TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection considered)
		{
			return m_nonParameterEvaluator.getAvailabilityIntervals(considered);
		}

		public final boolean isAvailable(@Nonnull JulianDate time)
		{
			return m_nonParameterEvaluator.isAvailable(time);
		}

		public final boolean getIsThreadSafe()
		{
			return false;
		}

		public final EvaluatorGroup getGroup()
		{
			return m_group;
		}

		public final IEvaluator getCachingWrapper()
		{
			return this;
		}

		/**
		 * One result per asset of the first calculation; each gathers that asset's satisfaction
		 * and unknown intervals from every batch, then both are clipped to considered. Clipping
		 * also cuts anything a batch produced outside the considered intervals.
		 */
		@Nonnull
		public static ArrayList<AccessQueryResult> combineResultsForGridPoint(@Nonnull List<ParameterizedGridPointCalculation> indivCalculations, TimeIntervalCollection considered)
		{
			ArrayList<AccessQueryResult> results = new ArrayList<AccessQueryResult>(indivCalculations.get(0).m_assetResults.size());
			for (int i = 0; i < indivCalculations.get(0).m_assetResults.size(); i++)
			{
				//The ParameterizedGridPointCalculations have the access query result type, so here
				//they need to be converted to cast to the parent class
				results.add(new AccessQueryResult());
			}

			for (int i = 0; i < indivCalculations.size(); i++)
			{
				for (int a = 0; a < results.size(); a++)
				{
					results.get(a).getSatisfactionIntervals().add(indivCalculations.get(i).m_assetResults.get(a).getSatisfactionIntervals());
					results.get(a).getUnknownIntervals().add(indivCalculations.get(i).m_assetResults.get(a).getUnknownIntervals());
				}
			}

			for (AccessQueryResult r : results)
			{
				// The collections are reached only through their getters, so the clipped copies
				// replace their contents in place.
				TimeIntervalCollection sat = r.getSatisfactionIntervals().intersect(considered);
				TimeIntervalCollection unknown = r.getUnknownIntervals().intersect(considered);
				r.getSatisfactionIntervals().clear();
				r.getSatisfactionIntervals().add(sat);
				r.getUnknownIntervals().clear();
				r.getUnknownIntervals().add(unknown);
			}

			return results;
		}

		/**
		 * Evaluates at the first sample and opens one run per asset starting there. It appends to
		 * m_assetResults, so it must run once per calculation, before any trending. The setTime
		 * call passes the classification the run already has, so it changes nothing.
		 */
		@Deprecated
		@Internal
		public final void initializeResults(@Nonnull JulianDate time)
		{
			executeAtTime(time);
			for (int i = 0; i < m_assets.size(); i++)
			{
				m_assetResults.add(new AccessQueryResultDelayedComposition(time, m_currentResult.get(i)));
				m_assetResults.get(i).setTime(time, m_currentResult.get(i), true);
			}
		}
		@Deprecated
		@Internal
		public final void finalizeResults(@Nonnull JulianDate time)
		{
			// Closes every asset's run at the last sample with the classification last evaluated.
			for (int i = 0; i < m_assetResults.size(); i++)
			{
				m_assetResults.get(i).setFinal(time, m_currentResult.get(i));
			}
		}
		@Deprecated
		@Internal
		public final void executeTrending(@Nonnull JulianDate lastTime, @Nonnull JulianDate nextTime)
		{
			for (int i = 0; i < m_assetResults.size(); i++)
			{
				// executeGrid has already run for nextTime, so this is the classification at
				// nextTime, compared with the one held since the current run began. When searching
				// between steps, every step is searched, so an access that begins and ends within
				// one step is found too.
				AccessClassification nextClassification = m_currentResult.get(i);
				AccessQueryResultDelayedComposition asset = m_assetResults.get(i);
				if (nextClassification != asset.getClassification() || m_findAccessBetweenSteps)
				{
					if (m_findAccessBetweenSteps)
					{
						// The run before the step ends at lastTime, the step's own interval
						// evaluation is added whole, and a new run begins at nextTime.
						asset.setTime(lastTime, nextTime, nextClassification, evaluateInterval(i, new TimeIntervalCollection(new TimeInterval(lastTime, nextTime, true, true))));
					}
					else
					{
						// Without the search, the old run ends just before nextTime. Example:
						// classifications exists, exists, none at t0, t1, t2 add [t0, t2) for that
						// asset.
						asset.setTime(nextTime, nextClassification, false);
					}
				}
			}
		}

		@Deprecated
		@Internal
		public final void executeAtTime(@Nonnull JulianDate time)
		{
			// Replaces all per-asset classifications; executeTrending and finalizeResults read
			// this latest value.
			m_currentResult = m_parameterEvaluator.evaluate(time, m_gridPointPosition);
		}

		@Nonnull
		private AccessQueryResult evaluateInterval(int assetIndex, TimeIntervalCollection interval)
		{
			// The grid point's position must be set on the parameterized evaluator first, because
			// the inner query evaluator is the one that was parameterized over it.
			m_parameterEvaluator.setValues(m_gridPointPosition);
			return m_nonParameterEvaluator.evaluateAsset(assetIndex, interval);
		}

		@Deprecated
		@Internal
		public final void cancelResults(TimeIntervalCollection considered)
		{
			// Drops all satisfaction found so far and marks the whole considered span unknown for
			// every asset.
			for (AccessQueryResultDelayedComposition assetResult : m_assetResults)
			{
				assetResult.getSatisfactionIntervals().clear();
				assetResult.getUnknownIntervals().add(considered);
			}
		}

		public final CoverageFilter getFilter()
		{
			return m_filter;
		}

		public final List<Object> getAssets()
		{
			return m_assets;
		}

	}
}
