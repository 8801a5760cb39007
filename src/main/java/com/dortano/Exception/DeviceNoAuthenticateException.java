package com.dortano.Exception;

/**
 * SDK 未取得授权（清单中没有 SN_BluetoothLeService 的 AccessKey/SecretKey）时由 initSDK 抛出
 */
public class DeviceNoAuthenticateException extends RuntimeException {
    public DeviceNoAuthenticateException() {
        super("SDK is not authenticated");
    }
}
