/*
 * Holds one note row (ID and content) plus a selection flag kept only in memory, and travels
 * between activities as a Parcelable. Only id and content are written, in that order. The private
 * Parcel constructor reads them back in the same order, so the two must always change together.
 */
package com.snail.memo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 便签
 */
public class NoteResult implements Parcelable
{

    /** 便签ID **/
    private int id;

    /** 便签内容 **/
    private String content;

    /** 是否选中,不写入Parcel **/
    private boolean selected;

    public NoteResult()
    {
    }

    private NoteResult(Parcel in)
    {
        id = in.readInt();
        // selected is never read here, so every note rebuilt from a Parcel starts unselected.
        content = in.readString();
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public boolean selected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(content);
    }

    /**
     * Required by Parcelable; getParcelableExtra uses it to rebuild notes.
     */
    public static final Creator<NoteResult> CREATOR = new Creator<NoteResult>()
    {
        @Override
        public NoteResult createFromParcel(Parcel in)
        {
            return new NoteResult(in);
        }

        @Override
        public NoteResult[] newArray(int size)
        {
            return new NoteResult[size];
        }
    };
}
