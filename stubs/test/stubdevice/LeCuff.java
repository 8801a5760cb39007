// Stands in for the Bluetooth LE blood-pressure cuff that com.caltania BTMeasure drives ("YMETECH": service fff0,
// notify fff1, write fff2), a device that is not rebuilt. Through Robolectric's Bluetooth shadows it answers the
// app's LE scans, serves that service on the GATT link the app opens, and answers the start command 0x0B, once the
// app has enabled notifications, with the reading it is given as the 6-byte notification
// {0, 0, pulse, systolic, diastolic, 0}. Its answers arrive later on the main looper, as a device's do.
package stubdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class LeCuff {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int START = 0x0B;

    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final byte[] reading;

    /** A cuff at this address that measures the given values (a diastolic of 0xE1..0xE4 or 1..5 is its error code). */
    public LeCuff(String address, int systolic, int diastolic, int pulse) {
        reading = new byte[]{0, 0, (byte) pulse, (byte) systolic, (byte) diastolic, 0};
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("YMETECH");
        shadowOf(device).setGattConnectionInterceptor(this::serve);
    }

    /** Switched on: advertises once to every LE scan running now. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, new byte[0]);
        }
    }

    private void serve(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(cccd);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = link.getGattCallback();
        // the shadow hands the app's writes back to the app's callback: the cuff hears them there
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] command = c.getValue();
                if (c.getUuid().equals(WRITE) && command.length == 1 && command[0] == START
                        && Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    air.post(() -> {
                        notify.setValue(reading.clone());
                        app.onCharacteristicChanged(g, notify);
                    });
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        air.post(() -> link.notifyConnection(device.getAddress()));
    }
}
