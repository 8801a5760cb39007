/*
 * Maps Bluetooth characteristic UUIDs to constants by their four-hex-digit short form and decodes
 * glucose measurement notifications. parserReceiveDatas looks up the constant for the UUID the
 * bytes came from. Only the glucose measurement characteristic is decoded: its timestamp and a
 * value converted from mg/dL to mmol/L are sent as message 8198. Bytes from other listed or
 * unknown characteristics are ignored.
 */
package com.dortano.services;

import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.SN_Math;

import java.util.Calendar;

public enum SN_ReceiveTrividiaLib {
    CHAR_GLUCOSE_MEASUREMENT(0x000, "2A18"),
    CHAR_GLUCOSE_MEASUREMENT_CONTEXT(0x001, "2A34"),
    CHAR_GLUCOSE_FEATURE(0x00002, "2A51"),
    CHAR_GLUCOSE_RECORD_ACCESS(0x003, "2A52"),
    CHAR_MANUFACTURER(0x004, "2A29"),
    CHAR_MODEL(0x005, "2A24"),
    CHAR_SERIAL(0x006, "2A25"),
    CHAR_HARDWARE(0x007, "2A27"),
    CHAR_FIRMWARE(0x008, "2A26"),
    CHAR_SOFTWARE(0x009, "2A28"),
    CHAR_SYSTEM_ID(0x00a, "2A23"),
    CHAR_METER_CONTROL_EVENT(0x00b, "556B"),
    CHAR_METER_CONTROL_COMMAND(0x00c, "F2D8"),
    ;
    private String uuid = null;

    SN_ReceiveTrividiaLib(int id, String uuid) {
        this.uuid = uuid;
    }

    public String getUUID() {
        return this.uuid;
    }

    public static void parserReceiveDatas(byte[] buffer, String uuid) {
        SN_ReceiveTrividiaLib trividiaLib = getCMDByUUID(uuid);
        if (trividiaLib != null)
            switch (trividiaLib) {
                case CHAR_GLUCOSE_MEASUREMENT:
                    // Null data or fewer than 11 bytes is skipped, since bytes up to index 10 are
                    // read.
                    if (buffer == null || buffer.length < 11)
                        break;
                    SN_Math.byteArrayToHexString(buffer);
                    // The year is little-endian across bytes 3 and 4, so 0xE8 0x07 gives 2024.
                    int hight = ((buffer[4]) & 0xFF) <<8;
                    int year = ((buffer[3]) & 0xFF) + hight;
                    int mounth = (buffer[5]) & 0xFF;
                    int day = (buffer[6]) & 0xFF;
                    int hours = (buffer[7]) & 0xFF;
                    int minutes = (buffer[8]) & 0xFF;
                    int seconds = (buffer[9]) & 0xFF;
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    // Calendar.set leaves the milliseconds field untouched, so the timestamp keeps
                    // the milliseconds of the current clock.
                    calendar.set(year, mounth - 1, day, hours, minutes, seconds);
                    BloodSugarData datas =new BloodSugarData();
                    datas.setCreatTime(calendar.getTime());
                    // mg/dL 转换为 mmol/L，保留一位小数
                    float value = (buffer[10] & 0xFF) / 18f;
                    // The division by 18 converts mg/dL to mmol/L, and the result is truncated
                    // rather than rounded to one decimal: 100 gives 5.555..., then 55, then 5.5.
                    value =(int)(value  * 10)/10.0f;
                    datas.setBloodSugarValue(value);
                    datas.setIsHistory("1");
                    SN_MainMsg.sendMsg(8198, datas);
                    break;
            }
    }

    private static SN_ReceiveTrividiaLib getCMDByUUID(String uuid) {
        if (uuid == null)
            return null;
        else {
            // This takes characters 4 to 7 of the upper-cased UUID, so "00002a18-..." gives
            // "2A18". A UUID shorter than 8 characters makes substring throw.
            String shortUuid = uuid.toUpperCase().substring(4, 8);

            return parserValure(shortUuid);

        }
    }

    /**
     * This returns the first constant whose short UUID matches exactly, or null, which
     * parserReceiveDatas treats as nothing to decode.
     */
    private static SN_ReceiveTrividiaLib parserValure(String shortUuid) {
        for (SN_ReceiveTrividiaLib cmd : values()) {
            if (cmd.getUUID().equals(shortUuid)) {
                return cmd;
            }
        }
        return null;
    }

}
