package com.norvefen.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Name and MAC address of one Bluetooth device. It travels in handler bundles under "BTInfo" and
 * in the "ONLINE_DEVICE_LIST" array list.
 */
public class BTInfo implements Parcelable {

	private String sDeviceName;
	private String sDeviceAddress;

	public String getDeviceName() {
		return sDeviceName;
	}

	public void setDeviceName(String sDeviceName) {
		this.sDeviceName = sDeviceName;
	}

	public String getDeviceAddress() {
		return sDeviceAddress;
	}

	public void setDeviceAddress(String sDeviceAddress) {
		this.sDeviceAddress = sDeviceAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the fields back in this order.
		dest.writeString(sDeviceName);
		dest.writeString(sDeviceAddress);
	}

	public static final Parcelable.Creator<BTInfo> CREATOR = new Parcelable.Creator<BTInfo>() {
		@Override
		public BTInfo createFromParcel(Parcel in) {
			BTInfo aInfo = new BTInfo();
			aInfo.sDeviceName = in.readString();
			aInfo.sDeviceAddress = in.readString();
			return aInfo;
		}

		@Override
		public BTInfo[] newArray(int size) {
			return new BTInfo[size];
		}
	};
}
