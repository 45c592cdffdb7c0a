package agi.foundation.geometry.shapes;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.CartographicExtent;

import javax.annotation.Nonnull;

/**
 * An ellipsoid centred on the origin with its semiaxes along the X, Y and Z axes. Geodetic
 * positions, areas and curves on it treat it as a spheroid: the X semiaxis is the equatorial
 * radius (the Y semiaxis is expected to equal it) and the Z semiaxis is the polar radius.
 */
public class Ellipsoid
{
    /**
     * Initializes a new instance.
     * @param semiaxisX The semiaxis along the X axis: the equatorial radius.
     * @param semiaxisY The semiaxis along the Y axis, expected to equal {@code semiaxisX}.
     * @param semiaxisZ The semiaxis along the Z axis: the polar radius.
     */
    public Ellipsoid(double semiaxisX, double semiaxisY, double semiaxisZ)
    {
        m_semiaxisX = semiaxisX;
        m_semiaxisY = semiaxisY;
        m_semiaxisZ = semiaxisZ;
        m_eccentricitySquared = 1.0 - (semiaxisZ * semiaxisZ) / (semiaxisX * semiaxisX);

        // Coefficients of the meridian arc length series in the third flattening n (Helmert).
        double n = (semiaxisX - semiaxisZ) / (semiaxisX + semiaxisZ);
        double n2 = n * n;
        double n3 = n2 * n;
        double n4 = n3 * n;
        double a0 = 1.0 + n2 / 4.0 + n4 / 64.0;
        m_rectifyingRadius = semiaxisX / (1.0 + n) * a0;
        m_arcCoefficients = new double[] {
            -1.5 * (n - n3 / 8.0) / a0,
            15.0 / 16.0 * (n2 - n4 / 4.0) / a0,
            -35.0 / 48.0 * n3 / a0,
            315.0 / 512.0 * n4 / a0
        };
        m_inverseArcCoefficients = new double[] {
            1.5 * n - 27.0 / 32.0 * n3,
            21.0 / 16.0 * n2 - 55.0 / 32.0 * n4,
            151.0 / 96.0 * n3,
            1097.0 / 512.0 * n4
        };
    }

    /** Gets the semiaxis along the X axis: the equatorial radius. */
    public final double getSemiaxisX()
    {
        return m_semiaxisX;
    }

    /** Gets the semiaxis along the Y axis. */
    public final double getSemiaxisY()
    {
        return m_semiaxisY;
    }

    /** Gets the semiaxis along the Z axis: the polar radius. */
    public final double getSemiaxisZ()
    {
        return m_semiaxisZ;
    }

    /**
     * Converts a geodetic position to a Cartesian position in the ellipsoid's axes.
     * @param cartographic The longitude, geodetic latitude (radians) and height above the surface.
     * @return The Cartesian position.
     */
    @Nonnull
    public final Cartesian cartographicToCartesian(@Nonnull Cartographic cartographic)
    {
        double a2 = m_semiaxisX * m_semiaxisX;
        double b2 = m_semiaxisZ * m_semiaxisZ;
        double cosLat = Math.cos(cartographic.getLatitude());
        double sinLat = Math.sin(cartographic.getLatitude());
        // Prime vertical radius of curvature.
        double n = a2 / Math.sqrt(a2 * cosLat * cosLat + b2 * sinLat * sinLat);
        double h = cartographic.getHeight();
        double horizontal = (n + h) * cosLat;
        return new Cartesian(horizontal * Math.cos(cartographic.getLongitude()),
                horizontal * Math.sin(cartographic.getLongitude()),
                (n * b2 / a2 + h) * sinLat);
    }

    /**
     * Converts a Cartesian position in the ellipsoid's axes to a geodetic position. The latitude
     * and height are those of the nearest point on the surface, found to full precision for any
     * position, including positions on the polar axis (latitude +-pi/2, longitude 0) and inside the
     * ellipsoid.
     * @param cartesian The Cartesian position.
     * @return The longitude, geodetic latitude (radians) and height above the surface.
     */
    @Nonnull
    public final Cartographic cartesianToCartographic(@Nonnull Cartesian cartesian)
    {
        double a = m_semiaxisX;
        double b = m_semiaxisZ;
        double p = Math.hypot(cartesian.getX(), cartesian.getY());
        double z = Math.abs(cartesian.getZ());

        // Nearest point (surfaceP, surfaceZ) on the meridian ellipse, in the first quadrant.
        double surfaceP;
        double surfaceZ;
        if (a >= b)
        {
            double[] nearest = nearestPointOnEllipse(a, b, p, z);
            surfaceP = nearest[0];
            surfaceZ = nearest[1];
        }
        else
        {
            double[] nearest = nearestPointOnEllipse(b, a, z, p);
            surfaceP = nearest[1];
            surfaceZ = nearest[0];
        }

        // The surface normal there gives the geodetic latitude; the offset along it, the height.
        double normalP = surfaceP / (a * a);
        double normalZ = surfaceZ / (b * b);
        double normalLength = Math.hypot(normalP, normalZ);
        normalP /= normalLength;
        normalZ /= normalLength;
        double latitude = Math.atan2(normalZ, normalP);
        double height = (p - surfaceP) * normalP + (z - surfaceZ) * normalZ;
        if (cartesian.getZ() < 0.0)
        {
            latitude = -latitude;
        }
        return new Cartographic(Math.atan2(cartesian.getY(), cartesian.getX()), latitude, height);
    }

    /**
     * Computes the exact area of a longitude-latitude box on the surface.
     * @param westLongitude The western longitude, in radians.
     * @param southLatitude The southern geodetic latitude, in radians.
     * @param eastLongitude The eastern longitude, in radians.
     * @param northLatitude The northern geodetic latitude, in radians, not less than the southern one.
     * @return The area, in square units of the semiaxes. The box runs east from the western to the
     * eastern longitude: when the west longitude is greater than or equal to the east longitude,
     * it crosses the antimeridian and its span is {@code east - west + 2 pi} (equal longitudes
     * give a full turn).
     */
    public final double computeSurfaceArea(double westLongitude, double southLatitude, double eastLongitude, double northLatitude)
    {
        double span = eastLongitude - westLongitude;
        if (span <= 0.0)
        {
            span += 2.0 * Math.PI;
        }
        double b = m_semiaxisZ;
        return span * b * b / 2.0
                * (authalicFunction(Math.sin(northLatitude)) - authalicFunction(Math.sin(southLatitude)));
    }

    /**
     * Computes the exact area of a longitude-latitude box on the surface, as
     * {@link #computeSurfaceArea(double, double, double, double)} does.
     * @param extent The box.
     * @return The area, in square units of the semiaxes.
     */
    public final double computeSurfaceArea(@Nonnull CartographicExtent extent)
    {
        return computeSurfaceArea(extent.getWestLongitude(), extent.getSouthLatitude(),
                extent.getEastLongitude(), extent.getNorthLatitude());
    }

    @Nonnull
    @Override
    public String toString()
    {
        return "Ellipsoid(" + m_semiaxisX + ", " + m_semiaxisY + ", " + m_semiaxisZ + ")";
    }

    /**
     * Gets the length of the meridian arc from the equator to a geodetic latitude (negative south
     * of the equator).
     */
    final double meridianArcLength(double latitude)
    {
        double[] c = m_arcCoefficients;
        return m_rectifyingRadius * (latitude
                + c[0] * Math.sin(2.0 * latitude) + c[1] * Math.sin(4.0 * latitude)
                + c[2] * Math.sin(6.0 * latitude) + c[3] * Math.sin(8.0 * latitude));
    }

    /** Gets the geodetic latitude at a meridian arc length from the equator. */
    final double latitudeAtMeridianArcLength(double arcLength)
    {
        double mu = arcLength / m_rectifyingRadius;
        double[] c = m_inverseArcCoefficients;
        double latitude = mu + c[0] * Math.sin(2.0 * mu) + c[1] * Math.sin(4.0 * mu)
                + c[2] * Math.sin(6.0 * mu) + c[3] * Math.sin(8.0 * mu);
        // One Newton step on the meridian radius of curvature removes the series' truncation error.
        double a2 = m_semiaxisX * m_semiaxisX;
        double b2 = m_semiaxisZ * m_semiaxisZ;
        double cosLat = Math.cos(latitude);
        double sinLat = Math.sin(latitude);
        double w2 = a2 * cosLat * cosLat + b2 * sinLat * sinLat;
        double meridianRadius = a2 * b2 / (w2 * Math.sqrt(w2));
        return latitude + (arcLength - meridianArcLength(latitude)) / meridianRadius;
    }

    /** Gets the isometric latitude of a geodetic latitude (infinite at the poles). */
    final double isometricLatitude(double latitude)
    {
        double s = Math.sin(latitude);
        return atanh(s) - m_eccentricitySquared * atanhOfEccentricityTimes(s);
    }

    /** Gets the radius of the parallel at a geodetic latitude. */
    final double parallelRadius(double latitude)
    {
        double a2 = m_semiaxisX * m_semiaxisX;
        double b2 = m_semiaxisZ * m_semiaxisZ;
        double cosLat = Math.cos(latitude);
        double sinLat = Math.sin(latitude);
        return a2 * Math.abs(cosLat) / Math.sqrt(a2 * cosLat * cosLat + b2 * sinLat * sinLat);
    }

    /**
     * The function q(s) of s = sin(latitude) whose difference, times the longitude span and
     * b^2 / 2, is the area of a band: s / (1 - e^2 s^2) + atanh(e s) / e.
     */
    private double authalicFunction(double s)
    {
        return s / (1.0 - m_eccentricitySquared * s * s) + atanhOfEccentricityTimes(s);
    }

    /** Gets atanh(e s) / e, which is s for a sphere and atan(|e| s) / |e| for a prolate spheroid. */
    private double atanhOfEccentricityTimes(double s)
    {
        if (m_eccentricitySquared > 0.0)
        {
            double e = Math.sqrt(m_eccentricitySquared);
            return atanh(e * s) / e;
        }
        if (m_eccentricitySquared < 0.0)
        {
            double e = Math.sqrt(-m_eccentricitySquared);
            return Math.atan(e * s) / e;
        }
        return s;
    }

    private static double atanh(double x)
    {
        return 0.5 * Math.log1p(2.0 * x / (1.0 - x));
    }

    /**
     * Finds the point of the ellipse (x/e0)^2 + (y/e1)^2 = 1, with e0 &gt;= e1, nearest to the point
     * (y0, y1) of the first quadrant, by bisection on the Lagrange multiplier, which converges for
     * every point, including points inside the ellipse and on its axes.
     */
    @Nonnull
    private static double[] nearestPointOnEllipse(double e0, double e1, double y0, double y1)
    {
        if (y1 > 0.0)
        {
            if (y0 > 0.0)
            {
                double z0 = y0 / e0;
                double z1 = y1 / e1;
                double g = z0 * z0 + z1 * z1 - 1.0;
                if (g == 0.0)
                {
                    return new double[] { y0, y1 };
                }
                double r0 = (e0 / e1) * (e0 / e1);
                double n0 = r0 * z0;
                double s0 = z1 - 1.0;
                double s1 = g < 0.0 ? 0.0 : Math.hypot(n0, z1) - 1.0;
                double s = 0.0;
                for (int i = 0; i < MaximumIterations; ++i)
                {
                    s = 0.5 * (s0 + s1);
                    if (s == s0 || s == s1)
                    {
                        break;
                    }
                    double ratio0 = n0 / (s + r0);
                    double ratio1 = z1 / (s + 1.0);
                    double f = ratio0 * ratio0 + ratio1 * ratio1 - 1.0;
                    if (f > 0.0)
                    {
                        s0 = s;
                    }
                    else if (f < 0.0)
                    {
                        s1 = s;
                    }
                    else
                    {
                        break;
                    }
                }
                return new double[] { r0 * y0 / (s + r0), y1 / (s + 1.0) };
            }
            return new double[] { 0.0, e1 };
        }
        double numerator = e0 * y0;
        double denominator = e0 * e0 - e1 * e1;
        if (numerator < denominator)
        {
            double ratio = numerator / denominator;
            return new double[] { e0 * ratio, e1 * Math.sqrt(1.0 - ratio * ratio) };
        }
        return new double[] { e0, 0.0 };
    }

    private static final int MaximumIterations = 2000;

    private final double m_semiaxisX;
    private final double m_semiaxisY;
    private final double m_semiaxisZ;
    private final double m_eccentricitySquared;
    private final double m_rectifyingRadius;
    @Nonnull
    private final double[] m_arcCoefficients;
    @Nonnull
    private final double[] m_inverseArcCoefficients;
}
