/*
 * A plain holder for one glucose reading: each field is written and read back through its own
 * setter and getter with no checks or derived values, so readers get exactly what the producer
 * stored. Unset fields keep Java defaults, which means null for the time and history flag and 0
 * for the numbers.
 */
package com.dortano.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条血糖读数，经 SN_MainMsg 以 Serializable 传给 SN_MainHandler 和回调
 */
public class BloodSugarData implements Serializable {
    /**
     * Java serialization compares this id when reading an object back; keeping it fixed lets
     * stored instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private Date creatTime;// 测量时间
    private float bloodSugarValue;// 血糖值 mmol/L
    private byte code;// 校正码
    private float temperature;// 温度
    private String isHistory;// 历史数据为"1"，实时数据为"-1"
    private int dataNum;// 同步数据的序号

    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public float getBloodSugarValue() {
        return bloodSugarValue;
    }

    public void setBloodSugarValue(float bloodSugarValue) {
        this.bloodSugarValue = bloodSugarValue;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public int getDataNum() {
        return dataNum;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }
}
