/*
 * Checked exception that only carries a message.
 */
package com.norvefen.android.bpm;

public class NoBTCommandException extends Exception {
	public NoBTCommandException(String sss) { super(sss); };

}
