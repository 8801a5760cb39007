/*
 * Database row for the auth result, mapped by xUtils annotations to the table BaseInfo: it holds
 * the access token, its expiry, the session key, the device MAC address and the flag from
 * SN_MainHandler.isBleState(), as filled in by AuthenticateUtils after a "00" auth reply.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BaseInfo")
public class BaseInfo {

    /**
     * AuthenticateUtils never calls setId, so rows built there carry id 0 into saveInfo2DB.
     */
    @Id
    @NotNull
    private int id;

    @Column(column = "isBleDevice")
    private boolean isBleDevice;

    @Column(column = "macAddress")
    private String macAddress;

    @Column(column = "accessToken")
    private String accessToken;

    @Column(column = "sessionKey")
    private String sessionKey;

    /**
     * Kept as text; AuthenticateUtils writes it after a Long round trip, so it holds a base-10
     * long in canonical form, such as "42".
     */
    @Column(column = "accessTokenExpire")
    private String accessTokenExpire;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isBleDevice() {
        return isBleDevice;
    }

    public void setBleDevice(boolean isBleDevice) {
        this.isBleDevice = isBleDevice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getAccessTokenExpire() {
        return accessTokenExpire;
    }

    public void setAccessTokenExpire(String accessTokenExpire) {
        this.accessTokenExpire = accessTokenExpire;
    }

    public int getId() {
        return id;
    }

}
