/*
 * Feeds byte frames one byte at a time to SN_ReceiveLib.receiveParseByte and checks the messages
 * posted to the handler installed on SN_MainMsg, or the record batches handed to
 * SN_MainHandler.historyCallBack. frame() builds well-formed frames and feed() idles the main
 * looper so posted messages are handled before the assertions run. setUp changes static settings
 * in Consts and tearDown puts mode and the callback back, because static state carries into other
 * tests.
 */
package com.dortano.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.common.Consts;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SN_ReceiveLibTest {
    /**
     * Copies of every message the handler receives, in order.
     */
    private final List<Message> sent = new ArrayList<Message>();
    /**
     * Each batch of records passed to the history callback.
     */
    private final List<ArrayList<BloodSugarData>> histories = new ArrayList<ArrayList<BloodSugarData>>();

    @Before
    public void setUp() {
        SCDataBaseUtils.createDateBaseIfNoExist(RuntimeEnvironment.getApplication());
        // Mode 1 skips the token check and the database; WL_WEIXIN sends no authorisation request.
        Consts.mode = 1;
        Consts.protocolVersion = ProtocolVersion.WL_WEIXIN;
        SN_MainMsg.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept.
                sent.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        Consts.mode = 0;
        SN_MainHandler.historyCallBack = null;
    }

    /** 'S' 'N', LEN (counting itself, the two machine-id bytes, the command and the payload), those bytes, their sum. */
    private static byte[] frame(int cmd, int... payload) {
        // For example, a 2-byte payload gives LEN 6 and a 9-byte frame: S, N, LEN, two id bytes,
        // the command, two payload bytes and the checksum.
        int len = 4 + payload.length;
        byte[] frame = new byte[len + 3];
        frame[0] = 'S';
        frame[1] = 'N';
        frame[2] = (byte) len;
        // Machine id bytes 0x00 0x04.
        frame[3] = 0x00;
        frame[4] = 0x04;
        frame[5] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            frame[6 + i] = (byte) payload[i];
        }
        // Sums from LEN up to the last payload byte with byte wraparound and stores the result in
        // the last slot; with LEN 6 that is indices 2 to 7, summed into index 8.
        for (int i = 2; i < len + 2; i++) {
            frame[len + 2] += frame[i];
        }
        return frame;
    }

    private void feed(byte[]... frames) {
        for (byte[] frame : frames) {
            for (byte b : frame) {
                SN_ReceiveLib.receiveParseByte(b);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void registerHistoryCallBack() {
        SN_MainHandler.historyCallBack = new SC_DataCallBack<ArrayList<BloodSugarData>>() {
            @Override
            public void onReceiveSucess(ArrayList<BloodSugarData> datas, int currentPackage, int totalPackages) {
                histories.add(datas);
            }
        };
    }

    @Test
    public void currentResultFrameIsReportedAsReading() {
        // 2024-05-06 07:08:09, 5.6 mmol/L (56), temperature 25.3 (253), code 7
        feed(frame(0x04, 24, 5, 6, 7, 8, 9, 0x00, 0x38, 0, 0x00, 0xFD, 7));

        // The frame must yield exactly one message, and what 8198 is the code the parser uses for
        // a current reading.
        assertEquals(1, sent.size());
        assertEquals(8198, sent.get(0).what);
        // The reading travels as a Serializable under "msgarg".
        BloodSugarData data = (BloodSugarData) sent.get(0).getData().getSerializable("msgarg");
        assertEquals(5.6f, data.getBloodSugarValue(), 0f);
        assertEquals(25.3f, data.getTemperature(), 0f);
        assertEquals(new Date(124, 4, 6, 7, 8, 9), data.getCreatTime());
        assertEquals("-1", data.getIsHistory());
    }

    @Test
    public void frameWithBadChecksumIsDropped() {
        byte[] bad = frame(0x03, 0, 0);
        // Bumping the last byte leaves a checksum that no longer matches the summed bytes.
        bad[bad.length - 1]++;

        feed(bad);

        assertTrue(sent.isEmpty());
    }

    @Test
    public void lengthBelowFourIsRejectedAndTheNextFrameStillParses() {
        // LEN 3 cannot hold the id bytes and the command, so the parser must drop the header and
        // still catch the full frame that follows.
        feed(new byte[]{'S', 'N', 0x03}, frame(0x03, 0, 0));

        assertEquals(1, sent.size());
        // Command 0x03 is reported with what 8207.
        assertEquals(8207, sent.get(0).what);
    }

    @Test
    public void errorStateAddsSixteenWhenTheFlagIsSet() {
        feed(frame(0x02, 1, 3));

        assertEquals(8205, sent.get(0).what);
        // Payload 1, 3: the flag byte 1 adds 16 to state 3, so 19, which is 0x13.
        assertEquals(0x13, sent.get(0).getData().getInt("msgarg"));
    }

    @Test
    public void historyFrameHandsItsRecordsToTheCallback() {
        registerHistoryCallBack();

        // package 1 of 1, two 8-byte records: 2024-05-06 07:08 5.6 and 2024-05-06 09:30 10.0
        feed(frame(0x05, 1, 1, 2, 24, 5, 6, 7, 8, 0x00, 0x38, 0, 24, 5, 6, 9, 30, 0x00, 0x64, 0));

        assertEquals(1, histories.size());
        assertEquals(2, histories.get(0).size());
        assertEquals(10.0f, histories.get(0).get(1).getBloodSugarValue(), 0f);
        assertEquals(new Date(124, 4, 6, 9, 30), histories.get(0).get(1).getCreatTime());
        assertEquals("1", histories.get(0).get(1).getIsHistory());
        // the last package ends the history request
        assertNull(SN_MainHandler.historyCallBack);
    }

    @Test
    public void historyFrameClaimingMoreRecordsThanItHoldsIsIgnored() {
        registerHistoryCallBack();

        // The frame claims 3 records but carries only one 8-byte record, so nothing is delivered
        // and the callback stays registered.
        feed(frame(0x05, 1, 1, 3, 24, 5, 6, 7, 8, 0x00, 0x38, 0));

        assertTrue(histories.isEmpty());
        assertNotNull(SN_MainHandler.historyCallBack);
    }
}
