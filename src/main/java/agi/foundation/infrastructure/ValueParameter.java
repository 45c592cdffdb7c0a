package agi.foundation.infrastructure;

import javax.annotation.Nullable;

/**
 * A value that a parameterized evaluator is given each time it evaluates. Each thread holds its
 * own value, so one parameter can serve evaluations on several threads at once.
 * @param <T> The type of the value.
 */
public class ValueParameter<T>
{
    /** Initializes a new parameter with no value. */
    public ValueParameter()
    {
    }

    /** Gets the value this thread last gave the parameter, or null. */
    @Nullable
    public final T getValue()
    {
        return m_value.get();
    }

    /**
     * Gives the parameter a value for this thread.
     * @param value The value.
     */
    public final void setValue(@Nullable T value)
    {
        m_value.set(value);
    }

    private final ThreadLocal<T> m_value = new ThreadLocal<T>();
}
