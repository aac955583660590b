/*
 * Pairs an int status with an hour kept as a string, and only stores and returns them.
 */
package com.elranor.pad.domain;

public class PushPauseDto {
	private int status;
	private String hour;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
