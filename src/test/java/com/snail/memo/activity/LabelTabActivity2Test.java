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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.snail.memo.R;
import com.snail.memo.alarm.NoteAlarmReceiver;
import com.snail.memo.bean.LabelResult;
import com.snail.memo.bean.NoteResult;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LabelTabActivity2Test
{

    private Context app;

    private NoteManager notes;

    private LabelTabActivity2 activity;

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
        label.setId((int) helper.getWritableDatabase().insert("label", null, values));
        label.setContent(name);
        helper.close();
        for ( int i = 0; i < count; i++ )
        {
            notes.addNote("note " + i, label.getId());
        }
        return label;
    }

    /** 宿主打开标签页,等待第一页 */
    private void open(LabelResult label) throws InterruptedException
    {
        Intent intent = new Intent(app, LabelTabActivity2.class)
            .putExtra(LabelTabActivity2.LABEL_POST_ID, label);
        activity = Robolectric.buildActivity(LabelTabActivity2.class, intent).setup().get();
        list = (MultiColumnListView) activity.findViewById(R.id.memo_list);
        waitForList(null, (int) Math.min(12, notes.countNotesByLabel("" + label.getId())));
    }

    /** 等待列表换了适配器并有 count 项 */
    private void waitForList(ListAdapter old, int count) throws InterruptedException
    {
        for ( int i = 0; i < 300 && !(list.getAdapter() != old
            && list.getAdapter().getCount() == count); i++ )
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(count, list.getAdapter().getCount());
    }

    /** 按住列表第 position 项 holdMillis 后松开 */
    private void press(int position, long holdMillis)
    {
        View item = list.getChildAt(position);
        float x = item.getLeft() + 5;
        float y = item.getTop() + 5 - list.getScrollY();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 拖到列表底部后松开 */
    private void dragToEnd()
    {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -9999, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -9999, 0));
    }

    private String content(int position)
    {
        return ((NoteResult) list.getAdapter().getItem(position)).getContent();
    }

    private void clickDialogButton(int which)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsLabelNotesPageByPage() throws Exception
    {
        open(storeLabel("Work", 30));
        assertEquals("Work", activity.getTitle().toString());
        assertEquals("note 29", content(0));
        assertTrue(list.getChildAt(1).getLeft() > list.getChildAt(0).getLeft());
        View footer = list.getChildAt(12);
        dragToEnd();
        waitForList(null, 24);
        assertEquals(View.VISIBLE, footer.getVisibility());
        dragToEnd();
        waitForList(null, 30);
        assertEquals("note 0", content(29));
        assertEquals(View.GONE, footer.getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void labelWithoutNotesShowsEmptyView() throws Exception
    {
        storeLabel("Work", 3);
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
        alarms.set(AlarmManager.RTC, 99999, PendingIntent.getBroadcast(app, firstId,
            new Intent(app, NoteAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));

        press(0, ViewConfiguration.getLongPressTimeout() + 50);
        assertEquals("1 selected", activity.actionMode.getTitle().toString());
        press(1, 0);
        assertEquals("2 selected", activity.actionMode.getTitle().toString());
        press(1, 0);
        assertEquals("1 selected", activity.actionMode.getTitle().toString());

        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_delete, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, notes.countNotes());

        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_select_all, 0);
        assertEquals("3 selected", activity.actionMode.getTitle().toString());
        assertTrue(list.getChildAt(2).isActivated());
        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_delete, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, notes.countNotes());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_memo_fra).getVisibility());
        assertFalse(activity.onEditModeActive());
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void endingEditModeClearsSelection() throws Exception
    {
        open(storeLabel("Work", 2));
        press(0, ViewConfiguration.getLongPressTimeout() + 50);
        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_select_all, 0);
        activity.actionMode.getMenu().performIdentifierAction(R.string.menu_select_all, 0);
        assertEquals("0 selected", activity.actionMode.getTitle().toString());
        press(1, 0);
        activity.actionMode.finish();
        assertFalse(activity.onEditModeActive());
        assertFalse(((NoteResult) list.getAdapter().getItem(1)).selected());
        assertFalse(list.getChildAt(1).isActivated());
    }

    @Test
    public void notesArePagedAndCountedPerLabel()
    {
        LabelResult work = storeLabel("Work", 13);
        storeLabel("Home", 2);
        assertEquals(13, notes.countNotesByLabel("" + work.getId()));
        assertEquals(15, notes.countNotes());
        assertEquals("note 12", notes.getNotesByLabel("" + work.getId(), 1, 12).get(0).getContent());
        assertEquals(1, notes.getNotesByLabel("" + work.getId(), 2, 12).size());
        assertEquals(15, notes.queryNotes("").size());
        assertEquals(1, notes.queryNotes("note 12").size());
    }
}
