/*
 * Plain holder of a response code, a message and three separate Doctors lists, with getters and
 * setters that store and return exactly what they are given.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

public class DoctorList {

    private String code;
    private String message;
    /**
     * The same list references that were set are returned, so a caller that changes a returned
     * list changes this object's state; any list may be null until set.
     */
    private List<Doctors> resultListBang;
    private List<Doctors> resultListGuan;
    private List<Doctors> resultListWu;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Doctors> getResultListBang() {
        return resultListBang;
    }

    public void setResultListBang(List<Doctors> resultListBang) {
        this.resultListBang = resultListBang;
    }

    public List<Doctors> getResultListGuan() {
        return resultListGuan;
    }

    public void setResultListGuan(List<Doctors> resultListGuan) {
        this.resultListGuan = resultListGuan;
    }

    public List<Doctors> getResultListWu() {
        return resultListWu;
    }

    public void setResultListWu(List<Doctors> resultListWu) {
        this.resultListWu = resultListWu;
    }
}
