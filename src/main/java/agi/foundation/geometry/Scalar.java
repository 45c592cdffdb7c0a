package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * A value that may change with time.
 */
public abstract class Scalar extends DefinitionalObject
{
    /** Initializes a new instance. */
    protected Scalar()
    {
    }

    /**
     * Initializes a copy of a scalar.
     * @param existingInstance The scalar to copy.
     * @param context The context of the copy.
     */
    protected Scalar(@Nonnull Scalar existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Makes a scalar of a constant value.
     * @param value The value.
     * @return The scalar.
     */
    @Nonnull
    public static Scalar toScalar(double value)
    {
        return new ConstantScalar(value);
    }

    /** Gets an evaluator of this scalar in a group of its own. */
    @Nonnull
    public final ScalarEvaluator getEvaluator()
    {
        return getEvaluator(new EvaluatorGroup());
    }

    /**
     * Gets an evaluator of this scalar.
     * @param group The group of the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public abstract ScalarEvaluator getEvaluator(@Nonnull EvaluatorGroup group);

    private static final class ConstantScalar extends Scalar
    {
        ConstantScalar(double value)
        {
            m_value = value;
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new ConstantScalar(m_value);
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            return Double.compare(m_value, ((ConstantScalar) other).m_value) == 0;
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(super.computeCurrentDefinitionHashCode(), Double.hashCode(m_value));
        }

        @Nonnull
        @Override
        public ScalarEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
        {
            return new ScalarEvaluator()
            {
                @Override
                public double evaluate(@Nonnull JulianDate date)
                {
                    return m_value;
                }

                @Override
                public boolean getIsTimeVarying()
                {
                    return false;
                }
            };
        }

        private final double m_value;
    }
}
