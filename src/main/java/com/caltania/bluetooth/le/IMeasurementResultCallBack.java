/*
 * Receives each parsed blood-pressure reading from BTMeasure's notification handler.
 */
package com.caltania.bluetooth.le;

import com.caltania.data.BPMeasurementInfo;

public interface IMeasurementResultCallBack {

	void OnDataAvailable(BPMeasurementInfo result);

}
