/*
 * Tests the photo storage screen (WhListActivity), with each change checked against the row codes
 * StubServer returns. It covers moving between the root and its folders, the action bar shown for
 * ticked rows, and downloads to Pictures/SitePhotos. It also covers the name dialog for new
 * folders and renames, the folder dialog for moves, delete with confirmation, and camera and
 * gallery uploads. Sorting, the search form and the notice dialog close it out. Opening a folder,
 * going up, searching or finishing an action often starts a new WhListActivity, so tests follow it
 * with Cws.next and then waitRows. The helpers here are shared with CwsPhotoTest.
 */
package net.fendelor.Android.CwsAlimi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import app.resources.FolderItem;
import app.resources.NoticeDialog;
import app.resources.ViewIds;
import stub.CwsFileRoutes;
import stub.StubServer;
import testing.AppRunner;
import testing.Ui;

/** The photo storage (WhListActivity, alimiWeb2.aspx): browsing, selection, download, FolderDialog, delete, upload, sort, search, notice. */
@RunWith(AppRunner.class)
public class CwsStorageTest {

    @Before
    public void server() throws Exception {
        // Restarted before every test, because connectionLost removes and stops it.
        StubServer.start();
    }

    @Test
    public void rootListsFoldersThenFilesAFolderOpensAndUpGoesBack() {
        WhListActivity root = storage();
        // The root shows an empty info label; inside a folder it offers the way back up.
        assertEquals("", text(root, ViewIds.infoLabel));
        // Row 1 is the folder 5001; opening it starts a new list and stores its SEQ in
        // WH_FOLDER_SEQ.
        root.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 1, 1);
        WhListActivity folder = waitRows(Cws.next(root, WhListActivity.class), "5105", "5104");
        assertEquals("상위 폴더로 돌아가기", text(folder, ViewIds.infoLabel));
        assertEquals("5001", Cws.prefs().getString("WH_FOLDER_SEQ", ""));
        // Up starts yet another list, which shows the root rows again.
        Cws.click(folder, ViewIds.upButton);
        waitRows(Cws.next(folder, WhListActivity.class), ROOT);
    }

    @Test
    public void tickedRowsSwitchTheBarToTheirActionsAndUntickingSwitchesBack() {
        WhListActivity list = storage();
        // Ticking a file switches the bar to the four actions and hides the expand button and
        // title.
        check(list, 2);
        for (int id : new int[] {ViewIds.downloadButton, ViewIds.renameButton, ViewIds.moveButton, ViewIds.deleteButton}) {
            assertEquals(View.VISIBLE, list.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, list.findViewById(ViewIds.expandButton).getVisibility());
        assertEquals(View.GONE, list.findViewById(ViewIds.titleText).getVisibility());
        // With two rows ticked, rename is refused with a toast, since it takes exactly one row.
        check(list, 3);
        Cws.click(list, ViewIds.renameButton);
        assertEquals("중복선택은 불가능 합니다.", ShadowToast.getTextOfLatestToast());
        // Unticking both rows brings the default bar back.
        check(list, 2);
        check(list, 3);
        assertEquals(View.GONE, list.findViewById(ViewIds.downloadButton).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.expandButton).getVisibility());
    }

    @Test
    public void aTickedRowScrolledOutOfSightLeavesTheRowShownInItsPlaceUnticked() {
        WhListActivity list = storage();
        // Row 0 is ticked, then the list scrolls down one row, so its view is reused for another
        // row.
        check(list, 0);
        ListView view = list.findViewById(ViewIds.fileList);
        // Layout must finish before child heights are read; a height of 0 would not scroll at all.
        Ui.waitFor(() -> !view.isLayoutRequested());
        int row = view.getChildAt(0).getHeight();
        // One pixel past a row height puts position 1 first, so row 0's old view is now shown for
        // position 4.
        view.scrollListBy(row + 1);
        Ui.waitFor(() -> view.getFirstVisiblePosition() == 1);
        // The reused view must not carry row 0's tick to row 4, and scrolling back must show row 0
        // ticked and row 3 not.
        assertFalse(box(view, 4).isChecked());
        view.scrollListBy(-(row + 1));
        Ui.waitFor(() -> view.getFirstVisiblePosition() == 0);
        assertTrue(box(view, 0).isChecked());
        assertFalse(box(view, 3).isChecked());
    }

    @Test
    public void downloadSavesEachTickedFileInSitePhotos() throws Exception {
        // Downloads need mounted external storage, so the state is set before saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WhListActivity list = storage();
        check(list, 2);
        check(list, 3);
        Cws.click(list, ViewIds.downloadButton);
        Ui.waitFor(() -> "다운로드가 완료 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SitePhotos");
        // Several ticked files go to SitePhotos, unlike the viewer's FieldPhotos, and each keeps
        // its name and the served bytes.
        assertArrayEquals(seed("cws-files-1.jpg"), Files.readAllBytes(new File(saved, "기초 타설.jpg").toPath()));
        assertArrayEquals(seed("cws-files-3.jpg"), Files.readAllBytes(new File(saved, "거푸집 설치.jpg").toPath()));
    }

    @Test
    public void downloadAndDeleteWithoutAConnectionSayTheyFailedAndTheCopySavedBeforeStays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WhListActivity list = storage();
        check(list, 2);
        Cws.click(list, ViewIds.downloadButton);
        Ui.waitFor(() -> "다운로드가 완료 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // After one good download the server stops, so the second download and the delete must
        // both fail.
        connectionLost();
        ShadowToast.reset();
        Cws.click(list, ViewIds.downloadButton);
        Ui.waitFor(() -> "오류가 발생 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SitePhotos/기초 타설.jpg");
        // The failed download must leave the earlier copy's bytes as they were.
        assertArrayEquals(seed("cws-files-1.jpg"), Files.readAllBytes(saved.toPath()));
        ShadowToast.reset();
        Cws.click(list, ViewIds.deleteButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> "오류가 발생 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameGivesTheTickedFileANewNameUnlessItIsTaken() {
        WhListActivity list = storage();
        check(list, 2);
        Cws.click(list, ViewIds.renameButton);
        // A name another row already uses is refused with a toast, and no change is made.
        type(list.fileDialog, "철근 배근.jpg");
        Ui.waitFor(() -> "중복 명칭이 존재 합니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The second name goes into the same fileDialog.
        type(list.fileDialog, "기초 타설 B동.jpg");
        // Row 2 takes the new name, and the bar drops back to expand because the selection is
        // cleared.
        Ui.waitFor(() -> !Cws.loading() && name(list, 2).equals("기초 타설 B동.jpg [2017-03-05 10:20:00] "));
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.expandButton).getVisibility());
    }

    @Test
    public void moveTakesTheTickedFilesIntoTheChosenFolder() {
        WhListActivity list = storage();
        check(list, 2);
        check(list, 3);
        Cws.click(list, ViewIds.moveButton);
        ListView folders = list.fileDialog.findViewById(ViewIds.FOLDER_LIST);
        // The folder dialog lists the two root folders once its request returns.
        Ui.waitFor(() -> !Cws.loading() && folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both ticked files leave the root for the chosen folder, which is then opened at row 1.
        waitRows(list, "5002", "5001", "5102");
        list.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 1, 1);
        // The folder now holds the two moved files ahead of its own two.
        waitRows(Cws.next(list, WhListActivity.class), "5101", "5103", "5105", "5104");
    }

    @Test
    public void newFolderIsMadeAtTheRoot() {
        WhListActivity list = storage();
        Cws.click(list, ViewIds.expandButton);
        Cws.click(list, ViewIds.newFolderButton);
        type(list.fileDialog, "3공구 마감");
        // The new folder (5203) comes first, ahead of the older folders.
        waitRows(list, "5203", "5002", "5001", "5101", "5103", "5102");
        assertTrue(name(list, 0).startsWith("3공구 마감 ["));
    }

    @Test
    public void deleteRemovesTheTickedItemsAfterConfirmingAndAFolderTakesItsFiles() {
        WhListActivity list = storage();
        // Row 1 is the folder 5001 and row 3 the file 5103; deleting the folder also deletes its
        // files, so 5104 is gone from CwsFileRoutes.
        check(list, 1);
        check(list, 3);
        Cws.click(list, ViewIds.deleteButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(list, "5002", "5101", "5102");
        assertEquals("삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(CwsFileRoutes.item("5104"));
    }

    @Test
    public void foldersAreNeitherMovedNorDownloadedNorNestedAndACancelledDeleteKeepsAll() {
        WhListActivity list = storage();
        check(list, 0);
        check(list, 2);
        // With a folder ticked, move and download are refused with the same toast.
        Cws.click(list, ViewIds.moveButton);
        assertEquals("폴더는 선택할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Cws.click(list, ViewIds.downloadButton);
        assertEquals("폴더는 선택할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        Cws.click(list, ViewIds.deleteButton);
        // Cancelling the delete must send nothing: the rows and the server's folder 5002 stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the dialog to close before reading the rows.
        Ui.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList(ROOT), rows(list));
        assertNotNull(CwsFileRoutes.item("5002"));
        list.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 1, 1);
        WhListActivity folder = waitRows(Cws.next(list, WhListActivity.class), "5105", "5104");
        // New folders are refused inside a folder, because only one level exists.
        Cws.click(folder, ViewIds.expandButton);
        Cws.click(folder, ViewIds.newFolderButton);
        assertEquals("하위 폴더는 생성 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoGoesToTheRootAfterAFolderWasOpenAndAGalleryPhotoToTheOpenFolder() throws Exception {
        WhListActivity list = storage();
        // A folder is opened and left, so WH_FOLDER_SEQ has been set before the camera upload.
        list.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 1, 1);
        WhListActivity folder = waitRows(Cws.next(list, WhListActivity.class), "5105", "5104");
        Cws.click(folder, ViewIds.upButton);
        WhListActivity root = waitRows(Cws.next(folder, WhListActivity.class), ROOT);
        Intent camera = pick(root, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the seed bytes to the EXTRA_OUTPUT address, which is what the camera app would
        // do.
        try (OutputStream out = root.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(seed("cws-files-2.jpg"));
        }
        // Hands the result to the activity as if the camera had returned.
        shadowOf(root).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera photo (5203) lands in the root, after the folders, despite the folder opened
        // earlier.
        waitRows(root, "5002", "5001", "5203", "5101", "5103", "5102");
        assertEquals("처리 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(name(root, 2).startsWith("temp_camera.jpg ["));

        root.<ListView>findViewById(ViewIds.fileList).performItemClick(null, 1, 1);
        folder = waitRows(Cws.next(root, WhListActivity.class), "5105", "5104");
        Intent gallery = pick(folder, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "균열_0927.jpg");
        // A media row with a display name is inserted and filled, then returned as the gallery's
        // result data.
        Uri picked = folder.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (OutputStream out = folder.getContentResolver().openOutputStream(picked)) {
            out.write(seed("cws-files-3.jpg"));
        }
        shadowOf(folder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery photo (5204) lands in the open folder, first, named after its display name.
        waitRows(folder, "5204", "5105", "5104");
        assertTrue(name(folder, 0).startsWith("균열_0927"));
        // A keyword search from inside the folder must find only the upload.
        Cws.click(folder, ViewIds.searchButton);
        WhSearchActivity form = Cws.next(folder, WhSearchActivity.class);
        ((EditText) form.findViewById(ViewIds.keyword)).setText("균열");
        Cws.click(form, ViewIds.searchButton);
        waitRows(Cws.next(form, WhListActivity.class), "5204");
    }

    @Test
    public void sortButtonOrdersByShotDateAndNameBothWaysAndDropsTheSelection() {
        WhListActivity list = storage();
        check(list, 2);
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.renameButton).getVisibility());
        // orders is indexed by menu item; running 3, 2, 1, 0 makes each pick change the rows, so a
        // wait cannot pass on the old order, and item 0 restores ROOT.
        String[][] orders = {ROOT, {"5001", "5002", "5102", "5103", "5101"}, {"5001", "5002", "5103", "5101", "5102"}, {"5002", "5001", "5102", "5101", "5103"}};
        for (int item : new int[] {3, 2, 1, 0}) {
            Cws.click(list, ViewIds.sortButton);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
            waitRows(list, orders[item]);
            // Each sort clears the ticked row, so the rename action hides.
            assertEquals(View.GONE, list.findViewById(ViewIds.renameButton).getVisibility());
        }
    }

    @Test
    public void searchFormFiltersByShotDatesAndKeywordSortsResetsAndCloses() {
        WhListActivity list = storage();
        Cws.click(list, ViewIds.searchButton);
        WhSearchActivity form = Cws.next(list, WhSearchActivity.class);
        ((EditText) form.findViewById(ViewIds.keyword)).setText("철근");
        // Reload finishes the form and starts a new one with its fields reset: the start date back
        // to its default and the keyword emptied.
        Cws.click(form, ViewIds.reloadButton);
        assertTrue(form.isFinishing());
        form = Cws.next(form, WhSearchActivity.class);
        assertEquals("20170101", text(form, ViewIds.startDate));
        assertEquals("", text(form, ViewIds.keyword));
        Cws.click(form, ViewIds.sortMenuButton);
        // Item 2 of the form's sort menu runs the search at once and opens the list sorted that
        // way.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        list = waitRows(Cws.next(form, WhListActivity.class), "5001", "5002", "5103", "5101", "5102");

        Cws.click(list, ViewIds.searchButton);
        form = Cws.next(list, WhSearchActivity.class);
        Cws.click(form, ViewIds.endDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is the third month; the field shows the date as
        // yyyyMMdd.
        picker.updateDate(2017, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy for the lambda, because form is reassigned later.
        WhSearchActivity dated = form;
        Ui.waitFor(() -> text(dated, ViewIds.endDate).equals("20170303"));
        ((EditText) form.findViewById(ViewIds.keyword)).setText("설");
        Cws.click(form, ViewIds.searchButton);
        // Searching finishes the old list and opens a new one holding just the match.
        assertTrue(list.isFinishing());
        list = waitRows(Cws.next(form, WhListActivity.class), "5103");

        Cws.click(list, ViewIds.searchButton);
        form = Cws.next(list, WhSearchActivity.class);
        // Close finishes the form without starting a list.
        Cws.click(form, ViewIds.closeButton);
        assertTrue(form.isFinishing());
    }

    @Test
    public void noticeButtonShowsTheGuide() {
        WhListActivity list = storage();
        Cws.click(list, ViewIds.noticeButton);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialog && notice.isShowing());
        assertEquals("안내", shadowOf(notice).getTitle());
        // The guide text is the first child of the dialog's content view.
        TextView guide = (TextView) notice.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertTrue(guide.getText().toString().contains("새폴더(최상위에서만"));
    }

    /**
     * The root order: the two folders first, then the three files.
     */
    static final String[] ROOT = {"5002", "5001", "5101", "5103", "5102"};

    /** ep01's storage root from the hub, loaded. */
    static WhListActivity storage() {
        WhMainActivity hub = Cws.hub(ViewIds.btn_ep, "ep01", "ep5678");
        Cws.click(hub, ViewIds.whListButton);
        return waitRows(Cws.next(hub, WhListActivity.class), ROOT);
    }

    /** Waits until no request runs and the list shows exactly these rows (by SEQ). */
    static WhListActivity waitRows(WhListActivity list, String... codes) {
        // Compares the whole list in order, so an extra, missing or reordered row keeps waiting.
        Ui.waitFor(() -> !Cws.loading() && rows(list).equals(Arrays.asList(codes)));
        return list;
    }

    static List<String> rows(WhListActivity list) {
        ListView view = list.findViewById(ViewIds.fileList);
        List<String> codes = new ArrayList<>();
        // Reads the SEQ from each FolderItem; with no adapter the result is empty.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            codes.add(((FolderItem) view.getAdapter().getItem(i)).code);
        }
        return codes;
    }

    /** Taps the check box of the row shown at this position (ticking or unticking it). */
    static void check(WhListActivity list, int position) {
        ListView view = list.findViewById(ViewIds.fileList);
        // getChildAt counts only the laid-out visible rows, so it waits until that row exists;
        // positions are relative to the first visible row.
        Ui.waitFor(() -> view.getChildCount() > position);
        ((CheckBox) view.getChildAt(position).findViewById(ViewIds.itemCheck)).performClick();
    }

    /** The check box of the row at this position of the list, which must be in sight. */
    static CheckBox box(ListView view, int position) {
        // Subtracting the first visible position turns a list position into a child index, for
        // example position 4 with first position 1 gives child 3.
        return (CheckBox) view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(ViewIds.itemCheck);
    }

    /** Takes the stand-in server off the network, as a lost connection does; the next test's start brings it back. */
    static void connectionLost() {
        // Removes the running servers from system properties and stops each with no delay; a
        // second call in the same test would find nothing there and throw.
        for (HttpServer server : (HttpServer[]) System.getProperties().remove(StubServer.class.getName())) server.stop(0);
    }

    static String name(WhListActivity list, int position) {
        // The name includes any text the adapter adds after it.
        return ((FolderItem) list.<ListView>findViewById(ViewIds.fileList).getAdapter().getItem(position)).name;
    }

    /** Types a name into FolderDialog (create or rename) and taps OK. */
    static void type(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(ViewIds.FOLDER_NAME_EDIT)).setText(name);
        // OK sends the create or rename request.
        dialog.findViewById(ViewIds.OK_BUTTON).performClick();
    }

    /** Chooses the camera (0) or the gallery (1) in the upload dialog; the app it starts for a result. */
    static Intent pick(WhListActivity list, int source) {
        // The add button appears only once the expand button has been tapped.
        Cws.click(list, ViewIds.expandButton);
        Cws.click(list, ViewIds.addButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(source);
        // The source is chosen first, then confirmed; the dialog must close before the result
        // intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> !dialog.isShowing());
        // The intent the list started for a result; tests feed it back through receiveResult.
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    static byte[] seed(String name) throws Exception {
        // Seed files are read from stubs/seed relative to the working directory, the same bytes
        // the server serves.
        return Files.readAllBytes(new File("stubs/seed", name).toPath());
    }

    static String text(Activity screen, int id) {
        // Works for any TextView, EditText included.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
