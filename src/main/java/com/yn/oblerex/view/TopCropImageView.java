/*
 * An ImageView that scales its drawable uniformly to cover the padded content area. The drawable
 * is anchored at the top-left, so any overflow is cropped on the right or bottom. The scale type
 * is forced to MATRIX, and updateMatrix recomputes a pure scale whenever the frame or layout
 * changes. With no drawable, the matrix is left untouched.
 */
package com.yn.oblerex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按短边缩放铺满，从左上角开始绘制
 */
public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void updateMatrix(){
        Drawable drawable=getDrawable();
        if(drawable!=null){
            Matrix matrix=getImageMatrix();
            float scale;
            int vWidth=getWidth()-getPaddingLeft()-getPaddingRight();
            int vHeight=getHeight()-getPaddingTop()-getPaddingBottom();
            int dWidth=drawable.getIntrinsicWidth();
            int dHeight=drawable.getIntrinsicHeight();
            //图片比view更宽时按高度缩放，否则按宽度缩放
            if(dWidth*vHeight>dHeight*vWidth){
                scale=(float)vHeight/(float)dHeight;
            }else {
                scale=(float)vWidth/(float)dWidth;
            }
            // setScale also clears any translation, which keeps the image pinned to the top-left
            // of the content area.
            matrix.setScale(scale,scale);
            setImageMatrix(matrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super applies the new bounds, so it still uses the old size. The call in
        // onLayout recomputes the scale with the new size.
        updateMatrix();
        return super.setFrame(l, t, r, b);
    }

}
