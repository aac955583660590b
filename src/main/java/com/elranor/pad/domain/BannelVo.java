/*
 * Serializable home banner record of content id, integer type, name and image URL; GalleryAdapter
 * shows only imageUrl.
 */
package com.elranor.pad.domain;

import java.io.Serializable;

public class BannelVo implements Serializable {
	/**
	 * Keeps the Java serialization id fixed at 1L instead of letting it derive from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;
	private String contentId;
	private Integer type;
	private String name;
	private String imageUrl;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
