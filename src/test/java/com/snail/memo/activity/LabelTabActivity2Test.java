/*
 * Robolectric tests that drive LabelTabActivity2 end to end against the app's real database. setUp
 * opens a NoteManager that the helpers use to seed rows and the assertions use to check them.
 * open() starts the activity for one label and polls the main looper until the paged list holds
 * its first page. press, dragToEnd and dialog clicks stand in for the user. next() builds
 * whichever screen the label page started for a result, and reload() hands that screen's result
 * back and waits for the new adapter. The tests cover paging, the empty view, edit-mode selection
 * and deletion, adding and editing notes, search, the column setting, renaming, the recommend
 * prompt and the NoteManager queries.
 */
package com.snail.memo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.snail.memo.R;
import com.snail.memo.alarm.NoteAlarmReceiver;
import com.snail.memo.bean.LabelResult;
import com.snail.memo.bean.NoteResult;
import com.snail.memo.db.LabelManager;
import com.snail.memo.db.MemoDatabaseHelper;
import com.snail.memo.db.NoteManager;
import com.snail.memo.ui.MultiColumnListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LabelTabActivity2Test
{

    private Context app;

    /**
     * Opened in setUp and closed in tearDown, so it is valid only inside a test.
     */
    private NoteManager notes;

    /**
     * Kept so a test can run later lifecycle steps such as pause and resume.
     */
    private ActivityController<LabelTabActivity2> controller;

    private LabelTabActivity2 activity;

    /**
     * The activity's memo_list, set in open() and polled for adapter swaps.
     */
    private MultiColumnListView list;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        notes = new NoteManager(app);
        notes.open();
    }

    @After
    public void tearDown()
    {
        notes.close();
    }

    /** 存入标签及其 count 条便签 "note 0" ... */
    private LabelResult storeLabel(String name, int count)
    {
        ContentValues values = new ContentValues();
        values.put("content", name);
        MemoDatabaseHelper helper = new MemoDatabaseHelper(app);
        LabelResult label = new LabelResult();
        // Insert returns the new row id as a long, cast here to the int id that LabelResult holds.
        label.setId((int) helper.getWritableDatabase().insert("label", null, values));
        label.setContent(name);
        // The helper is closed before the notes are stored through the separate NoteManager
        // connection.
        helper.close();
        storeNotes(label.getId(), count);
        return label;
    }

    private void storeNotes(int labelId, int count)
    {
        for ( int i = 0; i < count; i++ )
        {
            // Notes go in as "note 0" up to "note count-1", and the list shows the newest first.
            notes.addNote("note " + i, labelId);
        }
    }

    /** 宿主打开标签页,等待第一页 */
    private void open(LabelResult label) throws InterruptedException
    {
        Intent intent = new Intent(app, LabelTabActivity2.class)
            .putExtra(LabelTabActivity2.LABEL_POST_ID, label);
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(LabelTabActivity2.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.memo_list);
        // The first page holds at most 12 notes: 30 notes expect 12, 3 expect 3, 0 expect 0.
        waitForList(null, (int) Math.min(12, notes.countNotesByLabel("" + label.getId())));
    }

    /** 等待列表换了适配器并有 count 项 */
    private void waitForList(ListAdapter old, int count) throws InterruptedException
    {
        // Polls up to 300 times at 10 ms for a new adapter with the expected size. With old null,
        // any non-null adapter counts as new, and the null check short-circuits before getCount.
        for ( int i = 0; i < 300 && !(list.getAdapter() != old
            && list.getAdapter().getCount() == count); i++ )
        {
            // The sleep gives background loading time to finish, and idle then runs whatever it
            // posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra 100 ms of looper time lets delayed posts such as layout run before the size is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(count, list.getAdapter().getCount());
    }

    /** 按住列表第 position 项 holdMillis 后松开 */
    private void press(int position, long holdMillis)
    {
        View item = list.getChildAt(position);
        float x = item.getLeft() + 5;
        // Touches 5 px inside the child's corner, shifted by the list's scroll so the point lands
        // on the child as it is drawn.
        float y = item.getTop() + 5 - list.getScrollY();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout makes this a long press, while a hold of 0 makes it
        // a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 拖到列表底部后松开 */
    private void dragToEnd()
    {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moving from y 300 to -9999 scrolls far past the last row, which is what makes the list
        // fetch the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -9999, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -9999, 0));
    }

    private String content(int position)
    {
        return ((NoteResult) list.getAdapter().getItem(position)).getContent();
    }

    /** 点击按钮,打开标签页启动的界面 */
    private Activity next(int buttonId, int requestCode) throws Exception
    {
        activity.findViewById(buttonId).performClick();
        return next(requestCode);
    }

    private Activity next(int requestCode) throws Exception
    {
        // Takes the next intent started for a result and checks its request code before the screen
        // is built.
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        // Builds the activity class named by the intent's component with that same intent, so the
        // screen sees exactly what the label page sent.
        return Robolectric.buildActivity(Class.forName(next.intent.getComponent()
            .getClassName()).asSubclass(Activity.class), next.intent).setup().get();
    }

    /** 界面结果交回标签页,等待重新加载出 count 项 */
    private void reload(int requestCode, Activity from, int count) throws Exception
    {
        ListAdapter old = list.getAdapter();
        // The old adapter's size is recorded so the assertion below can show that it was left
        // untouched.
        int shown = old.getCount();
        activity.onActivityResult(requestCode, shadowOf(from).getResultCode(),
            shadowOf(from).getResultIntent());
        // Runs only the first posted task, then sleeps so the background load can finish without
        // its result being applied yet.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(200);
        // 新的一页只在主线程换入列表
        assertEquals(shown, old.getCount());
        // Waits for the swapped-in adapter that holds count notes.
        waitForList(old, count);
    }

    /** 在便签界面输入并保存 */
    private Activity saveNote(Activity editor, String text)
    {
        ((EditText) editor.findViewById(R.id.note_text)).setText(text);
        // Save sets the editor's result code, which reload() then reads through the shadow.
        editor.findViewById(R.id.save).performClick();
        return editor;
    }

    private Button dialogButton(int which)
    {
        // Always acts on the latest dialog shown.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private void clickDialogButton(int which)
    {
        dialogButton(which).performClick();
        // Idling lets the work the button posts to the main thread run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsLabelNotesPageByPage() throws Exception
    {
        open(storeLabel("Work", 30));
        assertEquals("Work", activity.getTitle().toString());
        // Newest note first: 30 notes put "note 29" at position 0.
        assertEquals("note 29", content(0));
        // The second item sits right of the first, so the default layout has more than one column.
        assertTrue(list.getChildAt(1).getLeft() > list.getChildAt(0).getLeft());
        // Child 12 directly follows the 12 notes of the first page.
        View footer = list.getChildAt(12);
        dragToEnd();
        waitForList(null, 24);
        // Pages come 12 at a time, so after 24 of 30 notes the footer is still shown.
        assertEquals(View.VISIBLE, footer.getVisibility());
        dragToEnd();
        waitForList(null, 30);
        assertEquals("note 0", content(29));
        // The last page holds 6 notes; with all 30 loaded the footer is hidden.
        assertEquals(View.GONE, footer.getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Nothing changed, so leaving through home returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void labelWithoutNotesShowsEmptyView() throws Exception
    {
        open(storeLabel("Home", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_memo_fra).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void selectsAndDeletesNotesInEditMode() throws Exception
    {
        open(storeLabel("Work", 3));
        int firstId = ((NoteResult) list.getAdapter().getItem(0)).getId();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Registers an alarm whose request code is the first note's id, so deleting that note must
        // cancel it.
        alarms.set(AlarmManager.RTC, 99999, PendingIntent.getBroadcast(app, firstId,
            new Intent(app, NoteAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));

        press(0, ViewConfiguration.getLongPressTimeout() + 50);
        assertEquals("1 selected", activity.actionMode.getTitle().toString());
        press(1, 0);
        assertEquals("2 selected", activity.actionMode.getTitle().toString());
        // Tapping an already selected item in edit mode deselects it.
        press(1, 0);
        assertEquals("1 selected", activity.actionMode.getTitle().toString());

        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_delete, 0);
        // Cancelling the confirm dialog keeps all three notes.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, notes.countNotes());

        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_select_all, 0);
        assertEquals("3 selected", activity.actionMode.getTitle().toString());
        // Select all also marks the item views as activated.
        assertTrue(list.getChildAt(2).isActivated());
        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_delete, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, notes.countNotes());
        // No alarm remains once the note it was keyed to has been deleted.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_memo_fra).getVisibility());
        assertFalse(activity.onEditModeActive());
        activity.finish();
        // After a deletion, finishing returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void endingEditModeClearsSelection() throws Exception
    {
        open(storeLabel("Work", 2));
        press(0, ViewConfiguration.getLongPressTimeout() + 50);
        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_select_all, 0);
        // A second select all when everything is selected clears the selection, leaving 0.
        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_select_all, 0);
        assertEquals("0 selected", activity.actionMode.getTitle().toString());
        press(1, 0);
        activity.actionMode.finish();
        assertFalse(activity.onEditModeActive());
        // Ending the action mode clears both the item's selected flag and its view's activated
        // state.
        assertFalse(((NoteResult) list.getAdapter().getItem(1)).selected());
        assertFalse(list.getChildAt(1).isActivated());
    }

    @Test
    public void addsOpensAndEditsNotes() throws Exception
    {
        open(storeLabel("Work", 3));
        // Request code 110 opens a new note; saving "buy milk" brings the list from 3 to 4 notes.
        reload(110, saveNote(next(R.id.add_note, 110), "buy milk"), 4);
        assertEquals("buy milk", content(0));
        assertEquals(Activity.RESULT_CANCELED,
            shadowOf(saveNote(next(R.id.add_note, 110), " ")).getResultCode());
        assertEquals(4, notes.countNotes());

        press(0, 0);
        // Tapping a note outside edit mode opens it for editing under request code 105.
        Activity editor = next(105);
        assertEquals("buy milk",
            ((EditText) editor.findViewById(R.id.note_text)).getText().toString());
        reload(105, saveNote(editor, "buy oat milk"), 4);
        assertEquals("buy oat milk", content(0));
    }

    @Test
    public void searchesNotesAndSwitchesColumns() throws Exception
    {
        open(storeLabel("Work", 3));
        // A request code of -1 is what a plain startActivity reports, so search is started without
        // asking for a result.
        Activity search = next(R.id.search, -1);
        EditText field = search.findViewById(R.id.search_text);
        ListView found = search.findViewById(R.id.search_list);
        field.setText("e 1");
        TextView note = (TextView) found.getAdapter().getView(0, null, found);
        assertEquals("note 1", note.getText().toString());
        // "e 1" matches inside "note 1", and exactly one colour span marks the match within its 6
        // characters.
        assertEquals(1, ((Spanned) note.getText()).getSpans(0, 6, ForegroundColorSpan.class).length);
        field.setText("zzz");
        assertEquals(0, found.getAdapter().getCount());

        ((CheckBox) next(R.id.settings, 106).findViewById(R.id.two_column)).performClick();
        // The column setting is applied on resume; afterwards the first two items share a left
        // edge, so there is one column.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(list.getChildAt(0).getLeft(), list.getChildAt(1).getLeft());
    }

    @Test
    public void renamesLabelUnlessNameIsTaken() throws Exception
    {
        // "Home" is stored first so that renaming "Work" to it collides with an existing name.
        storeLabel("Home", 0);
        LabelResult work = storeLabel("Work", 0);
        open(work);
        LabelManager labels = new LabelManager(app);
        labels.open();
        shadowOf(activity).clickMenuItem(R.string.menu_tab_edit);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.edit_memo_label);
        assertEquals("Work", field.getText().toString());
        // Save stays disabled while the field still holds the current name.
        assertFalse(dialogButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("Home");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.memo_modify_label_notice), ShadowToast.getTextOfLatestToast());
        // The rejected rename leaves the Work row under its old name.
        assertEquals(work.getId(), labels.findLabel("Work").getId());

        shadowOf(activity).clickMenuItem(R.string.menu_tab_edit);
        field = ShadowDialog.getLatestDialog().findViewById(R.id.edit_memo_label);
        field.setText(" ");
        // A blank name disables save as well.
        assertFalse(dialogButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("Office and more");
        // "Office and more" is 15 characters; the field keeps the first 10, "Office and", and
        // shows the limit toast.
        assertEquals(app.getString(R.string.new_memo_text_limit), ShadowToast.getTextOfLatestToast());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(work.getId(), labels.findLabel("Office and").getId());
        labels.close();
    }

    @Test
    public void recommendPromptShowsAtThresholds() throws Exception
    {
        LabelResult work = storeLabel("Work", 10);
        open(work);
        // "later" at 10 notes, "now" at 15, no prompt at 20
        for ( int choice = 1; choice >= -1; choice-- )
        {
            // Each pass fakes an add result with no data, then waits for the reload before
            // answering the prompt.
            ListAdapter old = list.getAdapter();
            activity.onActivityResult(110, Activity.RESULT_OK, null);
            // countNotes counts every label, which matches here because only one label exists.
            waitForList(old, (int) Math.min(12, notes.countNotes()));
            if ( choice >= 0 )
            {
                ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recommend_choice))
                    .performItemClick(null, choice, choice);
            }
            // Five more notes move the count to the next step: 10, then 15, then 20.
            storeNotes(work.getId(), 5);
        }
        // Only two prompts in total shows that none appeared at 20.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The "now" choice opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notesArePagedAndCountedPerLabel()
    {
        LabelResult work = storeLabel("Work", 13);
        storeLabel("Home", 2);
        assertEquals(13, notes.countNotesByLabel("" + work.getId()));
        assertEquals(15, notes.countNotes());
        // Page 2 at 12 per page holds only the 13th Work note.
        assertEquals(1, notes.getNotesByLabel("" + work.getId(), 2, 12).size());
        // An empty query matches all 15 notes across both labels.
        assertEquals(15, notes.queryNotes("").size());
        assertEquals(1, notes.queryNotes("note 12").size());
    }
}
