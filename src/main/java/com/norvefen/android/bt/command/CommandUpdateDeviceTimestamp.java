/*
 * Sets the device clock to the phone's current local time with a seven-byte binary command: 0xA1,
 * then year minus 2000, month, day, hour, minute and second, one byte each. The time is captured
 * when the object is constructed, not when it is sent. Up to five reply bytes are kept. The first
 * 0x66 among them finishes the command with what 2005 and the bytes so far, while a timeout before
 * that posts what 2006.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;
import java.util.Calendar;

public class CommandUpdateDeviceTimestamp extends BTCommands {

    protected static final String TAG = "H&L-BaseLib-BlueTooth";
    protected static final boolean D = true;

    protected int iDataLength = 0;
    protected byte[] byteData = null;
    protected byte[] byteCmd = null;

    /**
     * This command is used to update device calendar
     */
    public CommandUpdateDeviceTimestamp() {

        BTCommand aCmd1 = new BTCommand();

        byteCmd = new byte[7];

        byteCmd[0] = (byte) 0xA1;

        // Calendar.getInstance uses the default time zone, so the device receives local wall-clock
        // time.
        Calendar aCalendar = Calendar.getInstance();
        // The year is sent as its offset from 2000; the cast keeps only the low eight bits, so
        // offsets above 127 read as negative signed bytes.
        byteCmd[1] = (byte) (aCalendar.get(Calendar.YEAR) - 2000);
        // Calendar.MONTH counts from 0, so adding 1 sends January as 1 and December as 12.
        byteCmd[2] = (byte) (aCalendar.get(Calendar.MONTH) + 1);
        byteCmd[3] = (byte) aCalendar.get(Calendar.DAY_OF_MONTH);
        byteCmd[4] = (byte) aCalendar.get(Calendar.HOUR_OF_DAY);
        byteCmd[5] = (byte) aCalendar.get(Calendar.MINUTE);
        byteCmd[6] = (byte) aCalendar.get(Calendar.SECOND);

        if (D)
            Log.i(TAG, "CommandUpdateDeviceTimestamp cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));

        aCmd1.setCommandString(byteCmd);
        addCommand(aCmd1);

        setTimeout(3000);

        initData();
    }

    private void initData() {
        iDataLength = 0;
        // Five slots, so a 0x66 must arrive within the first five reply bytes; bytes after the
        // fifth are counted but ignored, which leaves the command to time out.
        byteData = new byte[5];
    }

    @Override
    public void setCallBackHandler(Handler aCallBack) {
        mCallBackHandler = aCallBack;
    }

    @Override
    public void getData(int iData) {

        iDataLength++;

        if (iDataLength <= byteData.length) {
            byteData[iDataLength - 1] = (byte) iData;

            // Any earlier non-0x66 bytes are kept and sent along, e.g. a reply of 0x01 then 0x66
            // posts both bytes.
            if ((byte) iData == (byte) 0x66 && !bFinished) { //if getting response
                if (mCallBackHandler != null) {
                    Message aMessage = mCallBackHandler.obtainMessage(2005, 1, -1);

                    Bundle aBundle = new Bundle();
                    aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
                    aBundle.putParcelable("BTInfo", this.aBTInfo);

                    aMessage.setData(aBundle);

                    mCallBackHandler.sendMessage(aMessage);
                }

                bFinished = true;

            }
        }

    }

    @Override
    public boolean isDataTransferingCompleted() {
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

        // Skipped once a 0x66 reply has set bFinished, so only one of 2005 and 2006 is posted.
        if (!bFinished) { //if timeout

            if (mCallBackHandler != null) {
                //command timeout
                Message aMessage = mCallBackHandler.obtainMessage(2006, 1, -1);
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
