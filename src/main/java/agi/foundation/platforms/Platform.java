package agi.foundation.platforms;

import agi.foundation.IServiceProvider;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.Point;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object with a location and an orientation, such as a grid point, a facility or a vehicle.
 */
public class Platform extends DefinitionalObject implements IServiceProvider
{
    /** Initializes a platform with no location or orientation. */
    public Platform()
    {
    }

    /**
     * Initializes a copy of a platform.
     * @param existingInstance The platform to copy.
     * @param context The context of the copy.
     */
    protected Platform(@Nonnull Platform existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_name = existingInstance.m_name;
        m_locationPoint = context.updateReference(existingInstance.m_locationPoint);
        m_orientationAxes = context.updateReference(existingInstance.m_orientationAxes);
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new Platform(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        Platform platform = (Platform) other;
        return areSameDefinition(m_name, platform.m_name)
                && areSameDefinition(m_locationPoint, platform.m_locationPoint)
                && areSameDefinition(m_orientationAxes, platform.m_orientationAxes);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_name),
                getDefinitionHashCode(m_locationPoint), getDefinitionHashCode(m_orientationAxes));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_locationPoint);
        enumerator.enumerateAnyObject(m_orientationAxes);
    }

    /**
     * Gets a service of this platform: the platform itself when it is of the requested type.
     * @param serviceType The type of the service.
     * @return This platform, or null.
     */
    @Nullable
    @Override
    public Object getService(Class<?> serviceType)
    {
        return serviceType.isInstance(this) ? this : null;
    }

    /**
     * Sets the name of this platform.
     * @param value The name.
     */
    public final void setName(String value)
    {
        throwIfFrozen();
        m_name = value;
    }

    /** Gets the point that gives the location of this platform. */
    public final Point getLocationPoint()
    {
        return m_locationPoint;
    }

    /**
     * Sets the point that gives the location of this platform.
     * @param value The point.
     */
    public final void setLocationPoint(Point value)
    {
        throwIfFrozen();
        m_locationPoint = value;
    }

    /**
     * Sets the axes that give the orientation of this platform.
     * @param value The axes.
     */
    public final void setOrientationAxes(Axes value)
    {
        throwIfFrozen();
        m_orientationAxes = value;
    }

    private String m_name;
    private Point m_locationPoint;
    private Axes m_orientationAxes;
}
