/*
 * Defines the memo.db schema at version 1. The note table holds content, label_id and update_time,
 * and the label table holds content and update_time; both are keyed by an autoincrement _id.
 */
package com.snail.memo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 便签数据库:便签表 note 与标签表 label
 */
public class MemoDatabaseHelper extends SQLiteOpenHelper
{

    public MemoDatabaseHelper(Context context)
    {
        super(context, "memo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper runs this only when the database file is first created.
        db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,"
            + " label_id INTEGER, update_time INTEGER)");
        db.execSQL("CREATE TABLE label (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,"
            + " update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
