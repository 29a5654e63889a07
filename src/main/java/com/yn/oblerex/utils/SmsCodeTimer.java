/*
 * Drives a resend countdown on an optional TextView: each tick disables it and shows the remaining
 * seconds, and finishing re-enables it with the fixed send-code label; a null view makes both
 * callbacks do nothing.
 */
package com.yn.oblerex.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCodeTimer extends CountDownTimer {
    TextView btn;

    public SmsCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public TextView getBtn() {
        return btn;
    }

    @Override
    public void onFinish() {
        if (btn != null) {
            btn.setText("发送验证码");
            btn.setEnabled(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (btn != null) {
            btn.setEnabled(false);
            // Integer division truncates, so 2999 ms left shows as 2s.
            btn.setText("重新发送 " + millisUntilFinished / 1000 + "s");
        }
    }

    public void setBtn(TextView btn) {
        this.btn = btn;
    }
}
