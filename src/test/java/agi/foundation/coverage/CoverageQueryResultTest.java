package agi.foundation.coverage;

import static agi.foundation.coverage.CoverageDefinitionOnSingleObjectTest.asset;
import static agi.foundation.coverage.CoverageDefinitionOnSingleObjectTest.query;
import static agi.foundation.coverage.CoverageDefinitionOnSingleObjectTest.rise;
import static agi.foundation.coverage.CoverageDefinitionOnSingleObjectTest.set;
import static agi.foundation.coverage.CoverageDefinitionOnSingleObjectTest.target;
import static org.junit.jupiter.api.Assertions.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestLicense;
import agi.foundation.access.AccessClassification;
import agi.foundation.access.AccessEvaluator;
import agi.foundation.access.AccessQuery;
import agi.foundation.access.AccessQueryResult;
import agi.foundation.platforms.Platform;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CoverageQueryResultTest
{
    private static final JulianDate EPOCH = new JulianDate(2451545, 0.0);

    private static JulianDate at(double seconds)
    {
        return EPOCH.add(new Duration(0, seconds));
    }

    /** An access result satisfied over closed intervals given as start, stop pairs in seconds. */
    private static AccessQueryResult satisfied(double... ends)
    {
        AccessQueryResult result = new AccessQueryResult();
        for (int i = 0; i < ends.length; i += 2)
        {
            result.getSatisfactionIntervals().add(new TimeInterval(at(ends[i]), at(ends[i + 1])));
        }
        return result;
    }

    private static String text(TimeIntervalCollection intervals)
    {
        StringBuilder b = new StringBuilder();
        for (TimeInterval i : intervals)
        {
            b.append(i.getIsStartIncluded() ? "[" : "(").append(Math.round(EPOCH.secondsDifference(i.getStart()))).append(",")
                    .append(Math.round(EPOCH.secondsDifference(i.getStop()))).append(i.getIsStopIncluded() ? "]" : ")");
        }
        return b.toString();
    }

    private static String counts(CoverageQueryResult result)
    {
        StringBuilder b = new StringBuilder();
        result.getSatisfactionIntervalsWithNumberOfAssets().forEach(i -> b.append(
                text(new TimeIntervalCollection(new TimeInterval(i.getStart(), i.getStop(), i.getIsStartIncluded(), i.getIsStopIncluded()))))
                .append(i.getData()).append(" "));
        return b.toString().trim();
    }

    private static CoverageQueryResult result(CoverageFilter filter, AccessQueryResult... results)
    {
        return new CoverageQueryResult(new TimeIntervalCollection(new TimeInterval(at(0), at(200))), filter,
                Arrays.<Object>asList("a", "b", "c").subList(0, results.length), Arrays.asList(results));
    }

    @BeforeEach
    void license()
    {
        TestLicense.setLicensed(true);
    }

    @Test
    void applyFilterCountsAssets()
    {
        // a [10,60], b [30,90], c [120,150] over [0,200].
        CoverageQueryResult atLeastOne = result(new CoverageFilter(), satisfied(10, 60), satisfied(30, 90), satisfied(120, 150));
        assertEquals("[10,90][120,150]", text(atLeastOne.getSatisfactionIntervals()));
        assertEquals("[0,10)0 [10,30)1 [30,60]2 (60,90]1 (90,120)0 [120,150]1 (150,200]0", counts(atLeastOne));

        CoverageQueryResult atMostOne = atLeastOne.applyFilter(new CoverageFilter(CoverageFilterType.AT_MOST_N, 1));
        assertEquals("[0,30)(60,200]", text(atMostOne.getSatisfactionIntervals()));
        assertEquals("[0,10)0 [10,30)1 [30,60]0 (60,90]1 (90,120)0 [120,150]1 (150,200]0", counts(atMostOne));

        CoverageQueryResult exactlyTwo = atLeastOne.applyFilter(new CoverageFilter(CoverageFilterType.EXACTLY_N, 2));
        assertEquals("[30,60]", text(exactlyTwo.getSatisfactionIntervals()));
        assertEquals("[0,30)0 [30,60]2 (60,200]0", counts(exactlyTwo));

        // Filters chain: exactly one of what is left after exactly two is nothing.
        CoverageQueryResult chained = exactlyTwo.applyFilter(new CoverageFilter(CoverageFilterType.EXACTLY_N, 1));
        assertEquals("", text(chained.getSatisfactionIntervals()));
        int applied = 0;
        for (CoverageFilter filter : chained.getAppliedCoverageFilters())
        {
            applied++;
        }
        assertEquals(3, applied);
    }

    @Test
    void unknownIntervalsAndApplyFilterLeaveTheOriginalAlone()
    {
        AccessQueryResult a = satisfied(10, 60);
        AccessQueryResult b = satisfied();
        b.getUnknownIntervals().add(new TimeInterval(at(50), at(110)));
        CoverageQueryResult original = result(new CoverageFilter(), a, b);
        // Times that are satisfied are not also unknown.
        assertEquals("(60,110]", text(original.getUnknownIntervals()));

        // At most none: the times no asset has access, which take in the unknown ones.
        CoverageQueryResult none = original.applyFilter(new CoverageFilter(CoverageFilterType.AT_MOST_N, 0));
        assertEquals("[0,10)(60,200]", text(none.getSatisfactionIntervals()));
        assertEquals("", text(none.getUnknownIntervals()));

        assertEquals("[10,60]", text(original.getSatisfactionIntervals()));
        assertEquals("[0,10)0 [10,60]1 (60,200]0", counts(original));
        assertEquals("(60,110]", text(original.getUnknownIntervals()), "applyFilter changed the original's unknown intervals");
        assertEquals("[50,110]", text(b.getUnknownIntervals()));
    }

    @Test
    void filterQueryCountsItsChildren()
    {
        // Passes of a over [r1, s1] and b over [r2, s2], with r1 < r2 < s1 < s2, seen from one target.
        Platform a = asset(-0.5), b = asset(-0.8);
        double r1 = rise(-0.5), s1 = set(-0.5), r2 = rise(-0.8), s2 = set(-0.8);
        AccessQuery qa = query(a), qb = query(b);
        TimeIntervalCollection span = new TimeIntervalCollection(new TimeInterval(at(0), at(1200)));
        Platform observer = target();
        // Each row: filter, satisfaction over [0, 1200] as {start, stop} pairs, and access at 100 s (no asset),
        // 400 s (a only) and 600 s (both).
        Object[][] rows = {
            {new CoverageFilter(), new double[] {r1, s2}, "NYY"},
            {new CoverageFilter(CoverageFilterType.AT_LEAST_N, 2), new double[] {r2, s1}, "NNY"},
            {new CoverageFilter(CoverageFilterType.AT_MOST_N, 1), new double[] {0, r2, s1, 1200}, "YYN"},
            {new CoverageFilter(CoverageFilterType.EXACTLY_N, 1), new double[] {r1, r2, s1, s2}, "NYN"},
            {new CoverageFilter(CoverageFilterType.EXACTLY_N, 0), new double[] {0, r1, s2, 1200}, "YNN"},
        };
        for (Object[] row : rows)
        {
            CoverageFilter filter = (CoverageFilter) row[0];
            String name = filter.getFilterType() + " " + filter.getNumberOfAssets();
            AccessEvaluator evaluator = filter.getQuery(qa, qb).getEvaluator(observer, new EvaluatorGroup());
            double[] expected = (double[]) row[1];
            AccessQueryResult result = evaluator.evaluate(span);
            assertEquals(expected.length / 2, result.getSatisfactionIntervals().size(), name);
            for (int i = 0; i < expected.length; i += 2)
            {
                TimeInterval interval = result.getSatisfactionIntervals().get(i / 2);
                assertEquals(expected[i], EPOCH.secondsDifference(interval.getStart()), 1e-3, name);
                assertEquals(expected[i + 1], EPOCH.secondsDifference(interval.getStop()), 1e-3, name);
            }
            String access = "";
            for (double t : new double[] {100, 400, 600})
            {
                access += evaluator.evaluateIgnoringAvailability(at(t)) == AccessClassification.ACCESS_EXISTS ? "Y" : "N";
            }
            assertEquals(row[2], access, name);
        }
        // Where the children's closed passes overlap, exactly one leaves out r2 and s1.
        assertEquals("[247,547)(753,1053]", text(new CoverageFilter(CoverageFilterType.EXACTLY_N, 1).getQuery(qa, qb)
                .getEvaluator(observer, new EvaluatorGroup()).evaluate(span).getSatisfactionIntervals()));
    }
}
