package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.compatibility.ArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This {@link ICoverageGriddingTechnique} implementation uses a given number of grid points.
 * 
 * <p>
 * It starts at the lower bound, places one grid point at the upper bound, and evenly spaces the
 * rest of the points between those two sentinels. The grid points include both the lower
 * <em>and</em> upper bounds, except when only one point is requested (only the lower bound is
 * used), or when {@link #grid(Bounds, boolean)} is called with the formIsCyclic option set to
 * {@code true} and the bounds are equivalent angles (the upper bound is omitted).
 * 
 * @see ICoverageGriddingTechnique
 */
public class SpecifiedNumberOfPointsCoverageGriddingTechnique implements ICoverageGriddingTechnique {
    private int m_numberOfPoints;

    /**
     * Initializes a new instance of the {@link SpecifiedNumberOfPointsCoverageGriddingTechnique} class.
     * 
     * @param numberOfPoints Number of points to use per bound when generating the grid.
     */
    public SpecifiedNumberOfPointsCoverageGriddingTechnique(final int numberOfPoints) {
        // At least one point is needed. A single point yields only the lower bound.
        if (numberOfPoints < 1) {
            throw new ArgumentException(Localization.getNumberOfPointsMustBePositive(), "numberOfPoints");
        }

        ComponentLibrary.getSpatial().validateLicense();

        m_numberOfPoints = numberOfPoints;
    }

    /**
     * Generates a collection of grid points.
     * 
     * @param bounds The bounds to grid.
     * @param formIsCyclic Indicates whether or not the form of the coordinate system is cyclical.
     * @return Collection of generated grid points.
     */
    @Override
    @Nonnull
    public final List<Double> grid(@Nonnull final Bounds bounds, final boolean formIsCyclic) {
        // Equal bounds are rejected by exact comparison, so bounds that differ only slightly still
        // pass.
        if (bounds.getLowerBound() == bounds.getUpperBound()) {
            throw new ArgumentException(Localization.getUpperBoundsEqualToLowerBounds());
        }

        return formIsCyclic ? gridCyclic(bounds) : gridStandard(bounds);
    }

    @Nonnull
    private List<Double> gridCyclic(@Nonnull final Bounds bounds) {
        ArrayList<Double> gridPoints = new ArrayList<Double>();

        double width = bounds.getUpperBound() - bounds.getLowerBound();
        int numberOfInternalPoints;
        int numberOfIntervals;

        if (m_numberOfPoints == 1) {
            gridPoints.add(bounds.getLowerBound());
            return gridPoints;
        }
        else if (Trig.areAnglesEquivalent(
                bounds.getLowerBound(), bounds.getUpperBound(), 1e-16)) {
            // The upper bound is the same angle as the lower, so it is left out and the full width
            // splits into numberOfPoints intervals. For example, 4 points over 0 to 2π give 0,
            // π/2, π and 3π/2.
            numberOfInternalPoints = m_numberOfPoints - 1;
            numberOfIntervals = m_numberOfPoints;
        }
        else {
            // Both bounds are kept here, so 4 points over 0 to π have 3 intervals and give 0, π/3,
            // 2π/3 and π.
            numberOfInternalPoints = m_numberOfPoints - 2;
            numberOfIntervals = m_numberOfPoints - 1;
        }

        double spacing = width / Math.max(numberOfIntervals, 1);

        gridPoints.add(bounds.getLowerBound());
        double start = bounds.getLowerBound();

        for (int i = 1; i <= numberOfInternalPoints; i++) {
            // Each point is computed from the start by multiplication rather than by repeatedly
            // adding spacing, so rounding errors do not build up.
            gridPoints.add(start + i * spacing);
        }

        if (!Trig.areAnglesEquivalent(
                bounds.getLowerBound(), bounds.getUpperBound(), 1e-16)) {
            // The upper bound is added as given instead of computed, so the last point equals it
            // exactly.
            gridPoints.add(bounds.getUpperBound());
        }

        return gridPoints;
    }

    @Nonnull
    private List<Double> gridStandard(@Nonnull final Bounds bounds) {
        ArrayList<Double> gridPoints = new ArrayList<Double>();

        double intervalRangeWidth = bounds.getUpperBound() - bounds.getLowerBound();
        int numberOfInternalPoints;

        if (m_numberOfPoints == 1) {
            gridPoints.add(bounds.getLowerBound());
            return gridPoints;
        }
        else {
            numberOfInternalPoints = m_numberOfPoints - 2;
        }

        // For example, 5 points over 0 to 10 give an interval of 2.5 and the points 0, 2.5, 5, 7.5
        // and 10. If the lower bound exceeds the upper, the width is negative and the points come
        // out in descending order.
        double interval = intervalRangeWidth / Math.max(m_numberOfPoints - 1, 1);
        gridPoints.add(bounds.getLowerBound());
        double start = bounds.getLowerBound();

        for (int i = 1; i <= numberOfInternalPoints; ++i) {
            gridPoints.add(start + interval * i);
        }

        gridPoints.add(bounds.getUpperBound());

        return gridPoints;
    }
}
