/*
 * Runs a countdown on a TextView. Each tick disables it and shows the whole seconds left; on
 * finish it re-enables the view and shows an end text. Callers pick the duration and end text
 * through the constructors, then start the timer.
 */
package com.ixretec.dreamtime.viewtool;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时
 *
 */
public class MyCountTimer extends CountDownTimer {

    /**
     * Default length in milliseconds, ticked every 1000 ms by the shorter constructors.
     */
    public final static int TIME_COUNT = 91000;
    private TextView btn;
    private String endText;

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView btn, int endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        // Resolves the end text from a string resource through the view's context, so btn must be
        // non-null here.
        this.endText = btn.getContext().getString(endStrRid);
    }

    public MyCountTimer(TextView btn) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endText = "重新获取";
    }

    public MyCountTimer(TextView btn, int endStrRid) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endText = btn.getContext().getString(endStrRid);
    }

    public MyCountTimer(TextView tv_varify, int normalColor, int timingColor) {
        this(tv_varify);
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        btn.setText(endText);
        btn.setEnabled(true);
        btn.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        // The view stays disabled and unclickable while ticking, which blocks a second press until
        // onFinish.
        btn.setEnabled(false);
        btn.setClickable(false);
        // Integer division truncates, so 4999 ms left shows as 4s.
        btn.setText(millisUntilFinished / 1000 + "s后点击重发");
    }
}
