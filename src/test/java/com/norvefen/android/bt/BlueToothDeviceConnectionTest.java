package com.norvefen.android.bt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.android.bt.command.CommandDetectDevice;
import com.norvefen.android.bt.command.CommandGetDeviceLatestRecord;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bp.BPRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubdevice.ClassicMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The commands a caller sends on a connection of its own, as the measuring screens do. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothDeviceConnectionTest {

    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };
    private BlueToothDeviceConnection link;

    @After
    public void stop() {
        link.stop();
    }

    private void connect(ClassicMeter meter, BTCommands... commands) {
        BTInfo info = new BTInfo();
        info.setDeviceName(meter.name);
        info.setDeviceAddress(meter.address);
        link = new BlueToothDeviceConnection(info);
        link.setHandler(handler);
        link.setForceSyncDeviceTime(false);
        link.connect();
        for (BTCommands command : commands) {
            command.setCallBackHandler(handler);
            link.sendBTCommand(command);
        }
    }

    private void waitFor(int what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (all(what).isEmpty()) {
            if (System.currentTimeMillis() > end) fail("no message " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<Message> all(int what) {
        List<Message> found = new ArrayList<Message>();
        for (Message m : messages) if (m.what == what) found.add(m);
        return found;
    }

    private int detected() {
        return ((DeviceType) all(2011).get(0).getData().getParcelable("DeviceType")).getDeviceType();
    }

    @Test
    public void aRemoteStartStreamsTheCuffPressureThenTheResult() throws Exception {
        ClassicMeter meter = ClassicMeter.bpm("20240316 08:05 118/76 65").install();

        connect(meter, new CommandDetectDevice(), new CommandRemoteStarting());
        waitFor(2016);

        assertEquals(DeviceType.BPM, detected());
        assertEquals(1, all(2013).size());
        List<Integer> pressures = new ArrayList<Integer>();
        for (Message m : all(2015)) pressures.add(m.getData().getInt("Data"));
        assertEquals(Arrays.asList(40, 80, 120), pressures);
        BPRecord r = CommandRemoteStarting.getBPRecord(all(2016).get(0).getData().getByteArray("Data"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "0316 08:05 118/76 65",
                r.getDate() + " " + r.getTime() + " " + (int) r.getSystolic() + "/" + (int) r.getDiastolic() + " " + r.getPulse());
        // the result is acknowledged
        Thread.sleep(100);
        assertEquals(Arrays.asList("BT:9", "A0", "AB"), meter.heard);
    }

    @Test
    public void aGlucometerGivesItsLatestRecord() throws Exception {
        ClassicMeter meter = ClassicMeter.bgm("20240301 07:10 95", "20240302 12:45 130").install();

        connect(meter, new CommandDetectDevice(), new CommandGetDeviceLatestRecord());
        waitFor(2026);

        assertEquals(DeviceType.BGM, detected());
        byte[] data = all(2026).get(0).getData().getByteArray("Data");
        BGRecord latest = (BGRecord) CommandGetDeviceLatestRecord.getLatestRecords(
                CommandGetDeviceLatestRecord.parseHeaderHexData(data), data);
        assertEquals("20240302 12:45 130", latest.getDate() + " " + latest.getTime() + " " + latest.getMGDL());
    }
}
