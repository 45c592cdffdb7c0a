package agi.foundation.compatibility;

import javax.annotation.Nullable;

/**
 * Disposes objects that may be null.
 */
public final class DisposeHelper
{
    private DisposeHelper()
    {
    }

    /**
     * Disposes an object unless it is null.
     * @param disposable The object, or null.
     */
    public static void dispose(@Nullable IDisposable disposable)
    {
        if (disposable != null)
        {
            disposable.dispose();
        }
    }
}
