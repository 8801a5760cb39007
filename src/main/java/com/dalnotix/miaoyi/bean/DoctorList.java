/*
 * Wraps a list of Doctors under result. The setter keeps the caller's list reference, and the
 * getter returns null until it is set.
 */
package com.dalnotix.miaoyi.bean;

import java.util.List;

/**
 * 医生列表得到的数据实体
 */

public class DoctorList {

    private List<Doctors> result;

    public List<Doctors> getResult() {
        return result;
    }

    public void setResult(List<Doctors> result) {
        this.result = result;
    }

}
