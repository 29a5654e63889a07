/*
 * Shows one bitmap full screen in a pinch-zoom view, decoded from bytes passed in the launching
 * intent, and closes on tap. On API 21 and above it fades in on entry, and it fades out on exit
 * when the view allows it.
 */
package com.yn.oblerex.activity.collocation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.view.PinchImageView;

public class BigSurfaceImageActivity extends OldBaseActivity {

    private PinchImageView iv;
    /**
     * Stays null when the intent carries no bitmap bytes, in which case the view is given a null
     * image.
     */
    private Bitmap bmp;

    @Override
    public int bindLayout() {
        return R.layout.activity_big_surface_image;
    }

    @Override public View bindView() {
        return null;
    }

    @Override
    public void initView() {
        iv = (PinchImageView) findViewById(R.id.iv);
    }

    @Override
    public void initParams(Bundle params) {
        // Expects a nested Bundle under the extra "bundle" that holds the encoded image under the
        // key "bitmap".
        Bundle intentBundle = getIntent().getBundleExtra("bundle");
        byte[] byteArray = intentBundle.getByteArray("bitmap");
        if (byteArray != null) {
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        iv.setImageBitmap(bmp);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping goes through onBackPressed, so closing by tap uses the same
                // exit-transition choice as the back key.
                onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            // Window transitions exist only from API 21, so older devices open without the fade.
            Transition transition = TransitionInflater.from(getApplicationContext()).inflateTransition(R.transition.trans_enter_fade);
            getWindow().setEnterTransition(transition);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {
        // Fade out with a return transition only when the image view allows it; otherwise just close
        if (Build.VERSION.SDK_INT >= 21 && iv.canAnimateExit()) {
            Transition transition = TransitionInflater.from(getApplicationContext()).inflateTransition(R.transition.trans_exit_fade);
            getWindow().setReturnTransition(transition);
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
