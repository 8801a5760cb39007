/*
 * Robolectric tests that build NFC tag memory images in byte arrays and check what the parsers
 * read back. NfcValue reads the header, NfcBgmValue reads the glucometer records and
 * NfcThermoValue reads the thermometer records. The glucometer image is a header at 0 followed by
 * 6-byte records from 288. The thermometer image is 0xFF-filled slots with a pointer to the newest
 * slot.
 */
package com.norvefen.android.nfc;

import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;

import com.norvefen.android.bgm.nfc.NfcBgmValue;
import com.norvefen.android.thermo.nfc.NfcThermoValue;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.thermo.IrEarHeader;
import com.norvefen.tools.thermo.IrEarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubdevice.NfcMeterTag;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcMeterTag.class)
public class NfcValueTest {

    /**
     * Tag id. getUUID is expected to render it as upper-case hex, two digits per byte, in order:
     * "E004015012345678".
     */
    private static final byte[] ID = {(byte) 0xE0, 0x04, 0x01, 0x50, 0x12, 0x34, 0x56, 0x78};

    private static void put(byte[] to, int at, int... values) {
        // Each int is narrowed to its low 8 bits, so 0xD8 fits into a byte.
        for (int i = 0; i < values.length; i++) to[at + i] = (byte) values[i];
    }

    /** A glucometer's tag: the 32-byte header at 0 (mg/dL, the record count, the ring offset), records from 288. */
    private static NfcV glucometerTag(int offset, int[]... records) {
        // 288 header bytes plus 6 per record. With two records the array is 300 bytes.
        byte[] memory = new byte[288 + records.length * 6];
        // The record count goes to index 3 and the offset to index 12. The other header bytes are
        // fixed and are left as they are.
        put(memory, 0, 0x01, 0, 0, records.length, 0, 0, 0, 0x02, 0, 0, 0, 0, offset);
        for (int i = 0; i < records.length; i++) put(memory, 288 + i * 6, records[i]);
        return NfcMeterTag.nfcV(ID, memory);
    }

    private static String line(BGRecord r) {
        return r.getDate() + " " + r.getTime() + " " + r.getMGDL();
    }

    @Test
    public void readsTheRecordsOnAGlucometersTag() throws Exception {
        NfcV tag = glucometerTag(0,
                new int[] {24, 0x37, 1, 10, 0x00, 95},       // 2024-03-01 AM 7:10, 95 mg/dL
                new int[] {0x98, 0x3C, 2, 45, 0x01, 0x2C});  // 2024-03-02 PM 12:45, 300 mg/dL

        BGHeader header = (BGHeader) NfcValue.getInstance().getHeaderObject((TagTechnology) tag);
        List<BGRecord> records = NfcBgmValue.getInstance().getDataObject(tag, header.getRecords(), header.getOffsets());

        assertEquals(BGHeader.UNIT_MGDL, header.getUnit());
        assertEquals(2, records.size());
        assertEquals("20240301 07:10 95", line(records.get(0)));
        assertEquals("20240302 12:45 300", line(records.get(1)));
        // The delta of 0 means getMMOL must return exactly the float 16.7f for 300 mg/dL.
        assertEquals(16.7f, records.get(1).getMMOL(), 0f);
        assertEquals("E004015012345678", NfcBgmValue.getInstance().getUUID(tag.getTag()));
    }

    @Test
    public void theGlucometersRingStartsAtTheOffset() throws Exception {
        NfcV tag = glucometerTag(1,
                new int[] {24, 0x31, 3, 0, 0, 100},
                new int[] {24, 0x31, 1, 0, 0, 101},
                new int[] {24, 0x31, 2, 0, 0, 102});

        // Reading starts at the offset slot and wraps around. With offset 1 and slots holding 100,
        // 101 and 102, the order is slot 1, 2, 0, which gives 101, 102, 100.
        List<BGRecord> records = NfcBgmValue.getInstance().getDataObject(tag, 3, 1);

        assertEquals(Arrays.asList(101, 102, 100),
                Arrays.asList(records.get(0).getMGDL(), records.get(1).getMGDL(), records.get(2).getMGDL()));
    }

    @Test
    public void aThermometersTagIsReadNewestFirstUpToTheErasedSlots() throws Exception {
        byte[] memory = new byte[36];
        // Bytes left at 0xFF stand for erased slots.
        Arrays.fill(memory, (byte) 0xFF);
        memory[0] = 0x02;
        // Each value is two bytes, high byte first, in hundredths of a degree. 0x0E42 = 14 × 256 +
        // 66 = 3650, giving 36.5. 0x0E88 gives 3720 and 0x0ED8 gives 3800.
        put(memory, 2, 0x0E, 0x42, 0x0E, 0x88, 0x0E, 0xD8);   // slots 0-2: 36.5, 37.2, 38.0 degrees
        memory[31] = 2;                                      // slot 2 is the newest
        NfcV tag = NfcMeterTag.nfcV(ID, memory);

        IrEarHeader header = (IrEarHeader) NfcValue.getInstance().getHeaderObject(tag);
        ArrayList<IrEarRecord> records = NfcThermoValue.getInstance().getDataObject(tag, header.getFirstRecord());

        // The order 38.0, 37.2, 36.5 is slot 2, then 1, then 0. None of the 0xFF slots appears
        // among the 3 records.
        assertEquals(3, records.size());
        assertEquals(38.0f, records.get(0).getThermo(), 0f);
        assertEquals(37.2f, records.get(1).getThermo(), 0f);
        assertEquals(36.5f, records.get(2).getThermo(), 0f);
    }
}
