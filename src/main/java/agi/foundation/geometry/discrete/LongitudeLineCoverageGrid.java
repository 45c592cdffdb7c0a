package agi.foundation.geometry.discrete;

import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.PointCartographic;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.terrain.TerrainProvider;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A grid where each point is placed on a line of constant longitude at the specified resolution.  This grid is not generally evenly spaced on the body.
 */
public class LongitudeLineCoverageGrid extends CentralBodyCoverageGrid
{
    private double m_longitude;
    private double m_minimumLatitude;
    private double m_maximumLatitude;
    private double m_resolution;

    private boolean useCellSurfaceAreaForWeight;
    private boolean saveGridCell;

    /**
     * Initializes a new instance of the {@link LongitudeLineCoverageGrid} class.
     */
    public LongitudeLineCoverageGrid()
    {
        // The defaults are the context's Earth, pole to pole, with 5 degree spacing. The longitude
        // stays at 0.
        super(CentralBodiesFacet.getFromContext().getEarth());
        m_minimumLatitude = -(Math.PI / 2.0);
        m_maximumLatitude = Math.PI / 2.0;
        m_resolution = Trig.degreesToRadians(5.0);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Initializes a new instance of the {@link LongitudeLineCoverageGrid} class.
     *
     * @param body The Central Body to grid the surface of.
     * @param longitude The longitude, in radians, at which to place the line of points.
     * @param minimumLatitude The minimum latitude at which to place points.
     * @param maximumLatitude The maximum latitude at which to place points.
     * @param resolution The desired spacing, in radians, between points along the line at which they are placed.
     * That is, points with longitude equal to {@code longitude} will always be placed between {@code minimumLatitude}
     * and {@code maximumLatitude} with a latitude spacing between them of at most {@code resolution},
     * although each actual spacing may vary slightly.
     */
    public LongitudeLineCoverageGrid(@Nonnull CentralBody body, double longitude, double minimumLatitude, double maximumLatitude, double resolution)
    {
        super(body);
        initialize(longitude, minimumLatitude, maximumLatitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Initializes a new instance of the {@link LongitudeLineCoverageGrid} class.
     *
     * @param terrain The terrain used to determine the height being gridded.
     * @param longitude The longitude, in radians, at which to place the line of points.
     * @param minimumLatitude The minimum latitude at which to place points.
     * @param maximumLatitude The maximum latitude at which to place points.
     * @param resolution The desired spacing, in radians, between points along the line at which they are placed.
     * That is, points with longitude equal to {@code longitude} will always be placed between {@code minimumLatitude}
     * and {@code maximumLatitude} with a latitude spacing between them of at most {@code resolution},
     * although each actual spacing may vary slightly.
     */
    public LongitudeLineCoverageGrid(@Nonnull TerrainProvider terrain, double longitude, double minimumLatitude, double maximumLatitude, double resolution)
    {
        super(terrain);
        initialize(longitude, minimumLatitude, maximumLatitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Initializes a new instance of the {@link LongitudeLineCoverageGrid} class.
     *
     * @param terrain The terrain used to determine the height being gridded.
     * @param body The Central Body to grid the surface of.
     * @param longitude The longitude, in radians, at which to place the line of points.
     * @param minimumLatitude The minimum latitude at which to place points.
     * @param maximumLatitude The maximum latitude at which to place points.
     * @param resolution The desired spacing, in radians, between points along the line at which they are placed.
     * That is, points with longitude equal to {@code longitude} will always be placed between {@code minimumLatitude}
     * and {@code maximumLatitude} with a latitude spacing between them of at most {@code resolution},
     * although each actual spacing may vary slightly.
     */
    public LongitudeLineCoverageGrid(@Nonnull TerrainProvider terrain, @Nonnull CentralBody body, double longitude, double minimumLatitude, double maximumLatitude, double resolution)
    {
        super(body, terrain);
        initialize(longitude, minimumLatitude, maximumLatitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Each latitude must lie in [-pi/2, pi/2] and the resolution must be positive. The longitude
     * may take any value and is wrapped when points are generated. Nothing here requires the
     * minimum to be at most the maximum.
     */
    private final void initialize(double longitude, double minimumLatitude, double maximumLatitude, double resolution) {
        if (minimumLatitude < -(Math.PI / 2.0) || minimumLatitude > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("minimumLatitude", Localization.getLatitudeOutOfRange());
        }
        if (maximumLatitude < -(Math.PI / 2.0) || maximumLatitude > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("maximumLatitude", Localization.getLatitudeOutOfRange());
        }
        if (resolution <= 0.0) {
            throw new ArgumentOutOfRangeException("resolution", PropertyInvalidException.PropertyMustBePositive);
        }

        m_longitude = longitude;
        m_minimumLatitude = minimumLatitude;
        m_maximumLatitude = maximumLatitude;
        m_resolution = resolution;
    }

    /**
     * Gets the longitude, in radians, of the line of points in the grid.
     */
    public final double getLongitude()
    {
        return m_longitude;
    }

    /**
     * There is no range check here; any value is wrapped into [-pi, pi] in generateGridPoints.
     */
    public final void setLongitude(double value) {
        m_longitude = value;
    }

    /**
     * Gets the minimum latitude, in radians.
     */
    public final double getMinimumLatitude()
    {
        return m_minimumLatitude;
    }

    /**
     * Only the range is checked here, not the order against the maximum, which generateGridPoints
     * enforces.
     */
    public final void setMinimumLatitude(double value)
    {
        if (value < -(Math.PI / 2.0) || value > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("value", Localization.getLatitudeOutOfRange());
        }
        m_minimumLatitude = value;
    }

    /**
     * Gets the maximum latitude, in radians.
     */
    public final double getMaximumLatitude()
    {
        return m_maximumLatitude;
    }

    public final void setMaximumLatitude(double value)
    {
        if (value < -(Math.PI / 2.0) || value > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("value", Localization.getLatitudeOutOfRange());
        }
        m_maximumLatitude = value;
    }

    /**
     * Gets the desired spacing, in radians, between points along the line at which they are placed.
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

    /**
     * Gets or sets a value indicating whether the weight of each grid point is based strictly on the surface area of its grid cell,
     * as opposed to having all grid points contribute equally.  The default is true.
     */
    public final boolean getUseCellSurfaceAreaForWeight()
    {
        return useCellSurfaceAreaForWeight;
    }

    public final void setUseCellSurfaceAreaForWeight(boolean value)
    {
        useCellSurfaceAreaForWeight = value;
    }

    /**
     * Gets or sets a value indicating whether the {@link CoverageGridPoint#getCell} property of each {@link CoverageGridPoint}
     * contains a {@link EllipsoidSurfaceRegionCoverageGridCell} when returning grid points from {@link #generateGridPoints}.
     * The cell stores the actual boundaries of the surface region represented by the point.  The default is true.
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
     * Generates a list of grid points along the line of longitude on the surface of the body.
     * <p>
     * The weight of each grid point is the surface area of a grid cell surrounding the point if
     * {@link #getUseCellSurfaceAreaForWeight} is true, or 1 otherwise.  To generate a grid point's position,
     * the height is queried from {@link #getHeightRelativeToSurface} at the longitude and latitude.
     *
     * @return A list of grid points.
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints()
    {
        // Order is checked here rather than in the setters, so the two latitudes can be changed
        // one at a time in any order.
        if (m_minimumLatitude > m_maximumLatitude) {
            throw new IllegalStateException(Localization.getMaximumLatitudeMustBeGreaterThanMinimumLatitude());
        }

        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");

        // The shapes are compared by reference, so an equal but distinct shape object is rejected.
        if (getReferenceTerrain() != null && getReferenceTerrain().getShape() != getCentralBody().getShape()) {
            throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
        }

        ArrayList<CoverageGridPoint> points = new ArrayList<CoverageGridPoint>();

        Ellipsoid shape = getCentralBody().getShape();

        double totalLatitudeDiff = m_maximumLatitude - m_minimumLatitude;

        // Rounds the span divided by the resolution to the nearest whole number of steps, with a
        // minimum of one. Example: a 180 degree span at 5 degrees gives 36 steps of exactly 5
        // degrees.
        int stepCount = (int)(totalLatitudeDiff / m_resolution + 0.5);
        if (stepCount < 1) {
            stepCount = 1;
        }

        // A zero span gives a zero step, and the loop relies on the break at its end to stop.
        double latDelta = totalLatitudeDiff / stepCount;

        // Rounding down can leave a step wider than the resolution, and one more step always
        // brings it back under. Example: a 12 degree span at 5 degrees rounds to 2 steps of 6
        // degrees, so 3 steps of 4 degrees are used instead. With this adjustment latDelta never
        // exceeds m_resolution.
        if (latDelta > m_resolution) {
            latDelta = totalLatitudeDiff / (stepCount+1);
        }

        // Both ends are included, so stepCount steps give stepCount + 1 points. The small
        // tolerance keeps the last point at the maximum latitude despite rounding in the repeated
        // addition.
        for (double latitude = m_minimumLatitude; latitude <= m_maximumLatitude + 1e-10; latitude +=  latDelta) {
            latitude = Math.min(Math.PI / 2.0, latitude);
            double cosLat = Math.abs(Math.cos(latitude));
            // This is half the cell's east-west width, widened by 1/cos(latitude) so the cell
            // spans about one resolution of arc on the ground. Example: a 5 degree resolution at
            // 60 degrees latitude gives a half-width of 5 degrees, so the cell is 10 degrees wide.
            // At the equator the half-width is 2.5 degrees. It is at most pi, so a cell at or near
            // a pole spans the whole circle of longitude.
            double lngDelta = Math.min(m_resolution / cosLat / 2.0, Math.PI);

            double halfDeltaLat = latDelta / 2.0;

            // Bounds are wrapped into [-pi, pi], so near the antimeridian the west bound can be
            // numerically larger than the east bound. Example: 179 degrees with a 2.5 degree
            // half-width gives west 176.5 and east -178.5.
            double westBound = Trig.negativePiToPi(m_longitude - lngDelta);
            double eastBound = Trig.negativePiToPi(m_longitude + lngDelta);
            // The end points' cells are clipped at the poles. A point at -90 degrees with a 5
            // degree step gets a cell only 2.5 degrees tall, and so a smaller area.
            double southBound = Math.max(latitude - halfDeltaLat, -(Math.PI / 2.0));

            double northBound = Math.min(latitude + halfDeltaLat, Math.PI / 2.0);

            // The stored longitude is never range checked, so it is wrapped here. A setting of 270
            // degrees yields points at -90 degrees.
            double longitude = Trig.negativePiToPi(m_longitude);

            Cartographic positionCarto = new Cartographic(longitude, latitude, getHeightRelativeToSurface(longitude, latitude));

            PointCartographic position = new PointCartographic(getCentralBody(), positionCarto);

            double area = shape.computeSurfaceArea(westBound, southBound, eastBound, northBound);

            double weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;

            if (getSaveGridCell()) {
                // Corners go northwest, northeast, southeast, southwest, and each takes its own
                // height from getHeightRelativeToSurface.
                EllipsoidSurfaceRegionCoverageGridCell cell = new EllipsoidSurfaceRegionCoverageGridCell(
                    ArrayHelper.arrayAsList(new Cartographic[] {
                        new Cartographic(westBound, northBound, getHeightRelativeToSurface(westBound, northBound)),
                        new Cartographic(eastBound, northBound, getHeightRelativeToSurface(eastBound, northBound)),
                        new Cartographic(eastBound, southBound, getHeightRelativeToSurface(eastBound, southBound)),
                        new Cartographic(westBound, southBound, getHeightRelativeToSurface(westBound, southBound))
                        }),
                    area,
                    shape);

                points.add(new CoverageGridPoint(position, Scalar.toScalar(weight), cell, getReferenceFrame(), getCentralBody()));

            } else {
                points.add(new CoverageGridPoint(position, Scalar.toScalar(weight), getReferenceFrame(), getCentralBody()));
            }

            // a zero-width latitude range yields a single point
            if (latDelta <= 0.0) {
                break;
            }
        }

        return points;
    }

}
