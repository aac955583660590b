/*
 * Carries a success flag and a message; FeedFragment counts a request as successful only when it
 * gets a non-null StatusCode whose isSuccess() is true.
 */
package com.elranor.pad.domain;

public class StatusCode {
	private boolean success;
	private String msg;

	public StatusCode() {
	}

	public StatusCode(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
