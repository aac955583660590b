/*
 * Plain bean for user fields: four strings, one int and one Integer, each accessed only through
 * its getter and setter, with no checks or conversion.
 */
package com.elranor.pad.domain;

public class UserVo {
	private String userId;
	/**
	 * The password is kept as a plain string, exactly as set.
	 */
	private String password;
	private String userSystemId;
	private String groupCode;
	/**
	 * As a primitive, chargeType starts at 0, while deviceSign starts null; unboxing an unset
	 * getDeviceSign() result into an int throws NullPointerException.
	 */
	private int chargeType;
	private Integer deviceSign;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserSystemId() {
		return userSystemId;
	}

	public void setUserSystemId(String userSystemId) {
		this.userSystemId = userSystemId;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public Integer getDeviceSign() {
		return deviceSign;
	}

	public void setDeviceSign(Integer deviceSign) {
		this.deviceSign = deviceSign;
	}
}
