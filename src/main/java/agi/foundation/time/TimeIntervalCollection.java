package agi.foundation.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.IntFunction;

import javax.annotation.Nonnull;

/**
 * A set of times held as sorted, disjoint intervals. Intervals that overlap, or that touch at a
 * date one of them includes, are merged; two intervals that both exclude the date where they meet
 * stay apart, and that date stays out of the set.
 */
public class TimeIntervalCollection implements Iterable<TimeInterval>
{
    /** Initializes an empty collection. */
    public TimeIntervalCollection()
    {
        m_intervals = new ArrayList<TimeInterval>();
    }

    /**
     * Initializes a collection that holds one interval, or nothing if the interval is empty.
     * @param interval The interval.
     */
    public TimeIntervalCollection(@Nonnull TimeInterval interval)
    {
        this();
        add(interval);
    }

    /**
     * Initializes a copy of another collection.
     * @param intervals The collection to copy.
     */
    public TimeIntervalCollection(@Nonnull TimeIntervalCollection intervals)
    {
        m_intervals = new ArrayList<TimeInterval>(intervals.m_intervals);
    }

    /**
     * Gets a new collection that holds one interval from the minimum to the maximum date, both
     * included.
     * @return The collection of all time.
     */
    @Nonnull
    public static TimeIntervalCollection getInfinite()
    {
        return new TimeIntervalCollection(new TimeInterval(JulianDate.getMinValue(), JulianDate.getMaxValue()));
    }

    /**
     * Gets the intervals in time order. The iterator cannot remove them.
     * @return An iterator over the intervals.
     */
    @Nonnull
    @Override
    public Iterator<TimeInterval> iterator()
    {
        return Collections.unmodifiableList(m_intervals).iterator();
    }

    /**
     * Gets the number of intervals.
     * @return The number of intervals.
     */
    public int size()
    {
        return m_intervals.size();
    }

    /**
     * Gets an interval by its place in time order.
     * @param index The index, from 0 to {@link #size()} - 1.
     * @return The interval.
     */
    @Nonnull
    public TimeInterval get(int index)
    {
        return m_intervals.get(index);
    }

    /**
     * Gets the start of the first interval.
     * @return The earliest start.
     * @throws NoSuchElementException If the collection is empty.
     */
    @Nonnull
    public JulianDate getStart()
    {
        if (m_intervals.isEmpty())
        {
            throw new NoSuchElementException();
        }
        return m_intervals.get(0).getStart();
    }

    /**
     * Gets the stop of the last interval.
     * @return The latest stop.
     * @throws NoSuchElementException If the collection is empty.
     */
    @Nonnull
    public JulianDate getStop()
    {
        if (m_intervals.isEmpty())
        {
            throw new NoSuchElementException();
        }
        return m_intervals.get(m_intervals.size() - 1).getStop();
    }

    /**
     * Gets the summed length of the intervals.
     * @return The sum of the intervals' durations, zero for an empty collection.
     */
    @Nonnull
    public Duration toDuration()
    {
        int days = 0;
        double seconds = 0.0;
        for (TimeInterval interval : m_intervals)
        {
            Duration duration = interval.toDuration();
            days += duration.getDays();
            seconds += duration.getSeconds();
        }
        return new Duration(days, seconds);
    }

    /**
     * Tells whether a date lies in one of the intervals. An excluded end does not count.
     * @param date The date.
     * @return True if an interval contains the date.
     */
    public boolean contains(@Nonnull JulianDate date)
    {
        // Because touching intervals are merged, only the last interval starting at or before
        // the date can hold it.
        int high = lastStartingAtOrBefore(m_intervals.size(), i -> m_intervals.get(i).getStart(), date);
        return high >= 0 && m_intervals.get(high).contains(date);
    }

    /**
     * Gets the times from a start to a stop date, both included, that are not in this
     * collection. The ends of the result flip between included and excluded where they meet
     * this collection's intervals.
     * @param start The start of the span.
     * @param stop The stop of the span.
     * @return A new collection; empty if the stop is before the start.
     */
    @Nonnull
    public TimeIntervalCollection complement(@Nonnull JulianDate start, @Nonnull JulianDate stop)
    {
        TimeIntervalCollection result = new TimeIntervalCollection(new TimeInterval(start, stop));
        result.remove(this);
        return result;
    }

    /**
     * Gets the times that are both in this collection and in another.
     * @param intervals The other collection.
     * @return A new collection.
     */
    @Nonnull
    public TimeIntervalCollection intersect(@Nonnull TimeIntervalCollection intervals)
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (Piece piece : split(m_intervals, intervals.m_intervals))
        {
            if (piece.m_first >= 0 && piece.m_second >= 0)
            {
                appendMerging(result.m_intervals, piece.m_interval);
            }
        }
        return result;
    }

    /**
     * Gets the times that are both in this collection and in an interval.
     * @param interval The interval.
     * @return A new collection.
     */
    @Nonnull
    public TimeIntervalCollection intersect(@Nonnull TimeInterval interval)
    {
        return intersect(new TimeIntervalCollection(interval));
    }

    /**
     * Adds the times of an interval to this collection (a union). An empty interval adds nothing.
     * @param interval The interval.
     */
    public void add(@Nonnull TimeInterval interval)
    {
        if (interval.isEmpty())
        {
            return;
        }
        int last = m_intervals.size() - 1;
        if (last < 0 || startsAfter(m_intervals.get(last), interval))
        {
            // Adding in time order, as the computations do, needs no sweep.
            appendMerging(m_intervals, interval);
        }
        else
        {
            ArrayList<TimeInterval> single = new ArrayList<TimeInterval>();
            single.add(interval);
            union(single);
        }
    }

    /**
     * Adds the times of another collection to this one (a union).
     * @param intervals The other collection.
     */
    public void add(@Nonnull TimeIntervalCollection intervals)
    {
        union(intervals.m_intervals);
    }

    /**
     * Removes the times of another collection from this one (a difference). Where an interval is
     * cut, the new end is included if the removed interval excluded it, and excluded if it was
     * included.
     * @param intervals The times to remove.
     */
    public void remove(@Nonnull TimeIntervalCollection intervals)
    {
        ArrayList<TimeInterval> result = new ArrayList<TimeInterval>();
        for (Piece piece : split(m_intervals, intervals.m_intervals))
        {
            if (piece.m_first >= 0 && piece.m_second < 0)
            {
                appendMerging(result, piece.m_interval);
            }
        }
        m_intervals = result;
    }

    /** Removes every interval. */
    public void clear()
    {
        m_intervals.clear();
    }

    /**
     * Makes a collection of the same intervals, each carrying a value.
     * @param data The value every interval carries.
     * @param <T> The type of the value.
     * @return A new collection.
     */
    @Nonnull
    public <T> TimeIntervalCollection1<T> addData(T data)
    {
        return new TimeIntervalCollection1<T>(this, data);
    }

    @Nonnull
    @Override
    public String toString()
    {
        return m_intervals.toString();
    }

    private void union(@Nonnull List<TimeInterval> intervals)
    {
        ArrayList<TimeInterval> result = new ArrayList<TimeInterval>();
        for (Piece piece : split(m_intervals, intervals))
        {
            appendMerging(result, piece.m_interval);
        }
        m_intervals = result;
    }

    /**
     * Appends an interval that lies after the last one of a list, merging the two if they touch.
     */
    private static void appendMerging(@Nonnull List<TimeInterval> intervals, @Nonnull TimeInterval interval)
    {
        int last = intervals.size() - 1;
        if (last >= 0 && touches(intervals.get(last), interval))
        {
            TimeInterval previous = intervals.get(last);
            intervals.set(last, new TimeInterval(previous.getStart(), interval.getStop(), previous.getIsStartIncluded(),
                    interval.getIsStopIncluded()));
        }
        else
        {
            intervals.add(interval);
        }
    }

    /**
     * Gets the index of the last interval of a sorted list that starts at or before a date, or -1.
     * @param size The number of intervals.
     * @param startOf Gets the start of the interval at an index.
     * @param date The date.
     */
    static int lastStartingAtOrBefore(int size, @Nonnull IntFunction<JulianDate> startOf, @Nonnull JulianDate date)
    {
        int low = 0;
        int high = size - 1;
        while (low <= high)
        {
            int middle = (low + high) >>> 1;
            if (JulianDate.greaterThan(startOf.apply(middle), date))
            {
                high = middle - 1;
            }
            else
            {
                low = middle + 1;
            }
        }
        return high;
    }

    /** Tells whether a later interval begins where an earlier one ends, at a date one of them includes. */
    static boolean touches(@Nonnull TimeInterval earlier, @Nonnull TimeInterval later)
    {
        return JulianDate.equals(earlier.getStop(), later.getStart())
                && (earlier.getIsStopIncluded() || later.getIsStartIncluded());
    }

    /** Tells whether an interval shares no date with, and begins no earlier than the end of, another. */
    static boolean startsAfter(@Nonnull TimeInterval earlier, @Nonnull TimeInterval later)
    {
        return JulianDate.greaterThan(later.getStart(), earlier.getStop())
                || (JulianDate.equals(later.getStart(), earlier.getStop())
                        && !(earlier.getIsStopIncluded() && later.getIsStartIncluded()));
    }

    /**
     * Cuts the time covered by either of two lists of sorted, disjoint, non-empty intervals into
     * pieces at every start and stop: each such date alone, and the open span between two
     * neighbouring dates. Each piece lies wholly inside or wholly outside every interval, and
     * records which interval of each list holds it.
     * @return The covered pieces in time order.
     */
    @Nonnull
    static List<Piece> split(@Nonnull List<TimeInterval> first, @Nonnull List<TimeInterval> second)
    {
        ArrayList<JulianDate> dates = new ArrayList<JulianDate>();
        for (TimeInterval interval : first)
        {
            dates.add(interval.getStart());
            dates.add(interval.getStop());
        }
        for (TimeInterval interval : second)
        {
            dates.add(interval.getStart());
            dates.add(interval.getStop());
        }
        dates.sort(s_dateOrder);

        ArrayList<Piece> pieces = new ArrayList<Piece>();
        int firstIndex = 0;
        int secondIndex = 0;
        JulianDate previous = null;
        for (JulianDate date : dates)
        {
            if (previous != null)
            {
                if (JulianDate.equals(previous, date))
                {
                    continue;
                }
                TimeInterval between = new TimeInterval(previous, date, false, false);
                firstIndex = skipEndingBefore(first, firstIndex, previous, true);
                secondIndex = skipEndingBefore(second, secondIndex, previous, true);
                addPiece(pieces, between, holdsSpan(first, firstIndex, previous), holdsSpan(second, secondIndex, previous));
            }
            TimeInterval instant = new TimeInterval(date, date);
            firstIndex = skipEndingBefore(first, firstIndex, date, false);
            secondIndex = skipEndingBefore(second, secondIndex, date, false);
            addPiece(pieces, instant, holdsDate(first, firstIndex, date), holdsDate(second, secondIndex, date));
            previous = date;
        }
        return pieces;
    }

    private static void addPiece(@Nonnull List<Piece> pieces, @Nonnull TimeInterval interval, int first, int second)
    {
        if (first >= 0 || second >= 0)
        {
            pieces.add(new Piece(interval, first, second));
        }
    }

    /**
     * Moves past the intervals that end before a date, or, for the open span after the date, at
     * it.
     */
    private static int skipEndingBefore(@Nonnull List<TimeInterval> intervals, int index, @Nonnull JulianDate date,
            boolean spanAfterDate)
    {
        while (index < intervals.size()
                && (spanAfterDate ? !JulianDate.greaterThan(intervals.get(index).getStop(), date)
                        : JulianDate.lessThan(intervals.get(index).getStop(), date)))
        {
            ++index;
        }
        return index;
    }

    /** Gets the index if the interval there holds the open span that begins at a date, else -1. */
    private static int holdsSpan(@Nonnull List<TimeInterval> intervals, int index, @Nonnull JulianDate spanStart)
    {
        // The interval ends after the span's start, and its stop is one of the cut dates, so it
        // reaches at least to the span's stop.
        return index < intervals.size() && !JulianDate.greaterThan(intervals.get(index).getStart(), spanStart) ? index : -1;
    }

    /** Gets the index of the interval, there or next, that holds a date, else -1. */
    private static int holdsDate(@Nonnull List<TimeInterval> intervals, int index, @Nonnull JulianDate date)
    {
        // In a list with values, an interval that excludes its stop may be followed by one that
        // starts at the same date and includes it.
        for (int i = index; i < intervals.size() && i <= index + 1; ++i)
        {
            if (intervals.get(i).contains(date))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * A piece of time from {@link #split(List, List)}, with the index of the interval of each list
     * that holds it, or -1.
     */
    static final class Piece
    {
        Piece(@Nonnull TimeInterval interval, int first, int second)
        {
            m_interval = interval;
            m_first = first;
            m_second = second;
        }

        @Nonnull
        final TimeInterval m_interval;
        final int m_first;
        final int m_second;
    }

    private static final Comparator<JulianDate> s_dateOrder = new Comparator<JulianDate>()
    {
        @Override
        public int compare(JulianDate a, JulianDate b)
        {
            return JulianDate.lessThan(a, b) ? -1 : JulianDate.greaterThan(a, b) ? 1 : 0;
        }
    };

    @Nonnull
    private List<TimeInterval> m_intervals;
}
