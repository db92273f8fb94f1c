/*
 * Reads and writes the two-column preference in the memo_config preferences through the Context
 * held by MemoApplication, so it works only after that application's onCreate has run.
 */
package com.snail.memo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.snail.memo.MemoApplication;

/**
 * 设置项
 */
public class ConfigUtil
{

    /** 双列显示 **/
    private static final String TWO_COLUMN = "two_column";

    private static SharedPreferences preferences()
    {
        return MemoApplication.getContext().getSharedPreferences("memo_config",
            Context.MODE_PRIVATE);
    }

    /**
     * @return 是否双列显示,默认双列
     */
    public static boolean isTwoColumnMode()
    {
        // Two columns until the user turns it off.
        return preferences().getBoolean(TWO_COLUMN, true);
    }

    /**
     * @param twoColumn 是否双列显示
     */
    public static void setTwoColumnMode(boolean twoColumn)
    {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences().edit().putBoolean(TWO_COLUMN, twoColumn).apply();
    }
}
