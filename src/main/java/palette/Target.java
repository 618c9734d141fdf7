/*
 * The six preset targets pair two saturation bands with three lightness bands. Every target scores
 * swatches with the same default weights, which normalizeWeights can rescale to add up to 1.
 */
package palette;

/**
 * A kind of colour Palette looks for among its swatches: saturation and lightness ranges with the
 * value aimed at, and the weights of saturation, lightness and population in a swatch's score.
 */
public final class Target {
    /**
     * Arguments run: minimum, target and maximum saturation, then minimum, target and maximum
     * lightness.
     */
    public static final Target LIGHT_VIBRANT = new Target(0.35f, 1.0f, 1.0f, 0.55f, 0.74f, 1.0f);
    /**
     * Vibrant targets take saturation 0.35 to 1, aiming at 1; the light, plain and dark variants
     * aim at lightness 0.74, 0.5 and 0.26.
     */
    public static final Target VIBRANT = new Target(0.35f, 1.0f, 1.0f, 0.3f, 0.5f, 0.7f);
    public static final Target DARK_VIBRANT = new Target(0.35f, 1.0f, 1.0f, 0.0f, 0.26f, 0.45f);
    /**
     * Muted targets take saturation 0 to 0.3, with the same three lightness bands as the vibrant
     * ones.
     */
    public static final Target LIGHT_MUTED = new Target(0.0f, 0.3f, 0.4f, 0.55f, 0.74f, 1.0f);
    public static final Target MUTED = new Target(0.0f, 0.3f, 0.4f, 0.3f, 0.5f, 0.7f);
    public static final Target DARK_MUTED = new Target(0.0f, 0.3f, 0.4f, 0.0f, 0.26f, 0.45f);

    private final float minSaturation;
    private final float targetSaturation;
    private final float maxSaturation;
    private final float minLightness;
    private final float targetLightness;
    private final float maxLightness;
    /**
     * The defaults add up to 1, so normalizing them changes nothing. Lightness alone outweighs
     * saturation and population together.
     */
    private float saturationWeight = 0.24f;
    private float lightnessWeight = 0.52f;
    private float populationWeight = 0.24f;
    /**
     * Fixed at true for every target.
     */
    private final boolean exclusive = true;

    private Target(float minSaturation, float targetSaturation, float maxSaturation,
            float minLightness, float targetLightness, float maxLightness) {
        this.minSaturation = minSaturation;
        this.targetSaturation = targetSaturation;
        this.maxSaturation = maxSaturation;
        this.minLightness = minLightness;
        this.targetLightness = targetLightness;
        this.maxLightness = maxLightness;
    }

    public float getMinSaturation() {
        return this.minSaturation;
    }

    public float getTargetSaturation() {
        return this.targetSaturation;
    }

    public float getMaxSaturation() {
        return this.maxSaturation;
    }

    public float getMinLightness() {
        return this.minLightness;
    }

    public float getTargetLightness() {
        return this.targetLightness;
    }

    public float getMaxLightness() {
        return this.maxLightness;
    }

    public float getSaturationWeight() {
        return this.saturationWeight;
    }

    public float getLightnessWeight() {
        return this.lightnessWeight;
    }

    public float getPopulationWeight() {
        return this.populationWeight;
    }

    public boolean isExclusive() {
        return this.exclusive;
    }

    /** Scales the weights so that they add up to 1. */
    void normalizeWeights() {
        float sum = this.saturationWeight + this.lightnessWeight + this.populationWeight;
        // A zero sum is left alone to avoid dividing by zero; weights 1, 2 and 1 would become
        // 0.25, 0.5 and 0.25.
        if (sum > 0f) {
            this.saturationWeight /= sum;
            this.lightnessWeight /= sum;
            this.populationWeight /= sum;
        }
    }
}
