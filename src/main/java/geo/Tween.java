/*
 * Time-based float tween: setRange picks the two values, start records the start time, and
 * getValueAt maps elapsed time through an Interpolator, which is linear when null is given.
 * running is only a flag for callers; getValueAt and hasElapsed never read it.
 */
package geo;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Interpolates a float value between a start and an end value over a set duration.
 */
public class Tween {

    private float startValue;
    private float endValue;
    private long durationMillis = 250; // ms
    private Interpolator interpolator;
    private long startTime;
    private boolean running;

    public Tween (Interpolator interpolator, long duration) {
        this.interpolator = interpolator;
        if(interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
        setDuration(duration);
    }

    public void setRange(float start, float end) {
        this.startValue = start;
        this.endValue = end;
    }

    public void setDuration(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void start(boolean immediate) {
        // With immediate false the start time is 0, so times passed to getValueAt and hasElapsed
        // count from zero, not from the animation clock.
        startTime = (immediate) ? AnimationUtils.currentAnimationTimeMillis() : 0;
        running = true;
    }

    public boolean isStopped() {
        return !running;
    }

    public void stop() {
        running = false;
    }

    public boolean hasElapsed(long currentTimeMS) {
        // Strictly greater, so the exact end time does not yet count as elapsed.
        return currentTimeMS > (startTime + durationMillis);
    }

    public float getEndValue() {
        return endValue;
    }

    public float getValueAt(long currentTime) {
        // 100 ms into 250 gives alpha 0.4. A zero duration gives the end value at once.
        float alpha = (durationMillis == 0) ? 1f : (currentTime - startTime) * 1f / durationMillis;
        if (alpha > 1f) {//clamp to 1
            alpha = 1f;
        } else if (alpha < 0f) {//clamp to 0
            alpha = 0f;
        }
        // The interpolator gets an alpha already clamped to 0..1, so times outside the run map to
        // its values at the ends.
        float interpolation = interpolator.getInterpolation(alpha);
        return startValue + interpolation * (endValue - startValue);
    }

}
