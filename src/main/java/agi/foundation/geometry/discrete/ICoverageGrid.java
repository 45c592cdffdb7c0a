package agi.foundation.geometry.discrete;

import agi.foundation.geometry.ReferenceFrame;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Defines a reference frame to compute and a mechanism for computing the discrete location of the grid.
 *
 * @see CoverageGridPoint
 */
public interface ICoverageGrid
{
    /**
     * Gets the reference frame which the coordinates are computed.
     *
     * @return The reference frame which the coordinates are computed.
     */
    ReferenceFrame getReferenceFrame();

    /**
     * Generates the grid points.
     *
     * @return A list of {@link CoverageGridPoint}.
     * @see CoverageGridPoint
     */
    @Nonnull
    List<CoverageGridPoint> generateGridPoints();
}
