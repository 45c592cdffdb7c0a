package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Pyramidal;
import agi.foundation.coordinates.PyramidalBounds;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A 3-dimensional volume grid shaped as a rectangular pyramid with its apex at the origin of the specified
 * reference frame, opening along the +Z axis.
 * The Z-X angle, the Z-Y angle and the height (limited by {@link #getHeightBounds()}) are each subdivided using their
 * gridding technique.  Each grid point represents the volume element surrounding it, and its weight is either the
 * volume of that element or 1, depending on {@link #getUseCellVolumeForWeight}.
 */
public final class RectangularPyramidCoverageGrid extends GeometricPrimitiveCoverageGrid
{
    private boolean useCellVolumeForWeight;
    private boolean saveGridCell;

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at {@code height} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param height The height (Z axis) of the rectangular pyramid.
     * @param zxAngleCount The number of subdivisions along the Z-X plane.
     * @param zyAngleCount The number of subdivisions along the Z-Y plane.
     * @param heightCount The number of subdivisions along the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, double height, int zxAngleCount, int zyAngleCount, int heightCount, ReferenceFrame referenceFrame) {
        // Overloads without flags set both to false, which gives weights of 1 and no saved cells.
        this(xAxisLength, yAxisLength, height, zxAngleCount, zyAngleCount, heightCount, referenceFrame, false, false);
    }

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at {@code height} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param height The height (Z axis) of the rectangular pyramid.
     * @param zxAngleCount The number of subdivisions along the Z-X plane.
     * @param zyAngleCount The number of subdivisions along the Z-Y plane.
     * @param heightCount The number of subdivisions along the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     * @param useCellVolumeForWeight Whether to use the volume of each cell as that cell's weight.
     * @param saveGridCell Whether to save the cell in each grid point.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, double height, int zxAngleCount, int zyAngleCount, int heightCount, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        // Each count is wrapped in a SpecifiedNumberOfPointsCoverageGriddingTechnique for its
        // axis, and the third count grids height.
        this(xAxisLength, yAxisLength, height, new SpecifiedNumberOfPointsCoverageGriddingTechnique(zxAngleCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(zyAngleCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(heightCount), referenceFrame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at {@code height} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param height The height (Z axis) of the rectangular pyramid.
     * @param zxAngleResolution The desired resolution along the Z-X plane.
     * @param zyAngleResolution The desired resolution along the Z-Y plane.
     * @param heightResolution The desired resolution along the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, double height, double zxAngleResolution, double zyAngleResolution, double heightResolution, ReferenceFrame referenceFrame) {
        this(xAxisLength, yAxisLength, height, zxAngleResolution, zyAngleResolution, heightResolution, referenceFrame, false, false);
    }

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at {@code height} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param height The height (Z axis) of the rectangular pyramid.
     * @param zxAngleResolution The desired resolution along the Z-X plane.
     * @param zyAngleResolution The desired resolution along the Z-Y plane.
     * @param heightResolution The desired resolution along the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     * @param useCellVolumeForWeight Whether to use the volume of each cell as that cell's weight.
     * @param saveGridCell Whether to save the cell in each grid point.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, double height, double zxAngleResolution, double zyAngleResolution, double heightResolution, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        // Each resolution is wrapped in a SpecifiedResolutionCoverageGriddingTechnique for its
        // axis, and the third one grids height.
        this(xAxisLength, yAxisLength, height, new SpecifiedResolutionCoverageGriddingTechnique(zxAngleResolution), new SpecifiedResolutionCoverageGriddingTechnique(zyAngleResolution), new SpecifiedResolutionCoverageGriddingTechnique(heightResolution), referenceFrame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at {@code height} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param height The height (Z axis) of the rectangular pyramid.
     * @param zxAngleGriddingTechnique The method to use to grid the Z-X plane.
     * @param zyAngleGriddingTechnique The method to use to grid the Z-Y plane.
     * @param heightGriddingTechnique The method to use to grid the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, double height, ICoverageGriddingTechnique zxAngleGriddingTechnique, ICoverageGriddingTechnique zyAngleGriddingTechnique, ICoverageGriddingTechnique heightGriddingTechnique, ReferenceFrame referenceFrame) {
        this(xAxisLength, yAxisLength, height, zxAngleGriddingTechnique, zyAngleGriddingTechnique, heightGriddingTechnique, referenceFrame, false, false);
    }

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at {@code height} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param height The height (Z axis) of the rectangular pyramid.
     * @param zxAngleGriddingTechnique The method to use to grid the Z-X plane.
     * @param zyAngleGriddingTechnique The method to use to grid the Z-Y plane.
     * @param heightGriddingTechnique The method to use to grid the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     * @param useCellVolumeForWeight Whether to use the volume of each cell as that cell's weight.
     * @param saveGridCell Whether to save the cell in each grid point.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, double height, ICoverageGriddingTechnique zxAngleGriddingTechnique, ICoverageGriddingTechnique zyAngleGriddingTechnique, ICoverageGriddingTechnique heightGriddingTechnique, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        // Height-only constructors start the height range at 0, so the grid begins at the apex.
        this(xAxisLength, yAxisLength, new Bounds(0, height), zxAngleGriddingTechnique, zyAngleGriddingTechnique, heightGriddingTechnique, referenceFrame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of the {@link RectangularPyramidCoverageGrid} class.
     * <p>The grid will be a rectangular pyramid whose large end is at the upper bound of {@code heightBounds} on the +Z axis and
     * whose apex is at the origin.</p>
     *
     * @param xAxisLength The length along the X axis of the pyramid at the maximum height.
     * @param yAxisLength The length along the Y axis of the pyramid at the maximum height.
     * @param heightBounds The bounds of each height to grid.
     * @param zxAngleGriddingTechnique The method to use to grid the Z-X plane.
     * @param zyAngleGriddingTechnique The method to use to grid the Z-Y plane.
     * @param heightGriddingTechnique The method to use to grid the Z axis.
     * @param referenceFrame The reference frame that the grid will reside in.
     * @param useCellVolumeForWeight Whether to use the volume of each cell as that cell's weight.
     * @param saveGridCell Whether to save the cell in each grid point.
     */
    public RectangularPyramidCoverageGrid(double xAxisLength, double yAxisLength, @Nonnull Bounds heightBounds, ICoverageGriddingTechnique zxAngleGriddingTechnique, ICoverageGriddingTechnique zyAngleGriddingTechnique, ICoverageGriddingTechnique heightGriddingTechnique, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell) {
        // Construction goes through the setters, so it stores exactly what later property changes
        // would. Nothing is validated until generateGridPoints.
        setXAxisLength(xAxisLength);
        setYAxisLength(yAxisLength);
        setHeightBounds(heightBounds);
        setZXAngleGriddingTechnique(zxAngleGriddingTechnique);
        setZYAngleGriddingTechnique(zyAngleGriddingTechnique);
        setHeightGriddingTechnique(heightGriddingTechnique);
        setReferenceFrame(referenceFrame);
        setUseCellVolumeForWeight(useCellVolumeForWeight);
        setSaveGridCell(saveGridCell);
    }

    /**
     * Gets or sets a value indicating whether the weight of each grid point is based strictly on the volume of its grid cell,
     * as opposed to having all grid points contribute equally.
     */
    public final boolean getUseCellVolumeForWeight()
    {
        return useCellVolumeForWeight;
    }

    public final void setUseCellVolumeForWeight(boolean value)
    {
        useCellVolumeForWeight = value;
    }

    /**
     * Gets or sets a value indicating whether the {@link CoverageGridPoint#getCell} property of each {@link CoverageGridPoint}
     * contains a {@link VolumeElementCoverageGridCell} when returning grid points from {@link #generateGridPoints}.
     * The cell stores the actual boundaries of the volume element represented by the point.
     */
    public final boolean getSaveGridCell()
    {
        return saveGridCell;
    }

    public final void setSaveGridCell(boolean value)
    {
        saveGridCell = value;
    }

    /**
     * Gets or sets the length along the X axis that the pyramid which the grid will be constructed on at the maximum height.
     */
    private double xAxisLength;
    public final double getXAxisLength()
    {
        return xAxisLength;
    }

    public final void setXAxisLength(double value)
    {
        xAxisLength = value;
    }

    /**
     * Gets or sets the length along the Y axis that the pyramid which the grid will be constructed on at the maximum height.
     */
    private double yAxisLength;
    public final double getYAxisLength()
    {
        return yAxisLength;
    }

    public final void setYAxisLength(double value)
    {
        yAxisLength = value;
    }

    /**
     * Gets or sets the height (Z axis) bounds that the grid is subdivided across.
     */
    @Nonnull
    private Bounds heightBounds = new Bounds();
    @Nonnull
    public final Bounds getHeightBounds()
    {
        return heightBounds;
    }

    public final void setHeightBounds(@Nonnull Bounds value)
    {
        // No check is made here; negative bounds are rejected only when points are generated.
        heightBounds = value;
    }

    private ICoverageGriddingTechnique zxAngleGriddingTechnique;

    /**
     * Gets or sets how each Z-X angle will be gridded.
     */
    public final ICoverageGriddingTechnique getZXAngleGriddingTechnique() {
        return zxAngleGriddingTechnique;
    }

    public final void setZXAngleGriddingTechnique(final ICoverageGriddingTechnique value) {
        zxAngleGriddingTechnique = value;
    }

    private ICoverageGriddingTechnique zyAngleGriddingTechnique;

    /**
     * Gets or sets how each Z-Y angle will be gridded.
     */
    public final ICoverageGriddingTechnique getZYAngleGriddingTechnique() {
        return zyAngleGriddingTechnique;
    }

    public final void setZYAngleGriddingTechnique(final ICoverageGriddingTechnique value) {
        zyAngleGriddingTechnique = value;
    }

    private ICoverageGriddingTechnique heightGriddingTechnique;

    /**
     * Gets or sets how each height will be gridded.
     */
    public final ICoverageGriddingTechnique getHeightGriddingTechnique() {
        return heightGriddingTechnique;
    }

    public final void setHeightGriddingTechnique(final ICoverageGriddingTechnique value) {
        heightGriddingTechnique = value;
    }

    /**
     * Generates a list of grid points filling the volume of the pyramid.
     * <p>All properties set on the class are used to control the size and design of the grid.</p>
     *
     * @return A list of grid points.
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints()
    {
        // The constructors and setters validate nothing, so every property is checked here on each
        // generation.
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
        PropertyInvalidException.validateNonNull(getZXAngleGriddingTechnique(), "ZXAngleGriddingTechnique");
        PropertyInvalidException.validateNonNull(getZYAngleGriddingTechnique(), "ZYAngleGriddingTechnique");
        PropertyInvalidException.validateNonNull(getHeightGriddingTechnique(), "HeightGriddingTechnique");
        PropertyInvalidException.validateGreaterThanZero(getXAxisLength(), "XAxisLength");
        PropertyInvalidException.validateGreaterThanZero(getYAxisLength(), "YAxisLength");

        // Zero heights are allowed, but a negative value in either bound is rejected. Both
        // lengths, in contrast, must be strictly positive.
        if (getHeightBounds().getUpperBound() < 0 || getHeightBounds().getLowerBound() < 0)
        {
            throw new PropertyInvalidException("HeightBounds", Localization.boundsCannotContainNegatives(getHeightBounds()));
        }

        // The X and Y lengths describe the base at the upper height bound, so they fix the
        // half-angles as angleX = atan(xLength / (2 · maxHeight)). Example: a length of 10 at
        // height 5 gives atan(1) = 45 degrees.
        double maxHeight = getHeightBounds().getUpperBound();

        // -angleX to angleX --> |_|_|_| will be (number of cells in X axis) wide.
        double angleX = Math.atan(getXAxisLength() / (2.0 * maxHeight));
        // -angleY to angleY --> |_|_|_| will be (number of cells in Y axis) tall.
        double angleY = Math.atan(getYAxisLength() / (2.0 * maxHeight));

        List<Double> heights = getHeightGriddingTechnique().grid(getHeightBounds(), false);

        // Angle ranges are symmetric about the Z axis, so at maxHeight the points lie within
        // ±xLength/2 and ±yLength/2.
        List<Double> thetaXs = getZXAngleGriddingTechnique().grid(new Bounds(-angleX, angleX), false);
        List<Double> thetaYs = getZYAngleGriddingTechnique().grid(new Bounds(-angleY, angleY), false);

        List<CoverageGridPoint> points = new ArrayList<CoverageGridPoint>();

        // Loop order sets the output order: height outermost, then the Z-X angle, then the Z-Y
        // angle.
        for (int heightIndex = 0; heightIndex < heights.size(); ++heightIndex)
        {
            for (int thetaXIndex = 0; thetaXIndex < thetaXs.size(); ++thetaXIndex)
            {
                for (int thetaYIndex = 0; thetaYIndex < thetaYs.size(); ++thetaYIndex)
                {
                    double thetaX = thetaXs.get(thetaXIndex);
                    double thetaY = thetaYs.get(thetaYIndex);

                    // A point at angle theta from the Z axis at height h lies h·tan(theta) off the
                    // axis. Example: h = 5 and theta = 45 degrees give x = 5.
                    double x = heights.get(heightIndex)*Math.tan(thetaX);
                    double y = heights.get(heightIndex)*Math.tan(thetaY);
                    double z = heights.get(heightIndex);

                    PointFixedOffset position = new PointFixedOffset(getReferenceFrame(), new Cartesian(x, y, z));

                    // This one-element array serves as an out parameter. The helper always
                    // overwrites it with the cell volume, so the initial 1.0 never reaches the
                    // weight.
                    double[] volume = new double[1];
                    volume[0] = 1.0;
                    // The cell is built even when it will not be saved, because the weight may
                    // need its volume.
                    VolumeElementCoverageGridCell<PyramidalBounds> cell = createSimple3DCellForPoint(heights, heightIndex, thetaXs, thetaXIndex, thetaYs, thetaYIndex, angleX, angleY, volume);

                    double weight = getUseCellVolumeForWeight() ? volume[0] : 1.0;

                    points.add(getSaveGridCell() ? new CoverageGridPoint(position, Scalar.toScalar(weight), cell, getReferenceFrame()) : new CoverageGridPoint(position, Scalar.toScalar(weight), getReferenceFrame()));

                    // at zero height, only a single cell needs to be created, so break out of the angle loops.
                    if (heights.get(heightIndex) == 0.0)
                    {
                        // Setting both indices to their list sizes ends the two angle loops after
                        // this pass. A height of exactly 0.0 therefore yields one point, the apex,
                        // with one cell. Any other height, however small, gets the full angle
                        // grid.
                        thetaXIndex = thetaXs.size();
                        thetaYIndex = thetaYs.size();
                    }
                }
            }
        }

        return points;
    }

    /**
     * Gets the contained polyhedron's bounds and volume.
     */
    @Nonnull
    private final VolumeElementCoverageGridCell<PyramidalBounds> createSimple3DCellForPoint(@Nonnull final List<Double> heights, int heightIndex, @Nonnull final List<Double> thetaXs, int thetaXIndex, @Nonnull final List<Double> thetaYs, int thetaYIndex, double angleX, double angleY, @Nonnull final double[] volume)
    {
        // get the min/max height.
        double[] heightRange = getGridPointRange(heights, heightIndex);
        // getGridPointRange returns a two-element array, used here as the lower then upper edge of
        // the cell around the indexed value.
        double minZ = heightRange[0];
        double maxZ = heightRange[1];

        // get the min/max inner angle.
        double[] thetaYRange = getGridPointRange(thetaYs, thetaYIndex);
        double minY = thetaYRange[0];
        double maxY = thetaYRange[1];

        double[] thetaXRange = getGridPointRange(thetaXs, thetaXIndex);
        double minX = thetaXRange[0];
        double maxX = thetaXRange[1];

        // at zero height, the cell spans the full angular extent along X and Y.
        if (heights.get(heightIndex) == 0.0)
        {
            // All angles meet at the apex, so the single apex cell spans the whole angular extent
            // instead of only the first angle's range.
            minY = -angleY;
            maxY = angleY;
            minX = -angleX;
            maxX = angleX;
        }

        // volume of the pyramidal element between the two heights and the angle bounds.
        volume[0] = -(1.0 / 3.0) * Math.pow(minZ, 3.0) *
            (Math.sin(minX) * Math.sin(minY) * Math.cos(maxX) * Math.cos(maxY)
            - Math.sin(minX) * Math.sin(maxY) * Math.cos(maxX) * Math.cos(minY)
            - Math.sin(maxX) * Math.sin(minY) * Math.cos(minX) * Math.cos(maxY)
            + Math.sin(maxX) * Math.sin(maxY) * Math.cos(minX) * Math.cos(minY))
            / (Math.cos(minX) * Math.cos(maxX) * Math.cos(minY) * Math.cos(maxY)) +
            (1.0 / 3.0) * Math.pow(maxZ, 3.0) *
            (Math.sin(minX) * Math.sin(minY) * Math.cos(maxX) * Math.cos(maxY)
            - Math.sin(minX) * Math.sin(maxY) * Math.cos(maxX) * Math.cos(minY)
            - Math.sin(maxX) * Math.sin(minY) * Math.cos(minX) * Math.cos(maxY)
            + Math.sin(maxX) * Math.sin(maxY) * Math.cos(minX) * Math.cos(minY))
            / (Math.cos(minX) * Math.cos(maxX) * Math.cos(minY) * Math.cos(maxY));

        // The volume above reduces to (maxZ³ − minZ³)/3 · (tan maxX − tan minX) · (tan maxY − tan
        // minY), the integral of h² over the cell in height and in the tangents of both angles.
        // Example: a 10 by 10 base at height 5 gives angles of ±45 degrees and tangent spans of 2.
        // That yields (125 − 0)/3 · 2 · 2 ≈ 166.7, which is the full pyramid's base × height / 3.
        PyramidalBounds bounds = new PyramidalBounds(new Pyramidal(minX, minY, minZ), new Pyramidal(maxX, maxY, maxZ));
        return new VolumeElementCoverageGridCell<PyramidalBounds>(volume[0], bounds);
    }
}
