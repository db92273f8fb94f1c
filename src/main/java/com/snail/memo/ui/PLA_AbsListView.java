/*
 * Base list view that makes one child per adapter item, plus an optional footer, and handles touch
 * itself. A drag past the touch slop scrolls the whole view, a tap clicks the item under the
 * finger, and a held press long-clicks it. Children keep content coordinates while the view
 * scrolls with scrollTo, clamped by the contentHeight a subclass sets during layout. A data
 * change, a new adapter or a new footer rebuilds every child through fillChildren, which also
 * drops a pending press.
 */
package com.snail.memo.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * 可拖动滚动的列表:每项一个视图,页脚在最后;子类负责布局并设置内容高度
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter>
{

    /** 滚动监听 */
    public interface OnScrollListener
    {

        /** 滚动已停止 */
        int SCROLL_STATE_IDLE = 0;

        /** 拖动结束后调用一次 */
        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        /**
         * Called from onScrollChanged on every scroll change with the first visible child index,
         * the number of visible children and the child count, footer included.
         */
        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount);
    }

    /** 页脚 **/
    protected View footerView;

    /** 内容总高度,由子类布局时设置 **/
    protected int contentHeight;

    private ListAdapter adapter;

    private OnScrollListener onScrollListener;

    /** 按下时的选择框 **/
    private Drawable selector;

    private final Rect selectorPadding = new Rect();

    private boolean drawSelectorOnTop;

    private Drawable divider;

    private final int touchSlop;

    /**
     * Where the press started; the touch slop is measured from here.
     */
    private float downY;

    /**
     * Position of the previous move; each move scrolls by the distance since then.
     */
    private float lastY;

    private boolean dragging;

    /** 按下的列表项 **/
    private View pressedView;

    /**
     * Set when the long-click listener consumed the press, which suppresses the click on release.
     */
    private boolean longPressed;

    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            fillChildren();
        }
    };

    private final Runnable longPress = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs after the long-press timeout unless a drag or a rebuild removed it first.
            longPressed = performItemLongClick(pressedView, indexOfChild(pressedView));
        }
    };

    public PLA_AbsListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        if ( this.adapter != null )
        {
            // Unregistered first so changes in the old adapter no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillChildren();
    }

    public void addFooterView(View view)
    {
        footerView = view;
        // Replaces any earlier footer; the rebuild puts it after the items.
        fillChildren();
    }

    public void setOnScrollListener(OnScrollListener listener)
    {
        onScrollListener = listener;
    }

    public void setSelector(int resId)
    {
        selector = getContext().getDrawable(resId);
        // The pressed state is set once, since the selector is only drawn while an item is
        // pressed.
        selector.setState(new int[] {android.R.attr.state_pressed});
    }

    public void setSelectorInnerPadding(int left, int top, int right, int bottom)
    {
        selectorPadding.set(left, top, right, bottom);
    }

    public void setDrawSelectorOnTop(boolean onTop)
    {
        drawSelectorOnTop = onTop;
    }

    /** 画在每项下方的分隔 */
    public void setDivider(Drawable divider)
    {
        this.divider = divider;
    }

    /** 最后一个可见项的位置,页脚在所有项之后 */
    public int getLastVisiblePosition()
    {
        // Walks back from the last child, so the footer's index is returned when it is visible;
        // the result is -1 when nothing is visible.
        int position = getChildCount() - 1;
        while ( position >= 0 && !isVisible(getChildAt(position)) )
        {
            position-- ;
        }
        return position;
    }

    private boolean isVisible(View child)
    {
        // Children sit at content coordinates, so the visible window runs from scrollY to scrollY
        // plus the height; a child that only touches an edge does not count.
        return child.getVisibility() == VISIBLE && child.getBottom() > getScrollY()
            && child.getTop() < getScrollY() + getHeight();
    }

    /** 按适配器重建全部子视图,页脚在最后 */
    private void fillChildren()
    {
        // Otherwise a pending long press could fire against a view that has just been removed.
        cancelPress();
        removeAllViews();
        for ( int i = 0; adapter != null && i < adapter.getCount(); i++ )
        {
            // convertView is always null, so the adapter builds each view afresh, and the child
            // index equals the adapter position.
            addView(adapter.getView(i, null, this));
        }
        if ( footerView != null )
        {
            addView(footerView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        float y = ev.getY();
        switch ( ev.getActionMasked() )
        {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                longPressed = false;
                // Adding scrollY turns the touch point into the content coordinates that children
                // are laid out in.
                pressedView = itemAt(ev.getX(), y + getScrollY());
                if ( pressedView != null )
                {
                    // Only a press on an item schedules a long press; the footer and gaps never
                    // do.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves more than touchSlop from downY, the press is dropped and
                // every later move scrolls.
                if ( !dragging && Math.abs(y - downY) > touchSlop )
                {
                    dragging = true;
                    cancelPress();
                }
                if ( dragging )
                {
                    int max = Math.max(0, contentHeight - getHeight());
                    // Moving up scrolls down. With contentHeight 1500 and height 1000 the range is
                    // 0 to 500, and a finger going from y 400 to 370 adds 30.
                    scrollTo(0, Math.min(max, Math.max(0, getScrollY() + (int) (lastY - y))));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap clicks only if it never became a drag and the long-click listener did not
                // consume it.
                if ( pressedView != null && !dragging && !longPressed )
                {
                    performItemClick(pressedView, indexOfChild(pressedView));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Shared by up and cancel: clears the press, and reports idle only after a real
                // drag.
                cancelPress();
                if ( dragging && onScrollListener != null )
                {
                    onScrollListener.onScrollStateChanged(this,
                        OnScrollListener.SCROLL_STATE_IDLE);
                }
                dragging = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    private View itemAt(float x, float y)
    {
        for ( int i = 0; i < getChildCount(); i++ )
        {
            View child = getChildAt(i);
            // The footer is skipped, so it can never be pressed or clicked.
            if ( child != footerView && child.getVisibility() == VISIBLE
                && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                && y < child.getBottom() )
            {
                return child;
            }
        }
        return null;
    }

    private void cancelPress()
    {
        removeCallbacks(longPress);
        pressedView = null;
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if ( onScrollListener != null )
        {
            // With children 3 to 6 in view, first is 3 and the count is 4; when none is visible,
            // first reaches the child count and the count clamps to 0.
            int first = 0;
            while ( first < getChildCount() && !isVisible(getChildAt(first)) )
            {
                first++ ;
            }
            onScrollListener.onScroll(this, first,
                Math.max(0, getLastVisiblePosition() - first + 1), getChildCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Local copy that is set to null when there is nothing to draw, so both selector draws
        // below share one check.
        View pressed = pressedView;
        if ( selector != null && pressed != null )
        {
            // The selector covers the pressed child inset by the inner padding.
            selector.setBounds(pressed.getLeft() + selectorPadding.left,
                pressed.getTop() + selectorPadding.top,
                pressed.getRight() - selectorPadding.right,
                pressed.getBottom() - selectorPadding.bottom);
        }
        else
        {
            pressed = null;
        }
        if ( pressed != null && !drawSelectorOnTop )
        {
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
        for ( int i = 0; divider != null && i < getChildCount(); i++ )
        {
            View child = getChildAt(i);
            // Each divider sits just below its child at its intrinsic height, including below the
            // footer.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(),
                child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
        if ( pressed != null && drawSelectorOnTop )
        {
            selector.draw(canvas);
        }
    }
}
