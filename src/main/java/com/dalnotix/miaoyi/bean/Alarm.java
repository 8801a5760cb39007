/*
 * Alarm data holder in which every field is a String read and written through its own getter and
 * setter. Nothing is parsed, validated or defaulted, so a field that was never set reads as null.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 闹钟实体
 */

public class Alarm {

    private String timeValue;
    private String repeatSetting;
    private String remindMeLater;
    private String alarm;

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }
    /**
     * Hour and minute are stored apart from timeValue, and nothing in this class derives one from
     * the other or keeps them in step.
     */
    private String hour;
    private String minute;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }
    private  String remindOption;

    public String getRemindOption() {
        return remindOption;
    }

    public void setRemindOption(String remindOption) {
        this.remindOption = remindOption;
    }

    public String getRepeatSetting() {
        return repeatSetting;
    }

    public void setRepeatSetting(String repeatSetting) {
        this.repeatSetting = repeatSetting;
    }

    public String getRemindMeLater() {
        return remindMeLater;
    }

    public void setRemindMeLater(String remindMeLater) {
        this.remindMeLater = remindMeLater;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }
}
