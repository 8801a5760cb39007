package com.dortano.protocols.trividia;

import java.util.UUID;

/**
 * Trividia 血糖仪的 GATT 服务和特征。血糖服务、设备信息服务用蓝牙标准 UUID
 * （Glucose 1808：Measurement 2A18、Measurement Context 2A34、Record Access Control Point 2A52；Device Information 180A）。
 */
public class TrividiaCharacteristics {

    public static final UUID UUID_CONNECT_SERVICE_GLUCOSE_TRVI = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY_CHARACTERISTIC_GLUCOSE_TRVI = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY_CONTEXT_CHARACTERISTIC_GLUCOSE_TRVI = UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb");
    // 记录访问控制点：写入 SN_ReportTrividiaLib 的记录请求，结果以 indication 返回
    public static final UUID UUID_WRITE_CHARACTERISTIC_TRVI = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_CONNECT_SERVICE_DEVICEINFO_TRVI = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    // 厂商自定义服务：代码里只有其特征的短号（SN_ReceiveTrividiaLib 的 556B 事件、F2D8 命令），这里按蓝牙基础 UUID 展开；
    // 服务本身的 UUID 不在代码中，留空时 SN_BlueToothBleFactory 不会匹配到该服务，发往它的命令返回 false。
    public static final UUID UUID_CONNECT_SERVICE_CUSTOM_TRVI = null;
    public static final UUID UUID_NOTIFY_CHARACTERISTIC_CUSTOM_TRVI = UUID.fromString("0000556b-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI = UUID.fromString("0000f2d8-0000-1000-8000-00805f9b34fb");
}
