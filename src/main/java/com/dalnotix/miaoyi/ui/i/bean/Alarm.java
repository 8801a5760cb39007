/*
 * Mutable holder for one alarm's settings, all kept as strings with plain getters and setters.
 * Nothing is parsed or validated, so every field starts null and accepts any text, and keeping
 * hour, minute and the combined time value consistent is left to callers.
 */
package com.dalnotix.miaoyi.ui.i.bean;

public class Alarm {
    private String remindOption;
    private String remindMeLater;

    private String repeatSetting;

    private String alarm;

    private String hour;

    private String minute;

    /**
     * Stored separately from hour and minute; setting one never updates the others.
     */
    private String timeValue;

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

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
