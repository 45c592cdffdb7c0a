package agi.foundation.time;

import agi.foundation.compatibility.Delegate;

/**
 * Combines the values of two overlapping intervals, for
 * {@link TimeIntervalCollection1#addMergingData(TimeIntervalCollection1, MergeTimeIntervalDataCallback)}.
 * @param <T> The type of the values.
 */
public abstract class MergeTimeIntervalDataCallback<T> extends Delegate
{
    /** Initializes a new instance. */
    protected MergeTimeIntervalDataCallback()
    {
    }

    /**
     * Combines two values.
     * @param oldData The value of the interval already in the collection.
     * @param newData The value of the interval being added.
     * @return The value of the time where the two overlap.
     */
    public abstract T invoke(T oldData, T newData);
}
