/*
 * Names four device protocols with ids 0 to 3, maps a MAC address to a protocol, and tests whether
 * an address fits a protocol.
 */
package com.dortano.protocols;

public enum ProtocolVersion {
	//SN70 脉轮:1.0协议
	WL_1(0),
	//微糖协议
    WL_WEIXIN(1),
    //微糖BLE协议
    TRIVIDIA_BLE(2),
    //脉轮:2.0协议
    WL_WEIXIN_BLE(3);
	
	private int id;
	ProtocolVersion(int i) {
		id = i;
	}

	public int getId() {
		return id;
	}

	/**
	 * WL_1 matches only addresses starting 00:0E:0B, case-sensitive. WL_WEIXIN never matches, and
	 * both BLE protocols match any address.
	 */
	public static boolean paserDeviceType(ProtocolVersion pv, String macAddress) {
		boolean isMatch = false;
		switch (pv.getId()) {
			case 0:
				isMatch = macAddress.matches("00:0E:0B.*");
				break;
			case 1:
				isMatch = false;
				break;
			case 2:
				isMatch = true;
				break;
			case 3:
				isMatch = true;
				break;
		}
		return isMatch;
	}

	public static ProtocolVersion parseMacAddress(String mac) {
		// The prefix is uppercased first, so 9c:35:83:... yields TRIVIDIA_BLE. Any unlisted prefix
		// falls back to WL_WEIXIN, and a string shorter than 8 characters throws.
		String macinfo = mac.substring(0, 8).toUpperCase();
		if ("00:0E:0B".equals(macinfo)) {
			return WL_WEIXIN_BLE;
		} else if ("00:0E:0B".equals(macinfo)) {
			return WL_WEIXIN;
		} else if ("9C:35:83".equals(macinfo)) {
			return TRIVIDIA_BLE;
		}
		return WL_WEIXIN;
	}
}
