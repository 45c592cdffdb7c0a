package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A point whose position is that of the point evaluator its parameter holds when it is evaluated.
 * Making its evaluator in a group records that the group uses the parameter.
 */
public class ParameterizedOnEvaluatorPoint extends Point
{
    /**
     * Initializes a new instance.
     * @param parameter The parameter that holds the point evaluator.
     * @param referenceFrame The frame of the positions.
     */
    public ParameterizedOnEvaluatorPoint(@Nonnull PointEvaluatorParameter parameter, ReferenceFrame referenceFrame)
    {
        m_parameter = parameter;
        m_referenceFrame = referenceFrame;
    }

    private ParameterizedOnEvaluatorPoint(@Nonnull ParameterizedOnEvaluatorPoint existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_parameter = existingInstance.m_parameter;
        m_referenceFrame = context.updateReference(existingInstance.m_referenceFrame);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ParameterizedOnEvaluatorPoint(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Point other)
    {
        ParameterizedOnEvaluatorPoint point = (ParameterizedOnEvaluatorPoint) other;
        return m_parameter == point.m_parameter && m_referenceFrame == point.m_referenceFrame;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), System.identityHashCode(m_parameter));
    }

    /** Gets the parameter that holds the point evaluator. */
    @Nonnull
    public final PointEvaluatorParameter getParameter()
    {
        return m_parameter;
    }

    @Nonnull
    @Override
    public PointEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
    {
        group.addParameterUse(m_parameter);
        return new PointEvaluator()
        {
            @Nonnull
            @Override
            public Cartesian evaluate(@Nonnull JulianDate date)
            {
                return m_parameter.getValue().evaluate(date);
            }
        };
    }

    @Nonnull
    private final PointEvaluatorParameter m_parameter;
    private final ReferenceFrame m_referenceFrame;
}
