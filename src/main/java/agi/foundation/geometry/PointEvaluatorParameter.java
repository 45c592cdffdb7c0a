package agi.foundation.geometry;

import agi.foundation.infrastructure.ValueParameter;

/**
 * A parameter whose value is the evaluator of a point.
 */
public class PointEvaluatorParameter extends ValueParameter<PointEvaluator>
{
    /** Initializes a new parameter with no value. */
    public PointEvaluatorParameter()
    {
    }
}
