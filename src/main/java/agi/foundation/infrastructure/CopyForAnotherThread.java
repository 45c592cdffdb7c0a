package agi.foundation.infrastructure;

import javax.annotation.Nullable;

/**
 * Copies objects for use on another thread: each object that is not thread-safe is copied,
 * each thread-safe one is shared.
 */
public final class CopyForAnotherThread extends CopyContext
{
    private CopyForAnotherThread()
    {
    }

    /**
     * Copies an object for use on another thread.
     * @param reference The object, or null.
     * @return A copy when the object is not thread-safe, else the object itself.
     */
    @Nullable
    public static <T> T copy(@Nullable T reference)
    {
        return new CopyForAnotherThread().updateReference(reference);
    }

    /**
     * Gets the copy of an object that is not thread-safe, or else the object itself.
     * @param reference The reference, or null.
     * @return The object the copy should point to.
     */
    @Nullable
    @Override
    public <T> T updateReference(@Nullable T reference)
    {
        if (reference == null || isMapped(reference))
        {
            return super.updateReference(reference);
        }
        if (reference instanceof IThreadAware && !((IThreadAware) reference).getIsThreadSafe())
        {
            return copy(reference, ((IThreadAware) reference).clone(this));
        }
        return reference;
    }
}
