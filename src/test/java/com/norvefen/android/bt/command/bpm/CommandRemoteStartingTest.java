package com.norvefen.android.bt.command.bpm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How a remote start reads the monitor's reply: 0x50, cuff pressure frames 0x54, the result frame 0x55. */
@RunWith(RobolectricTestRunner.class)
public class CommandRemoteStartingTest {
    private final List<String> got = new ArrayList<String>();
    private final CommandRemoteStarting command = started();

    private CommandRemoteStarting started() {
        CommandRemoteStarting c = new CommandRemoteStarting();
        c.setCallBackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what == 2015 ? "2015:" + msg.getData().getInt("Data")
                        : msg.what == 2016 ? "2016:" + BPRawDataParser.getHex(msg.getData().getByteArray("Data"), 10)
                        : String.valueOf(msg.what));
            }
        });
        return c;
    }

    private List<String> feed(CommandRemoteStarting c, int... bytes) {
        for (int b : bytes) c.getData(b);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void pressureFramesOutsideBcdOrAbove399AreSkippedAndTheResultEndsTheCommand() {
        feed(command, 0x50, 0x54, 0x01, 0x35, 0x54, 0x04, 0x00, 0x54, 0x00, 0x3A, 0x54, 0x00, 0x99,
                0x55, 0x16, 0x10, 0x20, 0x80, 0x48, 0x10, 0x03, 0x16, 0x88,
                0x54, 0x01, 0x00);
        assertEquals(Arrays.asList("2013", "2015:135", "2015:99", "2016:" + BPRawDataParser.getHex(
                bytes(0x55, 0x16, 0x10, 0x20, 0x80, 0x48, 0x10, 0x03, 0x16, 0x88), 10)), got);
        assertTrue(command.isDataTransferingCompleted());
        command.handleTimeout();
        assertEquals(4, feed(command).size());

        BPRecord r = CommandRemoteStarting.getBPRecord(bytes(0x55, 0x16, 0x10, 0x20, 0x80, 0x48, 0x10, 0x03, 0x16, 0x88));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "0322 20:22 120/80 72 user 1",
                r.getDate() + " " + r.getTime() + " " + (int) r.getSystolic() + "/" + (int) r.getDiastolic() + " "
                        + r.getPulse() + " user " + r.getUserID());
        assertEquals(150, CommandRemoteStarting.getBPRecord(bytes(0x55, 0x16, 0x10, 0x20, 0x80, 0x96, 0x10, 0x03, 0x16, 0x88)).getPulse());
    }

    @Test
    public void withoutTheStartByteNothingIsReadAndTheTimeoutIsReportedOnce() {
        feed(command, 0x51, 0x54, 0x01, 0x20);
        assertTrue(got.isEmpty());
        command.handleTimeout();
        command.handleTimeout();
        assertEquals(Arrays.asList("2014"), feed(command));
    }

    @Test
    public void aStopErrorOrLowBatteryByteEndsTheCommandAtOnce() {
        for (int[] reply : new int[][]{{0x53, 2017}, {0x57, 2018}, {0x67, 2020}}) {
            got.clear();
            CommandRemoteStarting c = started();
            feed(c, 0x50, reply[0], 0x54, 0x01, 0x20);
            assertEquals(Arrays.asList("2013", String.valueOf(reply[1])), got);
            assertTrue(c.isDataTransferingCompleted());
        }
    }

    @Test
    public void aResultOutOfRangeOrNotBcdIsNoRecord() {
        assertNull(CommandRemoteStarting.getBPRecord(bytes(0x55, 0x16, 0x20, 0x60, 0x80, 0x48, 0x10, 0x03, 0x16, 0x88)));
        assertNull(CommandRemoteStarting.getBPRecord(bytes(0x55, 0x16, 0x10, 0x2A, 0x80, 0x48, 0x10, 0x03, 0x16, 0x88)));
        assertNull(CommandRemoteStarting.getBPRecord(bytes(0x55, 0x16, 0x10, 0x20)));
        // 12 o'clock without the PM bit is midnight
        assertEquals("00:05", CommandRemoteStarting.getBPRecord(bytes(0x55, 0x05, 0x10, 0x20, 0x80, 0x48, 0x10, 0x03, 0x16, 0x0C)).getTime());
    }
}
