/*
 * Checks SCDataBaseUtils' storage of blood-sugar readings and device tokens against the database
 * it creates in setUp. SN_Device is set to a fixed MAC before each test and cleared after it.
 * Readings come from reading() and are read back through getUnCommitedDatas, which the tests
 * expect to return only rows without an upload time. The token tests save a BaseInfo and check
 * isTokenValid against both the current device and the expiry time.
 */
package com.dortano.Dao;

import android.bluetooth.BluetoothAdapter;

import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SCDataBaseUtilsTest {
    /**
     * Stored rows and the saved token are tied to this device address.
     */
    private static final String MAC = "00:0E:0B:01:02:03";

    @Before
    public void setUp() {
        SCDataBaseUtils.createDateBaseIfNoExist(RuntimeEnvironment.getApplication());
        SN_Device.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50, true);
    }

    @After
    public void tearDown() {
        SN_Device.clearDevice();
    }

    private static BloodSugarData reading(int minute, int second, float value) {
        BloodSugarData data = new BloodSugarData();
        // The deprecated Date constructor counts years from 1900 and months from zero, so 124, 4,
        // 6 is 6 May 2024 at 10:minute:second local time.
        data.setCreatTime(new Date(124, 4, 6, 10, minute, second));
        data.setBloodSugarValue(value);
        return data;
    }

    @Test
    public void historyReadingsAreStoredAndReadBackAsNotUploaded() {
        // History flag is true and the upload time is null, so both rows should come back as not
        // yet uploaded.
        SCDataBaseUtils.addHistoryToDataBase(
                new ArrayList<BloodSugarData>(Arrays.asList(reading(15, 0, 5.6f), reading(40, 0, 7.2f))), true, null);

        ArrayList<SC_BloodSuger> rows = SCDataBaseUtils.getUnCommitedDatas();
        assertEquals(2, rows.size());
        // Values come back as strings, so 5.6f is expected as "5.6".
        assertEquals("5.6", rows.get(0).getBloodSuger());
        assertEquals(reading(15, 0, 0).getCreatTime(), rows.get(0).getCreatTime());
        // History rows are marked "1", while real-time rows are marked "-1" in a later test.
        assertEquals("1", rows.get(0).getIsHistory());
        assertEquals(MAC, rows.get(0).getMacAddress());
        assertEquals("7.2", rows.get(1).getBloodSuger());
    }

    @Test
    public void historyReadingInAnAlreadyStoredMinuteIsSkipped() {
        // The first batch stores 10:15:42. In the second batch 10:15:05 falls in that same minute
        // and is skipped, while 10:16:00 is kept, which gives 2 rows with 6.3 last.
        SCDataBaseUtils.addHistoryToDataBase(new ArrayList<BloodSugarData>(Arrays.asList(reading(15, 42, 5.6f))), true, null);
        SCDataBaseUtils.addHistoryToDataBase(
                new ArrayList<BloodSugarData>(Arrays.asList(reading(15, 5, 6.1f), reading(16, 0, 6.3f))), true, null);

        ArrayList<SC_BloodSuger> rows = SCDataBaseUtils.getUnCommitedDatas();
        assertEquals(2, rows.size());
        assertEquals("6.3", rows.get(1).getBloodSuger());
    }

    @Test
    public void currentReadingWithTheSameTimeIsStoredOnceAsRealTime() {
        SCDataBaseUtils.addCurrentDataToDataBase(reading(15, 42, 5.6f), false, null);
        // The identical second reading must not add a row.
        SCDataBaseUtils.addCurrentDataToDataBase(reading(15, 42, 5.6f), false, null);

        ArrayList<SC_BloodSuger> rows = SCDataBaseUtils.getUnCommitedDatas();
        assertEquals(1, rows.size());
        assertEquals("-1", rows.get(0).getIsHistory());
    }

    @Test
    public void readingGivenAnUploadTimeIsStoredAsUploaded() {
        // A non-null upload time stores the row as already uploaded, so it is not returned as
        // uncommitted.
        SCDataBaseUtils.addCurrentDataToDataBase(reading(15, 42, 5.6f), false, new Date());

        assertTrue(SCDataBaseUtils.getUnCommitedDatas().isEmpty());
    }

    @Test
    public void updateDatasMarksRowsUploaded() {
        SCDataBaseUtils.addHistoryToDataBase(new ArrayList<BloodSugarData>(Arrays.asList(reading(15, 0, 5.6f))), true, null);

        // Feeding back every uncommitted row marks all of them as uploaded.
        SCDataBaseUtils.updateDatas(SCDataBaseUtils.getUnCommitedDatas());

        assertTrue(SCDataBaseUtils.getUnCommitedDatas().isEmpty());
    }

    @Test
    public void tokenIsValidOnlyForTheStoredDeviceUntilItExpires() {
        // No BaseInfo has been saved yet, so there is no token.
        assertFalse(SCDataBaseUtils.isTokenValid());

        BaseInfo info = new BaseInfo();
        info.setMacAddress(MAC);
        info.setAccessToken("token");
        info.setSessionKey("session");
        // Expiry is in seconds since the epoch, here one hour ahead.
        info.setAccessTokenExpire(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        SCDataBaseUtils.saveInfo2DB(info);
        assertTrue(SCDataBaseUtils.isTokenValid());
        assertEquals("token", SCDataBaseUtils.getTokenAndSession()[0]);

        // A different connected device makes the stored token invalid.
        SN_Device.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0E:0B:09:09:09"), -50, true);
        assertFalse(SCDataBaseUtils.isTokenValid());

        SN_Device.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50, true);
        // An expiry one second in the past makes the token invalid even for the matching device.
        info.setAccessTokenExpire(String.valueOf(System.currentTimeMillis() / 1000 - 1));
        SCDataBaseUtils.saveInfo2DB(info);
        assertFalse(SCDataBaseUtils.isTokenValid());
    }
}
