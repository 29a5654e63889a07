/*
 * A countdown that disables an optional button and shows the seconds left on each tick, then
 * re-enables it with resend text when the count ends. setBtn must be called before start for the
 * button to change.
 */
package mobi.oblerex.android.widget;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	Button btn;
	public TimeCount(long millisInFuture,long unit) {
		super(millisInFuture,unit);
	}
	public void setBtn(Button b){
		btn=b;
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
			// Integer division truncates, so 59500 ms left shows 59.
			btn.setText("重新发送("+millisUntilFinished/1000+")");
		}
    }
}
