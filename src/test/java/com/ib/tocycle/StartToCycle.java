/*
 * Starts the app's Launcher under the project's test runner with native graphics, then passes the
 * running launcher to Host.show with the name "tocycle".
 */
package com.ib.tocycle;

import com.ib.tocycle.view.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.annotation.GraphicsMode;

import start.Host;

/** README's start command for ToCycle: its launcher under Robolectric with the stand-in server. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartToCycle {

    @Test
    public void start() throws Exception {
        Host.show(Host.launch(Launcher.class), "tocycle");
    }
}
