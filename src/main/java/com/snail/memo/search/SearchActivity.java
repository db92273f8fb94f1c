/*
 * Search screen: each edit of the search field runs NoteManager.queryNotes with the whole text.
 * The result is shown in a new NoteListAdapter that highlights the same text. The NoteManager is
 * opened in onCreate and closed in onDestroy, around every query.
 */
package com.snail.memo.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.snail.memo.R;
import com.snail.memo.adapter.NoteListAdapter;
import com.snail.memo.db.NoteManager;

/**
 * 搜索:输入时列出内容含关键字的便签
 */
public class SearchActivity extends AppCompatActivity
{

    private NoteManager noteManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        noteManager = new NoteManager(this);
        noteManager.open();
        // Final so the text watcher can reach it; the list stays empty until the first edit.
        final ListView list = findViewById(R.id.search_list);
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String keyword = s.toString();
                // A new adapter on every keystroke rebuilds the list; the adapter does not use the
                // null handler and parent.
                list.setAdapter(new NoteListAdapter(SearchActivity.this,
                    noteManager.queryNotes(keyword), null, null, keyword));
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        noteManager.close();
        super.onDestroy();
    }
}
