/*
 * Tests the Palette builder on synthetic bitmaps of vertical colour bands, so every pixel count is
 * known in advance. Each test builds a Palette from such a bitmap and checks the swatches'
 * colours, populations, HSL values or text colours. find picks a swatch by exact RGB, or fails
 * with the whole list in the message. contrast blends a possibly translucent text colour over the
 * swatch colour and returns the contrast ratio of the result.
 */
package palette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class PaletteTest {

    /** A width x 10 bitmap whose columns are filled in turn: colours[i] over widths[i] columns. */
    private static Bitmap stripes(int[] colours, int[] widths) {
        int width = 0;
        for (int w : widths) width += w;
        int[] pixels = new int[width * 10];
        // x goes back to 0 on each new row, so every row repeats the same bands. With widths {6,
        // 4}, columns 0-5 get the first colour and columns 6-9 the second, giving populations of
        // 60 and 40.
        for (int y = 0, x = 0; y < 10; y++, x = 0) {
            for (int i = 0; i < colours.length; i++) {
                for (int k = 0; k < widths[i]; k++) pixels[y * width + x++] = colours[i];
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        // The stride equals the width, so pixels is read row by row with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, 10);
        return bitmap;
    }

    private static Palette.Swatch find(List<Palette.Swatch> swatches, int rgb) {
        for (Palette.Swatch swatch : swatches) if (swatch.getRgb() == rgb) return swatch;
        throw new AssertionError("no swatch " + Integer.toHexString(rgb) + " in " + swatches);
    }

    /** Contrast of a (translucent) text colour drawn over an opaque background. */
    private static double contrast(int text, int background) {
        // Blends the text over the background per channel before measuring: white at alpha 0.5
        // over navy gives red round(255 * 0.5 + 0 * 0.5) = 128.
        float a = Color.alpha(text) / 255f;
        int shown = Color.rgb(Math.round(Color.red(text) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(text) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(text) * a + Color.blue(background) * (1 - a)));
        // The lighter luminance plus 0.05 over the darker plus 0.05: black on white gives 1.05 /
        // 0.05 = 21, and equal colours give 1.
        double l1 = Color.luminance(shown) + 0.05, l2 = Color.luminance(background) + 0.05;
        return Math.max(l1, l2) / Math.min(l1, l2);
    }

    @Test
    public void twoColourAreasGiveTwoSwatchesWithHslAndReadableText() {
        int navy = 0xFF000084, lime = 0xFF84FF00;
        List<Palette.Swatch> swatches = new Palette.Builder(stripes(new int[] {navy, lime}, new int[] {6, 4}))
                .setMaxColors(16).build().getSwatches();

        assertEquals(2, swatches.size());
        Palette.Swatch dark = find(swatches, navy), light = find(swatches, lime);
        assertEquals(60, dark.getPopulation());
        assertEquals(40, light.getPopulation());
        // Navy is 0x84 = 132 in blue only, so its hue is 240, saturation 1 and lightness 132 / 255
        // / 2 = 0.259. Lime's hue is 120 - 60 * 132 / 255 = 88.9.
        assertArrayEquals(new float[] {240f, 1f, 0.259f}, dark.getHsl(), 0.001f);
        assertArrayEquals(new float[] {89f, 1f, 0.5f}, light.getHsl(), 0.1f);
        // White text on navy, black on lime, each at the lowest alpha that still reads.
        assertEquals(0xFFFFFF, dark.getBodyTextColor() & 0xFFFFFF);
        assertEquals(0x000000, light.getTitleTextColor() & 0xFFFFFF);
        for (Palette.Swatch s : swatches) {
            assertTrue(contrast(s.getBodyTextColor(), s.getRgb()) >= 4.5);
            assertTrue(contrast(s.getTitleTextColor(), s.getRgb()) >= 3.0);
            assertTrue(Color.alpha(s.getTitleTextColor()) < 255);
        }
    }

    @Test
    public void defaultFilterDropsNearWhiteNearBlackAndOrange() {
        int blue = 0xFF0084FF;
        List<Palette.Swatch> swatches = new Palette.Builder(stripes(
                new int[] {0xFFFFFFFF, 0xFF000000, 0xFFC68442, blue}, new int[] {3, 3, 3, 1}))
                .setMaxColors(16).build().getSwatches();

        // Blue remains although it covers only 10 pixels, against 30 for each colour that is
        // filtered out.
        assertEquals(1, swatches.size());
        assertEquals(blue, swatches.get(0).getRgb());
    }

    @Test
    public void moreColoursThanAskedAreMergedIntoMaxColorsSwatches() {
        List<Palette.Swatch> swatches = new Palette.Builder(stripes(
                new int[] {0xFF0000FF, 0xFF0010FF, 0xFFFF0000, 0xFFFF0010}, new int[] {3, 3, 2, 2}))
                .setMaxColors(2).build().getSwatches();

        assertEquals(2, swatches.size());
        // With equal populations the merged colour lies midway, so green 0x00 and 0x10 give 0x08,
        // and the populations add: 30 + 30 = 60.
        assertEquals(60, find(swatches, 0xFF0008FF).getPopulation());
        assertEquals(40, find(swatches, 0xFFFF0008).getPopulation());
    }

    @Test
    public void largeBitmapIsScaledToAbout12544PixelsFirst() {
        List<Palette.Swatch> swatches = new Palette.Builder(Bitmap.createScaledBitmap(
                stripes(new int[] {0xFF000084, 0xFF84FF00}, new int[] {1, 1}), 224, 224, false))
                .build().getSwatches();

        // 224 x 224 = 50176 pixels is four times 12544, so each side is halved to 112 x 112. Each
        // colour then covers half of it: 112 * 56 = 6272.
        assertEquals(112 * 56, find(swatches, 0xFF000084).getPopulation());
        assertEquals(112 * 56, find(swatches, 0xFF84FF00).getPopulation());
    }
}
