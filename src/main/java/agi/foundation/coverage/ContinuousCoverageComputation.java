package agi.foundation.coverage;

import agi.foundation.EvaluatorGroup;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.IDisposable;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.infrastructure.AverageSubCalculationProgress;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluatorWithIntervals1;
import agi.foundation.infrastructure.threading.ThreadedCalculation;
import agi.foundation.infrastructure.threading.ThreadingPolicy;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates coverage results for a list of coverage points.
 */
@Deprecated
@Internal
public class ContinuousCoverageComputation implements IDisposable {
	/**
	 * The coverage point to use for grid point lookups during the coverage computation
	 */

	private ProxyCoveragePoint m_pointProxy;
	/**
	 * The collection of calculation bundles for coverage points
	 */
	private ArrayList<CalculationBundle> m_calculations;
	/**
	 * Used to track coverage progress
	 */
	private AverageSubCalculationProgress m_tracker;

	/**
	 * The time span considered for coverage computation
	 */
	private TimeIntervalCollection m_considered;

	/**
	 * Creates a new ContinuousCoverageComputation
	 * @param pointProxy The coverage point to use for grid point lookups
	 */
	public ContinuousCoverageComputation(ProxyCoveragePoint pointProxy, TimeIntervalCollection considered, ITrackCalculationProgress tracker) {
		m_pointProxy = pointProxy;
		m_considered = considered;
		// Each addCalculation registers a sub-calculation with weight 1.0, so every point counts
		// equally toward overall progress.
		m_tracker = new AverageSubCalculationProgress(tracker);
		m_calculations = new ArrayList<CalculationBundle>();
	}

	/**
	 * Frees all managed resources used by this instance.
	 */
	public final void dispose() {
		dispose(true);
	}

	/**
	 * Frees managed and optionally unmanaged resources used by this instance.
	 *
	 * @param disposing
	 * 		A value of true indicates that this instance is being disposed of directly by the application; otherwise, a value of false indicates that this instance is being disposed of by the runtime GC.
	 */
	protected void dispose(boolean disposing) {
		// Closes the evaluators made by createEvaluators; bundles whose evaluator was never
		// created are skipped.
		for (CalculationBundle bundle : m_calculations) {
			if (bundle.Evaluator != null) {
				bundle.Evaluator.close();
			}
		}
	}

	/**
	 * Adds a coverage computation that will execute later
	 *
	 * @param query
	 * 		The coverage computation
	 * @param point
	 * 		The point for which to compute coverage
	 */
	public final void addCalculation(CoverageQuery query, CoverageGridPointWithResults point) {
		ITrackCalculationProgress subTracker = m_tracker.forSubCalculation(1.0);

		CalculationBundle bundle = new CalculationBundle();
		bundle.Query = query;
		bundle.Point = point;
		bundle.Tracker = subTracker;
		m_calculations.add(bundle);
	}

	/**
	 * Executes the calculations on multiple threads (if so configured).
	 */
	public final void executeInMultipleThreads() {
		// Asks for four chunks per thread so that faster workers can pick up more chunks. For
		// example, 8 threads give 32 chunks.
		SingleCalculation[] calculations = setupExecution(ThreadingPolicy.getNumberOfThreads() * 4);
		CoverageThreading threading = new CoverageThreading(calculations, m_tracker);
		try {
			threading.start();
			threading.waitUntilDone();
		} finally {
			DisposeHelper.dispose(threading);
		}
	}

	/**
	 * Executes the calculations in a single thread.
	 */
	public final void executeInOneThread() {
		// One chunk holding every bundle.
		SingleCalculation[] calculations = setupExecution(1);
		CoverageThreading threading = new CoverageThreading(calculations, m_tracker);
		try {
			// In one-thread mode, we allow the asset results to be multithreaded
			threading.setMultithreadSubCalculations(true);
			threading.executeInOneThread();
		} finally {
			DisposeHelper.dispose(threading);
		}
	}

	/**
	 * Sets up the calculations objects for computation and returns an array of single calculation objects to be executed.
	 *
	 * @param desiredNumber
	 * 		The desired number of summed calculations
	 * @return An array of single calculation objects that should be executed
	 */
	private SingleCalculation[] setupExecution(int desiredNumber) {
		ArrayList<SingleCalculation> calculations = new ArrayList<SingleCalculation>(desiredNumber);

		if (desiredNumber > 1) {
			// Rounding up ensures every bundle is placed. 100 bundles over 32 chunks gives a size
			// of 4, filling chunks 0–24 and leaving 25–31 empty. With no bundles, every chunk is
			// empty.
			int chunkSize = (int) Math.ceil(m_calculations.size() / (double) desiredNumber);
			for (int i = 0; i < desiredNumber; i++) {
				ArrayList<CalculationBundle> chunk = new ArrayList<CalculationBundle>(chunkSize);
				// The bound check stops the trailing chunks from reading past the end of the list.
				for (int toAdd = 0; toAdd < chunkSize && (toAdd + (i * chunkSize)) < m_calculations.size(); toAdd++) {
					chunk.add(m_calculations.get(toAdd + (i * chunkSize)));
				}
				// Empty chunks are still added; executing one does nothing.
				calculations.add(new SingleCalculation(chunk, m_considered, m_pointProxy));
			}
		} else {
			// The single chunk uses m_calculations itself rather than a copy.
			calculations.add(new SingleCalculation(m_calculations, m_considered, m_pointProxy));
		}

		SingleCalculation[] result = calculations.toArray(new SingleCalculation[0]);

		// All evaluators are built on the calling thread before any chunk executes.
		for (SingleCalculation calculation : result) {
			calculation.createEvaluators();
		}

		return result;
	}

	//region CalculationBundle private class

	/**
	 * Holds information for a single calculation
	 */
	private static class CalculationBundle {
		/**
		 * The coverage query
		 */
		public CoverageQuery Query;
		/**
		 * The evaluator for the coverage query
		 */
		public ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult> Evaluator;
		/**
		 * The coverage point for this calculation
		 */
		public CoverageGridPointWithResults Point;
		/**
		 * The progress tracker to use for this calculation
		 */
		public ITrackCalculationProgress Tracker;
	}

	//endregion

	//region CoverageThreading private class

	/**
	 * Hands out the single calculations to worker threads until all are done or cancellation is requested.
	 */
	private static class CoverageThreading extends ThreadedCalculation {
		/**
		 * The progress tracker that is used to tell if the calculations are canceled.
		 */
		private AverageSubCalculationProgress m_tracker;

		private SingleCalculation[] m_calculations;

		/**
		 * Initializes a new instance of the CoverageThreading class
		 *
		 * @param calculations
		 * 		The set of calculations to execute
		 * @param tracker
		 * 		The tracker showing the calculation progress
		 */
		public CoverageThreading(SingleCalculation[] calculations, AverageSubCalculationProgress tracker) {
			m_calculations = calculations;
			m_tracker = tracker;
		}

		/**
		 * Whether a cancel has been requested by the user
		 */
		private boolean getCancellationPending() {
			return m_tracker.getCancellationPending();
		}

		/**
		 * Executes the next available calculation
		 */
		@Override
		protected void executeWorker(int workerIndex) {
			boolean stillWorking = true;
			// Cancellation is checked only between chunks; a chunk already started runs to its
			// end.
			while (stillWorking && !getCancellationPending()) {
				SingleCalculation calculation = null;
				// The lock makes reading and advancing m_currentIndex one step, so no chunk is run
				// twice or skipped.
				synchronized (m_lockObj) {
					if (m_currentIndex >= m_calculations.length) {
						stillWorking = false;
					} else {
						calculation = m_calculations[m_currentIndex];
						++m_currentIndex;
					}
				}

				if (calculation != null) {
					calculation.execute();
				}
			}
		}

		private Object m_lockObj = new Object();
		/**
		 * Starts at 0 and changes only under m_lockObj.
		 */
		private int m_currentIndex;
	}

	//endregion

	//region SingleCalculation private class

	/**
	 * Holds information for a single calculation
	 */
	private static final class SingleCalculation
	    implements IDisposable {
		/**
		 * Creates a new single coverage calculation
		 *
		 * @param calculations
		 * 		The set of calculations to execute
		 * @param considered
		 * 		The span of time over which to consider coverage
		 * @param proxyPoint
		 * 		A proxy coverage point
		 */
		public SingleCalculation(List<CalculationBundle> calculations, TimeIntervalCollection considered, ProxyCoveragePoint proxyPoint) {
			m_proxyPoint = proxyPoint;
			m_considered = considered;
			m_bundles = calculations;
		}

		/**
		 * Frees all managed resources used by this instance.
		 */
		public final void dispose() {
			dispose(true);
		}

		/**
		 * Frees managed and optionally unmanaged resources used by this instance.
		 *
		 * @param disposing
		 * 		A value of true indicates that this instance is being disposed of directly by the application; otherwise, a value of false indicates that this instance is being disposed of by the runtime GC.
		 */
		private void dispose(boolean disposing) {
			// Evaluators are closed only when disposing is true.
			if (disposing) {
				for (CalculationBundle bundle : m_bundles) {
					if (bundle.Evaluator != null) {
						bundle.Evaluator.close();
					}
				}
			}
		}

		/**
		 * Generates evaluators for the items
		 */
		public final void createEvaluators() {
			for (final CalculationBundle bundle : m_bundles) {
				bundle.Evaluator = EvaluatorGroup.getOptimized(new EvaluatorGroup.Callback0<ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult>>() {
					@Override
					public ParameterizedEvaluatorWithIntervals1<PointEvaluator, CoverageQueryResultAtTime, CoverageQueryResult> invoke(EvaluatorGroup group)
					{
						CoverageQueryEvaluator queryEval = bundle.Query.getEvaluator(group);
						try {
							if (bundle.Query.isParameterized()) {
								// Parameterized queries use the strict action, which throws for
								// special cases; other queries allow the grid point parameter to
								// go unused.
								return group.parameterize(queryEval, m_proxyPoint.getParameterizedGridPoint().getParameter(), ParameterAction.THROW_FOR_ALL_SPECIAL_CASES);
							}
							return group.parameterize(queryEval, m_proxyPoint.getParameterizedGridPoint().getParameter(), ParameterAction.ALLOW_SURPLUS_PARAMETERS);
						} catch (ArgumentException ex) {
							throw new IllegalStateException(Localization.getCoverageNotParameterized());
						}
					}
				});
			}
		}

		/**
		 * Evaluates each bundle in the calling thread and stores the result on its coverage point.
		 */
		public final void execute() {
			// A new group is made for each execute call and disposed after all of its bundles, so
			// position evaluators are never shared between workers.
			EvaluatorGroup group = new EvaluatorGroup();
			try {
				for (CalculationBundle bundle : m_bundles) {
					// Evaluates over the considered intervals, with this point's position
					// evaluator as the parameter value.
					CoverageQueryResult result = bundle.Evaluator.evaluate(m_considered, bundle.Tracker, bundle.Point.getCoverageGridPoint().getPosition().getEvaluator(group));
					bundle.Point.setAssetCoverage(result);
				}
			} finally {
				DisposeHelper.dispose(group);
			}
		}

		private ProxyCoveragePoint m_proxyPoint;
		private TimeIntervalCollection m_considered;
		private List<CalculationBundle> m_bundles;
	}

	//endregion
}
