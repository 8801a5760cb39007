package com.norvefen.tools;

/**
* 數據格式異常
* Data format error exception
*/
public class DataFormatException extends Exception {
	private String sError = "";
	/**
	 * constructor
	 * @param s The string of error message
	*/
	public DataFormatException(String s) {
		// The message is held only in this field and is read back through getErrorMessage.
		sError = s;
	}
	
	/**
	 * Set the Error Message to be used in the exception
	 * @param s The string of error message
	*/
	public void setErrorMessage(String s) {
		sError = s;
	}
	/**
	 * Return the Error Message
	*/
	public String getErrorMessage() {
		return sError;
	}

}
