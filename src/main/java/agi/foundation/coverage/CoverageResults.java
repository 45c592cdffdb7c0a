package agi.foundation.coverage;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.compatibility.Func2;
import agi.foundation.compatibility.IterableHelper;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.Scalar;
import agi.foundation.geometry.ScalarSum;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The results of a coverage analysis: the grid points with their computed data and the total
 * weight of all grid points.
 */
public final class CoverageResults {
    /**
     * Initializes a new instance of the {@link CoverageResults} class.
     * @param points The points included in the results.
     */
    public CoverageResults(@Nonnull List<CoverageGridPointWithResults> points) {
        // The total weight is built from the weights present in the list now. Points added to the
        // list later are not summed.
        this(createTotalWeightScalar(points), points);
    }

    /**
     * Initializes a new instance of the {@link CoverageResults} class.
     * @param totalWeight The total weight of all grid points.
     * @param points The points included in the results.
     */
    public CoverageResults(Scalar totalWeight, List<CoverageGridPointWithResults> points) {
        // The private copying constructor skips this check, because it only derives results from
        // an existing instance.
        ComponentLibrary.getSpatial().validateLicense();
        this.m_totalWeight = totalWeight;
        // The list is stored as given, so later changes to it by the caller show up in the
        // results.
        this.m_points = points;
    }

    /**
     * Initializes a new instance of the {@link CoverageResults} class by replacing the
     * grid points in another instance.
     * @param other The instance whose values are copied.
     * @param points The grid points.
     */
    private CoverageResults(@Nonnull CoverageResults other, List<CoverageGridPointWithResults> points) {
        // The template and proxy point are carried over so filtered results keep the same internal
        // state as the source.
        this.m_parameterizedGridPointTemplate = other.m_parameterizedGridPointTemplate;
        this.m_proxyPoint = other.m_proxyPoint;
        // The weight is reused rather than recomputed, because filtering rewraps the same grid
        // points and does not change their weights.
        this.m_totalWeight = other.m_totalWeight;
        this.m_points = points;
    }

    @Nonnull
    private static Scalar createTotalWeightScalar(
            @Nonnull List<CoverageGridPointWithResults> points) {
        // Sum the weights of all grid points that have one.
        ScalarSum totalWeight = new ScalarSum();
        totalWeight.getScalarsToAdd().addRange(
                IterableHelper.where(IterableHelper.select(points,
                        new Func2<CoverageGridPointWithResults, Scalar>() {
                            @Override
                            public Scalar invoke(CoverageGridPointWithResults point) {
                                return point.getCoverageGridPoint().getWeight();
                            }
                        }), new Func2<Scalar, Boolean>() {
                    @Override
                    public Boolean invoke(Scalar scalar) {
                        // Points without a weight are left out of the sum. If no point has a
                        // weight, the sum has no terms.
                        return scalar != null;
                    }
                }));

        return totalWeight;
    }

    private List<CoverageGridPointWithResults> m_points;

    /**
     * Gets the points included in the analysis, as well as the computed data for each point.
     * @return The grid point results.
     */
    public final List<CoverageGridPointWithResults> getGridPoints() {
        return m_points;
    }

    private Scalar m_totalWeight;

    /**
     * Gets a scalar giving the total weight of all of the grid points in this collection.
     * @return The total weight.
     */
    public final Scalar getTotalWeight() {
        return m_totalWeight;
    }

    /**
     * Find a grid point most closely matching the requested location. The location is converted
     * to a Cartesian position using the shape of the central body of the first grid point.
     * @param location Where to start searching from.
     * @return The object nearest the location or null if no points are present or the first
     * grid point has no central body.
     */
    @Nullable
    public final CoverageGridPointWithResults findNearestGridPoint(
            @Nonnull Cartographic location) {
        if (m_points.size() == 0) {
            return null;
        }

        // Only the first grid point's central body is consulted. The location is converted with
        // that body's shape even if later points lie on another body.
        CentralBody centralBody = m_points.get(0).getCoverageGridPoint().getCentralBody();
        if (centralBody == null) {
            return null;
        }

        return findNearestGridPoint(centralBody.getShape().cartographicToCartesian(location));
    }

    /**
     * Find a grid point most closely matching the requested location. The search space
     * is a three-dimensional sphere, whose dimensions are X, Y, Z of the coordinate system.
     * The grid point positions are evaluated at the start of the intersection of the
     * availability intervals of all grid point positions.
     * @param location Where to start searching from.
     * @return The object nearest the location or null if no points are present.
     */
    @Nullable
    public final CoverageGridPointWithResults findNearestGridPoint(@Nonnull Cartesian location) {
        TimeIntervalCollection availability = TimeIntervalCollection.getInfinite();
        EvaluatorGroup evaluators = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gp : m_points) {
                // Starting from the infinite collection makes the first intersection yield the
                // first point's own availability. With no points it stays infinite, and the call
                // below returns null anyway.
                availability = availability.intersect(gp.getCoverageGridPoint().getPosition().getEvaluator(evaluators)
                        .getAvailabilityIntervals());
            }
        } finally {
            DisposeHelper.dispose(evaluators);
        }

        // The evaluators above are disposed before this call, so the time search creates its own
        // group. Only the start of the common availability is used, so every point's position is
        // evaluated at one shared instant.
        return findNearestGridPointAtTime(location, availability.getStart());
    }

    /**
     * Find a grid point most closely matching the requested location and time. The search
     * space is a three-dimensional sphere, whose dimensions are X, Y, Z of the coordinate system.
     * @param location Where to start searching from.
     * @param date The date at which to evaluate the grid point positions.
     * @return The object nearest the location or null if no points are present.
     */
    @Nullable
    public final CoverageGridPointWithResults findNearestGridPointAtTime(@Nonnull Cartesian location, @Nonnull JulianDate date) {
        if (m_points.size() == 0) return null;

        CoverageGridPointWithResults result = null;
        // Starting at the largest double lets the first finite distance win. A NaN distance never
        // compares smaller, so if every distance is NaN the result stays null.
        double closestDistance = Double.MAX_VALUE;

        EvaluatorGroup evaluators = new EvaluatorGroup();
        try {
            for (CoverageGridPointWithResults gp : m_points) {
                Cartesian gridPointLocation = gp.getCoverageGridPoint().getPosition().getEvaluator(evaluators).evaluate(date);

                double distance = location.subtract(gridPointLocation).getMagnitude();
                // The strict comparison keeps the earlier point when two points are equally
                // distant.
                if (distance < closestDistance) {
                    closestDistance = distance;
                    result = gp;
                }
            }
        } finally {
            DisposeHelper.dispose(evaluators);
        }

        return result;
    }

    /**
     * Find the grid point closest to location across points at a time sample time.
     *
     * @param location The point used as a reference
     * @param time Retrieve the position of each grid point at time
     * @return The grid point with the minimum distance between the grid position and the location point,
     * or null if no points are present.
     */
    @Nullable
    public final CoverageGridPointWithResults findNearestGridPoint(Point location, @Nonnull JulianDate time) {
        if (m_points.size() == 0) return null;

        CoverageGridPointWithResults result = null;
        double closestDistance = Double.MAX_VALUE;

        EvaluatorGroup evaluators = new EvaluatorGroup();
        try {
            // The location is evaluated once, outside the loop, because it does not depend on the
            // grid point.
            Cartesian locationPosition = location.getEvaluator(evaluators).evaluate(time);

            for (CoverageGridPointWithResults gp : m_points) {
                // Observing each grid point in the location's frame puts both positions in the
                // same frame before they are subtracted.
                var gridPointInLocationFrame = GeometryTransformer.Advanced.observePointInOtherPointsFrame(gp.getCoverageGridPoint().getPosition(), location, evaluators);

                Cartesian gridPointLocation = gridPointInLocationFrame.evaluate(time);

                double distance = gridPointLocation.subtract(locationPosition).getMagnitude();
                // The strict comparison keeps the earlier point on ties. A NaN distance is never
                // chosen.
                if (distance < closestDistance) {
                    closestDistance = distance;
                    result = gp;
                }
            }
        } finally {
            DisposeHelper.dispose(evaluators);
        }

        return result;
    }

    /**
     * Applies a filter to all assets in coverage.
     * @param filter The filter to apply.
     * @return The filtered results.
     */
    @Nonnull
    public final CoverageResults applyFilter(final CoverageFilter filter) {
        ArrayList<CoverageGridPointWithResults> points = IterableHelper.toList(IterableHelper.<CoverageGridPointWithResults, CoverageGridPointWithResults>select(this.m_points, new Func2<CoverageGridPointWithResults, CoverageGridPointWithResults>() {
            @Override
            public CoverageGridPointWithResults invoke(CoverageGridPointWithResults gridPoint) {
                // Each point is rewrapped with its asset coverage filtered, so the returned
                // results hold one entry per original point.
                return new CoverageGridPointWithResults(gridPoint, gridPoint.getAssetCoverage().applyFilter(filter));
            }
        }));

        // The copying constructor keeps this instance's total weight, template and proxy point.
        return new CoverageResults(this, points);
    }

    private IServiceProvider m_parameterizedGridPointTemplate;

    /**
     * Gets the parameterized grid point template.
     * @deprecated Internal use only.
     * @return The grid point template.
     */
    @Deprecated
    @Internal
    public final IServiceProvider getParameterizedGridPointTemplate() {
        return m_parameterizedGridPointTemplate;
    }

    /**
     * Sets the parameterized grid point template.
     * @deprecated Internal use only.
     * @param value The new parameterized grid point template.
     */
    @Deprecated
    @Internal
    public final void setParameterizedGridPointTemplate(IServiceProvider value) {
        m_parameterizedGridPointTemplate = value;
    }

    private ProxyCoveragePoint m_proxyPoint;

    /**
     * Gets the grid point used to proxy all aggregated asset grid points.
     * @deprecated Internal use only.
     * @return The proxy grid point.
     */
    @Deprecated
    @Internal
    public final ProxyCoveragePoint getProxyPoint() {
        return m_proxyPoint;
    }

    /**
     * Sets the proxy grid point.
     * @deprecated Internal use only.
     * @param value The proxy grid point.
     */
    @Deprecated
    @Internal
    public final void setProxyPoint(ProxyCoveragePoint value) {
        m_proxyPoint = value;
    }
}
