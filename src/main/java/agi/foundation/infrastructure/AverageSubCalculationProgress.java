package agi.foundation.infrastructure;

import agi.foundation.ITrackCalculationProgress;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Splits the progress of a calculation among sub-calculations: it reports to its parent the
 * weighted average of their progress, and passes the parent's cancellation down to them.
 */
public class AverageSubCalculationProgress implements ITrackCalculationProgress
{
    /**
     * Initializes a new instance.
     * @param parent The progress to report to, or null.
     */
    public AverageSubCalculationProgress(@Nullable ITrackCalculationProgress parent)
    {
        m_parent = parent;
    }

    /**
     * Makes the progress of one more sub-calculation.
     * @param weight The weight of its progress in the average.
     * @return The sub-calculation's progress.
     */
    @Nonnull
    public ITrackCalculationProgress forSubCalculation(double weight)
    {
        SubCalculation sub = new SubCalculation(weight);
        synchronized (m_subCalculations)
        {
            m_subCalculations.add(sub);
        }
        return sub;
    }

    /** Gets whether the parent asks to stop. */
    @Override
    public boolean getCancellationPending()
    {
        return m_parent != null && m_parent.getCancellationPending();
    }

    /**
     * Passes a progress report to the parent.
     * @param completedPercentage The percentage done.
     * @param message A message, or null.
     */
    @Override
    public void reportProgress(int completedPercentage, String message)
    {
        if (m_parent != null)
        {
            m_parent.reportProgress(completedPercentage, message);
        }
    }

    private void reportAverage(String message)
    {
        double weighted = 0.0;
        double totalWeight = 0.0;
        synchronized (m_subCalculations)
        {
            for (SubCalculation sub : m_subCalculations)
            {
                weighted += sub.m_weight * sub.m_percentage;
                totalWeight += sub.m_weight;
            }
        }
        reportProgress(totalWeight > 0.0 ? (int) (weighted / totalWeight) : 0, message);
    }

    private final class SubCalculation implements ITrackCalculationProgress
    {
        SubCalculation(double weight)
        {
            m_weight = weight;
        }

        @Override
        public boolean getCancellationPending()
        {
            return AverageSubCalculationProgress.this.getCancellationPending();
        }

        @Override
        public void reportProgress(int completedPercentage, String message)
        {
            m_percentage = completedPercentage;
            reportAverage(message);
        }

        private final double m_weight;
        private volatile int m_percentage;
    }

    @Nullable
    private final ITrackCalculationProgress m_parent;
    private final ArrayList<SubCalculation> m_subCalculations = new ArrayList<SubCalculation>();
}
