package agi.foundation.coverage;

import agi.foundation.access.AccessClassification;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.annotations.Internal;

/**
 An object which stores many access results at a single instant in time so that a coverage result
 * can be filtered or computed from some subset of the passed in access results for the purposes of
 * applying a filter to the result.
 */
@Deprecated
@Internal
public class CoverageQueryResultAtTime
{
    /**
     * One slot per asset, in the evaluator's order: required assets first, then optional assets at
     * r+i.
     */
    private AccessClassification[] m_results;

    /**
     Creates a new {@link CoverageQueryResultAtTime} with space for n values and whose values are
     * initialized to default (null) value.

     @param numberOfValues The number of values in this {@link CoverageQueryResultAtTime}.
     */
    public CoverageQueryResultAtTime(int numberOfValues)
    {
        // Every slot stays null until set is called for that index.
        m_results = new AccessClassification[numberOfValues];
    }

    private CoverageQueryResultAtTime(CoverageQueryResultAtTime other)
    {
        // The copy gets its own array, so set on the copy leaves the original unchanged.
        m_results = new AccessClassification[other.m_results.length];
        ArrayHelper.copyTo(other.m_results, m_results, 0);
    }

    /**
     Gets the number of values in this {@link CoverageQueryResultAtTime}.
     */
    public final int getLength()
    {
        return m_results.length;
    }

    /**
     Sets the value at a given index.

     @param index The index to set
     @param value The {@link AccessClassification} at that index.
     */
    public final void set(int index, AccessClassification value)
    {
        // An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        m_results[index] = value;
    }

    /**
     Gets the value at a given index.

     @param index The index to get

     @return The value at the passed index
     */
    public final AccessClassification get(int index)
    {
        return m_results[index];
    }

    /**
     Gets a copy of this {@link CoverageQueryResultAtTime}.
     */
    public final CoverageQueryResultAtTime copy()
    {
        return new CoverageQueryResultAtTime(this);
    }

}
