package agi.foundation;

/**
 * Angle helpers. Angles are in radians.
 */
public final class Trig
{
    private Trig()
    {
    }

    private static final double TwoPi = 2.0 * Math.PI;

    /**
     * Converts degrees to radians.
     * @param degrees The angle in degrees.
     * @return The angle in radians.
     */
    public static double degreesToRadians(double degrees)
    {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Brings an angle into the range -pi to pi. An angle already in that range is returned as it is.
     * @param angle The angle.
     * @return The equivalent angle from -pi to pi.
     */
    public static double negativePiToPi(double angle)
    {
        if (angle >= -Math.PI && angle <= Math.PI)
        {
            return angle;
        }
        double result = zeroToTwoPi(angle);
        return result > Math.PI ? result - TwoPi : result;
    }

    /**
     * Brings an angle into the range 0 to 2 pi. An angle already in that range is returned as it is.
     * @param angle The angle.
     * @return The equivalent angle from 0 to 2 pi.
     */
    public static double zeroToTwoPi(double angle)
    {
        if (angle >= 0.0 && angle <= TwoPi)
        {
            return angle;
        }
        double result = angle % TwoPi;
        return result < 0.0 ? result + TwoPi : result;
    }

    /**
     * Gets the signed smallest span from one angle to another.
     * @param from The first angle.
     * @param to The second angle.
     * @return The angle, from -pi to pi, that turns {@code from} to {@code to} the short way.
     */
    public static double getSmallSpan(double from, double to)
    {
        double span = zeroToTwoPi(to - from);
        return span > Math.PI ? span - TwoPi : span;
    }

    /**
     * Tells whether two angles name the same direction within a tolerance.
     * @param first The first angle.
     * @param second The second angle.
     * @param tolerance The largest difference still taken as equal.
     * @return True when the angles differ by a whole number of turns within the tolerance.
     */
    public static boolean areAnglesEquivalent(double first, double second, double tolerance)
    {
        return Math.abs(getSmallSpan(first, second)) <= tolerance;
    }

    /**
     * Tries to bring an angle strictly between two limits by adding whole turns. An angle that is
     * already between them is kept. No angle is strictly between the ends of one whole turn that
     * starts at an equivalent of it, so a full circle of bounds is told apart from a part of one.
     * @param minimum The lower limit.
     * @param maximum The upper limit.
     * @param angle The angle.
     * @param result Its first element receives the angle between the limits, or the angle as given.
     * @return True when the angle could be brought between the limits.
     */
    public static boolean tryPutAngleInRange(double minimum, double maximum, double angle, double[] result)
    {
        double candidate = angle;
        if (!(angle > minimum && angle < maximum))
        {
            // The smallest equivalent angle above the minimum.
            candidate = angle + TwoPi * Math.ceil((minimum - angle) / TwoPi);
            if (candidate <= minimum)
            {
                candidate += TwoPi;
            }
        }
        boolean inRange = candidate < maximum;
        result[0] = inRange ? candidate : angle;
        return inRange;
    }

    /**
     * Brings an angle into a range by adding whole turns where it can, and otherwise leaves it as it is.
     * @param minimum The lower end of the range.
     * @param maximum The upper end of the range.
     * @param angle The angle.
     * @return The angle in the range, or the angle as given.
     */
    public static double putAngleInRange(double minimum, double maximum, double angle)
    {
        double[] result = new double[1];
        tryPutAngleInRange(minimum, maximum, angle, result);
        return result[0];
    }
}
