package agi.foundation.infrastructure;

import java.util.IdentityHashMap;

import javax.annotation.Nullable;

/**
 * Decides, while objects are copied, which copy each reference of the copied objects points to.
 * By default a reference points to the object mapped to it, or stays as it is.
 */
public class CopyContext
{
    /** Initializes a context with no mappings. */
    public CopyContext()
    {
    }

    /**
     * Maps an object to the object that references to it should point to.
     * @param original The object.
     * @param replacement The object to point to instead.
     */
    public void addObjectMapping(Object original, Object replacement)
    {
        m_mappings.put(original, replacement);
    }

    /**
     * Gets the object a reference should point to in the copy.
     * @param reference The reference, or null.
     * @return The object mapped to it, or the object itself.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T updateReference(@Nullable T reference)
    {
        if (reference == null)
        {
            return null;
        }
        Object mapped = m_mappings.get(reference);
        return mapped != null ? (T) mapped : reference;
    }

    /**
     * Gets the object mapped to a reference, or else a copy of a definitional object made
     * through this context, or else the object itself.
     * @param reference The reference, or null.
     * @return The object the copy should point to.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T cloneIfNotMapped(@Nullable T reference)
    {
        if (reference == null)
        {
            return null;
        }
        Object mapped = m_mappings.get(reference);
        if (mapped != null)
        {
            return (T) mapped;
        }
        if (reference instanceof DefinitionalObject)
        {
            return copy(reference, ((DefinitionalObject) reference).clone(this));
        }
        return reference;
    }

    /**
     * Records a copy as the mapping of its original.
     * @param original The original.
     * @param copy The copy.
     * @return The copy.
     */
    @SuppressWarnings("unchecked")
    protected final <T> T copy(T original, Object copy)
    {
        addObjectMapping(original, copy);
        return (T) copy;
    }

    /**
     * Tells whether an object is mapped in this context.
     * @param reference The object.
     * @return True when a mapping for it was added.
     */
    protected final boolean isMapped(Object reference)
    {
        return m_mappings.containsKey(reference);
    }

    private final IdentityHashMap<Object, Object> m_mappings = new IdentityHashMap<Object, Object>();
}
