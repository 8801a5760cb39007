/*
 * Checks WTRawDataParser turning 8-byte weight records into dated readings for the current user.
 * The header builder makes user 1 current, so person 1's index and full flag decide the record
 * count and where the ring starts. The weight is the last two bytes read big-endian and reported
 * unscaled. Any out-of-range record, or fewer bytes than the index announces, makes the whole
 * result null instead of throwing.
 */
package com.norvefen.tools.wt;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WTRawDataParserTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static WTHeader header(int baseYear, int memType, int index, boolean full) {
        WTHeader h = new WTHeader();
        h.setCurrentUser(1);
        h.setBaseYear(baseYear);
        h.setMemType(memType);
        h.setPersonIndex(1, index);
        h.setPersonFull(1, full);
        return h;
    }

    @Test
    public void recordGivesDateTimeAndWeight() {
        // year +3 and June, day 20, PM 9 -> 21:05, height 170, weight 0x29E = 670
        byte[] values = bytes(0x36, 20, 0x89, 5, 0x40, 0xAA, 0x02, 0x9E);

        // 0x36 gives year 14 + 3 = 2017 and June, and 0x89 is the PM bit plus hour 9, which gives
        // 21. 0x02 0x9E is 2 × 256 + 158 = 670.
        List<WTRecord> list = WTRawDataParser.getInstance().parseValuesHexData(header(14, 0, 1, false), values).getRecordList();

        assertEquals(1, list.size());
        WTRecord r = list.get(0);
        assertEquals("20170620", r.getDate());
        assertEquals("21:05", r.getTime());
        assertEquals(670f, r.getWeightKG(), 0f);
    }

    @Test
    public void fullMemoryStartsAfterTheNewestRecord() {
        // memory type 5 holds 30 records; the weight tells the slot (1..30)
        byte[] values = new byte[30 * 8];
        for (int slot = 1; slot <= 30; slot++) {
            // Every record is dated 2015-06-01 08:00 and differs only in its last byte, the
            // weight, which equals its slot number.
            System.arraycopy(bytes(0x16, 1, 0x08, 0, 0, 0, 0, slot), 0, values, (slot - 1) * 8, 8);
        }

        // A full memory with index 1 starts at the second slot, so weight 2 comes first and slot
        // 1's weight 1 comes last after the wrap.
        List<WTRecord> list = WTRawDataParser.getInstance().parseValuesHexData(header(14, 5, 1, true), values).getRecordList();

        assertEquals(30, list.size());
        assertEquals(2f, list.get(0).getWeightKG(), 0f);
        assertEquals(1f, list.get(29).getWeightKG(), 0f);
    }

    /**
     * As a Java byte, 0x80 is -128, which is out of range. Base year 5 plus 0 gives 2005. Index 2
     * needs 16 bytes, but only 8 are given.
     */
    @Test
    public void outOfRangeRecordRejectsTheDownload() {
        // minute byte 0x80 reads negative
        assertNull(WTRawDataParser.getInstance().parseValuesHexData(header(14, 0, 1, false),
                bytes(0x36, 20, 0x09, 0x80, 0, 0, 0, 1)));
        // base year 5 gives 2005, before 2010
        assertNull(WTRawDataParser.getInstance().parseValuesHexData(header(5, 0, 1, false),
                bytes(0x06, 20, 0x09, 0, 0, 0, 0, 1)));
        // fewer bytes than the header announces
        assertNull(WTRawDataParser.getInstance().parseValuesHexData(header(14, 0, 2, false),
                bytes(0x36, 20, 0x09, 0, 0, 0, 0, 1)));
    }
}
