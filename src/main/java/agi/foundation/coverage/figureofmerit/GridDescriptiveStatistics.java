package agi.foundation.coverage.figureofmerit;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.coverage.CoverageGridPointWithResults;
import agi.foundation.coverage.CoverageResults;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functions to obtain statistics that describe the coverage of a grid of points.
 */
public final class GridDescriptiveStatistics {
    private GridDescriptiveStatistics() {
    }

    /**
     * Gets the intervals during which all grid points are satisfied.
     *
     * @param intervals The grid points with their coverage results.
     * @return The intervals during which all grid points are satisfied.
     */
    @Nonnull
    public static TimeIntervalCollection satisfactionIntervals(@Nonnull Iterable<? extends CoverageGridPointWithResults> intervals) {
        // Starts from the union of every point's considered intervals. An empty input returns an
        // empty collection.
        TimeIntervalCollection accessIntervals = new TimeIntervalCollection();
        for (CoverageGridPointWithResults result : intervals) {
            accessIntervals.add(result.getAssetCoverage().getConsideredIntervals());
        }

        // Intersecting with each point's satisfaction keeps only times when all points are
        // satisfied. The input is iterated twice, so it must allow repeated iteration.
        for (CoverageGridPointWithResults result : intervals) {
            accessIntervals = accessIntervals.intersect(result.getAssetCoverage().getSatisfactionIntervals());
        }

        return accessIntervals;
    }

    /**
     * Gets the intervals over which any grid point has unknown coverage.
     *
     * @param intervals The grid points with their coverage results.
     * @return The intervals over which any grid point has unknown coverage.
     */
    @Nonnull
    public static TimeIntervalCollection unknownIntervals(@Nonnull Iterable<? extends CoverageGridPointWithResults> intervals) {
        TimeIntervalCollection unknownIntervals = new TimeIntervalCollection();
        for (CoverageGridPointWithResults result : intervals) {
            // A union, so a time is unknown if it is unknown for at least one point.
            unknownIntervals.add(result.getAssetCoverage().getUnknownIntervals());
        }

        return unknownIntervals;
    }

    /**
     * The percent of the area over the earth (as defined by the points in the grid) that is covered.
     * Grid points without any satisfaction intervals are not considered covered.
     *
     * @param gridPointIntervals The intervals over which coverage will be computed.
     * @return The percent of the area over the earth (as defined by the points in the grid) that is covered.
     */
    public static double percentCovered(@Nonnull Iterable<? extends CoverageGridPointWithResults> gridPointIntervals) {
        double totalWeight = 0.0;
        double coveredWeight = 0.0;
        EvaluatorGroup group = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                ScalarEvaluator weightEvaluator = gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group);
                // Only constant weights are allowed, because a single weight per point is used for
                // the whole span.
                if (weightEvaluator.getIsTimeVarying()) {
                    throw new IllegalStateException(Localization.getWeightScalarVariesInTime());
                }

                // A constant weight has the same value at any time, so the start of its
                // availability is used as the sample time.
                double weight = weightEvaluator.evaluate(weightEvaluator.getAvailabilityIntervals().getStart());
                totalWeight += weight;

                // A point counts as covered if it has any satisfaction interval at all, however
                // short.
                if (gridPointInterval.getAssetCoverage().getSatisfactionIntervals().size() > 0) {
                    coveredWeight += weight;
                }
            }
        } finally {
            DisposeHelper.dispose(group);
        }

        // With no grid points, or a total weight of zero, the result is NaN.
        return ((coveredWeight / totalWeight) * 100.0);
    }

    /**
     * The percent of the area (as defined by the points in the grid) that is covered instantaneously.
     *
     * @param gridPointIntervals  The intervals over which coverage will be computed.
     * @param instant The instant at which instantaneous coverage will be computed.
     * @return  Returns the instantaneous coverage percent of the grid.
     */
    public static double instantaneousPercentCovered(Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, @Nonnull JulianDate instant) {
        double totalWeight = 0.0;
        double coveredWeight = 0.0;
        EvaluatorGroup group = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                // The weight is evaluated at the instant itself, so time-varying weights are
                // allowed here.
                double weight = gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group).evaluate(instant);
                totalWeight += weight;

                if (gridPointInterval.getAssetCoverage().getSatisfactionIntervals().contains(instant)) {
                    coveredWeight += weight;
                }
            }
        } finally {
            DisposeHelper.dispose(group);
        }

        return ((coveredWeight / totalWeight) * 100.0);
    }

    /**
     * Gets the percent area accumulated over time between the specified minimum and maximum.
     *
     * @param gridPointIntervals The intervals over which a coverage must be computed.
     * @param minimum The minimum date at which instantaneous coverage will be computed.
     * @param maximum The maximum date at which instantaneous coverage will be computed.
     * @param step The step over which coverage will be computed.
     * @return the percent area accumulated over time between the specified minimum and maximum.
     */
    @Nonnull
    public static double[] percentAccumulated(@Nonnull Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, @Nonnull JulianDate minimum, @Nonnull JulianDate maximum, @Nonnull Duration step) {
        // The number of coverage samples.
        int coverageSamplesLength = (int)Math.ceil(maximum.subtract(minimum).getTotalSeconds() / step.getTotalSeconds());
        // For example, a 100 s span with a 30 s step gives ceil(3.33) = 4 samples.
        double[] coverageSamples = new double[coverageSamplesLength];

        // Compute the total weight of all grid points.
        double totalWeight = 0.0;
        coverageSamples[0] = 0.0;
        EvaluatorGroup group = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                double weight = gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group).evaluate(minimum);
                totalWeight += weight;
                if (gridPointInterval.getAssetCoverage().getSatisfactionIntervals().contains(minimum)) {
                    // The first sample holds the covered weight at the minimum date, and it
                    // becomes a percent below.
                    coverageSamples[0] += weight;
                }
            }

            // Convert first coverage sample to a percent.
            coverageSamples[0] = (coverageSamples[0] / totalWeight) * 100.0;

            // Compute the rest of the coverage samples as a percent.
            JulianDate currentDate = minimum.add(step);
            for (int i = 1; i < coverageSamplesLength; i++) {
                double weight = 0.0;
                for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                    if (gridPointInterval.getAssetCoverage().getSatisfactionIntervals().contains(currentDate)) {
                        // Weights are evaluated only for points satisfied at the current date,
                        // each at that date.
                        weight += gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group).evaluate(currentDate);
                    }
                }

                // Coverage percent cannot go backwards (it can only stay the same).
                coverageSamples[i] = Math.max(coverageSamples[i - 1], ((weight / totalWeight) * 100.0));

                currentDate = currentDate.add(step);
            }
        } finally {
            DisposeHelper.dispose(group);
        }

        return coverageSamples;
    }

    /**
     * The total weight of grid points with any coverage.
     *
     * @param gridPointIntervals  The intervals over which coverage will be computed.
     * @return The total weight of grid points with any coverage.
     */
    public static double weightOfCoveredPoints(@Nonnull Iterable<? extends CoverageGridPointWithResults> gridPointIntervals) {
        double totalWeight = 0.0;
        EvaluatorGroup group = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                // Points with no satisfaction intervals are skipped before their weight is
                // evaluated, so their weights are never checked for time variation.
                if (gridPointInterval.getAssetCoverage().getSatisfactionIntervals().size() > 0) {
                    ScalarEvaluator weightEvaluator = gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group);
                    if (weightEvaluator.getIsTimeVarying()) {
                        throw new IllegalStateException(Localization.getWeightScalarVariesInTime());
                    }

                    totalWeight += weightEvaluator.evaluate(weightEvaluator.getAvailabilityIntervals().getStart());
                }
            }
        } finally {
            DisposeHelper.dispose(group);
        }

        return totalWeight;
    }

    /**
     * The total weight covered at an instant.
     *
     * @param gridPointIntervals  The intervals over which coverage will be computed.
     * @param instant The instant at which instantaneous coverage will be computed.
     * @return The total weight covered at an instant.
     */
    public static double instantaneousWeightCovered(@Nonnull Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, @Nonnull JulianDate instant) {
        double totalWeight = 0.0;
        EvaluatorGroup group = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                if (gridPointInterval.getAssetCoverage().getSatisfactionIntervals().contains(instant)) {
                    // The weight is evaluated at the same instant used for the satisfaction test.
                    totalWeight += gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group).evaluate(instant);
                }
            }
        } finally {
            DisposeHelper.dispose(group);
        }

        return totalWeight;
    }

    /**
     * The average of all figure of merit values in a specified grid.  This is a
     * standard, unweighted average.  The {@code figureOfMerit} is applied to
     * {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} passed in as part of the {@code gridPointIntervals}.
     *
     * @param gridPointIntervals  The intervals over which coverage will be computed.
     * @param figureOfMerit A {@link FigureOfMerit} to apply to the {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} for a grid point.
     * @return The average of all figure of merit values in a specified grid.
     */
    public static double averageFigureOfMerit(Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, FigureOfMerit<Double> figureOfMerit) {
        double totalValue = 0.0;
        double numGridPoints = 0.0;

        for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
            // The figure of merit is invoked once per point. An empty input gives 0 / 0, which is
            // NaN.
            double value = figureOfMerit.invoke(gridPointInterval.getAssetCoverage());
            numGridPoints++;
            totalValue += value;
        }

        return totalValue / numGridPoints;
    }

    /**
     * The weighted average of all figure of merit values in a specified grid.
     * The {@code figureOfMerit} is applied to {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage}
     * passed in as part of the {@code gridPointIntervals}.
     *
     * @param gridPointIntervals The intervals over which coverage will be computed.
     * @param figureOfMerit A {@link FigureOfMerit} to apply to the {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} for a grid point.
     * @return The weighted average of all figure of merit values in a specified grid.
     */
    public static double averageWeightedFigureOfMerit(Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, FigureOfMerit<Double> figureOfMerit) {
        double weightedTotal = 0.0;
        double totalWeight = 0.0;

        EvaluatorGroup group = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gridPointInterval : gridPointIntervals) {
                ScalarEvaluator weightEvaluator = gridPointInterval.getCoverageGridPoint().getWeight().getEvaluator(group);
                if (weightEvaluator.getIsTimeVarying()) {
                    throw new IllegalStateException(Localization.getWeightScalarVariesInTime());
                }

                // The weight must be constant, so it is read at the start of its availability. For
                // example, weights 1 and 3 with values 10 and 20 give (10 + 60) / 4 = 17.5.
                double weight = weightEvaluator.evaluate(weightEvaluator.getAvailabilityIntervals().getStart());

                totalWeight += weight;
                weightedTotal += weight * figureOfMerit.invoke(gridPointInterval.getAssetCoverage());
            }
        } finally {
            DisposeHelper.dispose(group);
        }

        return weightedTotal / totalWeight;
    }

    /**
     * Gets the minimum from a figure of merit.  The {@code figureOfMerit} is applied
     * to {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} passed in as part of the {@code gridPointIntervals}.
     *
     * @param <T> The return type of the figure of merit calculation.
     * @param gridPointIntervals The intervals over which coverage will be computed.
     * @param figureOfMerit A {@link FigureOfMerit} to apply to the {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} for a grid point.
     * @return Returns The minimum from a figure of merit.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<T>> T minimumFigureOfMerit(Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, FigureOfMerit<T> figureOfMerit) {
        ArrayList<? extends CoverageGridPointWithResults> gridPointIntervalsList = ListHelper.create(gridPointIntervals);

        // The first element is read without a size check, so an empty input throws.
        T minimumMetric = figureOfMerit.invoke(gridPointIntervalsList.get(0).getAssetCoverage());
        for (int i = 1; i < gridPointIntervalsList.size(); i++) {
            T metric = figureOfMerit.invoke(gridPointIntervalsList.get(i).getAssetCoverage());
            // Only a strictly smaller value replaces the current one, so among ties the earliest
            // point's value is kept.
            if (metric.compareTo(minimumMetric) < 0) {
                minimumMetric = metric;
            }
        }

        return minimumMetric;
    }

    /**
     * Gets the maximum from a figure of merit.  The {@code figureOfMerit} is applied
     * to {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} passed in as part of the {@code gridPointIntervals}.
     *
     * @param <T> The return type of the figure of merit calculation.
     * @param gridPointIntervals The intervals over which coverage will be computed.
     * @param figureOfMerit A {@link FigureOfMerit} to apply to the {@link CoverageGridPointWithResults#getAssetCoverage() AssetCoverage} for a grid point.
     * @return The maximum from a figure of merit.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<T>> T maximumFigureOfMerit(Iterable<? extends CoverageGridPointWithResults> gridPointIntervals, FigureOfMerit<T> figureOfMerit) {
        ArrayList<? extends CoverageGridPointWithResults> gridPointIntervalsList = ListHelper.create(gridPointIntervals);

        T maximumMetric = figureOfMerit.invoke(gridPointIntervalsList.get(0).getAssetCoverage());
        for (int i = 1; i < gridPointIntervalsList.size(); i++) {
            final T metric = figureOfMerit.invoke(gridPointIntervalsList.get(i).getAssetCoverage());
            // Only a strictly larger value replaces the current one, so among ties the earliest
            // point's value is kept.
            if (metric.compareTo(maximumMetric) > 0) {
                maximumMetric = metric;
            }
        }

        return maximumMetric;
    }

    /**
     * Computes time sampled global data for a single figure of merit.
     *
     * @param results Coverage analysis results.
     * @param figureOfMerit The figure of merit to evaluate within the selected time interval
     * @param interval The interval to sample the figure of merit
     * @param step The time step to sample the figure of merit within the selected time interval
     * @return Global values associated with the specified definition
     */
    public static GridTimeSampledValues computeFigureOfMeritData(CoverageResults results, IFigureOfMeritDefinition figureOfMerit, TimeInterval interval, @Nonnull Duration step) {
        // Delegates to GridTimeSampledValues for a single definition.
        return GridTimeSampledValues.computeData(results, figureOfMerit, interval, step);
    }

    /**
     * Computes time sampled global data for a multiple figures of merit.
     *
     * @param results Coverage analysis results.
     * @param figureOfMerits The figure of merits to evaluate within the selected time interval.
     * @param interval The interval to sample the figure of merit.
     * @param step The time step to sample the figure of merit within the selected time interval.
     * @return Global values associated with the specified definitions.
     */
    public static List<GridTimeSampledValues> computeFigureOfMeritData(CoverageResults results, List<IFigureOfMeritDefinition> figureOfMerits, TimeInterval interval, @Nonnull Duration step) {
        return GridTimeSampledValues.computeData(results, figureOfMerits, interval, step);
    }

    /**
     * Gets the date at which access is first satisfied for all grid points.
     *
     * @param gridPointIntervals The intervals over which a result's coverage must be computed.
     * @return The date at which access is first satisfied for all grid points, or null if any grid point is never satisfied.
     */
    @Nullable
    public static JulianDate completeSatisfactionTime(@Nonnull Iterable<? extends CoverageGridPointWithResults> gridPointIntervals) {
        // Tracks the latest of the points' first satisfaction starts, since all points are
        // satisfied only once the slowest one is. An empty input returns the minimum date.
        JulianDate latestFirstStart = JulianDate.getMinValue();
        for (CoverageGridPointWithResults result : gridPointIntervals) {
            TimeIntervalCollection satisfactionIntervals = result.getAssetCoverage().getSatisfactionIntervals();
            if (satisfactionIntervals.size() > 0) {
                if (JulianDate.greaterThan(satisfactionIntervals.getStart(), latestFirstStart)) {
                    // For example, first starts at 5 s and 12 s give 12 s.
                    latestFirstStart = satisfactionIntervals.getStart();
                }
            } else {
                // One point that is never satisfied makes complete satisfaction impossible, so the
                // rest of the points are not examined.
                return null;
            }
        }

        return latestFirstStart;
    }
}
