/*
 * Assembles replies from a Bluetooth device one byte at a time and passes each complete frame to
 * the callback Handler. getData stores each byte in an 18-byte buffer and checks its value and
 * position. A 0x56 first byte, or a five-byte frame led by 0x33 whose second byte is above 9, is
 * sent as what 2040. A frame with 0x55 as its sixth byte is sent as what 2039 once it reaches
 * seventeen bytes. handleTimeout sends what 2041 and sets bFinished; after that, getData still
 * stores bytes but sends nothing.
 */
package com.norvefen.android.wt.hl620.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.wt.hl620.WTRecord;

import java.util.Arrays;

public class CommandGetWTRecord extends BTCommands {

    /** debug */
    protected static final boolean D = true;
    
    protected static final String TAG  = "H&L-BaseLib-BlueTooth";
    
    /** Cmd Status */
    private int iCommandStatus;
    
    /**
     * These values are held in iCommandStatus. A 0x33 first byte or a 0x55 sixth byte sets it and
     * nothing clears it, so it carries into later frames.
     */
    public final static int COMMAND_STATUS_33 = 33;

    public final static int COMMAND_STATUS_55 = 55;

    /** 回傳的資料長度 */
    protected int iDataLength = 0;
    
    /** 回傳的資料 */
    protected byte byteData[] = null;

    protected byte[] byteCmd = null;

    public CommandGetWTRecord() {
        super();
        if (D) Log.i(TAG, "CommandGetWTRecord cmd = null");
        setTimeout(60000);
        initData();
    }

    /**
     * The longest frame sent is 17 bytes, so the 18-byte buffer leaves one spare slot before the
     * count wraps.
     */
    private void initData(){
        iDataLength = 0;
        //收到的資料放在這
        byteData = new byte[18];
    }

    @Override
    public void setCallBackHandler(Handler aCallBack) {
        mCallBackHandler = aCallBack;
    }

    /**
     * 轉換從 藍芽 傳來的資料
     *
     * @param iData
     *            資料
     */
    @Override
    public void getData(int iData) {
        // Once 18 bytes are held without a frame being sent, the count starts again from the next byte.
        if (iDataLength >= byteData.length){
            iDataLength = 0;
        }
        // iDataLength is the 1-based position of the current byte within the frame.
        iDataLength++;

        if (iDataLength <= byteData.length){
            byteData[iDataLength - 1] = (byte)iData;

            if (bFinished == false){
                if ( (byte) iData == (byte)0x56 && iDataLength == 1){
                    //傳來 0x56
                    if (mCallBackHandler != null){
                        // A leading 0x56 is sent at once as a one-byte frame.
                        Message aMessage = mCallBackHandler.obtainMessage(2040, 1, -1);
                        Bundle aBundle = new Bundle();
                        aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
                        aBundle.putParcelable("BTInfo", aBTInfo);
                        aMessage.setData(aBundle);
                        mCallBackHandler.sendMessage(aMessage);
                        // The count is reset only when a handler is set, so without one the next
                        // byte is counted as position 2. The reset also keeps the checks below
                        // from firing on this byte, because they need position 5 or 17.
                        iDataLength = 0;
                    }
                }else if ( (byte) iData == (byte)0x033 && iDataLength == 1){
                    //傳來 0x33
                    iCommandStatus = COMMAND_STATUS_33;
                }else if ( (byte) iData == (byte) 0x55 && iDataLength == 6 ){
                    //傳來 0x55
                    iCommandStatus = COMMAND_STATUS_55;
                }

                // Example: 33 0A 01 02 03 is sent on its fifth byte because 0x0A is 10. With 0x05
                // as the second byte nothing is sent at five, and a 0x55 sixth byte then switches
                // the status so the frame goes out at seventeen bytes.
                if (iCommandStatus == COMMAND_STATUS_33 && iDataLength == 5 && (byteData[1] & 0xFF) > 9){
                    if (mCallBackHandler != null){
                        Message aMessage = mCallBackHandler.obtainMessage(2040, 1, -1);
                        Bundle aBundle = new Bundle();
                        aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
                        aBundle.putParcelable("BTInfo", aBTInfo);
                        aMessage.setData(aBundle);
                        mCallBackHandler.sendMessage(aMessage);
                        iDataLength = 0;
                    }
                }else if (iCommandStatus == COMMAND_STATUS_55 && iDataLength == (17)){
                    if (mCallBackHandler != null){
                        Message aMessage = mCallBackHandler.obtainMessage(2039, 1, -1);
                        Bundle aBundle = new Bundle();
                        aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
                        aBundle.putParcelable("BTInfo", aBTInfo);
                        aMessage.setData(aBundle);
                        mCallBackHandler.sendMessage(aMessage);
                        iDataLength = 0;
                    }
                }
            }

        }
    }

    public static WTRecord getWTRecord(byte[] aReturnValue) throws Exception{
        // Passes a frame's bytes to WTRecord.calculateWTRecord; any exception from it reaches the
        // caller.
        WTRecord aRecord = WTRecord.calculateWTRecord(aReturnValue);
        return aRecord;
    }

    /**
     * 已完成
     * @return
     */
    @Override
    public boolean isDataTransferingCompleted(){
        // In this class, only handleTimeout sets it to true.
        return bFinished;
    }

    @Override
    public void setBTInfo(BTInfo aInfo) {
        aBTInfo = aInfo;
    }

    @Override
    public BTInfo getBTInfo() {
        return aBTInfo;
    }

    @Override
    public void handleTimeout() {
        // The guard stops a second timeout from sending again. bFinished is set even without a
        // handler, and that also stops getData from sending frames.
        if (bFinished == false){
            if (mCallBackHandler != null){
                Message aMessage = mCallBackHandler.obtainMessage(2041, 1, -1);
                Bundle aBundle = new Bundle();
                aBundle.putParcelable("BTInfo", aBTInfo);
                aMessage.setData(aBundle);
                mCallBackHandler.sendMessage(aMessage);
            }
            bFinished = true;
        }
    }

    @Override
    public void handleException(Object aExceptionObject) {
    }

}
