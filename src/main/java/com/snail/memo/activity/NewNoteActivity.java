/*
 * Edits one note. It is either an existing NoteResult passed as the memo_obj extra, or a new note
 * filed under the LabelResult passed under LabelTabActivity2.LABEL_POST_ID. The NoteManager is
 * opened in onCreate and closed in onDestroy. saveNote writes through it and reports RESULT_OK or
 * RESULT_CANCELED to the caller before finishing.
 */
package com.snail.memo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.snail.memo.R;
import com.snail.memo.bean.LabelResult;
import com.snail.memo.bean.NoteResult;
import com.snail.memo.db.NoteManager;

/**
 * 新建便签,或编辑 memo_obj 中的便签
 */
public class NewNoteActivity extends AppCompatActivity
{

    /** 编辑的便签,新建时为 null **/
    private NoteResult note;

    /** 新便签所属标签 **/
    private LabelResult label;

    private NoteManager noteManager;

    private EditText noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_note_activity);
        noteText = findViewById(R.id.note_text);
        note = getIntent().getParcelableExtra("memo_obj");
        label = (LabelResult) getIntent().getSerializableExtra(LabelTabActivity2.LABEL_POST_ID);
        if ( note != null )
        {
            noteText.setText(note.getContent());
        }
        noteManager = new NoteManager(this);
        noteManager.open();
    }

    /**
     * 保存按钮:空便签不保存
     * 
     * @param view View
     */
    public void saveNote(View view)
    {
        String content = noteText.getText().toString().trim();
        // Blank or whitespace-only text writes nothing, so an edited note keeps the content
        // already stored.
        if ( content.isEmpty() )
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            if ( note == null )
            {
                // A new note needs the label extra; the label's ID becomes the note's label_id.
                noteManager.addNote(content, label.getId());
            }
            else
            {
                note.setContent(content);
                noteManager.updateNote(note);
            }
            // The returned Intent carries no data, so callers only see the result code.
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    @Override
    protected void onDestroy()
    {
        noteManager.close();
        super.onDestroy();
    }
}
