package agi.foundation.geometry.discrete;

import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidSurfaceRegion;
import agi.foundation.terrain.TerrainProvider;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Calculates grid points on the surface of a central body given a set of surface regions with {@link EllipsoidSurfaceRegion#getReferenceSurface() reference surface}
 * that matches the central body's {@link CentralBodyCoverageGrid#getCentralBody() central body} shape.
 * The grid points are poised at the center of grid cells.
 */
public final class SurfaceRegionsCoverageGrid extends CentralBodyCoverageGrid
{
	/**
	 * Initializes a new instance of the SurfaceRegionsCoverageGrid class with the given grid resolution and regions on the given central body.
	 * 
	 * @param resolution The grid resolution.
	 * @param centralBody The central body.
	 * @param regions The surface regions.
	 * @exception ArgumentNullException {@code regions} is null.
	 * @exception IllegalStateException One of the {@code regions} is null.
	 * @exception ArgumentException One or more {@link EllipsoidSurfaceRegion#getReferenceSurface() reference surface(s)}
	 * do not match the {@code centralBody}&#39;s shape.
	 * @exception ArgumentOutOfRangeException {@code resolution} is not greater than 0.
	 */
	public SurfaceRegionsCoverageGrid(double resolution, @Nonnull CentralBody centralBody, @Nonnull Iterable<? extends EllipsoidSurfaceRegion> regions)
	{
		// The base constructor runs first, so a null regions argument is rejected only after the
		// central body has been handed to the base class.
		super(centralBody);
	
		if (regions == null)
		{
			throw new ArgumentNullException("regions");
		}

		// Both options default to true for this grid. Later setter calls override them before
		// points are generated.
		setSaveGridCell(true);
		setUseCellSurfaceAreaForWeight(true);

		// Validates before any region is read, so a resolution of zero or less is reported ahead
		// of problems with the regions.
		setResolution(resolution);

		// The regions are copied once here and iterated again by generateGridPoints, in the order
		// given.
		m_regions = ListHelper.create(regions);

		// The first flag marks whether any region has been seen. With no regions, the bounds and
		// spans keep their zero defaults and no grid points can be produced.
		boolean first = true;
		// Both maximums start at their lowest possible value, so the first boundary point always
		// replaces them.
		double maxLongitude = -Math.PI;
		double maxLatitude = -Math.PI / 2.0;
		for (EllipsoidSurfaceRegion region : m_regions)
		{
			if (region == null)
			{				
				throw new IllegalStateException(Localization.getInputRegionNull());				
			}

			// This compares references, so the region's reference surface must be the very same
			// Ellipsoid instance as the central body's shape, not merely an equal one.
			if (region.getReferenceSurface() != getCentralBody().getShape())
			{				
				throw new ArgumentException(Localization.getRegionReferenceSurfacesMustMatch(), "regions");				
			}

			if (first)
			{
				first = false;
				// The minimum latitude starts at its highest possible value so the first boundary
				// point lowers it. The longitude bounds are seeded from the first region's
				// centroid, because every longitude below is measured from a centroid.
				m_minimumLatitude = Math.PI / 2.0;
				m_minimumLongitude = region.getCentroid().getLongitude();
				maxLongitude = m_minimumLongitude;
			}

			// Half a degree, in radians.
			final double boundaryResolution = 0.008726646259971648;
			// The boundary is sampled at half-degree steps, so the bounds are only as tight as
			// this sampling.
			Iterable<Cartographic> discretePoints = region.getBoundaryCurve().getDiscretePoints(boundaryResolution);

			double centroidLongitude = region.getCentroid().getLongitude();
			for (Cartographic point : discretePoints)
			{
				if (point.getLatitude() < m_minimumLatitude)
				{
					m_minimumLatitude = point.getLatitude();
				}

				if (point.getLatitude() > maxLatitude)
				{
					maxLatitude = point.getLatitude();
				}

				// Unwraps the longitude to lie within pi of the region's centroid, so a region
				// that straddles the antimeridian gives one contiguous range. Example: centroid
				// 3.0, point -3.0. The difference -6.0 wraps to 0.283, giving 3.283, which lies
				// beyond pi.
				double longitude = (centroidLongitude + (Trig.negativePiToPi(point.getLongitude() - centroidLongitude)));

				if (longitude < m_minimumLongitude)
				{
					m_minimumLongitude = longitude;
				}

				if (longitude > maxLongitude)
				{
					maxLongitude = longitude;
				}
			}

			// Make sure that regions that contain the poles still generate grid points at the poles.
			if (region.isPointInsideRegion(new Cartographic(0.0, Math.PI / 2.0, 0.0)))
			{
				maxLatitude = Math.PI / 2.0;
			}

			if (region.isPointInsideRegion(new Cartographic(0.0, -Math.PI / 2.0, 0.0)))
			{
				m_minimumLatitude = -Math.PI / 2.0;
			}
		}

		// Skipped when there are no regions, leaving both spans at zero.
		if (!first)
		{
			m_latitudeSpan = maxLatitude - m_minimumLatitude;
			// Use the full longitude range when the bounds fall outside -pi to pi or wrap around.
			if ((m_minimumLongitude < -Math.PI) || (maxLongitude > Math.PI) || (maxLongitude < m_minimumLongitude))
			{
				m_minimumLongitude = -Math.PI;
				m_longitudeSpan = Math.PI * 2.0;
			}
			else
			{
				// In this branch both bounds lie within -pi to pi and max is at least min, so the
				// span is the plain difference.
				m_longitudeSpan = Trig.zeroToTwoPi(maxLongitude - m_minimumLongitude);
			}
		}
	}

	/**
	 * Initializes a new instance of the SurfaceRegionsCoverageGrid class with the given grid resolution and regions on the given central body.
	 * 
	 * @param resolution The grid resolution.
	 * @param centralBody The central body.
	 * @param regions The surface regions.
	 * @exception ArgumentNullException {@code regions} is null.
	 * @exception IllegalStateException One of the {@code regions} is null.
	 * @exception ArgumentException One or more {@link EllipsoidSurfaceRegion#getReferenceSurface() reference surface(s)}
	 * do not match the {@code centralBody}&#39;s shape.
	 * @exception ArgumentOutOfRangeException {@code resolution} is not greater than 0.
	 */
	public SurfaceRegionsCoverageGrid(double resolution, @Nonnull CentralBody centralBody, @Nonnull final EllipsoidSurfaceRegion... regions)
	{
this(resolution, centralBody, ArrayHelper.arrayAsList(regions));
		}

	/**
	 * Initializes a new instance of the SurfaceRegionsCoverageGrid class with the given grid resolution, terrain, and regions on the given central body.
	 * 
	 * @param resolution The grid resolution.
	 * @param terrain The terrain provider.
	 * @param centralBody The central body.
	 * @param regions The surface regions.
	 * @exception ArgumentNullException {@code regions} is null.
	 * @exception IllegalStateException One of the {@code regions} is null.
	 * @exception ArgumentException One or more {@link EllipsoidSurfaceRegion#getReferenceSurface() reference surface(s)}
	 * do not match the {@code centralBody}&#39;s shape.
	 * @exception ArgumentOutOfRangeException {@code resolution} is not greater than 0.
	 */
	public SurfaceRegionsCoverageGrid(double resolution, @Nonnull TerrainProvider terrain, @Nonnull CentralBody centralBody, @Nonnull final EllipsoidSurfaceRegion... regions)
	{
this(resolution, centralBody, ArrayHelper.arrayAsList(regions));
		{
			setReferenceTerrain(terrain);
		}
	}

	/**
	 * Initializes a new instance of the SurfaceRegionsCoverageGrid class with the given grid resolution, terrain, and regions on the given central body.
	 * 
	 * @param resolution The grid resolution.
	 * @param terrain The terrain provider.
	 * @param centralBody The central body.
	 * @param regions The surface regions.
	 * @exception ArgumentNullException {@code regions} is null.
	 * @exception IllegalStateException One of the {@code regions} is null.
	 * @exception ArgumentException One or more {@link EllipsoidSurfaceRegion#getReferenceSurface() reference surface(s)}
	 * do not match the {@code centralBody}&#39;s shape.
	 * @exception ArgumentOutOfRangeException {@code resolution} is not greater than 0.
	 */
	public SurfaceRegionsCoverageGrid(double resolution, @Nonnull TerrainProvider terrain, @Nonnull CentralBody centralBody, @Nonnull Iterable<? extends EllipsoidSurfaceRegion> regions)
	{
this(resolution, centralBody, regions);
		{
			setReferenceTerrain(terrain);
		}
	}

	/**
	 * Gets the surface regions describing this coverage grid.	 
	 */	
	@Nonnull	
	public final Iterable<EllipsoidSurfaceRegion> getRegions()
	{
		return m_regions;
	}
		
	@Nonnull
	private ArrayList<EllipsoidSurfaceRegion> m_regions;
	private double m_minimumLatitude;
	private double m_latitudeSpan;
	private double m_minimumLongitude;
	private double m_longitudeSpan;

	/**
	 * Gets/Sets the resolution of this coverage grid.
	 * 
	 * @exception ArgumentOutOfRangeException is not greater than 0.
	 */	
		public final double getResolution()
	{
		return m_resolution;
	}
	
	public final void setResolution(double value)
	{
		if (value <= 0.0)
		{
			throw new ArgumentOutOfRangeException("value", PropertyInvalidException.PropertyMustBePositive);
		}

		m_resolution = value;
	}
		
	private double m_resolution;

	/**
	 * Gets/Sets whether or not to use cell surface area as the grid point weight. Defaults to true.
	 */	
		public final boolean getUseCellSurfaceAreaForWeight()
	{
		return useCellSurfaceAreaForWeight;
	}
	
	public final void setUseCellSurfaceAreaForWeight(boolean value)
	{
		useCellSurfaceAreaForWeight = value;
	}
		
	private boolean useCellSurfaceAreaForWeight;

	/**
	 * Gets/Sets whether or not to associate the cell with each grid point. Defaults to true.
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
	 * Generates grid points according to the {@link ICoverageGrid} implementation.
	 * 
	 * @return List of grid points.
	 * @exception PropertyInvalidException The central body or the reference frame is null.
	 * @exception IllegalStateException A {@link CentralBodyCoverageGrid#getReferenceTerrain() reference terrain} is specified that does not match the {@link CentralBodyCoverageGrid#getCentralBody() central body} shape.
	 */	
	@Override	
	public List<CoverageGridPoint> generateGridPoints()	
	{
		// Both checks run on every call because the central body and the reference frame can be
		// changed after construction.
		PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
		PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");

		// Terrain shape is compared by reference, in the same way as the region surfaces in the
		// constructor.
		if ((getReferenceTerrain() != null) && (getReferenceTerrain().getShape() != getCentralBody().getShape()))
		{
			throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
		}

		ArrayList<CoverageGridPoint> points = new ArrayList<CoverageGridPoint>();
		Ellipsoid shape = getCentralBody().getShape();

		// Divide by resolution, add 0.5 to round to nearest integer, and truncate to (int).
		int latitudePointCount = ((int)((m_latitudeSpan / m_resolution) + 0.5)) + 1;
		// At least two rows are always generated, even for a zero or tiny span.
		if (latitudePointCount <= 1)
		{
			latitudePointCount = 2;
		}

		// Perturb by 1/2 of bin width so that we do not place grid points at the boundary
		// of the grid volume. (Think of how samples in a histogram are in the bin centers.)
		double deltaLatitude = m_latitudeSpan / latitudePointCount;
		// Continuing the example, the rows sit at min + 0.0125, 0.0375, 0.0625 and 0.0875, so the
		// cells exactly tile the span.
		double startingLatitude = m_minimumLatitude + (0.5 * deltaLatitude);

		for (int i = 0; i < latitudePointCount; i++)
		{
			// Don't allow overflow past the poles.
			double latitude = Math.min(Math.PI / 2.0, (startingLatitude) + ((i) * (deltaLatitude)));

			// Adjust resolution to longitude always to maintain same spacing between grid points.
			int longitudePointCount = ((int)(((m_longitudeSpan) / ((m_resolution) / (Math.abs(Math.cos(latitude))))) + 0.5)) + 1;
			if (longitudePointCount <= 1)
			{
				longitudePointCount = 2;
			}

			// Perturb by 1/2 of bin width so that we do not place grid points at the boundary
			// of the grid volume. (Think of how samples in a histogram are in the bin centers.)
			double deltaLongitude = m_longitudeSpan / longitudePointCount;
			double startingLongitude = m_minimumLongitude + (0.5 * deltaLongitude);

			for (int j = 0; j < longitudePointCount; j++)
			{
				double longitude = (startingLongitude) + ((j) * (deltaLongitude));

				// Add grid points only when within a grid region.
				Cartographic adjustedCartographic = new Cartographic(Trig.negativePiToPi(longitude), latitude, getHeightRelativeToSurface(Trig.negativePiToPi(longitude), latitude));

				// Regions are tested in constructor order. Where regions overlap, the earlier
				// region supplies the area.
				for (EllipsoidSurfaceRegion region : m_regions)
				{
					if (region.isPointInsideRegion(adjustedCartographic))
					{
						double halfDeltaLongitude = deltaLongitude / 2.0;
						double halfDeltaLatitude = deltaLatitude / 2.0;

						// Cell corners follow north-west, north-east, south-east, and south-west order.
						double westernmostCellLongitude = Trig.negativePiToPi(longitude - halfDeltaLongitude);
						double easternmostCellLongitude = Trig.negativePiToPi(longitude + halfDeltaLongitude);
						// The cell edges are clamped at the poles, so the top and bottom rows can
						// be shorter than deltaLatitude.
						double southernmostCellLatitude = Math.max(latitude - halfDeltaLatitude, -Math.PI / 2.0);
						double northernmostCellLatitude = Math.min(latitude + halfDeltaLatitude, Math.PI / 2.0);

						PointCartographic gridCellCenter = new PointCartographic(getCentralBody(), adjustedCartographic);
						// The region's reference surface is the central body shape, as the
						// constructor requires.
						double area = region.getReferenceSurface().computeSurfaceArea(westernmostCellLongitude, southernmostCellLatitude, easternmostCellLongitude, northernmostCellLatitude);
						// With area weighting off, every point gets the same weight of 1.
						double regionWeight = getUseCellSurfaceAreaForWeight() ? area : 1.0;
						if (getSaveGridCell())
						{
							EllipsoidSurfaceRegionCoverageGridCell cell = new EllipsoidSurfaceRegionCoverageGridCell(ArrayHelper.arrayAsList(new Cartographic[] {new Cartographic(westernmostCellLongitude, northernmostCellLatitude, getHeightRelativeToSurface(westernmostCellLongitude, northernmostCellLatitude)), new Cartographic(easternmostCellLongitude, northernmostCellLatitude, getHeightRelativeToSurface(easternmostCellLongitude, northernmostCellLatitude)), new Cartographic(easternmostCellLongitude, southernmostCellLatitude, getHeightRelativeToSurface(easternmostCellLongitude, southernmostCellLatitude)), new Cartographic(westernmostCellLongitude, southernmostCellLatitude, getHeightRelativeToSurface(westernmostCellLongitude, southernmostCellLatitude))}), area, shape);

							CoverageGridPoint gridPoint = new CoverageGridPoint(gridCellCenter, Scalar.toScalar(regionWeight), cell, getReferenceFrame(), getCentralBody());
							points.add(gridPoint);
						}
						else
						{
							CoverageGridPoint gridPoint = new CoverageGridPoint(gridCellCenter, Scalar.toScalar(regionWeight), getReferenceFrame(), getCentralBody());
							points.add(gridPoint);
						}
						// Each grid point is added only once, for the first region that contains it.
						break;
					}
				}
			}
		}

		return points;
	}
}
