/*
 * Serializable pair of a content id and a MovieVo list, both set only by the constructor; the list
 * reference is kept as given.
 */
package com.elranor.pad.domain;

import java.io.Serializable;
import java.util.List;

public class MovieDetailList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String contentId;
	private List<MovieVo> list;

	public MovieDetailList(String contentId, List<MovieVo> list) {
		this.contentId = contentId;
		this.list = list;
	}
}
