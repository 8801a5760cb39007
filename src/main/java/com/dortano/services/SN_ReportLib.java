/*
 * Builds fixed-size command frames for the SN accessory and queues them for sending. Each constant
 * pairs a frame payload length with a command id byte. The static command methods fill a payload
 * and pass it with a constant to sendCmdParser; on success they post the payload or a label to
 * SN_MainMsg under code 8192. sendCmdParser wraps the payload in an 'S','N' frame with a checksum,
 * and under any protocol other than WL_1 it first wraps that frame through
 * SN_ReportProtoBufLib.pushDataToMC. Every frame then goes into the shared circular sendBuffer
 * through addSendBuffer.
 */
package com.dortano.services;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.SN_Math;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 蓝牙配件通信接口
 *
 */
public enum SN_ReportLib {
	REQUEST_SN_VERSION(2 ,(byte) 0x00),
	REQUEST_SN_MODEL(2, (byte)0xFB),
	SEND_TIME_TO_SN(4, (byte)0xEB),
	HAND_CONNECT(8, (byte)0x01),
	READ_CURRENT_RESULT(6, (byte) 0x04),
	READ_HISTORY_RESULT(6, (byte) 0x05),
	SETTING_TIME(9, (byte) 0x06),
	READ_MACHINEID(6, (byte) 0x07),
	CLEAR_HISTORY_DATAS(6, (byte) 0x08),
	MODIFY_CORRECTION_CODE(6, (byte) 0x09),
    SHUTDOWN_MACHINE(6, (byte)0x0B),
    SHUTDOWN_BLUETOOTH(6, (byte)0x0C),
	
    SEND_SYC_CMD(7, (byte)0x0E),
	
	//未知
	VALID_COMMAND(255, (byte) 0xFF), ;

	public static final int MAX_SEND_BUFFER_LEN = 10000;
	/**
	 * Shared by every caller of addSendBuffer, including SN_ReportProtoBufLib, so all outgoing
	 * frames land in one circular byte queue.
	 */
	public static byte[] sendBuffer = new byte[MAX_SEND_BUFFER_LEN];
	/**
	 * Read index declared next to the write index; nothing in this enum reads or moves it, while
	 * sendAddPointer marks the next free slot that addSendBuffer writes to.
	 */
	public static volatile int sendProcPointer = 0;
	public static volatile int sendAddPointer = 0;

	private final byte cmd_id;

	/**
	 * Payload length: how many bytes sendCmdParser copies from the caller's buffer before the
	 * checksum byte.
	 */
	private final int cmd_len;

	SN_ReportLib(int len, byte id) {
		this.cmd_id = id;
		this.cmd_len = len;
	}

	public int getLibLen() {
		return this.cmd_len;
	}

	public byte getLibId() {
		return this.cmd_id;
	}

	/**
	 * Returns false without queueing only when the length check fails, which needs cmdLen of at
	 * least 2 and a payload of at least cmdLen - 1 bytes.
	 */
	private static boolean sendCmdParser(SN_ReportLib reportLib, byte[] buff) {
		boolean result = true;

		// Under WL_1 an auth request is issued first when the token is invalid; the frame is still
		// built and queued afterwards either way.
		if(!SCDataBaseUtils.isTokenValid()&&Consts.protocolVersion==ProtocolVersion.WL_1){
			AuthenticateUtils.authHttpRequest();
		}
		int cmdLen = reportLib.getLibLen();

		// A null payload becomes cmdLen - 1 zero bytes, the smallest size the check below accepts;
		// REQUEST_SN_VERSION (length 2) gets a single zero byte.
		if(buff == null)
			buff = new byte[cmdLen - 1];

		// 长度效验
		if (null != buff && cmdLen >= 2 && cmdLen <= buff.length + 1) {
			// 定义实际发送数组
			byte[] sendCmdBuff = new byte[cmdLen + 5];

			sendCmdBuff[0] = 'S';
			sendCmdBuff[1] = 'N';

			// Copies at most cmdLen bytes, so a payload one byte short leaves the last slot zero;
			// for REQUEST_SN_VERSION the frame is 'S','N',0,0,checksum,0,0.
			for (int i = 0; i < cmdLen && i < buff.length; i++) {
				sendCmdBuff[i + 2] = buff[i];
			}
			// The checksum covers the payload region from index 2 up to cmdLen + 2 and is stored
			// directly after it.
			sendCmdBuff[cmdLen + 2] = SN_Math.checkSum(sendCmdBuff, 2,
					cmdLen + 2);

			// WL_1 queues the raw SN frame; any other protocol queues it wrapped in a protobuf
			// push that carries its own 8-byte header.
			if(Consts.protocolVersion.equals(ProtocolVersion.WL_1)){
				addSendBuffer(sendCmdBuff, sendCmdBuff.length);
			}else{
				byte [] protoBuffDatas = SN_ReportProtoBufLib.pushDataToMC(sendCmdBuff);
				addSendBuffer(protoBuffDatas, protoBuffDatas.length);
			}
		} else {
			result = false;
		}
		return result;
	}

	public static void RequestSNVersion() {
		if(sendCmdParser(REQUEST_SN_VERSION, null)){
			SN_MainMsg.sendMsg(8192, "查询HUD VERSION");
		}
		
	}

	public static void RequestSNModel() {
		if(sendCmdParser(REQUEST_SN_MODEL, null)){
			SN_MainMsg.sendMsg(8192, "查询HUD MODEL");
		}
	}

	public static void SendTimeToSN(int currentHour, int currentMinute,
			int currentSecond) {
		byte[] timeBuffer = new byte[3];
		// Only upper bounds are checked: an hour of 24, or a minute or second of 60, returns
		// without sending anything.
		if (currentHour < 24 && currentMinute < 60 && currentSecond < 60) {
			timeBuffer[0] = (byte) currentHour;
			timeBuffer[1] = (byte) currentMinute;
			timeBuffer[2] = (byte) currentSecond;
			// Three bytes against a length of 4 pass the cmdLen <= buff.length + 1 check, so the
			// frame is 'S','N',h,m,s,0,checksum,0,0.
			if(sendCmdParser(SEND_TIME_TO_SN, timeBuffer)){
				SN_MainMsg.sendMsg(8192, "同步时间 " + currentHour
						+ ":" + currentMinute + ":" + currentSecond);
			}
		}
	}

	/**
	 * 蓝牙连接命令
	 */
	public static void sendIsConnectedCmd() {
		// HAND_CONNECT has length 8, matching this 8-byte payload exactly, so the 13-byte frame
		// has no zero-padded payload slot.
		byte[] buffer = { 0x08, 0x00, 0x04, 0x01, 0x53, 0x49, 0x4E, 0x4F };
		if(sendCmdParser(HAND_CONNECT, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}
	}

	/**
	 * 主动读取数据
	 */
	public static void ReadCurrentDataCmd() {
		byte[] buffer = { 0x06, 0x00, 0x04, 0x04, 0x00, 0x00 };
		if(sendCmdParser(READ_CURRENT_RESULT, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}
	}

	public static void ReadHistoryDatasCmd() {
		byte[] buffer = { 0x06, 0x00, 0x04, 0x05, 0x00, 0x00 };
		if(sendCmdParser(READ_HISTORY_RESULT, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}
		
	}

	public static void setTimeCmd(Date date) {
        byte[] buffer = new byte[9];
        buffer[0] = (byte) 0x09;
        buffer[1] = (byte) 0x00;
        buffer[2] = (byte) 0x04;
        buffer[3] = (byte) 0x06;

        Calendar ca = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the fields read below are local
        // time.
        ca.setTime(date);
        int tYear = ca.get(Calendar.YEAR);
        int tMonth = ca.get(Calendar.MONTH) ;
        int tDay = ca.get(Calendar.DATE);
        int tHours = ca.get(Calendar.HOUR_OF_DAY);//24小时制
        int tMinutes = ca.get(Calendar.MINUTE);
        // The year goes out as one byte counting from 2000, and Calendar.MONTH is zero-based,
        // hence the + 1 so January is sent as 1.
        buffer[4] =  (byte) ((tYear-2000)&0xFF);
        buffer[5] = (byte) (tMonth + 1);
        buffer[6] = (byte) tDay;
        buffer[7] = (byte) tHours;
        buffer[8] = (byte) tMinutes;

        System.out.println(buffer[4] + "m:" + buffer[5] + "D:" + buffer[6] + "H:" + buffer[7] + "M:" + buffer[8]);

        if(sendCmdParser(SETTING_TIME, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}	
    }

    public static void sendSycCmdFeedback(int num) {
        // num is split big-endian into two bytes: 300 (0x012C) gives 0x01 then 0x2C, and any bits
        // above the low 16 are dropped.
        byte[] buffer = { (byte) 0x07, (byte) 0x00, (byte) 0x04, (byte) 0x0E,
                (byte) ((num >> 8) & 0xFF), (byte) (num & 0xFF), (byte) 0x00 };
        if (sendCmdParser(SEND_SYC_CMD, buffer)) {
            SN_MainMsg.sendMsg(8192, buffer);
        }
    }

	public static void ReadMcIDCmd() {
		byte[] buffer = { 0x06, 0x00, 0x04, 0x07, 0x00, 0x00 };
		if(sendCmdParser(CLEAR_HISTORY_DATAS, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}
		
	}

	public static void ClearHistoryDatasCmd() {
		byte[] buffer = { 0x06, 0x00, 0x04, 0x08, 0x00, 0x00 };
		if(sendCmdParser(CLEAR_HISTORY_DATAS, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}
			
	}

	public static void ModifyCodeCmd(byte code) {
		// The caller's code byte fills the last payload slot.
		byte[] buffer = { 0x06, 0x00, 0x04, 0x09, 0x00, code };

		if(sendCmdParser(MODIFY_CORRECTION_CODE, buffer)){
			SN_MainMsg.sendMsg(8192, buffer);
		}	
	}

    public static void shutdowmMcCmd() {
        byte[] buffer = { 0x06, 0x00, 0x04, 0x0B, 0x02, 0x00 };

        if(sendCmdParser(SHUTDOWN_MACHINE, buffer)){
            SN_MainMsg.sendMsg(8192, buffer);
        }
    }

	/**
	 * Appends bufferLen bytes at sendAddPointer and wraps to the start of sendBuffer when the end
	 * is reached.
	 */
	public static void addSendBuffer(byte[] buffer, int bufferLen) {
		try {
			// When the frame fits exactly, sendAddPointer ends at MAX_SEND_BUFFER_LEN; the next
			// call then takes the else branch with tailLen 0 and writes entirely from index 0.
			if (sendAddPointer + bufferLen <= MAX_SEND_BUFFER_LEN) {
				System.arraycopy(buffer, 0, sendBuffer, sendAddPointer,
						bufferLen);
				sendAddPointer += bufferLen;
			} else {
				// Splits the frame at the array end: with sendAddPointer 9990 and bufferLen 13,
				// headLen is 3 and tailLen is 10, so 10 bytes fill 9990..9999, 3 wrap to 0..2, and
				// the pointer becomes 3.
				int headLen = sendAddPointer + bufferLen - MAX_SEND_BUFFER_LEN;
				int tailLen = bufferLen - headLen;
				System.arraycopy(buffer, 0, sendBuffer, sendAddPointer, tailLen);
				System.arraycopy(buffer, tailLen, sendBuffer, 0, headLen);
				sendAddPointer = headLen;
			}
		} catch (Exception e) {
			// sendAddPointer is assigned only after the copies, so a call whose arraycopy throws
			// (for a null buffer, say) does not advance it; the error is only printed.
			System.out.println("addSendBuffer Exception:" + e
					+ "\nsendAddPointer:" + sendAddPointer + "\nbufferLen:"
					+ bufferLen);
		}
	}
}
