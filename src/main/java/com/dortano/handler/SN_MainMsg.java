/*
 * Defines the integer message IDs passed between the connection, upgrade, timer and
 * data-communication code, and posts them to one shared Android Handler. Each ID has a group
 * number from bit 12 upward and an index in the low bits. The sendMsg overloads wrap an optional
 * payload in a Bundle under a fixed key before sending. setHandler must run before any sendMsg,
 * because every overload calls the stored handler.
 */
package com.dortano.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;

public class SN_MainMsg {

	// 定时器
	private static final int MSG_TIMER = (8 << 12);
	public static final int MSG_TIMER_TICK_200MS = MSG_TIMER | 0;
	public static final int MSG_TIMER_TICK_1S = MSG_TIMER | 1;
	public static final int MSG_TIMER_TICK_20S = MSG_TIMER | 2;

	// 升级
	private static final int MSG_UPGRADE = (4 << 12);
	public static final int MSG_UPGRADE_START = MSG_UPGRADE | 0;
	public static final int MSG_UPGRADE_START_TIMEOUT = MSG_UPGRADE | 1;
	public static final int MSG_UPGRADE_CANCEL_TIMEOUT = MSG_UPGRADE | 2;
	public static final int MSG_UPGRADE_STARTED = MSG_UPGRADE | 3;
	public static final int MSG_UPGRADE_FINISH = MSG_UPGRADE | 4;
	public static final int MSG_UPGRADE_ERROR = MSG_UPGRADE | 5;
	public static final int MSG_UPGRADE_PROGRESS_CHANGED = MSG_UPGRADE | 6;

	// 数据通信
	private static final int MSG_COMMUNICATION = (2 << 12);
	public static final int MSG_COMMUNICATION_SEND_COMMAND = MSG_COMMUNICATION | 0;
	public static final int MSG_COMMUNICATION_RECEIVE_COMMAND = MSG_COMMUNICATION | 1;
	public static final int MSG_COMMUNICATION_REQUEST_SN_VERSION = MSG_COMMUNICATION | 2;
	public static final int MSG_COMMUNICATION_SHOW_HUD_TITLE = MSG_COMMUNICATION | 3;
	public static final int MSG_COMMUNICATION_AUTO_SEND_COMMAND = MSG_COMMUNICATION | 4;
	public static final int MSG_COMMUNICATION_ISCONNECT_COMMAND  = MSG_COMMUNICATION | 5;
	public static final int MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND  = MSG_COMMUNICATION | 6;
	public static final int MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND  = MSG_COMMUNICATION | 7;
	public static final int MSG_COMMUNICATION_TIMER_SET_COMMAND  = MSG_COMMUNICATION | 8;
	public static final int MSG_COMMUNICATION_READID_COMMAND  = MSG_COMMUNICATION | 9;
	public static final int MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND  = MSG_COMMUNICATION | 10;
	public static final int MSG_COMMUNICATION_MODIFY_CODE_COMMAND  = MSG_COMMUNICATION | 11;
	public static final int MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND  = MSG_COMMUNICATION | 12;
	public static final int MSG_COMMUNICATION_ERROR_STATUS  = MSG_COMMUNICATION | 13;
	public static final int MSG_COMMUNICATION_DATA_SYNC = MSG_COMMUNICATION | 14;
	public static final int MSG_COMMUNICATION_PEEDING = MSG_COMMUNICATION | 15;
	public static final int MSG_COMMUNICATION_START_TESTING = MSG_COMMUNICATION | 16;//开始测量8208
	public static final int MSG_COMMUNICATION_UPLOAD_DATAS = MSG_COMMUNICATION | 17;//上传数据8209

	// 蓝牙连接
	private static final int MSG_CONNECTION = (1 << 12);
	public static final int MSG_CONNECTION_START_SEARCH = MSG_CONNECTION | 0;
	public static final int MSG_CONNECTION_SEARCH_STARTED = MSG_CONNECTION | 1;
	public static final int MSG_CONNECTION_CANCEL_SEARCH = MSG_CONNECTION | 2;
	public static final int MSG_CONNECTION_SHOW_NEW_DEVICE = MSG_CONNECTION | 3;
	public static final int MSG_CONNECTION_SEARCH_FINISH = MSG_CONNECTION | 4;
	public static final int MSG_CONNECTION_CONNECT_ERROR = MSG_CONNECTION | 5;
	public static final int MSG_CONNECTION_CONNECTED = MSG_CONNECTION | 6;
	public static final int MSG_CONNECTION_DISCONNECT_DEVICE = MSG_CONNECTION | 7;
	public static final int MSG_CONNECTION_DEVICE_DISCONNECTED = MSG_CONNECTION | 8;
	public static final int MSG_CONNECTION_PAIR_FAILED = MSG_CONNECTION | 10;
	public static final int MSG_CONNECTION_START_COM = MSG_CONNECTION | 9;
	public static final int MSG_CONNECTION_CONNECT_DEVICE = MSG_CONNECTION | 11;
	public static final int MSG_CONNECTION_BLE_UNSUPPORTED = MSG_CONNECTION | 12;

	// 通用参数
	public static final String REVSTR_STR = "msgstr";
	public static final String REVBUF_STR = "msgbuf";
	public static final String REVARG_STR = "msgarg";

	// 消息句柄
	private static Handler msgHandler;
	
	// 设置主句柄
	public static void setHandler(Handler msghandler) {
		// Replaces any earlier handler. Messages already posted to the old handler stay on its
		// queue.
		msgHandler = msghandler;
	}

	//发送消息,仅带消息ID
	public static void sendMsg(int msgid) {
		// obtainMessage takes a Message from Android's pool with what set to msgid, so no new
		// Message is allocated per send.
		msgHandler.sendMessage(msgHandler.obtainMessage(msgid));
	}

	//发送消息,消息ID+字符串内容
	public static void sendMsg(int msgid, String msgstr) {
		Bundle bundle = new Bundle();
		bundle.putString(REVSTR_STR, msgstr);
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}

	//发送消息,消息ID+字节流内容
	public static void sendMsg(int msgid, byte[] msgbuf) {
		Bundle bundle = new Bundle();
		bundle.putByteArray(REVBUF_STR, msgbuf);
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}

	//发送消息,消息ID+数值内容
	public static void sendMsg(int msgid, int arg) {
		Bundle bundle = new Bundle();
		bundle.putInt(REVARG_STR, arg);
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}

	//发送消息,消息ID+单个结构体内容
	public static void sendMsg(int msgid, Serializable object) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(REVARG_STR,object);
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}

	//发送消息,消息ID+结构体队列内容
	public static void sendMsg(int msgid, ArrayList<Serializable> arrayList) {
		Bundle bundle = new Bundle();
		// The whole list travels as one Serializable value under REVARG_STR, not as a typed list
		// entry.
		bundle.putSerializable(REVARG_STR, arrayList);
		Message msg = msgHandler.obtainMessage(msgid);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}
}
