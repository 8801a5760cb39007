/*
 * Manages one classic Bluetooth RFCOMM link to a remote device: pairing by PIN retries, connecting
 * on a worker thread, and then moving bytes between the socket and the ring buffers in
 * SN_ReportLib and SN_ReceiveLib. Callers are expected to pair, then connectDevice, and then
 * startCom once the connect thread posts its success code through SN_MainMsg. The socket field and
 * the volatile isRunning flag are shared by the connect, read, send and disconnect threads.
 * Outcomes are reported only as numeric SN_MainMsg codes, never as return values or callbacks.
 * disconnect tears everything down on its own thread, and close unregisters the broadcast
 * receiver.
 */
package com.dortano.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.ClsUtils;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class SN_BluetoothConnection {
    private static final String TAG = "SN_BluetoothConnection";
    /**
     * Static, so each new instance overwrites the context used by every instance for receiver
     * registration and toasts.
     */
    private static Context mContext = null;
    /**
     * Used for sockets below API 10, and on API 10+ only when the protocol version is WL_1.
     */
    private static final UUID CONNECT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothAdapter mBtAdapter = null;

    /**
     * Stays non-null after the connect attempt ends, so connectDevice refuses new attempts until
     * stopconnectDevice or disconnect clears it.
     */
    private connectThread clientConnectThread = null;
    private Thread pairDeviceThread = null;
    private BluetoothDevice btDevice = null;
    private Thread readBufferThread = null;
    private Thread procRevBufferThread = null;
    private Thread procSendBufferThread = null;
    private BluetoothSocket socket = null;
    /**
     * Volatile because it is set and cleared across the send, read and disconnect threads, and
     * both transfer loops poll it to decide when to exit.
     */
    private volatile boolean isRunning = false;
    /**
     * Tracks whether btReceiver is registered, so registration and unregistration each happen at
     * most once per pairing.
     */
    private boolean isBroadcastReceiverRunning = false;

    /**
     * Milliseconds each transfer loop sleeps per pass; the send loop uses the value in the next
     * field.
     */
    private static final int RECEIVE_DATA_DELAY = 10;
    private static final int SEND_DATA_DELAY = 10;

    public SN_BluetoothConnection(Context ctx,BluetoothAdapter btade){
        SN_BluetoothConnection.mContext = ctx;
        mBtAdapter = btade;
    }

    /**
     * Registers btReceiver only if it is not already registered; connectDevice and pairDevice both
     * call this, and the flag keeps a second call from registering the same receiver twice.
     */
    private void initial(){

        if(!isBroadcastReceiverRunning){
            mContext.registerReceiver(btReceiver, makeIntentFilter());
            isBroadcastReceiverRunning = true;
        }
    }


    /**
     * Unregisters only when initial has registered the receiver, so calling close twice, or before
     * any connect or pair, does nothing.
     */
    public void close(){
        if(isBroadcastReceiverRunning){
            mContext.unregisterReceiver(btReceiver);
            isBroadcastReceiverRunning = false;
        }
    }
    /**
     * 建立连接的线程
     */
    private class connectThread extends Thread {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            // Chooses the service UUID, opens the socket, and posts 4102 if connect returns or
            // 4101 if any step throws.
            BluetoothSocket temp = null;
            try {
                LogUtil.log(TAG, "connectThread.run");
                // On API 10 and above an insecure socket is used, with the WL_1 protocol switching
                // to the shared UUID; older platforms use a secure socket with the shared UUID.
                if (Build.VERSION.SDK_INT >= 10) {
                    UUID CONNECT_UUIDS = UUID.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");
                    if(Consts.protocolVersion == ProtocolVersion.WL_1){
                        CONNECT_UUIDS = CONNECT_UUID;
                    }
                    temp = btDevice.createInsecureRfcommSocketToServiceRecord(CONNECT_UUIDS);
                } else {
                    temp = btDevice.createRfcommSocketToServiceRecord(CONNECT_UUID);
                }
                LogUtil.log(TAG, "connectThread.run connect");
                // The field is assigned before the blocking connect, so disconnect can close the
                // socket even while connect is still waiting.
                socket = temp;
                socket.connect();
                SN_MainMsg.sendMsg(4102);

            } catch (Exception e) {
                LogUtil.log(TAG, "connectThread.run Exception:" + e);
                // The half-open socket is closed on failure, but the socket field still holds it
                // until disconnect sets it to null.
                if (temp != null) {
                    try {
                        temp.close();
                    } catch (IOException e1) {
                        LogUtil.log(TAG, "connectThread.run close Exception:" + e1);
                    }
                }
                SN_MainMsg.sendMsg(4101);
            }
        }
    }

    /**
     * 创建蓝牙广播监听对象
     */
    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        // Of the four actions in makeIntentFilter, only ACL_DISCONNECTED posts a message (4104);
        // the others are only logged.
        @Override  public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                LogUtil.log(TAG, "ACTION_ACL_CONNECTED");
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                LogUtil.log(TAG, "ACTION_ACL_DISCONNECT_REQUESTED");

            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogUtil.log(TAG, "ACTION_ACL_DISCONNECTED");
                SN_MainMsg.sendMsg(4104);
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.log(TAG, "ACTION_BOND_STATE_CHANGED:"+device.getBondState());
                if(device.getBondState()==BluetoothDevice.BOND_BONDED){
                }
            }
        }

    };

    /** 创建广播的过滤器 */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Returns false without starting anything when an earlier connect thread has not been cleared;
     * otherwise it registers the receiver, stores the target device and returns true right away.
     */
    public boolean connectDevice(BluetoothDevice devicess) {
        boolean retValue = true;
        if (clientConnectThread != null) {
            LogUtil.log(TAG, "connectThread is Running");
            retValue = false;
        } else {
            initial();
            btDevice = devicess;
            clientConnectThread = new connectThread();
            clientConnectThread.start();
        }
        return retValue;
    }

    /**
     * Interrupts the connect thread and clears the field so that a later connectDevice call is
     * allowed.
     */
    public void stopconnectDevice(){
        if(clientConnectThread!=null){
            clientConnectThread.interrupt();
            clientConnectThread=null;
        }
    }

    /**
     * Runs the teardown on a new thread so the caller never blocks on stream or socket close.
     */
    public void disconnect() {
        new Thread() {
            @Override
            public void run() {
                LogUtil.log(TAG, "shutdownClient");
                if (SN_ReceiveLib.isRunning()) {
                    SN_ReceiveLib.stop();
                }
                // Clearing the flag is what makes the send and read loops exit on their next
                // check.
                if (isRunning) {
                    isRunning = false;
                }

                stopconnectDevice();
                if(pairDeviceThread !=null){
                    pairDeviceThread.interrupt();
                    pairDeviceThread = null;
                }
                if (procRevBufferThread != null) {
                    procRevBufferThread.interrupt();
                    procRevBufferThread = null;
                }
                if (procSendBufferThread != null) {
                    procSendBufferThread.interrupt();
                    procSendBufferThread = null;
                }
                if (readBufferThread != null) {
                    readBufferThread.interrupt();
                    readBufferThread = null;
                }
                if (socket != null) {
                    try {
                        // Both streams are closed before the socket itself; an IOException from
                        // any of these three closes skips the rest, but the field is still set to
                        // null.
                        InputStream in = socket.getInputStream();
                        OutputStream ou = socket.getOutputStream();
                        in.close();
                        ou.close();
                        socket.close();
                    } catch (IOException e) {
                        LogUtil.log(TAG, "shutdownClient Exception:" + e);
                    }
                    socket = null;
                }
            }
        }.start();
    }

    /**
     * Each attempt sets the PIN and requests a bond, then waits 5 seconds before checking the bond
     * state again. A device that is already bonded skips the loop and posts nothing. 4106 is
     * posted after the fourth failed attempt or on any exception.
     */
    public void pairDevice(final BluetoothDevice remoteDevice){
        pairDeviceThread = new Thread() {
            @Override
            public void run() {
                try {
                    // 链接前，先吧监听器初始化
                    initial();
                    // 最多尝试4次：前两次用0000，后两次用1234；全部失败则发送配对失败消息
                	int tryCounter = 0;
                	String address = remoteDevice.getAddress();
                	 LogUtil.log(TAG, "pairDevice:"+address);
                    while(remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED&&tryCounter< 4){
                    	String pinStr = "";
                    	if(tryCounter<2){
                    		pinStr = "0000";
                    	}else{
                    		pinStr = "1234";
                    	}
						ClsUtils.setPin(remoteDevice.getClass(), remoteDevice, pinStr);
						ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
	                    tryCounter++;
	                    Thread.sleep(5000);
                    }
                    // Only reached without a bond after all 4 attempts, for example when
                    // tryCounter is 4 and the device is still unbonded, which posts 4106 once.
                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED&&tryCounter>=4) {
                    	SN_MainMsg.sendMsg(4106);
					}
                } catch (Exception e) {
                	SN_MainMsg.sendMsg(4106);
                    LogUtil.log(TAG, "setPiN failed:" + e);
                }
            }
        };
        pairDeviceThread.start();
    }

    /**
     * 解除除remoteDevice以外的已识别设备的配对
     * @param remoteDevice 保留配对的设备
     */
    public void unpairDevice(final BluetoothDevice remoteDevice) {
        // Runs on a new thread and removes the bond from every paired device that
        // SN_Device.processNewDevice accepts, except the one whose address matches remoteDevice.
        new Thread() {
            @Override
            public void run() {
                Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                try {
                    LogUtil.log(TAG, "unpairDevice");
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            if (SN_Device.processNewDevice(device,0)
                                    && !device.getAddress().equals(remoteDevice.getAddress())
                                    ) {
                                ClsUtils.removeBond(device.getClass(), device);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, "unpairDevice.Exception:" + e);
                }
            }
        }.start();
    }

    /** 查询蓝牙模块是否正在传输 */
    public boolean isComRunning() {
        // True only when all three transfer threads exist, the local flag is set and the receive
        // library reports that it is running.
        return ((readBufferThread!=null)
                &&(procRevBufferThread!=null)
                &&(procSendBufferThread!=null)
                &&isRunning
                &&SN_ReceiveLib.isRunning());
    }

    /** 启动监听数据和解析数据线程 */
    public void startCom() {
        // Starts the parser, sender and reader threads only when isComRunning is false, then posts
        // 4105.
        if (!isComRunning()) {
            procRevBufferThread = new Thread() {
                @Override
                public void run() {
                    SN_ReceiveLib.run();
                }
            };
            procRevBufferThread.start();

            procSendBufferThread = new Thread() {
                public void run() {
                    int nLen = 0;
                    int nBufEnd = 0;
                    // Both pointers are reset to 0, which discards anything queued before the send
                    // thread starts.
                    SN_ReportLib.sendAddPointer = SN_ReportLib.sendProcPointer = 0;
                    isRunning = true;
                    while (isRunning) {

                        try {
                            Thread.sleep(SEND_DATA_DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (SN_ReportLib.sendProcPointer != SN_ReportLib.sendAddPointer) {
                            int nSendPoint = SN_ReportLib.sendProcPointer;
                            // The process pointer being ahead means the data wraps, with the ring
                            // size taken as 10000. For example, proc 9990 and add 20 give nLen =
                            // 10000 - 9990 + 20 = 30.
                            if (SN_ReportLib.sendProcPointer > SN_ReportLib.sendAddPointer) {
                                nLen = 10000 - SN_ReportLib.sendProcPointer + SN_ReportLib.sendAddPointer;
                                nBufEnd = SN_ReportLib.sendAddPointer;

                            } else {
                                nLen = SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer;
                                nBufEnd = SN_ReportLib.sendAddPointer;
                            }
                            if (SendCommand(SN_ReportLib.sendBuffer, nSendPoint, nLen)) {
                                // The pointer moves only after a successful send, so a failed
                                // write is retried whole on the next pass.
                                SN_ReportLib.sendProcPointer = nBufEnd;
                            }
                        }
                    }
                }
            };
            procSendBufferThread.start();

            readBufferThread = new Thread() {
                public void run() {

                    int nLen = 0;
                    byte btBufferArray[] = new byte[1024];
                    isRunning = true;
                    InputStream mmInStream = null;
                    while (isRunning) {
                        // Stops the reader after showing a toast if there is no socket when a pass
                        // begins.
                        if ((socket == null) || !isRunning) {
                            EventHandler.getInstance();
                            EventHandler.showToast(mContext,"没有连接，请先连接设备");
                            break;
                        }
                        try {
                            Thread.sleep(RECEIVE_DATA_DELAY);//10ms
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // A local copy is used so disconnect setting the field to null between
                            // the check and the read cannot cause a null dereference.
                            BluetoothSocket s = socket;
                            if (s == null) {
                                break;
                            }
                            mmInStream = s.getInputStream();
                            // read blocks until data arrives, and the byte count it returns is
                            // handed to the receive buffer as is.
                            nLen = mmInStream.read(btBufferArray);
                            SN_ReceiveLib.addRevBuffer(btBufferArray, nLen, null);
                        } catch (IOException e) {
                            try {
                                if (isRunning) {
                                    mmInStream.close();
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            };
            readBufferThread.start();

            SN_MainMsg.sendMsg(4105);
        }
    }


    /**
     * Send data from the ring buffer, wrapping around its end if needed
     *
     * @param btWriteBuffer
     * @param nEnd
     * @param nLen
     */
    private boolean SendCommand(byte[] btWriteBuffer, int nEnd, int nLen) {
        boolean sendResult = false;
        BluetoothSocket s = socket;
        if ((s != null) && isRunning) {
            try {
                OutputStream os = s.getOutputStream();
                if (nEnd + nLen > btWriteBuffer.length) {
                    byte[] subcontractData = new byte[nLen];
                    System.arraycopy(btWriteBuffer, nEnd, subcontractData, 0, btWriteBuffer.length - nEnd);
                    System.arraycopy(btWriteBuffer, 0, subcontractData, (btWriteBuffer.length - nEnd), (nEnd + nLen - btWriteBuffer.length));
                    os.write(subcontractData);
                } else {
                    os.write(btWriteBuffer, nEnd, nLen);
                }
                sendResult = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EventHandler.getInstance();
            EventHandler.showToast(mContext,"没有连接，请先连接设备");
        }
        return sendResult;
    }
}
