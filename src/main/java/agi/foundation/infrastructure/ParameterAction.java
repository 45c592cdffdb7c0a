package agi.foundation.infrastructure;

/**
 * What parameterizing an evaluator does with a parameter that the evaluator never uses.
 */
public enum ParameterAction
{
    /** Refuse it with an {@link agi.foundation.compatibility.ArgumentException}. */
    THROW_FOR_ALL_SPECIAL_CASES,

    /** Accept it. */
    ALLOW_SURPLUS_PARAMETERS
}
