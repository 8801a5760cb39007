package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norvefen.android.bt.command.CommandGetDeviceRecords;
import com.norvefen.android.wt.hl620.bt.command.CommandGetWTRecord;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.wt.hl620.WTRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import stubdevice.ClassicMeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlueToothActivityTest {

    /** A subclass as a caller writes one: it notes every status, and on finishing keeps the data downloaded. */
    public static class MeterActivity extends BlueToothActivity {
        final List<String> status = new ArrayList<String>();
        byte[] data;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            init();
        }

        @Override protected void statusDataFormatError() { status.add("format error"); }
        @Override protected void statusNoData() { status.add("no data"); }
        @Override protected void statusTimeOut() { status.add("timeout"); }
        @Override protected void statusTransferingData() { status.add("transfering"); }
        @Override protected void statusFinish(int iType) { status.add("finish " + iType); data = byteData; }
        @Override protected void statusGetConnectedBTDeviceMacAddress(String s) { status.add("address " + s); }
        @Override public void statusConnectionLost() { status.add("lost"); }
        @Override protected void statusDeviceConnected() { status.add("connected"); }
        @Override protected void statusDetectingBTDevice() { status.add("detecting"); }
        @Override protected void statusDeviceFound(String s) { status.add("found " + s); }
        @Override protected void statusConnecting() { status.add("connecting"); }
        @Override protected void statusDeviceNotFound() { status.add("not found"); }
        @Override protected void statusConnectionFail() { status.add("fail"); }
    }

    private MeterActivity activity;

    @Before
    public void freshAdapter() {
        // Robolectric gives each test a new default adapter; the SDK keeps the first one it met in a static.
        ReflectionHelpers.setStaticField(BlueToothCommunication.class, "mBluetoothAdapter", null);
        activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
    }

    @After
    public void stop() {
        activity.stopBlueToothCommunication();
    }

    /** Scans for the names given, connects to the meter found and downloads its memory. */
    private void download(ClassicMeter meter, String awaited) throws Exception {
        activity.startBlueToothCommunication(new Vector<String>(Arrays.asList(meter.name)));
        meter.answerDiscovery(activity);
        waitFor(awaited);
    }

    private void waitFor(String awaited) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!activity.status.contains(awaited)) {
            if (System.currentTimeMillis() > end) fail("no \"" + awaited + "\" in " + activity.status);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsTheRecordsOfABloodPressureMonitor() throws Exception {
        ClassicMeter meter = ClassicMeter.bpm("20240315 15:30 125/80 72", "20240316 00:05 118/76 65").install();

        download(meter, "finish 1");

        assertEquals(Arrays.asList("detecting", "found BT-BPM", "connecting", "address " + meter.address, "connected",
                "transfering", "finish 1"), activity.status);
        // the clock is set first (the default of a scanned connection), then the memory is asked for user 0
        assertEquals(Arrays.asList("A1", "BT:9", "BT:0"), meter.heard);
        List<BPRecord> records = ((BPValues) CommandGetDeviceRecords.parseValuesHexData(
                CommandGetDeviceRecords.parseHeaderHexData(activity.data), activity.data)).getRecordList();
        assertEquals(2, records.size());
        assertEquals("20240315 15:30 125/80 72", line(records.get(0)));
        assertEquals("20240316 00:05 118/76 65", line(records.get(1)));
    }

    private static String line(BPRecord r) {
        return r.getDate() + " " + r.getTime() + " " + (int) r.getSystolic() + "/" + (int) r.getDiastolic() + " " + r.getPulse();
    }

    @Test
    public void downloadsTheRecordsOfAGlucometer() throws Exception {
        ClassicMeter meter = ClassicMeter.bgm("20240301 07:10 95", "20240302 12:45 300").install();

        download(meter, "finish 2");

        BGValues values = (BGValues) CommandGetDeviceRecords.parseValuesHexData(
                CommandGetDeviceRecords.parseHeaderHexData(activity.data), activity.data);
        BGRecord second = values.getRecordList().get(1);
        assertEquals(2, values.getRecordList().size());
        assertEquals(95, values.getRecordList().get(0).getMGDL());
        assertEquals("20240302 12:45", second.getDate() + " " + second.getTime());
        assertEquals(300, second.getMGDL());
        assertEquals(16.7f, second.getMMOL(), 0f);
    }

    @Test
    public void takesTheWeighingOfAnHL620Scale() throws Exception {
        ClassicMeter meter = ClassicMeter.scale("1 F 35 165 58.4 28.1 1240 50.3 33.2 2.3").install();

        download(meter, "finish 3");

        WTRecord w = CommandGetWTRecord.getWTRecord(activity.data);
        assertEquals(58.4f, w.getWeightKG(), 0f);
        assertEquals(1240, w.getBMR());
        assertEquals(21.45f, w.getBMI(), 0.01f);
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("Gender : F\nWeight : 58.4 kg\nBodyFat : 28.1 %"));
    }

    @Test
    public void aChosenDeviceIsConnectedWithoutSettingItsClock() throws Exception {
        ClassicMeter meter = ClassicMeter.bpm("20240315 15:30 125/80 72").install();
        BTInfo info = new BTInfo();
        info.setDeviceName(meter.name);
        info.setDeviceAddress(meter.address);

        activity.startBTCommunication(info);
        waitFor("finish 1");

        assertEquals(Arrays.asList("BT:9", "BT:0"), meter.heard);
    }

    @Test
    public void aRecordOutsideTheLimitsIsAFormatError() throws Exception {
        ClassicMeter meter = ClassicMeter.bpm("20240315 15:30 125/80 72", "20240316 08:05 260/80 65").install();

        download(meter, "format error");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.status.contains("finish 1"));
    }

    @Test
    public void aScanThatFindsNoMeterSaysSo() throws Exception {
        ClassicMeter meter = ClassicMeter.bgm("20240301 07:10 95").install();

        activity.startBlueToothCommunication(new Vector<String>(Arrays.asList("BT-BPM")));
        meter.answerDiscovery(activity);   // a glucometer, not what the scan looks for
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitFor("not found");

        assertTrue(meter.heard.isEmpty());
    }

    @Test
    public void aPairingRequestIsAnsweredWithThePinOnlyForAMeterTheScanLooksFor() {
        BluetoothDevice device = ClassicMeter.bpm().install().device();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:AA:BB:CC:DD:EE");
        shadowOf(headset).setName("Headset");
        activity.startBlueToothCommunication(new Vector<String>(Arrays.asList("BT-BPM")));

        for (BluetoothDevice d : new BluetoothDevice[]{device, headset}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals("0000".getBytes(), shadowOf(device).getPin());
        assertNull(shadowOf(headset).getPin());
    }
}
