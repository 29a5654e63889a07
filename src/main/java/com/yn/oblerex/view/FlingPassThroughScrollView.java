/*
 * A NestedScrollView that also acts as a nested-scrolling parent and scrolls itself before the
 * views around it. When a nested child scrolls the content up (dy > 0), this view scrolls first
 * and passes only the leftover distance to its own parent. When the child pre-flings with positive
 * velocity, this view offers the fling to its parent first. If the parent does not take it and
 * this view can still move, this view flings itself and claims the fling.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一个支持在嵌套控件间传递fling的ScrollView。
 */

public class FlingPassThroughScrollView extends NestedScrollView{
	protected FlingPassThroughScrollView(){
		super(null);
	}

	public FlingPassThroughScrollView(Context context){
		super(context);
	}

	public FlingPassThroughScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public FlingPassThroughScrollView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	private boolean handleFling(int velocityY){
		int initialScrollY=getScrollY();
		// False only at an edge moving outward. For example, scrollY 0 with velocity -500, or
		// scrollY equal to the range with velocity 300, gives false.
		boolean canFling=(initialScrollY>0||velocityY>0)&&(initialScrollY<getScrollRange()||velocityY<0);
		// Returns true only when this view started its own fling. If the parent consumed the
		// pre-fling, or this view is at an edge, the result is false.
		if(!dispatchNestedPreFling(0,velocityY)){
			dispatchNestedFling(0f,velocityY,canFling);
			if(canFling){
				this.fling(velocityY);
				return true;
			}
		}
		return false;
	}

	/**
	 * Child height minus the inner height, floored at 0. For example, a 1500 px child in a 1000 px
	 * view with 20 px top and bottom padding gives 1500-960 = 540.
	 */
	private int getScrollRange(){
		int scrollRange=0;
		if(getChildCount()>0){
			View child=getChildAt(0);
			scrollRange=Math.max(
					0,child.getHeight()-(getHeight()-getPaddingBottom()-getPaddingTop()));
		}
		return scrollRange;
	}

	/** 仍然分发嵌套滚动，但始终返回false */
	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow){
		super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
		// Callers get false even when the parent received the scroll.
		return false;
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY){
		// Only positive velocities go through handleFling. Others get the default handling.
		return velocityY>0?handleFling((int)velocityY):super.onNestedPreFling(target, velocityX, velocityY);
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed){
		// For example, dy=30 when only 20 px remain: damp=20, the parent is offered 10, and
		// consumed[1] = 20 plus whatever the parent took.
		if(dy>0){
			int initialY=getScrollY();
			scrollBy(0,dy);
			int damp=getScrollY()-initialY;
			dy-=damp;
			// A separate array keeps the parent's figures from overwriting damp before the two are
			// added.
			int[] parentConsumed=new int[2];
			super.onNestedPreScroll(target,dx,dy,parentConsumed);
			if(consumed!=null){
				consumed[0]=parentConsumed[0];
				consumed[1]=damp+parentConsumed[1];
			}
		}else {
			super.onNestedPreScroll(target,dx,dy,consumed);
		}
	}
}
