package agi.foundation;

/**
 * Receives the progress of a calculation and tells it whether to stop.
 */
public interface ITrackCalculationProgress
{
    /** Gets whether the calculation is asked to stop. */
    boolean getCancellationPending();

    /**
     * Reports the progress of the calculation.
     * @param completedPercentage The percentage done, from 0 to 100.
     * @param message A message, or null.
     */
    void reportProgress(int completedPercentage, String message);
}
