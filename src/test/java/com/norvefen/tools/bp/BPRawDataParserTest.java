/*
 * Checks BPRawDataParser turning 8-byte blood-pressure records into dated readings for the
 * header's current user. The header gives the base year that the year nibble is added to, the
 * memory type, the user's record index and whether that memory is full. Together these decide how
 * many records are read and where the ring starts. Bad input is refused by throwing
 * DataFormatException with a message, which parseError captures. A base year of 0xFF makes the
 * year come from today's date.
 */
package com.norvefen.tools.bp;

import com.norvefen.tools.DataFormatException;

import org.junit.Assume;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BPRawDataParserTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /**
     * Only user 0 is set up and made the current user, so its index decides how many records are
     * read.
     */
    private static BPHeader header(int baseYear, int memType, int index, boolean full) {
        BPHeader h = new BPHeader();
        h.setCurrentUser(0);
        h.setBaseYear(baseYear);
        h.setMemType(memType);
        h.setPersonIndex(0, index);
        h.setPersonFull(0, full);
        return h;
    }

    /**
     * Returns the exception's message and fails the test if parsing succeeds. The trailing return
     * null only satisfies the return type, since fail throws.
     */
    private static String parseError(BPHeader h, byte[] values) {
        try {
            BPRawDataParser.getInstance().parseValuesHexData(h, values);
        } catch (DataFormatException e) {
            return e.getErrorMessage();
        }
        fail("no DataFormatException");
        return null;
    }

    @Test
    public void recordsOfTheCurrentUser() throws Exception {
        byte[] values = bytes(
                // year +1, March 15, PM 3 -> 15:30, SYS 125 DIA 80, pulse 72
                0x13, 15, 0x83, 30, 0x10, 0x25, 0x80, 72,
                // December 1, AM 12 -> 00:05 with the IHB bit, SYS 100 DIA 60, pulse 60
                0x1C, 1, 0x1C, 5, 0x10, 0x00, 0x60, 60);

        // Index 2 matches the two records given, and because the memory is not full they come back
        // in the order stored.
        List<BPRecord> list = BPRawDataParser.getInstance()
                .parseValuesHexData(header(14, 0, 2, false), values).getRecordList();

        assertEquals(2, list.size());
        BPRecord first = list.get(0);
        assertEquals("20150315", first.getDate());
        assertEquals("15:30", first.getTime());
        // The BCD bytes 0x10 0x25 read as SYS 125, and 0x80 reads as DIA 80.
        assertEquals(125f, first.getSystolic(), 0f);
        assertEquals(80f, first.getDiastolic(), 0f);
        assertEquals(72, first.getPulse());
        assertEquals(BPRecord.NO_IHB_OR_NO_IHB_FUNCTION, first.getIHB());
        BPRecord second = list.get(1);
        // Byte 2 of the second record, 0x1C, carries the IHB bit 0x10 and hour 12 with no PM bit,
        // which gives 00:05.
        assertEquals("20151201", second.getDate());
        assertEquals("00:05", second.getTime());
        assertEquals(100f, second.getSystolic(), 0f);
        assertEquals(60f, second.getDiastolic(), 0f);
        assertEquals(BPRecord.HAS_IHB, second.getIHB());
    }

    @Test
    public void fullMemoryStartsAfterTheNewestRecord() throws Exception {
        // memory type 5 holds 30 records; the pulse tells the slot (1..30)
        byte[] values = new byte[30 * 8];
        for (int slot = 1; slot <= 30; slot++) {
            System.arraycopy(bytes(0x13, 15, 0x08, 0, 0x10, 0x20, 0x80, slot), 0, values, (slot - 1) * 8, 8);
        }

        // A full memory with index 2 starts at the third slot (pulse 3) and runs to slot 30, then
        // wraps to slots 1 and 2, so all 30 records come back.
        List<BPRecord> list = BPRawDataParser.getInstance()
                .parseValuesHexData(header(14, 5, 2, true), values).getRecordList();

        assertEquals(30, list.size());
        assertEquals(3, list.get(0).getPulse());
        assertEquals(30, list.get(27).getPulse());
        assertEquals(1, list.get(28).getPulse());
        assertEquals(2, list.get(29).getPulse());
    }

    @Test
    public void withoutBaseYearTheYearComesFromToday() throws Exception {
        Calendar now = Calendar.getInstance();
        // The second record is December 31, which lies ahead of every other day of the year. On
        // December 31 itself it would be today, so the test is skipped then.
        Assume.assumeFalse(now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31);
        byte[] values = bytes(
                0x01, 1, 0x08, 0, 0x10, 0x20, 0x80, 70,   // January 1: this year
                0x0C, 31, 0x08, 0, 0x10, 0x20, 0x80, 70); // December 31: still ahead, so last year

        // Base year 0xFF takes the year from the current date, stepping back one year for a month
        // and day still to come.
        List<BPRecord> list = BPRawDataParser.getInstance()
                .parseValuesHexData(header(0xFF, 0, 2, false), values).getRecordList();

        int year = now.get(Calendar.YEAR);
        assertEquals(year + "0101", list.get(0).getDate());
        assertEquals((year - 1) + "1231", list.get(1).getDate());
    }

    /**
     * 0x20 0x51 reads as SYS 251 and 0x39 as DIA 39. Each is refused with a message naming the
     * field, and only the message's start is checked.
     */
    @Test
    public void pressuresOutsideTheLimitsAreRejected() {
        // SYS 251
        assertTrue(parseError(header(14, 0, 1, false), bytes(0x13, 15, 0x08, 0, 0x20, 0x51, 0x80, 70))
                .startsWith("SYS not reasonable"));
        // DIA 39
        assertTrue(parseError(header(14, 0, 1, false), bytes(0x13, 15, 0x08, 0, 0x10, 0x20, 0x39, 70))
                .startsWith("DIA not reasonable"));
    }

    /**
     * 0x1D puts year +1 and month 13 in byte 0. Byte 2 of the second record, 0x68, adds bits 0x60
     * to hour 8, and with them set the record passes despite month 13.
     */
    @Test
    public void dateIsCheckedExceptForAveragedReadings() throws Exception {
        // month 13
        assertTrue(parseError(header(14, 0, 1, false), bytes(0x1D, 15, 0x08, 0, 0x10, 0x20, 0x80, 70))
                .startsWith("month not reasonable"));
        // the same record flagged as a multi-read average (bits 5 and 6) passes
        BPRecord r = BPRawDataParser.getInstance().parseValuesHexData(header(14, 0, 1, false),
                bytes(0x1D, 15, 0x68, 0, 0x10, 0x20, 0x80, 70)).getRecordList().get(0);
        assertEquals(BPRecord.MULTI_READ_AVG, r.getMultiRead());
    }

    /**
     * 0x2A has a low digit of 10 and is refused. Index 2 announces 16 bytes while only 8 are
     * given. Both calls rely on parseError failing the test when no exception comes.
     */
    @Test
    public void malformedInputIsRejected() {
        // a BCD digit above 9
        parseError(header(14, 0, 1, false), bytes(0x13, 15, 0x08, 0, 0x10, 0x2A, 0x80, 70));
        // fewer bytes than the header announces
        parseError(header(14, 0, 2, false), bytes(0x13, 15, 0x08, 0, 0x10, 0x20, 0x80, 70));
        // A header that is not a BPHeader is refused with an exception here, while the BG parser
        // gives an empty list and the weight parser gives null.
        try {
            BPRawDataParser.getInstance().parseValuesHexData(new Object(), new byte[8]);
            fail();
        } catch (DataFormatException e) {
            assertEquals("parameter is not bp header", e.getErrorMessage());
        }
    }
}
