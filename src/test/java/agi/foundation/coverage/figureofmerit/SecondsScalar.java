/*
 * Provides a time-varying scalar equal to a fixed factor times the seconds from a fixed epoch to
 * the evaluated date, for tests that need weights or values that change in time.
 */
package agi.foundation.coverage.figureofmerit;

import agi.foundation.EvaluatorGroup;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;

/** A caller's scalar that varies in time: a factor times the seconds since 2451545 d 0 s. */
final class SecondsScalar extends Scalar
{
    SecondsScalar(double factor)
    {
        m_factor = factor;
    }

    @Override
    public Object clone(CopyContext context)
    {
        return new SecondsScalar(m_factor);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other)
    {
        // Two instances are the same definition whenever their factors are equal.
        return m_factor == ((SecondsScalar) other).m_factor;
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group)
    {
        return new ScalarEvaluator()
        {
            @Override
            public double evaluate(JulianDate date)
            {
                // The result is negative before the epoch; for example, a factor of -1 at 24 s
                // after it gives -24.
                return m_factor * Epoch.secondsDifference(date);
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return true;
            }
        };
    }

    private static final JulianDate Epoch = new JulianDate(2451545, 0.0);
    private final double m_factor;
}
