/*
 * Routes BLE setup, received bytes and outgoing commands by the protocol held in a singleton's
 * static field. findServeAndConnectWithType reads the services already known for the current
 * SN_BluetoothLeConnection device. It then picks out the protocol's service, enables notification
 * or indication on its characteristics and starts communication. parserDatas passes received bytes
 * one at a time to the matching parser. sendCommand writes through services that the discovery
 * step stored in a shared map.
 */
package com.dortano.protocols;

import com.dortano.bluetoothle.BleGattCharacteristic;
import com.dortano.bluetoothle.BleGattService;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.protocols.trividia.TrividiaCharacteristics;
import com.dortano.protocols.trividia.TrividiaServiceEnum;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReceiveProtobufLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BluetoothLe的工厂方法
 */
public class SN_BlueToothBleFactory {

    /**
     * Static, but set through the constructor, so it holds whatever protocol the first getInstance
     * call or a later setProtocolVersion supplied.
     */
    private static ProtocolVersion protocolVersion = null;
    private static SN_BlueToothBleFactory factory = null;
    /**
     * Filled only by the TRIVIDIA_BLE branch of findServeAndConnectWithType and cleared at the
     * start of every call, so sendCommand finds nothing under other protocols.
     */
    private static Map<TrividiaServiceEnum, BleGattService> serviceMap = new HashMap<TrividiaServiceEnum, BleGattService>();

    //单例模式，私有化的构造方法
    private SN_BlueToothBleFactory(ProtocolVersion protocolVersions){
        this.protocolVersion = protocolVersions;
    }

    private SN_BlueToothBleFactory(){

    }

    //获取bluetoothLeFactory的单例
    public static SN_BlueToothBleFactory getInstance(ProtocolVersion protocolVersions){
        if(factory == null){
            factory = new SN_BlueToothBleFactory(protocolVersions);
        }
        return factory;
    }

    /**
     * Does nothing until getInstance has created the singleton, so a version passed earlier is not
     * remembered.
     */
    public static void setProtocolVersion(ProtocolVersion protocolVersions) {
        if (factory != null) {
            protocolVersion = protocolVersions;
        }
    }

    public void initBlueToothBleService() {
        switch (protocolVersion.getId()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                initServiceTrividia();
                break;
            case 3:
                initServiceWL();
                break;
        }
    }

    private void initServiceWL() {
        //空方法
    }

    private void initServiceTrividia() {
        //空方法
    }

    /**
     * These are 16-bit values placed on the Bluetooth base UUID. The WL set is used for
     * WL_WEIXIN_BLE and the WL1 set for WL_1.
     */
    public static final UUID UUID_READ_CHARACTERISTIC_WL = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CONNECT_SERVICE_WL = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_CHARACTERISTIC_WL = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_READ_CHARACTERISTIC_WL1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CONNECT_SERVICE_WL1 = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");

    public void findServeAndConnectWithType() {
        serviceMap.clear();

        switch (protocolVersion.getId()) {
            case 0:
                // WL_1: only the first service with the FFE0 UUID is used. Its FFE1 characteristic
                // is both the write target and the notification and read source.
                SN_BluetoothLeConnection leConnection1 = SN_BluetoothLeConnection.getBlueToothBleConnection();
                final String address3 = leConnection1.getDeviceAddress();
                List<BleGattService> gattServices3 = leConnection1.getIBle().getServices(address3);
                for (BleGattService bleGattService : gattServices3) {
                    if (bleGattService.getUuid().equals(UUID_CONNECT_SERVICE_WL1)) {
                        final BleGattCharacteristic bleGattCharacteristic3 = bleGattService.getCharacteristic(UUID_READ_CHARACTERISTIC_WL1);
                        final BleGattCharacteristic bleGattCharacteristic2 = bleGattService.getCharacteristic(UUID_READ_CHARACTERISTIC_WL1);
                        leConnection1.startCom();
                        leConnection1.setWriteCharacteristic(bleGattCharacteristic2);
                        leConnection1.getIBle().requestCharacteristicNotification(address3,
                                bleGattCharacteristic3);

                        leConnection1.getIBle().requestReadCharacteristic(address3, bleGattCharacteristic3);
                        break;
                    }
                }
                break;
            case 1:
                break;
            case 2:
                // TRIVIDIA_BLE: unlike the WL branches, every service is examined. The glucose,
                // custom and device-information services are each stored in serviceMap for later
                // sendCommand calls.
                SN_BluetoothLeConnection leConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
                final String address = leConnection.getDeviceAddress();
                List<BleGattService> gattServices = leConnection.getIBle().getServices(address);
                for (BleGattService bleGattService : gattServices) {
                    //查找血糖服务
                    if (bleGattService.getUuid().equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_GLUCOSE_TRVI)) {
                        serviceMap.put(TrividiaServiceEnum.GLUCOSE, bleGattService);
                        final BleGattCharacteristic bleGattCharacteristic2 = bleGattService
                                .getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_TRVI);
                        // startCom is called only when the glucose service is found. It runs
                        // before indication is requested on the write characteristic and
                        // notification on both glucose notify characteristics.
                        leConnection.startCom();
                        leConnection.getIBle().requestIndication(address,
                                bleGattCharacteristic2);

                        final BleGattCharacteristic bleGattCharacteristic3 = bleGattService
                                .getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CHARACTERISTIC_GLUCOSE_TRVI);

                        leConnection.getIBle().requestCharacteristicNotification(address,
                                bleGattCharacteristic3);
                        final BleGattCharacteristic bleGattCharacteristic4 = bleGattService
                                .getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CONTEXT_CHARACTERISTIC_GLUCOSE_TRVI);

                        leConnection.getIBle().requestCharacteristicNotification(address,
                                bleGattCharacteristic4);
                    }
                    //查找自定义服务
                    if (bleGattService.getUuid().equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_CUSTOM_TRVI)) {
                        serviceMap.put(TrividiaServiceEnum.TRIVIDIA_CUSTOM_SERVICE, bleGattService);
                        final BleGattCharacteristic bleGattCharacteristic1 = bleGattService
                                .getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CHARACTERISTIC_CUSTOM_TRVI);
                        leConnection.getIBle().requestCharacteristicNotification(address,
                                bleGattCharacteristic1);

                        final BleGattCharacteristic bleGattCharacteristic2 = bleGattService
                                .getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI);
                        leConnection.getIBle().requestIndication(address,
                                bleGattCharacteristic2);
                    }
                    //查找设备信息服务
                    if (bleGattService.getUuid().equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_DEVICEINFO_TRVI)) {
                        serviceMap.put(TrividiaServiceEnum.DEVICEINFOMARTION, bleGattService);
                    }
                }
                break;
            case 3:
                // WL_WEIXIN_BLE: skipped when no device address is known. Any exception during the
                // lookup is printed and swallowed, so if it happens before setWriteCharacteristic
                // the connection gets no write characteristic.
                SN_BluetoothLeConnection currentConnection1 = SN_BluetoothLeConnection.getBlueToothBleConnection();
                final String currentAddress1 = currentConnection1.getDeviceAddress();
                if (currentAddress1 != null) {
                    try {
                        List<BleGattService> currentServces1 = currentConnection1.getIBle().getServices(currentAddress1);
                        for (BleGattService bleGattService : currentServces1) {
                            if (bleGattService.getUuid().equals(UUID_CONNECT_SERVICE_WL)) {
                                final BleGattCharacteristic bleGattCharacteristic3 = bleGattService
                                        .getCharacteristic(UUID_READ_CHARACTERISTIC_WL);
                                final BleGattCharacteristic bleGattCharacteristic2 = bleGattService
                                        .getCharacteristic(UUID_WRITE_CHARACTERISTIC_WL);
                                currentConnection1.setWriteCharacteristic(bleGattCharacteristic2);
                                currentConnection1.startCom();
                                // Indication is requested on the fec8 read characteristic after
                                // startCom. Writes go to fec7 through the write characteristic
                                // stored on the connection.
                                currentConnection1.getIBle().requestIndication(currentAddress1, bleGattCharacteristic3);
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Called once per received byte. WL_1 bytes go to SN_ReceiveLib, WL_WEIXIN and WL_WEIXIN_BLE
     * bytes go to the protobuf parser, and TRIVIDIA_BLE bytes are not parsed here.
     */
    public void parserDatas(byte temp) {
        switch (protocolVersion.getId()) {
            case 0:
                SN_ReceiveLib.receiveParseByte(temp);
                break;
            case 1:
            case 3:
                SN_ReceiveProtobufLib.parserReceivedBytes(temp);
                break;
            case 2:
                break;
        }
    }

    public boolean sendCommand(TrividiaServiceEnum serve, byte data[]) {
        // Null, and so a false result, when the last discovery ran under a non-Trividia protocol
        // or did not find this service.
        BleGattService service = serviceMap.get(serve);
        boolean ret = false;
        if (service != null) {
            BleGattCharacteristic bleGattCharacteristic = null;
            // Enum id 0 picks UUID_WRITE_CHARACTERISTIC_TRVI and id 2 picks the custom write
            // characteristic. Id 1 picks none, so nothing is written and false is returned.
            switch (serve.getId()) {
                case 0:
                    bleGattCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_TRVI);
                    break;
                case 1:

                    break;
                case 2:
                    bleGattCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI);
                    break;
            }
            if (bleGattCharacteristic != null) {
                try {
                    // The payload is set on the characteristic object before the write request. A
                    // true result only means the request call returned without throwing, not that
                    // the device acknowledged the write.
                    bleGattCharacteristic.setValue(data);
                    SN_BluetoothLeConnection con = SN_BluetoothLeConnection.getBlueToothBleConnection();
                    con.getIBle().requestWriteCharacteristic(con.getDeviceAddress(), bleGattCharacteristic, "");
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
