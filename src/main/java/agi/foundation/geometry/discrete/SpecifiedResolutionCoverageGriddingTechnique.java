package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.FloatingPointComparison;
import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.PrimitiveHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Type for gridding a range of values subject to the following rules:
 * <ul>
 * <li>Start from a given value (lower bound if not specified)</li>
 * <li>Grid in both directions from start value</li>
 * <li>Generate points until the next point would be outside the bounds or at final specified point.</li>
 * </ul>
 */
public class SpecifiedResolutionCoverageGriddingTechnique implements ICoverageGriddingTechnique
{
    //#region Constructors

    /**
     * Initializes a new instance of the SpecifiedResolutionCoverageGriddingTechnique class.
     *
     * @param resolution Resolution of gridded values.
     * @exception ArgumentException resolution is not greater than zero.
     */
    public SpecifiedResolutionCoverageGriddingTechnique(double resolution)
    {
    	// Grids from the lower bound and includes both exact bounds.
    	this(resolution, null, true, true);
    }

    /**
     * Initializes a new instance of the SpecifiedResolutionCoverageGriddingTechnique class.
     *
     * @param resolution Resolution of gridded values.
     * @param startPoint Start point for gridding the bounds. If null, the lower bound will be used
     * @param includeExactBounds True if the exact bounds should be included in the gridding; false if not.
     * @exception ArgumentException resolution is not greater than zero.
     */
    public SpecifiedResolutionCoverageGriddingTechnique(double resolution, @Nullable Double startPoint, boolean includeExactBounds)
    {
        // One flag sets both the lower-bound and the upper-bound inclusion.
        this(resolution, startPoint, includeExactBounds, includeExactBounds);
    }

    /**
     * Initializes a new instance of the SpecifiedResolutionCoverageGriddingTechnique class.
     *
     * @param resolution Resolution of gridded values.
     * @param startPoint Start point for gridding the bounds. If null, the lower bound will be used
     * @param includeExactLowerBounds True if the lower bound should be included in the gridding; false if not.
     * @param includeExactUpperBounds True if the upper bound should be included in the gridding; false if not.
     * @exception ArgumentException resolution is not greater than zero.
     */
    public SpecifiedResolutionCoverageGriddingTechnique(double resolution, @Nullable Double startPoint, boolean includeExactLowerBounds, boolean includeExactUpperBounds)
    {
        // This check runs before the license check, so a resolution of zero or less throws
        // ArgumentException whatever the licensing state.
        if (resolution <= 0.0)
        {
            throw new ArgumentException(Localization.getResolutionMustBeGreaterThanZero(), "resolution");
        }

        ComponentLibrary.getSpatial().validateLicense();

        this.m_resolution = resolution;
        this.m_startPoint = startPoint;
        this.m_includeExactLowerBounds = includeExactLowerBounds;
        this.m_includeExactUpperBounds = includeExactUpperBounds;
    }

    //#endregion

    //#region Methods

    //#region Interface methods

    //#region ICoverageGriddingTechnique Members

    /**
     * Grids the specified range of values.
     *
     * @param range Range of values to grid
     * @param cyclic True if the range between the lower and upper bounds is cyclic in nature; otherwise, false.
     * A cyclic range is one where the lower and upper bounds are next to each other.
     * For example, angles in radians have a cyclic range because 0 is next to 2 pi.
     * In contrast, the days 1-31 of a month do not have a cyclic range because 1 is not next to 31 even though both 1 and 31 represent the same day.
     * @return List of gridded values contained within the range.  The value list must be sorted in ascending order and not contain any duplicates.
     * The value list must not contain any duplicates within a floating point tolerance of 16 significant digits.
     * Usually the values will be within the range but it is possible for some implementations to return values outside of the range.
     * An empty list is returned if the range does not contain any values.
     * @exception IllegalStateException The start point is not between the lower and upper bounds.
     * @exception ArgumentException The lower and upper bounds are equal.
     */
    @Override
    @Nonnull
    public final List<Double> grid(@Nonnull Bounds range, boolean cyclic)
    {
    	// With no start point configured, the grid is anchored at the lower bound: lower, lower +
    	// resolution, and so on.
    	double start = PrimitiveHelper.getValueOrDefault(m_startPoint, range.getLowerBound());

        // Make sure that the start point is within the range
        if (start < range.getLowerBound() || start > range.getUpperBound())
        {
            throw new IllegalStateException(Localization.invalidGriddingStart(start, range.getLowerBound(), range.getUpperBound()));
        }

        // This check runs after the start range test, so a zero-width range with a start off that
        // single value reports the start error first.
        if (range.getLowerBound() == range.getUpperBound())
        {
            throw new ArgumentException(Localization.getUpperBoundsEqualToLowerBounds());
        }

        // The cyclic and standard routines differ only in when the upper bound may be appended.
        if (cyclic)
        {
            return gridCyclic(range, start);
        }
        else
        {
            return gridStandard(range, start);
        }
    }

    //#endregion

    //#endregion

    //#region Private grid routines

    @Nonnull
    private List<Double> gridCyclic(@Nonnull Bounds range, double start)
    {
        // Emits ascending values: the lower bound if requested, then points start + i * resolution
        // strictly between the lower bound and start, then points from start upward strictly below
        // the upper bound, then the upper bound if requested. Example: bounds [0, 5], start 2.5,
        // resolution 1 gives 0, 0.5, 1.5, 2.5, 3.5, 4.5, 5.
        double val;
        ArrayList<Double> vals = new ArrayList<Double>();

        // If we need to include the lower bounds and it is not already included then add it first
        if (m_includeExactLowerBounds && !FloatingPointComparison.equalsSignificantDigits(start, range.getLowerBound(), 16))
        {
            vals.add(range.getLowerBound());
        }

        // Add the negative values next. We start at -1 because the lower bounds will be included because start is normalized to be between both bounds.
        // E.g Since the start point has already been normalized, we know for sure that start is between range.lowerbound and range.upperbound.
        // Then, lowerbound = start + (-1 * resolution) or lowerbound = start + (-2 * resolution) or ...
        for (int i = (int)Math.floor((range.getLowerBound() - start) / m_resolution) + 1; i < 0; i++)
        {
            // The first index is floor((lower - start) / resolution) + 1, so a point landing
            // exactly on the lower bound is skipped and left to the explicit bound. Example: lower
            // 0, start 2, resolution 1 gives only i = -1, value 1.
            val = start + i * m_resolution;
            vals.add(val);
        }

        // Loop through the positive values starting at the beginning of the range
        int count = Math.max((int)Math.ceil((range.getUpperBound() - start) / m_resolution), 1);
        for (int i = 0; i < count; i++)
        {
            // count = ceil((upper - start) / resolution), at least 1, so start is always emitted
            // even when it equals the upper bound. A point landing exactly on the upper bound is
            // left to the explicit bound. Example: upper 4, start 2, resolution 1 gives count 2,
            // values 2 and 3.
            val = start + i * m_resolution;
            vals.add(val);
        }

        // If we need to include the upper bounds and it is not already included then add it last
        if (m_includeExactUpperBounds && !FloatingPointComparison.equalsSignificantDigits(start, range.getUpperBound(), 16))
        {
            // If both the upper and lower bounds are being included then check to make sure they are more than 1e-16 apart.
            // For cyclic ranges, they can be less than 1e-16 apart because they are overlapping so disallow this.
            if (!m_includeExactLowerBounds || !Trig.areAnglesEquivalent(range.getLowerBound(), range.getUpperBound(), 1e-16))
            {
                vals.add(range.getUpperBound());
            }
        }

        return vals;
    }

    /**
     * Same as gridCyclic, except the upper bound is appended whenever requested and not equal to
     * start, even if it names the same angle as the lower bound.
     */
    @Nonnull
    private List<Double> gridStandard(@Nonnull Bounds range, double start)
    {
        double val;
        ArrayList<Double> vals = new ArrayList<Double>();

        // If we need to include the lower bounds and it is not already included then add it first
        if (m_includeExactLowerBounds && !FloatingPointComparison.equalsSignificantDigits(start, range.getLowerBound(), 16))
        {
            vals.add(range.getLowerBound());
        }

        // Add the negative values next. We start at -1 because the lower bounds will be included because start is normalized to be between both bounds.
        // E.g Since the start point has already been normalized, we know for sure that start is between range.lowerbound and range.upperbound.
        // Then, lowerbound = start + (-1 * resolution) or lowerbound = start + (-2 * resolution) or ...
        for (int i = (int)Math.floor((range.getLowerBound() - start) / m_resolution) + 1; i < 0; i++)
        {
            val = start + i * m_resolution;
            vals.add(val);
        }

        // Loop through the positive values starting at the beginning of the range
        int count = Math.max((int)Math.ceil((range.getUpperBound() - start) / m_resolution), 1);
        for (int i = 0; i < count; i++)
        {
            val = start + i * m_resolution;
            vals.add(val);
        }

        // If we need to include the upper bounds and it is not already included then add it last
        if (m_includeExactUpperBounds && !FloatingPointComparison.equalsSignificantDigits(start, range.getUpperBound(), 16))
        {
            vals.add(range.getUpperBound());
        }

        return vals;
    }

    //#endregion

    //#endregion

    //#region Fields

    // Included exact bounds fields
    private boolean m_includeExactLowerBounds;
    private boolean m_includeExactUpperBounds;

    // Resolution
    private double m_resolution;

    // Start point
    @Nullable
    private Double m_startPoint = null;

    //#endregion
}
