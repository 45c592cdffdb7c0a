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
 * Represents a central body coverage grid spaced by longitude.
 */
public class LatitudeLineCoverageGrid extends CentralBodyCoverageGrid {
        /**
         * Gets or sets the latitude of the grid line in radians.
         */
    private double m_latitude;

    /**
     * Gets or sets the minimum longitude value in radians.
     */
    private double m_minimumLongitude;

    /**
     * Gets or sets the maximum longitude value in radians.
     */
    private double m_maximumLongitude;

    /**
     * Gets or sets the longitude grid spacing in radians.
     *
     * @exception ArgumentOutOfRangeException value is less than or equal to zero.
     */
    private double m_resolution;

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
     * {@link LatitudeLineCoverageGrid} class.
     */
    public LatitudeLineCoverageGrid() {
        // Only the longitude bounds and resolution are set. The latitude keeps its field default
        // of 0.0, so the line lies on the equator.
        super(CentralBodiesFacet.getFromContext().getEarth());
        m_minimumLongitude = -Math.PI;
        m_maximumLongitude = Math.PI;
        m_resolution = Trig.degreesToRadians(5.0);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }
    /**
     * Initializes a new instance of the
     * {@link LatitudeLineCoverageGrid} class.
     *
     * @param centralBody
     * The central body over which the grid is created.
     * @param latitude
     * The latitude of the grid line in radians.
     * @param resolution
     * The longitude grid spacing in radians.
     */
    public LatitudeLineCoverageGrid(@Nonnull CentralBody centralBody, double latitude, double minimumLongitude, double maximumLongitude, double resolution) {
        super(centralBody);
        initialize(latitude, minimumLongitude, maximumLongitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }
    /**
     * Initializes a new instance of the
     * {@link LatitudeLineCoverageGrid} class.
     *
     * @param terrainProvider
     * The reference Terrain.
     * @param centralBody
     * The central body over which the grid is created.
     * @param latitude
     * The latitude of the grid line in radians.
     * @param resolution
     * The longitude grid spacing in radians.
     */
    public LatitudeLineCoverageGrid(@Nonnull TerrainProvider terrainProvider, @Nonnull CentralBody centralBody, double latitude, double minimumLongitude, double maximumLongitude, double resolution) {
        super(centralBody, terrainProvider);
        initialize(latitude, minimumLongitude, maximumLongitude, resolution);

        setSaveGridCell(true);
        setUseCellSurfaceAreaForWeight(true);
    }

    /**
     * Validates and stores the latitude, the longitude bounds and the resolution.
     * A longitude span of a full revolution or more is stored as -PI to PI.
     */
    private final void initialize(double latitude, double minimumLongitude, double maximumLongitude, double resolution) {
        if (latitude < -Math.PI / 2.0 || latitude > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("latitude", Localization.getLatitudeOutOfRange());
        }

        if (resolution <= 0.0) {
            throw new ArgumentOutOfRangeException("resolution", PropertyInvalidException.PropertyMustBePositive);
        }

        m_latitude = latitude;

        // Only this constructor path collapses wide spans; the longitude setters store any value
        // as given.
        if (Math.abs(maximumLongitude - minimumLongitude) >= Math.PI * 2.0) {
            m_minimumLongitude = -Math.PI;
            m_maximumLongitude = Math.PI;
        } else {
            m_minimumLongitude = minimumLongitude;
            m_maximumLongitude = maximumLongitude;
        }

        m_resolution = resolution;
    }

    /**
     * Gets or sets the latitude of the grid line in radians
     */
    public final double getLatitude() {
        return m_latitude;
    }

    public final void setLatitude(final double value) {
        if (value < -Math.PI / 2.0 || value > Math.PI / 2.0) {
            throw new ArgumentOutOfRangeException("value", Localization.getLatitudeOutOfRange());
        }

        m_latitude = value;
    }

    /**
     * Gets or sets the minimum longitude value in radians.
     */
    public final double getMinimumLongitude() {
        return m_minimumLongitude;
    }

    /**
     * There is no range check or collapsing here. generateGridPoints normalizes both bounds before
     * use.
     */
    public final void setMinimumLongitude(final double value) {
        m_minimumLongitude = value;
    }

    /**
     * Gets or sets the maximum longitude value in radians.
     */
    public final double getMaximumLongitude() {
        return m_maximumLongitude;
    }

    public final void setMaximumLongitude(final double value) {
        m_maximumLongitude = value;
    }

    /**
     * Gets or sets the longitude grid spacing in radians.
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

            // The terrain's shape must be the very same Ellipsoid instance as the central body's,
            // since references are compared, not values.
            if (getReferenceTerrain() != null && getReferenceTerrain().getShape() != getCentralBody().getShape()) {
            throw new IllegalStateException(Localization.getReferenceShapeMustMatch());
        }

        List<CoverageGridPoint> grid = new ArrayList<CoverageGridPoint>();

        Ellipsoid shape = getCentralBody().getShape();

        // Cells reach a full resolution north and south of the line, not half, clamped at the
        // poles, so their height is twice the resolution.
        double south = Math.max(m_latitude - m_resolution, -Math.PI / 2.0);
        double northLat = Math.min(m_latitude + m_resolution, Math.PI / 2.0);
        double minimumLongitude = Trig.negativePiToPi(m_minimumLongitude);
        double maximumLongitude = Trig.negativePiToPi(m_maximumLongitude);

        // Make sure the maximum longitude is greater than the minimum longitude before
        // we do the spacing calculations.
        while (maximumLongitude <= minimumLongitude) {
            // Adding whole turns makes the span run eastward from the minimum: 170 to -170 degrees
            // becomes 170 to 190, a 20-degree span. Bounds that are equal after normalizing become
            // a full revolution.
            maximumLongitude += Math.PI * 2.0;
        }

        double deltaLon = maximumLongitude - minimumLongitude;
        // Rounds to the nearest count. Under half a resolution this is zero, the division below
        // gives infinity, and the check after it then uses one spacing equal to the whole span.
        int numLonColumns = (int)(deltaLon / m_resolution + 0.5);
        double actualLonSpacing = deltaLon / numLonColumns;

        // Adding a column when rounding went down keeps the spacing within the resolution: 22
        // degrees at 5 gives 4 columns of 5.5, replaced by 5 of 4.4.
        if (actualLonSpacing > m_resolution) {
            actualLonSpacing = deltaLon / (numLonColumns + 1);
        }

        // Each point's cell extends half a spacing either side, so the end cells reach half a
        // spacing past the bounds.
        double halfSpacing = actualLonSpacing / 2.0;

        // The 1e-10 margin includes the maximum itself, so a span cut into n spacings yields n + 1
        // points; 22 degrees at 4.4 gives 6. A full revolution ends on its first point again, so
        // there the maximum is left out and n spacings yield n points.
        double lastLon = deltaLon < 2.0 * Math.PI - 1e-10 ? maximumLongitude : maximumLongitude - actualLonSpacing;
        for (double lon = minimumLongitude; lon < lastLon + 1e-10; lon += actualLonSpacing) {
            // lon can exceed PI after the wrap adjustment above, so it is normalized back for the
            // position and cell edges.
            double centralLon = Trig.negativePiToPi(lon);
            double westLon = Trig.negativePiToPi(lon - halfSpacing);
            double eastLon  = Trig.negativePiToPi(lon + halfSpacing);

            Cartographic position = new Cartographic(centralLon, m_latitude, getHeightRelativeToSurface(centralLon, m_latitude));
            PointCartographic point = new PointCartographic(getCentralBody(), position);

            // A cell crossing the antimeridian has west greater than east after normalizing.
            double area = shape.computeSurfaceArea(westLon, south, eastLon, northLat);
            double weight = getUseCellSurfaceAreaForWeight() ? area : 1.0;

            if (getSaveGridCell()) {
                Cartographic[] boundaries = new Cartographic[] {
                    new Cartographic(westLon, northLat, getHeightRelativeToSurface(westLon, northLat)),
                    new Cartographic(eastLon, northLat, getHeightRelativeToSurface(eastLon, northLat)),
                    new Cartographic(eastLon, south, getHeightRelativeToSurface(eastLon, south)),
                    new Cartographic(westLon, south, getHeightRelativeToSurface(westLon, south))
                };
                EllipsoidSurfaceRegionCoverageGridCell gridCell = new EllipsoidSurfaceRegionCoverageGridCell(ArrayHelper.arrayAsList(boundaries), area, shape);

                grid.add(new CoverageGridPoint(point, Scalar.toScalar(weight), gridCell, getReferenceFrame(), getCentralBody()));
            } else {
                grid.add(new CoverageGridPoint(point, Scalar.toScalar(weight), getReferenceFrame(), getCentralBody()));
            }
        }

        return grid;
    }
}
