/*
 * Each turn idles the main looper, checks the condition and then sleeps 20 ms. A condition still
 * false after about 15 seconds fails with an AssertionError, and an interrupt during the sleep
 * fails the same way.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run the posts of the screens' worker threads until a condition holds. */
public final class Ui {

    private Ui() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
