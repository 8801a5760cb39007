package com.norvefen.tools;

import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.thermo.IrEarHeader;

/**
* Header data parser
* Get the different header from different machine
*/
public class HeadDataParser {
	// 此為存放實體
	private static HeadDataParser aHeadDataParser = null;

	/**
	 * 建構子設為不可取得
	 * private limit the Constructor
	*/
	private HeadDataParser() {}
	
	/**
	 * Return the shared parser instance
	 * @return HeadDataParser the parser
	*/
	public static HeadDataParser getInstance() {
		// The parser keeps no per-call state, so one lazily created instance serves every caller.
		if(aHeadDataParser == null) {
			aHeadDataParser = new HeadDataParser();
		}
		return aHeadDataParser;
	}

	/**
	 * Parse the Header Data
	 * @param dataHex the raw header bytes
	 * @return Object BPHeader, BGHeader or IrEarHeader, or null if unknown
	*/
	public Object parseHeaderHexData(byte[] dataHex) {
		try {
			// Input shorter than 16 bytes yields null, and an ear thermometer header needs at
			// least 32 bytes.
			if(dataHex.length >= 16) {
				Object aHeader = null;
				// The first byte selects the device: 0x00, 0x10 or 0x20 is blood pressure, 0x01 is
				// glucose, and 0x02 is ear thermometer.
				if(dataHex[0] == (byte)0x00 ||
					dataHex[0] == (byte)0x10 ||
					dataHex[0] == (byte)0x20) {
					/**
					 * Bp machine head
					 * example
					 * 00 03 00 03 00 03 02 00 05 00 00 00 00 00 02 00
					 * 10 04 00 04 00 04 01 00 0A 64 3C 00 00 00 02 00
					 * 10 04 00 04 00 04 01 00 0A 64 3C 00 00 00 02 00
					 */
					aHeader = new BPHeader();
					((BPHeader)aHeader).setBaseYear(dataHex[1] & (0xFF));
					// The high nibble of byte 0 selects the current user, 0 to 2.
					if(dataHex[0] == (byte)0x00) {
						/** current user */
						((BPHeader)aHeader).setCurrentUser(0);
					}else
					if(dataHex[0] == (byte)0x10) {
						/** current user */
						((BPHeader)aHeader).setCurrentUser(1);
					}else
					if(dataHex[0] == (byte)0x20) {
						/** current user */
						((BPHeader)aHeader).setCurrentUser(2);
					}
					((BPHeader)aHeader).setPersonIndex(0, (dataHex[7]) & (0xFF));
					((BPHeader)aHeader).setPersonIndex(1, (dataHex[4]) & (0xFF));
					((BPHeader)aHeader).setPersonIndex(2, (dataHex[5]) & (0xFF));
					// Bits 0, 1 and 2 of byte 6 flag persons 0, 1 and 2 as full.
					if((dataHex[6] & (byte)0x01) == (byte)0x01)
						((BPHeader)aHeader).setPersonFull(0, true);
					else
						((BPHeader)aHeader).setPersonFull(0, false);
					if((dataHex[6] & (byte)0x02) == (byte)0x02)
						((BPHeader)aHeader).setPersonFull(1, true);
					else
						((BPHeader)aHeader).setPersonFull(1, false);
					if((dataHex[6] & (byte)0x04) == (byte)0x04)
						((BPHeader)aHeader).setPersonFull(2, true);
					else
						((BPHeader)aHeader).setPersonFull(2, false);
					((BPHeader)aHeader).setMemType(dataHex[14] & (byte)0x0F);
				}/**
				 * The BG Header
				 *  ** <pre>
			     **       D2-D3 (Header[2]-[3])    ,  Number of reading
			     **                                   == 0 if no data
			     **       D7 (Header[7]) bit 1     ,  1 if mg/dL, 0 if mmol/L
			     **       D11-D12 (Header[11]-[12]),  Offset to the newest data
			     **                                   == 0 if no Offset
			     *  **</pre>
				*/
				else if(dataHex[0] == (byte)0x01) {
					aHeader = new BGHeader();
					int header2 = dataHex[2] & (0x0F); 
					int header3 = dataHex[3] & (0xFF);
					// Counts are 12 bits: the low nibble of the first byte times 256, plus the
					// second byte. For example, 0x01 and 0x2C give 300.
					int iRecords = (header2 * 256) + header3; 
					header2 = dataHex[11] & (0x0F); 
					header3 = dataHex[12] & (0xFF); 
					int iOffsets = (header2 * 256) + header3; 
					int iUnits = dataHex[7] & (0x02);
					
					((BGHeader)aHeader).setOffsets(iOffsets);
					((BGHeader)aHeader).setRecords(iRecords);
					// A set bit 1 in byte 7 means mg/dL, and a clear bit means mmol/L.
					if(iUnits == 2) 
						((BGHeader)aHeader).setUnit(BGHeader.UNIT_MGDL);
					else
						((BGHeader)aHeader).setUnit(BGHeader.UNIT_MMOL);
				}else
				if(dataHex.length >= 32) {
					if(dataHex[0] == (byte)0x02) {
						aHeader = new IrEarHeader();
						((IrEarHeader)aHeader).setFirstRecord((dataHex[31] & (0xFF)));
						return aHeader;
					}
				}
				return aHeader;
			}else{
				return null;
			}
		}catch(Exception aException) {
			// Any exception is printed and the method returns null.
			aException.printStackTrace();
		}
		return null;
	}
}
