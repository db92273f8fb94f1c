/*
 * Plain Serializable holder for one row of the label table, passed between screens as an Intent
 * extra.
 */
package com.snail.memo.bean;

import java.io.Serializable;

/**
 * 标签
 */
public class LabelResult implements Serializable
{

    /**
     * Fixed so the serialization check does not depend on a computed class hash.
     */
    private static final long serialVersionUID = 1L;

    /** 标签ID **/
    private int id;

    /** 标签名称 **/
    private String content;

    /** 更新时间 **/
    private long update_time;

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

    public long getUpdate_time()
    {
        return update_time;
    }

    public void setUpdate_time(long update_time)
    {
        this.update_time = update_time;
    }
}
