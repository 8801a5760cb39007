/*
 * Runs a loop that sleeps one period, then increments the counter and posts the timer message,
 * until close or an interrupt ends it. The caller runs it on a thread and may read or reset the
 * counter from other threads.
 */
package com.dortano.utils;

import com.dortano.handler.SN_MainMsg;

/**
 * 定时器：在自己的线程里每个周期计数加一并发送一次定时消息（200ms、1s 或 20s，由消息号决定）
 */
public class SN_Timer implements Runnable {
    private final int msgId;
    private final long period;
    private volatile int counter = 0;
    private volatile boolean isRunning = true;

    public SN_Timer(int msgId) {
        this.msgId = msgId;
        if (msgId == SN_MainMsg.MSG_TIMER_TICK_200MS) {
            period = 200;
        } else if (msgId == SN_MainMsg.MSG_TIMER_TICK_1S) {
            period = 1000;
        } else {
            // Any other message id gets the 20-second period.
            period = 20 * 1000;
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                break;
            }
            // Rechecked after the sleep so that a close during the sleep sends no further tick,
            // though the loop can take up to one period to end.
            if (isRunning) {
                counter++;
                SN_MainMsg.sendMsg(msgId);
            }
        }
    }

    public int getCounter() {
        return counter;
    }

    public void setCouter(int counter) {
        this.counter = counter;
    }

    public void close() {
        isRunning = false;
    }
}
