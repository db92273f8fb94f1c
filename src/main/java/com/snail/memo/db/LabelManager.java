/*
 * Looks up and updates rows of the label table through the db field. open must run before any
 * query, because db is set only there; close releases the helper's database.
 */
package com.snail.memo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.snail.memo.bean.LabelResult;

/**
 * 标签管理类
 */
public class LabelManager
{

    private final MemoDatabaseHelper helper;

    private SQLiteDatabase db;

    public LabelManager(Context context)
    {
        helper = new MemoDatabaseHelper(context);
    }

    public void open()
    {
        db = helper.getWritableDatabase();
    }

    public void close()
    {
        helper.close();
    }

    /**
     * @param name 标签名称
     * @return 该名称的标签,没有时为 null
     */
    public LabelResult findLabel(String name)
    {
        // The schema does not make names unique, so if several labels share one, only the first
        // row the cursor returns is used.
        Cursor cursor = db.query("label", new String[] {"_id", "content", "update_time"},
            "content = ?", new String[] {name}, null, null, null);
        LabelResult label = null;
        if ( cursor.moveToFirst() )
        {
            label = new LabelResult();
            label.setId(cursor.getInt(0));
            label.setContent(cursor.getString(1));
            label.setUpdate_time(cursor.getLong(2));
        }
        cursor.close();
        return label;
    }

    /** 更新标签名称与时间 */
    public void updateLabel(LabelResult result, String id)
    {
        ContentValues values = new ContentValues();
        values.put("content", result.getContent());
        values.put("update_time", result.getUpdate_time());
        // The row is picked by the id argument, not by result.getId(); both content and
        // update_time are overwritten with the given values.
        db.update("label", values, "_id = ?", new String[] {id});
    }
}
