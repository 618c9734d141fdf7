/*
 * Launches MainActivity through Host, following any activities it starts at once, then saves the
 * first screen that stays open as cwsalimi.png and prints its visible text.
 */
package net.fendelor.Android.CwsAlimi;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.annotation.GraphicsMode;

import start.Host;

/** README's start command for CwsAlimi: its launcher under Robolectric with the stand-in server. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCwsAlimi {

    @Test
    public void start() throws Exception {
        Host.show(Host.launch(MainActivity.class), "cwsalimi");
    }
}
