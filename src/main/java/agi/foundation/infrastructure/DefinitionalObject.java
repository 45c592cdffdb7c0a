package agi.foundation.infrastructure;

import agi.foundation.Localization;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object defined by its properties. Two objects with the same definition give the same
 * results; a frozen object refuses changes; a copy is made through a {@link CopyContext}.
 */
public abstract class DefinitionalObject
{
    /** Initializes a new instance. */
    protected DefinitionalObject()
    {
    }

    /**
     * Initializes a copy of an object. The copy is not frozen.
     * @param existingInstance The object to copy.
     * @param context The context of the copy.
     */
    protected DefinitionalObject(@Nonnull DefinitionalObject existingInstance, @Nonnull CopyContext context)
    {
    }

    /**
     * Copies this object.
     * @param context The context that maps the objects this one refers to.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Tells whether another object has the same definition as this one.
     * @param other The other object.
     * @return True when it is of the same type and its definition is the same.
     */
    public final boolean isSameDefinition(@Nullable Object other)
    {
        if (other == this)
        {
            return true;
        }
        return other != null && other.getClass() == getClass() && checkForSameDefinition((DefinitionalObject) other);
    }

    /**
     * Tells whether an object of this object's type has the same definition.
     * @param other The other object.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(DefinitionalObject other);

    /**
     * Gets a hash code of this object's definition: objects with the same definition have the same one.
     */
    public final int getDefinitionHashCode()
    {
        return computeCurrentDefinitionHashCode();
    }

    /**
     * Computes a hash code of this object's current definition.
     * @return The hash code.
     */
    protected int computeCurrentDefinitionHashCode()
    {
        return getClass().getName().hashCode();
    }

    /**
     * Gives each object this one directly depends on to an enumerator.
     * @param enumerator The enumerator.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
    }

    /** Gets whether this object is frozen. */
    public final boolean getIsFrozen()
    {
        return m_isFrozen;
    }

    /** Freezes this object and the objects it aggregates, so that they refuse changes. */
    public final void freeze()
    {
        if (!m_isFrozen)
        {
            m_isFrozen = true;
            freezeAggregatedObjects();
        }
    }

    /** Freezes the objects this object aggregates. */
    protected void freezeAggregatedObjects()
    {
    }

    /**
     * Throws when this object is frozen.
     * @exception IllegalStateException The object is frozen.
     */
    protected final void throwIfFrozen()
    {
        if (m_isFrozen)
        {
            throw new IllegalStateException(Localization.getObjectFrozen());
        }
    }

    /**
     * Tells whether two objects have the same definition: definitional objects by their
     * definitions, other objects by {@code equals}.
     * @param first The first object, or null.
     * @param second The second object, or null.
     * @return True when they have the same definition.
     */
    protected static boolean areSameDefinition(@Nullable Object first, @Nullable Object second)
    {
        if (first == second)
        {
            return true;
        }
        if (first == null || second == null)
        {
            return false;
        }
        return first instanceof DefinitionalObject
                ? ((DefinitionalObject) first).isSameDefinition(second)
                : first.equals(second);
    }

    /**
     * Gets the definition hash code of a definitional object, or the hash code of another object.
     * @param value The object, or null.
     * @return Its hash code, or 0 for null.
     */
    protected static int getDefinitionHashCode(@Nullable Object value)
    {
        if (value == null)
        {
            return 0;
        }
        return value instanceof DefinitionalObject
                ? ((DefinitionalObject) value).computeCurrentDefinitionHashCode()
                : value.hashCode();
    }

    /**
     * Tells whether two sequences hold items of the same definitions in the same order.
     * @param first The first sequence, or null.
     * @param second The second sequence, or null.
     * @return True when they are the same length and each pair of items has the same definition.
     */
    protected static <T> boolean collectionItemsAreSameDefinition(@Nullable Iterable<T> first, @Nullable Iterable<T> second)
    {
        if (first == null || second == null)
        {
            return first == second;
        }
        Iterator<T> firstItems = first.iterator();
        Iterator<T> secondItems = second.iterator();
        while (firstItems.hasNext() && secondItems.hasNext())
        {
            if (!areSameDefinition(firstItems.next(), secondItems.next()))
            {
                return false;
            }
        }
        return !firstItems.hasNext() && !secondItems.hasNext();
    }

    /**
     * Combines the definition hash codes of a sequence's items.
     * @param items The sequence, or null.
     * @return The combined hash code, or 0 for null.
     */
    protected static <T> int getCollectionHashCode(@Nullable Iterable<T> items)
    {
        if (items == null)
        {
            return 0;
        }
        int result = 1;
        for (T item : items)
        {
            result = HashCode.combine(result, getDefinitionHashCode(item));
        }
        return result;
    }

    private boolean m_isFrozen;
}
