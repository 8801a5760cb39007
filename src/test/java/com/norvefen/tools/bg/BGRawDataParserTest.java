/*
 * Checks BGRawDataParser turning 6-byte records into dated glucose readings. Each record packs the
 * date and time, an AC flag and a 16-bit mg/dL value, and the mmol/L figure is derived from that
 * value. The header gives the record count and the ring offset where reading starts. One
 * out-of-range record makes the whole result null, and a header that is not a BGHeader gives an
 * empty list.
 */
package com.norvefen.tools.bg;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BGRawDataParserTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /**
     * Builds a header with only the record count and ring offset set, the two fields these tests
     * vary.
     */
    private static BGHeader header(int records, int offsets) {
        BGHeader h = new BGHeader();
        h.setRecords(records);
        h.setOffsets(offsets);
        return h;
    }

    @Test
    public void recordGivesDateTimeAndGlucose() throws Exception {
        // PM + year 15, March + hour 2 -> 14, day 7, AC flag 1 + minute 45, 0x12C = 300 mg/dL
        byte[] values = bytes(0x8F, 0x32, 7, 0x6D, 0x01, 0x2C);

        List<BGRecord> list = BGRawDataParser.getInstance().parseValuesHexData(header(1, 0), values).getRecordList();

        assertEquals(1, list.size());
        BGRecord r = list.get(0);
        assertEquals("20150307", r.getDate());
        assertEquals("14:45", r.getTime());
        assertEquals(300, r.getMGDL());
        // mmol/L is given to one decimal: 300 mg/dL gives 16.7 here, and 90 gives 5.0 in the next
        // test.
        assertEquals(16.7f, r.getMMOL(), 0f);
        // 0x6D is 0x40 plus 0x2D (45), so bit 6 carries the AC flag and the rest carries the
        // minute.
        assertEquals(BGRecord.AC, r.getACPC());
    }

    @Test
    public void twelveAmIsMidnight() throws Exception {
        // 0x3C puts month 3 in the high nibble and hour 12 in the low one. Byte 0 has no PM bit,
        // so hour 12 becomes 00.
        byte[] values = bytes(0x0F, 0x3C, 7, 0x00, 0x00, 90);
        BGRecord r = BGRawDataParser.getInstance().parseValuesHexData(header(1, 0), values).getRecordList().get(0);
        assertEquals("00:00", r.getTime());
        assertEquals(5.0f, r.getMMOL(), 0f);
    }

    @Test
    public void offsetStartsTheRingAtTheOldestRecord() throws Exception {
        byte[] values = bytes(
                0x0F, 0x31, 1, 0, 0, 100,
                0x0F, 0x31, 2, 0, 0, 101,
                0x0F, 0x31, 3, 0, 0, 102);

        // Offset 1 starts reading at the second record and wraps past the end to the first, so the
        // record at index 0 comes last.
        List<BGRecord> list = BGRawDataParser.getInstance().parseValuesHexData(header(3, 1), values).getRecordList();

        assertEquals(101, list.get(0).getMGDL());
        assertEquals(102, list.get(1).getMGDL());
        assertEquals(100, list.get(2).getMGDL());
    }

    @Test
    public void oneBadRecordRejectsTheDownload() throws Exception {
        byte[] values = bytes(
                0x0F, 0x31, 1, 0, 0, 100,
                0x09, 0x31, 2, 0, 0, 101);   // year 2009 is before 2010
        // The result is null rather than a list without the bad record, because the download is
        // accepted or refused as a whole.
        assertNull(BGRawDataParser.getInstance().parseValuesHexData(header(2, 0), values));

        // values[6] and values[7] are the second record's first two bytes. They set the year back
        // to 15, then month 13 with hour 1.
        values[6] = 0x0F;
        values[7] = (byte) 0xD1;            // month 13
        assertNull(BGRawDataParser.getInstance().parseValuesHexData(header(2, 0), values));
    }

    @Test
    public void otherHeaderGivesNoRecords() throws Exception {
        // A header that is not a BGHeader gives an empty list, not null or an exception, even with
        // a full record's worth of bytes.
        assertTrue(BGRawDataParser.getInstance().parseValuesHexData(new Object(), new byte[6]).getRecordList().isEmpty());
    }
}
