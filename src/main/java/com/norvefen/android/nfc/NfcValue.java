/*
 * Reads tag headers through raw NFC transceive calls, and adds hex-formatting and array-slicing
 * helpers. getHeaderObject(TagTechnology) picks the NfcV or NfcA reader by tag type. Each reader
 * sends a fixed frame, checks the reply, cuts out the header bytes and passes them to
 * HeadDataParser. Every tag method catches its own exceptions and prints them, so a failed
 * exchange and an unrecognised reply both come back as null. The one instance holds no state, and
 * the static helpers need no instance.
 */
package com.norvefen.android.nfc;

import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import com.galvevo.android.tools.ByteUtils;
import com.norvefen.tools.HeadDataParser;

public class NfcValue {
    
	/** debug */
	protected static final boolean D = true;
	
	protected static final String TAG  = "H&L-BaseLib-NFC";

	static final byte[] ISO_4_CMD_RATS = { (byte)0xe0, (byte)0x80};
	
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static NfcValue aInstance = null;

    /**
     * Indexed by a nibble value from 0 to 15 to give its hex digit.
     */
    static final String HEXES = "0123456789ABCDEF";  

    private NfcValue(){

    }

    public static NfcValue getInstance() {
        if (aInstance == null){
            aInstance = new NfcValue();
        }
        return aInstance;
    }
    
    /**
     * Reads the first bytes of the NfcV tag header.
     * @param aTag
     * @return the four header bytes, or null
     */
    public byte[] getNfcVFirstBlockData(NfcV aTag) {
    	// Stays null unless the reply starts with a 0x00 status byte, which is dropped so the
    	// slice starts at index 1.
    	byte[] aReturn = null;
        try {
        	byte [] ReadSigleBlockCommand = {
            		0x0A,
            		0x23, 
            		(byte) 0x00, 
            		(byte) 0x00, 
            		(byte) 0x07 //7 block
        	 };
        	byte[] response = aTag.transceive(ReadSigleBlockCommand);
        	// An empty reply makes response[0] throw, and the catch below turns that into a null
        	// result.
        	if (response != null && response[0] == 0x00){
	            if (D) Log.i(TAG, "detect nfc header");
	            if (D) Log.i(TAG, "fist byte = " + NfcValue.getHexToString(ByteUtils.subbytes(response, 1 , 5)));
	            aReturn = ByteUtils.subbytes(response, 1 , 5);
        	}
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    	
    	return aReturn;
    }

    public Object getHeaderObject(NfcV aTag) {
    	Object aReturn = null;
        try {
        	byte [] ReadSigleBlockCommand = {
            		0x0A,
            		0x23, 
            		(byte) 0x00, 
            		(byte) 0x00, 
            		(byte) 0x07 //7 block
        	 };
        	byte[] response = aTag.transceive(ReadSigleBlockCommand);
        	if (response != null && response[0] == 0x00){
	            if (D) Log.i(TAG, "detect nfc header");
	            if (D) Log.i(TAG, "fist byte = " + NfcValue.getHexToString(ByteUtils.subbytes(response, 1 , 5)));
	            // The parser gets the slice from index 1 up to 33, the 32 bytes after the status
	            // byte, not the short slice that is logged.
	            aReturn = HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(response, 1 , (32+1)));
        	}
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return aReturn;
    }
    
    public void writeNfcVOneBlockData(NfcV aTag, byte[] BlockAddress, byte[] data) {
    	try {
        	// Two leading bytes, then BlockAddress[0], BlockAddress[1] and the first four data
        	// bytes. Shorter arrays throw inside the try, so nothing is sent. The tag's reply is
        	// discarded.
        	byte [] ReadSigleBlockCommand = {
        			0x0a, 0x21, BlockAddress[0], BlockAddress[1], data[0], data[1], data[2], data[3]
        	 };
        	aTag.transceive(ReadSigleBlockCommand);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Only NfcV and NfcA are handled; any other TagTechnology gives null.
     */
    public Object getHeaderObject(TagTechnology aTag) {
    	Object aReturn = null;
    	if (aTag instanceof NfcV){
            aReturn = getHeaderObject((NfcV) aTag);
    	}else if (aTag instanceof NfcA) {
    		aReturn = getHeaderObject((NfcA) aTag);
    	}
    	
    	return aReturn;
    }
    
    public Object getHeaderObject(NfcA aTag) {
    	Object aReturn = null;
        try {
        	byte[] ReadSigleBlockCommand = new byte[] {
                   (byte) 0x51,
                   0x00 
                    };
        	
        	// This first reply is discarded; only the second exchange's reply is checked and
        	// parsed.
        	aTag.transceive(ReadSigleBlockCommand);
        	byte[] response = aTag.transceive(ReadSigleBlockCommand);
            Log.i(TAG, "Run Get Header,response size = " + response.length);
            // a valid header is 64 bytes long and does not start with NAK (0xB2)
        	if ( (response == null || response.length != (8 * 8)) || (response != null && response[0] == (byte)0xB2) ||(response == null || response.length <= 0)){
            }else{
	            if (D) Log.i(TAG, "detect nfc header");
	            if (D) Log.d(TAG, "NfcA header string = " + getHexToString(response));
	            // Of the 64 accepted bytes, only the slice from 0 up to 32 reaches the parser.
	            aReturn = HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(response, 0 , 32));
        	}
        }catch (Exception ex) {
            ex.printStackTrace();
        }
		return aReturn;
    }
    
    
    /**
     * 整數轉為16進位字串
     * @param raw
     * @return
     */
    public static String getHexToString(byte raw) {
        final StringBuilder hex = new StringBuilder(2);
        // Masking before shifting removes the sign extension added when the byte becomes an int.
        // For (byte)0xA5, the int 0xFFFFFFA5 & 0xF0 gives 0xA0, and >> 4 gives 10, which is 'A'.
        // The low nibble 5 gives '5', so the result is "A5".
        hex.append(HEXES.charAt((raw & 0xF0) >> 4)).append(HEXES.charAt((raw & 0x0F)));        
        return hex.toString();
    }

    /**
     * 位元組轉為16進位字串
     * @param raw
     * @return
     */
    public static String getHexToString(byte[] raw) {
        if (raw != null) {
            // Two characters per byte, so an empty array returns "".
            final StringBuilder hex = new StringBuilder(2 * raw.length);
            for (final byte b : raw) {
                hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
            }
            return hex.toString();
        } else {
            return null;
        }
    }
    
    /**
     * 剪取陣列
     * @param data
     * @param pos
     * @param length
     * @return
     */
    public static final byte[] copy(byte[] data, int pos, int length) {
        // Copies length bytes starting at pos. If pos + length runs past the end of data, it
        // throws IndexOutOfBoundsException; a negative length throws NegativeArraySizeException.
        byte[] transplant = new byte[length];
        System.arraycopy(data, pos, transplant, 0, length);
        return transplant;
    }
    
}
