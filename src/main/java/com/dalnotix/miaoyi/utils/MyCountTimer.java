/*
 * The text to restore is read from the button in the constructor, so the button's label must be
 * set before the timer is created. The countdown runs only after start(). Each onTick disables the
 * button and shows the seconds left in timingColor; onFinish re-enables it with the saved text and
 * normalColor.
 */
package com.dalnotix.miaoyi.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：60 秒内按钮不可点并显示剩余秒数，结束后恢复原文字和颜色。
 */
public class MyCountTimer extends CountDownTimer {
    private TextView button;
    private int normalColor;
    private int timingColor;
    private CharSequence text;

    public MyCountTimer(TextView button, int normalColor, int timingColor) {
        // 60000 ms total with a tick every 1000 ms.
        super(60000, 1000);
        this.button = button;
        this.normalColor = normalColor;
        this.timingColor = timingColor;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setTextColor(timingColor);
        // Integer division drops the fraction, so 45300 ms left shows 45.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    /**
     * CountDownTimer.cancel() does not call onFinish, so a cancelled timer leaves the button
     * disabled with the countdown text.
     */
    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setTextColor(normalColor);
        button.setText(text);
    }
}
