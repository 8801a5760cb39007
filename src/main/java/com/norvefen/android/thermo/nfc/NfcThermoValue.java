/*
 * Reads a block range from an NfcV tag and decodes it into a list of temperature records.
 * getDataObject sends one read frame, copies the reply after its first byte into a zero-filled
 * buffer, and passes that buffer to parseValuesHexData. That method walks twelve 2-byte slots in
 * wrap-around order and turns each slot into an IrEarRecord through decodeOneRecord. Reading stops
 * at the first slot whose high byte is 0xFF. subbytes and getBytes do all the slicing, with
 * exclusive end offsets.
 */
package com.norvefen.android.thermo.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.galvevo.android.tools.HexToInteger;
import com.norvefen.tools.thermo.IrEarRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NfcThermoValue {
    
	static final String HEXES = "0123456789ABCDEF";  

    private static NfcThermoValue aInstance = null;

    private NfcThermoValue(){

    }

    public static NfcThermoValue getInstance() {
        if (aInstance == null){
            aInstance = new NfcThermoValue();
        }
        return aInstance;
    }

    public String getUUID(Tag aTag) {
    	String aReturn = null;
    	// Returns the tag's ID bytes as text through HexToInteger.
    	aReturn = HexToInteger.getHexToString(aTag.getId());
    	return aReturn;
    }
    
    /**
     *
     * @param aTag
     * @param iFirstRecords
     * @return
     */
    public ArrayList<IrEarRecord> getDataObject(NfcV aTag, int iFirstRecords) throws Exception{
        byte[] ReadSigleBlockCommand = {
                0x0A,
                0x23, 
                (byte) 0x00, 
                (byte) 0x00, 
                (byte) 0x01
        };
        ArrayList<IrEarRecord> aReturn = new ArrayList<IrEarRecord>();
        try {
            
            // With one sector, the loop runs once with j = 0. The frame asks for address 0, and
            // its last byte is 8 instead of the declared 1.
            int iRFSectorSize = 1;
            ReadSigleBlockCommand[4] = 8;
            byte[] aBF = new byte[4000];
            int iLength = 0;
            for (int i = 0;i<iRFSectorSize;i++){
                int j = i * 32;
                byte[] w = wrap((short)j);
                // wrap returns the short big-endian, so the low byte goes to index 2 and the high
                // byte to index 3. For j = 32 the frame would carry 0x20, 0x00.
                ReadSigleBlockCommand[2] = w[1];
                ReadSigleBlockCommand[3] = w[0];
                byte[] response = aTag.transceive(ReadSigleBlockCommand);
                System.out.println("block bye size="+response.length);
                // Starting at 1 skips the reply's first byte. Every buffer byte past the copied
                // ones stays zero.
                for (int k = 1;k< response.length;k++){
                    System.out.println("data="+getHex(response[k]));
                    aBF[iLength] = response[k];
                    iLength++;
                }
            }
            aReturn = parseValuesHexData(iFirstRecords, aBF);
        }catch (Exception ex) {
            ex.printStackTrace();
            // The error is printed and then rethrown, so the caller still receives the original
            // exception.
            throw ex;
        }
        return aReturn;
    }
    
    private byte[] wrap(short s) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(s);
        byte[] bytes = buffer.array();
        return  bytes;
    }
 
    
    /**
     * 
     * @param iFirstRecords
     * @param sValue
     * @return
     */
    public ArrayList<IrEarRecord> parseValuesHexData(int iFirstRecords, byte [] sValue) {
        ArrayList<IrEarRecord> aReturn = new ArrayList<IrEarRecord>();
        int iTotalRecords = 12;
        boolean bEnd = false;
        
        // Slots are read from iFirstRecords down to 0, then from 11 down to iFirstRecords + 1.
        // With iFirstRecords = 3 the order is 3, 2, 1, 0, 11, 10, ..., 4.
        try{
            //from back
            for (int i = iFirstRecords;i>=0;i--){
                // Slot i holds the bytes at offsets 2i + 2 and 2i + 3, so offsets 0 and 1 are
                // never read; slot 11 ends at offset 25.
                int iStart = (i + 1) * 2;
                int iEnd = (i + 1) * 2 + 1;
                // Only the slot's high byte is tested. A value of 0xFF there ends the list, and
                // that slot is not decoded.
                int iValue = (((int)subbytes(sValue, iStart, iEnd)[0]) & 0xFF) ;
                if (iValue == 0xFF){
                    bEnd = true;
                }
                if (!bEnd){
                    IrEarRecord aRecord = decodeOneRecord(subbytes(sValue, (i + 1) * 2 , (i + 1) * 2 + 2));
                    aReturn.add(aRecord);
                }else{
                    return aReturn;
                }
            }
            if (bEnd) return aReturn;
                // Runs no times when iFirstRecords is 11 or more. A slot past the end of sValue
                // throws inside the try, which prints the error and returns the records gathered
                // so far.
                for (int i = (iTotalRecords - 1);i>iFirstRecords;i--){
                    int iValue = (((int)subbytes(sValue, (i + 1) * 2, (i + 1) * 2 + 1)[0]) & 0xFF) ;
                    if (iValue == 0xFF){
                        bEnd = true;
                    }
                    if (!bEnd){
                        // A null from decodeOneRecord is still added to the list.
                        IrEarRecord aRecord = decodeOneRecord(subbytes(sValue, (i + 1) * 2 , (i + 1) * 2 + 2));
                        aReturn.add(aRecord);
                    }else{
                        return aReturn;
                    }
                }
                return aReturn;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return aReturn;
    }
    
    
    private IrEarRecord decodeOneRecord(byte[] iByte){
        IrEarRecord aReturn = null;
        // Any length other than 2 gives null; both callers here pass exactly 2 bytes.
        if (iByte.length != 2){
        }else{
            aReturn = new IrEarRecord();
            int iData = 0;
            
            try {
                // Unsigned big-endian 16-bit value in hundredths. The bytes 0x0E, 0x6F give 14 *
                // 256 + 111 = 3695, which divides to 36.95 and rounds half-up to 37.0.
                iData = (((int)iByte[0]) & 0xFF) * 256 + (((int)iByte[1]) & 0xFF);
                BigDecimal aBig = new BigDecimal(iData).divide(new BigDecimal(100));
                aReturn.setThermo(Float.parseFloat(aBig.setScale(1, RoundingMode.HALF_UP).toString())); 
            }catch (Exception ex) {
                ex.printStackTrace();
                // A failed conversion also gives null rather than a partly filled record.
                aReturn = null;
            }
       }
        return aReturn;
    }
    
    /**
     * 整數轉為16進位字串
     * @param raw
     * @return
     */
    public static String getHex(byte raw) {
        final StringBuilder hex = new StringBuilder(2);
        hex.append(HEXES.charAt((raw & 0xF0) >> 4)).append(HEXES.charAt((raw & 0x0F)));        
        return hex.toString();
    }

    /**
     * 位元組轉為16進位字串
     * @param raw
     * @return
     */
    public static String getHex(byte[] raw, int iLength) {
        if (raw != null) {
            // Only raw is checked for null; an iLength above raw.length throws
            // ArrayIndexOutOfBoundsException.
            final StringBuilder hex = new StringBuilder(2 * iLength);
            for (int i=0;i<iLength;i++) {
                hex.append(HEXES.charAt((raw[i] & 0xF0) >> 4)).append(HEXES.charAt((raw[i] & 0x0F)));
            }
            return hex.toString();
        } else {
            return null;
        }
    }

    public static byte[] subbytes(byte[] source, int srcBegin) {
        return subbytes(source, srcBegin, source.length);
    }

    public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
        byte destination[];

        // srcEnd is exclusive, and a srcBegin greater than srcEnd throws
        // NegativeArraySizeException.
        destination = new byte[srcEnd - srcBegin];
        getBytes(source, srcBegin, srcEnd, destination, 0);

        return destination;
    }

    public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte[] destination, int dstBegin) {
        // destination must have room for srcEnd - srcBegin bytes from dstBegin on.
        System.arraycopy(source, srcBegin, destination, dstBegin, srcEnd - srcBegin);
    }    
    
}
