/*
 * Classifies a device from substrings of its name, and carries the resulting type code through
 * Android parcels as a single int.
 */
package com.norvefen.android;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceType implements Parcelable {

	public static final int BPM = 1;
	public static final int BGM = 2;
	public static final int WS = 3;
	public static final int BPM_OR_BGM = 4;
	public static final int NONE = 99;

	private int iDeviceType;

	/**
	 * The match ignores case, and the first test that matches wins, so "BPWS-1" is BPM because
	 * "BP" is tested before "WS". KNV and HL620 names also map to WS. A null or unmatched name
	 * gives NONE.
	 */
	public static int checkDeviceType(String sDeviceName) {
		int iDType = NONE;
		if (sDeviceName != null) {
			if (sDeviceName.toUpperCase().indexOf("BP") != -1) {
				iDType = BPM;
			} else if (sDeviceName.toUpperCase().indexOf("BG") != -1) {
				iDType = BGM;
			} else if (sDeviceName.toUpperCase().indexOf("WS") != -1) {
				iDType = WS;
			} else if (sDeviceName.toUpperCase().indexOf("KNV") != -1) {
				iDType = WS;
			} else if (sDeviceName.toUpperCase().indexOf("HL620") != -1) {
				iDType = WS;
			} else if (sDeviceName.toUpperCase().indexOf("DAILYCHEK") != -1) {
				iDType = BPM_OR_BGM;
			} else if (sDeviceName.toUpperCase().indexOf("HOMEDICS") != -1) {
				iDType = BPM_OR_BGM;
			}
		}
		return iDType;
	}

	/**
	 * @return the iDeviceType
	 */
	public int getDeviceType() {
		return iDeviceType;
	}

	/**
	 * @param iDeviceType
	 *            the iDeviceType to set
	 */
	public void setDeviceType(int iDeviceType) {
		this.iDeviceType = iDeviceType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the type int, so readFromParcel must read exactly one int back at the same
		// position.
		dest.writeInt(iDeviceType);
	}

	/**
	 * Rebuilds an instance through the no-argument constructor and then readFromParcel, so both
	 * sides of the parcel must stay in step.
	 */
	public static final Parcelable.Creator<DeviceType> CREATOR = new Parcelable.Creator<DeviceType>() {
		@Override
		public DeviceType createFromParcel(Parcel in) {
			DeviceType deviceType = new DeviceType();
			deviceType.readFromParcel(in);
			return deviceType;
		}

		@Override
		public DeviceType[] newArray(int size) {
			return new DeviceType[size];
		}
	};

	public void readFromParcel(Parcel in) {
		iDeviceType = in.readInt();
	}

}
