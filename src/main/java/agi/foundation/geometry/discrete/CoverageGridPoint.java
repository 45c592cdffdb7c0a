package agi.foundation.geometry.discrete;

import agi.foundation.celestial.CentralBody;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;

import javax.annotation.Nullable;

/**
 * A point of a coverage grid: its position, its weight, the cell it stands for, the frame of the
 * grid and, for a grid on a central body, that body.
 */
public class CoverageGridPoint
{
    /** Initializes a grid point with nothing set. */
    public CoverageGridPoint()
    {
        this(null, null, null, null, null);
    }

    /**
     * Initializes a grid point with no cell and no central body.
     * @param position The position.
     * @param weight The weight.
     * @param referenceFrame The frame of the grid.
     */
    public CoverageGridPoint(Point position, Scalar weight, ReferenceFrame referenceFrame)
    {
        this(position, weight, null, referenceFrame, null);
    }

    /**
     * Initializes a grid point on a central body with no cell.
     * @param position The position.
     * @param weight The weight.
     * @param referenceFrame The frame of the grid.
     * @param centralBody The central body.
     */
    public CoverageGridPoint(Point position, Scalar weight, ReferenceFrame referenceFrame, CentralBody centralBody)
    {
        this(position, weight, null, referenceFrame, centralBody);
    }

    /**
     * Initializes a grid point with no central body.
     * @param position The position.
     * @param weight The weight.
     * @param cell The cell the point stands for.
     * @param referenceFrame The frame of the grid.
     */
    public CoverageGridPoint(Point position, Scalar weight, ICoverageGridCell cell, ReferenceFrame referenceFrame)
    {
        this(position, weight, cell, referenceFrame, null);
    }

    /**
     * Initializes a grid point.
     * @param position The position.
     * @param weight The weight.
     * @param cell The cell the point stands for, or null.
     * @param referenceFrame The frame of the grid.
     * @param centralBody The central body, or null.
     */
    public CoverageGridPoint(Point position, Scalar weight, @Nullable ICoverageGridCell cell, ReferenceFrame referenceFrame,
            @Nullable CentralBody centralBody)
    {
        m_position = position;
        m_weight = weight;
        m_coverageGridCell = cell;
        m_referenceFrame = referenceFrame;
        m_centralBody = centralBody;
    }

    /** Gets the position. */
    public final Point getPosition()
    {
        return m_position;
    }

    /** Gets the weight. */
    public final Scalar getWeight()
    {
        return m_weight;
    }

    /** Gets the cell the point stands for, or null. */
    @Nullable
    public final ICoverageGridCell getCoverageGridCell()
    {
        return m_coverageGridCell;
    }

    /** Gets the frame of the grid. */
    public final ReferenceFrame getReferenceFrame()
    {
        return m_referenceFrame;
    }

    /** Gets the central body, or null. */
    @Nullable
    public final CentralBody getCentralBody()
    {
        return m_centralBody;
    }

    private final Point m_position;
    private final Scalar m_weight;
    @Nullable
    private final ICoverageGridCell m_coverageGridCell;
    private final ReferenceFrame m_referenceFrame;
    @Nullable
    private final CentralBody m_centralBody;
}
