/*
 * Downloads an image from a URL, shows it unchanged in an ImageView and turns a blurred, darkened
 * copy of it into the background of a second View. execute() starts a Glide bitmap load, and its
 * callback runs the steps in a fixed order: shrink, blur, scale to cover the target size, then
 * paint the gradient mask. The context is held only weakly, and the result is kept in bmpBlur.
 */
package com.yn.oblerex.activity.mine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yn.oblerex.R;

import java.lang.ref.WeakReference;

/**
 * 异步模糊图片类
 */

public class AsynAvatorBlurTask {

	private String url;

	/**
	 * Held weakly so a pending load does not keep the context alive; get() returns null once it
	 * has been collected, which is why execute() checks it first.
	 */
	private WeakReference<Context> contextWeakRef;

	private Bitmap bmpBlur;

	/**
	 * Together with width, this is the size of the area to cover; scaleBitmap uses only the ratio
	 * and the two values, not the real size of vBg.
	 */
	private int height;

	private int width;

	private ImageView iv;

	private View vBg;

	public AsynAvatorBlurTask(Context context, String url, ImageView iv, View vBg, int height,
			int width) {
		this.contextWeakRef = new WeakReference<Context>(context);
		this.url = url;
		this.iv = iv;
		this.vBg = vBg;
		this.height = height;
		this.width = width;
	}

	/**
	 * 高斯模糊图片
	 */
	@TargetApi(17)
	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		// Let's create an empty bitmap with the same size of the bitmap we want
		// to blur
		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		// Instantiate a new Renderscript
		RenderScript rs = RenderScript.create(context);

		// Create an Intrinsic Blur Script using the Renderscript
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		// Create the Allocations (in/out) with the Renderscript and the in/out
		// bitmaps
		Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
		Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

		// Set the radius of the blur
		blurScript.setRadius(25.f);

		// Perform the Renderscript
		blurScript.setInput(allIn);
		blurScript.forEach(allOut);

		// Copy the final bitmap created by the out Allocation to the outBitmap
		allOut.copyTo(outBitmap);

		// After finishing everything, we destroy the Renderscript.
		rs.destroy();

		return outBitmap;
	}

	/**
	 * 魔彩化图片
	 */
	private Bitmap cartoon(Bitmap bitmap) {

		// Rebuilds the image pixel by pixel: alpha is kept, and each of red, green and blue is
		// snapped to a coarse level by processColor, which gives a posterized look.
		Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		for (int i = 0; i < bitmap.getWidth(); i++)
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int color = bitmap.getPixel(i, j);
				int a = (color >> 24) & 0x000000FF;
				int r = (color >> 16) & 0x000000FF;
				int g = (color >> 8) & 0x000000FF;
				int b = color & 0x000000FF;
				r = processColor(r);
				g = processColor(g);
				b = processColor(b);
				color = Color.argb(a, r, g, b);
				outBitmap.setPixel(i, j, color);
			}
		return outBitmap;
	}

	/**
	 * 给bitmap增加一个渐变颜色遮罩
	 */
	private Bitmap maskBitmap(Bitmap bitmap) {
		// Paints straight onto the given bitmap and returns that same object, so the input must be
		// a mutable bitmap; the gradient runs from colorTop at y=0 to colorBottom at the bottom
		// edge.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		//添加一个从上到下渐变的遮罩
		int colorTop = contextWeakRef.get().getResources().getColor(R.color.mdBlackTop);
		int colorBottom = contextWeakRef.get().getResources().getColor(R.color.mdBlackBottom);
		paint.setShader(new LinearGradient(0, 0, 0, bitmap.getHeight(),
				colorTop, colorBottom, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
		return bitmap;

	}

	/**
	 * Rounds a channel to the nearest multiple of 90 and clamps it at 255: 200 gives unit 2, and
	 * 180 (off by 20) beats 270 (off by 70), so the result is 180; 250 rounds up to 270 and is
	 * clamped to 255.
	 */
	private int processColor(int color) {
		int partNum = 90;
		int unit = color / partNum;
		if (Math.abs(unit * partNum - color) > Math.abs((unit + 1) * partNum - color)) {
			unit++;
		}
		color = unit * partNum;
		if (color > 255)
			color = 255;
		return color;
	}

	/**
	 * 按目标宽高比例缩放模糊图片
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		//比较模糊图片与目标区域的高宽比，动态缩放
		float scale;
		// Picks the scale so the result covers the target in both directions: a 324x324 bitmap for
		// a 400 wide, 200 high target has ratio 1 > 0.5, so the scale is 400/324, the width
		// becomes 400 and the height 400, which overflows the 200 target.
		if ((float) bitmap.getHeight() / bitmap.getWidth() > (float) height / width)
			scale = (float) width / bitmap.getWidth();
		else {
			scale = (float) height / bitmap.getHeight();
		}
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
		return bitmap;

	}

	/**
	 * 开始模糊图片，并对其进行后续处理
	 */
	public void execute() {
		// If the context is already gone, no load is started and the views are left as they are.
		if (contextWeakRef.get() == null)
			return;

		Glide.with(contextWeakRef.get()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				// The original shows at once, while the blur pipeline works on a 324x324 copy that
				// ignores the source's aspect ratio, which keeps the blur input small; scaleBitmap
				// then resizes it to cover the target.
				iv.setImageBitmap(resource);
				// 处理模糊图片
				bmpBlur = maskBitmap(
						scaleBitmap(
								blurBitmap(contextWeakRef.get(),
										Bitmap.createScaledBitmap(resource, 324, 324, false))));
				//	将模糊效果设为背景
				if (bmpBlur != null && contextWeakRef.get() != null) {
					BitmapDrawable bitmapDrawable = new BitmapDrawable(contextWeakRef.get().getResources(), bmpBlur);
					bitmapDrawable.setGravity(Gravity.CENTER);
					// setBackground exists from API 16; older devices fall back to
					// setBackgroundDrawable, and both apply the centered drawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						vBg.setBackground(bitmapDrawable);
					} else {
						vBg.setBackgroundDrawable(bitmapDrawable);
					}
				}
			}


		});
	}

}
