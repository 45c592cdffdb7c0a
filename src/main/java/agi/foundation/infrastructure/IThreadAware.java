package agi.foundation.infrastructure;

/**
 * An object that tells whether several threads may use it at once, and copies itself for another
 * thread when they may not.
 */
public interface IThreadAware
{
    /** Gets whether several threads may use this object at once. */
    boolean getIsThreadSafe();

    /**
     * Copies this object.
     * @param context The context that maps the objects this one refers to.
     * @return The copy.
     */
    Object clone(CopyContext context);
}
