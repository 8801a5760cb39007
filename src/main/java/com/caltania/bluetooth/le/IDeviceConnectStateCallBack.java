package com.caltania.bluetooth.le;

/**
 * define call back to return device connection state changes.
 * 
 */
public interface IDeviceConnectStateCallBack {

	/**
	 * state is a BTMeasure constant, 0, 1 or 2. A disconnect arrives as 0.
	 */
	void onConnectStateChange(int state);

}
