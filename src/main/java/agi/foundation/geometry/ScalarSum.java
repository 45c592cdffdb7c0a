/*
 * Adds up a list of scalars that callers fill through getScalarsToAdd. getEvaluator makes one
 * evaluator per listed scalar, all in the caller's group, and SumEvaluator adds their values at
 * each time. Copying, definition comparison and hashing all work from that same list.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * The sum of scalars.
 */
public class ScalarSum extends Scalar
{
    /** Initializes a sum of no scalars. */
    public ScalarSum()
    {
    }

    private ScalarSum(@Nonnull ScalarSum existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        // The copy builds a new list, passing each scalar through the copy context, so the copy
        // never shares the original's list object.
        for (Scalar scalar : existingInstance.m_scalarsToAdd)
        {
            m_scalarsToAdd.add(context.updateReference(scalar));
        }
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new ScalarSum(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        // The cast assumes the caller has already matched the types. Point does this with
        // instanceof, but that check is not shown for Scalar.
        return collectionItemsAreSameDefinition(m_scalarsToAdd, ((ScalarSum) other).m_scalarsToAdd);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // The hash covers the listed scalars, so adding to the list changes the definition hash.
        return HashCode.combine(super.computeCurrentDefinitionHashCode(), getCollectionHashCode(m_scalarsToAdd));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        enumerator.enumerateCollection(m_scalarsToAdd);
    }

    /** Gets the scalars to add. */
    @Nonnull
    public final ScalarCollection getScalarsToAdd()
    {
        // This returns the live list, not a copy, so adding to it changes this sum's definition.
        return m_scalarsToAdd;
    }

    @Nonnull
    @Override
    public ScalarEvaluator getEvaluator(@Nonnull EvaluatorGroup group)
    {
        // Evaluators are collected into a fresh list. Scalars added to the sum afterwards
        // therefore do not change evaluators already made.
        ArrayList<ScalarEvaluator> evaluators = new ArrayList<ScalarEvaluator>();
        for (Scalar scalar : m_scalarsToAdd)
        {
            evaluators.add(scalar.getEvaluator(group));
        }
        return new SumEvaluator(evaluators);
    }

    private static final class SumEvaluator extends ScalarEvaluator
    {
        SumEvaluator(@Nonnull ArrayList<ScalarEvaluator> evaluators)
        {
            m_evaluators = evaluators;
        }

        @Override
        public double evaluate(@Nonnull JulianDate date)
        {
            // Starting from 0.0 means a sum of no scalars evaluates to 0. For scalars of constant
            // 2 and 3, this returns 0 + 2 + 3 = 5.
            double sum = 0.0;
            for (ScalarEvaluator evaluator : m_evaluators)
            {
                sum += evaluator.evaluate(date);
            }
            return sum;
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_evaluators);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluators);
        }

        @Override
        public Object clone(CopyContext context)
        {
            // The list is copied before its references are updated, so the clone does not change
            // this evaluator's list.
            ArrayList<ScalarEvaluator> evaluators = new ArrayList<ScalarEvaluator>(m_evaluators);
            EvaluatorHelper.updateCollectionReferences(evaluators, context);
            return new SumEvaluator(evaluators);
        }

        @Nonnull
        private final ArrayList<ScalarEvaluator> m_evaluators;
    }

    /**
     * A list of scalars.
     */
    public static final class ScalarCollection extends ArrayList<Scalar>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Adds scalars to the end of the list.
         * @param scalars The scalars.
         */
        public void addRange(@Nonnull Iterable<? extends Scalar> scalars)
        {
            for (Scalar scalar : scalars)
            {
                add(scalar);
            }
        }
    }

    private final ScalarCollection m_scalarsToAdd = new ScalarCollection();
}
