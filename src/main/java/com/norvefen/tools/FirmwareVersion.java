/*
 * Holds one firmware version string through a plain getter and setter.
 */
package com.norvefen.tools;

public class FirmwareVersion {
	private String firmware_info;
	
	public String getVersionInfo() {
		return firmware_info;
	}

	public void setVersionInfo(String sInfo) {
		firmware_info = sInfo;
	}
}
