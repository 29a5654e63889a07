/*
 * Drives a resend button's countdown: each tick disables the button and shows the remaining whole
 * seconds, and finishing re-enables it with the plain label. With no button set, ticks and finish
 * do nothing.
 */
package com.yn.oblerex.widget;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {

    Button btn ;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setBtn(Button btn) {
        this.btn = btn;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        if(btn!=null){
            btn.setText("重新发送");
            btn.setEnabled(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        if(btn!=null){
            btn.setEnabled(false);
            // Integer division truncates, so 59900 ms shows 59.
            btn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }
}
