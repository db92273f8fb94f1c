/*
 * Lays out list items in a staggered grid. onMeasure fixes every item to one column width and the
 * footer to the full width. onLayout drops each item into the currently shortest column, then
 * places the footer under the tallest one. It also sets the inherited contentHeight, which
 * PLA_AbsListView uses to bound scrolling.
 */
package com.snail.memo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 多列列表:每项放入当前最短的一列,页脚占满宽度放在最下方
 */
public class MultiColumnListView extends PLA_AbsListView
{

    /** 列数 **/
    private int columns = 2;

    /** 每列左右留白 **/
    private int columnPaddingLeft;

    private int columnPaddingRight;

    public MultiColumnListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setColumn(int columns)
    {
        this.columns = columns;
        // Triggers a new measure and layout; columns must be at least 1, or cellWidth divides by
        // zero.
        requestLayout();
    }

    public void setColumnPadding(int left, int right)
    {
        columnPaddingLeft = left;
        columnPaddingRight = right;
        requestLayout();
    }

    private int cellWidth()
    {
        // Integer division: a width of 1000 with padding 20 on each side and 2 columns gives 480.
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Must come first, because cellWidth reads the measured width set here.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec));
        // With a cell of 480 and column padding 10 and 10, items are 460 wide and the footer 960;
        // height is unspecified so each child takes its natural height.
        int itemWidth = cellWidth() - columnPaddingLeft - columnPaddingRight;
        int footerWidth = cellWidth() * columns;
        for ( int i = 0; i < getChildCount(); i++ )
        {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(child == footerView ? footerWidth
                : itemWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int gap = columnPaddingLeft + columnPaddingRight;
        int[] bottoms = new int[columns];
        int contentBottom = 0;
        for ( int i = 0; i < getChildCount(); i++ )
        {
            View child = getChildAt(i);
            if ( child.getVisibility() == GONE )
            {
                continue;
            }
            int column = 0;
            int lowest = 0;
            for ( int c = 0; c < columns; c++ )
            {
                // Strict less-than keeps the leftmost of equally short columns, so while the
                // columns are even, items go left to right.
                column = bottoms[c] < bottoms[column] ? c : column;
                // lowest ends as the bottom of the tallest column, which is where the footer goes.
                lowest = Math.max(lowest, bottoms[c]);
            }
            int left = getPaddingLeft();
            int top = getPaddingTop() + lowest;
            if ( child != footerView )
            {
                left += column * cellWidth() + columnPaddingLeft;
                top = getPaddingTop() + bottoms[column];
                // The sum of left and right column padding also serves as the vertical gap under
                // each item.
                bottoms[column] += child.getMeasuredHeight() + gap;
            }
            child.layout(left, top, left + child.getMeasuredWidth(),
                top + child.getMeasuredHeight());
            contentBottom = Math.max(contentBottom, child.getBottom());
        }
        contentHeight = contentBottom + getPaddingBottom();
        // Pulls the scroll position back inside the content when it has shrunk.
        scrollTo(0, Math.min(getScrollY(), Math.max(0, contentHeight - getHeight())));
    }
}
