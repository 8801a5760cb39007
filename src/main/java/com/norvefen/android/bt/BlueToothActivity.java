/*
 * An abstract Android activity base that runs a Bluetooth session: it discovers devices, connects
 * to them, sends a record-fetch command chosen by device type, checks the returned data, and
 * reports each stage to the subclass through abstract status callbacks. Control moves through
 * three Handler classes. serviceHandler receives discovery results and starts connections,
 * connectionHandler reports link events, and commandReturnDataHandler parses BP or BG records or a
 * WT record and chooses between success, no data and format error. Connections live in a static
 * map shared by all instances, and most result paths end by stopping and clearing them. Subclasses
 * must call init before starting communication, and must set the user zone before BP data arrives.
 */
package com.norvefen.android.bt;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvevo.android.tools.ByteUtils;
import com.galvevo.android.tools.HexToInteger;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.command.CommandGetDeviceRecords;
import com.norvefen.android.wt.hl620.bt.command.CommandGetWTRecord;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.wt.hl620.WTRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class BlueToothActivity extends Activity{
	
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	
	/**
	 * Static and set by init to the last instance that ran it. The WT result path uses it as the
	 * dialog context, so init must run before that message arrives.
	 */
	protected static Activity aActivity = null;
	
	protected boolean bRun = false; 
	/**
	 * Set true only after a completed transfer. While it is true, later link loss or connection
	 * failure messages no longer reach statusConnectionLost or statusConnectionFail. init resets
	 * it.
	 */
	protected boolean bFinish = false;
	
	protected abstract void statusDataFormatError();
	protected abstract void statusNoData();
	protected abstract void statusTimeOut();
	protected abstract void statusTransferingData();
	protected abstract void statusFinish(int iType);
	protected abstract void statusGetConnectedBTDeviceMacAddress(String sDeviceAddress);
	public abstract void statusConnectionLost();
	protected abstract void statusDeviceConnected();
	protected abstract void statusDetectingBTDevice();
	protected abstract void statusDeviceFound(String sDeviceName);
	protected abstract void statusConnecting();
	protected abstract void statusDeviceNotFound();
	protected abstract void statusConnectionFail();
	
    public static int STATUS_FINISH_DATA_FORMAT_ERROR = 9999;
    public static int STATUS_FINISH_OK = 8888;
    public static int STATUS_TRANSFERING_DATA = 7777;
    public static int STATUS_FINISH_OK_BUT_NO_DATA = 6666;
    public static int STATUS_FINISH_TIMEOUT = 5555;
    
    /**
     * This map is static and shared by every subclass instance. Both variants of
     * getOnlineDeviceList fill it, so clearConnectionHashMap stops their connections.
     */
    private static HashMap<String, BlueToothDeviceConnection> aHashMapBTConnection = new HashMap<String, BlueToothDeviceConnection>();
    /**
     * Static, and holds the most recently created connection. The list variant of
     * getOnlineDeviceList overwrites it once per device, so after that loop it refers to the last
     * device.
     */
    private static BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
	protected String mConnectedDeviceName = null;
    protected String mConnectedDeviceAddress = null;
	protected BlueToothCommunication aBlueToothCommunication = null;
	private Vector<String> aFilter = null;
	/**
	 * The handlers replace this initial 4096-byte buffer with the array received in each result
	 * bundle, so its contents always come from the latest message.
	 */
	protected byte[] byteData = new byte [4096];
	
	/**
	 * This must run before any other method here that uses aBlueToothCommunication, which stays
	 * null until now. The context, the service handler and the discovery mode are set before
	 * communication starts, so the first messages already reach serviceHandler.
	 */
	protected void init(){
		aActivity = this;
		aBlueToothCommunication = BlueToothCommunication.getInstance();
		aBlueToothCommunication.setContext(getApplicationContext());
		aBlueToothCommunication.setHandler(new serviceHandler());
		aBlueToothCommunication.setDiscoveryMode(BlueToothCommunication.DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY);
		bFinish = false;
	}

	/**
	 * Device names are matched against the filter. Discovery results come back later as a message
	 * to serviceHandler, not as a return value.
	 */
	public void startBlueToothCommunication(Vector<String> aBTDeviceFilter){
		aFilter = aBTDeviceFilter;
		// When communication is already running, only discovery restarts, using the new filter.
		if(!aBlueToothCommunication.isRunning()){
			aBlueToothCommunication.setBlueToothDeviceNameFilter(aBTDeviceFilter);
			try{
				aBlueToothCommunication.startCommunication();	
				statusDetectingBTDevice();
			}
			catch(Exception ex){
				ex.printStackTrace();
				// When startCommunication throws, statusDetectingBTDevice is skipped and only the
				// failure is reported.
				statusConnectionFail();
			}		
		}else{
			aBlueToothCommunication.setBlueToothDeviceNameFilter(aBTDeviceFilter);
			aBlueToothCommunication.doDiscovery();
		}		
	}
	
	/**
	 * Reads BlueToothCommunication.getInstance() rather than the field set by init, and stops it
	 * only while it reports running.
	 */
	public void stopBlueToothCommunication(){
		if(BlueToothCommunication.getInstance().isRunning()){
			BlueToothCommunication.getInstance().stopCommunication();
		}		
	}
	
	/**
	 * @return whether the Bluetooth communication is running.
	 */
	protected boolean isBTCommunicationRunning(){
		return aBlueToothCommunication.isRunning();
	}
	
	/**
	 * Unlike stopBlueToothCommunication, this stops without first checking isRunning.
	 */
	protected void stopBTCommunication(){
		aBlueToothCommunication.stopCommunication();		
	}
	
	protected void startBTCommunication(BTInfo sBTinfo){	
		// Discovery is cancelled before connecting, as Android advises, because an ongoing scan
		// slows connection attempts.
		aBlueToothCommunication.cancelDiscovery();
		statusDetectingBTDevice();
        getOnlineDeviceList(sBTinfo);
	}
	
	/**
	 * Connects to one known device and sends the fetch command that matches its type. Progress and
	 * results arrive later through connectionHandler and commandReturnDataHandler.
	 */
	private void getOnlineDeviceList(BTInfo sBTinfo){
		// Clearing first stops any earlier connections, so the map holds only this device.
		clearConnectionHashMap();
		try{	
			aCurrentBlueToothDeviceConnection = new BlueToothDeviceConnection(sBTinfo);
			// The connection is added to the map before connect, so the handlers and
			// clearConnectionHashMap can reach it by address as soon as events arrive.
			aHashMapBTConnection.put(sBTinfo.getDeviceAddress(), aCurrentBlueToothDeviceConnection);
	        // The handler is attached before connect, so no link event from this connection is
	        // missed.
	        aCurrentBlueToothDeviceConnection.setHandler(new connectionHandler());
	        aCurrentBlueToothDeviceConnection.setForceSyncDeviceTime(false);
	        Log.d(TAG,"bluetooth address = " + sBTinfo.getDeviceAddress());
	        
	        mConnectedDeviceName = sBTinfo.getDeviceName();
            mConnectedDeviceAddress = sBTinfo.getDeviceAddress();
	        
        	statusDeviceFound(sBTinfo.getDeviceName());        	
        	aCurrentBlueToothDeviceConnection.connect();			
        	// Type 3 gets CommandGetWTRecord and types 1, 2 and 4 get CommandGetDeviceRecords. Any
        	// other type is connected but sent no command.
        	if(DeviceType.checkDeviceType(sBTinfo.getDeviceName()) == 3){
				CommandGetWTRecord aCommandGetWTRecord = new CommandGetWTRecord();
				aCommandGetWTRecord.setCallBackHandler(new commandReturnDataHandler());
				aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandGetWTRecord);
			}else if((DeviceType.checkDeviceType(sBTinfo.getDeviceName()) == 1) ||
					 (DeviceType.checkDeviceType(sBTinfo.getDeviceName()) == 2) ||
					 (DeviceType.checkDeviceType(sBTinfo.getDeviceName()) == 4)){				
				
				CommandGetDeviceRecords aBTCommand = new CommandGetDeviceRecords();
				aBTCommand.setCallBackHandler(new commandReturnDataHandler());
				aCurrentBlueToothDeviceConnection.sendBTCommand(aBTCommand);	
			}
        	// Reported after the command is queued, and also when no command matched. An exception
        	// earlier in the try skips it.
        	statusConnecting();	
		}catch(Exception ex){
			Log.e(TAG, String.valueOf(ex.getMessage()));
			ex.printStackTrace();
			// Any exception from creating, connecting or sending reports statusConnectionFail
			// instead of statusConnecting.
			statusConnectionFail();
		}
	}
	
	/**
	 * Connects to every device in the discovery result. Unlike the single-device variant, it does
	 * not call setForceSyncDeviceTime.
	 */
	private void getOnlineDeviceList(ArrayList<BTInfo> aOnlineDeviceList){	
		clearConnectionHashMap();
		if(aOnlineDeviceList.size() > 0){
			for(BTInfo aInfo : aOnlineDeviceList){			
				try{	
					Log.i(TAG,"connect to device = " + aInfo.getDeviceName() + ",address=" + aInfo.getDeviceAddress());
					aHashMapBTConnection.put(aInfo.getDeviceAddress(), new BlueToothDeviceConnection(aInfo));	        
			        // The current connection and the connected name and address are overwritten on
			        // each pass. After the loop they describe the last device in the list.
			        aCurrentBlueToothDeviceConnection = aHashMapBTConnection.get(aInfo.getDeviceAddress());
			        aCurrentBlueToothDeviceConnection.setHandler(new connectionHandler());
			        
			        mConnectedDeviceName = aInfo.getDeviceName();
		            mConnectedDeviceAddress = aInfo.getDeviceAddress();
		            
		        	statusDeviceFound(aInfo.getDeviceName());        	
		        	aCurrentBlueToothDeviceConnection.connect();			
		        	if(DeviceType.checkDeviceType(aInfo.getDeviceName()) == 3){
						CommandGetWTRecord aCommandGetWTRecord = new CommandGetWTRecord();
						aCommandGetWTRecord.setCallBackHandler(new commandReturnDataHandler());
						aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandGetWTRecord);
					}else if((DeviceType.checkDeviceType(aInfo.getDeviceName()) == 1) ||
							 (DeviceType.checkDeviceType(aInfo.getDeviceName()) == 2) ||
							 (DeviceType.checkDeviceType(aInfo.getDeviceName()) == 4)){				
						
						CommandGetDeviceRecords aBTCommand = new CommandGetDeviceRecords();
						aBTCommand.setCallBackHandler(new commandReturnDataHandler());
						aCurrentBlueToothDeviceConnection.sendBTCommand(aBTCommand);	
					}		        		        
				}catch(Exception ex){
					Log.e(TAG, String.valueOf(ex.getMessage()));
					ex.printStackTrace();
				}
				// This sits outside the try, so statusConnecting runs once per device, including
				// devices whose setup threw.
				statusConnecting();	
			}					
		}
		else{
			// An empty discovery result reports statusDeviceNotFound and opens no connection.
			statusDeviceNotFound();
		}
	}
	
	public final class serviceHandler extends Handler {
        private Bundle aBundle = null;
        public ArrayList<BTInfo> aOnlineDeviceList;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10001:
            	Log.i(TAG, "START_COMMUNICATION...");
                break;
            case 10002:
            	Log.i(TAG, "STOP_COMMUNICATION...");
                break;
            // The bundle must hold the list under ONLINE_DEVICE_LIST. A missing entry leaves the
            // field null, and the size log then throws. The previous list is emptied before it is
            // replaced.
            case 1004:
                aBundle = msg.getData();
            	if (aOnlineDeviceList != null){
            		aOnlineDeviceList.clear();
            		aOnlineDeviceList = null;
                }
            	aOnlineDeviceList = (ArrayList<BTInfo>)aBundle.get("ONLINE_DEVICE_LIST");
            	Log.i(TAG, "online device list size=" + aOnlineDeviceList.size());
                                
                getOnlineDeviceList(aOnlineDeviceList);        				                        	         	
                break;
            case 1006:
            	Log.i(TAG, "BLUETOOTH_NOT_ENABLE!");          	
                break;
            // Stops and clears all connections, then reports that no device was found.
            case 1007:                     	
            	clearConnectionHashMap(); 
            	
            	statusDeviceNotFound();      		
                break;
            }
        }
    }
	
	
	public class connectionHandler extends Handler {
		Bundle aBundle = null;
		BTInfo aInfo = null;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages 9 and 10 must carry a BTInfo parcelable. Its address is used only for
                // the log, and clearConnectionHashMap stops every connection, not just this one.
                case 9:{
                	aBundle = msg.getData();
        			aInfo = (BTInfo)aBundle.getParcelable("BTInfo");
        			Log.i(TAG, "HashMap connection = " + aHashMapBTConnection.get(aInfo.getDeviceAddress()));
        			clearConnectionHashMap();
        			if(!bFinish){
        				statusConnectionLost();
        			}
                    break;
                }
                case 10:{       
                	aBundle = msg.getData();
        			aInfo = (BTInfo)aBundle.getParcelable("BTInfo");
        			Log.i(TAG, "HashMap connection = " + aHashMapBTConnection.get(aInfo.getDeviceAddress()));
        			clearConnectionHashMap();
        			if(!bFinish){
        				statusConnectionFail();
        			}
                    break;
                }
                // The MAC address is reported before statusDeviceConnected, so the subclass
                // already knows the address when it handles the connected state.
                case 12:
                	Log.i(TAG, "device Connected!");
    				aBundle = msg.getData();
    				aInfo = (BTInfo)aBundle.getParcelable("BTInfo");
    				
    				statusGetConnectedBTDeviceMacAddress(aInfo.getDeviceAddress());    				    			
    				statusDeviceConnected();
    				    				
                    break;
            }
        }
    }
	
	/**
	 * A new instance is attached to each command sent. Its fields hold the latest message data and
	 * dialog.
	 */
	public class commandReturnDataHandler extends Handler{
		Bundle aBundle = null;
		BTInfo aInfo = null;
		int iData = 0;
		android.app.AlertDialog alertDialog = null;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    switch (msg.arg1) {
                    case 1001:
                    	aBundle = msg.getData();
            			aInfo = (BTInfo)aBundle.getParcelable("BTInfo");
                    	// The received array replaces the shared byteData field. The header is
                    	// parsed from its start, and a null header leads to a format error below.
                    	byteData = aBundle.getByteArray("Data");      
                    	Object aHeader = CommandGetDeviceRecords.parseHeaderHexData(byteData);
                    	Object aValues = null;
                    	if(aHeader != null){
                    		if (aHeader instanceof BPHeader) {
            					Log.i(TAG, "mem type = " + ((BPHeader)aHeader).getMemType());
            					((BPHeader) aHeader).setCurrentUser(iUserZone);
            					// The header was just tagged with iUserZone, which is 0 unless
            					// setUserZone ran. The values are taken from offset 40, with
            					// byteData.length - 8 as the second bound.
            					BPRawDataParser aBPRawDataParser = BPRawDataParser.getInstance();
            					try {
            						aValues = aBPRawDataParser.parseValuesHexData((BPHeader)aHeader, ByteUtils.subbytes(byteData, 40, byteData.length - 8));
            					} catch(DataFormatException e){
            						// aValues stays null here, so the null branch below also runs
            						// statusDataFormatError.
            						Log.e(TAG,e.getErrorMessage());
            						statusDataFormatError();
            					}catch (Exception e) {      						
            					} 
            				} else if(aHeader instanceof BGHeader) {
            					BGHeader aBGHeader = (BGHeader)aHeader;
            					BGRawDataParser aBGRawDataParser = BGRawDataParser.getInstance();
            					try {
            						// The second bound is 40 plus six per record. For example, a
            						// header with 10 records gives subbytes(byteData, 40, 100).
            						aValues = aBGRawDataParser.parseValuesHexData((BGHeader)aHeader, ByteUtils.subbytes(byteData, 40, (40+aBGHeader.getRecords()*6)));
            					}catch(DataFormatException e){
            						// A BG parse error is only logged here. aValues stays null, so
            						// the error is reported by the null branch below.
            						Log.e(TAG,e.getErrorMessage());
            					}           					 
            				} else {
            					Log.e(TAG,"header is not bp or bg");
            					statusDataFormatError();
            					// This break, like the others inside this inner switch, leaves
            					// only the arg1 switch. Execution still reaches
            					// clearConnectionHashMap.
            					break;
            				}
                    		Log.i(TAG, "aValues = " + aValues); 
            				if(aValues != null){
            					if(aValues instanceof BPValues){
            						Log.i(TAG, "get personfull(iUserZone) = " + ((BPHeader)aHeader).getPersonFull(iUserZone) + ",person index=" + ((BPHeader)aHeader).getPersonIndex(iUserZone) + ",mem type=" + ((BPHeader)aHeader).getMemType());
                    				// A zone that is not full and has index 0 is reported as a
                    				// format error only if records were parsed. A full zone must hold exactly
                    				// the maximum for its memory type; otherwise the count must
                    				// equal the person index.
                    				if(aHeader == null || ((BPHeader)aHeader).getMemType() == 0){
                    					statusDataFormatError();
                    					break;
                    				}else if(!((BPHeader)aHeader).getPersonFull(iUserZone) && (((BPHeader)aHeader).getPersonIndex(iUserZone)) == 0 && ((BPValues)aValues).getRecordList().size() != 0){
                    					statusDataFormatError();
                    					break;
                    				}else{
                    					if(((BPHeader)aHeader).getPersonFull(iUserZone)){
                    						if(((BPValues)aValues).getRecordList().size() != BPRawDataParser.getInstance().getMaxRecordByMemType(((BPHeader)aHeader).getMemType())){
                    							statusDataFormatError();
                    							break;
                    						}
                    					}else{
                    						// For example, a zone that is not full with person
                    						// index 5 passes with 5 parsed records and fails with
                    						// 4.
                    						if(((BPValues)aValues).getRecordList().size() != ((BPHeader)aHeader).getPersonIndex(iUserZone)){
                    							statusDataFormatError();
                    							break;
                    						}
                    					}                    		        				
                    	        		Log.i(TAG, "get size = " + ((BPValues)aValues).getRecordList().size());                    	
                    	        		// An empty list can only reach here from a zone that is
                    	        		// not full with index 0, or from a full zone whose memory
                    	        		// type has a maximum of 0. bFinish stays false on this
                    	        		// path.
                    	        		if(((BPValues)aValues).getRecordList().size() == 0){
                    	        			Log.i(TAG, "STATUS_FINISH_OK_BUT_NO_DATA");
                    	        			statusNoData();              	
                    	        		}else{
                    	        			Log.i(TAG, "STATUS_FINISH_OK");
                    	        			
                    	        			// bFinish is set before the callback, so a link drop
                    	        			// after a successful transfer is not reported as
                    	        			// connection lost. statusFinish takes 1 for BP, 2 for
                    	        			// BG and 3 for WT.
                    	        			bFinish = true;
                        	        		statusFinish(1);                	        			
                    	        		}
                    				}                    			
            					}else if(aValues instanceof BGValues){
            						// The BG record count must equal the header's record count.
            						// For example, a header of 10 with 9 parsed records is a
            						// format error.
            						if(((BGValues)aValues).getRecordList().size() != ((BGHeader)aHeader).getRecords()){
            							statusDataFormatError();
            							break;
            						}else{
            							if(((BGValues)aValues).getRecordList().size() == 0){
            								statusNoData();
            							}else{
            								bFinish = true;
            								statusFinish(2);      	        							
            							}
            						}
            					}else{
            						statusDataFormatError();
            					}
            				}
            				else{
            					statusDataFormatError();
            				}
                    	}
                    	else{
        					statusDataFormatError();
        				}
                        break;
                    }
                    // Every 2001 message, whatever arg1 is and whichever check fails, ends here
                    // and stops all connections.
                    clearConnectionHashMap();
                    break;
                // Messages 6 and 2041 both report a timeout and leave the connections open.
                case 6:
                	statusTimeOut();
                	break;
                case 1010:    	
            		statusTransferingData();     		
                	break;
                // The WT result is shown in a dialog and logged. Every outcome then stops all
                // connections.
                case 2039:				
    				aBundle = msg.getData();
    				aInfo = (BTInfo)aBundle.getParcelable("BTInfo");
                	byteData = aBundle.getByteArray("Data");
                	// The dialog is created before parsing and uses the static aActivity as its
                	// context. It is shown only when a record is parsed.
                	alertDialog = new android.app.AlertDialog.Builder(aActivity).create();
                	try{
                		Log.i(TAG, "byte data=" + HexToInteger.getHexToString(byteData));
                		WTRecord aWTRecord = CommandGetWTRecord.getWTRecord(byteData);  
                		alertDialog.setTitle("Measurement Data fetched!");             		
                		// The listener does nothing. The dialog cannot be cancelled, so only this
                		// button, which dismisses by default, closes it.
                		alertDialog.setButton("OK!", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}                			
                		});
                		alertDialog.setCancelable(false);
                		if(aWTRecord != null){
                			String sGender;
                			// A gender value of 0 shows as F, and any other value shows as M.
                			if(aWTRecord.getGender() == 0){
                				sGender = "F";
                			}else{
                				sGender = "M";
                			}
                			alertDialog.setMessage("User : " + aWTRecord.getUser() + "\n" + "Age : " + aWTRecord.getAge() +  "\n" +
                					"Height : " + aWTRecord.getHeightCM() + " cm" + "\n" + "Gender : " + sGender + "\n" + "Weight : " + 
                					aWTRecord.getWeightKG() + " kg" + "\n" + "BodyFat : " + aWTRecord.getBodyFat() + " %" + "\n" + 
                					"BMR  :" + aWTRecord.getBMR() + " Kcal" + "\n" + "MR : " + aWTRecord.getMR() + " %" + "\n" + 
                					"MuscelRation : " + aWTRecord.getMuscleRatio() + " %" + "\n" + "BoneWeight : " + aWTRecord.getBoneWeight() + " kg" + "\n" + 
                					"BMI:" + aWTRecord.getBMI());        
                			
                			alertDialog.show();
                			
                			Log.i(TAG, "User : " + aWTRecord.getUser() + "\n" + "Age : " + aWTRecord.getAge() +  "\n" +
                					"Height : " + aWTRecord.getHeightCM() + " cm" + "\n" + "Gender : " + sGender + "\n" + "Weight : " + 
                					aWTRecord.getWeightKG() + " kg" + "\n" + "BodyFat : " + aWTRecord.getBodyFat() + " %" + "\n" + 
                					"BMR  :" + aWTRecord.getBMR() + " Kcal" + "\n" + "MR : " + aWTRecord.getMR() + " %" + "\n" + 
                					"MuscelRation : " + aWTRecord.getMuscleRatio() + " %" + "\n" + "BoneWeight : " + aWTRecord.getBoneWeight() + " kg" + "\n" + 
                					"BMI:" + aWTRecord.getBMI());
                			bFinish = true;
                			statusFinish(3);            			
                		}
                		else{
                			// Here bFinish is set even when there is no data, so later link loss
                			// goes unreported. The BP and BG no-data paths leave bFinish
                			// unchanged.
                			bFinish = true;
                			statusNoData();
                		}
                		                                    			
                	}catch(Exception ex){
                		ex.printStackTrace();
                		// A parse or dialog exception reports a format error, and the connections
                		// are still cleared below.
                		statusDataFormatError();
                	}     		                	
                	clearConnectionHashMap();
                	break;
                // Only logs and clears the connections. No status callback reaches the subclass.
                case 2040:
            		Log.i(TAG, "Get real time data fail!");
            		
            		clearConnectionHashMap();
            		break;
                case 2041:
                	statusTimeOut();
                	break;
            }
        }
	}
	
	protected void forResume(){
		
	}
	
	/**
	 * The lifecycle overrides only log. None of them stops the Bluetooth session or clears the
	 * connections.
	 */
	@Override
    public synchronized void onPause() {
        super.onPause();
        Log.e(TAG, "- ON PAUSE -");
    }

	@Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "-- ON STOP --");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
        finish();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
	private void clearData(){
		bRun = false;
		byteData = null;
		bFinish = false;
		byteData = new byte[3500];
	}
	
	/**
	 * Defaults to 0. The BP path reads it for the header's current user and for the person full
	 * and index checks, so setUserZone must run before BP data arrives.
	 */
	private int iUserZone;
	protected void setUserZone(int iZone){
		iUserZone = iZone;
	}
	
	/**
	 * Static, so it stops connections opened by any instance of any subclass.
	 */
	private static void clearConnectionHashMap(){
		if(aHashMapBTConnection != null){
			// Each outer pass walks every entry again. Entries are removed only by the final
			// clear, after all passes.
			for(int i=0; i<aHashMapBTConnection.size(); i++){
				Iterator iter = aHashMapBTConnection.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry entry = (Map.Entry) iter.next();	
				    // Only connections that report connected are stopped. The rest are just
				    // dropped by the clear below.
				    if(aHashMapBTConnection.get((String)entry.getKey()).isConnected()){
	        			aHashMapBTConnection.get((String)entry.getKey()).stop();
	        		} 
				}
			}
			aHashMapBTConnection.clear();
		}
	}
}
