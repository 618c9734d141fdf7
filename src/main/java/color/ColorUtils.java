/*
 * Static colour helpers: calculateMinimumAlpha binary-searches alpha values through the private
 * contrast, which blends the translucent foreground over the background before comparing
 * luminances, and colorToHSL turns 0-255 channels into HSL.
 */
package color;

import android.graphics.Color;

/**
 * Colour arithmetic for palette.Palette: contrast of text over a swatch, alpha and HSL.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The lowest alpha (0-255) at which foreground drawn over the opaque background reaches
     * minContrastRatio, or -1 when even the opaque foreground does not reach it.
     */
    public static int calculateMinimumAlpha(int foreground, int background, float minContrastRatio) {
        // The search treats the opaque foreground as the highest contrast reachable; when even
        // that fails the answer is -1 and no search runs.
        if (contrast(setAlphaComponent(foreground, 255), background) < minContrastRatio) {
            return -1;
        }
        int low = 0;
        int high = 255;
        // Lower-bound search over 0..255 in at most 8 steps: for example alpha 127 failing sets
        // low to 128, then 191 passing sets high to 191, and so on until low meets high.
        while (low < high) {
            int alpha = (low + high) / 2;
            if (contrast(setAlphaComponent(foreground, alpha), background) < minContrastRatio) {
                low = alpha + 1;
            } else {
                high = alpha;
            }
        }
        return high;
    }

    /**
     * The colour with its alpha replaced by the given one.
     */
    public static int setAlphaComponent(int color, int alpha) {
        // Alpha lands in bits 24-31 and is meant to be 0-255: 0xFF336699 with 0x80 gives
        // 0x80336699.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * Hue in degrees [0, 360), saturation and lightness in [0, 1].
     */
    public static void colorToHSL(int r, int g, int b, float[] hsl) {
        float rf = r / 255f;
        float gf = g / 255f;
        float bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;
        float h = 0f;
        float s = 0f;
        float l = (max + min) / 2f;
        if (delta != 0f) {
            if (max == rf) {
                // With red the largest, the sector value can be negative when blue exceeds green;
                // the later wrap brings it into [0, 360).
                h = ((gf - bf) / delta) % 6f;
            } else if (max == gf) {
                h = ((bf - rf) / delta) + 2f;
            } else {
                h = ((rf - gf) / delta) + 4f;
            }
            // The divisor 1 - |2l - 1| is nonzero here, because delta > 0 keeps l strictly between
            // 0 and 1; pure blue (0,0,255) gives h 4, later 240 degrees, s 1 and l 0.5.
            s = delta / (1f - Math.abs(2f * l - 1f));
        }
        h = (h * 60f) % 360f;
        // Example: (255,0,128) gives h about -0.502, times 60 is -30.1, plus 360 is about 329.9.
        if (h < 0) {
            h += 360f;
        }
        hsl[0] = h;
        // The clamps absorb float rounding that could push s or l just outside [0, 1].
        hsl[1] = Math.max(0f, Math.min(1f, s));
        hsl[2] = Math.max(0f, Math.min(1f, l));
    }

    /** WCAG contrast ratio of a possibly translucent foreground over an opaque background. */
    private static double contrast(int foreground, int background) {
        float alpha = Color.alpha(foreground) / 255f;
        // Each channel is blended as fg*a + bg*(1-a) and rounded, so the ratio is that of the
        // colour actually seen; Color.rgb makes the result opaque and the background's alpha is
        // not used.
        int shown = Color.rgb(
                Math.round(Color.red(foreground) * alpha + Color.red(background) * (1 - alpha)),
                Math.round(Color.green(foreground) * alpha + Color.green(background) * (1 - alpha)),
                Math.round(Color.blue(foreground) * alpha + Color.blue(background) * (1 - alpha)));
        double l1 = Color.luminance(shown) + 0.05;
        double l2 = Color.luminance(background) + 0.05;
        // The +0.05 terms and larger-over-smaller order keep the ratio between 1 for equal
        // luminance and 21 for black on white.
        return Math.max(l1, l2) / Math.min(l1, l2);
    }
}
