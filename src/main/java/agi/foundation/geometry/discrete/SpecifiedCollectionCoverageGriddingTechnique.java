package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ListHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This {@link ICoverageGriddingTechnique} implementation uses a specified collection of grid
 * points.
 * 
 * @see ICoverageGriddingTechnique
 */
public class SpecifiedCollectionCoverageGriddingTechnique implements ICoverageGriddingTechnique {
    private ArrayList<Double> m_sortedListOfGridPoints;

    public SpecifiedCollectionCoverageGriddingTechnique(@Nonnull final Iterable<Double> points) {
        if (points == null) {
            throw new ArgumentNullException("points");
        }

        ComponentLibrary.getSpatial().validateLicense();

        m_sortedListOfGridPoints = ListHelper.create(points);
        // Sorting once here lets grid return the list without reordering. Duplicates are kept.
        Collections.sort(m_sortedListOfGridPoints);
    }

    /**
     * Generates a collection of grid points.
     * 
     * @param bounds The bounds to grid.
     * @param formIsCyclic Indicates whether or not the form of the coordinate system is cyclical.
     * @return Collection of generated grid points.
     */
    @SuppressWarnings("null")
    @Override
    @Nonnull
    public final List<Double> grid(@Nonnull final Bounds bounds, final boolean formIsCyclic) {

        // Every point is checked on every call, and both bounds are inclusive. One out-of-range
        // value fails the whole call. An empty collection yields an empty list.
        for (double point : m_sortedListOfGridPoints) {
            if (point < bounds.getLowerBound() || point > bounds.getUpperBound()) {
                throw new IllegalStateException(Localization.inputGridPointsOutOfBounds(
                        bounds.getLowerBound(), bounds.getUpperBound()));
            }
        }

        // The stored list itself is returned, so changes made by a caller alter later results.
        return m_sortedListOfGridPoints;
    }
}
