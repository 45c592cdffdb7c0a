package agi.foundation.coverage.figureofmerit;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Provides functions to obtain gap statistics of a {@link CoverageQueryResult}.
 * Gaps are the parts of the considered intervals that are not satisfied.
 */
public final class CoverageGaps {
    private CoverageGaps() {
    }

    /**
     * The total number of gaps in coverage.
     *
     * @param coverageIntervals  The intervals over which coverage will be computed.
     * @return The total number of gaps in coverage.
     */
    public static int totalNumberOfGaps(@Nonnull CoverageQueryResult coverageIntervals) {
        if (coverageIntervals == null) {
            throw new ArgumentNullException("coverageIntervals");
        }
        // Gaps are the unsatisfied parts between the first start and the last stop of the
        // considered intervals. For example, considered 0 to 100 s with satisfaction 10 to 20 s
        // gives two gaps, 0 to 10 s and 20 to 100 s.
        TimeIntervalCollection gaps = coverageIntervals.getSatisfactionIntervals()
            .complement(
                coverageIntervals.getConsideredIntervals().getStart(),
                coverageIntervals.getConsideredIntervals().getStop());
        return gaps.size();
    }

    /**
     * The total number of gaps in coverage with a length in specified time range.
     *
     * @param coverageIntervals  The intervals over which coverage will be computed.
     * @param startTimeSeconds The interval's gap in seconds greater than this start time.
     * @param stopTimeSeconds The interval's gap in seconds less than this stop time.
     * @return The total number of gaps in coverage with a length in specified time range.
     */
    public static int totalNumberOfGapsInSpan(@Nonnull CoverageQueryResult coverageIntervals, double startTimeSeconds, double stopTimeSeconds) {
        if (coverageIntervals == null) {
            throw new ArgumentNullException("coverageIntervals");
        }

        TimeIntervalCollection gaps = coverageIntervals.getSatisfactionIntervals()
            .complement(
                coverageIntervals.getConsideredIntervals().getStart(),
                coverageIntervals.getConsideredIntervals().getStop());

        int count = 0;
        for (TimeInterval interval : gaps) {
            double length = interval.toDuration().getTotalSeconds();
            // Both bounds are strict, so a gap exactly as long as either bound is not counted. For
            // example, with bounds 10 and 60, gaps of 10, 30 and 60 s count as 1.
            if (startTimeSeconds < length && length < stopTimeSeconds) {
                count++;
            }
        }

        return count;
    }

    /**
     * The time average gap defined as <code> SUM(Gaps length[i] * Gap length[i])/TotalTimeInCoverage </code>.
     *
     * @param coverageIntervals The intervals over which coverage will be computed.
     * @return The time average gap defined as <code> SUM(Gaps length[i] * Gap length[i])/TotalTimeInCoverage </code>.
     */
    public static double timeAverageGap(@Nonnull CoverageQueryResult coverageIntervals) {
        if (coverageIntervals == null) {
            throw new ArgumentNullException("coverageIntervals");
        }

        double timeAverageGap = 0.0;
        // A zero-length considered span returns 0 and skips the division below.
        if (coverageIntervals.getConsideredIntervals().toDuration().getTotalSeconds() > 0.0) {
            TimeIntervalCollection gaps = coverageIntervals.getSatisfactionIntervals()
                .complement(
                    coverageIntervals.getConsideredIntervals().getStart(),
                    coverageIntervals.getConsideredIntervals().getStop());

            for (TimeInterval interval : gaps) {
                double length = interval.toDuration().getTotalSeconds();
                // Squaring weights each gap by its own length. For example, gaps of 10 and 20 s in
                // a 100 s span give (100 + 400) / 100 = 5 s.
                timeAverageGap += (length * length);
            }

            timeAverageGap /= coverageIntervals.getConsideredIntervals().toDuration().getTotalSeconds();
        }

        return timeAverageGap;
    }
}
