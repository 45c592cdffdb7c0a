package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Specifies a mechanism to space the doubles on the ellipsoid within a {@link Bounds}.
 *
 */
public interface ICoverageGriddingTechnique
{
    /**
     * Grids the specified bounds.
     * @param bounds The bounds.
     * @param cyclic True if the range between the lower and upper bounds is cyclic, as a full circle of angles is; otherwise, false.
     * @return A sorted and unique list of doubles within the bounds.
     */
    List<Double> grid(@Nonnull Bounds bounds, boolean cyclic);
}
