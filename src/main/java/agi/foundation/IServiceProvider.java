package agi.foundation;

import javax.annotation.Nullable;

/**
 * An object that offers services, looked up by type.
 */
public interface IServiceProvider
{
    /**
     * Gets a service of this object.
     * @param serviceType The type of the service.
     * @return The service, or null when this object does not offer it.
     */
    @Nullable
    Object getService(Class<?> serviceType);
}
