/*
 * requestConnect opens a single GATT connection, the connection callback starts service discovery,
 * and callers then queue reads, writes and notification or indication enables. requestDone handles
 * every GATT completion: it broadcasts the outcome and moves the queue on. Notifications from the
 * device skip the queue. mGatt, mAddress, mRequests and mCurrent are shared by caller threads and
 * the Bluetooth callback thread, so every change to them happens under the service's lock.
 * closeGatt resets all of them except mAddress, and every callback checks its gatt against mGatt,
 * so events from a closed connection are dropped.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * BLE 服务：通过 android.bluetooth GATT 连接设备、发现服务、读写特征和打开通知/指示。
 * GATT 同一时间只能有一个请求，所以读、写、通知请求排队，一个完成后再发下一个。
 * 结果以广播发出（action 见 getIntentFilter），附带 "ADDRESS"，特征相关的还有 "UUID" 和 "VALUE"。
 * 清单中该服务的 meta-data AccessKey/SecretKey 是 SDK 的授权信息（SN_MainHandler.initSDK 读取）。
 */
@SuppressLint("MissingPermission")
public class SN_BluetoothLeService extends Service implements IBle {
    private static final String ACTION_PREFIX = "com.xtremeprog.sdk.ble.";
    private static final String GATT_CONNECTED = "gatt_connected";
    private static final String GATT_DISCONNECTED = "gatt_disconnected";
    private static final String SERVICE_DISCOVERED = "service_discovered";
    private static final String CHARACTERISTIC_READ = "characteristic_read";
    private static final String CHARACTERISTIC_CHANGED = "characteristic_changed";
    private static final String CHARACTERISTIC_WRITE = "characteristic_write";
    private static final String CHARACTERISTIC_NOTIFICATION = "characteristic_notification";
    private static final String CHARACTERISTIC_INDICATION = "characteristic_indication";
    private static final String REQUEST_FAILED = "request_failed";
    private static final String NOT_SUPPORTED = "not_supported";
    // 客户端特征配置描述符，写入它来打开通知或指示
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * getService hands back this very instance, so bound clients must run in the same process.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mAdapter;
    /**
     * volatile because requestConnect re-reads it after leaving the lock and the GATT callbacks
     * compare against it; null means no open connection.
     */
    private volatile BluetoothGatt mGatt;
    /**
     * The address of the last connect request. closeGatt keeps it, so gatt_disconnected and later
     * broadcasts still carry it in ADDRESS, and enqueue and getServices compare against it.
     */
    private String mAddress;
    /**
     * Requests not yet sent, oldest first; closeGatt empties it.
     */
    private final LinkedList<Request> mRequests = new LinkedList<Request>();
    /**
     * The request the stack is working on. null means idle, so the next enqueue starts its request
     * at once.
     */
    private Request mCurrent;

    /** 一个排队的 GATT 请求：完成后发出 action 广播 */
    private static class Request {
        /**
         * action is sent as the broadcast on success, and nextRequest uses it to choose between
         * read, write and descriptor write. value holds the bytes to write, the descriptor value
         * for notification or indication, or null for a read.
         */
        final String action;
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;

        Request(String action, BluetoothGattCharacteristic characteristic, byte[] value) {
            this.action = action;
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    public class LocalBinder extends Binder {
        public SN_BluetoothLeService getService() {
            return SN_BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // mAdapter stays null when the device has no Bluetooth manager; adapterEnabled then
        // returns false and requestConnect broadcasts not_supported.
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Only closes a connection open for mAddress; with none, disconnect does nothing.
        disconnect(mAddress);
        super.onDestroy();
    }

    public IBle getBle() {
        return this;
    }

    /**
     * All ten actions with the shared prefix, which is every action broadcast sends, so one
     * receiver registered with this filter sees all results.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{GATT_CONNECTED, GATT_DISCONNECTED, SERVICE_DISCOVERED, CHARACTERISTIC_READ,
                CHARACTERISTIC_CHANGED, CHARACTERISTIC_WRITE, CHARACTERISTIC_NOTIFICATION, CHARACTERISTIC_INDICATION,
                REQUEST_FAILED, NOT_SUPPORTED}) {
            filter.addAction(ACTION_PREFIX + action);
        }
        return filter;
    }

    @Override
    public boolean adapterEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /** 连接设备，之前的连接先关闭；连上后自动发现服务 */
    @Override
    public boolean requestConnect(String address) {
        if (mAdapter == null) {
            broadcast(NOT_SUPPORTED, null, null);
            return false;
        }
        synchronized (this) {
            // Closing first clears the old queue and stops the old connection's callbacks from
            // matching mGatt, so a late event from the previous device cannot be taken for the new
            // one.
            closeGatt();
            mAddress = address;
            // getRemoteDevice throws IllegalArgumentException for a malformed address.
            BluetoothDevice device = mAdapter.getRemoteDevice(address);
            // autoConnect false makes one direct attempt. From Android M the LE transport is
            // forced, so a dual-mode device is reached over LE rather than classic Bluetooth.
            mGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(this, false, mGattCallback);
        }
        // Checked after leaving the lock; a null gatt means the stack would not start the attempt.
        // true only means the attempt began; gatt_connected or gatt_disconnected comes later.
        if (mGatt == null) {
            broadcast(REQUEST_FAILED, null, null);
            return false;
        }
        return true;
    }

    @Override
    public synchronized void disconnect(String address) {
        // Acts only for the connected address. mGatt is closed right after disconnect(), so the
        // stack's later state change fails the gatt == mGatt test. No gatt_disconnected is
        // broadcast for a disconnect requested here; that broadcast comes only when the callback
        // sees the link drop.
        if (mGatt != null && mAddress != null && mAddress.equals(address)) {
            mGatt.disconnect();
            closeGatt();
        }
    }

    @Override
    public synchronized List<BleGattService> getServices(String address) {
        List<BleGattService> services = new ArrayList<BleGattService>();
        // Empty unless connected to this address. Before service_discovered, the stack's own list
        // is empty as well. Each call creates new wrappers.
        if (mGatt != null && address != null && address.equals(mAddress)) {
            for (BluetoothGattService service : mGatt.getServices()) {
                services.add(new BleGattService(service));
            }
        }
        return services;
    }

    @Override
    public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
        // Queues a write of the enable-notification value to the config descriptor; success is
        // broadcast as characteristic_notification when onDescriptorWrite reports it.
        return enqueue(address, characteristic, CHARACTERISTIC_NOTIFICATION,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    @Override
    public boolean requestIndication(String address, BleGattCharacteristic characteristic) {
        return enqueue(address, characteristic, CHARACTERISTIC_INDICATION,
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    @Override
    public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
        // No value to send; the bytes read come back through onCharacteristicRead and go out as
        // VALUE.
        return enqueue(address, characteristic, CHARACTERISTIC_READ, null);
    }

    @Override
    public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
        // Refused when no value was set. Copying at enqueue time means two packets set and queued
        // in turn are written in that order, each with its own bytes.
        return characteristic != null && characteristic.getValue() != null
                && enqueue(address, characteristic, CHARACTERISTIC_WRITE, characteristic.getValue().clone());
    }

    private synchronized boolean enqueue(String address, BleGattCharacteristic characteristic, String action,
                                         byte[] value) {
        // Refused without any broadcast when not connected, given no characteristic, or given an
        // address other than the connected one.
        if (mGatt == null || characteristic == null || address == null || !address.equals(mAddress)) {
            return false;
        }
        mRequests.add(new Request(action, characteristic.getGattCharacteristic(), value));
        // Starts at once only when nothing is in flight; otherwise requestDone starts it when the
        // earlier requests finish.
        if (mCurrent == null) {
            nextRequest();
        }
        return true;
    }

    /** 发出下一个请求；发不出去的报 request_failed 并跳过 */
    private synchronized void nextRequest() {
        // Takes the oldest request on each pass. A request whose start call returns false is
        // reported and skipped, so it cannot stall the queue. Example: [read A fails to start,
        // write B] broadcasts request_failed for A, starts B and returns with mCurrent = B. If
        // mGatt has become null, the loop ends and the request just taken is dropped.
        while ((mCurrent = mRequests.poll()) != null && mGatt != null) {
            BluetoothGattCharacteristic characteristic = mCurrent.characteristic;
            boolean started;
            if (CHARACTERISTIC_READ.equals(mCurrent.action)) {
                started = mGatt.readCharacteristic(characteristic);
            } else if (CHARACTERISTIC_WRITE.equals(mCurrent.action)) {
                // The request's own copy is loaded into the Android characteristic just before the
                // write, because that object is shared by every request on the same
                // characteristic.
                started = characteristic.setValue(mCurrent.value) && mGatt.writeCharacteristic(characteristic);
            } else {
                // Turns on local delivery, then writes the stored value to the config descriptor.
                // A characteristic without that descriptor counts as a failed start.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                started = mGatt.setCharacteristicNotification(characteristic, true) && descriptor != null
                        && descriptor.setValue(mCurrent.value) && mGatt.writeDescriptor(descriptor);
            }
            if (started) {
                return;
            }
            broadcast(REQUEST_FAILED, characteristic, null);
        }
        // Reached only when the queue is empty or the connection is gone; mCurrent null marks the
        // service idle.
        mCurrent = null;
    }

    /** 当前请求完成：成功发出它的广播，失败发 request_failed，再发下一个 */
    private synchronized void requestDone(BluetoothGatt gatt, int status, byte[] value) {
        // Drops completions from an older connection, or ones that arrive with nothing in flight,
        // such as after closeGatt cleared the queue.
        if (gatt != mGatt || mCurrent == null) {
            return;
        }
        // value is non-null only for reads, so only a successful read broadcast carries VALUE.
        broadcast(status == BluetoothGatt.GATT_SUCCESS ? mCurrent.action : REQUEST_FAILED, mCurrent.characteristic,
                value);
        nextRequest();
    }

    /**
     * close() frees the stack's connection. The queue is cleared with it, so no request outlives
     * its connection.
     */
    private synchronized void closeGatt() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mRequests.clear();
        mCurrent = null;
    }

    private void broadcast(String action, BluetoothGattCharacteristic characteristic, byte[] value) {
        Intent intent = new Intent(ACTION_PREFIX + action);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("ADDRESS", mAddress);
        if (characteristic != null) {
            intent.putExtra("UUID", characteristic.getUuid().toString());
        }
        if (value != null) {
            intent.putExtra("VALUE", value);
        }
        sendBroadcast(intent);
    }

    /**
     * These callbacks run on a Bluetooth stack thread, not the main thread. That is why the shared
     * state they touch goes through synchronized methods.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mGatt) {
                return;
            }
            // status is not checked; only the new state decides what happens.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(GATT_CONNECTED, null, null);
                // If discovery cannot start, request_failed is sent at once; otherwise the result
                // comes through onServicesDiscovered.
                if (!gatt.discoverServices()) {
                    broadcast(REQUEST_FAILED, null, null);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // State is cleared before broadcasting, so a receiver that reconnects on
                // gatt_disconnected starts from an empty queue.
                closeGatt();
                broadcast(GATT_DISCONNECTED, null, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt == mGatt) {
                broadcast(status == BluetoothGatt.GATT_SUCCESS ? SERVICE_DISCOVERED : REQUEST_FAILED, null, null);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            requestDone(gatt, status, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            requestDone(gatt, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            requestDone(gatt, status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Broadcast directly, outside the request queue; a copy is sent so the extra does not
            // share the characteristic's array.
            byte[] value = characteristic.getValue();
            if (gatt == mGatt && value != null) {
                broadcast(CHARACTERISTIC_CHANGED, characteristic, value.clone());
            }
        }
    };
}
