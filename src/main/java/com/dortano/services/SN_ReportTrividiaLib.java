/*
 * Sends two-byte record requests to a glucose meter over BLE, bypassing SN_ReportLib's send
 * buffer. Each request method passes its fixed bytes and the GLUCOSE service to sendCmdParser.
 * That method hands them to the BLE handler SN_BlueToothBleFactory returns for the current
 * Consts.protocolVersion. On success the bytes are posted to SN_MainMsg under code 8192.
 */
package com.dortano.services;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.protocols.trividia.TrividiaServiceEnum;

public enum SN_ReportTrividiaLib {
    /***GLUCOSE操作***/

    // 读取第一条数据
    REQUEST_FIRST_RECORD(0x0),
    // 读取最后一条数据
    REQUEST_LASST_RECORD(0x1),
    // 上传所有数据
    REQUEST_ALL_RECORD(0x2),

    REQUEST_MC_BATTERY(0X3),


    VALID_COMMAND(0xFF),
    ;

    private final int cmd_id;

    SN_ReportTrividiaLib(int id) {
        this.cmd_id = id;
    }

    public int getLibId() {
        return this.cmd_id;
    }

    /**
     * Returns true once the bytes are handed to sendCommand; unlike SN_ReportLib, no header,
     * checksum or length byte is added here.
     */
    private static boolean sendCmdParser(SN_ReportTrividiaLib reportLib, byte[] buff,
                                         TrividiaServiceEnum trividiaServiceEnum) {
        boolean result = true;
        int cmdLen = buff.length;
        if (null == buff) {
            result = false;
        } else {
            SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).sendCommand(trividiaServiceEnum, buff);
            result = true;
        }
        return result;
    }

    public static void requestFirstRecord() {
        // Each request is 0x01 followed by a per-request byte: 0x05 here, 0x06 for the last record
        // and 0x01 for all records.
        byte[] buffer = { 0x01, 0x05 };
        if (sendCmdParser(REQUEST_FIRST_RECORD, buffer, TrividiaServiceEnum.GLUCOSE)) {
            SN_MainMsg.sendMsg(8192, buffer);
        }
    }

    public static void requestLastRecord() {
        byte[] buffer = { 0x01, 0x06, };
        if (sendCmdParser(REQUEST_LASST_RECORD, buffer, TrividiaServiceEnum.GLUCOSE)) {
            SN_MainMsg.sendMsg(8192, buffer);
        }
    }

    public static void requestALLRecords() {
        byte[] buffer = { 0x01, 0x01, };
        if (sendCmdParser(REQUEST_ALL_RECORD, buffer, TrividiaServiceEnum.GLUCOSE)) {
            SN_MainMsg.sendMsg(8192, buffer);
        }
    }

}
