package agi.foundation;

import javax.annotation.Nonnull;

/**
 * The texts of the messages that the library reports, in plain English.
 */
public final class Localization
{
    private Localization()
    {
    }

    /** The library is not licensed. */
    @Nonnull
    public static String libraryNotLicensed(String libraryName)
    {
        return "The " + libraryName + " library is not licensed.";
    }

    /** A frozen object is changed. */
    @Nonnull
    public static String getObjectFrozen()
    {
        return "The object is frozen and cannot be changed.";
    }

    /** An evaluator is parameterized on a parameter it does not use. */
    @Nonnull
    public static String getParameterNotUsed()
    {
        return "No evaluator of the group uses the parameter.";
    }

    /** An area is negative. */
    @Nonnull
    public static String getAreaCannotBeNegative()
    {
        return "The area cannot be negative.";
    }

    /** A point outside the coverage computation is used. */
    @Nonnull
    public static String getCannotUsePointOutsideCoverage()
    {
        return "This point can only be used within a coverage computation.";
    }

    /** The same asset is given twice. */
    @Nonnull
    public static String getCoverageDuplicateAssets()
    {
        return "The same asset cannot be added to a coverage definition more than once.";
    }

    /** A grid point lacks the method that was asked for. */
    @Nonnull
    public static String getCoverageGridPointMissingMethod()
    {
        return "The grid point does not support this method.";
    }

    /** The grid has no points. */
    @Nonnull
    public static String getCoverageMustHaveAtLeastOneGridPoint()
    {
        return "The coverage grid must have at least one grid point.";
    }

    /** No asset is given. */
    @Nonnull
    public static String getCoverageMustHaveOneAsset()
    {
        return "The coverage definition must have at least one asset.";
    }

    /** The access queries do not use the grid point. */
    @Nonnull
    public static String getCoverageNotParameterized()
    {
        return "The access queries of the assets do not depend on the grid point placeholder.";
    }

    /** A time is not one of the samples. */
    @Nonnull
    public static String getFigureOfMeritSampleTimeInvalid()
    {
        return "The time is not one of the sampled times of the figure of merit.";
    }

    /** A time is outside the range of the figure of merit. */
    @Nonnull
    public static String getFigureOfMeritTimeOutsideRange()
    {
        return "The time is outside the time range of the figure of merit.";
    }

    /** The generator and down-selector are in different frames. */
    @Nonnull
    public static String getGeneratorAndDownSelectorMustHaveSameReferenceFrame()
    {
        return "The grid generator and the down-selector must have the same reference frame.";
    }

    /** A region is null. */
    @Nonnull
    public static String getInputRegionNull()
    {
        return "The input regions cannot contain null.";
    }

    /** A latitude is out of range. */
    @Nonnull
    public static String getLatitudeOutOfRange()
    {
        return "The latitude must be between -pi/2 and pi/2.";
    }

    /** A longitude is out of range. */
    @Nonnull
    public static String getLongitudeOutOfRange()
    {
        return "The longitude must be between -pi and pi.";
    }

    /** The maximum latitude is not greater than the minimum. */
    @Nonnull
    public static String getMaximumLatitudeMustBeGreaterThanMinimumLatitude()
    {
        return "The maximum latitude must be greater than the minimum latitude.";
    }

    /** The minor radius is not below the major radius. */
    @Nonnull
    public static String getMinorRadiusGreaterThanOrEqualToMajorRadius()
    {
        return "The minor radius must be less than the major radius.";
    }

    /** No grid points are given. */
    @Nonnull
    public static String getNoGridPointsSupplied()
    {
        return "No grid points were supplied.";
    }

    /** There are no time-sampled values. */
    @Nonnull
    public static String getNoTimeSampledValues()
    {
        return "There are no time-sampled values.";
    }

    /** The numbers of points and extents differ. */
    @Nonnull
    public static String getNumberOfPointsAndExtentsMustMatch()
    {
        return "The number of points must match the number of extents.";
    }

    /** The numbers of points and weights differ. */
    @Nonnull
    public static String getNumberOfPointsAndWeightsMustMatch()
    {
        return "The number of points must match the number of weights.";
    }

    /** The number of points is not positive. */
    @Nonnull
    public static String getNumberOfPointsMustBePositive()
    {
        return "The number of points must be greater than zero.";
    }

    /** Shapes that must match do not. */
    @Nonnull
    public static String getReferenceShapeMustMatch()
    {
        return "The terrain's reference shape must match the central body's shape.";
    }

    /** Regions lie on different surfaces. */
    @Nonnull
    public static String getRegionReferenceSurfacesMustMatch()
    {
        return "All regions must have the same reference surface.";
    }

    /** The resolution is not positive. */
    @Nonnull
    public static String getResolutionMustBeGreaterThanZero()
    {
        return "The resolution must be greater than zero.";
    }

    /** A boundary has fewer than three vertices. */
    @Nonnull
    public static String getThreeBoundaryVerticesMinimum()
    {
        return "A boundary must have at least three vertices.";
    }

    /** The upper bound equals the lower bound. */
    @Nonnull
    public static String getUpperBoundsEqualToLowerBounds()
    {
        return "The upper bound cannot equal the lower bound.";
    }

    /** A weight varies in time. */
    @Nonnull
    public static String getWeightScalarVariesInTime()
    {
        return "The weight of a grid point cannot vary in time.";
    }

    /** An angle is outside the range from the given lower value to the given upper value. */
    @Nonnull
    public static String angleInvalid(int lower, String upper)
    {
        return "The angle must be between " + lower + " and " + upper + ".";
    }

    /** Bounds contain a negative value. */
    @Nonnull
    public static String boundsCannotContainNegatives(Bounds bounds)
    {
        return "The bounds " + bounds + " cannot contain negative values.";
    }

    /** An asset could not give its data. */
    @Nonnull
    public static String coverageAssetDataUnavailable(int assetIndex)
    {
        return "The data of the asset at index " + assetIndex + " is unavailable.";
    }

    /** Given grid points lie outside the bounds. */
    @Nonnull
    public static String inputGridPointsOutOfBounds(double lowerBound, double upperBound)
    {
        return "The input grid points must lie between " + lowerBound + " and " + upperBound + ".";
    }

    /** The gridding start point is outside the bounds. */
    @Nonnull
    public static String invalidGriddingStart(double start, double lowerBound, double upperBound)
    {
        return "The gridding start point " + start + " must lie between " + lowerBound + " and " + upperBound + ".";
    }
}
