/*
 * Caps an EditText at a fixed character count with a length filter that trims over-long edits and
 * shows a short toast each time it trims.
 */
package com.snail.memo.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入框工具
 */
public class EditTextUtil
{

    /**
     * 限制输入长度,超出部分截去并提示
     * 
     * @param editText 输入框
     * @param max 最大长度
     * @param notice 超出时的提示
     */
    public static void limitLength(final EditText editText, int max, final String notice)
    {
        // setFilters replaces the whole filter array, so any filters set on the field before this
        // call are dropped.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend)
            {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                // LengthFilter returns null when the whole edit fits, so a non-null result means
                // the input was cut or refused, and only then is the notice shown.
                if ( result != null )
                {
                    Toast.makeText(editText.getContext(), notice, Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        }});
    }
}
