/*
 * Tests the single-photo viewer (WhListViewActivity) opened from a storage row. The photo is shown
 * from a download and turned a quarter. It is saved under Pictures/FieldPhotos, deleted after
 * confirming, renamed, and moved into a folder. Without a connection each action reports an error
 * and changes nothing. The helpers open a row and wait for its bitmap, pick from the "more" menu,
 * and read the shown size. Storage navigation and server control come from CwsStorageTest.
 */
package net.fendelor.Android.CwsAlimi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.resources.ViewIds;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** One photo of the storage (WhListViewActivity): shown from DOWN, turned, saved to the gallery, deleted, renamed, moved. */
@RunWith(AppRunner.class)
public class CwsPhotoTest {

    @Before
    public void server() throws Exception {
        // Started before each test; connectionLost stops it partway through some of them.
        StubServer.start();
    }

    @Test
    public void rowShowsItsPhotoUnderItsNameAndOptionTurnsItAQuarter() {
        // Row 2 is the first file in the root, after the two folders at rows 0 and 1.
        WhListViewActivity viewer = viewer(CwsStorageTest.storage(), 2);
        assertEquals("기초 타설.jpg", CwsStorageTest.text(viewer, ViewIds.fileTitle));
        // A quarter turn swaps width and height: 30x20 becomes 20x30.
        assertEquals("30x20", size(viewer));
        option(viewer, 0);
        assertEquals("20x30", size(viewer));
    }

    @Test
    public void downloadSavesThePhotoInFieldPhotos() throws Exception {
        WhListViewActivity viewer = viewer(CwsStorageTest.storage(), 2);
        Cws.click(viewer, ViewIds.downloadButton);
        Ui.waitFor(() -> "다운로드가 완료 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A single photo goes to Pictures/FieldPhotos under its own name, and its bytes must match
        // the seed file the server serves.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FieldPhotos/기초 타설.jpg");
        assertArrayEquals(CwsStorageTest.seed("cws-files-1.jpg"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutAConnectionThePhotoSaysItFailedToLoad() {
        WhListActivity list = CwsStorageTest.storage();
        // The connection drops after the list has loaded but before the row opens, so only the
        // photo request fails.
        CwsStorageTest.connectionLost();
        ShadowToast.reset();
        list.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 2, 2);
        WhListViewActivity viewer = Cws.next(list, WhListViewActivity.class);
        Ui.waitFor(() -> "오류가 발생 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The failure shows a toast and leaves the image view empty.
        assertNull(((ImageView) viewer.findViewById(ViewIds.image)).getDrawable());
    }

    @Test
    public void downloadWithoutAConnectionSaysItFailedAndLeavesTheCopySavedBefore() throws Exception {
        // The first download must succeed so that a copy already exists; the failed second one
        // must leave that copy's bytes unchanged.
        WhListViewActivity viewer = viewer(CwsStorageTest.storage(), 2);
        Cws.click(viewer, ViewIds.downloadButton);
        Ui.waitFor(() -> "다운로드가 완료 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        CwsStorageTest.connectionLost();
        ShadowToast.reset();
        Cws.click(viewer, ViewIds.downloadButton);
        Ui.waitFor(() -> "오류가 발생 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FieldPhotos/기초 타설.jpg");
        assertArrayEquals(CwsStorageTest.seed("cws-files-1.jpg"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void deleteWithoutAConnectionSaysItFailedAndKeepsThePhotoOpen() {
        WhListViewActivity viewer = viewer(CwsStorageTest.storage(), 2);
        CwsStorageTest.connectionLost();
        ShadowToast.reset();
        Cws.click(viewer, ViewIds.deleteButton);
        // The delete asks for confirmation first; the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> "오류가 발생 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete keeps the viewer open.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void deleteAfterConfirmingClosesThePhotoAndTheListShowsItGone() {
        WhListActivity list = CwsStorageTest.storage();
        WhListViewActivity viewer = viewer(list, 2);
        Cws.click(viewer, ViewIds.deleteButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful delete finishes both the viewer and the list, and the viewer starts a fresh
        // list.
        Ui.waitFor(() -> viewer.isFinishing() && list.isFinishing());
        assertEquals("삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
        // The fresh root no longer has 5101, the file that was at row 2.
        CwsStorageTest.waitRows(Cws.next(viewer, WhListActivity.class), "5002", "5001", "5103", "5102");
    }

    @Test
    public void optionsRenameThePhotoAndMoveItIntoAFolder() {
        WhListViewActivity viewer = viewer(CwsStorageTest.storage(), 2);
        // Item 1 opens the name dialog the viewer keeps in its dialog field.
        option(viewer, 1);
        CwsStorageTest.type(viewer.dialog, "기초 타설 B동.jpg");
        Ui.waitFor(viewer::isFinishing);
        // Renaming closes the viewer, which starts a new list; the codes are unchanged and only
        // the name differs.
        WhListActivity list = CwsStorageTest.waitRows(Cws.next(viewer, WhListActivity.class), CwsStorageTest.ROOT);
        assertEquals("기초 타설 B동.jpg [2017-03-05 10:20:00] ", CwsStorageTest.name(list, 2));

        // The renamed file is still at row 2, so it opens again for the move.
        WhListViewActivity moved = viewer(list, 2);
        option(moved, 2);
        ListView folders = moved.dialog.findViewById(ViewIds.FOLDER_LIST);
        // The folder dialog fills from a request with the two root folders.
        Ui.waitFor(() -> !Cws.loading() && folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(moved::isFinishing);
        // After the move the root loses 5101, and opening root row 0 shows the moved file alone
        // inside that folder.
        list = CwsStorageTest.waitRows(Cws.next(moved, WhListActivity.class), "5002", "5001", "5103", "5102");
        list.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 0, 0);
        CwsStorageTest.waitRows(Cws.next(list, WhListActivity.class), "5101");
    }

    /** Opens the file at this row and waits for its photo. */
    static WhListViewActivity viewer(WhListActivity list, int position) {
        // The position doubles as the row id, which the click listener also receives.
        list.<ListView>findViewById(ViewIds.fileList).performItemClick(null, position, position);
        WhListViewActivity viewer = Cws.next(list, WhListViewActivity.class);
        // A loaded drawable means the photo request finished and the image was set.
        Ui.waitFor(() -> !Cws.loading() && ((ImageView) viewer.findViewById(ViewIds.image)).getDrawable() != null);
        return viewer;
    }

    /** Picks an item of the "more" menu: 0 turn, 1 rename, 2 move. */
    static void option(WhListViewActivity viewer, int item) {
        Cws.click(viewer, ViewIds.moreButton);
        // The latest dialog is the menu the more button has just shown.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    static String size(WhListViewActivity viewer) {
        // Assumes the viewer sets a BitmapDrawable; its bitmap gives the shown width and height.
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(ViewIds.image)).getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }
}
