/*
 * Integer and float helpers: combinedLength(6, 3) gives 6 + 3 - 1 = 8, and floatsEqual allows a
 * gap under 1e-4.
 */
package geo;

public class MathUtil {

    public static int combinedLength (int m, int n) {
        return m + n - (Math.min(m, n) >> 1);
    }

    public static boolean floatsEqual(float x, float y) {
        final double epsilon = 1.0e-4;
        return Math.abs(x - y) < epsilon;
    }
}
