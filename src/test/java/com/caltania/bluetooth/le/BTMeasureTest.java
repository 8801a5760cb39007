/*
 * Drives BTMeasure through one measurement per test under Robolectric. init enables the shadow
 * adapter, builds and initializes BTMeasure, and records every connection state and every result
 * in two lists. measure starts a measurement, lets the LeCuff advertise, drains the main looper
 * and expects exactly one result. close releases BTMeasure after each test.
 */
package com.caltania.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.caltania.data.BPMeasurementInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdevice.LeCuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** BTMeasure against the cuff stand-in: scan, connect, start, and how the 6-byte result notification is read. */
@RunWith(RobolectricTestRunner.class)
public class BTMeasureTest {
    private final List<Integer> states = new ArrayList<Integer>();
    private final List<BPMeasurementInfo> results = new ArrayList<BPMeasurementInfo>();
    private BTMeasure btm;

    @Before
    public void init() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        btm = new BTMeasure(RuntimeEnvironment.getApplication());
        btm.initialize();
        btm.setDeviceConnectStatusCallBack(states::add);
        btm.setMeasurementResultCallBack(results::add);
    }

    @After
    public void close() {
        btm.close();
    }

    private BPMeasurementInfo measure(LeCuff cuff) {
        btm.startBPMeasurement();
        cuff.advertise();
        // Runs the callbacks queued on the main looper, so the result is recorded before its count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void theResultGivesPulseSystolicDiastolicAsUnsignedBytes() {
        BPMeasurementInfo r = measure(new LeCuff("00:15:83:00:00:01", 210, 128, 95));
        // Only these two states are reported, in this order, for a connection that succeeds.
        assertEquals(Arrays.asList(BTMeasure.STATE_CONNECTING, BTMeasure.STATE_CONNECTED), states);
        assertEquals(BPMeasurementInfo.MEAS_SUCCESS, r.getMeasFlag());
        // The test values are above 127, for example 210, which as a signed byte would read as
        // -46; equal values here show the bytes are read unsigned.
        assertEquals(210, r.getSbpValue());
        assertEquals(128, r.getDbpValue());
        assertEquals(95, r.getPulseValue());
        assertNull(r.getNote());
    }

    @Test
    public void anErrorCodeInTheDiastolicByteIsAFailureWithItsText() {
        // 0xE1 sits in the diastolic position, with both other values zero.
        BPMeasurementInfo r = measure(new LeCuff("00:15:83:00:00:02", 0, 0xE1, 0));
        // Gives a failure flag and a note text instead of pressure values.
        assertEquals(BPMeasurementInfo.MEAS_FAILURE, r.getMeasFlag());
        assertEquals("袖带缠绕不正确，请将袖带绑紧", r.getNote());
    }
}
