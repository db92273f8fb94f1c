/*
 * Shows a short toast for a string resource, using the context from MemoApplication.getContext()
 * so callers need no Activity.
 */
package com.snail.memo.util;

import android.widget.Toast;

import com.snail.memo.MemoApplication;

/**
 * 提示
 */
public class ToastUtil
{

    /**
     * @param resId 提示文字
     */
    public static void show(int resId)
    {
        Toast.makeText(MemoApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
