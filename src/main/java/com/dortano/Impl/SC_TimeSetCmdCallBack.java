/*
 * Receives the Date that goes with a time-set command's feedback.
 */
package com.dortano.Impl;

import java.util.Date;

/**
 * 仪器时间设置回调
 */
public interface SC_TimeSetCmdCallBack {
    void onTimeSetCmdFeedback(Date date);
}
