// Stands in for the com.dortano glucometer (protocol WL_1), a device that is not rebuilt: it plays its part through
// Robolectric's Bluetooth LE shadows, the transport SN_MainHandler picks for WL_1 on a phone with Bluetooth LE. It
// answers the phone's LE scan, takes the GATT connection SN_BluetoothLeService makes, offers the service 0xFFE0 with
// the characteristic 0xFFE1 that SN_BlueToothBleFactory looks up for WL_1, and, once the phone has switched its
// notifications on, notifies "SN" frames on it: 53 4E LEN ID ID CMD payload CHK, LEN counting itself, the two
// machine-id bytes, CMD and the payload, CHK the low byte of their sum.
package stubdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class SnGlucometer {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name = "SN-BGM";
    public final String address = "00:0E:0B:00:00:01";
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;

    /** Puts the meter, switched on, in range of the default adapter (switched on too). */
    public SnGlucometer install() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    /** Answers the LE scans running now, as an advertising meter does. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, new byte[0]);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(data);
        // the link comes up after connectGatt has returned, as on a phone
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    /** Whether the phone has connected and switched the meter's notifications on. */
    public boolean subscribed() {
        return gatt != null && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                data.getDescriptor(CONFIG).getValue());
    }

    /** A strip is in: the meter asks for a drop of blood (command 0x03). */
    public void askForBlood() {
        notifyFrame(0x03, 0, 0);
    }

    /** Blood is on the strip: the meter is testing (command 0x0A). */
    public void testing() {
        notifyFrame(0x0A, 0, 0);
    }

    /** The result (command 0x04): time to the second, mmol/L x 10, a spare byte, temperature x 10 and the strip code. */
    public void reading(double mmol, Calendar at) {
        int value = (int) Math.round(mmol * 10), temperature = 250;
        notifyFrame(0x04, at.get(Calendar.YEAR) - 2000, at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND), value >> 8, value, 0,
                temperature >> 8, temperature, 0x07);
    }

    private void notifyFrame(int cmd, int... payload) {
        if (!subscribed()) {
            return;
        }
        data.setValue(frame(cmd, payload));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
    }

    /** 'S' 'N' LEN ID ID CMD payload CHK, as this meter (machine id 0x0001) sends it in one notification. */
    public static byte[] frame(int cmd, int... payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = 'S';
        frame[1] = 'N';
        frame[2] = (byte) (payload.length + 4);
        frame[3] = 0x00;
        frame[4] = 0x01;
        frame[5] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            frame[6 + i] = (byte) payload[i];
        }
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }
}
