package agi.foundation.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sorted, disjoint intervals that each carry a value. Intervals that touch or overlap and carry
 * equal values are merged; intervals with different values may meet at a date that one of them
 * includes.
 * @param <T> The type of the values.
 */
public class TimeIntervalCollection1<T> implements Iterable<TimeInterval1<T>>
{
    /** Initializes an empty collection. */
    public TimeIntervalCollection1()
    {
        m_intervals = new ArrayList<TimeInterval1<T>>();
    }

    /**
     * Initializes a collection of the intervals of another, each carrying one value.
     * @param intervals The intervals.
     * @param data The value every interval carries.
     */
    public TimeIntervalCollection1(@Nonnull TimeIntervalCollection intervals, @Nullable T data)
    {
        this();
        for (TimeInterval interval : intervals)
        {
            m_intervals.add(new TimeInterval1<T>(interval, data));
        }
    }

    /**
     * Gets the intervals in time order. The iterator cannot remove them.
     * @return An iterator over the intervals.
     */
    @Nonnull
    @Override
    public Iterator<TimeInterval1<T>> iterator()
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
    public TimeInterval1<T> get(int index)
    {
        return m_intervals.get(index);
    }

    /**
     * Finds the interval that holds a date. An excluded end does not count.
     * @param date The date.
     * @return The interval, or null if none holds the date.
     */
    @Nullable
    public TimeInterval1<T> findIntervalContainingDate(@Nonnull JulianDate date)
    {
        int high = TimeIntervalCollection.lastStartingAtOrBefore(m_intervals.size(), i -> m_intervals.get(i).getStart(), date);
        // The last interval starting at or before the date holds it, unless it starts there with
        // the date excluded, in which case the one before may end there with it included.
        for (int i = high; i >= 0 && i >= high - 1; --i)
        {
            if (m_intervals.get(i).getInterval().contains(date))
            {
                return m_intervals.get(i);
            }
        }
        return null;
    }

    /**
     * Lays an interval over this collection: where it overlaps the intervals already here, its
     * value replaces theirs; their parts outside it keep their values. An empty interval adds
     * nothing.
     * @param interval The interval.
     */
    public void add(@Nonnull TimeInterval1<T> interval)
    {
        if (interval.getInterval().isEmpty())
        {
            return;
        }
        int last = m_intervals.size() - 1;
        if (last < 0 || TimeIntervalCollection.startsAfter(m_intervals.get(last).getInterval(), interval.getInterval()))
        {
            // Adding in time order needs no sweep.
            appendMerging(m_intervals, interval.getInterval(), interval.getData());
        }
        else
        {
            ArrayList<TimeInterval1<T>> single = new ArrayList<TimeInterval1<T>>();
            single.add(interval);
            combine(single, null);
        }
    }

    /**
     * Lays the intervals of another collection over this one: where they overlap, the other
     * collection's values replace these; parts of this collection outside them keep their values.
     * @param intervals The other collection.
     */
    public void add(@Nonnull TimeIntervalCollection1<T> intervals)
    {
        combine(intervals.m_intervals, null);
    }

    /**
     * Adds the intervals of another collection, merging values where they overlap: there the
     * value is {@code callback.invoke(oldData, newData)}, called once for each pair of overlapping
     * intervals; elsewhere each interval keeps its own value.
     * @param intervals The other collection.
     * @param callback Combines this collection's value with the other's.
     */
    public void addMergingData(@Nonnull TimeIntervalCollection1<T> intervals, @Nonnull MergeTimeIntervalDataCallback<T> callback)
    {
        combine(intervals.m_intervals, callback);
    }

    /**
     * Gets the times of the intervals without their values, as a union.
     * @return A new collection.
     */
    @Nonnull
    public TimeIntervalCollection removeData()
    {
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (TimeInterval1<T> interval : m_intervals)
        {
            result.add(interval.getInterval());
        }
        return result;
    }

    /**
     * Combines newer intervals with these. Where both hold a time, the value is the callback's,
     * or the newer value if there is no callback.
     */
    private void combine(@Nonnull List<TimeInterval1<T>> newer, @Nullable MergeTimeIntervalDataCallback<T> callback)
    {
        ArrayList<TimeInterval1<T>> result = new ArrayList<TimeInterval1<T>>();
        int mergedOlder = -1;
        int mergedNewer = -1;
        T merged = null;
        for (TimeIntervalCollection.Piece piece : TimeIntervalCollection.split(boundsOf(m_intervals), boundsOf(newer)))
        {
            T data;
            if (piece.m_second < 0)
            {
                data = m_intervals.get(piece.m_first).getData();
            }
            else if (piece.m_first < 0 || callback == null)
            {
                data = newer.get(piece.m_second).getData();
            }
            else
            {
                // The overlap of two intervals is one span, cut into consecutive pieces.
                if (piece.m_first != mergedOlder || piece.m_second != mergedNewer)
                {
                    mergedOlder = piece.m_first;
                    mergedNewer = piece.m_second;
                    merged = callback.invoke(m_intervals.get(mergedOlder).getData(), newer.get(mergedNewer).getData());
                }
                data = merged;
            }
            appendMerging(result, piece.m_interval, data);
        }
        m_intervals = result;
    }

    /**
     * Appends an interval that lies after the last one of a list, merging the two if they touch
     * and carry equal values.
     */
    private static <T> void appendMerging(@Nonnull List<TimeInterval1<T>> intervals, @Nonnull TimeInterval interval,
            @Nullable T data)
    {
        int last = intervals.size() - 1;
        if (last >= 0 && Objects.equals(intervals.get(last).getData(), data)
                && TimeIntervalCollection.touches(intervals.get(last).getInterval(), interval))
        {
            TimeInterval previous = intervals.get(last).getInterval();
            intervals.set(last, new TimeInterval1<T>(previous.getStart(), interval.getStop(), previous.getIsStartIncluded(),
                    interval.getIsStopIncluded(), data));
        }
        else
        {
            intervals.add(new TimeInterval1<T>(interval, data));
        }
    }

    @Nonnull
    private static <T> List<TimeInterval> boundsOf(@Nonnull List<TimeInterval1<T>> intervals)
    {
        ArrayList<TimeInterval> bounds = new ArrayList<TimeInterval>(intervals.size());
        for (TimeInterval1<T> interval : intervals)
        {
            bounds.add(interval.getInterval());
        }
        return bounds;
    }

    @Nonnull
    private List<TimeInterval1<T>> m_intervals;
}
