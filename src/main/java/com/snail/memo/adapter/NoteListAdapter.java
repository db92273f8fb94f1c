/*
 * Turns a list of NoteResult into TextViews for a list view. It colours every occurrence of a
 * search keyword and marks selected notes as activated. The item layout's root must be a TextView,
 * because getView casts it.
 */
package com.snail.memo.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.memo.R;
import com.snail.memo.bean.NoteResult;

import java.util.ArrayList;

/**
 * 便签列表适配器:每条便签一个视图,关键字高亮
 */
public class NoteListAdapter extends BaseAdapter
{

    private final Context context;

    private final ArrayList<NoteResult> notes;

    /** 高亮的关键字 **/
    private final String keyword;

    /** 是否双列 **/
    private boolean twoColumn = true;

    /**
     * @param handler 未使用,可为 null
     * @param parent 未使用,可为 null
     * @param keyword 高亮的关键字,"" 不高亮
     */
    public NoteListAdapter(Context context, ArrayList<NoteResult> notes, Handler handler,
        View parent, String keyword)
    {
        this.context = context;
        this.notes = notes;
        this.keyword = keyword;
    }

    /** 双列时每项显示更多行 */
    public void setTwoColumn(boolean twoColumn)
    {
        this.twoColumn = twoColumn;
    }

    @Override
    public int getCount()
    {
        return notes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item IDs are database note IDs, which list click callbacks receive as their id argument.
        return notes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) LayoutInflater.from(context)
            .inflate(R.layout.memo_list_item, parent, false);
        NoteResult note = notes.get(position);
        String content = note.getContent();
        SpannableString text = new SpannableString(content);
        // -1 skips the loop when the keyword is null or empty; an empty keyword would match at the
        // same index forever.
        int start = TextUtils.isEmpty(keyword) ? -1 : content.indexOf(keyword);
        while ( start >= 0 )
        {
            text.setSpan(new ForegroundColorSpan(context.getColor(R.color.memo_keyword)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the end of the previous match, so matches never overlap. The
            // keyword "ab" in "abab ab" colours indexes 0, 2 and 5, while "aa" in "aaa" colours
            // only index 0.
            start = content.indexOf(keyword, start + keyword.length());
        }
        view.setText(text);
        // Two-column cells show up to 8 lines, single-column rows show 3.
        view.setMaxLines(twoColumn ? 8 : 3);
        // The activated state lets a state-list background show whether the note is selected.
        view.setActivated(note.selected());
        return view;
    }
}
