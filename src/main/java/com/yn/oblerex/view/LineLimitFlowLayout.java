/*
 * Places children left to right and wraps to a new row when the next child's margin box would pass
 * the view width, optionally centring each row and capping how many rows are used. onMeasure
 * measures every child and sums row heights up to the cap; onLayout then reuses those measured
 * sizes, regroups the children into the per-row lists and positions them. Both passes cast each
 * child's layout params to MarginLayoutParams, which generateLayoutParams supplies for children
 * inflated from XML. The row lists and row totals are rebuilt on every layout pass.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yn.oblerex.R;

import java.util.ArrayList;
import java.util.List;

public class LineLimitFlowLayout extends ViewGroup {
    /**
     * Also sets how many per-row lists initLines preallocates. onLayout cannot place more rows
     * than that, except that 0 means no row limit.
     */
    private int lineCount = 10;

    /**
     * Children per row from the latest layout pass, indexed by row number.
     */
    private List<List<View>> lines;
    /**
     * Row heights and widths are filled while grouping in onLayout and read back in the same pass
     * for positioning.
     */
    private List<Integer> lineHeights;
    private List<Integer> lineWidths;

    // 0: left, 1: center
    private int gravity = 0;

    public LineLimitFlowLayout(Context context) {
        super(context);
        lines = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineWidths = new ArrayList<>();

        readAttributes(context, null);
    }

    public LineLimitFlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        lines = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineWidths = new ArrayList<>();

        readAttributes(context, attributeSet);
    }

    /**
     * Left gravity starts every row at 0; centre splits the leftover width, e.g. width 300 and row
     * width 220 give 40. Unknown gravity values give 0, and a row wider than the view gives a
     * negative offset.
     */
    private int computeOffset(int availableWidth, int actualLineWidth) {
        int offset = 0;

        switch (gravity) {
            case 0:
                offset = 0;
                break;
            case 1:
                offset = (availableWidth - actualLineWidth) / 2;
                break;
        }

        return offset;
    }

    /**
     * Appends rather than replaces, so callers clear the lists first, as setLineCount does; the
     * constructors call it while the lists are still empty.
     */
    private void initLines() {
        for (int i = 0; i < Math.max(lineCount, 1); i++) {
            lines.add(new ArrayList<View>());
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (context != null) {
            // Reads the first attribute of the LineLimitFlowLayout styleable as gravity,
            // defaulting to left.
            TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.LineLimitFlowLayout, 0, 0);
            gravity = a.getInt(0, 0);
            a.recycle();
        }

        initLines();
    }

    /**
     * Takes effect on the next measure and layout pass.
     */
    public void setLineCount(int newLineCount) {
        lineCount = newLineCount;
        lines.clear();
        initLines();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are emptied but kept, so their count still caps the rows.
        for (List line : lines) {
            line.clear();
        }
        lineHeights.clear();
        lineWidths.clear();

        int width = getWidth();
        int lineHeight = 0;
        int lineWidth = 0;

        int childCount = getChildCount();
        int lineNumber = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // The check runs before the child is added, so a first child wider than the view
            // leaves row 0 empty with height 0 and starts on row 1.
            if (lineWidth + lp.leftMargin + childWidth + lp.rightMargin > width) {
                lineNumber += 1;
                // With a limit, reaching the list count stops grouping; the children after this
                // point are not positioned in this pass.
                if (lineCount != 0 && lineNumber >= lines.size()) {
                    break;
                }

                // Records the finished row's totals before they are reset for the new row.
                lineHeights.add(lineHeight);
                lineWidths.add(lineWidth);

                lineWidth = 0;
                lineHeight = 0;
            }

            lineWidth += lp.leftMargin + childWidth + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);

            // Reached only with lineCount 0, since with a limit the break above runs first.
            if (lineNumber >= lines.size()) {
                lines.add(new ArrayList<View>());
            }
            lines.get(lineNumber).add(child);
        }

        // Records the last open row; with no children this adds one empty row of height 0.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);

        int curTop = 0;
        // Rows are stacked by their tallest margin box and each child is top-aligned in its row;
        // GONE children are skipped here but were still counted in their row's width and height.
        for (int i = 0; i < lineHeights.size(); ++i) {
            List<View> viewList = lines.get(i);

            int viewLineHeight = lineHeights.get(i);
            int viewLineWidth = lineWidths.get(i);

            int startXPos = computeOffset(width, viewLineWidth);
            for (int j = 0; j < viewList.size(); ++j) {
                View child = viewList.get(j);
                if (child.getVisibility() != GONE) {
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                    int childLeft = startXPos + lp.leftMargin;
                    int childTop = curTop + lp.topMargin;
                    int childRight = childLeft + child.getMeasuredWidth();
                    int childBottom = childTop + child.getMeasuredHeight();

                    child.layout(childLeft, childTop, childRight, childBottom);

                    startXPos += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
                }
            }

            curTop += viewLineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight 	= 0;

        int childCount = getChildCount();
        // Counting from 1 lets the cap compare directly, e.g. lineCount 2 stops when a third row
        // would begin.
        int lineNumber = 1;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // measureChild leaves margins out of the space offered to the child; they are added
            // afterwards when packing.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (lineWidth + childWidth > desiredWidth) {
                lineNumber++;

                // The break skips the last-child check below, so the final row's height is added
                // only once.
                if (lineCount != 0 && lineNumber > lineCount) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;

                    break;
                } else {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                }
            } else {
                lineHeight = Math.max(lineHeight, childHeight);
                lineWidth += childWidth;
            }

            // Closes the final row; with no children the content size stays 0 by 0.
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // EXACTLY keeps the parent's size; otherwise the packed content size is used, e.g. rows 40
        // and 30 high give 70.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? desiredWidth : width,
                (heightMode == MeasureSpec.EXACTLY) ? desiredHeight : height);
    }

}
