package agi.foundation.compatibility;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The base of the library's callback types. A callback made from a target and a method name
 * equals another of the same type made from the same target, method name and argument types.
 */
public abstract class Delegate
{
    /** Initializes a callback that is equal only to itself. */
    protected Delegate()
    {
        this(null, null);
    }

    /**
     * Initializes a callback that names an instance method.
     * @param target The object whose method is called.
     * @param methodName The name of the method.
     * @param argumentTypes The types of its arguments.
     */
    protected Delegate(@Nullable Object target, @Nullable String methodName, Class<?>... argumentTypes)
    {
        m_target = target;
        m_methodName = methodName;
        m_argumentTypes = argumentTypes;
    }

    /**
     * Initializes a callback that names a static method.
     * @param targetClass The class that declares the method.
     * @param methodName The name of the method.
     * @param argumentTypes The types of its arguments.
     */
    protected Delegate(Class<?> targetClass, String methodName, Class<?>... argumentTypes)
    {
        this((Object) targetClass, methodName, argumentTypes);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (m_methodName == null || obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        Delegate other = (Delegate) obj;
        return m_target == other.m_target && m_methodName.equals(other.m_methodName)
                && Arrays.equals(m_argumentTypes, other.m_argumentTypes);
    }

    @Override
    public int hashCode()
    {
        return m_methodName == null ? System.identityHashCode(this)
                : Objects.hash(System.identityHashCode(m_target), m_methodName);
    }

    @Nullable
    private final Object m_target;
    @Nullable
    private final String m_methodName;
    private final Class<?>[] m_argumentTypes;
}
