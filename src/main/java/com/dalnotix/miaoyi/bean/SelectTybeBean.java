/*
 * Holds three String values for a case upload. All three are supplied together at construction and
 * can be replaced afterwards through setters.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 病例上传提交的参数
 */

public class SelectTybeBean {
    private String caseT;
    private String inspect;
    private String screenage;

    /**
     * With no no-argument constructor, callers must pass all three values up front. No argument is
     * checked, so null is kept as given.
     */
    public SelectTybeBean(String caseT, String inspect, String screenage) {
        this.caseT = caseT;
        this.inspect = inspect;
        this.screenage = screenage;
    }

    public String getCaseT() {
        return caseT;
    }

    public void setCaseT(String caseT) {
        this.caseT = caseT;
    }

    public String getInspect() {
        return inspect;
    }

    public void setInspect(String inspect) {
        this.inspect = inspect;
    }

    public String getScreenage() {
        return screenage;
    }

    public void setScreenage(String screenage) {
        this.screenage = screenage;
    }
}
