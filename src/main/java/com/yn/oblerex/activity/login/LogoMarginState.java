/*
 * Drives the logo view's top and bottom padding and its scale between preset layouts for the login
 * and registration screens. The constructor builds one LogoInfo per LogoState from dimension
 * resources and starts in State_Regist_1. switchState looks up the target preset, optionally snaps
 * the bottom padding to a start value, then animates padding and scale together with one duration
 * and decelerating interpolator. mCurrentLogoInfo holds the last target margins so that the next
 * switch animates from where this one ended.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.yn.oblerex.R;
import com.yn.oblerex.anim.PaddingAnimation;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆/注册页Logo控制，不同元素会导致Logo出现/消失动画
 */
public class LogoMarginState {


    /**
     * Pixel margins and scale for one state; the map entries are never modified after
     * construction.
     */
    protected class LogoInfo {
        public int marginTop;
        public int marginBottom;
        /**
         * Zero, as left by the three-argument constructor, means no jump before animating; only
         * the two login presets set it.
         */
        public int marginBottomStart;
        public float scale;

        protected LogoInfo(int t, int b, float s) {
            this.marginTop = t;
            this.marginBottom = b;
            this.scale = s;
        }

        protected LogoInfo(int t, int b, float s, int bStart) {
            this.marginTop = t;
            this.marginBottom = b;
            this.scale = s;
            this.marginBottomStart = bStart;
        }
    }

    public enum LogoState {
        State_Start,
        State_Regist_1,
        State_Regist_2,
        State_Regist_Keyboard_1,
        State_Regist_Keyboard_2,
        State_Login,
        State_Login_Keyboard,
    }

    private Context mContext;
    private View mView;
    private Map<LogoState, LogoInfo> mapLogo = new HashMap<>();
    /**
     * Starts as State_Regist_1, so a first switch to that state does nothing.
     */
    private LogoState mCurrentLogoState;

    /**
     * A separate object from the map entries, because switchState overwrites its margins; sharing
     * a map entry would corrupt that preset.
     */
    private LogoInfo mCurrentLogoInfo;

    public LogoMarginState(Context context, View view) {
        this.mContext = context;
        this.mView = view;

        mCurrentLogoState = LogoState.State_Regist_1;
        mCurrentLogoInfo = new LogoInfo(getDimen(R.dimen.padding_top_logo_regist),
                getDimen(R.dimen.padding_under_logo_regist),
                1f);

        mapLogo.put(LogoState.State_Start, new LogoInfo(getDimen(R.dimen.padding_top_logo_start),
                getDimen(R.dimen.padding_under_logo_regist),
                1f));

        mapLogo.put(LogoState.State_Regist_1, new LogoInfo(getDimen(R.dimen.padding_top_logo_regist),
                getDimen(R.dimen.padding_under_logo_regist),
                1f));

        mapLogo.put(LogoState.State_Regist_2, new LogoInfo(getDimen(R.dimen.padding_top_logo_regist),
                getDimen(R.dimen.padding_under_logo_regist),
                1f));

        mapLogo.put(LogoState.State_Regist_Keyboard_1, new LogoInfo(getDimen(R.dimen.padding_top_logo_regist_keyboard1),
                getDimen(R.dimen.padding_under_logo_regist_keyboard),
                1f));

        mapLogo.put(LogoState.State_Regist_Keyboard_2, new LogoInfo(getDimen(R.dimen.padding_top_logo_regist_keyboard2),
                getDimen(R.dimen.padding_under_logo_regist_keyboard),
                1f));

        mapLogo.put(LogoState.State_Login, new LogoInfo(getDimen(R.dimen.padding_top_logo_login),
                getDimen(R.dimen.padding_under_logo_login),
                1f, getDimen(R.dimen.padding_under_logo_login_start)));

        mapLogo.put(LogoState.State_Login_Keyboard, new LogoInfo(getDimen(R.dimen.padding_top_logo_login_keyboard),
                getDimen(R.dimen.padding_under_logo_login_keyboard),
                0.5f, getDimen(R.dimen.padding_under_logo_login_keyboard_start)));
    }

    /**
     * getDimension returns pixels as a float; the cast drops the fraction.
     */
    private int getDimen(@DimenRes int resId) {
        return (int) mContext.getResources().getDimension(resId);
    }


    public LogoState getState() {
        return mCurrentLogoState;
    }

    /**
     * Every LogoState constant has a map entry, so the null check only matters if the map is
     * changed.
     */
    public void switchState(LogoState state, int duration) {
        LogoInfo logoInfo = mapLogo.get(state);
        if (logoInfo != null) {
            switchState(state, logoInfo, duration);
        }
    }

    private void switchState(LogoState state, LogoInfo logoInfo, int duration) {
        // Switching to the current state is ignored, so repeated calls neither restart the
        // animation nor re-apply the bottom jump.
        if (mCurrentLogoState != state) {

            if (logoInfo.marginBottomStart > 0) { //先直接跳到起始的bottom间距，再从这里开始动画
                mView.setPadding(mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(), logoInfo.marginBottomStart);
                // Recording the jump here makes the padding animation below start from the start
                // value instead of the old bottom.
                mCurrentLogoInfo.marginBottom = logoInfo.marginBottomStart;
            }

            Interpolator interpolator = new DecelerateInterpolator(1);
            PaddingAnimation paddingAnimation = new PaddingAnimation(mView);
            paddingAnimation.setParams(0, 0, mCurrentLogoInfo.marginTop, logoInfo.marginTop,
                    0, 0, mCurrentLogoInfo.marginBottom, logoInfo.marginBottom);
            paddingAnimation.setDuration(duration);
            paddingAnimation.setInterpolator(interpolator);
            mView.startAnimation(paddingAnimation);

            // Scale runs through the view's property animator, starting from whatever scale the
            // view has now; scale is not stored in mCurrentLogoInfo.
            mView.animate().scaleX(logoInfo.scale).scaleY(logoInfo.scale).setInterpolator(interpolator).setDuration(duration).start();

            // Margins and state are recorded at once, not at animation end, so a switch during a
            // running animation starts from these targets.
            mCurrentLogoInfo.marginTop = logoInfo.marginTop;
            mCurrentLogoInfo.marginBottom = logoInfo.marginBottom;
            mCurrentLogoState = state;
        }
    }
}
