/*
 * Checked exception that only carries a message.
 */
package com.norvefen.android.bpm;

public class WrongUserException extends Exception {
	public WrongUserException(String sss) { super(sss); };

}
