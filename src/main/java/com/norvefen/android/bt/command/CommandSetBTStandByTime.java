/*
 * Sets the device's Bluetooth standby time with a two-byte binary command, 0x40 followed by the
 * caller's time byte, and waits up to the 800 passed to setTimeout. Only the first reply byte is
 * kept. If that byte is 0x41, the command posts what 2035 with it; a timeout without it posts what
 * 2036. Either path sets bFinished, so isDataTransferingCompleted reports the end.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandSetBTStandByTime extends BTCommands {

    protected static final String TAG = "H&L-BaseLib-BlueTooth";
    protected static final boolean D = true;

    protected int iDataLength = 0;
    protected byte[] byteData = null;
    protected byte[] byteCmd = null;

    /**
     * Private, so an instance cannot be built without a time byte.
     */
    private CommandSetBTStandByTime() {

    }

    public CommandSetBTStandByTime(byte aTime) {

        BTCommand aCmd1 = new BTCommand();

        byteCmd = new byte[2];
        byteCmd[0] = (byte) 0x40;
        // The time byte is passed through unchanged, with no range check.
        byteCmd[1] = aTime;

        if (D)
            Log.i(TAG, "CommandSetBTStandByTime cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));

        aCmd1.setCommandString(byteCmd);
        addCommand(aCmd1);

        setTimeout(800);

        initData();
    }

    private void initData() {
        iDataLength = 0;
        // A one-byte buffer means only the first reply byte is examined; later bytes raise
        // iDataLength but are dropped, so a 0x41 arriving second never completes the command.
        byteData = new byte[1];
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

            // A first byte other than 0x41 leaves the command waiting until handleTimeout.
            if ((byte) iData == (byte) 0x41 && !bFinished) { //if getting response
                if (mCallBackHandler != null) {
                    Message aMessage = mCallBackHandler.obtainMessage(2035, 1, -1);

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

        // bFinished prevents a timeout from being posted after a 0x41 reply has already been
        // reported.
        if (!bFinished) { //if timeout

            if (mCallBackHandler != null) {
                //command timeout
                Message aMessage = mCallBackHandler.obtainMessage(2036, 1, -1);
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
