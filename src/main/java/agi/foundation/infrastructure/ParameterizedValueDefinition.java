package agi.foundation.infrastructure;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines a value as the current value of a parameter.
 * @param <T> The type of the value.
 */
public class ParameterizedValueDefinition<T> extends ValueDefinition<T>
{
    /**
     * Initializes a new instance.
     * @param parameter The parameter whose value this is.
     */
    public ParameterizedValueDefinition(@Nonnull ValueParameter<T> parameter)
    {
        m_parameter = parameter;
    }

    /** Gets the value this thread last gave the parameter. */
    @Nullable
    @Override
    public T getValue()
    {
        return m_parameter.getValue();
    }

    @Nonnull
    private final ValueParameter<T> m_parameter;
}
