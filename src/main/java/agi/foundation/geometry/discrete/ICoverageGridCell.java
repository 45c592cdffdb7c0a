package agi.foundation.geometry.discrete;

import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a geographic area.
 *
 */
public interface ICoverageGridCell
{
    /**
     * Returns a scalar measure of the grid cell at the given time and grid cell index.  This method can take a grid
     * cell index as a parameter so that implementers can add a dimension to grids.
     *
     * @param time The time at which to return a scalar.
     * @param gridCellIndex The grid cell index for which to return a scalar.
     * @return A scalar measure of the grid cell at the given time and grid cell index.
     * @throws IndexOutOfBoundsException The grid cell index was out of range.
     */
    @Nullable
    Double scalarMeasure(@Nonnull JulianDate time, int gridCellIndex);
}
