/*
 * Wraps a list of Alarm entries in a single field, with a getter and a setter.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 保存的提醒列表
 */
public class AlarmParent {
    private List<Alarm> alarm;

    public List<Alarm> getAlarm() {
        return alarm;
    }

    public void setAlarm(List<Alarm> alarm) {
        this.alarm = alarm;
    }
}
