/*
 * Decodes protobuf-carrying frames byte by byte. A static state machine in parserReceivedBytes
 * reads the 0xFE 0x01 header, a two-byte length, a two-byte command id and a two-byte sequence
 * number, then collects the body and hands it to paserReceiveBodyByProtobuf. For init and
 * send-data requests that method parses the body as the matching SNProtobuf message and passes the
 * result to SN_ReportProtoBufLib; an auth request only triggers AuthenticateUtils. The current
 * command, sequence number, length and body buffer are static fields shared by both methods, so
 * bytes from only one stream can be fed in at a time.
 */
package com.dortano.services;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dortano.Dao.AuthenticateUtils;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

public enum SN_ReceiveProtobufLib {
    REQ_AUTH(10001),
    REQ_SENDDATA(10002),
    REQ_INIT(10003),
    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),
    ECI_PUSH_DATA(30001),
    /**
     * Any command id not listed above is mapped to VALID_COMMAND by ValueToType.
     */
    VALID_COMMAND(0XFFFF);
    private int cmd_id;

    SN_ReceiveProtobufLib(int cmdID) {
        this.cmd_id = cmdID;
    }

    public int getLibId() {
        return this.cmd_id;
    }

    private static final int MAX_REV_LEN = 200;
    private static final String TAG = "SN_ReceiveProtobufLib";

    /**
     * cmdcnt counts bytes within the current two-byte field and then indexes the body. Each stage
     * resets it to 0 when it finishes.
     */
    private static ParseState psta = ParseState.SYN_FE;
    private static byte[] cmdparse = new byte[MAX_REV_LEN];
    private static int cmdcnt = 0;
    private static int length = 0;
    private static int nSeq = 0;
    private static SN_ReceiveProtobufLib cmd = SN_ReceiveProtobufLib.VALID_COMMAND;


    /**
     * 协议解析状态
     */
    private enum ParseState {
        SYN_FE, SYN_VR, LEN, CMDID, NSEQ, PBODY, CHKSUM
    }

    //公共报文头:
    //0xFE 0x01 length cmdID nSeq body

    private static SN_ReceiveProtobufLib ValueToType(int cmd) {
        // This is a linear search over the constants; an unmatched id yields VALID_COMMAND, which
        // the body dispatch ignores.
        for (SN_ReceiveProtobufLib cmd_ : values()) {
            if (cmd == cmd_.getLibId()) {
                return cmd_;
            }
        }
        return SN_ReceiveProtobufLib.VALID_COMMAND;

    }


    /**
     * 解析接收到的数据
     */
    public static void parserReceivedBytes(byte temp) {
        // The frame is FE 01, then a big-endian length, command id and sequence number of two
        // bytes each, then a body of length - 8 bytes; the 8 covers these header bytes.
        switch (psta) {
            case SYN_FE:
                if (temp == (byte) 0xFE) {
                    psta = ParseState.SYN_VR;
                }
                break;
            case SYN_VR:
                if (temp == 0x01) {
                    psta = ParseState.LEN;
                } else {
                    psta = ParseState.SYN_FE;
                }
                break;
            case LEN:
                cmdcnt++;
                if (cmdcnt == 1) {
                    length = (temp) & 0xFF;
                } else if (cmdcnt == 2) {
                    cmdcnt = 0;
                    length = (((length) & 0xFF) << 8) + ((temp) & 0xFF);
                    // Lengths below 8 or with a body over 200 bytes reset the parser; a body of
                    // exactly 200 still fits cmdparse. Length 0x00 0x14 (20) means a 12-byte body.
                    if (length < 8 || length - 8 > MAX_REV_LEN) {
                        psta = ParseState.SYN_FE;
                    } else {
                        psta = ParseState.CMDID;
                    }
                }
                break;
            case CMDID:
                cmdcnt++;
                if (cmdcnt == 1) {
                    // nSeq briefly holds the command id's high byte here and is cleared once the
                    // id is assembled.
                    nSeq = (temp) & 0xFF;
                } else if (cmdcnt == 2) {
                    cmdcnt = 0;
                    int value = (((nSeq) & 0xFF) << 8) + ((temp) & 0xFF);
                    nSeq = 0;

                    cmd = ValueToType(value);

                    psta = ParseState.NSEQ;
                }
                break;
            case NSEQ:
                cmdcnt++;
                if (cmdcnt == 1) {
                    nSeq = (temp) & 0xFF;
                } else if (cmdcnt == 2) {
                    cmdcnt = 0;
                    nSeq = (((nSeq) & 0xFF) << 8) + ((temp) & 0xFF);
                    cmdcnt = 0;
                    // A length of exactly 8 means an empty body, so the command is dispatched at
                    // once with a length of 0.
                    if (length == 8) {
                        psta = ParseState.SYN_FE;
                        paserReceiveBodyByProtobuf(cmdparse, 0);
                    } else {
                        psta = ParseState.PBODY;
                    }
                }
                break;
            case PBODY:
                cmdparse[cmdcnt++] = temp;
                // The body is dispatched as soon as length - 8 bytes have arrived; no checksum
                // byte is read, and the parser returns to hunting for 0xFE.
                if (cmdcnt == (length - 8)) {
                    psta = ParseState.SYN_FE;
                    paserReceiveBodyByProtobuf(cmdparse, cmdcnt);
                    cmdcnt = 0;

                }
                break;
            case CHKSUM:

                break;
        }
    }

    /**
     * Command ids with no case here, including the response and push ids, are consumed by the
     * parser and then ignored.
     */
    private static void paserReceiveBodyByProtobuf(byte[] buff, int len) {
        switch (cmd) {
            case REQ_AUTH:
                // This logs the whole 200-byte shared buffer, which may include bytes from earlier
                // frames, and then passes the frame's sequence number on to the auth request.
                LogUtil.log(TAG, SN_Math.byteArrayToHexString(buff));
                AuthenticateUtils.authHttpRequest(nSeq);
                break;
            case REQ_INIT:
                try {
                    // The body is copied to an array of exactly len bytes so that parseFrom does
                    // not read bytes left over from earlier frames. A parse failure is printed and
                    // the frame is dropped.
                    byte[] buffer = new byte[len];
                    System.arraycopy(buff, 0, buffer, 0, len);
                    SNProtobuf.InitRequest initq = SNProtobuf.InitRequest.parseFrom(buffer);

                    SN_ReportProtoBufLib.InitResponse(initq.getChallenge().toByteArray(), nSeq);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            case REQ_SENDDATA:
                try {
                    byte[] buffer = new byte[len];
                    System.arraycopy(buff, 0, buffer, 0, len);
                    SNProtobuf.SendDataRequest sendDataQuest = SNProtobuf.SendDataRequest.parseFrom(buffer);
                    SN_ReportProtoBufLib.paserByteStream(sendDataQuest.getData().toByteArray());

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
