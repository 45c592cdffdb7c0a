package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;

import java.util.IdentityHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Copies objects so that the copies use a replacement in place of a placeholder. A definitional
 * object that depends on the placeholder, directly or through other objects, is copied through
 * this context; every other object is kept.
 */
public class AccessQueryReplacementCopyContext extends CopyContext
{
    /**
     * Initializes a new instance.
     * @param replacement The object to use in place of the placeholder.
     * @param placeholder The placeholder.
     */
    public AccessQueryReplacementCopyContext(IServiceProvider replacement, @Nonnull IServiceProvider placeholder)
    {
        m_placeholder = placeholder;
        addObjectMapping(placeholder, replacement);
    }

    /**
     * Gets the replacement for the placeholder, a copy of an object that depends on the
     * placeholder, or else the object itself.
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
        if (reference instanceof DefinitionalObject && dependsOnPlaceholder(reference))
        {
            return copy(reference, ((DefinitionalObject) reference).clone(this));
        }
        return reference;
    }

    private boolean dependsOnPlaceholder(@Nonnull Object reference)
    {
        if (reference == m_placeholder)
        {
            return true;
        }
        Boolean known = m_dependsOnPlaceholder.get(reference);
        if (known != null)
        {
            return known;
        }
        // Marked first, so that a cycle of dependencies ends here.
        m_dependsOnPlaceholder.put(reference, false);
        if (reference instanceof DefinitionalObject)
        {
            final boolean[] found = new boolean[1];
            ((DefinitionalObject) reference).enumerateDependencies(new DependencyEnumerator()
            {
                @Override
                protected void visit(@Nonnull Object dependency)
                {
                    found[0] = found[0] || dependsOnPlaceholder(dependency);
                }
            });
            m_dependsOnPlaceholder.put(reference, found[0]);
        }
        return m_dependsOnPlaceholder.get(reference);
    }

    @Nonnull
    private final IServiceProvider m_placeholder;
    private final IdentityHashMap<Object, Boolean> m_dependsOnPlaceholder = new IdentityHashMap<Object, Boolean>();
}
