/*
 * Walks the custom-notification screens against the stub server under Robolectric. These are the
 * user's notification list with selection, edit and delete; the project list a new notification
 * starts from; the soil-item screen; and the condition form with its validation and save. The
 * notification list is reached by clicking through from a login. NotifyTS is built directly with
 * the extras its caller would send, and the form is reached by ticking a soil item on it. Most
 * helpers go through loaded, which waits for the screen's progress view to hide and then idles the
 * main looper, so lists are filled and laid out before rows are read or clicked. Each list has an
 * extra row at position 0 before the data, so the first item sits at position 1.
 */
package com.ib.tocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ib.tocycle.view.NotifyMain;
import com.ib.tocycle.view.NotifyRegist;
import com.ib.tocycle.view.NotifyRegistForm;
import com.ib.tocycle.view.NotifyTS;
import com.ib.tocycle.view.ToCycleMain;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.res.DrawableResources;
import app.res.IdResources;
import app.res.LayoutIds;
import app.session.AppUtil;
import stub.StubServer;
import stub.ToCycleData;
import testing.AppRunner;
import testing.Ui;

/** Custom notifications: my list (notifyList.asp), delete and register/edit (notifyRegister.asp), my projects (notifyGongsaList.asp) and their soil items (notifyTSList.asp). */
@RunWith(AppRunner.class)
public class NotifyTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        ToCycle.loggedOut();
    }

    @Test
    public void myNotificationsShowTheirConditionsAndARowIsSelectedForEditing() {
        NotifyMain main = notifications();
        ListView list = main.findViewById(DrawableResources.notifyList);
        assertEquals("맞춤 알림", text(main, DrawableResources.notifyTitleText));
        // The count covers tocycle01's two stub notifications. They appear as children 1 and 2,
        // after the extra row at child 0.
        assertEquals("(2건)", text(main, DrawableResources.notifyCountText));
        // Columns follow the ids array: project, soil kind, kind detail, date and plan. A plan
        // with several values shows one value per line.
        String[][] rows = {{"마곡지구 도로 확장공사", "일치", "불일치", "일치", "미정\n사토장\n토취장"}, {"삼송 연결도로 공사", "불일치", "일치", "불일치", "구분없음"}};
        int[] ids = {DrawableResources.notifyGongsaText, DrawableResources.notifyTsKindText, DrawableResources.notifyKindDetailText, DrawableResources.notifyDateText, DrawableResources.notifyPlanText};
        for (int r = 0; r < rows.length; r++) {
            for (int i = 0; i < ids.length; i++) assertEquals(rows[r][i], text(list.getChildAt(r + 1), ids[i]));
        }
        assertEquals("종료", text(list.getChildAt(2), DrawableResources.notifyStatusText));
        // Pressing edit with nothing selected must only toast. Clicking row 2 and then row 1
        // checks that the later click replaces the earlier selection, which is then drawn in the
        // asserted color.
        main.findViewById(DrawableResources.notifyEditButton).performClick();
        assertEquals("수정할 알림을 선택하세요.", ShadowToast.getTextOfLatestToast());
        click(list, 2);
        click(list, 1);
        assertEquals(0xFFF99000, ((ColorDrawable) list.getChildAt(1).findViewById(DrawableResources.notifyRow).getBackground()).getColor());
        main.findViewById(DrawableResources.notifyEditButton).performClick();
        // Edit starts NotifyTS with the row's project number and seq, the same extras that soil
        // builds by hand.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyTS.class.getName(), edit.getComponent().getClassName());
        assertEquals("2024001", edit.getStringExtra("gongsaNum"));
        assertEquals("1", edit.getStringExtra("seq"));
    }

    @Test
    public void deletingTheSelectedNotificationReloadsTheListWithoutIt() {
        NotifyMain main = notifications();
        ListView list = main.findViewById(DrawableResources.notifyList);
        main.findViewById(DrawableResources.notifyDeleteButton).performClick();
        assertEquals("삭제할 알림을 선택하세요.", ShadowToast.getTextOfLatestToast());
        // After the delete the list reloads from the server. The expected count of 1 + 1 is the
        // extra row plus the one notification left. A second delete then toasts again, so the
        // reload cleared the selection.
        click(list, 1);
        main.findViewById(DrawableResources.notifyDeleteButton).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == 1 + 1);
        loaded(main, DrawableResources.notifyProgress);
        assertEquals("(1건)", text(main, DrawableResources.notifyCountText));
        assertEquals("삼송 연결도로 공사", text(list.getChildAt(1), DrawableResources.notifyGongsaText));
        main.findViewById(DrawableResources.notifyDeleteButton).performClick();
        assertEquals("삭제할 알림을 선택하세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewNotificationStartsFromAPublishedProjectAndReplacesAnEarlierOne() {
        NotifyMain main = notifications();
        main.findViewById(DrawableResources.notifyRegistButton).performClick();
        NotifyRegist projects = loaded(ToCycle.next(main, NotifyRegist.class), DrawableResources.progressBar);
        ListView list = projects.findViewById(DrawableResources.listView);
        assertEquals("(6건)", text(projects, DrawableResources.totalCountText));
        // The seven rows are the extra row, the first five of six projects, and a last row holding
        // the more button. Pressing that button loads the sixth project at position 6.
        assertEquals(1 + 5 + 1, list.getAdapter().getCount());
        assertEquals("실시설계\n작성중", text(row(list, 3), DrawableResources.stageStatusText));
        row(list, 6).findViewById(DrawableResources.moreButton).performClick();
        loaded(projects, DrawableResources.progressBar);
        assertEquals("삼송 연결도로 공사", text(row(list, 6), DrawableResources.gongsaNameText));
        // Row 3 is a project still being drafted and is refused. Row 4 starts NotifyTS with its
        // project number. Row 1 is 2024001, which already has a notification, so a dialog must be
        // accepted first. Afterwards tocycle01's list shows one notification instead of two.
        click(list, 3);
        assertEquals("작성중인 공사는 등록 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        click(list, 4);
        assertEquals("2024004", shadowOf(projects).getNextStartedActivity().getStringExtra("gongsaNum"));
        click(list, 1);
        press(ShadowAlertDialog.getLatestAlertDialog());
        Ui.waitFor(() -> shadowOf(projects).peekNextStartedActivity() != null);
        Intent soil = shadowOf(projects).getNextStartedActivity();
        assertEquals("2024001", soil.getStringExtra("gongsaNum"));
        // No seq is sent, since this starts a new notification rather than editing one.
        assertNull(soil.getStringExtra("seq"));
        assertEquals("(1건)", text(notifications(), DrawableResources.notifyCountText));
    }

    @Test
    public void soilItemsAreTickedExceptCompletedOnes() {
        // The item in row 1 of project 2024004 is completed, so its checkbox is invisible.
        // Clicking it ticks nothing, registering is refused, and no form opens.
        NotifyTS done = soil("2024004", null);
        ListView list = done.findViewById(LayoutIds.list);
        assertEquals("위례 공원 조성공사", text(done, LayoutIds.textGongsa));
        assertEquals("순성토(토사)", text(row(list, 1), LayoutIds.textTSKind));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(LayoutIds.check).getVisibility());
        click(list, 1);
        done.findViewById(LayoutIds.buttonRegist).performClick();
        assertEquals("토석을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(done).getNextStartedActivity());

        NotifyTS soil = soil("2024001", null);
        list = soil.findViewById(LayoutIds.list);
        assertEquals("점질토\n(3000)", text(row(list, 3), LayoutIds.textDetailAmount));
        // Rows 1 and 3 are ticked, and their item numbers reach the form as the tsNum list in row
        // order.
        click(list, 1);
        click(list, 3);
        assertTrue(((CheckBox) row(list, 3).findViewById(LayoutIds.check)).isChecked());
        soil.findViewById(LayoutIds.buttonRegist).performClick();
        Intent form = shadowOf(soil).getNextStartedActivity();
        assertEquals(NotifyRegistForm.class.getName(), form.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "3"), form.getStringArrayListExtra("tsNum"));
    }

    @Test
    public void theConditionsAreCheckedAndRegisteredThenListed() {
        NotifyRegistForm form = form("2024002", null);
        // Index 4 of the in/out date menu means no distinction. Index 2 of the distance menu is
        // read back later as 15km.
        choose(form, DrawableResources.inoutDateSelect, 4);
        assertEquals("구분없음", text(form, DrawableResources.inoutDateText));
        choose(form, DrawableResources.distanceSelect, 2);
        // The end date is tried in three steps: 200 days ahead, beyond six months; then yesterday,
        // before the start date; then 90 days ahead, which passes both rules. Each step reaches
        // one rule in turn.
        pickEnd(form, 200);
        form.findViewById(DrawableResources.registButton).performClick();
        assertEquals("알림기간은 6개월을 초과할 수 없습니다. 다시 입력해주세요.", ShadowToast.getTextOfLatestToast());
        pickEnd(form, -1);
        form.findViewById(DrawableResources.registButton).performClick();
        assertEquals("시작일을 종료일 이전으로 설정해주세요.", ShadowToast.getTextOfLatestToast());
        pickEnd(form, 90);
        form.findViewById(DrawableResources.registButton).performClick();
        assertEquals("알림방법을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        // Ticking email opens a dialog that is accepted empty, so email is ticked without an
        // address and refused. The second click leaves email unticked, which the stored form
        // confirms at the end.
        form.findViewById(DrawableResources.emailCheckRow).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog());
        form.findViewById(DrawableResources.registButton).performClick();
        assertEquals("이메일을 입력해주세요", ShadowToast.getTextOfLatestToast());
        form.findViewById(DrawableResources.emailCheckRow).performClick();
        form.findViewById(DrawableResources.phoneCheck).performClick();
        // The short number 010-987-6 passes the form, but the stub rejects it with the
        // unknown-error toast and no screen opens. Two clicks on the phone box bring the dialog
        // back for a full number.
        phone(form, "010", "987", "6");
        assertEquals("010-987-6", text(form, DrawableResources.phoneText));
        form.findViewById(DrawableResources.registButton).performClick();
        Ui.waitFor(() -> "알수 없는 장애가 발생하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        form.findViewById(DrawableResources.phoneCheck).performClick();
        form.findViewById(DrawableResources.phoneCheck).performClick();
        phone(form, "010", "9876", "5432");
        form.findViewById(DrawableResources.registButton).performClick();
        Ui.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Child 3 is the new notification after the two stub ones. Reopening the form with seq 4
        // reads back the stored distance, phone number and the two check boxes.
        ListView list = loaded(ToCycle.next(form, NotifyMain.class), DrawableResources.notifyProgress).findViewById(DrawableResources.notifyList);
        assertEquals("미사 택지조성 2공구", text(list.getChildAt(3), DrawableResources.notifyGongsaText));
        assertEquals("불일치", text(list.getChildAt(3), DrawableResources.notifyDateText));
        assertEquals("유효", text(list.getChildAt(3), DrawableResources.notifyStatusText));
        NotifyRegistForm stored = form("2024002", "4");
        assertEquals("15km", text(stored, DrawableResources.distanceText));
        assertEquals("010-9876-5432", text(stored, DrawableResources.phoneText));
        assertTrue(((CheckBox) stored.findViewById(DrawableResources.phoneCheck)).isChecked());
        assertFalse(((CheckBox) stored.findViewById(DrawableResources.emailCheck)).isChecked());
    }

    @Test
    public void editingLoadsTheStoredConditionsAndSavesTheChangedOnes() {
        NotifyRegistForm form = form("2024006", "2");
        // These are the values shown for notification 2 of project 2024006, in the order of the
        // ids below. The dates are shown without zero padding.
        String[] shown = {"구분없음", "일치", "구분없음", "구분없음", "20km", "2024-6-1", "2024-11-30", "kim@hanbit.example", "010-1234-5678"};
        int[] ids = {DrawableResources.tsKindText, DrawableResources.kindDetailText, DrawableResources.inoutDateText, DrawableResources.planText,
                DrawableResources.distanceText, DrawableResources.startDateText, DrawableResources.endDateText, DrawableResources.email, DrawableResources.phoneText};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(form, ids[i]));
        assertTrue(((CheckBox) form.findViewById(DrawableResources.emailCheck)).isChecked());
        assertTrue(((CheckBox) form.findViewById(DrawableResources.phoneCheck)).isChecked());
        // Two conditions change here: soil kind to index 0 and in/out date to index 1. The list
        // row then shows a match for both, and reopening the form shows the date as three months.
        choose(form, DrawableResources.tsKindSelect, 0);
        choose(form, DrawableResources.inoutDateSelect, 1);
        form.findViewById(DrawableResources.registButton).performClick();
        Ui.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        ListView list = loaded(ToCycle.next(form, NotifyMain.class), DrawableResources.notifyProgress).findViewById(DrawableResources.notifyList);
        assertEquals("삼송 연결도로 공사", text(list.getChildAt(2), DrawableResources.notifyGongsaText));
        assertEquals("일치", text(list.getChildAt(2), DrawableResources.notifyTsKindText));
        assertEquals("일치", text(list.getChildAt(2), DrawableResources.notifyDateText));
        assertEquals("3개월", text(form("2024006", "2"), DrawableResources.inoutDateText));
    }

    /** Logs in as tocycle01 and opens the notifications from the main menu's button, loaded and laid out. */
    private static NotifyMain notifications() {
        // Logs in with auto-login off, then takes the main screen that the login started.
        ToCycleMain main = ToCycle.next(ToCycle.logIn("tocycle01", "tc1234", false), ToCycleMain.class);
        main.findViewById(IdResources.notifyButton).performClick();
        return loaded(ToCycle.next(main, NotifyMain.class), DrawableResources.notifyProgress);
    }

    /** NotifyTS for one of tocycle01's projects (seq given when editing), loaded. */
    private static NotifyTS soil(String gongsaNum, String seq) {
        // getNextStartedActivity drops the main screen the login started, because NotifyTS is
        // built directly. When a test calls soil twice, it logs in only once.
        if (!AppUtil.loggedIn) shadowOf(ToCycle.logIn("tocycle01", "tc1234", false)).getNextStartedActivity();
        JSONObject project = ToCycleData.project(gongsaNum);
        // Name, stage and step come from the stub project data, so the screen receives what its
        // caller would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyTS.class).putExtra("gongsaNum", gongsaNum).putExtra("seq", seq)
                .putExtra("gongsaName", project.optString("gongsaName")).putExtra("stage", project.optString("stage")).putExtra("step", project.optString("step"));
        return loaded(Robolectric.buildActivity(NotifyTS.class, intent).setup().get(), LayoutIds.progressBar);
    }

    /** The form that NotifyTS opens after ticking the project's first soil item. */
    private static NotifyRegistForm form(String gongsaNum, String seq) {
        NotifyTS soil = soil(gongsaNum, seq);
        // Row 1 must be tickable, so only projects whose first soil item is not completed can be
        // used here.
        click(soil.findViewById(LayoutIds.list), 1);
        soil.findViewById(LayoutIds.buttonRegist).performClick();
        return loaded(ToCycle.next(soil, NotifyRegistForm.class), DrawableResources.progress);
    }

    /** Taps a condition and picks the menu item at that index. */
    private static void choose(NotifyRegistForm form, int select, int index) {
        form.findViewById(select).performClick();
        // clickOnItem picks the item at that index in the dialog the condition opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Sets the end date that many days from today in its picker. */
    private static void pickEnd(NotifyRegistForm form, int days) {
        // Calendar.add rolls the month and year over, so any number of days gives a valid date.
        // Calendar.MONTH is zero-based, which matches what updateDate expects.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        form.findViewById(DrawableResources.endDateSelect).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        press(picker);
    }

    /**
     * Fills the three parts of the latest phone dialog, so that dialog must already be open and
     * parts must hold at least three strings.
     */
    private static void phone(NotifyRegistForm form, String... parts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = {DrawableResources.phoneFirst, DrawableResources.phoneMiddle, DrawableResources.phoneLast};
        for (int i = 0; i < 3; i++) ((EditText) dialog.findViewById(ids[i])).setText(parts[i]);
        press(dialog);
    }

    private static void press(AlertDialog dialog) {
        // Idling the main looper runs the work the button posted, so the next assertion sees its
        // effects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T loaded(T screen, int progress) {
        // The looper is idled after the progress view hides, so the list filled by the load is
        // laid out before rows are read.
        Ui.waitFor(() -> screen.findViewById(progress).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter. This works for positions that are not laid out
        // on screen, such as a row loaded by the more button.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row: the shown one where the screen has laid the list out, else a fresh one. */
    private static void click(ListView list, int position) {
        // getChildAt counts from the first visible row, so the position is shifted by it. The
        // position is also passed as the row id.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(shown != null ? shown : row(list, position), position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
