/*
 * Gives a coverage figure of merit whose value at a date is the asset count stored on the
 * satisfaction interval containing that date, or 0 outside every such interval.
 * getScalarFigureOfMerit wraps the coverage-data definition in AssetCount. AssetCount's evaluator
 * reads that definition's value again on each call, so it reflects whatever coverage data the
 * definition holds at evaluation time.
 */
package agi.foundation.coverage.figureofmerit;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.coverage.CoverageData;
import agi.foundation.coverage.CoverageQueryResult;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.ValueDefinition;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval1;

/**
 * Caller-side figure of merit, as a user of the library writes one: the number of assets that
 * cover a grid point at a time, read from the coverage data each time it is evaluated.
 */
public final class AssetCountFigureOfMerit implements IFigureOfMeritDefinition
{
    @Override
    public Scalar getScalarFigureOfMerit(ValueDefinition<CoverageData> coverageData, IServiceProvider coverageObject)
    {
        // The service provider is not used; only the coverage-data definition is kept.
        return new AssetCount(coverageData);
    }

    private static final class AssetCount extends Scalar
    {
        AssetCount(ValueDefinition<CoverageData> coverageData)
        {
            m_coverageData = coverageData;
        }

        @Override
        public Object clone(CopyContext context)
        {
            // The copy shares the same definition object, so the check below finds the two to be
            // the same.
            return new AssetCount(m_coverageData);
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            // Sameness is by reference: two instances match only when they hold the very same
            // definition object.
            return m_coverageData == ((AssetCount) other).m_coverageData;
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group)
        {
            return new ScalarEvaluator()
            {
                @Override
                public double evaluate(JulianDate date)
                {
                    // The definition's value must be a CoverageQueryResult, or the cast fails.
                    CoverageQueryResult result = (CoverageQueryResult) m_coverageData.getValue();
                    TimeInterval1<Integer> interval = result.getSatisfactionIntervalsWithNumberOfAssets().findIntervalContainingDate(date);
                    // Null means no satisfaction interval holds the date; otherwise the interval's
                    // Integer count becomes the double result.
                    return interval == null ? 0 : interval.getData();
                }

                @Override
                public boolean getIsTimeVarying()
                {
                    return true;
                }
            };
        }

        private final ValueDefinition<CoverageData> m_coverageData;
    }
}
