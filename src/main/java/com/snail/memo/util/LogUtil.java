/*
 * Passes a tag and message straight to Android's Log at info or debug level.
 */
package com.snail.memo.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil
{

    /** 信息日志 */
    public static void info(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    /** 调试日志 */
    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
