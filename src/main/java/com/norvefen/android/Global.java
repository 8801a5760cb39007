/*
 * Holds one version string constant for use elsewhere.
 */
package com.norvefen.android;

public class Global {
	public final static String VERSION = "2.51";
}
