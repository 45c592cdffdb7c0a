package agi.foundation.coverage.figureofmerit;

import agi.foundation.DescriptiveStatistics;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.Delegate;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.coverage.CoverageData;
import agi.foundation.coverage.CoverageGridPointWithResults;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.coverage.CoverageResults;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.PointEvaluatorParameter;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.AverageSubCalculationProgress;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedMotionEvaluator2;
import agi.foundation.infrastructure.ParameterizedValueDefinition;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.infrastructure.ValueParameter;
import agi.foundation.infrastructure.threading.ThreadedCalculation;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeGenerator;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Manages collections of TimeSampledValues for each grid point of the coverage results. Each TimeSampledValues manages
 * a list of time-value pairs describing the time history of a single figure of merit at a single grid point. This class is not
 * intended to be instantiated directly. Rather, you should construct instances of this class using
 * {@link #computeData(CoverageResults, IFigureOfMeritDefinition, agi.foundation.time.TimeInterval, agi.foundation.time.Duration)}
 * and related methods.
 */
public class GridTimeSampledValues {
	private ArrayList<TimeSampledValues> m_gridPointData;

	private GridTimeSampledValues(ArrayList<TimeSampledValues> gridPointData) {
		m_gridPointData = gridPointData;
	}

	/**
	 * Computes the time-sampled values of a figure of merit.
	 * @param coverageData The coverage data used to compute the figure of merit values.
	 * @param definition The {@link agi.foundation.coverage.figureofmerit.IFigureOfMeritDefinition} that
	 * defines the figure of merit and accompanying metrics.
	 * @param interval The time interval during which to compute time-sampled values.
	 * @param sampling The time between samples.
	 * @return The GridTimeSampledValues computed for {@code definition}.
	 */
	public static GridTimeSampledValues computeData(CoverageResults coverageData,
			IFigureOfMeritDefinition definition,
			TimeInterval interval,
			@Nonnull Duration sampling) {
		return computeData(coverageData, definition, interval, sampling,
				null);
	}

	/**
	 * Computes the time-sampled values of a figure of merit.
	 * @param coverageData The coverage data used to compute the figure of merit values.
	 * @param definition The {@link agi.foundation.coverage.figureofmerit.IFigureOfMeritDefinition} that
	 * defines the figure of merit and accompanying metrics.
	 * @param interval The time interval during which to compute time-sampled values.
	 * @param sampling The time between samples.
	 * @param progress An optional progress tracker.
	 * @return The GridTimeSampledValues computed for {@code definition}.
	 */
	public static GridTimeSampledValues computeData(CoverageResults coverageData,
			IFigureOfMeritDefinition definition,
			TimeInterval interval,
			@Nonnull Duration sampling,
			ITrackCalculationProgress progress) {
		// Wraps the single definition in a one-element list and returns that list's only result.
		return computeData(coverageData, ArrayHelper.arrayAsList(new IFigureOfMeritDefinition[] { definition }), interval, sampling, progress).get(0);
	}

	/**
	 * Computes the time-sampled values of several figures of merit.
	 * @param coverageData The coverage data used to compute the figure of merit values.
	 * @param definitions A list of {@link agi.foundation.coverage.figureofmerit.IFigureOfMeritDefinition} objects
	 * whose definitions contain one or more figure-of-merit metrics for which to compute values.
	 * @param interval The time interval during which to compute time-sampled values.
	 * @param sampling The time between samples.
	 * @return A list of GridTimeSampledValues. There is one GridTimeSampledValues for each definition in
	 * {@code definitions}.
	 */
	public static <T extends IFigureOfMeritDefinition> List<GridTimeSampledValues> computeData(CoverageResults coverageData,
			List<T> definitions,
			TimeInterval interval,
			@Nonnull Duration sampling) {
		return computeData(coverageData, definitions, interval, sampling, null);
	}

	/**
	 * Computes the time-sampled values of several figures of merit.
	 * @param coverageData The coverage data used to compute the figure of merit values.
	 * @param definitions A list of {@link agi.foundation.coverage.figureofmerit.IFigureOfMeritDefinition} objects
	 * whose definitions contain one or more figure-of-merit metrics for which to compute values.
	 * @param interval The time interval during which to compute time-sampled values.
	 * @param sampling The time between samples.
	 * @param progress An optional progress tracker.
	 * @return A list of GridTimeSampledValues. There is one GridTimeSampledValues for each definition in
	 * {@code definitions}.
	 */
	public static <T extends IFigureOfMeritDefinition> List<GridTimeSampledValues> computeData(CoverageResults coverageData,
			List<T> definitions,
			TimeInterval interval,
			@Nonnull Duration sampling,
			ITrackCalculationProgress progress) {
		// Grid points without a parameterized template take the delegate path, which builds one
		// scalar per definition and grid point; otherwise one parameterized scalar per definition
		// is shared by all grid points.
		if (coverageData.getParameterizedGridPointTemplate() == null) {
			return computeDataFromDelegateDefinition(coverageData, definitions, interval, sampling, progress);
		} else {
			try {
				// The proxy point's computing flag stays set for the whole parameterized
				// computation, and the finally block clears it even when the computation throws.
				coverageData.getProxyPoint().setIsComputingCoverage(true);

				return computeDataFromParameterizedDefinition(coverageData, definitions, interval, sampling, progress);
			} finally {
				coverageData.getProxyPoint().setIsComputingCoverage(false);
			}
		}
	}

	private static <T extends IFigureOfMeritDefinition> ArrayList<GridTimeSampledValues> computeDataFromParameterizedDefinition(CoverageResults coverageData,
			List<T> definitions,
			TimeInterval interval,
			@Nonnull Duration sampling,
			ITrackCalculationProgress progress) {
		AverageSubCalculationProgress overallProgress = new AverageSubCalculationProgress(progress);
		ITrackCalculationProgress metricsProgress = overallProgress.forSubCalculation(1d);
		ITrackCalculationProgress dataProgress = overallProgress.forSubCalculation(1d);

		// Get a list of all grid points with coverage data
		List<CoverageGridPointWithResults> gridPoints = coverageData.getGridPoints();

		int gridPointsCount = gridPoints.size();
		int definitionsCount = definitions.size();

		PointEvaluatorParameter gridPointParameter =
				coverageData.getProxyPoint().getParameterizedGridPoint().getParameter();
		ValueParameter<CoverageData> coverageDataParameter = new ValueParameter<CoverageData>();

		Scalar[] metricsForDefinitions = createFigureOfMeritScalarsParameterized(definitions, metricsProgress,
				coverageData.getParameterizedGridPointTemplate(),
				coverageDataParameter);

		// On cancellation the result is a one-element list holding null, whatever the number of
		// definitions, so the single-definition overload returns null.
		if (progress != null && progress.getCancellationPending()) {
			ArrayList<GridTimeSampledValues> cancelledResults = new ArrayList<GridTimeSampledValues>();
			cancelledResults.add(null);
			return cancelledResults;
		}

		// Create and initialize a list of the correct size to hold all the results. We'll pass the list
		// into the computeResults() method
		ArrayList<ArrayList<TimeSampledValues>> gridData = new ArrayList<ArrayList<TimeSampledValues>>(definitionsCount);
		for (int d = 0; d < definitionsCount; ++d) {
			gridData.add(new ArrayList<TimeSampledValues>(gridPointsCount));
		}

		ParameterizedDefinitionComputationData computationData =
				new ParameterizedDefinitionComputationData(definitionsCount, gridPointsCount);

		EvaluatorGroup evaluatorGroup = new EvaluatorGroup();
		try {
			ParameterizedMotionEvaluator2<PointEvaluator, CoverageData, Double>[] evaluators =
					new ParameterizedMotionEvaluator2[definitionsCount];

			for (int d = 0; d < definitionsCount; ++d) {
				// Each definition gets one evaluator for every grid point; the grid point's
				// position evaluator and coverage data are bound as parameters only when evaluate
				// is called.
				evaluators[d] = evaluatorGroup.parameterize(metricsForDefinitions[d].getEvaluator(evaluatorGroup),
						gridPointParameter,
						coverageDataParameter,
						ParameterAction.ALLOW_SURPLUS_PARAMETERS);
			}

			for (int d = 0; d < definitionsCount; ++d) {
				for (int p = 0; p < gridPointsCount; ++p) {
					CoverageGridPointWithResults point = gridPoints.get(p);

					// Find the intersection of the grid point's satisfaction intervals with
					// the requested interval.
					TimeIntervalCollection intersection =
							point.getAssetCoverage().getSatisfactionIntervals().intersect(interval);
					// The definition's evaluator and the grid point's position and coverage are
					// stored again for every pair; the repeated writes store the same values, so
					// the order of the loops does not matter.
					computationData.setEvaluators(d, p, evaluators[d],
							point.getCoverageGridPoint().getPosition().getEvaluator(evaluatorGroup),
							point.getAssetCoverage());
					// Entries are added in grid-point order, so gridData.get(d).get(p) always
					// matches gridPoints.get(p) in computeResults.
					gridData.get(d).add(new TimeSampledValues(intersection, interval, sampling));
				}
			}

			// Optimization runs only after every evaluator has been created from this group, and
			// before any evaluation.
			evaluatorGroup.optimizeEvaluators();

			return computeResults(interval, sampling, computationData, dataProgress, gridPoints, gridData);
		} finally {
			// The group is disposed only after computeResults has returned, so every evaluation
			// happens while the evaluators are alive.
			DisposeHelper.dispose(evaluatorGroup);
		}
	}

	private static <T extends IFigureOfMeritDefinition> ArrayList<GridTimeSampledValues> computeDataFromDelegateDefinition(CoverageResults coverageData,
			List<T> definitions,
			TimeInterval interval,
			@Nonnull Duration sampling,
			ITrackCalculationProgress progress) {
		AverageSubCalculationProgress overallProgress = new AverageSubCalculationProgress(progress);
		ITrackCalculationProgress metricsProgress = overallProgress.forSubCalculation(1d);
		ITrackCalculationProgress dataProgress = overallProgress.forSubCalculation(1d);

		// Get a list of all grid points with coverage data
		List<CoverageGridPointWithResults> gridPoints = coverageData.getGridPoints();

		int gridPointsCount = gridPoints.size();
		int definitionsCount = definitions.size();

		// Get the scalar of the coverage data that computes the time-sampled values.
		Scalar[][] metricsForDefinitions = createFigureOfMeritScalars(definitions, gridPoints, metricsProgress, new GetCoverageObjectFunc() {
			@Override
			public IServiceProvider invoke(CoverageGridPointWithResults context) {
				return context.getGridPointForAccess();
			}
		});

		if (progress != null && progress.getCancellationPending()) {
			ArrayList<GridTimeSampledValues> cancelledResults = new ArrayList<GridTimeSampledValues>();
			cancelledResults.add(null);
			return cancelledResults;
		}

		// Create and initialize a list of the correct size to hold all the results. We'll pass the list
		// into the computeResults() method
		ArrayList<ArrayList<TimeSampledValues>> gridData = new ArrayList<ArrayList<TimeSampledValues>>(definitionsCount);
		for (int d = 0; d < definitionsCount; ++d) {
			gridData.add(new ArrayList<TimeSampledValues>(gridPointsCount));
		}

		DelegateDefinitionComputationData computationData =
				new DelegateDefinitionComputationData(definitionsCount, gridPointsCount);

		EvaluatorGroup evaluatorGroup = new EvaluatorGroup();
		try {
			// Grid points are the outer loop, so the intersection is computed once per point and
			// the same collection is shared by the TimeSampledValues of every definition.
			for (int p = 0; p < gridPointsCount; ++p) {
				CoverageGridPointWithResults point = gridPoints.get(p);

				// Find the intersection of the grid point's satisfaction intervals with
				// the requested interval.
				TimeIntervalCollection intersection =
						point.getAssetCoverage().getSatisfactionIntervals().intersect(interval);

				for (int d = 0; d < definitionsCount; ++d) {
					computationData.setEvaluator(d, p, metricsForDefinitions[d][p].getEvaluator(evaluatorGroup));
					gridData.get(d).add(new TimeSampledValues(intersection, interval, sampling));
				}

				// Cancellation is checked after each grid point; the early return gives the same
				// one-element list holding null as the check above.
				if (progress != null && progress.getCancellationPending()) {
					ArrayList<GridTimeSampledValues> cancelledResults = new ArrayList<GridTimeSampledValues>();
					cancelledResults.add(null);
					return cancelledResults;
				}
			}

			evaluatorGroup.optimizeEvaluators();

			return computeResults(interval, sampling, computationData, dataProgress, gridPoints, gridData);
		} finally {
			DisposeHelper.dispose(evaluatorGroup);
		}
	}

	private static <T extends IFigureOfMeritDefinition> Scalar[] createFigureOfMeritScalarsParameterized(List<T> definitions, ITrackCalculationProgress progress,
			IServiceProvider template, ValueParameter<CoverageData> coverageDataParameter) {
		int definitionsCount = definitions.size();
		Scalar[] metrics = new Scalar[definitionsCount];
		// Progress is reported about ten times in all. For example 25 definitions give an interval
		// of 2, and 5 definitions give 0, which becomes 1 so the modulo never divides by zero.
		int reportInterval = Math.max(1, definitionsCount / 10);

		for (int d = 0; d < definitions.size(); ++d) {
			metrics[d] = definitions.get(d).getScalarFigureOfMerit(
					new ParameterizedValueDefinition<CoverageData>(coverageDataParameter), template);
			if (progress != null) {
				if (progress.getCancellationPending()) {
					break;
				}

				// Only report progress every Nth unit.
				if ((d % reportInterval) == 0) {
					progress.reportProgress(d * 100 / definitionsCount, null);
				}
			}
		}

		return metrics;
	}

	/**
	 * Delegate type that returns the service provider used as the coverage object for a grid
	 * point.
	 */
	private static abstract class GetCoverageObjectFunc extends Delegate {
		public GetCoverageObjectFunc() {}

		public GetCoverageObjectFunc(@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public GetCoverageObjectFunc(@Nonnull Class<?> targetClass, @Nonnull String methodName,
				@Nonnull Class<?>... parameterTypes) {
			super(targetClass, methodName, parameterTypes);
		}

		public abstract IServiceProvider invoke(CoverageGridPointWithResults context);

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			// Delegates of another type are never equal, even with the same target and method;
			// matching types are compared by target and method in the base class.
			if (!(obj instanceof GetCoverageObjectFunc)) {
				return false;
			}

			return super.equals(obj);
		}

		@Nonnull
		public static GetCoverageObjectFunc of(@Nonnull Function f) {
			return new FunctionImpl(f);
		}

		@Nonnull
		public static GetCoverageObjectFunc of(@Nonnull Function f,
				@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
			return new FunctionImpl(f, target, methodName, parameterTypes);
		}

		@Nonnull
		public static GetCoverageObjectFunc of(@Nonnull Function f,
				@Nonnull Class<?> targetClass, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
			return new FunctionImpl(f, targetClass, methodName, parameterTypes);
		}

		@FunctionalInterface
		public interface Function {
			IServiceProvider invoke(CoverageGridPointWithResults context);
		}

		/**
		 * Wraps a lambda or method reference so it can be passed wherever a GetCoverageObjectFunc
		 * is expected.
		 */
		private static final class FunctionImpl extends GetCoverageObjectFunc {
			@Nonnull
			private final GetCoverageObjectFunc.Function f;

			public FunctionImpl(@Nonnull GetCoverageObjectFunc.Function f) {
				this.f = f;
			}

			public FunctionImpl(@Nonnull GetCoverageObjectFunc.Function f,
					@Nonnull Object target, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
				super(target, methodName, parameterTypes);
				this.f = f;
			}

			public FunctionImpl(@Nonnull GetCoverageObjectFunc.Function f,
					@Nonnull Class<?> targetClass, @Nonnull String methodName, @Nonnull Class<?>... parameterTypes) {
				super(targetClass, methodName, parameterTypes);
				this.f = f;
			}

			@Override
			public IServiceProvider invoke(CoverageGridPointWithResults context) {
				return f.invoke(context);
			}
		}
	}

	private static <T extends IFigureOfMeritDefinition> Scalar[][] createFigureOfMeritScalars(List<T> definitions,
			List<CoverageGridPointWithResults> gridPoints, ITrackCalculationProgress progress,
			final GetCoverageObjectFunc getCoverageObjectFunc) {
		int gridPointsCount = gridPoints.size();
		final Scalar[][] allMetricsForDefinitions = new Scalar[definitions.size()][gridPointsCount];

		// Runs in parallel over grid points, and each task writes only column p of the array, so
		// no two tasks write the same slot. The result is indexed [definition][grid point].
		ThreadedCalculation._for(0, gridPointsCount, gridPoints, progress,
				new ThreadedCalculation.BodyCallback<List<CoverageGridPointWithResults>>() {
					@Override
					public void invoke(List<CoverageGridPointWithResults> localGridPoints, int p) {
						CoverageGridPointWithResults point = localGridPoints.get(p);
						CoverageQueryResult coverage = point.getAssetCoverage();

						// The coverage object is looked up once per grid point and reused for
						// every definition.
						IServiceProvider coverageObject = getCoverageObjectFunc.invoke(point);

						for (int d = 0; d < definitions.size(); ++d) {
							IFigureOfMeritDefinition definition = definitions.get(d);
							allMetricsForDefinitions[d][p] = definition.getScalarFigureOfMerit(
									ValueDefinition.toValueDefinition(coverage), coverageObject);
						}
					}
				});

		return allMetricsForDefinitions;
	}

	/**
	 * Holds the evaluators for every (definition, grid point) pair, so computeResults can evaluate
	 * any pair at a given time without knowing which path built them.
	 */
	private interface IComputationData extends IThreadAware {
		double evaluate(int definitionIndex, int gridPointIndex, @Nonnull JulianDate time);

		int getFigureOfMeritCount();

		int getGridPointCount();
	}

	/**
	 * Keeps one parameterized evaluator per definition plus one position evaluator and one
	 * CoverageData per grid point, and combines them at evaluate time.
	 */
	private static class ParameterizedDefinitionComputationData implements IComputationData {
		private ParameterizedMotionEvaluator2<PointEvaluator, CoverageData, Double>[] m_figureOfMeritEvaluators;
		private PointEvaluator[] m_pointEvaluators;
		private CoverageData[] m_coverageData;

		public ParameterizedDefinitionComputationData(int definitionsCount, int gridPointsCount) {
			m_figureOfMeritEvaluators = new ParameterizedMotionEvaluator2[definitionsCount];
			m_pointEvaluators = new PointEvaluator[gridPointsCount];
			m_coverageData = new CoverageData[gridPointsCount];
		}

		private ParameterizedDefinitionComputationData(@Nonnull ParameterizedDefinitionComputationData original, @Nonnull CopyContext context) {
			// The mapping is registered before any reference is updated, so references back to the
			// original resolve to this copy.
			context.addObjectMapping(original, this);
			m_figureOfMeritEvaluators = new ParameterizedMotionEvaluator2[original.m_figureOfMeritEvaluators.length];
			m_pointEvaluators = new PointEvaluator[original.m_pointEvaluators.length];
			m_coverageData = new CoverageData[original.m_coverageData.length];

			for (int i = 0; i < m_figureOfMeritEvaluators.length; ++i) {
				ParameterizedMotionEvaluator2<PointEvaluator, CoverageData, Double> originalEvaluator = 
						original.m_figureOfMeritEvaluators[i];
				ParameterizedMotionEvaluator2<PointEvaluator, CoverageData, Double> clonedEvaluator =
						context.<ParameterizedMotionEvaluator2<PointEvaluator, CoverageData, Double>> updateReference(originalEvaluator);
				m_figureOfMeritEvaluators[i] = clonedEvaluator;
			}

			for (int i = 0; i < m_pointEvaluators.length; ++i) {
				PointEvaluator originalEvaluator = original.m_pointEvaluators[i];
				PointEvaluator clonedEvaluator = context.<PointEvaluator> updateReference(originalEvaluator);
				m_pointEvaluators[i] = clonedEvaluator;

				CoverageData originalData = original.m_coverageData[i];
				CoverageData clonedData = context.<CoverageData> updateReference(originalData);
				m_coverageData[i] = clonedData;
			}
		}

		public final Object clone(@Nonnull CopyContext context) {
			return new ParameterizedDefinitionComputationData(this, context);
		}

		/**
		 * True only when every figure-of-merit evaluator and every position evaluator reports
		 * thread safety.
		 */
		public final boolean getIsThreadSafe() {
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(ArrayHelper.arrayAsList(m_figureOfMeritEvaluators)) &&
					EvaluatorHelper.allEvaluatorsAreThreadSafe(ArrayHelper.arrayAsList(m_pointEvaluators));
		}

		public final void setEvaluators(int definitionIndex, int gridPointIndex,
				ParameterizedMotionEvaluator2<PointEvaluator, CoverageData, Double> metric, PointEvaluator pointEvaluator,
				CoverageData data) {
			m_figureOfMeritEvaluators[definitionIndex] = metric;
			m_pointEvaluators[gridPointIndex] = pointEvaluator;
			m_coverageData[gridPointIndex] = data;
		}

		public final double evaluate(int definitionIndex, int gridPointIndex, @Nonnull JulianDate time) {
			PointEvaluator pointEvaluator = m_pointEvaluators[gridPointIndex];
			CoverageData coverage = m_coverageData[gridPointIndex];
			return m_figureOfMeritEvaluators[definitionIndex].evaluate(time, pointEvaluator, coverage);
		}

		public final int getFigureOfMeritCount() {
			return m_figureOfMeritEvaluators.length;
		}

		public final int getGridPointCount() {
			return m_pointEvaluators.length;
		}
	}

	/**
	 * Keeps a separate scalar evaluator for every (definition, grid point) pair.
	 */
	private static class DelegateDefinitionComputationData implements IComputationData {
		private int m_definitionsCount;
		private int m_gridPointsCount;
		private ScalarEvaluator[][] m_figureOfMeritEvaluators;

		public DelegateDefinitionComputationData(int definitionsCount, int gridPointsCount) {
			m_definitionsCount = definitionsCount;
			m_gridPointsCount = gridPointsCount;
			m_figureOfMeritEvaluators = new ScalarEvaluator[definitionsCount][gridPointsCount];
		}

		private DelegateDefinitionComputationData(@Nonnull DelegateDefinitionComputationData original, @Nonnull CopyContext context) {
			context.addObjectMapping(original, this);
			m_definitionsCount = original.m_definitionsCount;
			m_gridPointsCount = original.m_gridPointsCount;
			m_figureOfMeritEvaluators = new ScalarEvaluator[m_definitionsCount][m_gridPointsCount];

			for (int i = 0; i < m_definitionsCount; ++i) {
				for (int j = 0; j < m_gridPointsCount; ++j) {
					ScalarEvaluator originalEvaluator = original.m_figureOfMeritEvaluators[i][j];
					ScalarEvaluator clonedEvaluator = context.<ScalarEvaluator> updateReference(originalEvaluator);
					m_figureOfMeritEvaluators[i][j] = clonedEvaluator;
				}
			}
		}

		public final Object clone(@Nonnull CopyContext context) {
			return new DelegateDefinitionComputationData(this, context);
		}

		public final boolean getIsThreadSafe() {
			// True only when every evaluator in the grid reports thread safety.
			for (int i = 0; i < m_definitionsCount; ++i) {
				for (int j = 0; j < m_gridPointsCount; ++j) {
					if (!m_figureOfMeritEvaluators[i][j].getIsThreadSafe()) {
						return false;
					}
				}
			}

			return true;
		}

		public final void setEvaluator(int definitionIndex, int gridPointIndex, ScalarEvaluator metric) {
			m_figureOfMeritEvaluators[definitionIndex][gridPointIndex] = metric;
		}

		public final double evaluate(int definitionIndex, int gridPointIndex, @Nonnull JulianDate time) {
			return m_figureOfMeritEvaluators[definitionIndex][gridPointIndex].evaluate(time);
		}

		public final int getFigureOfMeritCount() {
			return m_definitionsCount;
		}

		public final int getGridPointCount() {
			return m_gridPointsCount;
		}
	}

	private static @Nonnull
	ArrayList<GridTimeSampledValues> computeResults(@Nonnull final TimeInterval interval,
	                                                @Nonnull final Duration sampling,
	                                                final IComputationData data,
	                                                ITrackCalculationProgress progress,
	                                                final List<CoverageGridPointWithResults> gridPoints,
	                                                final ArrayList<ArrayList<TimeSampledValues>> gridData) {
		final int gridPointsCount = data.getGridPointCount();
		final int definitionsCount = data.getFigureOfMeritCount();

		// Set up a list of regularly spaced times at which to compute values.
		final List<JulianDate> times = TimeGenerator.regularSamplingFromInterval(interval, sampling);

		// Runs in parallel over sample times. Each task evaluates every definition at every grid
		// point for one time.
		ThreadedCalculation._for(0, times.size(), data, progress, new ThreadedCalculation.BodyCallback<IComputationData>() {
			@Override
			public void invoke(IComputationData localData, int t) {
				JulianDate time = times.get(t);

				// Compute every figure of merit at every grid point at a single time
				for (int p = 0; p < gridPointsCount; ++p) {
					CoverageGridPointWithResults gridPoint = gridPoints.get(p);
					// A value is computed only when the time lies inside the grid point's
					// satisfaction intervals; samples outside them get no data.
					if (gridPoint.getAssetCoverage().getSatisfactionIntervals().contains(time)) {
						for (int d = 0; d < definitionsCount; ++d) {
							double value = localData.evaluate(d, p, time);
							TimeSampledValues timeSampledValues = gridData.get(d).get(p);
							timeSampledValues.setData(time, value);
						}
					}
				}
			}
		});

		// One GridTimeSampledValues per definition, in the same order as the definitions list.
		ArrayList<GridTimeSampledValues> resultsList = new ArrayList<GridTimeSampledValues>(definitionsCount);
		for (ArrayList<TimeSampledValues> gridDatum : gridData) {
			resultsList.add(new GridTimeSampledValues(gridDatum));
		}
		return resultsList;
	}

	/**
	 * Gets the array of TimeSampledValues. There is one TimeSampledValues for each grid point defined in the
	 * {@link agi.foundation.coverage.CoverageGridDefinition CoverageGridDefinition} specified when the object was created.
	 */
	public final List<TimeSampledValues> getGridPointData() {
		return m_gridPointData;
	}

	/**
	 * Gets the minimum value of the figure of merit from this collection of measurements, considering all time values
	 * at all grid points.
	 */
	public final double computeOverallMinimum() {
		// Throws when there are no grid points. Grid points with no samples are skipped, so
		// computeMinimum is never called on empty data.
		if (m_gridPointData.size() == 0) {
			throw new IllegalStateException(Localization.getNoTimeSampledValues());
		}

		double minimum = Double.MAX_VALUE;
		for (TimeSampledValues gridPointValues : m_gridPointData) {
			if (gridPointValues.getData().size() > 0) {
				minimum = Math.min(minimum, gridPointValues.computeMinimum());
			}
		}
		return minimum;
	}

	/**
	 * Gets the maximum value of the figure of merit from this collection of measurements, considering all time values
	 * at all grid points.
	 */
	public final double computeOverallMaximum() {
		// Throws when there are no grid points. Grid points with no samples are skipped, so
		// computeMaximum is never called on empty data.
		if (m_gridPointData.size() == 0) {
			throw new IllegalStateException(Localization.getNoTimeSampledValues());
		}

		// Starts at the most negative finite double, so any sample replaces it.
		double max = -Double.MAX_VALUE;
		for (TimeSampledValues gridPointValues : m_gridPointData) {
			if (gridPointValues.getData().size() > 0) {
				max = Math.max(max, gridPointValues.computeMaximum());
			}
		}
		return max;
	}

	/**
	 * Gets the mean (average) value of the figure of merit from this collection of measurements, considering all time values
	 * at all grid points. Mean and average are equivalent.
	 */
	public final double computeOverallMean() {
		// Throws when there are no grid points. Every sample at every grid point has equal weight,
		// so points with more samples count for more; for example samples {1, 3} and {5} give 9 /
		// 3 = 3.
		if (m_gridPointData.size() == 0) {
			throw new IllegalStateException(Localization.getNoTimeSampledValues());
		}

		double sum = 0d;
		int valueCount = 0;
		for (TimeSampledValues gridPointValues : m_gridPointData) {
			for (double value : gridPointValues.getData()) {
				sum += value;
			}
			valueCount += gridPointValues.getData().size();
		}
		return sum / valueCount;
	}

	/**
	 * Gets the root mean square (RMS) of the figure of merit from this collection of measurements, considering all time values
	 * at all grid points.
	 */
	public final double computeOverallRootMeanSquare() {
		// Throws when there are no grid points. For example samples {3} and {4} give sqrt((9 + 16)
		// / 2), about 3.54.
		if (m_gridPointData.size() == 0) {
			throw new IllegalStateException(Localization.getNoTimeSampledValues());
		}

		double sumOfSquares = 0d;
		int valueCount = 0;
		for (TimeSampledValues gridPointValues : m_gridPointData) {
			for (double value : gridPointValues.getData()) {
				sumOfSquares += value * value;
			}
			valueCount += gridPointValues.getData().size();
		}
		return Math.sqrt(sumOfSquares / valueCount);
	}

	/**
	 * Gets a percentile of the figure of merit from this collection of measurements, considering all time values
	 * at all grid points.
	 * @param percentile The percentile to compute.
	 */
	public final double computeOverallPercentile(double percentile) {
		// Throws when there are no grid points. The samples of all grid points are pooled and
		// sorted in ascending order before the percentile is taken.
		if (m_gridPointData.size() == 0) {
			throw new IllegalStateException(Localization.getNoTimeSampledValues());
		}

		ArrayList<Double> values = new ArrayList<Double>();
		for (TimeSampledValues gridPointValues : m_gridPointData) {
			values.addAll(gridPointValues.getData());
		}
		Collections.sort(values);
		return DescriptiveStatistics.percentile(values, percentile);
	}

	/**
	 * Gets the standard deviation of the figure of merit from this collection of measurements, considering all time values
	 * at all grid points.
	 */
	public final double computeOverallStandardDeviation() {
		// Throws when there are no grid points. This is the population deviation, dividing by the
		// sample count: for samples {1, 3} the mean is 2, the squared deviations sum to 2, and
		// sqrt(2 / 2) = 1.
		if (m_gridPointData.size() == 0) {
			throw new IllegalStateException(Localization.getNoTimeSampledValues());
		}

		ArrayList<Double> values = new ArrayList<Double>();
		for (TimeSampledValues gridPointValues : m_gridPointData) {
			values.addAll(gridPointValues.getData());
		}

		double sumOfSquaredDeviations = 0d;
		double mean = DescriptiveStatistics.mean(values);
		for (double value : values) {
			sumOfSquaredDeviations += (value - mean) * (value - mean);
		}

		return Math.sqrt(sumOfSquaredDeviations / values.size());
	}
}
