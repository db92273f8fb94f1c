/*
 * Settings screen whose checkbox shows and writes the two-column preference held by ConfigUtil.
 */
package com.snail.memo.activity.manager;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.snail.memo.R;
import com.snail.memo.util.ConfigUtil;

/**
 * 设置:双列显示开关
 */
public class NoteManageActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_manage_activity);
        CheckBox twoColumn = findViewById(R.id.two_column);
        // Set before the listener is attached, so loading the stored value does not write it back.
        twoColumn.setChecked(ConfigUtil.isTwoColumnMode());
        twoColumn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                // Saved on every toggle; screens see the change the next time they call
                // isTwoColumnMode.
                ConfigUtil.setTwoColumnMode(checked);
            }
        });
    }
}
