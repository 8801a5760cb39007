/*
 * Checks how the head parser picks a device from the first header byte and unpacks its fields, and
 * how CommandGetDeviceRecords splits a whole download frame into a header and its records. The
 * frame test parses the header out of the frame first, then passes that same header object back
 * with the frame to parse the values, so the two calls must run in that order. In these tests a
 * first byte of 0x00 or 0x10 gives a BPHeader, 0x01 a BGHeader and 0x02 an IrEarHeader. A first
 * byte of 0x05, or fewer than 16 bytes, gives null.
 */
package com.norvefen.tools;

import com.norvefen.android.bt.command.CommandGetDeviceRecords;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.thermo.IrEarHeader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HeadDataParserTest {

    /**
     * Each int is cast to byte, which keeps only its low 8 bits, so values such as 0xFA can be
     * written plainly and end up stored as negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** A memory download as the meter sends it: start marker, 32-byte header, records, end marker. */
    @Test
    public void bpFrameGivesHeaderAndRecords() throws Exception {
        byte[] start = bytes(0xFA, 0x5A, 0xF1, 0xF2, 0xFA, 0x5A, 0xF3, 0xF4);
        // user 0, base year 14, user 0 holds 1 record and is not full, memory type 0
        byte[] header = new byte[32];
        header[1] = 14;
        header[7] = 1;
        // 2015-03-15, PM 3 -> 15:30, SYS 125 DIA 80 pulse 72
        byte[] record = bytes(0x13, 15, 0x83, 30, 0x10, 0x25, 0x80, 72);
        byte[] end = bytes(0xF5, 0xA5, 0xF5, 0xF6, 0xF5, 0xA5, 0xF7, 0xF8);
        // The frame is 8 + 32 + 8 + 8 = 56 bytes, and the copies below put the header at offset 8,
        // the record at 40 and the end marker at 48.
        byte[] frame = new byte[start.length + header.length + record.length + end.length];
        System.arraycopy(start, 0, frame, 0, 8);
        System.arraycopy(header, 0, frame, 8, 32);
        System.arraycopy(record, 0, frame, 40, 8);
        System.arraycopy(end, 0, frame, 48, 8);

        Object aHeader = CommandGetDeviceRecords.parseHeaderHexData(frame);
        // The cast works only if the header taken from the frame was read as a BP header. The
        // expected values match the same record in BPRawDataParserTest.
        BPValues values = (BPValues) CommandGetDeviceRecords.parseValuesHexData(aHeader, frame);

        assertEquals(1, values.getRecordList().size());
        BPRecord r = values.getRecordList().get(0);
        assertEquals("20150315", r.getDate());
        assertEquals("15:30", r.getTime());
        assertEquals(125f, r.getSystolic(), 0f);
        assertEquals(80f, r.getDiastolic(), 0f);
        assertEquals(72, r.getPulse());
    }

    @Test
    public void bpHeaderFields() {
        byte[] h = new byte[16];
        h[0] = 0x10;        // current user 1
        h[1] = 0x0E;        // base year 14
        // The person indices are not stored in person order. Person 0 reads byte 7, while persons
        // 1 and 2 read bytes 4 and 5, so each slot gets a different value to tell them apart.
        h[4] = 5;           // person 1 index
        h[5] = 3;           // person 2 index
        h[6] = 0x02;        // person 1 full
        h[7] = 7;           // person 0 index
        h[14] = (byte) 0xF5; // memory type in the low nibble

        BPHeader header = (BPHeader) HeadDataParser.getInstance().parseHeaderHexData(h);

        assertEquals(1, header.getCurrentUser());
        assertEquals(14, header.getBaseYear());
        assertEquals(7, header.getPersonIndex(0));
        assertEquals(5, header.getPersonIndex(1));
        assertEquals(3, header.getPersonIndex(2));
        assertFalse(header.getPersonFull(0));
        assertTrue(header.getPersonFull(1));
        assertFalse(header.getPersonFull(2));
        // 0xF5 gives 5, so the high nibble of byte 14 is dropped.
        assertEquals(5, header.getMemType());
    }

    @Test
    public void bgHeaderCountsOffsetAndUnit() {
        byte[] h = new byte[16];
        h[0] = 0x01;
        h[2] = (byte) 0xF1; // only the low nibble counts: 1*256 + 0x2C = 300 records
        h[3] = 0x2C;
        h[7] = 0x02;        // mg/dL
        h[12] = 3;          // offset 3

        BGHeader header = (BGHeader) HeadDataParser.getInstance().parseHeaderHexData(h);
        assertEquals(300, header.getRecords());
        assertEquals(3, header.getOffsets());
        assertEquals(BGHeader.UNIT_MGDL, header.getUnit());

        // The array is reused with only byte 7 changed, so the unit is the only field that differs
        // between the two parses.
        h[7] = 0x01;        // bit 1 clear: mmol/L
        header = (BGHeader) HeadDataParser.getInstance().parseHeaderHexData(h);
        assertEquals(BGHeader.UNIT_MMOL, header.getUnit());
    }

    @Test
    public void earThermometerHeaderNeeds32Bytes() {
        byte[] h = new byte[32];
        h[0] = 0x02;
        h[31] = 5;
        // The first record is read from byte 31, so the 16-byte array below, with the same type
        // byte, gives null instead of an ear header.
        assertEquals(5, ((IrEarHeader) HeadDataParser.getInstance().parseHeaderHexData(h)).getFirstRecord());

        byte[] shortHeader = new byte[16];
        shortHeader[0] = 0x02;
        assertNull(HeadDataParser.getInstance().parseHeaderHexData(shortHeader));
    }

    @Test
    public void shortOrUnknownHeaderGivesNull() {
        // 15 bytes is one short of the 16 used by the BP and BG headers. A type byte of 0x05 is
        // rejected even with 32 bytes.
        assertNull(HeadDataParser.getInstance().parseHeaderHexData(new byte[15]));
        byte[] unknown = new byte[32];
        unknown[0] = 0x05;
        assertNull(HeadDataParser.getInstance().parseHeaderHexData(unknown));
    }
}
