package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
import agi.foundation.FloatingPointComparison;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Spherical;
import agi.foundation.coordinates.SphericalBounds;
import agi.foundation.geometry.PointFixedOffset;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.Scalar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Coverage grid consisting of a spheroid.
 */
public final class SpheroidCoverageGrid extends GeometricPrimitiveCoverageGrid
{
    //#region Constructors

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class.
     * <p>
     * The coverage will span the whole spheroid.
     *
     * @param radius The radius of the spheroid.
     * @param clockAngleCount The number of points to grid in the clock angle direction. Must be positive.
     * @param coneAngleCount The number of points to grid in the cone angle direction. Must be positive.
     * @param radialCount The number of points to grid in the radial direction. Must be positive.
     * @param frame The reference frame of the grid.
     * @exception ArgumentException clockAngleCount has to be greater than zero.
     * -or-
     * coneAngleCount has to be greater than zero.
     * -or-
     * radiusCount has to be greater than zero.
     */
    public SpheroidCoverageGrid(double radius, int clockAngleCount, int coneAngleCount, int radialCount, ReferenceFrame frame)
    {
        // Whole-spheroid grid built from point counts, with unit weights and no stored cells.
        this(radius, clockAngleCount, coneAngleCount, radialCount, frame, false, false);
    }

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class.
     * <p>
     * The coverage will span the whole spheroid.
     *
     * @param radius The radius of the spheroid.
     * @param clockAngleCount The number of points to grid in the clock angle direction. Must be positive.
     * @param coneAngleCount The number of points to grid in the cone angle direction. Must be positive.
     * @param radialCount The number of points to grid in the radial direction. Must be positive.
     * @param frame The reference frame of the grid.
     * @param useCellVolumeForWeight Whether each grid point's weight will be the volume of the cell that it represents.
     * @param saveGridCell Whether each grid point will store its corresponding volume element. This will increase memory usage.
     * @exception ArgumentException clockAngleCount has to be greater than zero.
     * -or-
     * coneAngleCount has to be greater than zero.
     * -or-
     * radiusCount has to be greater than zero.
     */
    public SpheroidCoverageGrid(double radius, int clockAngleCount, int coneAngleCount, int radialCount, ReferenceFrame frame, boolean useCellVolumeForWeight, boolean saveGridCell)
    {
    	// Each direction gets its own technique instance built from its count.
    	this(radius,
    			new SpecifiedNumberOfPointsCoverageGriddingTechnique(clockAngleCount),
    			new SpecifiedNumberOfPointsCoverageGriddingTechnique(coneAngleCount),
    			new SpecifiedNumberOfPointsCoverageGriddingTechnique(radialCount),
    			frame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class using the specified resolution.
     * <p>
     * The coverage will span the whole spheroid.
     *
     * @param radius The radius of the spheroid.
     * @param clockAngleResolution The resolution in clock angle and is the distance between two adjacent points. Must be positive.
     * @param coneAngleResolution The resolution in the cone angle and is the distance between two adjacent points. Must be positive.
     * @param radialResolution The resolution in the radial direction and is the distance between two adjacent points. Must be positive.
     * @param frame The reference frame of the grid.
     * @exception ArgumentException clockAngleResolution has to be greater than zero.
     * -or-
     * coneAngleResolution has to be greater than zero.
     * -or-
     * radialResolution has to be greater than zero.
     */
    public SpheroidCoverageGrid(double radius, double clockAngleResolution, double coneAngleResolution, double radialResolution, ReferenceFrame frame)
    {
        this(radius, clockAngleResolution, coneAngleResolution, radialResolution, frame, false, false);
    }

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class using the specified resolution.
     * <p>
     * The coverage will span the whole spheroid.
     *
     * @param radius The radius of the spheroid.
     * @param clockAngleResolution The resolution in clock angle and is the distance between two adjacent points. Must be positive.
     * @param coneAngleResolution The resolution in the cone angle and is the distance between two adjacent points. Must be positive.
     * @param radialResolution The resolution in the radial direction and is the distance between two adjacent points. Must be positive.
     * @param frame The reference frame of the grid.
     * @param useCellVolumeForWeight Whether each grid point's weight will be the volume of the cell that it represents.
     * @param saveGridCell Whether each grid point will store its corresponding volume element. This will increase memory usage.
     * @exception ArgumentException clockAngleResolution has to be greater than zero.
     * -or-
     * coneAngleResolution has to be greater than zero.
     * -or-
     * radialResolution has to be greater than zero.
     */
    public SpheroidCoverageGrid(double radius, double clockAngleResolution, double coneAngleResolution, double radialResolution, ReferenceFrame frame, boolean useCellVolumeForWeight, boolean saveGridCell)
    {
    	// Each resolution technique starts at the lower bound of its direction and includes both
    	// exact bounds. A resolution of zero or less throws ArgumentException here.
    	this(radius,
    			new SpecifiedResolutionCoverageGriddingTechnique(clockAngleResolution),
    			new SpecifiedResolutionCoverageGriddingTechnique(coneAngleResolution),
    			new SpecifiedResolutionCoverageGriddingTechnique(radialResolution),
    			frame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class using the specified gridding techniques.
     * <p>
     * The coverage will span the whole spheroid.
     *
     * @param radius The radial size of the spheroid. Cannot be less than zero.
     * @param clockAngleGriddingTechnique The technique to use to grid the clock angle bounds.
     * @param coneAngleGriddingTechnique The technique to use to grid the cone angle bounds.
     * @param radialGriddingTechnique The technique to use to grid the radial bounds.
     * @param frame The frame to place the grid in.
     */
    public SpheroidCoverageGrid(double radius, ICoverageGriddingTechnique clockAngleGriddingTechnique, ICoverageGriddingTechnique coneAngleGriddingTechnique, ICoverageGriddingTechnique radialGriddingTechnique, ReferenceFrame frame)
    {
        this(radius, clockAngleGriddingTechnique, coneAngleGriddingTechnique, radialGriddingTechnique, frame, false, false);
    }

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class using the specified gridding techniques.
     * <p>
     * The coverage will span the whole spheroid.
     *
     * @param radius The radial size of the spheroid. Cannot be less than zero.
     * @param clockAngleGriddingTechnique The technique to use to grid the clock angle bounds.
     * @param coneAngleGriddingTechnique The technique to use to grid the cone angle bounds.
     * @param radialGriddingTechnique The technique to use to grid the radial bounds.
     * @param frame The frame to place the grid in.
     * @param useCellVolumeForWeight Whether each grid point's weight will be the volume of the cell that it represents.
     * @param saveGridCell Whether each grid point will store its corresponding volume element. This will increase memory usage.
     */
    public SpheroidCoverageGrid(double radius, ICoverageGriddingTechnique clockAngleGriddingTechnique, ICoverageGriddingTechnique coneAngleGriddingTechnique, ICoverageGriddingTechnique radialGriddingTechnique, ReferenceFrame frame, boolean useCellVolumeForWeight, boolean saveGridCell)
    {
    	// The full spheroid uses clock angle [-pi, pi], cone angle [0, pi] measured from +z, and
    	// radial [0, radius]. With resolution techniques, a radius of 0 makes the radial bounds
    	// equal, which throws when the grid is generated.
    	this(new Bounds(-Math.PI, Math.PI), new Bounds(0.0, Math.PI), new Bounds(0.0, radius), clockAngleGriddingTechnique, coneAngleGriddingTechnique, radialGriddingTechnique, frame, useCellVolumeForWeight, saveGridCell);
    }

    /**
     * Initializes a new instance of the SpheroidCoverageGrid class using the specified gridding techniques.
     *
     * @param clockAngleBounds The clock angle bounds.
     * @param coneAngleBounds The cone angle bounds.
     * @param radialBounds The radial bounds. Cannot be less than zero.
     * @param clockAngleGriddingTechnique The technique to use to grid the clock angle bounds.
     * @param coneAngleGriddingTechnique The technique to use to grid the cone angle bounds.
     * @param radialGriddingTechnique The technique to use to grid the radial bounds.
     * @param frame The frame to place the grid in.
     * @param useCellVolumeForWeight Whether each grid point's weight will be the volume of the cell that it represents.
     * @param saveGridCell Whether each grid point will store its corresponding volume element. This will increase memory usage.
     */
    public SpheroidCoverageGrid(@Nonnull Bounds clockAngleBounds, @Nonnull Bounds coneAngleBounds, @Nonnull Bounds radialBounds, ICoverageGriddingTechnique clockAngleGriddingTechnique, ICoverageGriddingTechnique coneAngleGriddingTechnique, ICoverageGriddingTechnique radialGriddingTechnique, ReferenceFrame frame, boolean useCellVolumeForWeight, boolean saveGridCell)
    {
    	// The setters do not validate. A null frame or null technique and out-of-range cone or
    	// radial bounds are only rejected by generateGridPoints.
    	setClockAngleBounds(clockAngleBounds);
    	setConeAngleBounds(coneAngleBounds);
        setRadialBounds(radialBounds);
        setRadialGriddingTechnique(radialGriddingTechnique);
        setClockAngleGriddingTechnique(clockAngleGriddingTechnique);
        setConeAngleGriddingTechnique(coneAngleGriddingTechnique);
        setReferenceFrame(frame);
        setUseCellVolumeForWeight(useCellVolumeForWeight);
        setSaveGridCell(saveGridCell);
    }

    //#endregion

    //#region Properties

    /**
     * Whether each grid point's weight will be the volume of the cell that it represents.
     */
    public final boolean getUseCellVolumeForWeight()
    {
        return useCellVolumeForWeight;
    }
    public final void setUseCellVolumeForWeight(boolean value)
    {
        useCellVolumeForWeight = value;
    }
    private boolean useCellVolumeForWeight;

    /**
     * Whether each grid point will store its corresponding volume element. This will increase memory usage.
     */
    public final boolean getSaveGridCell()
    {
        return saveGridCell;
    }
    public final void setSaveGridCell(boolean value)
    {
        saveGridCell = value;
    }
    private boolean saveGridCell;

    /**
     * Gets or sets the radial bounds of the grid. Values must be greater than or equal to zero.
     */
    @Nonnull
    public final Bounds getRadialBounds()
    {
        return radialBounds;
    }
    public final void setRadialBounds(@Nonnull Bounds value)
    {
        radialBounds = value;
    }
    @Nonnull
    private Bounds radialBounds = new Bounds();

    /**
     * Gets or sets the clock angle bounds of the grid.
     */
    @Nonnull
    public final Bounds getClockAngleBounds()
    {
        return clockAngleBounds;
    }
    public final void setClockAngleBounds(@Nonnull Bounds value)
    {
        clockAngleBounds = value;
    }
    @Nonnull
    private Bounds clockAngleBounds = new Bounds();

    /**
     * Gets or sets the cone angle bounds of the grid.
     */
    @Nonnull
    public final Bounds getConeAngleBounds()
    {
        return coneAngleBounds;
    }
    public final void setConeAngleBounds(@Nonnull Bounds value)
    {
        coneAngleBounds = value;
    }
    @Nonnull
    private Bounds coneAngleBounds = new Bounds();

    /**
     * Gets or sets the gridding technique for the radial direction.
     */
    public final ICoverageGriddingTechnique getRadialGriddingTechnique()
    {
        return radialGriddingTechnique;
    }
    public final void setRadialGriddingTechnique(ICoverageGriddingTechnique value)
    {
        radialGriddingTechnique = value;
    }
    private ICoverageGriddingTechnique radialGriddingTechnique;

    /**
     * Gets or sets the gridding technique for the clock angle direction.
     */
    public final ICoverageGriddingTechnique getClockAngleGriddingTechnique()
    {
        return clockAngleGriddingTechnique;
    }
    public final void setClockAngleGriddingTechnique(ICoverageGriddingTechnique value)
    {
        clockAngleGriddingTechnique = value;
    }
    private ICoverageGriddingTechnique clockAngleGriddingTechnique;

    /**
     * Gets or sets the gridding technique for the cone angle direction.
     */
    public final ICoverageGriddingTechnique getConeAngleGriddingTechnique()
    {
        return coneAngleGriddingTechnique;
    }
    public final void setConeAngleGriddingTechnique(ICoverageGriddingTechnique value)
    {
        coneAngleGriddingTechnique = value;
    }
    private ICoverageGriddingTechnique coneAngleGriddingTechnique;

    //#endregion

    //#region Methods

    //#region Base class method overrides

    /**
     * Returns a list of grid points for this GeometricPrimitiveCoverageGrid object.
     *
     * @return A list of CoverageGridPoint objects.
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints()
    {
        // All required references are checked before any bounds are examined or gridded.
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
        PropertyInvalidException.validateNonNull(getRadialGriddingTechnique(), "RadialGriddingTechnique");
        PropertyInvalidException.validateNonNull(getClockAngleGriddingTechnique(), "ClockAngleGriddingTechnique");
        PropertyInvalidException.validateNonNull(getConeAngleGriddingTechnique(), "ConeAngleGriddingTechnique");

        //Place the upper clock angle bound within one revolution above the lower bound.
        //If that is not possible, grid the full circle [-PI, PI] as a cyclic range.
        boolean wrapClockAngle = false;
        // This one-element array receives the out value of tryPutAngleInRange.
        double[] upperClockAngle = new double[1];
        Bounds localClockAngleBounds = new Bounds();
        upperClockAngle[0] = 0.0;
        if (Trig.tryPutAngleInRange(getClockAngleBounds().getLowerBound(), getClockAngleBounds().getLowerBound() + 2 * Math.PI, getClockAngleBounds().getUpperBound(), upperClockAngle))
        {
            localClockAngleBounds = new Bounds(getClockAngleBounds().getLowerBound(), upperClockAngle[0]);
        }
        else
        {
            // The fallback spans the full circle and is marked cyclic, so clock cells are sized
            // with wrapping and a cyclic technique may drop the duplicate end point.
            localClockAngleBounds = new Bounds(-Math.PI, Math.PI);
            wrapClockAngle = true;
        }

        // Cone angle is measured from the +z axis, so both bounds must lie in [0, pi]. Clock angle
        // bounds need no check here because they were normalized above.
        if (getConeAngleBounds().getUpperBound() < 0.0 || getConeAngleBounds().getLowerBound() < 0.0 ||
            getConeAngleBounds().getLowerBound() > Math.PI || getConeAngleBounds().getUpperBound() > Math.PI)
        {
            throw new PropertyInvalidException("ConeAngleBounds", Localization.angleInvalid(0, "pi"));
        }
        // Neither radial bound may be negative.
        if (getRadialBounds().getUpperBound() < 0.0 || getRadialBounds().getLowerBound() < 0.0)
        {
            throw new PropertyInvalidException("RadialBounds", Localization.boundsCannotContainNegatives(getRadialBounds()));
        }

        //Grid the bounds
        List<Double> radial = getRadialGriddingTechnique().grid(getRadialBounds(), false);
        List<Double> clockAngle = getClockAngleGriddingTechnique().grid(localClockAngleBounds, wrapClockAngle);
        List<Double> coneAngle = getConeAngleGriddingTechnique().grid(getConeAngleBounds(), false);

        // Points are ordered by radius, then cone angle, then clock angle, with clock angle
        // varying fastest.
        ArrayList<CoverageGridPoint> points = new ArrayList<CoverageGridPoint>();

        //Combine all the gridded coordinates into an even grid cube
        for (int i = 0; i < radial.size(); i++)
        {
            for (int j = 0; j < coneAngle.size(); j++)
            {
                for (int k = 0; k < clockAngle.size(); k++)
                {
                    double r = radial.get(i);
                    double a = clockAngle.get(k);
                    double p = coneAngle.get(j);

                    // Spherical to Cartesian conversion, with cone angle p from +z and clock angle
                    // a about +z from +x. Example: r 2, p pi/2, a 0 gives (2, 0, 0).
                    PointFixedOffset point = new PointFixedOffset(getReferenceFrame(),
                            new Cartesian(r * Math.sin(p) * Math.cos(a), r * Math.sin(p) * Math.sin(a), r * Math.cos(p)));

                    double[] cellVolume = new double[1];
                    // The cell is built for every point because its volume may supply the weight.
                    // It is kept on the point only when getSaveGridCell is true.
                    VolumeElementCoverageGridCell<SphericalBounds> cell = createSimple3DCellForPoint(radial, i, clockAngle, k, coneAngle, j, wrapClockAngle, cellVolume);
                    // Unit weights make every point count equally. Cell-volume weights make points
                    // near the poles and the origin count less.
                    double weight = getUseCellVolumeForWeight() ? cellVolume[0] : 1.0;
                    // If we need to save the cells, use the constructor that takes the cell.
                    CoverageGridPoint gridPoint = getSaveGridCell()
                    		? new CoverageGridPoint(point, Scalar.toScalar(weight), cell, getReferenceFrame())
                            : new CoverageGridPoint(point, Scalar.toScalar(weight), getReferenceFrame());
                    points.add(gridPoint);

                    // At r == 0 every cone and clock angle maps to the origin, so one point is
                    // emitted and both inner loops are ended; the matching cell covers the whole
                    // sphere. The comparison is exact, so a radius that is only near zero still
                    // gets a full set of points.
                    if (r == 0.0)
                    {
                        // Setting j to the size still ends the cone loop after its increment.
                        j = coneAngle.size();
                        k = clockAngle.size();
                    }

                    // At a pole (cone angle 0 or pi to 8 significant digits) every clock angle
                    // gives the same point, so only the first clock angle is kept and its cell
                    // spans the full 2 pi.
                    if ((FloatingPointComparison.equalsSignificantDigits(p, Math.PI, 8)) || (FloatingPointComparison.equalsSignificantDigits(p, 0.0, 8)))
                    {
                        k = clockAngle.size();
                    }
                }
            }
        }

        return points;
    }

    //#endregion

    //#region Volume element routines

    /**
     * Creates a simple volume element for a given grid point in spherical coordinate space.
     *
     * @param radialPoints The list of gridded points in the radial direction.
     * @param radialIndex The index of the current radial point.
     * @param clockAnglePoints The list of gridded points in the clock angle direction.
     * @param clockAngleIndex The index of the current clock angle point.
     * @param coneAnglePoints The list of gridded points in the cone angle direction.
     * @param coneAngleIndex The index of the current cone angle point.
     * @param wrapClockAngle True if the clock angle points wrap around the full circle.
     * @param volumeOut The volume of the new element.
     * @return The new volume element.
     */
    private VolumeElementCoverageGridCell<SphericalBounds> createSimple3DCellForPoint(@Nonnull List<Double> radialPoints, int radialIndex, @Nonnull List<Double> clockAnglePoints, int clockAngleIndex, @Nonnull List<Double> coneAnglePoints, int coneAngleIndex, boolean wrapClockAngle, @Nonnull double[] volumeOut)
    {
        // bounds[0] and bounds[1] are the lower and upper edges of the cell around the indexed
        // point.
        double[] bounds = getGridPointRange(radialPoints, radialIndex);

        // Get the starting and ending ranges
        double rStart = bounds[0];
        double rEnd = bounds[1];

        bounds = getGridPointRange(coneAnglePoints, coneAngleIndex);
        double pStart = bounds[0];
        double pEnd = bounds[1];

        if (wrapClockAngle)
        {
            // The wrapping variant is used only for the full-circle cyclic clock grid chosen in
            // generateGridPoints.
            bounds = getGridPointRangeWithWrapping(clockAnglePoints, clockAngleIndex);
        }
        else
        {
            bounds = getGridPointRange(clockAnglePoints, clockAngleIndex);
        }

        double aStart = bounds[0];
        double aEnd = bounds[1];
        double aDist = 0.0;

        // The single point at the origin stands for the whole shell between rStart and rEnd: the
        // full 2 pi of clock angle and 0 to pi of cone angle. Example: rStart 0, rEnd 1 gives 2 pi
        // * (1/3) * 2 = 4.18879, the volume of a unit ball.
        if (radialPoints.get(radialIndex) == 0.0)
        {
            aDist = Math.PI * 2;
            aStart = -Math.PI;
            aEnd = Math.PI;
            pStart = 0.0;
            pEnd = Math.PI;
        }
        else
        {
            aDist = aEnd - aStart;
        }

        double p = coneAnglePoints.get(coneAngleIndex);

        // A pole point stands for every clock angle, so its cell spans the full 2 pi while keeping
        // its own cone span.
        if (FloatingPointComparison.equalsSignificantDigits(p, Math.PI, 8) || FloatingPointComparison.equalsSignificantDigits(p, 0.0, 8))
        {
            aDist = Math.PI * 2;
            aStart = -Math.PI;
            aEnd = Math.PI;
        }

        SphericalBounds realBounds;

        // Create the bounds object
        //The grid point might go beyond -PI or PI because the grid points are the in the center of a cell and the cell
        //   might stick out beyond the bounds.
        //Here, we do a best effort to put everything back into the [-PI, PI] range, but if it doesn't fit in that range we'll leave it just beyond the bounds.
        double tempLowerBound = Trig.putAngleInRange(-Math.PI - 1e-8, Math.PI + 1e-8, aStart);
        double tempUpperBound = Trig.putAngleInRange(-Math.PI - 1e-8, Math.PI + 1e-8, aEnd);
        // The edges are ordered after normalization because wrapping can leave the start greater
        // than the end.
        realBounds = new SphericalBounds(
                new Spherical((tempLowerBound < tempUpperBound) ? tempLowerBound : tempUpperBound, pStart, rStart),
                new Spherical((tempLowerBound < tempUpperBound) ? tempUpperBound : tempLowerBound, pEnd, rEnd));

        // Volume of the spherical cell: clock angle span times the integrals of r^2 dr and sin(p) dp
        volumeOut[0] = aDist * (rFunction(rEnd) - rFunction(rStart)) * (pFunction(pEnd) - pFunction(pStart));

        // Return the new cell
        return new VolumeElementCoverageGridCell<SphericalBounds>(volumeOut[0], realBounds);
    }

    /**
     * Helper function for calculating the volume element.
     *
     * @param r The specified value.
     * @return The volume contribution from the given r.
     */
    private double rFunction(double r)
    {
        // This is the antiderivative of r^2, so rFunction(rEnd) - rFunction(rStart) is the radial
        // factor of the volume. Example: r from 1 to 2 gives 8/3 - 1/3 = 7/3.
        return r * r * r / 3.0;
    }

    /**
     * Helper function for calculating the volume element.
     *
     * @param p The specified value.
     * @return The volume contribution from the given value.
     */
    private double pFunction(double p)
    {
        // This is the antiderivative of sin(p), so the cone factor for 0 to pi is 1 - (-1) = 2,
        // and for 0 to pi/2 it is 1. With a clock span of pi/2 and r from 1 to 2, the cell volume
        // is (pi/2) * (7/3) * 1 = 3.665.
        return -1 * Math.cos(p);
    }

    //#endregion

    //#endregion
}
