package agi.foundation.geometry.discrete;

import agi.foundation.ComponentLibrary;
import agi.foundation.Trig;
import agi.foundation.geometry.ReferenceFrame;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * 
 * Represents a geometric primitive composed of many grid points.
 */
public abstract class GeometricPrimitiveCoverageGrid implements ICoverageGrid {

    protected GeometricPrimitiveCoverageGrid(){
        // Every subclass instance checks the license on construction, before any of its own fields
        // are set.
        ComponentLibrary.getSpatial().validateLicense();
    }

    /**
     * The {@link agi.foundation.geometry.ReferenceFrame} in which the grid points are defined.
     *
     * @return The {@link agi.foundation.geometry.ReferenceFrame} in which the grid points are defined.
     */
    @Override
    public ReferenceFrame getReferenceFrame() {
        return referenceFrame;
    }

    /**
     * Sets the {@link agi.foundation.geometry.ReferenceFrame} in which the grid points are defined.
     *
     * @param referenceFrame The {@link agi.foundation.geometry.ReferenceFrame} in which the grid points are defined.
     */
    public void setReferenceFrame(ReferenceFrame referenceFrame) {
        this.referenceFrame = referenceFrame;
    }

    private ReferenceFrame referenceFrame;

    /**
     * Generates the {@link CoverageGridPoint} of this {@link ICoverageGrid}.
     *
     * @return Grid Points of this {@link ICoverageGrid}.
     */
    @Override
    public abstract List<CoverageGridPoint> generateGridPoints();

    @Nonnull
    protected final double[] getGridPointRange(@Nonnull List<Double> values, int index) {
        double[] range = new double[2];

        // Determine the bin bounds for this point
        double currentValue = values.get(index), previousPoint, nextPoint;
        // Each bin ends halfway to each neighbor, and the first and last points use themselves as
        // the missing neighbor. For example, the values 0, 1 and 3 give [0, 0.5], [0.5, 2] and [2,
        // 3]. A single value v gives the empty bin [v, v].
        previousPoint = ((index - 1) > -1 ? values.get(index - 1) : values.get(index));
        nextPoint = ((index + 1) < values.size() ? values.get(index + 1) : values.get(index));

        range[0] = (currentValue + previousPoint) / 2;
        range[1] = (currentValue + nextPoint) / 2;

        // Return the lower/upper bound
        return range;
    }

    @Nonnull
    protected final double[] getGridPointRangeWithWrapping(@Nonnull List<Double> values, int index) {
        double[] range = new double[2];

        // Determine the bin bounds for this point        
        double currentValue = values.get(index), previousPoint, nextPoint;
        // For periodic angles, the first and last values are each other's neighbors. Each bin edge
        // lies half of the Trig.getSmallSpan to that neighbor away from the current value.
        previousPoint = ((index - 1) > -1 ? values.get(index - 1) : values.get(values.size() - 1));
        nextPoint = ((index + 1) < values.size() ? values.get(index + 1) : values.get(0));

        range[0] = currentValue + Trig.getSmallSpan(currentValue, previousPoint) / 2;
        range[1] = currentValue + Trig.getSmallSpan(currentValue, nextPoint) / 2;

        // Return the lower/upper bound
        return range;
    }
}
