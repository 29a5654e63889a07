/*
 * Counts down for a button, showing the seconds left while it is disabled and re-enabling it at
 * the end; both callbacks do nothing until setBtn supplies a button.
 */
package com.yn.oblerex.view;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer{

    Button btn;
    public TimeCount(long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
    }
    
    public void setBtn(Button btn){
        this.btn = btn;
    }
    
    @Override
    public void onFinish() {
        if(btn!=null){
            btn.setText("重新发送");
            btn.setEnabled(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(btn!=null){
            btn.setEnabled(false);
            // Integer division drops the fraction, so 4900 ms left shows 4.
            btn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }
}
