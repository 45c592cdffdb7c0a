package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A point at a fixed offset from the origin of a reference frame.
 */
public class PointFixedOffset extends Point
{
    /**
     * Initializes a new instance.
     * @param referenceFrame The frame.
     * @param offset The position in the frame.
     */
    public PointFixedOffset(@Nonnull ReferenceFrame referenceFrame, @Nonnull Cartesian offset)
    {
        m_referenceFrame = referenceFrame;
        m_offset = offset;
    }

    private PointFixedOffset(@Nonnull PointFixedOffset existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
        m_offset = existingInstance.m_offset;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new PointFixedOffset(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Point other)
    {
        PointFixedOffset point = (PointFixedOffset) other;
        return m_referenceFrame == point.m_referenceFrame && m_offset.equals(point.m_offset);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), m_referenceFrame.hashCode(), m_offset.hashCode());
    }

    @Nonnull
    @Override
    public PointEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
    {
        return constantEvaluator(m_offset);
    }

    /**
     * Makes an evaluator of a position that does not change.
     * @param position The position.
     * @return The evaluator.
     */
    @Nonnull
    static PointEvaluator constantEvaluator(@Nonnull final Cartesian position)
    {
        return new PointEvaluator()
        {
            @Nonnull
            @Override
            public Cartesian evaluate(@Nonnull JulianDate date)
            {
                return position;
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return false;
            }
        };
    }

    @Nonnull
    private final ReferenceFrame m_referenceFrame;
    @Nonnull
    private final Cartesian m_offset;
}
