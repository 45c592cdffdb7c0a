package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import javax.annotation.Nonnull;

/**
 * A point whose position may change with time.
 */
public abstract class Point extends DefinitionalObject
{
    /** Initializes a new instance. */
    protected Point()
    {
    }

    /**
     * Initializes a copy of a point.
     * @param existingInstance The point to copy.
     * @param context The context of the copy.
     */
    protected Point(@Nonnull Point existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /** Gets an evaluator of this point in a group of its own. */
    @Nonnull
    public final PointEvaluator getEvaluator()
    {
        return getEvaluator(new EvaluatorGroup());
    }

    /**
     * Gets an evaluator of this point.
     * @param group The group of the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public abstract PointEvaluator getEvaluator(@Nonnull EvaluatorGroup group);

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other)
    {
        return other instanceof Point && checkForSameDefinition((Point) other);
    }

    /**
     * Tells whether a point of this point's type has the same definition.
     * @param other The other point.
     * @return True when the definitions are the same.
     */
    protected abstract boolean checkForSameDefinition(Point other);
}
