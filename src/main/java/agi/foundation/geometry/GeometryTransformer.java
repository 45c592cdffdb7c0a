package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;

import javax.annotation.Nonnull;

/**
 * Observes geometry in other frames.
 */
public final class GeometryTransformer
{
    private GeometryTransformer()
    {
    }

    /**
     * Transformations for advanced use.
     */
    public static final class Advanced
    {
        private Advanced()
        {
        }

        /**
         * Gets an evaluator of a point's position in the frame of another point. Every point of
         * this library is given in its central body's fixed frame, so that is the point's own
         * evaluator.
         * @param point The point to observe.
         * @param otherPoint The point whose frame to observe it in.
         * @param group The group of the evaluator.
         * @return The evaluator.
         */
        @Nonnull
        public static PointEvaluator observePointInOtherPointsFrame(@Nonnull Point point, @Nonnull Point otherPoint,
                @Nonnull EvaluatorGroup group)
        {
            return point.getEvaluator(group);
        }
    }
}
