/*
 * Extracts representative colours from a bitmap. Builder shrinks the bitmap, optionally restricts
 * it to a region, and hands the pixels and filters to a Quantizer whose swatches become the
 * palette. The Palette records the most populous swatch. In generate it scores each eligible
 * swatch against each target in list order and gives every target its best match. Exclusive
 * targets reserve their winning colour so that later targets cannot pick it, and swatches compute
 * HSL and readable text colours on demand.
 */
package palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.SparseBooleanArray;

import color.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Palette {
    /**
     * Rejects three HSL bands: lightness at or above 0.95, lightness at or below 0.05, and hue
     * from 10 to 37 with saturation at most 0.82. Example: hue 20, saturation 0.5, lightness 0.5
     * is rejected; the same colour with saturation 0.9 passes.
     */
    static final Filter defaultFilter = new Filter() {
        private boolean isNearBlack(float[] hsl) {
            return hsl[2] <= 0.05f;
        }

        private boolean isOrange(float[] hsl) {
            return hsl[0] >= 10.0f && hsl[0] <= 37.0f && hsl[1] <= 0.82f;
        }

        private boolean isNearWhite(float[] hsl) {
            return hsl[2] >= 0.95f;
        }

        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // The ternary reduces to: allowed only when none of the three tests match.
            return !isNearWhite(hsl) ? !isNearBlack(hsl) && !isOrange(hsl) : false;
        }
    };
    private final Swatch dominantSwatch;
    private final List<Swatch> swatches;
    private final Map<Target, Swatch> targetSwatches;
    private final List<Target> targets;
    private final SparseBooleanArray usedColors;

    public interface Filter {
        boolean isAllowed(int rgb, float[] hsl);
    }

    public static final class Swatch {
        private final int blue;
        private int bodyTextColor;
        /**
         * Set once the text colours are computed, so ensureTextColors does its contrast search
         * only once per swatch.
         */
        private boolean generated;
        private float[] hsl;
        private final int green;
        private final int population;
        private final int red;
        private final int rgb;
        private int titleTextColor;

        public Swatch(int rgbColor, int population) {
            this.red = Color.red(rgbColor);
            this.green = Color.green(rgbColor);
            this.blue = Color.blue(rgbColor);
            this.rgb = rgbColor;
            this.population = population;
        }

        /**
         * Text colours are computed once, on first request. Opaque white is used when it reaches
         * both ratios (4.5 for body, 3.0 for title).
         * Otherwise black is tried. If black also fails either ratio, each colour falls back
         * separately to whichever of the two reached it. A result of -1 from calculateMinimumAlpha
         * counts as no usable alpha.
         */
        private void ensureTextColors() {
            if (!this.generated) {
                int lightBodyAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, this.rgb, 4.5f);
                int lightTitleAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, this.rgb, 3.0f);
                if (lightBodyAlpha == -1 || lightTitleAlpha == -1) {
                    int darkBodyAlpha = ColorUtils.calculateMinimumAlpha(Color.BLACK, this.rgb, 4.5f);
                    int darkTitleAlpha = ColorUtils.calculateMinimumAlpha(Color.BLACK, this.rgb, 3.0f);
                    if (darkBodyAlpha == -1 || darkTitleAlpha == -1) {
                        this.titleTextColor = lightTitleAlpha != -1 ? ColorUtils.setAlphaComponent(Color.WHITE, lightTitleAlpha) : ColorUtils.setAlphaComponent(Color.BLACK, darkTitleAlpha);
                        this.bodyTextColor = lightBodyAlpha != -1 ? ColorUtils.setAlphaComponent(Color.WHITE, lightBodyAlpha) : ColorUtils.setAlphaComponent(Color.BLACK, darkBodyAlpha);
                        this.generated = true;
                        return;
                    }
                    this.titleTextColor = ColorUtils.setAlphaComponent(Color.BLACK, darkTitleAlpha);
                    this.bodyTextColor = ColorUtils.setAlphaComponent(Color.BLACK, darkBodyAlpha);
                    this.generated = true;
                    return;
                }
                this.titleTextColor = ColorUtils.setAlphaComponent(Color.WHITE, lightTitleAlpha);
                this.bodyTextColor = ColorUtils.setAlphaComponent(Color.WHITE, lightBodyAlpha);
                this.generated = true;
            }
        }

        public int getBodyTextColor() {
            ensureTextColors();
            return this.bodyTextColor;
        }

        /**
         * The array is allocated once but refilled on every call, so each call overwrites the
         * array that earlier callers received.
         */
        public float[] getHsl() {
            if (this.hsl == null) {
                this.hsl = new float[3];
            }
            ColorUtils.colorToHSL(this.red, this.green, this.blue, this.hsl);
            return this.hsl;
        }

        public int getPopulation() {
            return this.population;
        }

        public int getRgb() {
            return this.rgb;
        }

        public int getTitleTextColor() {
            ensureTextColors();
            return this.titleTextColor;
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on colour and population only; cached HSL and text colours are
            // ignored, matching hashCode.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Swatch swatch = (Swatch) o;
            if (this.population != swatch.population || this.rgb != swatch.rgb) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares; int overflow simply wraps.
            return (this.rgb * 31) + this.population;
        }

        @Override
        public String toString() {
            // Building the string triggers the text-colour computation through the getters.
            return new StringBuilder(Swatch.class.getSimpleName()).append(" [RGB: #").append(Integer.toHexString(getRgb())).append(']').append(" [HSL: ").append(Arrays.toString(getHsl())).append(']').append(" [Population: ").append(this.population).append(']').append(" [Title Text: #").append(Integer.toHexString(getTitleTextColor())).append(']').append(" [Body Text: #").append(Integer.toHexString(getBodyTextColor())).append(']').toString();
        }
    }

    Palette(List<Swatch> swatches, List<Target> targets) {
        // The list is stored, not copied, and the dominant swatch is fixed here, so later changes
        // to the list do not update it.
        this.swatches = swatches;
        this.targets = targets;
        this.usedColors = new SparseBooleanArray();
        this.targetSwatches = new android.util.ArrayMap<>();
        this.dominantSwatch = findDominantSwatch();
    }

    /**
     * The strict comparison keeps the first swatch on population ties; an empty list yields null.
     */
    private Swatch findDominantSwatch() {
        int maxPop = Integer.MIN_VALUE;
        Swatch maxSwatch = null;
        int i = 0;
        int count = this.swatches.size();
        while (i < count) {
            Swatch swatch = this.swatches.get(i);
            if (swatch.getPopulation() > maxPop) {
                maxPop = swatch.getPopulation();
                maxSwatch = swatch;
            }
            i++;
        }
        return maxSwatch;
    }

    /**
     * Example with weights 0.5, 0.3 and 0.2: saturation 0.7 against target 1.0 gives 0.5×0.7=0.35.
     * Lightness 0.45 against 0.5 gives 0.3×0.95=0.285. Population 500 of a dominant 1000 gives
     * 0.2×0.5=0.1, for a total of 0.735. A weight of zero or less drops its term.
     */
    private float scoreTarget(Swatch swatch, Target target) {
        float populationScore;
        float[] hsl = swatch.getHsl();
        // The fallback of 1 only avoids dividing by zero when no dominant swatch exists.
        int maxPopulation = this.dominantSwatch != null ? this.dominantSwatch.getPopulation() : 1;
        float saturationScore = target.getSaturationWeight() > 0.0f ? target.getSaturationWeight() * (1.0f - Math.abs(hsl[1] - target.getTargetSaturation())) : 0.0f;
        float lightnessScore = target.getLightnessWeight() > 0.0f ? target.getLightnessWeight() * (1.0f - Math.abs(hsl[2] - target.getTargetLightness())) : 0.0f;
        if (target.getPopulationWeight() > 0.0f) {
            populationScore = target.getPopulationWeight() * (((float) swatch.getPopulation()) / ((float) maxPopulation));
        } else {
            populationScore = 0.0f;
        }
        return (saturationScore + lightnessScore) + populationScore;
    }

    /**
     * An exclusive target marks its chosen colour in usedColors, so targets processed after it
     * skip that colour. The order of the targets list therefore decides which target gets a
     * contested colour.
     */
    private Swatch selectSwatch(Target target) {
        Swatch swatch = findBestSwatch(target);
        if (!(swatch == null || !target.isExclusive())) {
            this.usedColors.append(swatch.getRgb(), true);
        }
        return swatch;
    }

    /**
     * The first eligible swatch is taken whatever its score, and a later one replaces it only with
     * a strictly higher score, so ties go to the earlier swatch. Returns null when no swatch is
     * eligible.
     */
    private Swatch findBestSwatch(Target target) {
        float maxScore = 0.0f;
        Swatch maxScoreSwatch = null;
        int count = this.swatches.size();
        int i = 0;
        while (i < count) {
            Swatch swatch = this.swatches.get(i);
            if (isEligible(swatch, target)) {
                float score = scoreTarget(swatch, target);
                if (maxScoreSwatch == null || score > maxScore) {
                    maxScoreSwatch = swatch;
                } else {
                    // Keeps maxScore unchanged when the candidate loses.
                    score = maxScore;
                }
                maxScore = score;
            }
            i++;
        }
        return maxScoreSwatch;
    }

    private boolean isEligible(Swatch swatch, Target target) {
        float[] hsl = swatch.getHsl();
        // All four bounds are inclusive, and a colour reserved by an earlier exclusive target is
        // excluded.
        return hsl[1] >= target.getMinSaturation() && hsl[1] <= target.getMaxSaturation() && hsl[2] >= target.getMinLightness() && hsl[2] <= target.getMaxLightness() && !this.usedColors.get(swatch.getRgb());
    }

    /**
     * Weights are normalised before scoring, and a target with no eligible swatch maps to null.
     * usedColors is cleared afterwards, so a repeat run starts with every colour free.
     */
    void generate() {
        for (int i = 0; i < this.targets.size(); i++) {
            Target target = this.targets.get(i);
            target.normalizeWeights();
            this.targetSwatches.put(target, selectSwatch(target));
        }
        this.usedColors.clear();
    }

    public List<Swatch> getSwatches() {
        // Read-only view over the stored list rather than a copy.
        return Collections.unmodifiableList(this.swatches);
    }

    public static final class Builder {
        private final Bitmap bitmap;
        private final List<Filter> filters;
        private int maxColors;
        private int resizeArea;
        private int resizeMaxDimension;
        private Rect region;
        private final List<Swatch> swatchSource;
        private final List<Target> targets;

        /**
         * Defaults are at most 16 colours, an area budget of 112×112 = 12544 pixels for
         * downscaling and the max-dimension limit disabled. The default filter is installed, and
         * the six targets are added in the order that decides exclusive picks.
         */
        public Builder(Bitmap bitmap) {
            this.targets = new ArrayList();
            this.maxColors = 16;
            this.resizeArea = 112 * 112;
            this.resizeMaxDimension = -1;
            this.filters = new ArrayList();
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IllegalArgumentException("Bitmap is not valid");
            }
            this.filters.add(Palette.defaultFilter);
            this.bitmap = bitmap;
            this.swatchSource = null;
            this.targets.add(Target.LIGHT_VIBRANT);
            this.targets.add(Target.VIBRANT);
            this.targets.add(Target.DARK_VIBRANT);
            this.targets.add(Target.LIGHT_MUTED);
            this.targets.add(Target.MUTED);
            this.targets.add(Target.DARK_MUTED);
        }

        /**
         * Example: for a bitmap 100 wide and a region with left 10, top 20 and width 30, row 0
         * copies 30 pixels from index 20×100+10 = 2010 to index 0, and row 1 copies from 2110 to
         * 30.
         */
        private int[] readPixels(Bitmap bitmap) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int[] pixels = new int[(bitmapWidth * bitmapHeight)];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            if (this.region == null) {
                return pixels;
            }
            int regionWidth = this.region.width();
            int regionHeight = this.region.height();
            int[] regionPixels = new int[(regionWidth * regionHeight)];
            for (int row = 0; row < regionHeight; row++) {
                System.arraycopy(pixels, ((this.region.top + row) * bitmapWidth) + this.region.left, regionPixels, row * regionWidth, regionWidth);
            }
            return regionPixels;
        }

        private Bitmap scaleBitmap(Bitmap bitmap) {
            double scaleRatio = -1.0;
            // Example: a 448×448 bitmap has area 200704, which exceeds 12544, so the ratio is
            // sqrt(12544/200704) = 0.25 and the result is 112×112. Bitmaps within the budget are
            // returned unchanged.
            if (this.resizeArea > 0) {
                int bitmapArea = bitmap.getWidth() * bitmap.getHeight();
                if (bitmapArea > this.resizeArea) {
                    scaleRatio = Math.sqrt(((double) this.resizeArea) / ((double) bitmapArea));
                }
            } else if (this.resizeMaxDimension > 0) {
                int maxDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (maxDimension > this.resizeMaxDimension) {
                    scaleRatio = ((double) this.resizeMaxDimension) / ((double) maxDimension);
                }
            }
            if (scaleRatio <= 0.0) {
                return bitmap;
            }
            // ceil keeps each scaled dimension at least one pixel, and filtering is off.
            return Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(((double) bitmap.getWidth()) * scaleRatio), (int) Math.ceil(((double) bitmap.getHeight()) * scaleRatio), false);
        }

        public Palette build() {
            List<Swatch> swatches;
            if (this.bitmap != null) {
                Bitmap bitmap = scaleBitmap(this.bitmap);
                Rect region = this.region;
                // The builder's own Rect is rescaled in place. Example: scale 0.25 turns left 10
                // into floor(2.5)=2 and right 101 into ceil(25.25)=26, capped at the scaled width.
                if (bitmap != this.bitmap && region != null) {
                    double scale = ((double) bitmap.getWidth()) / ((double) this.bitmap.getWidth());
                    region.left = (int) Math.floor(((double) region.left) * scale);
                    region.top = (int) Math.floor(((double) region.top) * scale);
                    region.right = Math.min((int) Math.ceil(((double) region.right) * scale), bitmap.getWidth());
                    region.bottom = Math.min((int) Math.ceil(((double) region.bottom) * scale), bitmap.getHeight());
                }
                // An empty filter list is passed to the Quantizer as null rather than as an empty
                // array.
                swatches = new Quantizer(readPixels(bitmap), this.maxColors, this.filters.isEmpty() ? null : this.filters.toArray(new Filter[this.filters.size()])).getQuantizedColors();
                // Only the scaled copy is recycled; the caller's bitmap stays usable.
                if (bitmap != this.bitmap) {
                    bitmap.recycle();
                }
            } else {
                swatches = this.swatchSource;
            }
            Palette palette = new Palette(swatches, this.targets);
            palette.generate();
            return palette;
        }

        /**
         * Returns the builder for chaining; build passes the value to the Quantizer.
         */
        public Builder setMaxColors(int maxColors) {
            this.maxColors = maxColors;
            return this;
        }
    }
}
