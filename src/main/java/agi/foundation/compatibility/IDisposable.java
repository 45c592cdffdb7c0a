package agi.foundation.compatibility;

/**
 * An object that holds resources to release when it is no longer used.
 */
public interface IDisposable extends AutoCloseable
{
    /** Releases the resources of this object. */
    void dispose();

    /** Releases the resources of this object, as {@link #dispose()}. */
    @Override
    default void close()
    {
        dispose();
    }
}
