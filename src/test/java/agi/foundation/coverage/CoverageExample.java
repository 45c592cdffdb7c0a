package agi.foundation.coverage;

import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coverage.figureofmerit.CoverageTime;
import agi.foundation.coverage.figureofmerit.NumberOfAssets;
import agi.foundation.coverage.figureofmerit.RevisitTime;
import agi.foundation.geometry.discrete.LatitudeBoundsCoverageGrid;
import agi.foundation.platforms.Platform;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;

/**
 * Example of a caller: the coverage of a band of Earth around the equator by two vehicles
 * moving eastward above it, over three hours.
 * <p>
 * Run as it is, it stops at the Spatial library's licence check, which refuses outside the
 * tests: no licence ships with this project.
 */
public final class CoverageExample
{
    private CoverageExample()
    {
    }

    /**
     * Computes and prints the coverage.
     * @param args Not used.
     */
    public static void main(String[] args)
    {
        CentralBody earth = CentralBodiesFacet.getFromContext().getEarth();
        JulianDate start = new JulianDate(2451545, 0.0);
        JulianDate stop = start.add(new Duration(0, 3 * 3600.0));

        // Grid points 10 degrees apart between 10 degrees south and 10 degrees north.
        double degree = Math.PI / 180.0;
        LatitudeBoundsCoverageGrid grid = new LatitudeBoundsCoverageGrid(earth, -10 * degree, 10 * degree, 10 * degree);
        ParameterizedSpatiallyPartitionedCoverageDefinition coverage = new ParameterizedSpatiallyPartitionedCoverageDefinition(grid, true);

        // Two vehicles at 800 km, half a turn apart, each seeing the ground within 2000 km.
        for (int i = 0; i < 2; i++)
        {
            CircularPathPoint path = new CircularPathPoint(earth.getShape(), start, i * Math.PI, 0.0, 800000.0, 0.0011);
            Platform vehicle = new Platform();
            vehicle.setName("Vehicle " + (i + 1));
            vehicle.setLocationPoint(path);
            coverage.addAsset(vehicle, new RangeAccessQuery(path, 2000000.0));
        }

        CoverageResults results = coverage.computeCoverageOverTheGrid(start, stop);
        for (CoverageGridPointWithResults point : results.getGridPoints())
        {
            CoverageQueryResult result = point.getAssetCoverage();
            Cartographic location = earth.getShape().cartesianToCartographic(
                    point.getCoverageGridPoint().getPosition().getEvaluator().evaluate(start));
            System.out.printf("longitude %.1f, latitude %.1f: %.1f %% covered, maximum revisit %.0f s, at most %d assets%n",
                    location.getLongitude() / degree, location.getLatitude() / degree, CoverageTime.percentCoverageTime(result),
                    RevisitTime.maximumRevisitTime(result), NumberOfAssets.maximumNumberOfAssets(result));
            System.out.println("  covered: " + result.getSatisfactionIntervals());
        }
    }
}
