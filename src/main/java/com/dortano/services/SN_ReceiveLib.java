/*
 * Decodes replies from the meter protocol that frames packets with 'S' 'N'. addRevBuffer queues
 * incoming chunks in a 1000-byte ring buffer, and run drains that ring one byte every 10 ms into
 * the parser returned by SN_BlueToothBleFactory. receiveParseByte is a byte-at-a-time state
 * machine: it assembles a frame, verifies its checksum and hands it to processReceivedCommand.
 * That method dispatches on the command byte and turns the payload into SN_MainMsg messages,
 * history callbacks on SN_MainHandler and database writes. The buffers, pointers and parser state
 * are all static, so the process has one ring and one frame in progress; under TRIVIDIA_BLE,
 * addRevBuffer skips the ring and passes data to SN_ReceiveTrividiaLib.
 */
package com.dortano.services;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.protocols.SN_BlueToothBleFactory;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each constant pairs a length value with the command id that a decoded frame carries at index 3.
 * Dispatch matches on the id alone, and VALID_COMMAND also stands for any id that is not listed.
 */
public enum SN_ReceiveLib {

    HAND_CONNECT(8, (byte) 0x01),
    ERROR_STATE(6, (byte) 0x02),
    PENDING_TEST(6, (byte) 0x03),
    READ_CURRENT_RESULT(16, (byte) 0x04),
    READ_HISTORY_RESULT(255, (byte) 0x05),
    SETTING_TIME(16, (byte) 0x06),
    READ_MACHINEID(16, (byte) 0x07),
    CLEAR_HISTORY_DATAS(6, (byte) 0x08),
    MODIFY_CORRECTION_CODE(6, (byte) 0x09),
    START_TEST(6, (byte) 0x0A),
    SHUTDOWN_MACHINE(6, (byte) 0x0B),
    SHUTDOWN_BLUETOOTH(6, (byte) 0x0C),
    DATA_SYNC(16, (byte) 0x0e),
    VALID_COMMAND(255, (byte) 0xFF);


    private final int cmd_len;
    private final byte cmd_id;

    SN_ReceiveLib(int len, byte id) {
        this.cmd_id = id;
        this.cmd_len = len;
    }

    public int getLibLen() {
        return this.cmd_len;
    }

    public byte getLibId() {
        return this.cmd_id;
    }

    private static final String TAG = "SN_ReceiveLib";
    private static final int MAX_REV_LEN = 200;
    private final static int MAX_REV_BUFFER_LEN = 1000;
    private static final int RECEIVE_DATA_DELAY = 10; // 接收数据包的间隔时间(ms)
    /**
     * Parser state persists between calls because a frame arrives one byte per call and may span
     * many calls.
     */
    private static ParseState psta = ParseState.SYN_FE;
    /**
     * Index 0 holds the frame's length byte and the body follows it. The signed length check caps
     * that byte at 127, so 200 slots always hold a frame.
     */
    private static byte[] cmdparse = new byte[MAX_REV_LEN];
    private static byte[] revBuffer = new byte[MAX_REV_BUFFER_LEN];
    /**
     * The two ring indexes are volatile because run occupies its calling thread in a loop, so
     * addRevBuffer writes them from another thread.
     */
    private static volatile int revProcPointer = 0;
    private static volatile int recAddPointer = 0;
    private static int cmdcnt = 0;
    private static volatile boolean isRunning = false;
    private static int MACHINE_ID;

    public static byte mcount = 0;
    /**
     * 协议解析状态
     */
    private enum ParseState {
        SYN_FE, SYN_VR, LEN, PBODY, CHKSUM
    }


    /**
     * 解析接收到的数据
     */
    public static void receiveParseByte(byte temp) {
        // A frame is 'S', 'N', a length byte L, L-1 further bytes, then a checksum byte. A byte
        // that fails a check only resets to SYN_FE and is not re-tested as a new start.
        switch (psta) {
            case SYN_FE:
                if (temp == 0x53) { // "S"
                    psta = ParseState.SYN_VR;
                }
                break;
            case SYN_VR:
                if (temp == 0x4E) { // "N"
                    psta = ParseState.LEN;
                } else
                    psta = ParseState.SYN_FE;
                break;
            case LEN:
                // The byte is signed, so 0x80 to 0xFF read as negative and are rejected; accepted
                // lengths run from 4 to 127. Four covers the length byte, two machine-id bytes and
                // the command byte.
                if (temp >= 0x4) {
                    cmdcnt = 0;
                    cmdparse[cmdcnt++] = temp;
                    psta = ParseState.PBODY;
                } else
                    psta = ParseState.SYN_FE;
                break;
            case PBODY:
                cmdparse[cmdcnt++] = temp;
                // The count starts at 1 after the length byte, so for L = 8 the body fills indexes
                // 1 to 7 and parsing moves to CHKSUM once the count reaches 8.
                if (cmdcnt >= cmdparse[0])
                    psta = ParseState.CHKSUM;
                break;
            case CHKSUM:
                psta = ParseState.SYN_FE;
                // The checksum covers the length byte and the body but not 'S' 'N'. For example,
                // the six-byte frame 06 00 01 02 01 00 needs a sum byte of 0x0A, and a mismatch
                // silently drops the frame.
                if (temp == checkSum(cmdparse, 0, cmdcnt)) {
                    // Bytes 1 and 2 form a big-endian id; the masks stop sign extension, so 0x12
                    // 0x34 gives 0x1234.
                    MACHINE_ID = (((cmdparse[1] << 8) & 0xFF00) | (cmdparse[2] & 0x00FF));
                    receiveCmdParser(cmdparse, cmdcnt);
                }
                break;
        }
    }

    /**
     * 计算checkSum
     *
     * @param byteArray 数据
     * @param start     起始位置
     * @param len       长度
     */
    private static byte checkSum(byte[] byteArray, int start, int len) {
        // The sum is kept in a byte, so it wraps modulo 256: 0xF0 + 0x20 gives 0x10.
        byte checkSum = 0;
        for (int i = start; i < start + len; i++) {
            checkSum += byteArray[i];
        }

        return checkSum;
    }

    /**
     * 数据解析
     */
    private static boolean receiveCmdParser(byte[] buff, int len) {
        boolean result = false;
        // This holds for every frame built by receiveParseByte, because body collection stops
        // exactly when the count equals the length byte.
        if ((byte) len == buff[0]) {
            processReceivedCommand(buff);
            result = true;
        }
        return result;
    }

    private static boolean processReceivedCommand(byte[] cmdBuffer) {


        // Under WL_1, an authentication request is issued before every frame for as long as the
        // token is invalid; the frame is handled either way.
        if (!SCDataBaseUtils.isTokenValid() && Consts.protocolVersion == ProtocolVersion.WL_1) {
            AuthenticateUtils.authHttpRequest();
        }

        byte cmdID = cmdBuffer[3];
        SN_ReceiveLib cmd_lib = SN_ReceiveLib.VALID_COMMAND;
        // This is a linear search for the first constant with this id; with no match the default
        // branch returns false.
        for (SN_ReceiveLib commands : SN_ReceiveLib.values()) {
            if (cmdID == commands.getLibId()) {
                cmd_lib = commands;
                break;
            }
        }
        switch (cmd_lib) {
            case HAND_CONNECT:  //握手
                // Bytes 4 to 7 must be ASCII "CARE". Message 8197 reports 1 on a match and 0
                // otherwise.
                if (cmdBuffer[4] == 0x43 && cmdBuffer[5] == 0x41 && cmdBuffer[6] == 0x52 && cmdBuffer[7] == 0x45) {
                    //0x53 0x4E 0x08 0x01 C A R E ASC SUM
                    SN_MainMsg.sendMsg(8197, 1);
                } else {
                    SN_MainMsg.sendMsg(8197, 0);
                }
                break;
            case ERROR_STATE:  //错误状态
                byte error_status = 0x00;
                if (cmdBuffer[4] == 1)
                    error_status = (byte) 0x10;
                else
                    error_status = (byte) 0x00;
                // Byte 4 equal to 1 sets the 0x10 flag and byte 5 is added to it, so bytes 01 03
                // report 0x13.
                error_status = (byte) (error_status + cmdBuffer[5]);
                SN_MainMsg.sendMsg(8205, error_status);
                break;
            case PENDING_TEST:   //待测
                SN_MainMsg.sendMsg(8207);
                break;
            case READ_CURRENT_RESULT: { //读取当前测试结果
                final byte code;
                Date date;
                final float values;
                final float temperatures;
                // The payload layout is chosen by the frame length: 16 has seconds, temperature
                // and a code at the end; 14 has minutes only and no code or temperature; any other
                // length has seconds and puts the code at payload offset 8.
                if ((((cmdBuffer[0]) & 0xFF) == 16)) {

                    byte[] temp = new byte[12];
                    System.arraycopy(cmdBuffer, 4, temp, 0, 12);

                    // The deprecated Date constructor counts years from 1900, and adding 100 makes
                    // the device byte count years from 2000.
                    int year = ((temp[0]) & 0xFF) + 100;
                    int months = (temp[1]) & 0xFF;
                    int days = (temp[2]) & 0xFF;
                    int hours = (temp[3]) & 0xFF;
                    int minutes = (temp[4]) & 0xFF;
                    int seconds = (temp[5]) & 0xFF;
                    date = new Date(year, months - 1, days, hours, minutes, seconds);

                    int hight = (temp[6]) & 0xFF;
                    int low = (temp[7]) & 0xFF;
                    // The reading is a big-endian value in tenths: bytes 0x00 0x5A give 90 / 10.0
                    // = 9.0.
                    values = (float) (((hight << 8) + low) / 10.0);

                    // In the 16-byte layout, payload byte 8 is not read and the code comes last.
                    code = temp[11];

                    int temperatureHight = (temp[9]) & 0xFF;
                    int temperatureLow = (temp[10]) & 0xFF;
                    temperatures = (float) (((temperatureHight << 8) + temperatureLow) / 10.0);

                } else if ((((cmdBuffer[0]) & 0xFF) == 14)) {

                    // Eleven bytes are copied, but only the first seven are read; seconds, code
                    // and temperature are fixed at zero.
                    byte[] temp = new byte[11];
                    System.arraycopy(cmdBuffer, 4, temp, 0, 11);

                    int year = ((temp[0]) & 0xFF) + 100;
                    int months = (temp[1]) & 0xFF;
                    int days = (temp[2]) & 0xFF;
                    int hours = (temp[3]) & 0xFF;
                    int minutes = (temp[4]) & 0xFF;

                    date = new Date(year, months - 1, days, hours, minutes, 0);

                    int hight = (temp[5]) & 0xFF;
                    int low = (temp[6]) & 0xFF;
                    values = (float) (((hight << 8) + low) / 10.0);

                    code = 0;
                    temperatures = 0f;
                } else {
                    byte[] temp = new byte[11];
                    System.arraycopy(cmdBuffer, 4, temp, 0, 11);

                    int year = ((temp[0]) & 0xFF) + 100;
                    int months = (temp[1]) & 0xFF;
                    int days = (temp[2]) & 0xFF;
                    int hours = (temp[3]) & 0xFF;
                    int minutes = (temp[4]) & 0xFF;
                    int seconds = (temp[5]) & 0xFF;
                    date = new Date(year, months - 1, days, hours, minutes, seconds);

                    int hight = (temp[6]) & 0xFF;
                    int low = (temp[7]) & 0xFF;
                    values = (float) (((hight << 8) + low) / 10.0);

                    code = temp[8];

                    int temperatureHight = (temp[9]) & 0xFF;
                    int temperatureLow = (temp[10]) & 0xFF;
                    temperatures = (float) (((temperatureHight << 8) + temperatureLow) / 10.0);
                }


                BloodSugarData datas = new BloodSugarData();
                datas.setCreatTime(date);
                datas.setBloodSugarValue(values);
                datas.setCode(code);
                datas.setTemperature(temperatures);
                // "-1" marks a live reading, while byteArrayToBean marks history records with "1".
                datas.setIsHistory("-1");

                SN_MainMsg.sendMsg(8198, datas);
                try {
                    // This pauses the thread running the parser for a second after the message is
                    // sent and before the database write; bytes that arrive meanwhile wait in the
                    // ring.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Readings are stored only when Consts.mode is 0; in other modes the message is
                // the only output.
                if (Consts.mode == 0) {
                    SCDataBaseUtils.addCurrentDataToDataBase(datas, false, null);
                }

                break;
            }
            case READ_HISTORY_RESULT: { //读取历史结果
                ArrayList<BloodSugarData> dataList = new ArrayList<BloodSugarData>();
                // A package count of zero reports an empty list with 0 and 0, stores nothing and
                // keeps the callback registered.
                if (cmdBuffer[4] == 0) {

                    dataList.clear();
                    if (SN_MainHandler.historyCallBack != null) {
                        SN_MainHandler.historyCallBack.onReceiveSucess(dataList, 0, 0);
                    }
                    return true;

                }

                int packageCnts = cmdBuffer[4];
                int cnt = cmdBuffer[5];
                byte nums = cmdBuffer[6];
                // Each record takes 8 bytes after the 7-byte header, so three records need a
                // length byte of at least 31. A negative count or a short frame returns false
                // before anything is reported or stored.
                if (nums < 0 || 7 + nums * 8 > (cmdBuffer[0] & 0xFF)) {
                    return false;
                }

                byte[] temp = new byte[nums * 8];
                dataList.clear();
                System.arraycopy(cmdBuffer, 7, temp, 0, nums * 8);
                // Each 8-byte slice becomes one record through byteArrayToBean, in frame order.
                for (int j = 0; j < nums; j++) {

                    byte buffer[] = new byte[8];
                    System.arraycopy(temp, j * 8, buffer, 0, 8);
                    BloodSugarData datas = byteArrayToBean(buffer);
                    dataList.add(datas);

                }

                // The callback depends on a valid token, but the database write below does not.
                if (SCDataBaseUtils.isTokenValid() && SN_MainHandler.historyCallBack != null) {
                    SN_MainHandler.historyCallBack.onReceiveSucess(dataList, cnt, packageCnts);
                }

                if (Consts.mode == 0) {
                    SCDataBaseUtils.addHistoryToDataBase(dataList, true, null);
                }


                // When the package index equals the total, for example package 3 of 3, the
                // callback is cleared, which ends the history session.
                if (cnt == packageCnts) {
                    SN_MainHandler.historyCallBack = null;
                }
                break;
            }
            case SETTING_TIME:  //设置时间
                break;
            case READ_MACHINEID: { //读取仪器的ID
                byte[] temp = new byte[5];
                // The five bytes at indexes 11 to 15 are forwarded as-is in message 8200, so this
                // reply needs a length byte of at least 16.
                System.arraycopy(cmdBuffer, 11, temp, 0, 5);
                int part0 = (temp[0]) & 0xFF;
                int part1 = (temp[1]) & 0xFF;
                int part2 = (temp[2]) & 0xFF;
                int part3 = (temp[3]) & 0xFF;
                int part4 = (temp[4]) & 0xFF;
                SN_MainMsg.sendMsg(8200, temp);
                break;
            }
            case CLEAR_HISTORY_DATAS://清除历史数据
                // The clear-history result comes from byte 5, while the correction-code and
                // shutdown results come from byte 4.
                if (cmdBuffer[5] == 1) {
                    SN_MainMsg.sendMsg(8202, 1);
                } else
                    SN_MainMsg.sendMsg(8202, 0);
                break;
            case MODIFY_CORRECTION_CODE:        //设置校码码
                if (cmdBuffer[4] == 1)
                    SN_MainMsg.sendMsg(8203, 1);
                else
                    SN_MainMsg.sendMsg(8203, 0);
                break;
            case START_TEST:
                SN_MainMsg.sendMsg(8208);
                break;
            case SHUTDOWN_MACHINE:
                if (cmdBuffer[4] == 1)
                    SN_MainMsg.sendMsg(8204, 1);
                else
                    SN_MainMsg.sendMsg(8204, 0);
                break;
            case DATA_SYNC:
                Date date1;
                float values1;
                int num;
                // A 16-byte frame carries a two-byte record number, a date with seconds and the
                // value. Any other length drops the seconds and shifts the value one byte earlier.
                if ((((cmdBuffer[0]) & 0xFF) == 16)) {

                    byte[] temp1 = new byte[12];
                    System.arraycopy(cmdBuffer, 4, temp1, 0, 12);
                    // The record number is big-endian: 0x01 0x02 gives 258.
                    num = ((temp1[0] & 0XFF) << 8) + (temp1[1] & 0XFF);

                    int year = ((temp1[2]) & 0xFF) + 100;
                    int months = (temp1[3]) & 0xFF;
                    int days = (temp1[4]) & 0xFF;
                    int hours = (temp1[5]) & 0xFF;
                    int minutes = (temp1[6]) & 0xFF;
                    int seconds = (temp1[7]) & 0xFF;
                    date1 = new Date(year, months - 1, days, hours, minutes, seconds);

                    int hight = (temp1[8]) & 0xFF;
                    int low = (temp1[9]) & 0xFF;
                    values1 = (float) (((hight << 8) + low) / 10.0);
                } else {
                    byte[] temp1 = new byte[10];
                    System.arraycopy(cmdBuffer, 4, temp1, 0, 10);
                    num = ((temp1[0] & 0XFF) << 8) + ((temp1[1]) & 0XFF);

                    int year = ((temp1[2]) & 0xFF) + 100;
                    int months = (temp1[3]) & 0xFF;
                    int days = (temp1[4]) & 0xFF;
                    int hours = (temp1[5]) & 0xFF;
                    int minutes = (temp1[6]) & 0xFF;
                    date1 = new Date(year, months - 1, days, hours, minutes);

                    int hight = (temp1[7]) & 0xFF;
                    int low = (temp1[8]) & 0xFF;
                    values1 = (float) (((hight << 8) + low) / 10.0);
                }
                BloodSugarData datas1 = new BloodSugarData();
                datas1.setCreatTime(date1);
                datas1.setBloodSugarValue(values1);
                datas1.setIsHistory("-1");
                datas1.setDataNum(num);

                SN_MainMsg.sendMsg(8206, datas1);

                break;
            // Unknown ids land here and return false without sending any message.
            default:
                return false;

        }
        return true;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void stop() {
        isRunning = false;
    }

    /**
     * This method does not return until stop is called. It processes at most one byte per 10 ms
     * tick, about 100 bytes a second.
     */
    public static void run() {
        /** The recieve queue thread. */
        isRunning = true;
        // Resetting both indexes discards any bytes left unread from a previous run.
        recAddPointer = 0;
        revProcPointer = 0;
        while (isRunning) {
            try {
                // An interrupt is swallowed, so only stop ends the loop, and it does so after the
                // current sleep.
                Thread.sleep(RECEIVE_DATA_DELAY);
            } catch (InterruptedException ex) {
            }
            receiveParse();
        }
    }

    /**
     * 每次从环形缓冲区取出一个字节交给协议解析
     */
    private static void receiveParse() {
        // Equal indexes mean the ring is empty. The read index wraps to 0 after slot 999.
        if (revProcPointer != recAddPointer) {
            SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).parserDatas(revBuffer[revProcPointer++]);
            if (revProcPointer >= MAX_REV_BUFFER_LEN) {
                revProcPointer = 0;
            }
        }
    }

    /**
     * This copies a chunk into the ring at the write index and advances it, splitting the copy
     * when the chunk would run past the end.
     */
    public static void addRevBuffer(byte buffer[], int bufferLen, String uuid) {

        if (!Consts.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)) {
            if (recAddPointer + bufferLen <= MAX_REV_BUFFER_LEN) {
                System.arraycopy(buffer, 0, revBuffer, recAddPointer, bufferLen);
                recAddPointer += bufferLen;
            } else {
                // With the write index at 990 and 20 new bytes, headLen is 10 and tailLen is 10:
                // slots 990 to 999 and 0 to 9 are filled, and the write index becomes 10.
                int headLen = recAddPointer + bufferLen - MAX_REV_BUFFER_LEN;
                int tailLen = bufferLen - headLen;
                System.arraycopy(buffer, 0, revBuffer, recAddPointer, tailLen);
                System.arraycopy(buffer, tailLen, revBuffer, 0, headLen);
                recAddPointer = headLen;
            }
        } else {
            // For TRIVIDIA_BLE the data bypasses the ring and the polling loop entirely, and is
            // decoded at once together with the characteristic UUID.
            SN_ReceiveTrividiaLib.parserReceiveDatas(buffer, uuid);
        }
    }


    /**
     * Reads one 8-byte history record: year, month, day, hour, minute, then a big-endian value in
     * tenths. Byte 7 and any bytes past 8 are not used, and the time has no seconds.
     */
    public static BloodSugarData byteArrayToBean(byte[] buffer) {
        byte[] temp = new byte[8];
        System.arraycopy(buffer, 0, temp, 0, 8);
        int year = ((temp[0]) & 0xFF) + 100;
        int months = (temp[1]) & 0xFF;
        int days = (temp[2]) & 0xFF;
        int hours = (temp[3]) & 0xFF;
        int minutes = (temp[4]) & 0xFF;
        Date date = new Date(year, months - 1, days, hours, minutes);

        int hight = (temp[5]) & 0xFF;
        int low = (temp[6]) & 0xFF;
        float values = (float) (((hight << 8) + low) / 10.0);
        BloodSugarData datas = new BloodSugarData();
        datas.setCreatTime(date);
        datas.setBloodSugarValue(values);
        datas.setIsHistory("1");
        return datas;

    }

}
