/*
 * One blood-sugar reading stored as a row of table SC_BloodSuger through the xUtils DB
 * annotations. @Table names the table, each @Column maps a field to the column of the same name,
 * and @Id marks the key. Readings, coordinates, unit and history flag are kept as strings; times
 * are Dates.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 本地保存的血糖记录
 */
@Table(name = "SC_BloodSuger")
public class SC_BloodSuger {

    /**
     * Has only a getter, so this class never assigns it.
     */
    @Id
    @NotNull
    private int id;

    @Column(column = "macAddress")
    private String macAddress;

    /**
     * The reading is stored as text, and its unit is kept in the separate unit column.
     */
    @Column(column = "bloodSuger")
    private String bloodSuger;

    @Column(column = "creatTime")
    private Date creatTime;

    /**
     * This field, addTime, uploadTime, isCommitServer, foodStatus, latitude, longitude and unit
     * have setters but no getters, so through this class they are only written.
     */
    @Column(column = "tempreture")
    private String tempreture;

    @Column(column = "isHistory")
    private String isHistory;// 历史数据"1"，实时数据"-1"

    @Column(column = "addTime")
    private Date addTime;

    @Column(column = "uploadTime")
    private Date uploadTime;

    /**
     * The setter for this flag is named setCommitServer.
     */
    @Column(column = "isCommitServer")
    private boolean isCommitServer;// 是否已上传

    @Column(column = "foodStatus")
    private String foodStatus;

    @Column(column = "latitude")
    private String latitude;

    @Column(column = "longitude")
    private String longitude;

    @Column(column = "unit")
    private String unit;

    public int getId() {
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBloodSuger() {
        return bloodSuger;
    }

    public void setBloodSuger(String bloodSuger) {
        this.bloodSuger = bloodSuger;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public void setTempreture(String tempreture) {
        this.tempreture = tempreture;
    }

    public String getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setCommitServer(boolean isCommitServer) {
        this.isCommitServer = isCommitServer;
    }

    public void setFoodStatus(String foodStatus) {
        this.foodStatus = foodStatus;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
