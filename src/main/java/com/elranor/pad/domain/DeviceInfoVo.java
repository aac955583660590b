/*
 * Device record with two ints (chargeType, state) and five strings covering the fee and the
 * download file name, speed, bytes and point; it only stores and returns them.
 */
package com.elranor.pad.domain;

public class DeviceInfoVo {
	/**
	 * The int fields read 0 when never set.
	 */
	private int chargeType;
	private String usefee;
	private int state;
	private String downFileName;
	private String downSpeed;
	/**
	 * Byte and point values are strings, so a caller that needs numbers must parse them.
	 */
	private String downFileByte;
	private String downFilePoint;

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public String getUsefee() {
		return usefee;
	}

	public void setUsefee(String usefee) {
		this.usefee = usefee;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDownFileName() {
		return downFileName;
	}

	public void setDownFileName(String downFileName) {
		this.downFileName = downFileName;
	}

	public String getDownSpeed() {
		return downSpeed;
	}

	public void setDownSpeed(String downSpeed) {
		this.downSpeed = downSpeed;
	}

	public String getDownFileByte() {
		return downFileByte;
	}

	public void setDownFileByte(String downFileByte) {
		this.downFileByte = downFileByte;
	}

	public String getDownFilePoint() {
		return downFilePoint;
	}

	public void setDownFilePoint(String downFilePoint) {
		this.downFilePoint = downFilePoint;
	}
}
