/*
 * Decodes a 17-byte body-composition packet into a record, and offers imperial height and weight
 * conversions and a BMI computed from the stored height and weight. calculateWTRecord reads fixed
 * byte offsets and fills the fields through the setters; the getters for inches, pounds and BMI
 * derive their values on each call.
 */
package com.norvefen.tools.wt.hl620;

import com.norvefen.tools.WDecimal;

public class WTRecord {
	public static final int MALE = 1;
	public static final int FEMALE = 0;
	private int iUser;		//用户
	private int iGender;	//性别
	private int iAge;		//年龄
	private int iHeightCM;	//身高（CM）
	private float fWeightKG;	//体重（KG）
	private float fBodyFat;	//身体脂肪率
	private int iBMR;			//基础代谢率
	private float fMR;			//脏器代谢率
	private float fMuscleRatio;	//肌肉率
	private float fBoneWeight;	//骨重
	
	/**
	 * Bytes 0 and 5 are not read. Two-byte fields are big-endian (high*256+low), and a field whose
	 * bytes are all 0xff means no value and is stored as 0. Most values are divided by 10 to one
	 * decimal, e.g. weight bytes 0x02,0x9E give 670, so 67.0 kg.
	 */
	public static WTRecord calculateWTRecord(byte[] value) throws Exception {
		if(value.length != 17) {
			throw new Exception("data format error");
		}
		WTRecord rcd = new WTRecord();
		// The stored user number is one more than the raw byte, so raw 0 becomes user 1.
		rcd.setUser((value[1]&0xff) + 1);
		rcd.setGender(value[2]&0xff);
		rcd.setAge(value[3]&0xff);
		//身高
		if((value[4]&0xff) == 0xff) {
			rcd.setHeightCM(0);
		}
		else {
			rcd.setHeightCM(value[4]&0xff);
		}
		rcd.setWeightKG((float)WDecimal.divide((value[6]&0xff)*256+(value[7]&0xff), 10, 1));
		//身体脂肪率
		if((value[8]&0xff) == 0xff && (value[9]&0xff) == 0xff) {
			rcd.setBodyFat(0);
		}
		else {
			rcd.setBodyFat((float)WDecimal.divide((value[8]&0xff)*256+(value[9]&0xff), 10, 1));
		}
		//基础代谢率
		if((value[10]&0xff) == 0xff && (value[11]&0xff) == 0xff) {
			rcd.setBMR(0);
		}
		else {
			// Unlike the other two-byte fields, this value is kept as an integer without dividing
			// by 10.
			rcd.setBMR((value[10]&0xff)*256+(value[11]&0xff));
		}
		//脏器代谢率
		if((value[12]&0xff) == 0xff && (value[13]&0xff) == 0xff) {
			rcd.setMR(0);
		}
		else {
			rcd.setMR((float)WDecimal.divide((value[12]&0xff)*256+(value[13]&0xff), 10, 1));
		}
		//肌肉率
		if((value[14]&0xff) == 0xff && (value[15]&0xff) == 0xff) {
			rcd.setMuscleRatio(0);
		}
		else {
			rcd.setMuscleRatio((float)WDecimal.divide((value[14]&0xff)*256+(value[15]&0xff), 10, 1));
		}
		//骨重
		if((value[16]&0xff) == 0xff) {
			rcd.setBoneWeight(0);
		}
		else {
			// Bone weight is a single byte divided by 10, e.g. 28 gives 2.8.
			rcd.setBoneWeight((float)WDecimal.divide(value[16]&0xff, 10, 1));
		}
		
		return rcd;
	}
	public int getUser() {
		return iUser;
	}
	public void setUser(int user) {
		this.iUser = user;
	}
	public int getGender() {
		return iGender;
	}
	public void setGender(int iGender) {
		this.iGender = iGender;
	}
	public int getAge() {
		return iAge;
	}
	public void setAge(int iAge) {
		this.iAge = iAge;
	}
	public int getHeightCM() {
		return iHeightCM;
	}
	public void setHeightCM(int iCM) {
		// 0xff counts as no value and leaves the current height unchanged.
		if(iCM != 0xff) {
			iHeightCM = iCM;
		}
	}
	public float getHeightInch() {
		return (float)WDecimal.divide(iHeightCM, 2.54, 2);
	}
	public void setHeightInch(float fInch) {
		// The cast truncates, e.g. 70.0 inches gives 177.8 and is stored as 177 cm.
		iHeightCM = (int)(fInch * 2.54);
	}
	public float getWeightKG() {
		return fWeightKG;
	}
	public void setWeightKG(float weightKG) {
		this.fWeightKG = weightKG;
	}
	public float getWeightLBS() {
		// Divides by 0.454 kg per pound at scale 2, e.g. 67.0 kg gives 147.58.
		return (float)WDecimal.divide(fWeightKG, 0.454, 2);
	}
	public void setWeightLBS(float weightLBS) {
		this.fWeightKG = (float)(weightLBS * 0.454);
	}
	public float getBodyFat() {
		return fBodyFat;
	}
	public void setBodyFat(float fBodyFat) {
		this.fBodyFat = fBodyFat;
	}
	public int getBMR() {
		return iBMR;
	}
	public void setBMR(int iBMR) {
		this.iBMR = iBMR;
	}
	public float getMR() {
		return fMR;
	}
	public void setMR(float fMR) {
		this.fMR = fMR;
	}
	public float getMuscleRatio() {
		return fMuscleRatio;
	}
	public void setMuscleRatio(float fMuscleRatio) {
		this.fMuscleRatio = fMuscleRatio;
	}
	public float getBoneWeight() {
		return fBoneWeight;
	}
	public void setBoneWeight(float fBoneWeight) {
		this.fBoneWeight = fBoneWeight;
	}
	
	/**
	 * Returns 0 unless both height and weight are positive; each height factor is taken in metres
	 * at scale 2 first, e.g. 170 cm and 67.0 kg give 1.70*1.70 = 2.89 and 67.0/2.89 = 23.18.
	 */
	public float getBMI() {
		float fBMI = 0;
		if(getHeightCM() > 0 && getWeightKG() > 0) {
			double dHeight = WDecimal.divide(getHeightCM(), 100, 2)*WDecimal.divide(getHeightCM(), 100, 2);
			fBMI = (float)WDecimal.divide(getWeightKG(), dHeight, 2);
		}
		return fBMI;
	}
}
