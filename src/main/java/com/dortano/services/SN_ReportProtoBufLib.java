/*
 * Frames protobuf messages for the device link and queues them through SN_ReportLib's shared send
 * buffer. Every frame starts with an 8-byte header: 0xFE, 0x01, a two-byte big-endian total
 * length, a two-byte command id and a two-byte sequence number, followed by the payload.
 * AuthResponse and InitResponse build replies, and sendCmdParser queues them with the caller's
 * sequence number. pushDataToMC wraps an SN frame in a RecvDataPush and returns it to
 * SN_ReportLib, which queues it itself. paserByteStream feeds incoming bytes one at a time to
 * SN_ReceiveLib.
 */
package com.dortano.services;

import com.google.protobuf.ByteString;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

import java.util.zip.CRC32;

/**
 * 
 * 约定pb传送
 * 
 */
public enum SN_ReportProtoBufLib {
    //请求授权
    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),
    
    ECI_PUSH_DATA(30001),

    VALID_COMMAND(0xFFFF),;

    private static final String TAG = "SN_ReportProtoBufLib";
    
    /**
     * Written into header bytes 4 and 5, so only its low 16 bits reach the frame.
     */
    private int cmd_id;

    SN_ReportProtoBufLib(int cmdID) {
        cmd_id = cmdID;
    }

    public int getLibId() {
        return cmd_id;
    }

    /**
     * 按命令值查找类型，未知时返回VALID_COMMAND
     *
     * @param cmd
     * @return
     */
    private static SN_ReportProtoBufLib ValueToType(int cmd) {
        // Linear scan in declaration order; the first constant with a matching id is returned.
        for (SN_ReportProtoBufLib c : SN_ReportProtoBufLib.values()) {
            if (cmd == c.getLibId()) {
                return c;
            }
        }
        return SN_ReportProtoBufLib.VALID_COMMAND;
    }

    /**
     * Returns false for a null buff without queueing; RESQ_AUTH (20001 = 0x4E21) with a 10-byte
     * payload gives length 18, so bytes 2..5 are 0x00, 0x12, 0x4E, 0x21.
     */
    private static boolean sendCmdParser(SN_ReportProtoBufLib reportLib, byte[] buff, int nseq) {
        boolean result = false;
        int cmdID = reportLib.getLibId();
        if (null != buff) {
            int cmdLen = buff.length + 8;
            // 定义实际发送数组
            byte[] sendCmdBuff = new byte[cmdLen];
            
            sendCmdBuff[0] = (byte) 0xFE;
            sendCmdBuff[1] = (byte) 0x01;
            // The length counts the 8 header bytes too and is masked to 16 bits, as is nseq below.
            sendCmdBuff[2] = (byte) ((cmdLen >> 8) & 0xFF);
            sendCmdBuff[3] = (byte) (cmdLen & 0xFF);

            sendCmdBuff[4] = (byte) ((cmdID >> 8) & 0xFF);
            sendCmdBuff[5] = (byte) (cmdID & 0xFF);
            sendCmdBuff[6] = (byte) ((nseq >> 8) & 0xFF);
            sendCmdBuff[7] = (byte) (nseq & 0xFF);

            for (int i = 0; i < cmdLen - 8; i++) {
                sendCmdBuff[i + 8] = buff[i];
            }

            SN_ReportLib.addSendBuffer(sendCmdBuff, sendCmdBuff.length);
            LogUtil.log(TAG, SN_Math.byteArrayToHexString(sendCmdBuff));
            result = true;
        }
        return result;
    }

    /**
     * eci授权返回
     * 
     */
    public static void AuthResponse(int nseq) {
        try {
            // The reply carries errCode 0 and goes out under the caller's nseq in header bytes 6
            // and 7.
            SNProtobuf.AuthResponse authResponse =
                    SNProtobuf.AuthResponse.newBuilder().
                            setBaseResponse(SNProtobuf.BaseResponse.newBuilder()
                                    .setErrCode(0).build())
                            .setAesSessionKey(
                                    ByteString.copyFrom("", "UTF-8"))
                            .build();
            LogUtil.log(TAG, authResponse.toByteArray() + "");

            sendCmdParser(RESQ_AUTH, authResponse.toByteArray(), nseq);
        } catch (Exception e) {
            // Any exception while building or queueing is printed, and nothing further is sent.
            e.printStackTrace();
        }
    }

    /**
     * eci初始化返回
     * 对DevAuthChallenge计算CRC32，结果作为int
     *
     * @param devAuthChallenge
     */
    public static void InitResponse(byte[] devAuthChallenge, int nseq) {
        try {
            // getValue returns the unsigned 32-bit CRC in a long; the int cast keeps those bits,
            // so values of 2^31 or more become negative ints. A null challenge throws here and is
            // caught below.
            CRC32 crc32 = new CRC32();
            crc32.update(devAuthChallenge);
            SNProtobuf.InitResponse initResponse =
                    SNProtobuf.InitResponse.newBuilder().setUserIdHigh(0x1234).
                            setUserIdLow(0x5678).
                            setChalleangeAnswer((int) crc32.getValue()).
                            setBaseResponse(SNProtobuf.BaseResponse.newBuilder().
                                    setErrCode(0)).
                            build();
            // Queued under RESQ_INIT with the caller's sequence number.
            sendCmdParser(RESQ_INIT, initResponse.toByteArray(), nseq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes go to the receive parser in order; a null buffer throws NullPointerException.
     */
    public static void paserByteStream(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            SN_ReceiveLib.receiveParseByte(buffer[i]);
        }
    }
    
	/**
	 * Builds the frame without queueing it; SN_ReportLib.sendCmdParser passes the returned bytes
	 * to addSendBuffer.
	 */
	public static byte[] pushDataToMC(byte[] buff) {
		SNProtobuf.RecvDataPush recvDataPush = 
			SNProtobuf.RecvDataPush.newBuilder()
				.setBasePush(SNProtobuf.BasePush.newBuilder().build())
				.setData(ByteString.copyFrom(buff))
				.setType(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr).build();

		byte[] datas = recvDataPush.toByteArray();
		
		// Same header layout as sendCmdParser, but the id slot holds the characters 'u','1' and
		// the sequence is zero; a 20-byte message gives length 28, so bytes 2 and 3 are 0x00,
		// 0x1C.
		int length = datas.length + 8;
		byte[] sendBuffer = new byte[length];
		
		sendBuffer[0]	= (byte) (0xFE & 0xFF);
		sendBuffer[1]	= (byte) (0x01 & 0xFF);
		sendBuffer[2]	= (byte) ((length & 0xFFFF) >> 8);
		sendBuffer[3]	= (byte) (length & 0xFF);
		sendBuffer[4]	= (byte) ('u' & 0xFF);
		sendBuffer[5]	= (byte) ('1' & 0xFF);
		sendBuffer[6]	= (byte) (0x00 & 0xFF);
		sendBuffer[7]	= (byte) (0x00 & 0xFF);
		System.arraycopy(datas, 0, sendBuffer, 8, datas.length); 	
		LogUtil.log(TAG, SN_Math.byteArrayToHexString(sendBuffer));

 	   	return sendBuffer;
	}
}
