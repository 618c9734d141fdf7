/*
 * Checks the launcher: its four image buttons, the single permission prompt for the permissions
 * not yet granted, and where each button leads. It also checks that the five-item options menu on
 * each of five screens relaunches the launcher. StubServer is started before each test, so screens
 * that send requests while they are built get answers.
 */
package net.fendelor.Android.CwsAlimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ImageButton;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import app.resources.ViewIds;
import stub.StubServer;

/** The launcher (MainActivity) and the restart menu every screen shares. */
@RunWith(AppRunner.class)
public class CwsEntryTest {

    @Before
    public void server() throws Exception {
        // Started again before every test, because a test may stop it to simulate a lost
        // connection.
        StubServer.start();
    }

    @Test
    public void launcherShowsFourImageButtonsAndAsksForMissingPermissionsInOnePrompt() {
        // CAMERA is granted up front, so it must be missing from the requested list; this proves
        // only ungranted permissions are asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {ViewIds.btn_balju, ViewIds.btn_ep, ViewIds.btn_info, ViewIds.btn_video}) {
            assertTrue(main.findViewById(id) instanceof ImageButton && main.findViewById(id).isShown());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The request code must be 1, and the permissions are compared as an ordered list, so both
        // their order and their count matter.
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void launcherButtonsOpenLoginForEachKindTheInfoScreenAndTheGuideVideo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Cws.click(main, ViewIds.btn_balju);
        // The BALJU intent is only inspected for its userFlag extra and never built; reading it
        // also removes it, so the next call sees the EP intent.
        assertEquals("BALJU", shadowOf(main).getNextStartedActivity().getStringExtra("userFlag"));
        Cws.click(main, ViewIds.btn_ep);
        // next also checks that the started class is LoginActivity before reading the extra.
        assertEquals("EP", Cws.next(main, LoginActivity.class).getIntent().getStringExtra("userFlag"));
        Cws.click(main, ViewIds.btn_info);
        // next alone is the check here: it fails unless the info button started MainInfoActivity.
        Cws.next(main, MainInfoActivity.class);
        Cws.click(main, ViewIds.btn_video);
        // The guide video opens as an ACTION_VIEW intent for a web address rather than as a screen
        // of the app.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=iSaIsEldSbk", video.getDataString());
    }

    @Test
    public void eachRestartItemOnEveryScreenRelaunchesTheLauncher() {
        // A stored EP user lets the screens below be built directly, without going through login
        // first.
        Cws.prefs().edit().putString("USER_GUBUN", "EP").putInt("USER_NUM", 201).putInt("USER_MAG_NUM", 20).commit();
        // LoginActivity needs its userFlag extra and ListViewActivity needs a Seq extra, which is
        // a row code from the list.
        Activity[] screens = {
            Robolectric.buildActivity(MainActivity.class).setup().get(),
            Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("userFlag", "EP")).setup().get(),
            Robolectric.buildActivity(WhMainActivity.class).setup().get(),
            Robolectric.buildActivity(ListActivity.class).setup().get(),
            Robolectric.buildActivity(ListViewActivity.class, new Intent().putExtra("Seq", "1012")).setup().get(),
        };
        for (Activity screen : screens) {
            Menu menu = new RoboMenu(screen);
            assertTrue(screen.onCreateOptionsMenu(menu));
            // Every screen must build the same five-item menu.
            assertEquals(5, menu.size());
            for (int i = 0; i < 5; i++) {
                // Each item must be handled (true) and start the launcher with globalRestart set
                // to its 1-based position, for example index 0 gives "1" and index 4 gives "5".
                assertTrue(screen.onOptionsItemSelected(menu.getItem(i)));
                Intent restart = shadowOf(screen).getNextStartedActivity();
                assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
                assertEquals(String.valueOf(i + 1), restart.getStringExtra("globalRestart"));
            }
            // After its items have been used, each screen must be finishing.
            assertTrue(screen.isFinishing());
        }
    }
}
