/*
 * Gives each of three Trividia service groups a fixed numeric id, 0 to 2, which getId returns.
 */
package com.dortano.protocols.trividia;

public enum  TrividiaServiceEnum {

    GLUCOSE(0),
    DEVICEINFOMARTION(1),
    TRIVIDIA_CUSTOM_SERVICE(2);
    private int id = -1;

    private TrividiaServiceEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }


}
