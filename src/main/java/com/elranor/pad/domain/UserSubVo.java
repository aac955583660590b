/*
 * Serializable holder for one list of string ids; the setter stores the given list reference
 * itself, and the getter returns null until it is set.
 */
package com.elranor.pad.domain;

import java.io.Serializable;
import java.util.List;

public class UserSubVo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private List<String> oneSortIds;

	public List<String> getOneSortIds() {
		return oneSortIds;
	}

	public void setOneSortIds(List<String> oneSortIds) {
		this.oneSortIds = oneSortIds;
	}
}
