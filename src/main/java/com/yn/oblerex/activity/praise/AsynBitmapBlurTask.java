package com.yn.oblerex.activity.praise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.yn.oblerex.activity.mine.AsynAvatorBlurTask;

import java.lang.ref.WeakReference;

/**
 * Blurs the next background off the main thread and cross-fades it into the ImageView over the
 * previous one. The index tags the ImageView, so a task that finishes after a later one started
 * is dropped.
 */
public class AsynBitmapBlurTask extends AsyncTask<Void, Void, Bitmap> {

	private WeakReference<Context> contextWeakRef;

	private ImageView iv;

	private Bitmap previous;

	private Bitmap next;

	private int index;

	public AsynBitmapBlurTask(Context context, ImageView iv, Bitmap previous, Bitmap next, int index) {
		this.contextWeakRef = new WeakReference<Context>(context);
		this.iv = iv;
		// The drawing cache is reused by the view, so the previous picture is copied now.
		this.previous = previous == null ? null : previous.copy(Bitmap.Config.ARGB_8888, false);
		this.next = next;
		this.index = index;
		iv.setTag(index);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (next == null)
			return null;
		Bitmap small = Bitmap.createScaledBitmap(next, 324, 324 * next.getHeight() / Math.max(1, next.getWidth()), false);
		return AsynAvatorBlurTask.blurBitmap(contextWeakRef.get(), small);
	}

	@Override
	protected void onPostExecute(Bitmap blurred) {
		Context context = contextWeakRef.get();
		if (blurred == null || context == null || !Integer.valueOf(index).equals(iv.getTag()))
			return;
		Drawable from = previous != null ? new BitmapDrawable(context.getResources(), previous)
				: new ColorDrawable(0);
		TransitionDrawable fade = new TransitionDrawable(new Drawable[]{from,
				new BitmapDrawable(context.getResources(), blurred)});
		fade.setCrossFadeEnabled(true);
		iv.setImageDrawable(fade);
		fade.startTransition(500);
	}
}
