package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.MergeTimeIntervalDataCallback;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeInterval1;
import agi.foundation.time.TimeIntervalCollection;
import agi.foundation.time.TimeIntervalCollection1;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A query of when access exists, as seen from an observer. Callers write their own queries by
 * subclassing this type; the library adds queries that count how many of several queries are
 * satisfied.
 */
public abstract class AccessQuery extends DefinitionalObject
{
    /** Initializes a new instance. */
    protected AccessQuery()
    {
    }

    /**
     * Initializes a copy of a query.
     * @param existingInstance The query to copy.
     * @param context The context of the copy.
     */
    protected AccessQuery(@Nonnull AccessQuery existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
    }

    /**
     * Gets an evaluator of this query.
     * @param observer The object from which access is seen, such as a grid point's platform.
     * @param group The group of the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public abstract AccessEvaluator getEvaluator(IServiceProvider observer, @Nonnull EvaluatorGroup group);

    /**
     * Makes a query that is satisfied when at least a number of queries are.
     * @param count The number.
     * @param queries The queries.
     * @return The query.
     */
    @Nonnull
    public static AccessQuery atLeastN(int count, @Nonnull AccessQuery... queries)
    {
        return new CountingQuery(CountingQuery.AT_LEAST, count, queries);
    }

    /**
     * Makes a query that is satisfied when at most a number of queries are.
     * @param count The number.
     * @param queries The queries.
     * @return The query.
     */
    @Nonnull
    public static AccessQuery atMostN(int count, @Nonnull AccessQuery... queries)
    {
        return new CountingQuery(CountingQuery.AT_MOST, count, queries);
    }

    /**
     * Makes a query that is satisfied when exactly a number of queries are.
     * @param count The number.
     * @param queries The queries.
     * @return The query.
     */
    @Nonnull
    public static AccessQuery exactlyN(int count, @Nonnull AccessQuery... queries)
    {
        return new CountingQuery(CountingQuery.EXACTLY, count, queries);
    }

    /**
     * Satisfied when the number of satisfied queries compares with a count in one way.
     */
    private static final class CountingQuery extends AccessQuery
    {
        static final int AT_LEAST = 0;
        static final int AT_MOST = 1;
        static final int EXACTLY = 2;

        CountingQuery(int kind, int count, @Nonnull AccessQuery[] queries)
        {
            m_kind = kind;
            m_count = count;
            m_queries = new ArrayList<AccessQuery>(Arrays.asList(queries));
        }

        private CountingQuery(@Nonnull CountingQuery existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            m_kind = existingInstance.m_kind;
            m_count = existingInstance.m_count;
            m_queries = new ArrayList<AccessQuery>(existingInstance.m_queries);
            EvaluatorHelper.updateCollectionReferences(m_queries, context);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new CountingQuery(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            CountingQuery query = (CountingQuery) other;
            return m_kind == query.m_kind && m_count == query.m_count && collectionItemsAreSameDefinition(m_queries, query.m_queries);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(super.computeCurrentDefinitionHashCode(), m_kind, m_count, getCollectionHashCode(m_queries));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerateCollection(m_queries);
        }

        private boolean isSatisfied(int satisfiedCount)
        {
            switch (m_kind)
            {
                case AT_LEAST:
                    return satisfiedCount >= m_count;
                case AT_MOST:
                    return satisfiedCount <= m_count;
                default:
                    return satisfiedCount == m_count;
            }
        }

        @Nonnull
        @Override
        public AccessEvaluator getEvaluator(IServiceProvider observer, @Nonnull EvaluatorGroup group)
        {
            ArrayList<AccessEvaluator> evaluators = new ArrayList<AccessEvaluator>();
            for (AccessQuery query : m_queries)
            {
                evaluators.add(query.getEvaluator(observer, group));
            }
            return new CountingEvaluator(evaluators);
        }

        private final class CountingEvaluator extends AccessEvaluator
        {
            CountingEvaluator(@Nonnull ArrayList<AccessEvaluator> evaluators)
            {
                m_evaluators = evaluators;
            }

            @Nonnull
            @Override
            public AccessClassification evaluateIgnoringAvailability(@Nonnull JulianDate time)
            {
                int satisfiedCount = 0;
                for (AccessEvaluator evaluator : m_evaluators)
                {
                    if (evaluator.evaluateIgnoringAvailability(time) == AccessClassification.ACCESS_EXISTS)
                    {
                        satisfiedCount++;
                    }
                }
                return isSatisfied(satisfiedCount) ? AccessClassification.ACCESS_EXISTS : AccessClassification.NO_ACCESS;
            }

            @Override
            public AccessQueryResult evaluate(@Nonnull TimeIntervalCollection consideredIntervals,
                    @Nullable ITrackCalculationProgress progress)
            {
                TimeIntervalCollection1<Integer> counts = new TimeIntervalCollection1<Integer>(consideredIntervals, 0);
                AccessQueryResult result = new AccessQueryResult();
                for (AccessEvaluator evaluator : m_evaluators)
                {
                    AccessQueryResult childResult = evaluator.evaluate(consideredIntervals, progress);
                    if (childResult == null)
                    {
                        return null;
                    }
                    counts.addMergingData(childResult.getSatisfactionIntervals().intersect(consideredIntervals).addData(1),
                            new MergeTimeIntervalDataCallback<Integer>()
                            {
                                @Override
                                public Integer invoke(Integer previousValue, Integer nextValue)
                                {
                                    return previousValue + nextValue;
                                }
                            });
                    result.getUnknownIntervals().add(childResult.getUnknownIntervals());
                }
                for (TimeInterval1<Integer> interval : counts)
                {
                    if (isSatisfied(interval.getData()))
                    {
                        result.getSatisfactionIntervals().add(new TimeInterval(interval.getStart(), interval.getStop(),
                                interval.getIsStartIncluded(), interval.getIsStopIncluded()));
                    }
                }
                result.getUnknownIntervals().remove(result.getSatisfactionIntervals());
                return result;
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluators);
            }

            @Override
            public Object clone(CopyContext context)
            {
                ArrayList<AccessEvaluator> evaluators = new ArrayList<AccessEvaluator>(m_evaluators);
                EvaluatorHelper.updateCollectionReferences(evaluators, context);
                return new CountingEvaluator(evaluators);
            }

            @Override
            public void dispose()
            {
                EvaluatorHelper.dispose(m_evaluators);
            }

            @Nonnull
            private final ArrayList<AccessEvaluator> m_evaluators;
        }

        private final int m_kind;
        private final int m_count;
        @Nonnull
        private final ArrayList<AccessQuery> m_queries;
    }
}
