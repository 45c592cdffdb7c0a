package agi.foundation;

/**
 * Compares floating-point values within a tolerance.
 */
public final class FloatingPointComparison
{
    private FloatingPointComparison()
    {
    }

    /**
     * Tells whether two values agree to a number of significant digits.
     * @param a The first value.
     * @param b The second value.
     * @param significantDigits The number of significant digits that must agree.
     * @return True when the difference is at most 10^-significantDigits of the larger magnitude.
     */
    public static boolean equalsSignificantDigits(double a, double b, int significantDigits)
    {
        if (a == b)
        {
            return true;
        }
        double tolerance = Math.pow(10.0, -significantDigits);
        return Math.abs(a - b) <= tolerance * Math.max(Math.abs(a), Math.abs(b));
    }
}
