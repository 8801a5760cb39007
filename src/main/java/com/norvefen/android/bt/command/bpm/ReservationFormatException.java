/*
 * Checked exception thrown by CommandTimeReservation when it rejects the slot number or the
 * reservation time.
 */
package com.norvefen.android.bt.command.bpm;

public class ReservationFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReservationFormatException() {
      super("reservation time format error");
   }

}
