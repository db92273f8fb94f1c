/*
 * Wraps the note table with counts, paged and keyword queries, insert, update and delete. All of
 * them use the db field that open sets, so open must come first, and close releases it. Every read
 * goes through query, which returns notes newest first with only id and content filled.
 */
package com.snail.memo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.snail.memo.bean.NoteResult;

import java.util.ArrayList;

/**
 * 便签管理类
 */
public class NoteManager
{

    private final MemoDatabaseHelper helper;

    private SQLiteDatabase db;

    public NoteManager(Context context)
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

    /** 便签总数 */
    public long countNotes()
    {
        return DatabaseUtils.queryNumEntries(db, "note");
    }

    /** 标签下便签数 */
    public long countNotesByLabel(String labelId)
    {
        // label_id is compared through a bound string argument, hence the String parameter.
        return DatabaseUtils.queryNumEntries(db, "note", "label_id = ?",
            new String[] {labelId});
    }

    /**
     * 标签下第 page 页便签,最新的在前
     * 
     * @param page 页码,从1开始
     */
    public ArrayList<NoteResult> getNotesByLabel(String labelId, int page, int pageSize)
    {
        // LIMIT takes offset,count. Page 3 with pageSize 10 gives "20,10", which is rows 21 to 30;
        // page 1 gives "0,10".
        return query("label_id = ?", labelId, (page - 1) * pageSize + "," + pageSize);
    }

    /** 内容含关键字的便签,"" 为全部 */
    public ArrayList<NoteResult> queryNotes(String keyword)
    {
        // SQLite instr returns the 1-based position of the keyword or 0, so this keeps rows whose
        // content contains it.
        return query("instr(content, ?) > 0", keyword, null);
    }

    public void deleteNote(String id)
    {
        db.delete("note", "_id = ?", new String[] {id});
    }

    /** 新增便签 */
    public void addNote(String content, int labelId)
    {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("label_id", labelId);
        // update_time drives the list order, so a newly added note comes first.
        values.put("update_time", System.currentTimeMillis());
        db.insert("note", null, values);
    }

    /** 更新便签内容 */
    public void updateNote(NoteResult note)
    {
        ContentValues values = new ContentValues();
        values.put("content", note.getContent());
        // Refreshing the time moves an edited note to the front of later queries; label_id is left
        // unchanged.
        values.put("update_time", System.currentTimeMillis());
        db.update("note", values, "_id = ?", new String[] {String.valueOf(note.getId())});
    }

    private ArrayList<NoteResult> query(String selection, String arg, String limit)
    {
        ArrayList<NoteResult> notes = new ArrayList<NoteResult>();
        Cursor cursor = db.query("note", new String[] {"_id", "content"}, selection,
            new String[] {arg}, null, null, "update_time DESC, _id DESC", limit);
        while ( cursor.moveToNext() )
        {
            NoteResult note = new NoteResult();
            note.setId(cursor.getInt(0));
            note.setContent(cursor.getString(1));
            notes.add(note);
        }
        cursor.close();
        return notes;
    }
}
