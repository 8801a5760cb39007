/*
 * Checks IrEarRawDataParser reading ear-thermometer memory. The header's last byte gives the slot
 * to start from. From there the values parser steps down through the big-endian slots, wrapping
 * from slot 0 to slot 11, and stops at an empty 0xFFFF slot or at a slot past the end of the data.
 * Temperatures are stored in hundredths and reported to one decimal, rounded half up.
 */
package com.norvefen.tools.thermo;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class IrEarRawDataParserTest {

    /** 12 two-byte slots after a two-byte lead; slot i at (i+1)*2. */
    private static byte[] slots(int... hundredths) {
        // 2 lead bytes plus 12 slots of 2 bytes make 26. The high byte is written first, slots not
        // listed stay 0, and 0xFFFF fills both bytes with 0xFF.
        byte[] out = new byte[26];
        for (int i = 0; i < hundredths.length; i++) {
            out[(i + 1) * 2] = (byte) (hundredths[i] >> 8);
            out[(i + 1) * 2 + 1] = (byte) hundredths[i];
        }
        return out;
    }

    @Test
    public void readsNewestFirstAndWrapsAround() {
        byte[] header = new byte[32];
        header[31] = 0x12;  // only the low nibble counts: first record 2
        IrEarRawDataParser parser = IrEarRawDataParser.getInstance();
        int first = parser.parseHeaderHexData(header).getFirstRecord();
        assertEquals(2, first);

        // slots 0..11; slot 10 is empty (0xFFFF) and ends the scan
        byte[] values = slots(3695, 3700, 3691, 0, 0, 0, 0, 0, 0, 0, 0xFFFF, 3720);

        // Starting at slot 2, the scan reads slots 2, 1 and 0, wraps to 11 and stops at 10, so the
        // zero slots 3 to 9 are never reached.
        List<IrEarRecord> list = parser.parseValuesHexData(first, values).getRecordList();

        assertEquals(4, list.size());
        assertEquals(36.9f, list.get(0).getThermo(), 0f);   // slot 2: 36.91
        assertEquals(37.0f, list.get(1).getThermo(), 0f);   // slot 1
        assertEquals(37.0f, list.get(2).getThermo(), 0f);   // slot 0: 36.95 rounds half up
        assertEquals(37.2f, list.get(3).getThermo(), 0f);   // slot 11
    }

    @Test
    public void emptySlotEndsTheScanBeforeWrapping() {
        byte[] values = slots(3600, 0xFFFF, 3650, 0, 0, 0, 0, 0, 0, 0, 0, 3720);

        // Slot 2 gives 36.5. Slot 1 is empty, so the scan ends before slot 0 and before wrapping
        // to slot 11.
        List<IrEarRecord> list = IrEarRawDataParser.getInstance().parseValuesHexData(2, values).getRecordList();

        assertEquals(1, list.size());
        assertEquals(36.5f, list.get(0).getThermo(), 0f);
    }

    @Test
    public void shortDataGivesWhatWasRead() {
        // 31 bytes is one short of reaching byte 31, where the first record is read.
        assertNull(IrEarRawDataParser.getInstance().parseHeaderHexData(new byte[31]));

        byte[] values = new byte[6];       // slots 0 and 1 only
        values[2] = 0x0E;
        values[3] = 0x10;                  // slot 0: 36.00
        values[4] = 0x0E;
        values[5] = 0x42;                  // slot 1: 36.50
        List<IrEarRecord> list = IrEarRawDataParser.getInstance().parseValuesHexData(2, values).getRecordList();
        // A start slot past the end gives nothing at all; slots 1 and 0 are not read either.
        assertEquals(0, list.size());      // slot 2 lies past the end
        // Starting at slot 1, the scan reads slots 1 and 0 (0x0E42 = 3650, 0x0E10 = 3600), then
        // stops when the wrap lands on slot 11, past the 6 bytes.
        list = IrEarRawDataParser.getInstance().parseValuesHexData(1, values).getRecordList();
        assertEquals(2, list.size());
        assertEquals(36.5f, list.get(0).getThermo(), 0f);
        assertEquals(36.0f, list.get(1).getThermo(), 0f);
    }
}
