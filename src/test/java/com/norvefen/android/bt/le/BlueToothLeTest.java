/*
 * Robolectric tests that drive the Bluetooth LE scan singleton and the GATT chat service against a
 * shadowed adapter, shadowed devices and shadowed GATT connections. The scanner and the chat
 * service are both given handler, which copies every message they send into messages. last() first
 * runs the main looper, then picks the newest message with a given what, so a test reads results
 * only after their posting has run. Devices appear through ACTION_FOUND broadcasts. Connections
 * and notifications are simulated on a separate thread, as the stack would deliver them, and
 * serve() equips a GATT with its services before its connection is reported.
 */
package com.norvefen.android.bt.le;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlueToothLeTest {
    /**
     * UUIDs of the peripheral that serve() builds. CONFIG is the descriptor on READ where the chat
     * service must write ENABLE_NOTIFICATION_VALUE, which the first test checks.
     */
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The caller's handler: keeps what each message says. */
    private final List<Message> messages = new ArrayList<Message>();
    /**
     * The handler runs on the main looper, so messages posted to it from the stack thread are only
     * delivered when that looper is idled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles msg once handleMessage returns, so its fields are copied into a
            // message of our own before it is kept.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };
    private Activity activity;
    private BluetoothAdapter adapter;

    @Before
    public void freshAdapter() {
        // Robolectric gives each test a new default adapter; the SDK keeps the first one it met in a static.
        ReflectionHelpers.setStaticField(BlueToothLeCommunication.class, "mBluetoothAdapter", null);
        // The singleton is cleared as well, so a scanner left over from an earlier test is not
        // reused with an adapter that has since been replaced.
        BlueToothLeCommunication.aBlueToothLeCommunication = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on so the code under test sees an enabled adapter.
        shadowOf(adapter).setEnabled(true);
        // The activity is the Context whose sendBroadcast reaches receivers registered on it, both
        // the test's receivers and those of the code under test.
        activity = Robolectric.setupActivity(Activity.class);
    }

    private BluetoothDevice device(String address, String name) {
        // The device is a shadow; its name is set so the scanner's name filter has something to
        // test.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void found(BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private Message last(int what) {
        // Idling first delivers every message still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Message found = null;
        // The loop keeps overwriting found, so the newest matching message wins; it stays null if
        // no message with that what arrived.
        for (Message m : messages) if (m.what == what) found = m;
        return found;
    }

    /** The Bluetooth stack calls back on its own thread, not the main one. */
    private static void onStackThread(Runnable r) throws Exception {
        final Throwable[] failed = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        t.start();
        t.join();
        if (failed[0] != null) throw new AssertionError(failed[0]);
    }

    /** A peripheral with the service, a notifying read characteristic and (if asked) a write characteristic. */
    private static BluetoothGattCharacteristic serve(BluetoothGatt gatt, boolean writable) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Without the CONFIG descriptor there is nowhere for the notification setting to be
        // written.
        read.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        // With writable false the service lacks WRITE, which the second test relies on.
        if (writable) {
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        // Registered as discoverable, the service is found by a service discovery on this GATT.
        shadowOf(gatt).addDiscoverableService(service);
        return read;
    }

    private BlueToothLeChatService chat() {
        // the UUIDs as a caller may write them, in upper case
        return new BlueToothLeChatService(handler, activity, SERVICE.toString().toUpperCase(),
                READ.toString().toUpperCase(), WRITE.toString().toUpperCase());
    }

    @Test
    public void findsTheMeterThenConnectsAndExchangesData() throws Exception {
        BluetoothDevice meter = device("00:11:22:33:44:55", "HL-BP01");
        BlueToothLeCommunication scan = BlueToothLeCommunication.getInstance();
        scan.setContext(activity);
        scan.setHandler(handler);
        scan.setBlueToothDeviceNameFilter(new Vector<String>(Arrays.asList("BP")));
        scan.startCommunication();
        found(meter);
        found(device("00:11:22:33:44:66", "SCALE-7"));
        found(meter);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // Discovery finishing is what makes the scanner post the list. Of three ACTION_FOUND
        // broadcasts, one has a name without "BP" and one repeats the meter, yet only one entry is
        // expected.
        ArrayList<BTInfo> online = last(1004).getData().getParcelableArrayList("ONLINE_DEVICE_LIST");
        assertEquals(1, online.size());
        assertEquals("HL-BP01", online.get(0).getDeviceName());

        BlueToothLeChatService chat = chat();
        chat.start();
        assertTrue(chat.connect(online.get(0).getDeviceAddress()));
        // The GATT exists only once connect has run, so serve must come after connect and before
        // the connection change that makes the service discover it.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic read = serve(gatt, true);
        onStackThread(() -> shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        // This call only drains the looper, so the state and message checks below see the
        // connection's effects.
        last(1);

        // 3 is the state the chat service reports after this connection; the handler's message
        // with what 1 carries the same value in arg1.
        assertEquals(3, chat.getState());
        assertEquals(3, last(1).arg1);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, read.getDescriptor(CONFIG).getValue());

        chat.write(new byte[] {(byte) 0xA0});
        // The byte handed to write must be the latest one written to the shadow GATT.
        assertArrayEquals(new byte[] {(byte) 0xA0}, shadowOf(gatt).getLatestWrittenBytes());

        final List<byte[]> received = new ArrayList<byte[]>();
        // The receiver is registered before the notification so the ACTION_DATA_AVAILABLE
        // broadcast is not missed.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getByteArrayExtra(BlueToothLeChatService.EXTRA_DATA));
            }
        }, new IntentFilter(BlueToothLeChatService.ACTION_DATA_AVAILABLE));
        byte[] answer = {0x50};
        onStackThread(() -> {
            read.setValue(answer);
            // The GATT callback registered by the chat service is called directly, as the stack
            // would call it on a notification from READ.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read, answer);
        });
        // Broadcasts are delivered on the main looper, so it is idled before received is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertArrayEquals(answer, received.get(0));
    }

    @Test
    public void aDeviceWithoutTheWriteCharacteristicFails() throws Exception {
        BluetoothDevice other = device("00:11:22:33:44:77", "HL-BP02");
        BlueToothLeChatService chat = chat();
        chat.start();
        // No service exists yet; serve on the next line adds a READ characteristic but no WRITE.
        chat.connect(other.getAddress());
        serve(shadowOf(other).getBluetoothGatts().get(0), false);

        onStackThread(() -> shadowOf(other).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));

        // The test only requires that some message with what 10 was posted once the connection was
        // made.
        assertTrue(last(10) != null);
    }
}
