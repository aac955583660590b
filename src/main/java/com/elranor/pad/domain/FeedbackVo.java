/*
 * One feedback entry: id, time string, description, two int codes for resolution state and
 * feedback type, and a content id.
 */
package com.elranor.pad.domain;

public class FeedbackVo {
	private String id;
	/**
	 * The time is kept as received, as a string; nothing here parses or orders it.
	 */
	private String feedbackTime;
	private String feedbackDescription;
	/**
	 * Both int codes default to 0 when never set, so 0 cannot be told apart from a missing value.
	 */
	private int resolutionState;
	private int feedbackType;
	private String contentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFeedbackTime() {
		return feedbackTime;
	}

	public void setFeedbackTime(String feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	public String getFeedbackDescription() {
		return feedbackDescription;
	}

	public void setFeedbackDescription(String feedbackDescription) {
		this.feedbackDescription = feedbackDescription;
	}

	public int getResolutionState() {
		return resolutionState;
	}

	public void setResolutionState(int resolutionState) {
		this.resolutionState = resolutionState;
	}

	public int getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(int feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
}
