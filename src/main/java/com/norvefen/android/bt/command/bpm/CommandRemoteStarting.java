/*
 * Runs a remote-start exchange with a blood-pressure device over Bluetooth. The constructor queues
 * the single byte 0xA0, then getData receives each reply byte and reports progress to the callback
 * handler as Android messages with what codes 2013 to 2020. Nothing past the first reply byte is
 * read unless that byte is 0x50. After it, the stream is cut into packets whose first byte picks
 * their type and length: three bytes normally, ten for type 0x55. Types 0x53, 0x57, 0x67, 0x55 and
 * 0x56 end the exchange by setting bFinished, after which getData ignores input, while each 0x54
 * packet yields a value reported as 2015.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvevo.android.tools.HexToInteger;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BlueToothDeviceConnection;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.util.Arrays;
import java.util.Calendar;

public class CommandRemoteStarting extends BTCommands {
	
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	/**
	 * Counts every byte given to getData. Only the first is kept in byteData, and it decides
	 * whether the rest are parsed.
	 */
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	/**
	 * Position of the current byte inside the current packet. It wraps back to 1 when it passes
	 * the packet length, and that byte then starts a new packet.
	 */
	protected int iRealTimeDataLength = 0;
	protected byte[] byteRealTimeData = null;
	/**
	 * Value built from a 0x54 packet: the second byte supplies the hundreds and the third adds the
	 * rest.
	 */
	protected int iRealTimeValue = 0;
	protected byte[] byteCmd = null;
	protected int iUserZone = 0;
	/**
	 * Type of the packet being read, taken from its first byte. Unknown types leave it at
	 * COMMAND_STATUS_ZERO, and such packets send no message.
	 */
	protected int iCommandStatus = 0;
	/**
	 * STATUS_SKIP marks the current 0x54 packet as bad so that no 2015 message is sent for it. It
	 * is cleared when the next packet starts.
	 */
	protected int iStatus = 0;
	
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_SKIP = 1;
	
	public static final int COMMAND_STATUS_ZERO = 0;
	public static final int COMMAND_STATUS_67 = 67;
	public static final int COMMAND_STATUS_52 = 52;
	public static final int COMMAND_STATUS_53 = 53;
	public static final int COMMAND_STATUS_54 = 54;
	public static final int COMMAND_STATUS_55 = 55;
	public static final int COMMAND_STATUS_56 = 56;
	public static final int COMMAND_STATUS_57 = 57;
	
	/**
	 * When false, 0x54 packets are still parsed, but their 2015 messages are withheld.
	 */
	private boolean bReturnRealTimeMeasurementData = true;

	public CommandRemoteStarting() {
		BTCommand aCmd = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = (byte)0xA0;
		if(D)Log.i(TAG,"CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aCmd.setCommandString(byteCmd);
		addCommand(aCmd);
		setTimeout(0);
		this.initData();
	}
	
	private void initData() {
		iDataLength = 0;
		iRealTimeDataLength = 0;
		byteData = new byte[1];
		// Sized for the longest packet, the ten-byte 0x55 type; three-byte packets use only the
		// first slots.
		byteRealTimeData = new byte[10];
		iRealTimeValue = 0;
	}

	public void setCallBackHandler(Handler aCallBack) {
		mCallBackHandler = aCallBack;
	}
	
	/**
	 * Needs setCallBackHandler called first, because every message here is obtained from
	 * mCallBackHandler.
	 */
	public void getData(int iData) {
		if(!bFinished) {
			iDataLength++;
			// Bytes after the first are parsed only when the first byte was 0x50; otherwise they
			// are counted and dropped.
			if(iDataLength>1) {
				if(byteData[0] == (byte)0x50) {
					iRealTimeDataLength++;
					// Passing the packet length restarts the count at 1 and clears the value, the
					// type and the skip flag. Example: in a three-byte 0x54 packet, the fourth
					// byte arrives with count 4, is reset to 1 and is read as the next packet's
					// type.
					if(iCommandStatus != COMMAND_STATUS_55) {
						if(iRealTimeDataLength>3) {
							iRealTimeDataLength = 1;
							iRealTimeValue = 0;
							iCommandStatus = COMMAND_STATUS_ZERO;
							iStatus = STATUS_NORMAL;
						}
					} else {
						if(iRealTimeDataLength>10) {
							iRealTimeDataLength = 1;
							iRealTimeValue = 0;
							iCommandStatus = COMMAND_STATUS_ZERO;
							iStatus = STATUS_NORMAL;
						}
					}
					byteRealTimeData[iRealTimeDataLength-1] = (byte)iData;
					
					if(iCommandStatus == COMMAND_STATUS_54) {
						if(iRealTimeDataLength == 2) {
							// The hundreds byte may be at most 3; a larger byte marks the packet
							// skipped instead of being parsed.
							if(((byte)iData & 0xFF) > 3) {
								iStatus = STATUS_SKIP;
							} else {
							try {
								// The text that HexToInteger.getHexToString returns for the byte
								// is parsed as a decimal number, so non-digit text throws and
								// marks the packet skipped.
								iRealTimeValue = Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength-1])) * 100;
							} catch (NumberFormatException ne) {
								Log.e(TAG, "not integer", ne);
								iStatus = STATUS_SKIP;
							}
						}} 
						// This runs even for a skipped packet; the skip flag still keeps the
						// packet from being reported.
						if(iRealTimeDataLength == 3) {
							try {
								iRealTimeValue += Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength-1]));
							} catch (NumberFormatException ne) {
								Log.e(TAG, "not integer", ne);
								iStatus = STATUS_SKIP;
							}
						}
						
						// A 0x54 packet is reported only when its third byte is in, it was not
						// skipped, and real-time reporting is on.
						if((iRealTimeDataLength == 3) && (iStatus==STATUS_NORMAL) && bReturnRealTimeMeasurementData){
							Message aMessage = mCallBackHandler.obtainMessage(2015, 1, -1);
				    		Bundle aBundle = new Bundle();
				    		aBundle.putInt("Data", iRealTimeValue);
				    		aBundle.putParcelable("BTInfo",aBTInfo);
				    		aMessage.setData(aBundle);
				    		mCallBackHandler.sendMessage(aMessage);
						}
					}
					
					if(iCommandStatus == COMMAND_STATUS_55) {
						// The full ten-byte packet is handed over as a copy, 0xAB is written back
						// if the link is connected, and the exchange ends.
						if(iRealTimeDataLength == 10) {
							Message aMessage = mCallBackHandler.obtainMessage(2016, 1, -1);
				    		Bundle aBundle = new Bundle();
				    		aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				    		aBundle.putParcelable("BTInfo",aBTInfo);
				    		aMessage.setData(aBundle);
				    		mCallBackHandler.sendMessage(aMessage);
				    		if(aBTChat != null) {
				    			if(aBTChat.getState() == BlueToothDeviceConnection.STATE_CONNECTED) {
				    				byte[] aCmd = new byte[1];
				    				aCmd[0] = (byte)0xAB;
									aBTChat.write(aCmd);
				    			}
				    		}
				    		bFinished = true;
						}
					}
					
					if((iCommandStatus == COMMAND_STATUS_56) && (iRealTimeDataLength == 2)) {
						// arg1 is the packet's second byte as a signed value, so a byte of 0xFF
						// arrives as -1.
						Message aMessage = mCallBackHandler.obtainMessage(2019, (int)byteRealTimeData[1], -1);
			    		Bundle aBundle = new Bundle();
			    		aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
			    		aBundle.putParcelable("BTInfo",aBTInfo);
			    		aMessage.setData(aBundle);
			    		mCallBackHandler.sendMessage(aMessage);
			    		bFinished = true;
					}
					
					// The first byte of each packet picks its type. These checks come after the
					// type blocks above, so those blocks never act on a type byte: a new packet
					// always starts at status zero. Types 0x53, 0x57 and 0x67 are single-byte
					// packets that end the exchange at once.
					if(iRealTimeDataLength == 1) {
						if((byte)iData == 0x53) {
							Message aMessage = mCallBackHandler.obtainMessage(2017, 1, -1);
				    		Bundle aBundle = new Bundle();
				    		aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				    		aBundle.putParcelable("BTInfo",aBTInfo);
				    		aMessage.setData(aBundle);
				    		mCallBackHandler.sendMessage(aMessage);
				    		iCommandStatus = COMMAND_STATUS_53;
				    		bFinished = true;
						} else if((byte)iData == 0x57) {
							iCommandStatus = COMMAND_STATUS_57;
							Message aMessage = mCallBackHandler.obtainMessage(2018, 1, -1);
				    		Bundle aBundle = new Bundle();
				    		aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				    		aBundle.putParcelable("BTInfo",aBTInfo);
				    		aMessage.setData(aBundle);
				    		mCallBackHandler.sendMessage(aMessage);
				    		bFinished = true;
						} else if((byte)iData == 0x67) {
							iCommandStatus = COMMAND_STATUS_67;
							Message aMessage = mCallBackHandler.obtainMessage(2020, 1, -1);
				    		Bundle aBundle = new Bundle();
				    		aBundle.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength));
				    		aBundle.putParcelable("BTInfo",aBTInfo);
				    		aMessage.setData(aBundle);
				    		mCallBackHandler.sendMessage(aMessage);
				    		bFinished = true;
						} else if((byte)iData == 0x56) {
							iCommandStatus = COMMAND_STATUS_56;
						} else if((byte)iData == 0x54) {
							iCommandStatus = COMMAND_STATUS_54;
						} else if((byte)iData == 0x55) {
							iCommandStatus = COMMAND_STATUS_55;
						} else {
							iCommandStatus = COMMAND_STATUS_ZERO;
						}
					}
				}
			}
			
			// The first byte of the reply is handled here. The block above passes it over because
			// the count is still 1. A first byte of 0x50 is announced as 2013 with iUserZone as
			// arg1.
			if(iDataLength == 1) {
				byteData[iDataLength-1] = (byte)iData;
				if(D)Log.i(TAG,"CommandRemoteStarting length="+iDataLength+",data="+iData);
				if(!bFinished) {
					if((byte)iData == 0x50) {
						Message aMessage = mCallBackHandler.obtainMessage(2013, iUserZone, -1);
			    		Bundle aBundle = new Bundle();
			    		aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
			    		aBundle.putParcelable("BTInfo",aBTInfo);
			    		aMessage.setData(aBundle);
			    		mCallBackHandler.sendMessage(aMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Reads indexes 1 to 9, so the array needs at least ten bytes. Any exception, such as from a
	 * short array or a non-digit in the text getHex returns, yields null. A value outside the
	 * range checks at the end also yields null.
	 */
	public static BPRecord getBPRecord(byte[] aReturnValue) {
		BPRecord aReturn = new BPRecord();
		try {
			int iSystolic = -1, iDiastolic = -1, iPulse = -1;
			int iYear = -1, iMonth = -1, iDay = -1;
			int iHour = -1, iMin = -1;
			String sFormatMonth = "", sFormatDay = "", sFormatHour = "", sFormatMin = "";
			int iIHB = -1;
			int iUser = -1;
			
			// byte 2 holds the hundreds digits of systolic and diastolic
			String sSystolic = "";
			sSystolic = BPRawDataParser.getHex(aReturnValue[2]);
			int t_100 = Integer.parseInt(sSystolic.substring(0, 1)) * 100;
			int s_100 = Integer.parseInt(sSystolic.substring(1, 2)) * 100;
			// Byte 3 gives the systolic tens and units, and byte 4 the diastolic ones. Each
			// character of getHex's text is read as one decimal digit.
			sSystolic = BPRawDataParser.getHex(aReturnValue[3]);
			int t_10 = Integer.parseInt(sSystolic.substring(0, 1)) * 10;
			int s_1 =  Integer.parseInt(sSystolic.substring(1, 2));
			
			String sDiastolic = "";
			sDiastolic = BPRawDataParser.getHex(aReturnValue[4]);
			int d_10 = Integer.parseInt(sDiastolic.substring(0, 1)) * 10;
			int d_1 =  Integer.parseInt(sDiastolic.substring(1, 2));

			Calendar aCal = Calendar.getInstance();			
			// The year is not in the data, so the current calendar year is used. It must lie
			// between 2010 and 2050 for the record to be kept.
			iYear = aCal.get(Calendar.YEAR);
			iMonth = aReturnValue[7]&0x0F;
			if(iMonth<10) {
				sFormatMonth = "0"+iMonth;
			} else {
				sFormatMonth = ""+iMonth;
			}
			iDay = aReturnValue[8]&0x1F;
			if(iDay<10) {
				sFormatDay = "0"+iDay; 
			} else {
				sFormatDay = ""+iDay;
			}
			// Byte 9 holds a 12-hour clock: the low nibble is the hour and bit 7 marks the
			// afternoon. Example: 0x83 gives 3+12 = 15, 0x8C stays 12, and 0x0C becomes 0.
			iHour = aReturnValue[9]&0x0F;
			if((aReturnValue[9]&0x80)==0) {
				if(iHour==12) {
					iHour = 0;
				}
			} else if((aReturnValue[9]&0x80)==0x80) {
				if(iHour==12) {
					iHour = 12;
				} else {
					iHour = iHour + 12;
				}
			}
			
			if(iHour<10) {
				sFormatHour = "0"+iHour;
			} else {
				sFormatHour = ""+iHour;
			}
			// Minutes take the whole of byte 1 unsigned, so a value above 60 rejects the record
			// below.
			iMin = aReturnValue[1]&0xFF;
			if(iMin<10) {
				sFormatMin = "0"+iMin; 
			} else {
				sFormatMin = ""+iMin;
			}
			
			// The high nibble of byte 6 is the user number. Only 1 to 3 are kept; anything else
			// leaves -1, stored as the text "-1".
			int iHex = (aReturnValue[6]>>4)&0x0F;
			if(iHex==1) {
				iUser = 1;
			} else if(iHex==2) {
				iUser = 2;
			} else if(iHex==3) {
				iUser = 3;
			}
			
			// The low bit of byte 6 is the IHB flag.
			iIHB = aReturnValue[6] & 0x01;

			iPulse = aReturnValue[5] & 0xFF;
			iSystolic = t_100 + t_10 + s_1;
			iDiastolic = s_100 + d_10 + d_1;
			
			// The date is the year followed by a two-digit month and day with no separators; the
			// time is HH:mm.
			aReturn.setDate(""+iYear + sFormatMonth + sFormatDay);
			aReturn.setTime(sFormatHour+":"+sFormatMin);
			aReturn.setIHB(iIHB);
			aReturn.setUserID(""+iUser);
			aReturn.setPulse(iPulse);
			aReturn.setSystolic(iSystolic);
			aReturn.setDiastolic(iDiastolic);
			
			// The record is filled first and then dropped if any value is out of range. The bounds
			// are inclusive, so an hour of 24 or a minute of 60 still passes.
			if((iHour<0)||(iHour>24)) {
				aReturn = null;
			} else if((iMin<0)||(iMin>60)){
				aReturn = null;
			} else if((iYear<2010)||(iYear>2050)){
				aReturn = null;
			} else if((iMonth<0)||(iMonth>12)){
				aReturn = null;
			} else if((iDay<0)||(iDay>31)){
				aReturn = null;
			} else if( (iSystolic<70)||(iSystolic>250)){
				aReturn = null;
			} else if((iDiastolic<40)||(iDiastolic>150)){	
				aReturn = null;
			} 
		} catch(Exception e) {
			aReturn = null;
		}
		return aReturn;
	}

	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	public void setBTInfo(BTInfo aInfo) {
		this.aBTInfo = aInfo;
	}
	
	public BTInfo getBTInfo() {
		return this.aBTInfo;
	}

	/**
	 * Reports 2014 only if no packet has ended the exchange, then marks it finished so that later
	 * bytes are ignored.
	 */
	public void handleTimeout() {
		if(!bFinished) {
			Message aMessage = mCallBackHandler.obtainMessage(2014, 1, -1);
			Bundle aBundle = new Bundle();
			aBundle.putParcelable("BTInfo",aBTInfo);
			aMessage.setData(aBundle);
			mCallBackHandler.sendMessage(aMessage);
			bFinished = true;
		}
	}

	/**
	 * Given a CommandRemoteStop while the link is connected, this writes the stop command's first
	 * command bytes straight to the link. Any other object is ignored.
	 */
	@Override
	public void handleException(Object aExceptionObject) {
		if(aExceptionObject instanceof CommandRemoteStop) {
			if(aBTChat != null) {
				if(aBTChat.getState() == BlueToothDeviceConnection.STATE_CONNECTED) {
					CommandRemoteStop aCmd = (CommandRemoteStop)aExceptionObject;
					BTCommand aCommand = aCmd.getCommandList().get(0);
					byte[] aCmdToWrite = aCommand.getCommandString();
					aBTChat.write(aCmdToWrite);
				}
			}
		}
	}
	
	/**
	 * Takes effect from the next completed 0x54 packet.
	 */
	public void setReturnRealTimeMeasurementData(boolean bYesNo) {
		bReturnRealTimeMeasurementData = bYesNo;
	}
}
