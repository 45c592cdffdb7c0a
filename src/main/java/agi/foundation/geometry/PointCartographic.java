package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A point at a fixed longitude, latitude and height on a central body, in its fixed frame.
 */
public class PointCartographic extends Point
{
    /**
     * Initializes a new instance.
     * @param centralBody The central body.
     * @param location The location on it.
     */
    public PointCartographic(@Nonnull CentralBody centralBody, @Nonnull Cartographic location)
    {
        m_centralBody = centralBody;
        m_location = location;
    }

    private PointCartographic(@Nonnull PointCartographic existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_centralBody = context.updateReference(existingInstance.m_centralBody);
        m_location = existingInstance.m_location;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new PointCartographic(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(Point other)
    {
        PointCartographic point = (PointCartographic) other;
        return areSameDefinition(m_centralBody, point.m_centralBody) && m_location.equals(point.m_location);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_centralBody), m_location.hashCode());
    }

    /** Gets the location on the central body. */
    @Nonnull
    public final Cartographic getLocation()
    {
        return m_location;
    }

    @Nonnull
    @Override
    public PointEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
    {
        return PointFixedOffset.constantEvaluator(m_centralBody.getShape().cartographicToCartesian(m_location));
    }

    @Nonnull
    private final CentralBody m_centralBody;
    @Nonnull
    private final Cartographic m_location;
}
