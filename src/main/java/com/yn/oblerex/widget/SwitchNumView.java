/*
 * Builds a horizontally scrolling picker of equal-width text cells from Params, using either a
 * string array or an inclusive integer range. One blank cell pads each end of the row. setParams
 * sizes the cells from the view width and fills the row. The scroll listener maps the offset to a
 * cell, highlights it and calls OnSelectListener, and when scrolling stops it animates to that
 * cell. select jumps straight to a value, and mSelectTextView holds the highlighted cell for every
 * path.
 */
package com.yn.oblerex.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yn.oblerex.R;

/**
 * 普通用法 SwitchNumView.Params params = new SwitchNumView.Params(this);
 * params.text = new String[]{"Q","W","E","R","T","Y","U","I","O","P"};
 * numView.setParams(params);
 *
 * 数字用法 SwitchNumView.Params params = new SwitchNumView.Params(this);
 * params.fromNum = 18;
 * params.toNum = 40;
 * numView.setParams(params);
 *
 */
public class SwitchNumView extends FrameLayout {

    private YNHorizontalScrollView mYNHorizontalScrollView;
    private LinearLayout mLayout;

    /**
     * Width of one cell: the view width divided by showNum. It stays zero until setParams runs,
     * and every conversion from offset to cell divides by it.
     */
    private int mItemWidth = 0;
    private Params mParams;
    /**
     * Cell currently drawn in selectTextColor; each new selection first reverts it to
     * notSelectTextColor.
     */
    private TextView mSelectTextView;
    private OnSelectListener mOnSelectListener;

    public SwitchNumView(Context context) {
        super(context);
        this.initView();
    }

    public SwitchNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public SwitchNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView(){
        // Cells are added to mLayout later, in setParams, not here.
        LayoutInflater.from(getContext()).inflate(R.layout.view_switch_num, this);
        mLayout = (LinearLayout) findViewById(R.id.value);
        mYNHorizontalScrollView = (YNHorizontalScrollView) findViewById(R.id.ynHorizontalScrollView);
        mYNHorizontalScrollView.setOnScrollStateChangedListener(new YNHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(YNHorizontalScrollView.ScrollType scrollType) {
                // Only the idle state snaps the row to a cell; while dragging or flinging, the
                // highlight and callback follow the offset without animating.
                if (scrollType == YNHorizontalScrollView.ScrollType.IDLE) {
                    setTextViewSelect(true);
                } else {
                    setTextViewSelect(false);
                }
            }

            void setTextViewSelect(boolean isScroll){


                // Child 0 is blank padding, so offset divided by width plus one gives a child
                // index. For example, with width 100 and offset 260, the remainder is 60 and
                // select is 3; 60 is at least 50, so select becomes 4 and the target offset is
                // 300.
                int left = mYNHorizontalScrollView.getScrollX();
                int s = left % mItemWidth;
                int select = left / mItemWidth+1;

                int scrollLeft;
                // A remainder under half a cell rounds back to the current cell; otherwise it
                // rounds forward to the next one.
                if (s < mItemWidth / 2) {//向左滚动
                    scrollLeft = -s;
                } else {//向右滚动
                    scrollLeft = mItemWidth - s;
                    select += 1;
                }

                if(mOnSelectListener != null){
                    // The listener receives the child index, which is one more than the zero-based
                    // item position because of the leading blank cell.
                    mOnSelectListener.onSelect(select);
                }

                if(isScroll){
                    final int sl = (select-1)*mItemWidth;
                    // Runs from the view's message queue and animates scrollX to the cell boundary
                    // over 200 ms with acceleration.
                    mYNHorizontalScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator animator = ObjectAnimator.ofInt(mYNHorizontalScrollView, "scrollX", sl).setDuration(200);
                            animator.setInterpolator(new AccelerateInterpolator(1.0f));
                            animator.start();
                        }
                    });
                }

                if(mSelectTextView != null){
                    mSelectTextView.setTextColor(mParams.notSelectTextColor);
                }

                // The child index equals select, because the padding cell occupies index 0.
                TextView tv = (TextView) mLayout.getChildAt(select);
                tv.setTextColor(mParams.selectTextColor);
                mSelectTextView = tv;

            }

        });
    }

    /**
     * Jumps to a value without animating or calling the listener. In text mode num is a zero-based
     * position; in numeric mode it must lie within fromNum..toNum. Out of range, it returns false
     * and changes nothing. For example, with fromNum 18, toNum 40 and num 20, size is 41, the
     * child index is 3 and the offset is twice the cell width.
     */
    public boolean select(int num) {

        boolean isSelect = false;

        int i = 0;
        int size;
        if(mParams.text != null){
            size = mParams.text.length;
        }else{
            // size is an exclusive bound, so toNum itself is accepted.
            size = mParams.toNum + 1;
            i = mParams.fromNum;
        }

        if(num >= i && num < size){
            int currenIndex = num - i + 1;
            int scrollX = (currenIndex-1)*mItemWidth;
            mYNHorizontalScrollView.scrollTo(scrollX, 0);

            if(mSelectTextView != null){
                mSelectTextView.setTextColor(mParams.notSelectTextColor);
            }

            TextView tv = (TextView) mLayout.getChildAt(currenIndex);
            tv.setTextColor(mParams.selectTextColor);
            mSelectTextView = tv;

            isSelect = true;
        }

        return  isSelect;
    }

    public int getSelectIndex(){
        // The tag holds the text position or the number itself, as set in addTextView.
        return (int) mSelectTextView.getTag();
    }

    /**
     * Needs a measured width, since mItemWidth is derived here; each call appends cells to mLayout
     * after any existing ones.
     */
    public void setParams(Params params){
        mParams = params;
        mItemWidth = getWidth()/params.showNum;


        // Blank cells tagged -1 at both ends let the first and last items reach the selected
        // position.
        addTextView("", params, -1);

        // A non-null text array takes precedence over fromNum and toNum.
        if(params.text != null){
            for(int i = 0; i < params.text.length; i++){
                TextView tv = addTextView(params.text[i], params, i);
                if (i == 0) {
                    tv.setTextColor(params.selectTextColor);
                    mSelectTextView = tv;
                }
            }
        }else{
            // The range is inclusive: 18 to 40 gives 23 cells plus the two blanks.
            for (int i = params.fromNum;i <= params.toNum; i++) {
                TextView tv = addTextView("" + i, params, i);
                if (i == params.fromNum) {
                    tv.setTextColor(params.selectTextColor);
                    mSelectTextView = tv;
                }
            }
        }
        addTextView("", params, -1);
    }

    /**
     * Each cell uses the current mItemWidth and the row's full height, starts unselected, and
     * carries tag as its value for getSelectIndex.
     */
    public TextView addTextView(String text, Params config, int tag) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextSize(config.textSize);
        tv.setTextColor(config.notSelectTextColor);
        tv.setTag(tag);
        mLayout.addView(tv);
        return tv;
    }


    public void setOnSelectListener(OnSelectListener listener){
        mOnSelectListener = listener;
    }

    public interface OnSelectListener{
        void onSelect(int currenIndex);
    }

    /**
     * Defaults are the range 0 to 10, three visible cells and text size 16; the colors are read
     * from resources, so a Context is required.
     */
    public static class Params{
        public int fromNum=0;
        public int toNum=10;
        public String[] text;
        public int showNum=3;
        public int textSize=16;
        public int selectTextColor;
        public int notSelectTextColor;

        public Params(Context context){
            selectTextColor = context.getResources().getColor(R.color.md_blue);
            notSelectTextColor = context.getResources().getColor(R.color.md_dark);
        }
    }
}
