/*
 * Checks JulianDate arithmetic, set algebra on TimeIntervalCollection, value merging in
 * TimeIntervalCollection1, and sampling by TimeGenerator. Every date is built as seconds from the
 * start of the fixed day DAY through t and iv, and set gathers intervals with add, which merges
 * them. The text helpers write collections in interval notation, in seconds after DAY, so that one
 * string comparison checks bounds, open or closed ends, and data together.
 */
package agi.foundation.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class TimeIntervalAlgebraTest
{
    /**
     * A whole Julian day number used as the origin for every date in these tests.
     */
    private static final int DAY = 2451545;

    /** The date a number of seconds after the start of DAY. */
    private static JulianDate t(double seconds)
    {
        // Seconds may be negative or over 86400; as the first test shows, JulianDate folds them
        // into the day number.
        return new JulianDate(DAY, seconds);
    }

    private static TimeInterval iv(double start, double stop, boolean startIn, boolean stopIn)
    {
        return new TimeInterval(t(start), t(stop), startIn, stopIn);
    }

    private static TimeIntervalCollection set(TimeInterval... intervals)
    {
        TimeIntervalCollection c = new TimeIntervalCollection();
        for (TimeInterval i : intervals)
        {
            c.add(i);
        }
        return c;
    }

    private static String sec(JulianDate date)
    {
        // secondsDifference returns the argument minus the receiver, so this is the date's offset
        // from the start of DAY.
        double s = t(0).secondsDifference(date);
        // Whole offsets are printed without a fraction, e.g. "10" rather than "10.0", and others
        // as Double.toString, e.g. "10.5".
        return s == Math.rint(s) ? Long.toString((long) s) : Double.toString(s);
    }

    private static String text(boolean startIn, JulianDate start, JulianDate stop, boolean stopIn)
    {
        return (startIn ? "[" : "(") + sec(start) + ", " + sec(stop) + (stopIn ? "]" : ")");
    }

    /** Writes a collection as, e.g., "[0, 10) (10, 20]", in seconds after DAY. */
    private static String text(TimeIntervalCollection c)
    {
        List<String> parts = new ArrayList<String>();
        for (TimeInterval i : c)
        {
            parts.add(text(i.getIsStartIncluded(), i.getStart(), i.getStop(), i.getIsStopIncluded()));
        }
        return String.join(" ", parts);
    }

    /** Writes a collection with values as, e.g., "[0, 5):1 [5, 10]:2". */
    private static String text(TimeIntervalCollection1<?> c)
    {
        List<String> parts = new ArrayList<String>();
        for (TimeInterval1<?> i : c)
        {
            parts.add(text(i.getIsStartIncluded(), i.getStart(), i.getStop(), i.getIsStopIncluded()) + ":" + i.getData());
        }
        return String.join(" ", parts);
    }

    @Test
    void julianDateArithmeticIsNormalizedAndExact()
    {
        // 86400.5 s rolls over to the next day plus 0.5 s, and −1 s rolls back to 86399 s of the
        // day before.
        assertEquals(new JulianDate(DAY + 1, 0.5), new JulianDate(DAY, 86400.5));
        assertEquals(new JulianDate(DAY - 1, 86399.0), new JulianDate(DAY, -1.0));
        // Dates that are equal after that folding must also hash alike.
        assertEquals(new JulianDate(DAY, 86400.5).hashCode(), new JulianDate(DAY + 1, 0.5).hashCode());

        JulianDate a = new JulianDate(DAY, 86399.999);
        JulianDate b = new JulianDate(DAY + 1, 0.001);
        // Across midnight: (86400 − 86399.999) + 0.001 = 0.002 s, with subtract giving the
        // opposite sign.
        assertEquals(0.002, a.secondsDifference(b), 1e-10);
        assertEquals(-0.002, a.subtract(b).getTotalSeconds(), 1e-10);
        assertEquals(t(86400.25), t(86399.5).add(t(86400.25).subtract(t(86399.5))));
        // Adding 1 day and 90000 s is 2 days and 3600 s.
        assertEquals(new JulianDate(DAY + 2, 3600.0), t(0).add(new Duration(1, 90000.0)));
        assertTrue(JulianDate.lessThan(a, b) && JulianDate.greaterThan(b, a) && !JulianDate.equals(a, b));
    }

    @Test
    void addIsUnionThatMergesOverlappingAndTouchingButNotTwoOpenEnds()
    {
        // A closed start meets an open stop: one interval.
        TimeIntervalCollection c = set(iv(0, 10, true, false), iv(10, 20, true, true));
        assertEquals("[0, 20]", text(c));

        c.add(iv(30, 40, false, false));
        c.add(iv(20, 30, false, false));
        // 20 is included by [0, 20], so (20, 30) joins it; 30 is open on both sides and stays out.
        assertEquals("[0, 30) (30, 40)", text(c));
        assertTrue(c.contains(t(20)));
        // Open ends are left out of membership: 30 falls in a gap, and 40 is past the open stop.
        assertFalse(c.contains(t(30)));
        assertFalse(c.contains(t(40)));

        c.add(iv(35, 50, true, false));
        // [−5, 0) meets the closed start of [0, 30) and joins it, and [35, 50) joins (30, 40) into
        // (30, 50).
        c.add(iv(-5, 0, true, false));
        c.add(iv(60, 60, true, false)); // empty
        assertEquals("[-5, 30) (30, 50)", text(c));
        // The collection's start and stop are the first interval's start and the last interval's
        // stop.
        assertEquals("-5 50", sec(c.getStart()) + " " + sec(c.getStop()));
        // Duration adds the interval lengths, 35 + 20 = 55; the single missing date 30 adds
        // nothing.
        assertEquals(55.0, c.toDuration().getTotalSeconds(), 1e-12);

        TimeIntervalCollection other = set(iv(29, 31, true, true), iv(70, 80, true, true));
        // [29, 31] covers the gap at 30, so everything up to 50 becomes one interval.
        c.add(other);
        assertEquals("[-5, 50) [70, 80]", text(c));
    }

    @Test
    void intersectRemoveAndComplementFlipCutEnds()
    {
        TimeIntervalCollection a = set(iv(0, 10, true, true), iv(20, 30, true, true));
        TimeIntervalCollection b = set(iv(5, 25, false, false));
        // Each cut end takes the openness of the interval that cuts it: 5 is open from b and 10 is
        // closed from a.
        assertEquals("(5, 10] [20, 25)", text(a.intersect(b)));
        // Closed ends that only touch intersect in single-date intervals.
        assertEquals("[10, 10] [20, 20]", text(a.intersect(iv(10, 20, true, true))));
        assertEquals(text(a), text(TimeIntervalCollection.getInfinite().intersect(a)));

        a.remove(b);
        // Removing the open (5, 25) leaves its ends 5 and 25 in a, now as closed ends.
        assertEquals("[0, 5] [25, 30]", text(a));
        // The complement flips each end: a's closed 0 and 30 become open gap ends, while the span
        // ends −10 and 40 stay closed.
        assertEquals("[-10, 0) (5, 25) (30, 40]", text(a.complement(t(-10), t(40))));
        // A span that starts and stops on a's closed ends leaves only the inner gap.
        assertEquals("(5, 25)", text(a.complement(t(0), t(30))));
        // An open start at the span's start leaves that single date as a gap.
        assertEquals("[0, 0] [10, 20]", text(set(iv(0, 10, false, false)).complement(t(0), t(20))));

        TimeIntervalCollection infinite = TimeIntervalCollection.getInfinite();
        // The infinite collection runs from JulianDate.getMinValue(), and its complement over its
        // own span is empty.
        assertEquals(JulianDate.getMinValue(), infinite.getStart());
        assertTrue(infinite.contains(t(0)));
        assertEquals("", text(infinite.complement(JulianDate.getMinValue(), infinite.getStop())));

        // a is now [0, 5] [25, 30], which has no overlap with [10, 20].
        TimeIntervalCollection empty = a.intersect(set(iv(10, 20, true, true)));
        assertEquals(0, empty.size());
        assertEquals(0.0, empty.toDuration().getTotalSeconds());
        // An empty collection has no start, and getStart throws instead of returning a default.
        assertThrows(NoSuchElementException.class, empty::getStart);
    }

    @Test
    void dataCollectionsOverlayMergeAndDropTheirValues()
    {
        // Counting assets as the coverage results do: a zero baseline, then each asset's
        // satisfaction tagged with 1 and merged by summing.
        TimeIntervalCollection1<Integer> counts = new TimeIntervalCollection1<Integer>(set(iv(0, 20, true, true)), 0);
        // A one-element array so that the anonymous callback can count calls through a final
        // local.
        final int[] calls = new int[1];
        MergeTimeIntervalDataCallback<Integer> sum = new MergeTimeIntervalDataCallback<Integer>()
        {
            @Override
            public Integer invoke(Integer oldData, Integer newData)
            {
                calls[0]++;
                return oldData + newData;
            }
        };
        // addData(1) tags every interval of a plain collection with 1, and addMergingData hands
        // each overlap of old and new values to the callback.
        counts.addMergingData(set(iv(0, 10, true, true)).addData(1), sum);
        counts.addMergingData(set(iv(5, 15, true, true)).addData(1), sum);
        // Trace: the baseline is [0, 20]:0. Adding [0, 10]:1 gives [0, 10]:1 (10, 20]:0, and
        // adding [5, 15]:1 then splits the result at 5, 10 and 15, summing where the pieces
        // overlap.
        assertEquals("[0, 5):1 [5, 10]:2 (10, 15]:1 (15, 20]:0", text(counts));
        // The first add overlaps one interval and the second overlaps two, so 1 + 2 = 3.
        assertEquals(3, calls[0]); // once per overlapping pair of intervals
        // 10 is the closed stop of [5, 10]:2, 10.5 is inside (10, 15]:1, and 25 lies outside every
        // interval, which gives null.
        assertEquals(2, counts.findIntervalContainingDate(t(10)).getData());
        assertEquals(1, counts.findIntervalContainingDate(t(10.5)).getData());
        assertNull(counts.findIntervalContainingDate(t(25)));

        // New values win where they overlap; the old pieces outside keep theirs.
        counts.add(new TimeInterval1<Integer>(t(2), t(12), false, false, 7));
        // (2, 12):7 cuts [0, 5):1 down to [0, 2]:1, covers [5, 10]:2 completely, and trims (10,
        // 15]:1 to [12, 15]:1, so the cut ends flip from open to closed.
        assertEquals("[0, 2]:1 (2, 12):7 [12, 15]:1 (15, 20]:0", text(counts));
        TimeIntervalCollection1<Integer> ones = new TimeIntervalCollection1<Integer>(set(iv(15, 20, true, true)), 1);
        counts.add(ones);
        // [15, 20]:1 replaces (15, 20]:0 and, with an equal value and touching ends, merges with
        // [12, 15]:1.
        assertEquals("[0, 2]:1 (2, 12):7 [12, 20]:1", text(counts));
        // removeData keeps the covered time as one plain interval.
        assertEquals("[0, 20]", text(counts.removeData()));

        // Values that differ meet with open ends on both sides: the date stays out.
        TimeIntervalCollection1<String> s = new TimeIntervalCollection1<String>();
        s.add(new TimeInterval1<String>(t(5), t(10), false, true, "b"));
        s.add(new TimeInterval1<String>(t(0), t(5), true, false, "a"));
        // Both sides of 5 are open, so 5 stays a gap in the collection and in its plain copy.
        assertEquals("[0, 5):a (5, 10]:b", text(s));
        assertEquals("[0, 5) (5, 10]", text(s.removeData()));
        assertNull(s.findIntervalContainingDate(t(5)));
        s.add(new TimeInterval1<String>(t(5), t(5), true, true, "a"));
        // The single date [5, 5]:a fills the gap and merges into the "a" interval, since the
        // values are equal.
        assertEquals("[0, 5]:a (5, 10]:b", text(s));
        assertEquals("a", s.findIntervalContainingDate(t(5)).getData());
        assertEquals("b", s.get(s.size() - 1).getData());
    }

    @Test
    void generatorsSampleOnOneGrid()
    {
        Duration step = new Duration(0, 30.0);
        // regularSamplingFromInterval gives only the 30 s grid points from the start, so 100 is
        // not sampled, while 90 is because it lies on the grid.
        assertEquals(List.of(t(0), t(30), t(60), t(90)),
                TimeGenerator.regularSamplingFromInterval(iv(0, 100, true, true), step));
        assertEquals(List.of(t(0), t(30), t(60), t(90)),
                TimeGenerator.regularSamplingFromInterval(iv(0, 90, true, true), step));
        // fromInterval also adds the interval's stop when it is off the grid, and a zero-length
        // interval gives its one date.
        assertEquals(List.of(t(0), t(30), t(60), t(90), t(100)),
                TimeGenerator.fromInterval(iv(0, 100, true, true), step));
        assertEquals(List.of(t(0), t(30), t(60), t(90)), TimeGenerator.fromInterval(iv(0, 90, true, true), step));
        assertEquals(List.of(t(7)), TimeGenerator.fromInterval(iv(7, 7, true, true), step));

        // Origin 0: open ends at 60 and 90 are not sampled.
        TimeIntervalCollection c = set(iv(10, 40, true, true), iv(60, 90, false, false), iv(100, 150, true, true));
        // Grid points from origin 0: 30 in [10, 40], none inside (60, 90), and 120 and 150 in
        // [100, 150]; the interval starts 10 and 100 are not on the grid and are not added.
        assertEquals(List.of(t(30), t(120), t(150)), TimeGenerator.regularSamplingFromIntervals(c, t(0), step));

        // Across midnight, one generator's samples equal another's for the same instant.
        Duration minute = new Duration(0, 60.0);
        // Starts at 23:59:00 of DAY, so its samples are 86340 s, then 0, 60 and 120 s of the next
        // day.
        List<JulianDate> late = TimeGenerator.regularSamplingFromInterval(
                new TimeInterval(t(86340), new JulianDate(DAY + 1, 120.0)), minute);
        // The origin t(−86400) is the start of the day before DAY, so this minute grid lines up
        // with the one above.
        List<JulianDate> early = TimeGenerator.regularSamplingFromIntervals(
                set(new TimeInterval(new JulianDate(DAY + 1, 0.0), new JulianDate(DAY + 1, 60.0))), t(-86400), minute);
        assertEquals(List.of(new JulianDate(DAY + 1, 0.0), new JulianDate(DAY + 1, 60.0)), early);
        // The samples compare equal across the two generators, so each of early's dates is found
        // in late at the matching position.
        assertEquals(1, late.indexOf(early.get(0)));
        assertEquals(2, late.indexOf(early.get(1)));
    }
}
