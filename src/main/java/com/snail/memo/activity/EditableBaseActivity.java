/*
 * Base for list screens that open a contextual action mode offering select-all and delete.
 * startEditMode creates the mode, and its callback sends taps to the abstract selectAll and
 * showDeleteConfirm. On teardown the callback clears the actionMode field, calls clearSelection
 * and then onEditEnd. The actionMode field is the shared state: it is non-null exactly while a
 * mode is alive, which onEditModeActive reports and startEditMode checks so it never opens a
 * second mode.
 */
package com.snail.memo.activity;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.snail.memo.R;
import com.snail.memo.util.ConfigUtil;

/**
 * 可编辑列表的基类:编辑模式下可选择、全选并删除
 */
public abstract class EditableBaseActivity extends AppCompatActivity
{

    /** 编辑模式,未编辑时为 null **/
    protected ActionMode actionMode;

    /** 是否已全选 **/
    protected boolean allSelected = false;

    /**
     * @param showUp 是否显示返回箭头
     */
    protected void initActionBar(boolean showUp)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled by initActionBar closes the screen.
        if ( item.getItemId() == android.R.id.home )
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** @return 是否双列显示 */
    protected boolean isTwoColumn()
    {
        return ConfigUtil.isTwoColumnMode();
    }

    /** @return 是否处于编辑模式 */
    protected boolean onEditModeActive()
    {
        return actionMode != null;
    }

    /** 进入编辑模式 */
    protected void startEditMode()
    {
        // Repeated calls while a mode is open do nothing.
        if ( actionMode != null )
        {
            return;
        }
        actionMode = startSupportActionMode(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                // String resource IDs double as menu item IDs, which onActionItemClicked compares
                // against.
                menu.add(Menu.NONE, R.string.menu_select_all, Menu.NONE,
                    R.string.menu_select_all);
                menu.add(Menu.NONE, R.string.menu_delete, Menu.NONE, R.string.menu_delete);
                // Runs inside startSupportActionMode before its result is stored, so actionMode is
                // still null while onEditStart runs.
                onEditStart();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                if ( item.getItemId() == R.string.menu_select_all )
                {
                    // Passes the opposite of the current allSelected flag; every other item, which
                    // here can only be delete, goes to the confirmation.
                    selectAll(!allSelected);
                }
                else
                {
                    showDeleteConfirm();
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Cleared first so the clearSelection call below sees no mode and does not try to
                // finish the one that is already ending.
                actionMode = null;
                clearSelection();
                onEditEnd();
            }
        });
    }

    /** 编辑模式开始时调用 */
    protected void onEditStart()
    {
    }

    /** 编辑模式结束时调用 */
    protected void onEditEnd()
    {
    }

    /** 选中或取消第 position 项 */
    public abstract void setItemSelected(int position, boolean select);

    /** 全选或全不选 */
    public abstract void selectAll(boolean allSelect);

    /** 确认删除选中项 */
    protected abstract void showDeleteConfirm();

    /** 结束编辑模式 */
    public void clearSelection()
    {
        // Finishing the mode triggers onDestroyActionMode, which does the actual cleanup.
        if ( actionMode != null )
        {
            actionMode.finish();
        }
    }
}
