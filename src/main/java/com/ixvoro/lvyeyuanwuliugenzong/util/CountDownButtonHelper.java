/*
 * Drives a countdown on a button. start() disables the button, grays its background and starts a
 * CountDownTimer built in the constructor. Each tick shows the remaining whole seconds, and
 * onFinish sets finishText and calls the optional listener. onFinish does not re-enable the button
 * or restore its background.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.ixvoro.lvyeyuanwuliugenzong.R;

/**
 * 获取验证码按钮的倒计时：倒计时期间按钮不可点并显示剩余秒数，结束后显示 finishText 并回调 finish()
 */
public class CountDownButtonHelper {

    private Button button;
    private String finishText;
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;

    /**
     * @param max      倒计时总秒数
     * @param interval 刷新间隔秒数
     */
    public CountDownButtonHelper(Button btn, String finishText, int max, int interval) {
        this.button = btn;
        this.finishText = finishText;
        // Multiplying by 1000L keeps the millisecond math in long.
        countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so 58400 ms left shows 59, not 58.
                button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // The enclosing-class qualifier makes it clear the helper's field is meant, not
                // one on the timer.
                button.setText(CountDownButtonHelper.this.finishText);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        button.setBackgroundColor(button.getResources().getColor(R.color.gray));
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
