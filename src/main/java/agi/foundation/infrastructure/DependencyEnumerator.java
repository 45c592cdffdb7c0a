package agi.foundation.infrastructure;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Receives the objects that a definitional object directly depends on, from its
 * {@link DefinitionalObject#enumerateDependencies(DependencyEnumerator)}.
 */
public abstract class DependencyEnumerator
{
    /** Initializes a new instance. */
    protected DependencyEnumerator()
    {
    }

    /**
     * Receives a definitional object.
     * @param dependency The object, or null.
     */
    public final void enumerate(@Nullable DefinitionalObject dependency)
    {
        enumerateAnyObject(dependency);
    }

    /**
     * Receives an object of any type.
     * @param dependency The object, or null.
     */
    public final void enumerateAnyObject(@Nullable Object dependency)
    {
        if (dependency != null)
        {
            visit(dependency);
        }
    }

    /**
     * Receives each object of a sequence.
     * @param dependencies The objects, or null.
     */
    public final void enumerateCollection(@Nullable Iterable<? extends DefinitionalObject> dependencies)
    {
        if (dependencies != null)
        {
            for (DefinitionalObject dependency : dependencies)
            {
                enumerate(dependency);
            }
        }
    }

    /**
     * Handles one dependency that is not null.
     * @param dependency The object.
     */
    protected abstract void visit(@Nonnull Object dependency);
}
