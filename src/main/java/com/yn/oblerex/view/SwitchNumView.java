/*
 * A horizontal value picker. It builds a row of equal-width TextViews inside a
 * YNHorizontalScrollView, with one blank item at each end, so child 1 holds the first real value.
 * setParams must run after this view has been laid out, because item width is the view width
 * divided by visibleCount. While the user scrolls, the item nearest the snap point is recolored
 * and reported to the listener. When scrolling goes idle, the view also animates to that item.
 * selectedView holds the highlighted item, and its tag holds that item's value.
 */
package com.yn.oblerex.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yn.oblerex.R;

public class SwitchNumView extends FrameLayout {

    /**
     * Stays 0 until setParams. updateSelection divides by it, so setParams must run before any
     * scroll-state change.
     */
    private int itemWidth=0;
    private LinearLayout valueContainer;
    private YNHorizontalScrollView scrollView;
    private SwitchParams params;
    private TextView selectedView;
    private OnSelectListener onSelectListener;
    public SwitchNumView(Context context) {
        super(context);
        init();
    }

    public SwitchNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_switch_num,this);
        valueContainer=(LinearLayout)findViewById(R.id.value);
        scrollView=(YNHorizontalScrollView)findViewById(R.id.ynHorizontalScrollView);
        scrollView.setOnScrollStateChangedListener(new YNHorizontalScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(YNHorizontalScrollView.ScrollState scrollState) {
                // Only the idle state snaps. Other states recolor and report without moving.
                if(scrollState==YNHorizontalScrollView.ScrollState.IDLE){
                    updateSelection(true);
                }else {
                    updateSelection(false);
                }
            }

            /**
             * 更新被选中的位置
             * @param isMove 是否以动画滚动到选中项
             */
            void updateSelection(boolean isMove){
                int x=scrollView.getScrollX();
                // For example, with itemWidth 100 and scrollX 230: m=30, which is under 50, so
                // index=3 and the snap target is scrollX 200. At scrollX 260, m=60, so index
                // becomes 4 and the snap target is 300.
                int m=x%itemWidth;
                final int target;
                // The +1 skips the leading blank item, so scrollX 0 selects child 1.
                int index=x/itemWidth+1;
                if(m<itemWidth/2){
                    target=-m;
                }else {
                    target=itemWidth-m;
                    index+=1;
                }
                if(onSelectListener!=null){
                    onSelectListener.onSelect(index);
                }
                if(isMove){
                    // Aligns the chosen child's left edge with (index-1) item widths, then
                    // animates there over 200 ms with an accelerating curve.
                    final int targetScrollX=(index-1)*itemWidth;
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator oa=ObjectAnimator.ofInt(scrollView,"scrollX",targetScrollX).setDuration(200);
                            oa.setInterpolator(new AccelerateInterpolator(1));
                            oa.start();
                        }
                    });
                }
                if(selectedView!=null){
                    selectedView.setTextColor(params.normalColor);
                }
                // Reported and highlighted by child position, which counts the blank first item.
                // It is not the value stored in the tag.
                TextView itemV=(TextView)valueContainer.getChildAt(index);
                itemV.setTextColor(params.selectedColor);
                selectedView=itemV;
            }
        });
    }

    /**
     * 向滚动的容器中添加需要展示的item
     * @param str 显示的文字
     * @param params 显示参数
     * @param value 保存在tag中的值
     */
    public TextView addItemView(String str, SwitchParams params,int value){
        TextView itemView=new TextView(getContext());
        // Uses the current itemWidth, so items added before setParams get zero width.
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(itemWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(param);
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(str);
        itemView.setTextSize(params.textSize);
        itemView.setTextColor(params.normalColor);
        itemView.setTag(value);
        valueContainer.addView(itemView);
        return itemView;
    }

    /**
     * 通过下标选中
     * @param index 要选中的值
     */
    public boolean selectItem(int index){
        // index is a value, not a child position. With labels it runs from 0 to labels.length-1,
        // otherwise from startValue to endValue. For example, start 5, end 10, index 7 gives child
        // 3 and scrollX 200. Out-of-range input returns false and changes nothing.
        int start=0;
        int end;
        if(params.labels!=null){
            end=params.labels.length;
        }else {
            start=params.startValue;
            end=params.endValue+1;
        }
        if(index<start || index>=end){
            return false;
        }

        int seleIndex=index-start+1;
        int scrollToX=(seleIndex-1)*itemWidth;
        // Jumps without animation. This method does not call onSelectListener itself.
        scrollView.scrollTo(scrollToX,0);
        if(selectedView!=null){
            selectedView.setTextColor(params.normalColor);
        }
        TextView itemView=(TextView)valueContainer.getChildAt(seleIndex);
        itemView.setTextColor(params.selectedColor);
        selectedView=itemView;
        return true;
    }

    public int getSelectIndex(){
        // Returns the tag value: the label position, or the number itself for a range.
        return (Integer)selectedView.getTag();
    }

    public interface OnSelectListener{
        void onSelect(int index);
    }

    public void setOnSelectListener(OnSelectListener listener){
        this.onSelectListener=listener;
    }

    public void setParams(SwitchParams params){
        this.params=params;
        // getWidth is 0 before layout, which would make every item zero width.
        itemWidth=this.getWidth()/params.visibleCount;
        // Blank leading item, tagged -1, so the first real value can sit in the middle slot.
        addItemView("",params,-1);
        if(params.labels!=null){
            for(int i=0;i<params.labels.length;i++){
                TextView view=addItemView(params.labels[i],params,i);
                // The first real item starts selected, matching scrollX 0.
                if(i==0){
                    view.setTextColor(params.selectedColor);
                    selectedView=view;
                }
            }
        }else {
            for(int i=params.startValue;i<=params.endValue;i++){
                TextView view=addItemView(i+"",params,i);
                if(i==params.startValue){
                    view.setTextColor(params.selectedColor);
                    selectedView=view;
                }
            }
        }
        // Blank trailing item, so the last value can also reach the middle slot.
        addItemView("",params,-1);
    }

    /**
     * When labels is non-null it replaces the startValue to endValue range, and both ends of the
     * range are inclusive. textSize passes through setTextSize(float), which reads it as sp.
     */
    public static class SwitchParams{
        public String[] labels;
        public int startValue=0;
        public int endValue=10;
        public int visibleCount=3;
        public int textSize=16;
        public int selectedColor;
        public int normalColor;

        public SwitchParams(Context context) {
            selectedColor=context.getResources().getColor(R.color.mdBlack);
            normalColor=context.getResources().getColor(R.color.mdGrey);
        }
    }
}
