package agi.foundation.geometry.discrete;

import agi.foundation.ComponentLibrary;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A grid cell describing a volume element.
 */
public class VolumeElementCoverageGridCell <T> implements ICoverageGridCell
{
	/**
	 * Initializes a new instance of the VolumeElementCoverageGridCell class with the given volume and grid cell bounds.
	 * 
	 * @param volume The volume of the grid cell.
	 * @param gridCellBounds The value of the bounds of the grid cell.	 
	 */
	public VolumeElementCoverageGridCell(double volume, @Nullable T gridCellBounds)
	{
		// The license is validated before any state is stored, so each cell construction performs
		// this check.
		ComponentLibrary.getSpatial().validateLicense();
		m_volume = volume;
		m_gridCellBounds = gridCellBounds;
	}

	/**
	 * Gets the bounds of the grid cell.
	 */	
	@Nullable	
	public final T getGridCellBounds()
	{
		return m_gridCellBounds;
	}
		
	private T m_gridCellBounds;

	/**
	 * Returns the cell volume for measure type 3, and null for any other measure type.
	 */
	@Override
	@Nullable
	public final Double scalarMeasure(@Nonnull JulianDate jdate, int measureType)
	{
		// Only measure type 3 yields a value. The double is boxed, and every other type returns
		// null.
		if (measureType == 3) return m_volume;
		else return null;
	}

	private double m_volume;
}
