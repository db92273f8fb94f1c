/*
 * Abstract ViewGroup that holds the item click and long-click listeners. Each callback receives
 * the view, its child index as position and the adapter's ID for that position.
 */
package com.snail.memo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;

/**
 * 由适配器提供列表项的视图,列表项可点击、长按
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup
{

    /** 列表项点击监听 */
    public interface OnItemClickListener
    {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    /** 列表项长按监听 */
    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    private OnItemLongClickListener onItemLongClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        onItemLongClickListener = listener;
    }

    /** 点击第 position 项 */
    protected void performItemClick(View view, int position)
    {
        if ( onItemClickListener != null )
        {
            // In PLA_AbsListView the child index equals the adapter position, because items are
            // added in adapter order before the footer.
            onItemClickListener.onItemClick(this, view, position,
                getAdapter().getItemId(position));
        }
    }

    /** 长按第 position 项,返回是否已处理 */
    protected boolean performItemLongClick(View view, int position)
    {
        // False when the view is not long-clickable or no listener is set, so PLA_AbsListView
        // still treats the release as a tap.
        return isLongClickable() && onItemLongClickListener != null
            && onItemLongClickListener.onItemLongClick(this, view, position,
                getAdapter().getItemId(position));
    }

    /**
     * @param view 列表项或其中的视图
     * @return 所在位置,不在列表中时为 -1
     */
    public int getPositionForView(View view)
    {
        ViewParent parent = view.getParent();
        // Climbs from a nested view to the ancestor that is a direct child of this list, so a view
        // inside an item resolves to that item's index.
        while ( parent instanceof View && parent != this )
        {
            view = (View) parent;
            parent = view.getParent();
        }
        return parent == this ? indexOfChild(view) : -1;
    }
}
