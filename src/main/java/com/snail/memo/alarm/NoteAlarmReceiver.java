/*
 * Looks up and cancels the pending broadcast alarm belonging to one note, using the note ID as the
 * PendingIntent request code; the receiver itself only logs what it receives.
 */
package com.snail.memo.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.snail.memo.MemoApplication;
import com.snail.memo.util.LogUtil;

/**
 * 便签提醒:每条便签的提醒以便签ID为请求码
 */
public class NoteAlarmReceiver extends BroadcastReceiver
{

    /** 取消提醒 **/
    public static final int CANCEL = 2;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtil.info("NoteAlarmReceiver", "alarm " + intent);
    }

    /**
     * @param noteId 便签ID
     * @param flag 2 取消该便签的提醒
     */
    public static void updateAlarm(int noteId, int flag)
    {
        Context context = MemoApplication.getContext();
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so this call never
        // registers a new one.
        PendingIntent pending = PendingIntent.getBroadcast(context, noteId,
            new Intent(context, NoteAlarmReceiver.class),
            PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // Any flag other than CANCEL, or a note that has no alarm, leaves everything as it is.
        if ( flag == CANCEL && pending != null )
        {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
        }
    }
}
