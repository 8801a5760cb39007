/*
 * Holds one blood-pressure measurement result: a flag that picks success or failure, the systolic,
 * diastolic and pulse readings, and a note, with toString printing the readings on success and the
 * note on failure.
 */
package com.caltania.data;

public class BPMeasurementInfo {
    private int meas_flag;    //1:success;2:failure
    private int sbp_value;
    private int dbp_value;
    private int pulse_value;
    private String note;         //FAILURE;
    public final static int MEAS_SUCCESS = 1;
    public final static int MEAS_FAILURE = 2;

    public void setMeasFlag(int flag) { this.meas_flag = flag; }

    public void setSbpValue(int value) { this.sbp_value = value; }

    public void setDbpValue(int value) { this.dbp_value = value; }

    public void setPulseValue(int value) { this.pulse_value = value; }

    public void setNote(String note) { this.note = note; }

    public int getMeasFlag() { return this.meas_flag; }

    public int getSbpValue() { return this.sbp_value; }

    public int getDbpValue() { return this.dbp_value; }

    public int getPulseValue() { return this.pulse_value; }

    public String getNote() { return this.note; }

    public String toString() {
        StringBuilder strBuilder = new StringBuilder("Measure result:");
        // Only flag values 1 and 2 add text, so an unset flag (the int default 0) or any other
        // value yields just "Measure result:".
        if (MEAS_SUCCESS == meas_flag) {
            strBuilder.append("success [").append(this.meas_flag).append("] ")
                .append("systolic pressure:[").append(this.sbp_value).append("] ")
                .append("diastolic pressure:[").append(this.dbp_value).append("] ")
                .append("pulse:[").append(this.pulse_value).append("]") ;
        }
        // A failure line prints only the note; with no note set it reads "failure:null".
        if (MEAS_FAILURE == meas_flag) {
            strBuilder.append("failure:").append(this.note);
        }
        return strBuilder.toString();
    }
}
