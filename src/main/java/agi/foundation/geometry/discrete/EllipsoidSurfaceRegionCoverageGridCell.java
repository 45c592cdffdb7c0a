package agi.foundation.geometry.discrete;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.geometry.shapes.EllipsoidComplexSurfaceCurve;
import agi.foundation.geometry.shapes.EllipsoidSurfaceCurve;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link ICoverageGridCell} used
 * to describe area elements on the surface of a {@link Ellipsoid}, holding the area in square length units
 * enclosed by the {@link EllipsoidSurfaceCurve} created from the specified list of {@link Cartographic} locations.
 */
public class EllipsoidSurfaceRegionCoverageGridCell implements ICoverageGridCell {
    /**
     * Initializes a new instance of {@link EllipsoidSurfaceRegionCoverageGridCell}.
     *
     * @param gridBoundaryVertices The location of each boundary vertex.
     * @param area The area enclosed by all of the boundary vertices, in square length units.
     * @param shape The ellipsoid surface to which this applies.
     */
    public EllipsoidSurfaceRegionCoverageGridCell(@Nonnull Collection<Cartographic> gridBoundaryVertices, double area, @Nonnull Ellipsoid shape) {
        // Arguments are checked in this order, and all of them before the license check. An area
        // of exactly zero is accepted.
        if (gridBoundaryVertices == null) {
            throw new ArgumentNullException("gridBoundaryVertices");
        }

        if (area < 0) {
            throw new ArgumentOutOfRangeException("area", Localization.getAreaCannotBeNegative());
        }

        if (shape == null) {
            throw new ArgumentNullException("shape");
        }

        // Three vertices is the smallest boundary that can enclose an area. The count is taken
        // before the boundary is closed, so the repeated first vertex does not count toward it.
        if (gridBoundaryVertices.size() < 3) {
            throw new ArgumentException(Localization.getThreeBoundaryVerticesMinimum());
        }

        ComponentLibrary.getSpatial().validateLicense();

        // The stored list keeps the vertices as given, without the closing vertex. Later changes
        // to the caller's collection do not reach it.
        m_gridCellBoundaryVertices = new ArrayList<Cartographic>(gridBoundaryVertices);

        this.m_area = area;
        ArrayList<Cartographic> vertices = new ArrayList<Cartographic>(gridBoundaryVertices);
        // Manually close the boundary
        vertices.add(m_gridCellBoundaryVertices.get(0));
        // The curve is built from a separate list that repeats the first vertex at the end.
        // Because of this, the list returned by getGridCellBoundaryVertices and the curve do not
        // share storage.
        m_gridCellBoundary = EllipsoidComplexSurfaceCurve.createRhumbLine(shape, vertices);
    }

    /**
     * Returns scalar measurements associated with this grid cell.
     *
     * @param time The time of interest.
     * @param measurementType The measurement to return.
     * 1: Returns the length of the perimeter of the grid cell.
     * 2: Returns the area of the grid cell.
     *
     * @return The scalar measurement associated with this grid cell or {@code null} if there is no such measure
     */
    @Nullable
    @Override
    public Double scalarMeasure(@Nonnull JulianDate time, int measurementType) {
         // Surface distance of the boundary
         if (measurementType == 1)
         {
             // This is measured along the closed rhumb-line curve, so it includes the segment from
             // the last vertex back to the first.
             return m_gridCellBoundary.getSurfaceDistance();
         }
         // Area
         if (measurementType == 2)
         {
             return m_area;
         }

         // Any other measurement type gives null. ExtrudedCentralBodyCoverageGrid relies on type 2
         // being the area.
         return null;
    }

    /**
     * The location of each boundary vertex.
     * @return The location of each boundary vertex.
     */
    public final List<Cartographic> getGridCellBoundaryVertices() {
        return m_gridCellBoundaryVertices;
    }

    /**
     * The closed curve along the grid cell boundary.
     * @return The closed curve along the grid cell boundary.
     */
    public final EllipsoidSurfaceCurve getGridCellBoundary() {
        return m_gridCellBoundary;
    }

    /**
     * Stores the surface area.
     */
    private double m_area;

    /**
     * Stores the boundary vertices.
     */
    private ArrayList<Cartographic> m_gridCellBoundaryVertices;

    /**
     * Stores the boundary.
     */
    private EllipsoidSurfaceCurve m_gridCellBoundary;
}
