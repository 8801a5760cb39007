/*
 * Groups three string values that are supplied together through the constructor; each setter can
 * replace one later, and none is checked, so nulls are kept as given.
 */
package com.dalnotix.miaoyi.ui.i.bean;

public class SelectTybeBean {
    private String caseT;
    private String inspect;
    private String screenage;

    /**
     * The arguments are stored in order, first, second and third into caseT, inspect and
     * screenage.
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
