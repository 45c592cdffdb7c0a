package agi.foundation.geometry.discrete;

import agi.foundation.Bounds;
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
 * Grid points of a torus. May be restricted to any subsection (or the entire section) of the torus.
 */
public final class TorusCoverageGrid extends GeometricPrimitiveCoverageGrid
{
	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given number of equally spaced points along the circle radii, the major clock angle,
	 * and the minor clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadius The minor radius.
	 * @param circleRadiusPointCount The number of points to place at the center of each grid cell along the circle radii.
	 * @param majorClockAnglePointCount The number of points to place at the center of each grid cell along the major clock angle.
	 * @param minorClockAnglePointCount The number of points to place at the center of each grid cell along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 */
	public TorusCoverageGrid(double majorRadius, double minorRadius, int circleRadiusPointCount, int majorClockAnglePointCount, int minorClockAnglePointCount, ReferenceFrame referenceFrame)
	{
// The weight and cell options default to false here. The surface-region grid defaults them to
// true.
this(majorRadius, minorRadius, circleRadiusPointCount, majorClockAnglePointCount, minorClockAnglePointCount, referenceFrame, false, false);
		}

	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given number of equally spaced points along the circle radii, the major clock angle,
	 * and the minor clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadius The minor radius.
	 * @param circleRadiusPointCount The number of points to place at the center of each grid cell along the circle radii.
	 * @param majorClockAnglePointCount The number of points to place at the center of each grid cell along the major clock angle.
	 * @param minorClockAnglePointCount The number of points to place at the center of each grid cell along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 * @param useCellVolumeForWeight Indicates whether or not to use the cell volume as the grid point weight.
	 * @param saveGridCell Indicates whether or not to associate the cell with each grid point.
	 */
	public TorusCoverageGrid(double majorRadius, double minorRadius, int circleRadiusPointCount, int majorClockAnglePointCount, int minorClockAnglePointCount, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell)
	{
this(majorRadius, minorRadius, new SpecifiedNumberOfPointsCoverageGriddingTechnique(circleRadiusPointCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(majorClockAnglePointCount), new SpecifiedNumberOfPointsCoverageGriddingTechnique(minorClockAnglePointCount), referenceFrame, useCellVolumeForWeight, saveGridCell);
		}

	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given point resolutions along the circle radii, the major clock angle, and the minor
	 * clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadius The minor radius.
	 * @param circleRadiusResolution The resolution along the circle radii.
	 * @param majorClockAngleResolution The resolution along the major clock angle.
	 * @param minorClockAngleResolution The resolution along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 */
	public TorusCoverageGrid(double majorRadius, double minorRadius, double circleRadiusResolution, double majorClockAngleResolution, double minorClockAngleResolution, ReferenceFrame referenceFrame)
	{
this(majorRadius, minorRadius, circleRadiusResolution, majorClockAngleResolution, minorClockAngleResolution, referenceFrame, false, false);
		}

	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given point resolutions along the circle radii, the major clock angle, and the minor
	 * clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadius The minor radius.
	 * @param circleRadiusResolution The resolution along the circle radii.
	 * @param majorClockAngleResolution The resolution along the major clock angle.
	 * @param minorClockAngleResolution The resolution along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 * @param useCellVolumeForWeight Indicates whether or not to use the cell volume as the grid point weight.
	 * @param saveGridCell Indicates whether or not to associate the cell with each grid point.
	 */
	public TorusCoverageGrid(double majorRadius, double minorRadius, double circleRadiusResolution, double majorClockAngleResolution, double minorClockAngleResolution, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell)
	{
this(majorRadius, minorRadius, new SpecifiedResolutionCoverageGriddingTechnique(circleRadiusResolution), new SpecifiedResolutionCoverageGriddingTechnique(majorClockAngleResolution), new SpecifiedResolutionCoverageGriddingTechnique(minorClockAngleResolution), referenceFrame, useCellVolumeForWeight, saveGridCell);
		}

	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given griding techniques to determine the coverage grid points along the circle radii,
	 * the major clock angle, and the minor clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadius The minor radius.
	 * @param circleRadiusGriddingTechnique The gridding technique used to determine the positions along the circle radii.
	 * @param majorClockAngleGriddingTechnique The gridding technique used to determine the positions along the major clock angle.
	 * @param minorClockAngleGriddingTechnique The gridding technique used to determine the positions along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 */
	public TorusCoverageGrid(double majorRadius, double minorRadius, ICoverageGriddingTechnique circleRadiusGriddingTechnique, ICoverageGriddingTechnique majorClockAngleGriddingTechnique, ICoverageGriddingTechnique minorClockAngleGriddingTechnique, ReferenceFrame referenceFrame)
	{
this(majorRadius, minorRadius, circleRadiusGriddingTechnique, majorClockAngleGriddingTechnique, minorClockAngleGriddingTechnique, referenceFrame, false, false);
		}

	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given griding techniques to determine the coverage grid points along the circle radii,
	 * the major clock angle, and the minor clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadius The minor radius.
	 * @param circleRadiusGriddingTechnique The gridding technique used to determine the positions along the circle radii.
	 * @param majorClockAngleGriddingTechnique The gridding technique used to determine the positions along the major clock angle.
	 * @param minorClockAngleGriddingTechnique The gridding technique used to determine the positions along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 * @param useCellVolumeForWeight Indicates whether or not to use the cell volume as the grid point weight.
	 * @param saveGridCell Indicates whether or not to associate the cell with each grid point.
	 */
	public TorusCoverageGrid(double majorRadius, double minorRadius, ICoverageGriddingTechnique circleRadiusGriddingTechnique, ICoverageGriddingTechnique majorClockAngleGriddingTechnique, ICoverageGriddingTechnique minorClockAngleGriddingTechnique, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell)
	{
// By default the minor radius runs from the tube center out to minorRadius, and both clock angles
// cover a full turn.
this(majorRadius, new Bounds(0.0, minorRadius), new Bounds(-Math.PI, Math.PI), new Bounds(-Math.PI, Math.PI), circleRadiusGriddingTechnique, majorClockAngleGriddingTechnique, minorClockAngleGriddingTechnique, referenceFrame, useCellVolumeForWeight, saveGridCell);
		}

	/**
	 * Initializes a new instance of the TorusCoverageGrid class with the given griding techniques to determine the coverage grid points along the circle radii,
	 * the major clock angle, and the minor clock angle, and the given reference frame.
	 * 
	 * @param majorRadius The major radius.
	 * @param minorRadiusBounds The bounds restricting where grid points may reside along the circle radii.
	 * @param majorClockAngleBounds The bounds restricting where grid points may reside along the major clock angle.
	 * @param minorClockAngleBounds The bounds restricting where grid points may reside along the minor clock angle.
	 * @param circleRadiusGriddingTechnique The gridding technique used to determine the positions along the circle radii.
	 * @param majorClockAngleGriddingTechnique The gridding technique used to determine the positions along the major clock angle.
	 * @param minorClockAngleGriddingTechnique The gridding technique used to determine the positions along the minor clock angle.
	 * @param referenceFrame The reference frame.
	 * @param useCellVolumeForWeight Indicates whether or not to use the cell volume as the grid point weight.
	 * @param saveGridCell Indicates whether or not to associate the cell with each grid point.
	 */
	public TorusCoverageGrid(double majorRadius, @Nonnull Bounds minorRadiusBounds, @Nonnull final Bounds majorClockAngleBounds, @Nonnull Bounds minorClockAngleBounds, ICoverageGriddingTechnique circleRadiusGriddingTechnique, ICoverageGriddingTechnique majorClockAngleGriddingTechnique, ICoverageGriddingTechnique minorClockAngleGriddingTechnique, ReferenceFrame referenceFrame, boolean useCellVolumeForWeight, boolean saveGridCell)
	{
		super();
		// The setters store values without checking them. All validation is deferred to
		// generateGridPoints, so an invalid configuration is accepted here and fails only when
		// points are generated.
		setMajorRadius(majorRadius);
		setMinorRadiusBounds(minorRadiusBounds);
		setMajorClockAngleBounds(majorClockAngleBounds);
		setMinorClockAngleBounds(minorClockAngleBounds);
		setCircleRadiusGriddingTechnique(circleRadiusGriddingTechnique);
		setMajorClockAngleGriddingTechnique(majorClockAngleGriddingTechnique);
		setMinorClockAngleGriddingTechnique(minorClockAngleGriddingTechnique);
		setReferenceFrame(referenceFrame);

		setUseCellVolumeForWeight(useCellVolumeForWeight);
		setSaveGridCell(saveGridCell);
	}

	/**
	 * Gets/Sets whether or not to use the cell volume as the grid point weight. Defaults to false.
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
	 * Gets/Sets whether or not to associate the cell with each grid point. Defaults to false.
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
	 * Gets/Sets the circle major radius representing the radius of the center of the &quot;ring,&quot; in units of length.
	 */	
		public final double getMajorRadius()
	{
		return majorRadius;
	}
	
	public final void setMajorRadius(double value)
	{
		majorRadius = value;
	}
		
	private double majorRadius;

	/**
	 * Gets/Sets the bounds restricting where grid points may reside along the major clock angle.
	 */	
		@Nonnull	
	public final Bounds getMajorClockAngleBounds()
	{
		return majorClockAngleBounds;
	}
	
	public final void setMajorClockAngleBounds(@Nonnull Bounds value)
	{
		majorClockAngleBounds = value;
	}
		
	@Nonnull	
	private Bounds majorClockAngleBounds = new Bounds();

	/**
	 * Gets/Sets the bounds restricting where grid points may reside along the minor clock angle.
	 */	
		@Nonnull	
	public final Bounds getMinorClockAngleBounds()
	{
		return minorClockAngleBounds;
	}
	
	public final void setMinorClockAngleBounds(@Nonnull Bounds value)
	{
		minorClockAngleBounds = value;
	}
		
	@Nonnull	
	private Bounds minorClockAngleBounds = new Bounds();

	/**
	 * Gets/Sets the bounds restricting where grid points may reside along the minor radius.
	 */	
		@Nonnull	
	public final Bounds getMinorRadiusBounds()
	{
		return minorRadiusBounds;
	}
	
	public final void setMinorRadiusBounds(@Nonnull Bounds value)
	{
		minorRadiusBounds = value;
	}
		
	@Nonnull	
	private Bounds minorRadiusBounds = new Bounds();

	/**
	 * Gets/Sets the gridding technique used to determine the positions along the circle radii.
	 */	
		public final ICoverageGriddingTechnique getCircleRadiusGriddingTechnique()
	{
		return circleRadiusGriddingTechnique;
	}
	
	public final void setCircleRadiusGriddingTechnique(ICoverageGriddingTechnique value)
	{
		circleRadiusGriddingTechnique = value;
	}
		
	private ICoverageGriddingTechnique circleRadiusGriddingTechnique;

	/**
	 * Gets/Sets the gridding technique used to determine the positions along the major clock angle.
	 */	
		public final ICoverageGriddingTechnique getMajorClockAngleGriddingTechnique()
	{
		return majorClockAngleGriddingTechnique;
	}
	
	public final void setMajorClockAngleGriddingTechnique(ICoverageGriddingTechnique value)
	{
		majorClockAngleGriddingTechnique = value;
	}
		
	private ICoverageGriddingTechnique majorClockAngleGriddingTechnique;

	/**
	 * Gets/Sets the gridding technique used to determine the positions along the minor clock angle.
	 */	
		public final ICoverageGriddingTechnique getMinorClockAngleGriddingTechnique()
	{
		return minorClockAngleGriddingTechnique;
	}
	
	public final void setMinorClockAngleGriddingTechnique(ICoverageGriddingTechnique value)
	{
		minorClockAngleGriddingTechnique = value;
	}
		
	private ICoverageGriddingTechnique minorClockAngleGriddingTechnique;

	@Override	
	public List<CoverageGridPoint> generateGridPoints()	
	{
		PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");
		PropertyInvalidException.validateNonNull(getCircleRadiusGriddingTechnique(), "CircleRadiusGriddingTechnique");
		PropertyInvalidException.validateNonNull(getMajorClockAngleGriddingTechnique(), "MajorClockAngleGriddingTechnique");
		PropertyInvalidException.validateNonNull(getMinorClockAngleGriddingTechnique(), "MinorClockAngleGriddingTechnique");
		// The major radius must be greater than zero. The minor radius bounds are checked further
		// down, after the clock angles.
		PropertyInvalidException.validateGreaterThanZero(getMajorRadius(), "MajorRadius");

		Bounds majorClockAngleBounds;
		boolean majorClockAngleWraps = false;

		double smallestPrincipalAngle = 0.0;
		// A one-element array serves as the out parameter of tryPutAngleInRange.
		double[] smallestPrincipalAngleOutput = {smallestPrincipalAngle};
		// Tries to express the upper bound within one turn above the lower bound. If that works,
		// the axis runs from the lower bound to that angle. Example: bounds 3.0 to -3.0 become 3.0
		// to 3.283, a 0.283 rad arc across pi. Otherwise the axis is treated as a full circle that
		// wraps.
		boolean boundsContainValidPrincipalAngles = Trig.tryPutAngleInRange(getMajorClockAngleBounds().getLowerBound(), (getMajorClockAngleBounds().getLowerBound()) + (Math.PI * 2.0), getMajorClockAngleBounds().getUpperBound(), smallestPrincipalAngleOutput);
		smallestPrincipalAngle = smallestPrincipalAngleOutput[0];
		if (boundsContainValidPrincipalAngles)
		{
			majorClockAngleBounds = new Bounds(getMajorClockAngleBounds().getLowerBound(), smallestPrincipalAngle);
		}
		else
		{
			majorClockAngleWraps = true;
			majorClockAngleBounds = new Bounds(-Math.PI, Math.PI);
		}

		Bounds minorClockAngleBounds;
		boolean minorClockAngleWraps = false;

		smallestPrincipalAngle = 0.0;
		// The output slot is reset so the minor axis does not reuse the major axis result.
		smallestPrincipalAngleOutput[0] = smallestPrincipalAngle;
		boundsContainValidPrincipalAngles = Trig.tryPutAngleInRange(getMinorClockAngleBounds().getLowerBound(), (getMinorClockAngleBounds().getLowerBound()) + (Math.PI * 2.0), getMinorClockAngleBounds().getUpperBound(), smallestPrincipalAngleOutput);
		smallestPrincipalAngle = smallestPrincipalAngleOutput[0];
		if (boundsContainValidPrincipalAngles)
		{
			minorClockAngleBounds = new Bounds(getMinorClockAngleBounds().getLowerBound(), smallestPrincipalAngle);
		}
		else
		{
			minorClockAngleWraps = true;
			minorClockAngleBounds = new Bounds(-Math.PI, Math.PI);
		}

		// Negative radii are rejected before the check against the major radius.
		if ((getMinorRadiusBounds().getUpperBound() < 0) || (getMinorRadiusBounds().getLowerBound() < 0))
		{
			throw new PropertyInvalidException("MinorRadiusBounds", Localization.boundsCannotContainNegatives(getMinorRadiusBounds()));
		}

		// The tube must stay strictly inside the major radius. An upper bound equal to or greater
		// than it is rejected.
		if (getMinorRadiusBounds().getUpperBound() >= getMajorRadius())
		{
			throw new IllegalStateException(Localization.getMinorRadiusGreaterThanOrEqualToMajorRadius());
		}

		// Get the three lists, once for each dimension.
		List<Double> circleRadius = getCircleRadiusGriddingTechnique().grid(getMinorRadiusBounds(), false);
		List<Double> majorClockAngles = getMajorClockAngleGriddingTechnique().grid(majorClockAngleBounds, majorClockAngleWraps);
		List<Double> minorClockAngles = getMinorClockAngleGriddingTechnique().grid(minorClockAngleBounds, minorClockAngleWraps);

		// Use the three lists to generate the grid points.
		ArrayList<CoverageGridPoint> gridPoints = new ArrayList<CoverageGridPoint>();

		// The loops nest major angle, then radius, then minor angle, which sets the order of the
		// returned points.
		for (int majorClockAngleAt = 0; majorClockAngleAt < majorClockAngles.size(); majorClockAngleAt++)
		{
			for (int circleRadiusAt = 0; circleRadiusAt < circleRadius.size(); circleRadiusAt++)
			{
				for (int minorClockAngleAt = 0; minorClockAngleAt < minorClockAngles.size(); minorClockAngleAt++)
				{
					// This is the torus parameterization (R + r cos v) cos u, (R + r cos v) sin u,
					// r sin v, with u the major and v the minor clock angle. Example: R 10, r 2, u
					// 0, v 0 gives (12, 0, 0).
					double x = (getMajorRadius() + (circleRadius.get(circleRadiusAt)) * Math.cos(minorClockAngles.get(minorClockAngleAt)))*Math.cos(majorClockAngles.get(majorClockAngleAt));
					double y = ((getMajorRadius() + (circleRadius.get(circleRadiusAt)) * Math.cos(minorClockAngles.get(minorClockAngleAt)))*Math.sin(majorClockAngles.get(majorClockAngleAt)));
					double z = (circleRadius.get(circleRadiusAt)) * Math.sin(minorClockAngles.get(minorClockAngleAt));

					PointFixedOffset gridCenter = new PointFixedOffset(getReferenceFrame(), new Cartesian(x, y, z));
					double cellVolume = 0.0;
					double[] cellVolumeOutput =  {cellVolume};
					// The cell is always built because its volume is needed for the weight, even
					// when the cell itself is not saved.
					VolumeElementCoverageGridCell<SphericalBounds> cell = createSimple3DCellForPoint(circleRadius, circleRadiusAt, minorClockAngles, minorClockAngleAt, majorClockAngles, majorClockAngleAt, majorClockAngleWraps, minorClockAngleWraps, cellVolumeOutput);
					cellVolume = cellVolumeOutput[0];
					double weight = getUseCellVolumeForWeight() ? cellVolume : 1.0;
					CoverageGridPoint newPoint;
					if (getSaveGridCell())
					{
						newPoint = new CoverageGridPoint(gridCenter, Scalar.toScalar(weight), cell, getReferenceFrame());
					}
					else
					{
						newPoint = new CoverageGridPoint(gridCenter, Scalar.toScalar(weight), getReferenceFrame());
					}
					gridPoints.add(newPoint);

					// At the center of the tube, one point covers every minor clock angle.
					if (circleRadius.get(circleRadiusAt) == 0.0)
					{
						break;
					}
				}
			}
		}

		return gridPoints;
	}

	@Nonnull
	private final VolumeElementCoverageGridCell<SphericalBounds> createSimple3DCellForPoint(@Nonnull List<Double> circleRadius, int circleRadiusAt, @Nonnull List<Double> minorClockAngles, int minorClockAngleAt, @Nonnull List<Double> majorClockAngles, int majorClockAngleAt, boolean majorClockAngleWraps, boolean minorClockAngleWraps, @Nonnull double[] cellVolumeOutput)
	{
		// Range of the cell along the circle radii.
		double[] minorRadiusBoundsValues = getGridPointRange(circleRadius, circleRadiusAt);
		double radiusLower = minorRadiusBoundsValues[0];
		double radiusUpper = minorRadiusBoundsValues[1];

		// Range of the cell along the major clock angle.
		double[] majorClockAngleBoundsValues = majorClockAngleWraps ? getGridPointRangeWithWrapping(majorClockAngles, majorClockAngleAt) : getGridPointRange(majorClockAngles, majorClockAngleAt);
		double majorAngleLower = majorClockAngleBoundsValues[0];
		double majorAngleUpper = majorClockAngleBoundsValues[1];

		// Range of the cell along the minor clock angle.
		double[] minorClockAngleBoundsValues = minorClockAngleWraps ? getGridPointRangeWithWrapping(minorClockAngles, minorClockAngleAt) : getGridPointRange(minorClockAngles, minorClockAngleAt);
		double minorAngleLower = minorClockAngleBoundsValues[0];
		double minorAngleUpper = minorClockAngleBoundsValues[1];

		// Are we at a center point?
		if ((circleRadius.get(circleRadiusAt)) == 0.0)
		{
			// The cell at the center spans the full minor clock angle.
			minorAngleLower = -Math.PI;
			// A full minor turn makes the sine terms of the volume cancel.
			minorAngleUpper = Math.PI;
		}

		// This is the integral of r(R + r cos v) over the cell: (r_u^2 - r_l^2)/2 * R * du * dv +
		// (r_u^3 - r_l^3)/3 * du * (sin v_u - sin v_l). For r 0 to a and two full turns it gives 2
		// pi^2 R a^2, the volume of a torus.
		cellVolumeOutput[0] = -Math.pow(radiusLower, 3)*(((1D / 3D)*majorAngleLower*Math.sin(minorAngleLower)-(1D / 3D)*majorAngleLower*Math.sin(minorAngleUpper)-(1D / 3D)*majorAngleUpper*Math.sin(minorAngleLower)+(1D / 3D)*majorAngleUpper*Math.sin(minorAngleUpper)))-Math.pow(radiusLower, 2)*(((1D / 2D)*getMajorRadius()*minorAngleLower*majorAngleLower-(1D / 2D)*getMajorRadius()*minorAngleLower*majorAngleUpper-(1D / 2D)*getMajorRadius()*minorAngleUpper*majorAngleLower+(1D / 2D)*getMajorRadius()*minorAngleUpper*majorAngleUpper))+Math.pow(radiusUpper, 3)*(((1D / 3D)*majorAngleLower*Math.sin(minorAngleLower)-(1D / 3D)*majorAngleLower*Math.sin(minorAngleUpper)-(1D / 3D)*majorAngleUpper*Math.sin(minorAngleLower)+(1D / 3D)*majorAngleUpper*Math.sin(minorAngleUpper)))+Math.pow(radiusUpper, 2)*(((1D / 2D)*getMajorRadius()*minorAngleLower*majorAngleLower-(1D / 2D)*getMajorRadius()*minorAngleLower*majorAngleUpper-(1D / 2D)*getMajorRadius()*minorAngleUpper*majorAngleLower+(1D / 2D)*getMajorRadius()*minorAngleUpper*majorAngleUpper));

		SphericalBounds bounds;

		double wrappedMajorLower = majorAngleLower;
		double wrappedMinorLower = minorAngleLower;
		double wrappedMajorUpper = majorAngleUpper;
		double wrappedMinorUpper = minorAngleUpper;

		// Put the angles in the range -pi to pi, with a small tolerance for rounding errors.
		double tolerance = 0.00000001;
		wrappedMajorLower = Trig.putAngleInRange(-Math.PI - (tolerance), Math.PI + (tolerance), wrappedMajorLower);
		wrappedMinorLower = Trig.putAngleInRange(-Math.PI - (tolerance), Math.PI + (tolerance), wrappedMinorLower);
		wrappedMajorUpper = Trig.putAngleInRange(-Math.PI - (tolerance), Math.PI + (tolerance), wrappedMajorUpper);
		wrappedMinorUpper = Trig.putAngleInRange(-Math.PI - (tolerance), Math.PI + (tolerance), wrappedMinorUpper);

		double minimumMajorAngle;
		double maximumMajorAngle;

		// Swapping makes the lower corner hold the smaller angle on each axis. The volume above
		// was computed before wrapping and is not affected.
		if (wrappedMajorLower < wrappedMajorUpper)
		{
			minimumMajorAngle = wrappedMajorLower;
			maximumMajorAngle = wrappedMajorUpper;
		}
		else
		{
			minimumMajorAngle = wrappedMajorUpper;
			maximumMajorAngle = wrappedMajorLower;
		}

		double minimumMinorAngle;
		double maximumMinorAngle;
		if (wrappedMinorLower < wrappedMinorUpper)
		{
			minimumMinorAngle = wrappedMinorLower;
			maximumMinorAngle = wrappedMinorUpper;
		}
		else
		{
			minimumMinorAngle = wrappedMinorUpper;
			maximumMinorAngle = wrappedMinorLower;
		}

		// The minor clock angle range goes into the clock slots, the major range into the cone
		// slots, and the radial range into the third slot.
		Spherical newLower = new Spherical(minimumMinorAngle, minimumMajorAngle, radiusLower);
		Spherical newUpper = new Spherical(maximumMinorAngle, maximumMajorAngle, radiusUpper);

		bounds = new SphericalBounds(newLower, newUpper);

		return new VolumeElementCoverageGridCell<SphericalBounds>(cellVolumeOutput[0], bounds);
	}
}
