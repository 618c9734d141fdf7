/*
 * Builds a 15-bit colour histogram and lists the colours whose widened value passes every filter,
 * then returns them directly or runs median cut over that list. Boxes are index ranges of the
 * shared colors array, which split reorders in place, and the priority queue keeps the
 * largest-volume box on top. Each final box is averaged and filtered again before it becomes a
 * swatch.
 */
package palette;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Reduces pixels to at most maxColors swatches. Colours are cut to 5 bits per channel and counted;
 * colours a filter rejects are dropped. If more colours remain than asked for, the largest box of
 * colour space is split at the population median of its widest channel until there are maxColors
 * boxes (median cut), and each box gives one swatch: its average colour and its pixel count.
 */
final class Quantizer {
    /**
     * One counter per 15-bit colour: red in bits 10-14, green in 5-9, blue in 0-4.
     */
    private final int[] histogram = new int[1 << 15];
    private final int[] colors;
    private final Palette.Filter[] filters;
    private final float[] hsl = new float[3];
    private final List<Palette.Swatch> quantizedColors = new ArrayList<>();

    Quantizer(int[] pixels, int maxColors, Palette.Filter[] filters) {
        this.filters = filters;
        for (int pixel : pixels) {
            // Keeps the top five bits of each channel: red 200, green 100 and blue 50 give 25<<10
            // | 12<<5 | 6 = 25990.
            this.histogram[((Color.red(pixel) >> 3) << 10) | ((Color.green(pixel) >> 3) << 5) | (Color.blue(pixel) >> 3)]++;
        }
        int count = 0;
        int[] found = new int[this.histogram.length];
        for (int color = 0; color < this.histogram.length; color++) {
            // Filters see the widened 8-bit colour, and the list comes out in ascending colour
            // order.
            if (this.histogram[color] > 0 && isAllowed(approximate(color))) {
                found[count++] = color;
            }
        }
        this.colors = Arrays.copyOf(found, count);
        // With few enough distinct colours, each becomes its own swatch with its exact count, and
        // no cutting happens.
        if (count <= maxColors) {
            for (int color : this.colors) {
                this.quantizedColors.add(new Palette.Swatch(approximate(color), this.histogram[color]));
            }
            return;
        }
        PriorityQueue<Box> boxes = new PriorityQueue<>(maxColors, (a, b) -> Integer.compare(b.volume(), a.volume()));
        boxes.offer(new Box(0, count - 1));
        // The queue is never empty here. Cutting stops at maxColors boxes, or once the largest box
        // holds a single colour and cannot split.
        while (boxes.size() < maxColors && boxes.peek().upper > boxes.peek().lower) {
            Box box = boxes.poll();
            // The box is polled before split shrinks it and offered again afterwards, so the queue
            // orders it by its new volume.
            boxes.offer(box.split());
            boxes.offer(box);
        }
        for (Box box : boxes) {
            Palette.Swatch swatch = box.average();
            // An average can fail a filter even when all its members passed, so fewer than
            // maxColors swatches may result.
            if (isAllowed(swatch.getRgb())) {
                this.quantizedColors.add(swatch);
            }
        }
    }

    List<Palette.Swatch> getQuantizedColors() {
        return this.quantizedColors;
    }

    private boolean isAllowed(int rgb) {
        if (this.filters != null) {
            color.ColorUtils.colorToHSL(Color.red(rgb), Color.green(rgb), Color.blue(rgb), this.hsl);
            for (Palette.Filter filter : this.filters) {
                if (!filter.isAllowed(rgb, this.hsl)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Channel 0 (red), 1 (green) or 2 (blue) of a 5-bit-per-channel colour. */
    private static int channel(int color, int which) {
        return (color >> (10 - 5 * which)) & 31;
    }

    private static int approximate(int color) {
        return Color.rgb(widen(channel(color, 0)), widen(channel(color, 1)), widen(channel(color, 2)));
    }

    private static int widen(int value) {
        // Scales 5 bits to 8 by repeating the top bits below them: 31 gives 255, 16 gives 132, and
        // 0 stays 0.
        return (value << 3) | (value >> 2);
    }

    /** The colours colors[lower..upper], with the bounds of each channel. */
    private final class Box {
        private final int lower;
        private int upper;
        private final int[] min = new int[3];
        private final int[] max = new int[3];

        Box(int lower, int upper) {
            this.lower = lower;
            this.upper = upper;
            fitBounds();
        }

        private void fitBounds() {
            // The bounds start inverted so the first colour sets both.
            Arrays.fill(this.min, 31);
            Arrays.fill(this.max, 0);
            for (int i = this.lower; i <= this.upper; i++) {
                for (int c = 0; c < 3; c++) {
                    this.min[c] = Math.min(this.min[c], channel(colors[i], c));
                    this.max[c] = Math.max(this.max[c], channel(colors[i], c));
                }
            }
        }

        int volume() {
            return (this.max[0] - this.min[0] + 1) * (this.max[1] - this.min[1] + 1) * (this.max[2] - this.min[2] + 1);
        }

        /** Keeps the lower part of this box and returns the upper part as a new box. */
        Box split() {
            int widest = 0;
            for (int c = 1; c < 3; c++) {
                if (this.max[c] - this.min[c] > this.max[widest] - this.min[widest]) {
                    widest = c;
                }
            }
            // Sort by the widest channel: put it above the colour's 15 bits, sort, then take it off.
            for (int i = this.lower; i <= this.upper; i++) {
                // Placing the channel value in bits 15-19 makes it the primary sort key, with the
                // full colour breaking ties.
                colors[i] |= channel(colors[i], widest) << 15;
            }
            Arrays.sort(colors, this.lower, this.upper + 1);
            int total = 0;
            for (int i = this.lower; i <= this.upper; i++) {
                colors[i] &= 0x7fff;
                total += histogram[colors[i]];
            }
            int splitPoint = this.lower;
            // Grows the lower part until it holds half the pixels, but never past upper-1, so the
            // upper box keeps at least one colour. Counts 1, 1, 10 stop at the second colour,
            // giving a box of two colours and a box of one.
            for (int population = histogram[colors[splitPoint]]; population < total / 2 && splitPoint < this.upper - 1; ) {
                population += histogram[colors[++splitPoint]];
            }
            Box upperBox = new Box(splitPoint + 1, this.upper);
            // This box keeps the lower part, so its bounds are fitted again.
            this.upper = splitPoint;
            fitBounds();
            return upperBox;
        }

        Palette.Swatch average() {
            long[] sums = new long[3];
            int population = 0;
            for (int i = this.lower; i <= this.upper; i++) {
                int count = histogram[colors[i]];
                population += count;
                for (int c = 0; c < 3; c++) {
                    sums[c] += (long) channel(colors[i], c) * count;
                }
            }
            // Takes population-weighted channel means, rounded and then widened. The population is
            // positive because every listed colour has a nonzero count.
            return new Palette.Swatch(Color.rgb(widen(Math.round((float) sums[0] / population)),
                    widen(Math.round((float) sums[1] / population)), widen(Math.round((float) sums[2] / population))), population);
        }
    }
}
