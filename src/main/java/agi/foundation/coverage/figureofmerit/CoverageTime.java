package agi.foundation.coverage.figureofmerit;

import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.time.TimeInterval;

import javax.annotation.Nonnull;

/**
 * Provides functions to obtain coverage time statistics of a {@link CoverageQueryResult}.
 */
public final class CoverageTime {
    private CoverageTime() {
    }

    /**
     * The percentage of time satisfied during the considered intervals.
     *
     * @param coverageInterval The coverage result whose satisfaction and considered intervals are used.
     * @return The percentage of time satisfied during the considered intervals.
     */
    public static double percentCoverageTime(@Nonnull CoverageQueryResult coverageInterval) {
        double satisfiedLength = 0.0;
        // The divisor is the total considered duration. If that is zero, the result is NaN or
        // infinite.
        double consideredLength = coverageInterval.getConsideredIntervals().toDuration().getTotalSeconds();
        for (TimeInterval interval : coverageInterval.getSatisfactionIntervals()) {
            satisfiedLength += interval.toDuration().getTotalSeconds();
        }

        // For example, 30 s satisfied out of 120 s considered gives 25.0.
        return satisfiedLength / consideredLength * 100.0;
    }

    /**
     * The total time in coverage.
     *
     * @param coverageInterval The coverage result whose satisfaction intervals are summed.
     * @return The total time in coverage.
     */
    public static double totalCoverageTime(@Nonnull CoverageQueryResult coverageInterval) {
        double totalLength = 0.0;
        for (TimeInterval interval : coverageInterval.getSatisfactionIntervals()) {
            // Each term is the interval length in seconds, measured from its start to its stop.
            totalLength += interval.getStart().secondsDifference(interval.getStop());
        }
        return totalLength;
    }
}
