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
 * Represents a central body coverage grid spaced by latitude and longitude.
 */
public class LatitudeBoundsCoverageGrid extends CentralBodyCoverageGrid {
        /**
         * Gets or sets the  latitude grid spacing in radians.
         */
    private double m_resolution;

    /**
     * Gets or sets the minimum latitude value in radians
     */
    private double m_minimumLatitude;

    /**
     * Gets or sets the maximum latitude value in radians
     */
    private double m_maximumLatitude;

    /**
     * Gets or sets a value that determines if the weight of each point
     * in the grid is calculated as 1.0 or as the surface area covered by the point. The default is
     * true.
     */
    private boolean useCellSurfaceAreaForWeight;
    /**
     * Gets or sets a value indicating whether the full grid cell
     * geometry should be saved for each grid point. The default is true.
     */
    private boolean saveGridCell;

    /**
     * Initializes a new instance of the
     * {@link LatitudeBoundsCoverageGrid} class.
     */
    public LatitudeBoundsCoverageGrid() {
        // Defaults are assigned directly, bypassing initialize. The central body is the Earth from
        // the current context.
        super(CentralBodiesFacet.getFromContext().getEarth());
        m_minimumLatitude = Trig.degreesToRadians(-60.0);
        m_maximumLatitude = Trig.degreesToRadians(60.0);
        m_resolution = Trig.degreesToRadians(5.0);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }
    /**
     * Initializes a new instance of the
     * {@link LatitudeBoundsCoverageGrid} class.
     *
     * @param centralBody
     * The central body over which the grid is created.
     *
     * @param minimumLatitude
     * The minimum latitude value in radians
     *
     * @param maximumLatitude
     * The maximum latitude value in radians
     *
     * @param resolution
     * The latitude grid spacing in radians.
     */
    public LatitudeBoundsCoverageGrid(@Nonnull CentralBody centralBody, double minimumLatitude, double maximumLatitude, double resolution) {
        super(centralBody);
        // initialize checks each bound against -PI/2 to PI/2 and the resolution for being
        // positive. It does not check that the minimum is below the maximum; generateGridPoints
        // does that.
        initialize(minimumLatitude, maximumLatitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }
    /**
     * Initializes a new instance of the
     * {@link LatitudeBoundsCoverageGrid} class.
     *
     * @param terrainProvider
     * The reference Terrain.
     * @param minimumLatitude
     * The minimum latitude value in radians
     * @param maximumLatitude
     * The maximum latitude value in radians
     * @param resolution
     * The latitude grid spacing in radians.
     */
    public LatitudeBoundsCoverageGrid(@Nonnull TerrainProvider terrainProvider, double minimumLatitude, double maximumLatitude, double resolution) {
        super(terrainProvider);
        initialize(minimumLatitude, maximumLatitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }
    /**
     * Initializes a new instance of the
     * {@link LatitudeBoundsCoverageGrid} class.
     *
     * @param terrainProvider
     * The reference Terrain.
     * @param centralBody
     * The central body over which the grid is created.
     * @param minimumLatitude
     * The minimum latitude value in radians
     * @param maximumLatitude
     * The maximum latitude value in radians
     * @param resolution
     * The latitude grid spacing in radians.
     */
    public LatitudeBoundsCoverageGrid(@Nonnull TerrainProvider terrainProvider, @Nonnull CentralBody centralBody, double minimumLatitude, double maximumLatitude, double resolution) {
        super(centralBody, terrainProvider);
        initialize(minimumLatitude, maximumLatitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Validates and stores the latitude bounds and the resolution.
     */
    private final void initialize(double minimumLatitude, double maximumLatitude, double resolution) {
        if (minimumLatitude < -Math.PI / 2.0 || minimumLatitude > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("minimumLatitude", Localization.getLatitudeOutOfRange());
        }

        if (maximumLatitude < -Math.PI / 2.0 || maximumLatitude > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("maximumLatitude", Localization.getLatitudeOutOfRange());
        }

        if (resolution <= 0.0) {
            throw new ArgumentOutOfRangeException("resolution", PropertyInvalidException.PropertyMustBePositive);
        }

        m_minimumLatitude = minimumLatitude;
        m_maximumLatitude = maximumLatitude;
        m_resolution = resolution;
    }

    /**
     * Gets or sets the minimum latitude value in radians
     *
     * @exception ArgumentOutOfRangeException value is less than -PI / 2 or greater than PI / 2.
     */
    public final double getMinimumLatitude() {
        return m_minimumLatitude;
    }

    /**
     * Only the range is checked here, not the order against the maximum, so the bounds can be set
     * one at a time in either order.
     */
    public final void setMinimumLatitude(final double value) {
        if (value < -Math.PI / 2.0 || value > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("value", Localization.getLatitudeOutOfRange());
        }

        m_minimumLatitude = value;
    }

    /**
     * Gets or sets the maximum latitude value in radians.
     */
    public final double getMaximumLatitude() {
        return m_maximumLatitude;
    }

    public final void setMaximumLatitude(final double value) {
        if (value < -Math.PI / 2.0 || value > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("value", Localization.getLatitudeOutOfRange());
        }

        m_maximumLatitude = value;
    }

    /**
     * Gets or sets the latitude grid spacing in radians.
     *
     * @exception ArgumentOutOfRangeException value is less than or equal to zero.
     */
    public final double getResolution() {
        return m_resolution;
    }

    public final void setResolution(final double value) {
        if (value <= 0.0) {
            throw new ArgumentOutOfRangeException("value", PropertyInvalidException.PropertyMustBePositive);
        }

        m_resolution = value;
    }

    /**
     * Gets or sets a value that determines if the weight of each point
     * in the grid is calculated as 1.0 or as the surface area covered by the point. The default is
     * true.
     */
    public final boolean getUseCellSurfaceAreaForWeight() {
        return useCellSurfaceAreaForWeight;
    }

    public final void setUseCellSurfaceAreaForWeight(final boolean value) {
        useCellSurfaceAreaForWeight = value;
    }

    /**
     * Gets or sets a value indicating whether the full grid cell
 geometry should be saved for each grid point. The default is true.
     */
    public final boolean getSaveGridCell() {
        return saveGridCell;
    }

    public final void setSaveGridCell(final boolean value) {
        saveGridCell = value;
    }

    /**
     * Generates the coverage grid points.
     *
     * @return Returns the collection of points in the grid.
     */
    @Override
    public List<CoverageGridPoint> generateGridPoints() {
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");
        PropertyInvalidException.validateNonNull(getReferenceFrame(), "ReferenceFrame");

            // Order is checked only here because the setters let the bounds cross in between.
            // Equal bounds pass, but then the row spacing is zero and the row loop never runs, so
            // the result is an empty list.
            if (m_minimumLatitude > m_maximumLatitude) {
            throw new IllegalStateException(Localization.getMaximumLatitudeMustBeGreaterThanMinimumLatitude());
        }

        // The terrain's shape must be the very same Ellipsoid instance as the central body's,
        // since references are compared, not values.
        if (getReferenceTerrain() != null && getReferenceTerrain().getShape() != getCentralBody().getShape()) {
            throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
        }

        List<CoverageGridPoint> grid = new ArrayList<CoverageGridPoint>();

        Ellipsoid shape = getCentralBody().getShape();

        double deltaLat = m_maximumLatitude - m_minimumLatitude;
        double twoPi = Math.PI * 2.0;
        // Rounds the row count to the nearest whole number. For a 120-degree span at 5 degrees
        // this gives 24 rows; for 122 degrees, 24.4 + 0.5 truncates to 24.
        int numLatRows = (int)(deltaLat / m_resolution + 0.5);

        // A span under half the resolution rounds to zero rows. Forcing one avoids dividing by
        // zero below.
        if (numLatRows < 1) {
            numLatRows = 1;
        }

        double actualLatSpacing = deltaLat / numLatRows;
        // If rounding went down, the spacing would exceed the resolution, so one more row is used:
        // 122/24 = 5.08 degrees becomes 122/25 = 4.88. After this the spacing never exceeds the
        // resolution.
        if (actualLatSpacing > m_resolution) {
            actualLatSpacing = deltaLat / (numLatRows + 1);
        }

        // Row centres sit half a spacing inside each bound, so -60 to 60 at 5 degrees gives
        // centres -57.5 through 57.5. The 1e-10 margin keeps accumulated rounding from adding a
        // row centred on the maximum.
        for (double lat = m_minimumLatitude + (actualLatSpacing / 2.0); lat < m_maximumLatitude - 1e-10; lat += actualLatSpacing) {
            double scaleLon = Math.abs(Math.cos(lat));

            // Per row, we want the same longitudinal spacing that we have for latitude.
            // We'll do our best to divide 0-twoPi into numLonColumns points...

            // At the equator, the longitude spacing equals the resolution.
            double lonSpacing = m_resolution / scaleLon;
            // Longitude spacing widens by 1/cos(lat) so cells keep roughly the resolution as
            // ground width. At 57.5 degrees with a 5-degree resolution, 5 / 0.537 = 9.31 degrees
            // and 360 / 9.31 + 0.5 = 39.2, so 39 columns.
            int numLonColumns = (int)(twoPi / lonSpacing + 0.5);

            // Rounding can give zero columns near the poles or with a large resolution, so clamp
            // to one.
            if (numLonColumns < 1) {
                numLonColumns = 1;
            }

            // Use at least two columns when the resolution exceeds half a revolution.
            if (numLonColumns < 2 && m_resolution > Math.PI) {
                numLonColumns = 2;
            }

            // Columns divide the full circle exactly, so the antimeridian cell plus the loop cells
            // tile the row with no gap, e.g. 360/39 = 9.23 degrees.
            double actualLonSpacing = twoPi / numLonColumns;

            double halfLonSpacing = actualLonSpacing / 2.0;
            double halfLatSpacing = actualLatSpacing / 2.0;

            // Handle the -180 point on a row specially. Remember, we want an evenly spaced grid in terms of lat/long,
            // but the grid cells will be different surface areas at different latitudes, so -180 and 180 are on different cells.
            double westLon = Trig.negativePiToPi(-Math.PI - halfLonSpacing);
            // The west edge wraps to just below PI, so this cell straddles the antimeridian with
            // west greater than east.
            double eastLon = Trig.negativePiToPi(-Math.PI + halfLonSpacing);
            // Clamping keeps cell edges within the valid latitude range.
            double southLat = Math.max(lat - halfLatSpacing, -Math.PI / 2.0);
            double northLat = Math.min(lat + halfLatSpacing, Math.PI / 2.0);

            double area = shape.computeSurfaceArea(westLon, southLat, eastLon, northLat);
            double weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;
            // This column's centre is placed at longitude PI. The loop below starts one spacing
            // east of -PI, so this longitude is not repeated.
            Cartographic position = new Cartographic(Math.PI, lat, getHeightRelativeToSurface(Math.PI, lat));

            PointCartographic point = new PointCartographic(getCentralBody(), position);

            if (getSaveGridCell()) {
                // Corners run north-west, north-east, south-east, south-west, each at the height
                // relative to the surface at that corner.
                Cartographic[] boundaries = new Cartographic[] {
                    new Cartographic(westLon, northLat, getHeightRelativeToSurface(westLon, northLat)),
                    new Cartographic(eastLon, northLat, getHeightRelativeToSurface(eastLon, northLat)),
                    new Cartographic(eastLon, southLat, getHeightRelativeToSurface(eastLon, southLat)),
                    new Cartographic(westLon, southLat, getHeightRelativeToSurface(westLon, southLat))
                };
                EllipsoidSurfaceRegionCoverageGridCell gridCell = new EllipsoidSurfaceRegionCoverageGridCell(ArrayHelper.arrayAsList(boundaries), area, shape);

                grid.add(new CoverageGridPoint(point, Scalar.toScalar(weight), gridCell, getReferenceFrame(), getCentralBody()));
            } else {
                grid.add(new CoverageGridPoint(point, Scalar.toScalar(weight), getReferenceFrame(), getCentralBody()));
            }

            // The 1e-10 margin stops the loop just short of PI, so each row holds numLonColumns
            // points including the antimeridian one: 1 plus 38 for the 39-column example.
            for (double lon = -Math.PI + actualLonSpacing; lon < Math.PI - 1e-10; lon += actualLonSpacing) {
                double centralLon = Trig.negativePiToPi(lon);

                westLon = Trig.negativePiToPi(lon - halfLonSpacing);
                eastLon = Trig.negativePiToPi(lon + halfLonSpacing);
                southLat = Math.max(lat - halfLatSpacing, -Math.PI / 2.0);
                northLat = Math.min(lat + halfLatSpacing, Math.PI / 2.0);

                area = shape.computeSurfaceArea(westLon, southLat, eastLon, northLat);

                position = new Cartographic(centralLon, lat, getHeightRelativeToSurface(centralLon, lat));
                weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;
                point = new PointCartographic(getCentralBody(), position);

                if (getSaveGridCell()) {
                    Cartographic[] boundaries = new Cartographic[] {
                        new Cartographic(westLon, northLat, getHeightRelativeToSurface(westLon, northLat)),
                        new Cartographic(eastLon, northLat, getHeightRelativeToSurface(eastLon, northLat)),
                        new Cartographic(eastLon, southLat, getHeightRelativeToSurface(eastLon, southLat)),
                        new Cartographic(westLon, southLat, getHeightRelativeToSurface(westLon, southLat))
                    };
                    EllipsoidSurfaceRegionCoverageGridCell gridCell = new EllipsoidSurfaceRegionCoverageGridCell(ArrayHelper.arrayAsList(boundaries), area, shape);

                    grid.add(new CoverageGridPoint(point, Scalar.toScalar(weight), gridCell, getReferenceFrame(), getCentralBody()));
                } else {
                    grid.add(new CoverageGridPoint(point, Scalar.toScalar(weight), getReferenceFrame(), getCentralBody()));
                }
            }
        }

        return grid;
    }
}
