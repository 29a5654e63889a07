/*
 * Shows a four-page swipeable introduction of full-screen background images, with a separate
 * overlay image above them and a closing button. The ViewPager holds the backgrounds. Its
 * page-change listener swaps the overlay's picture from slide on pages 0 to 2. On page 3 it fades
 * the overlay out and the button in, and reverses this when the user swipes back. Tapping the
 * button logs an analytics event and finishes the activity with a fade transition.
 */
package com.yn.oblerex.activity.firstOpen;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FirstOpenActivity extends AppCompatActivity {

    private ViewPager vpRefer;
    private ImageView ivRefer; //引导页图片
    private ImageView btnRefer; //引导页按钮

    /**
     * Overlay pictures for pages 0, 1 and 2, indexed by page position; page 3 has no entry because
     * the overlay is hidden there.
     */
    private int[] slide = {R.mipmap.md_gp_slider01, R.mipmap.md_gp_slider02, R.mipmap.md_gp_slider03};

    /**
     * Applies the fade transition on every finish call, including the one made by the button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_open);
        this.vpRefer = (ViewPager) this.findViewById(R.id.vp_refer);
        this.ivRefer = (ImageView) findViewById(R.id.iv_refer);
        List<View> referList = new ArrayList<>();
        // Each page gets a fresh ImageView from the same layout because one view instance can have
        // only one parent.
        ImageView iv1 = (ImageView) LayoutInflater.from(this).inflate(R.layout.bg_first_open, null, false);
        iv1.setImageResource(R.mipmap.md_gp_bg01);
        referList.add(iv1);
        ImageView iv2 = (ImageView) LayoutInflater.from(this).inflate(R.layout.bg_first_open, null, false);
        iv2.setImageResource(R.mipmap.md_gp_bg02);
        referList.add(iv2);
        ImageView iv3 = (ImageView) LayoutInflater.from(this).inflate(R.layout.bg_first_open, null, false);
        iv3.setImageResource(R.mipmap.md_gp_bg03);
        referList.add(iv3);
        ImageView iv4 = (ImageView) LayoutInflater.from(this).inflate(R.layout.bg_first_open, null, false);
        iv4.setImageResource(R.mipmap.md_gp_bg04);
        referList.add(iv4);
        this.vpRefer.setAdapter(new ViewListPagerAdapter(referList));
        // The page-change listener is attached only afterwards, so no callback runs for this
        // initial selection.
        this.vpRefer.setCurrentItem(0, false);

        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        // Shifts the overlay down by 32% of the screen width in pixels; for example a
        // 1080-pixel-wide screen gives 1080 * 0.32 = 345.6, truncated to 345.
        int imageWidth = (int) (p.x * 0.32f);
        ivRefer.setTranslationY(imageWidth);

        this.vpRefer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Index 3 is the fourth and last page, the only one where the button is shown.
                if (i >= 3) {
                    if (btnRefer.getVisibility() == View.GONE) {
                        btnRefer.setVisibility(View.VISIBLE);
                        btnRefer.animate().alpha(1).setDuration(500).start();
                    }
                    if (ivRefer.getVisibility() == View.VISIBLE) {
                        // Fades to 0.1 and then sets GONE at the end; the GONE state is what the
                        // checks in this listener test before fading the overlay back in.
                        ivRefer.animate().alpha(0.1f).setDuration(200).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ivRefer.setVisibility(View.GONE);
                                // The listener stays on the view's animator, so it is cleared
                                // here; otherwise the later fade-in to alpha 1 would end by hiding
                                // the overlay again.
                                ivRefer.animate().setListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                    MobclickAgent.onEvent(FirstOpenActivity.this, "ReferPage_Page4");
                } else if (i < 3) {
                    // Set on every selection of pages 0 to 2, even when the overlay is already
                    // visible.
                    ivRefer.setImageResource(slide[i]);
                    if (btnRefer.getVisibility() == View.VISIBLE) {
                        btnRefer.animate().alpha(0.1f).setDuration(200).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                btnRefer.setVisibility(View.GONE);
                                // Cleared for the same reason as the overlay's listener, so the
                                // next fade-in to alpha 1 does not end by hiding the button.
                                btnRefer.animate().setListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                    if (ivRefer.getVisibility() == View.GONE) {
                        ivRefer.setVisibility(View.VISIBLE);
                        ivRefer.animate().alpha(1).setDuration(500).start();
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Assigned after the listener is registered; this works because the listener only runs on
        // page changes that happen after onCreate returns.
        btnRefer = (ImageView) this.findViewById(R.id.btn_refer);
        btnRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "ReferPage_Button");
                finish();
            }
        });

        // Logs the first page once here, since the listener is not called for the initial page.
        MobclickAgent.onEvent(this.getApplicationContext(), "ReferPage_Page1");
    }
}
