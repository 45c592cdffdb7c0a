package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cylindrical;
import agi.foundation.coordinates.CylindricalBounds;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents a cylinder composed of many grid points.
 */
public final class CylinderCoverageGrid extends GeometricPrimitiveCoverageGrid {
    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified
     * cylinder radius, cylinder height, specified number of grid points along the clock angle, specified
     * number of grid points along the height and specified radial number of grid points.
     *
     * @param radius The cylinder radius, in length units.
     * @param height The cylinder height, in length units, between -height/2 and height/2.
     * @param clockAngleCount The number of grid points to create along the clock angle dimension.
     * @param radialCount The number of grid points to create along the radial dimension.
     * @param heightCount The number of grid points to create along the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     */
    public CylinderCoverageGrid(double radius, double height, int clockAngleCount, int radialCount, int heightCount, ReferenceFrame referenceFrame) {
        // Each count gets its own SpecifiedNumberOfPointsCoverageGriddingTechnique. With this
        // overload every point has a weight of 1 and no cell is stored.
        this(radius, height, new SpecifiedNumberOfPointsCoverageGriddingTechnique(clockAngleCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(radialCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(heightCount), referenceFrame, false, false);
    }

    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified
     * cylinder radius, cylinder height, specified number of grid points along the clock angle, specified
     * number of grid points along the height, specified radial number of grid points,
     * and whether or not to use the volume of each grid element as the weight of the corresponding grid point
     * and whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     *
     * @param radius The cylinder radius, in length units.
     * @param height The cylinder height, in length units, between -height/2 and height/2.
     * @param clockAngleCount The number of grid points to create along the clock angle dimension.
     * @param radialCount The number of grid points to create along the radial dimension.
     * @param heightCount The number of grid points to create along the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     * @param useCellVolumeForWeight Whether or not to use the volume of each grid element as the weight of the corresponding grid point
     * @param saveGridCell Whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     */
    public CylinderCoverageGrid(double radius, double height, int clockAngleCount, int radialCount, int heightCount, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        this(radius, height, new SpecifiedNumberOfPointsCoverageGriddingTechnique(clockAngleCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(radialCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(heightCount), referenceFrame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified
     * cylinder radius, cylinder height, specified grid resolution along the clock angle, specified
     * grid resolution along the height, specified grid resolution along the radial dimension.
     *
     * @param radius The cylinder radius, in length units.
     * @param height The cylinder height, in length units, between -height/2 and height/2.
     * @param clockAngleResolution The grid resolution along the clock angle dimension.
     * @param radialResolution The grid resolution along the radial dimension.
     * @param heightResolution The grid resolution along the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     */
    public CylinderCoverageGrid(double radius, double height, double clockAngleResolution, double radialResolution, double heightResolution, ReferenceFrame referenceFrame) {
        // Each resolution gets its own SpecifiedResolutionCoverageGriddingTechnique. The clock
        // angle resolution is on the same angular scale as the -PI to PI clock angle bounds set
        // further down the chain.
        this(radius, height, new SpecifiedResolutionCoverageGriddingTechnique(clockAngleResolution), new SpecifiedResolutionCoverageGriddingTechnique(radialResolution), new SpecifiedResolutionCoverageGriddingTechnique(heightResolution), referenceFrame, false, false);
    }

    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified
     * cylinder radius, cylinder height, specified grid resolution along the clock angle, specified
     * grid resolution along the height, specified grid resolution along the radial dimension, and
     * whether or not to use the volume of each grid element as the weight of the corresponding grid point
     * and whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     *
     * @param radius The cylinder radius, in length units.
     * @param height The cylinder height, in length units, between -height/2 and height/2.
     * @param clockAngleResolution The grid resolution along the clock angle dimension.
     * @param radialResolution The grid resolution along the radial dimension.
     * @param heightResolution The grid resolution along the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     * @param useCellVolumeForWeight Whether or not to use the volume of each grid element as the weight of the corresponding grid point
     * @param saveGridCell Whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     */
    public CylinderCoverageGrid(double radius, double height, double clockAngleResolution, double radialResolution, double heightResolution, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        this(radius, height, new SpecifiedResolutionCoverageGriddingTechnique(clockAngleResolution), new SpecifiedResolutionCoverageGriddingTechnique(radialResolution), new SpecifiedResolutionCoverageGriddingTechnique(heightResolution), referenceFrame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified cylinder radius,
     * cylinder height, {@link ICoverageGriddingTechnique} for clock angle, {@link ICoverageGriddingTechnique}
     * for radius, and the {@link ICoverageGriddingTechnique} for height dimensions.
     *
     * @param radius The cylinder radius, in length units.
     * @param height The cylinder height, in length units, between -height/2 and height/2.
     * @param clockAngleTechnique The {@link ICoverageGriddingTechnique} for the clock angle dimension.
     * @param radialTechnique The {@link ICoverageGriddingTechnique} for the radial dimension.
     * @param heightTechnique The {@link ICoverageGriddingTechnique} for the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     */
    public CylinderCoverageGrid(double radius, double height, ICoverageGriddingTechnique clockAngleTechnique, ICoverageGriddingTechnique radialTechnique, ICoverageGriddingTechnique heightTechnique, ReferenceFrame referenceFrame) {
        this(radius, height, clockAngleTechnique, radialTechnique, heightTechnique, referenceFrame, false, false);
    }

    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified cylinder radius,
     * cylinder height, {@link ICoverageGriddingTechnique} for clock angle, {@link ICoverageGriddingTechnique}
     * for radius, and the {@link ICoverageGriddingTechnique} for height dimensions, and whether or not to
     * use the volume of each grid element as the weight of the corresponding grid point
     * and whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     *
     * @param radius The cylinder radius, in length units.
     * @param height The cylinder height, in length units, between -height/2 and height/2.
     * @param clockAngleTechnique The {@link ICoverageGriddingTechnique} for the clock angle dimension.
     * @param radialTechnique The {@link ICoverageGriddingTechnique} for the radial dimension.
     * @param heightTechnique The {@link ICoverageGriddingTechnique} for the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     * @param useCellVolumeForWeight Whether or not to use the volume of each grid element as the weight of the corresponding grid point
     * @param saveGridCell Whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     */
    public CylinderCoverageGrid(double radius, double height, ICoverageGriddingTechnique clockAngleTechnique, ICoverageGriddingTechnique radialTechnique, ICoverageGriddingTechnique heightTechnique, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        // This covers a full circle of clock angle and radii from 0 out to the given radius. The
        // height range is centered on the reference frame origin, so a height of 10 gives height
        // bounds of -5 to 5.
        this(new Bounds(-Math.PI, Math.PI), new Bounds(0, radius), new Bounds(-height / 2, height / 2), clockAngleTechnique, radialTechnique, heightTechnique, referenceFrame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of {@link CylinderCoverageGrid} with the specified
     * bounds, {@link ICoverageGriddingTechnique} for clock angle, {@link ICoverageGriddingTechnique}
     * for radius, and the {@link ICoverageGriddingTechnique} for height dimensions, and whether or not to
     * use the volume of each grid element as the weight of the corresponding grid point
     * and whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     *
     * @param clockAngleBounds The {@link #getClockAngleBounds()}.
     * @param radialBounds The {@link #getRadialBounds()}.
     * @param heightBounds The {@link #getHeightBounds()}.
     * @param clockAngleTechnique The {@link ICoverageGriddingTechnique} for the clock angle dimension.
     * @param radialTechnique The {@link ICoverageGriddingTechnique} for the radial dimension.
     * @param heightTechnique The {@link ICoverageGriddingTechnique} for the height dimension.
     * @param referenceFrame The {@link #getReferenceFrame()}.
     * @param useCellVolumeForWeight Whether or not to use the volume of each grid element as the weight of the corresponding grid point
     * @param saveGridCell Whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     */
    public CylinderCoverageGrid(@Nonnull Bounds clockAngleBounds, @Nonnull Bounds radialBounds, @Nonnull Bounds heightBounds, ICoverageGriddingTechnique clockAngleTechnique, ICoverageGriddingTechnique radialTechnique, ICoverageGriddingTechnique heightTechnique, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        // Nothing is validated here, and each setter only stores a field, so their order does not
        // matter. A null frame or gridding technique is reported only when generateGridPoints
        // runs.
        setReferenceFrame(referenceFrame);
        setClockAngleBounds(clockAngleBounds);
        setRadialBounds(radialBounds);
        setHeightBounds(heightBounds);
        setRadialGriddingTechnique(radialTechnique);
        setClockAngleGriddingTechnique(clockAngleTechnique);
        setHeightGriddingTechnique(heightTechnique);
        setUseCellVolumeForWeight(useCellVolumeForWeight);
        setSaveGridCell(saveGridCell);
    }

    /**
     * Gets whether or not to use the volume of each grid element as the weight of the corresponding grid point in the {@link #generateGridPoints} method.
     *
     * @return Whether or not to use the volume of each grid element as the weight of the corresponding grid point.
     */
    public final boolean getUseCellVolumeForWeight() {
        return useCellVolumeForWeight;
    }

    /**
     * Sets whether or not to use the volume of each grid element as the weight of the corresponding grid point.
     * When false, each grid point has a weight of 1.
     *
     * @param value Whether or not to use the volume of each grid element as the weight of the corresponding grid point.
     */
    public final void setUseCellVolumeForWeight(boolean value) {
        useCellVolumeForWeight = value;
    }

    private boolean useCellVolumeForWeight;

    /**
     * Gets whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point in the {@link #generateGridPoints} method.
     *
     * @return Whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     */
    public final boolean getSaveGridCell() {
        return saveGridCell;
    }

    /**
     * Sets whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     * The cell holds the cylindrical bounds of the grid element and its volume.
     *
     * @param value Whether or not to store a {@link VolumeElementCoverageGridCell} with each grid point.
     */
    public final void setSaveGridCell(boolean value) {
        saveGridCell = value;
    }

    private boolean saveGridCell;

    /**
     * Gets the distance of the generated grid points from the {@link #getReferenceFrame()}.
     * All values must be non-negative, or a {@link PropertyInvalidException} will be thrown.
     *
     * @return The distance of the generated grid points from the {@link #getReferenceFrame()}.
     * @see #setRadialBounds
     */
    @Nonnull
    public final Bounds getRadialBounds() {
        return radialBounds;
    }

    /**
     * Sets the distance of the generated grid points from the {@link #getReferenceFrame()}.
     * In the default configuration, this is the cylinder radius of the grid point.
     *
     * @param value The distance of the generated grid points from the {@link #getReferenceFrame()}.
     * @see #getRadialBounds
     */
    public final void setRadialBounds(@Nonnull Bounds value) {
        radialBounds = value;
    }

    @Nonnull
    private Bounds radialBounds = new Bounds();

    /**
     * Gets the heights of the generated grid points measured from the {@link #getReferenceFrame()}
     * along the up direction. These values may be negative.
     *
     * @return The heights of the generated grid points measured from the {@link #getReferenceFrame()}.
     * @see #setHeightBounds
     */
    @Nonnull
    public final Bounds getHeightBounds() {
        return heightBounds;
    }

    /**
     * Sets the heights of the generated grid points measured from the {@link #getReferenceFrame()}
     * along the up direction. These values may be negative.
     *
     * @param value The heights of the generated grid points measured from the {@link #getReferenceFrame()}.
     * @see #getHeightBounds
     */
    public final void setHeightBounds(@Nonnull Bounds value) {
        heightBounds = value;
    }

    @Nonnull
    private Bounds heightBounds = new Bounds();

    /**
     * Gets the bounds defining the clock angle of each grid point, measured from
     * the {@link #getReferenceFrame() ReferenceFrame's} positive X-axis towards the positive
     * Y-axis to the negative X-axis to the negative Y-axis and back to the positive X-axis.
     *
     * @return The bounds defining the clock angle of each grid point
     * @see #setClockAngleBounds
     */
    @Nonnull
    public final Bounds getClockAngleBounds() {
        return clockAngleBounds;
    }

    /**
     * Sets the bounds defining the clock angle of each grid point, measured from
     * the {@link #getReferenceFrame() ReferenceFrame's} positive X-axis towards the positive
     * Y-axis to the negative X-axis to the negative Y-axis and back to the positive X-axis.
     * It is permissible to set the lower clock angle bound to be greater than the upper bound;
     * the result is that the grid will wrap around from PI to -PI radians and continue increasing.
     * If the upper bound cannot be placed within 2PI radians above the lower bound,
     * this is treated the same as if they were set to -PI and PI radians, respectively.
     *
     * @param value The bounds defining the clock angle of each grid point
     */
    public final void setClockAngleBounds(@Nonnull Bounds value) {
        clockAngleBounds = value;
    }

    @Nonnull
    private Bounds clockAngleBounds = new Bounds();

    /**
     * Gets the logic that computes the distance spacing of the generated grid points.
     * By default, this value is {@code null} and thus undefined.
     *
     * @return The logic that computes the distance spacing of the generated grid points.
     * @see #setRadialGriddingTechnique
     */
    public final ICoverageGriddingTechnique getRadialGriddingTechnique() {
        return radialGriddingTechnique;
    }

    /**
     * Sets the logic that computes the distance spacing of the generated grid points.
     * By default, this value is {@code null} and thus undefined.
     *
     * @param value The logic that computes the distance spacing of the generated grid points.
     * @see #getRadialGriddingTechnique
     */
    public final void setRadialGriddingTechnique(ICoverageGriddingTechnique value) {
        radialGriddingTechnique = value;
    }

    private ICoverageGriddingTechnique radialGriddingTechnique;

    /**
     * Gets the logic that computes the clock angle spacing of the generated grid points.
     * By default, this reference is {@code null} and thus undefined.
     *
     * @return The logic that computes the clock angle spacing of the generated grid points.
     * @see #setClockAngleGriddingTechnique
     */
    public final ICoverageGriddingTechnique getClockAngleGriddingTechnique() {
        return clockAngleGriddingTechnique;
    }

    /**
     * Sets the logic that computes the clock angle spacing of the generated grid points.
     * By default, this reference is {@code null} and thus undefined.
     *
     * @param value The logic that computes the clock angle spacing of the generated grid points.
     * @see #getClockAngleGriddingTechnique
     */
    public final void setClockAngleGriddingTechnique(ICoverageGriddingTechnique value) {
        clockAngleGriddingTechnique = value;
    }

    private ICoverageGriddingTechnique clockAngleGriddingTechnique;

    /**
     * Gets the logic that computes the height spacing of the generated grid points.
     * By default, this value is {@code null} and thus undefined.
     *
     * @return The logic that computes the height spacing of the generated grid points.
     * @see #setHeightGriddingTechnique
     */
    public final ICoverageGriddingTechnique getHeightGriddingTechnique() {
        return heightGriddingTechnique;
    }

    /**
     * Sets the logic that computes the height spacing of the generated grid points.
     * By default, this value is {@code null} and thus undefined.
     *
     * @param value The logic that computes the height spacing of the generated grid points.
     * @see #getHeightGriddingTechnique
     */
    public final void setHeightGriddingTechnique(ICoverageGriddingTechnique value) {
        heightGriddingTechnique = value;
    }

    private ICoverageGriddingTechnique heightGriddingTechnique;

    /**
     * Generates the Grid Points of this {@link ICoverageGrid}.
     *
     * @return Grid Points of this {@link ICoverageGrid}.
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints() {
        // These are checked on every call rather than at construction, because any of these
        // properties can be set to null afterwards. All four must be set before any gridding
        // happens.
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
        PropertyInvalidException.validateNonNull(getRadialGriddingTechnique(), "RadialGriddingTechnique");
        PropertyInvalidException.validateNonNull(getClockAngleGriddingTechnique(), "ClockAngleGriddingTechnique");
        PropertyInvalidException.validateNonNull(getHeightGriddingTechnique(), "HeightGriddingTechnique");

        Bounds clockAngleRange = new Bounds();
        boolean fullCircle = false;

        double[] result = new double[1];
        // This places the upper bound within 2PI above the lower bound, which is what lets a lower
        // bound greater than the upper bound wrap. For example, a lower bound of 3 and an upper
        // bound of -3 give an upper bound of about 3.28, which is a band of 0.28 radians across
        // PI.
        boolean rewrappedBound = Trig.tryPutAngleInRange(getClockAngleBounds().getLowerBound(), getClockAngleBounds().getLowerBound() + 2 * Math.PI, getClockAngleBounds().getUpperBound(), result);
        double upperClockAngleBound = result[0];
        if (rewrappedBound) {
            clockAngleRange = new Bounds(getClockAngleBounds().getLowerBound(), upperClockAngleBound);
        } else {
            // When no such placement exists, the whole circle is gridded. The flag becomes the
            // second argument to the clock angle technique, and it also switches cell bins to wrap
            // between the last and first angles.
            fullCircle = true;
            clockAngleRange = new Bounds(-Math.PI, Math.PI);
        }

        // Both ends must be non-negative. They are checked only here, after the clock angle range
        // is resolved and before any dimension is gridded. A radius of zero is allowed.
        if ((getRadialBounds().getUpperBound() < 0) || (getRadialBounds().getLowerBound() < 0)) {
            throw new PropertyInvalidException("RadialBounds", Localization.boundsCannotContainNegatives(getRadialBounds()));
        }

        // Grid each of the three dimensions.
        List<Double> clockAngles = getClockAngleGriddingTechnique().grid(clockAngleRange, fullCircle);
        // Radius and height are never treated as periodic, so their techniques always receive
        // false.
        List<Double> radialPoints = getRadialGriddingTechnique().grid(getRadialBounds(), false);
        List<Double> heightPoints = getHeightGriddingTechnique().grid(getHeightBounds(), false);
        ArrayList<CoverageGridPoint> gridPoints = new ArrayList<CoverageGridPoint>();

        // Clock angle must stay the innermost loop, because the zero-radius break below leaves
        // only that loop. The points come out grouped by radius, then by height, with clock angle
        // varying fastest.
        for (int i = 0; i < radialPoints.size(); i++) {
            for (int k = 0; k < heightPoints.size(); k++) {
                for (int j = 0; j < clockAngles.size(); j++) {
                    double radius = radialPoints.get(i);
                    double height = heightPoints.get(k);
                    double clockAngle = clockAngles.get(j);

                    // Convert the cylindrical point to a Cartesian offset in the reference frame.
                    PointFixedOffset referenceFramePoint = new PointFixedOffset(getReferenceFrame(), new Cartesian(
                            radius * Math.cos(clockAngle),
                            radius * Math.sin(clockAngle),
                            height));

                    // The weight is 1 unless the cell volume is requested.
                    double weight = 1.0;
                    // This one-element array is an out parameter that createSimple3DCellForPoint
                    // fills with the cell volume.
                    double[] cellVolume = new double[1];

                    // The cell is built for every point, because the volume used for the weight
                    // comes out of building it.
                    VolumeElementCoverageGridCell<CylindricalBounds> gridCell = createSimple3DCellForPoint(radialPoints, i, heightPoints, k, clockAngles, j, fullCircle, cellVolume);

                    if (getUseCellVolumeForWeight()) {
                        weight = cellVolume[0];
                    }

                    //Add the grid point to the collection.
                    gridPoints.add(getSaveGridCell() ? new CoverageGridPoint(referenceFramePoint, Scalar.toScalar(weight), gridCell, getReferenceFrame()) : new CoverageGridPoint(referenceFramePoint, Scalar.toScalar(weight), getReferenceFrame()));

                    // If the radius was zero, we only generated one point, and we should not keep going around the circle.
                    if (radius == 0.0) {
                        break;
                    }
                }
            }
        }

        return gridPoints;
    }

    @Nonnull
    private final VolumeElementCoverageGridCell<CylindricalBounds> createSimple3DCellForPoint(@Nonnull List<Double> radialPoints, int currentRadiusIndex, @Nonnull List<Double> heightPoints, int currentHeightIndex, @Nonnull List<Double> clockAnglePoints, int currentClockAngleIndex, boolean fullCircle, @Nonnull double[] cellVolume) {
        double clockAngleSpan;
        double binLowerBound;
        double binUpperBound;
        // This is an exact comparison with zero. A tiny nonzero radius gets an ordinary angular
        // bin instead of the full circle.
        if (radialPoints.get(currentRadiusIndex) == 0) {
            //just the one point at the center, force it to be the full circle
            clockAngleSpan = 2 * Math.PI;
            binLowerBound = -Math.PI;
            binUpperBound = Math.PI;
        } else {
            // Bins wrap only when the full circle is gridded. For a partial range, the first and
            // last angles get half-width bins that stop at those angles, so the range edges are
            // the grid points themselves.
            double[] angles = fullCircle ? getGridPointRangeWithWrapping(clockAnglePoints, currentClockAngleIndex) : getGridPointRange(clockAnglePoints, currentClockAngleIndex);
            binLowerBound = angles[0];
            binUpperBound = angles[1];
            clockAngleSpan = angles[1] - angles[0];
        }

        double[] heightBounds = getGridPointRange(heightPoints, currentHeightIndex);
        double heightRange = heightBounds[1] - heightBounds[0];

        // A first radius of 0 gets an inner bound of 0. For example, radii of 0, 1 and 2 give the
        // radial bins [0, 0.5], [0.5, 1.5] and [1.5, 2].
        double[] radiusBounds = getGridPointRange(radialPoints, currentRadiusIndex);

        // The bin edges are brought into the range -PI to PI, widened by 1e-8 on each side, before
        // they are stored in the cell bounds.
        double interpolationEpsilon = 1e-8;
        double newClockAngleLowerBound = Trig.putAngleInRange(-Math.PI - interpolationEpsilon, Math.PI + interpolationEpsilon, binLowerBound);
        double newClockAngleUpperBound = Trig.putAngleInRange(-Math.PI - interpolationEpsilon, Math.PI + interpolationEpsilon, binUpperBound);

        // After normalization, a bin that crosses the PI seam can have its lower edge numerically
        // above its upper edge. The smaller value always goes in the first corner. The volume
        // below uses the span measured before normalization, so it does not depend on this
        // ordering.
        Cylindrical corner1 = new Cylindrical((newClockAngleLowerBound < newClockAngleUpperBound ? newClockAngleLowerBound : newClockAngleUpperBound), radiusBounds[0], heightBounds[0]);
        Cylindrical corner2 = new Cylindrical((newClockAngleLowerBound < newClockAngleUpperBound ? newClockAngleUpperBound : newClockAngleLowerBound), radiusBounds[1], heightBounds[1]);

        CylindricalBounds gridPointBounds = new CylindricalBounds(corner1, corner2);

        // cellVolume = (A2 - A1) * h = ((pi * r2^2) - (pi * r1^2)) * h * clockAngleSpan / 2 * pi
        cellVolume[0] = (clockAngleSpan * heightRange * radiusBounds[1] * radiusBounds[1] / 2) - (clockAngleSpan * heightRange * radiusBounds[0] * radiusBounds[0] / 2);

        return new VolumeElementCoverageGridCell<CylindricalBounds>(cellVolume[0], gridPointBounds);
    }
}
