/*
 * One page of a paged result: the items of type T plus order, orderBy, page number, page size,
 * total pages and total results.
 */
package com.elranor.pad.domain;

import java.util.List;

public class PageVo<T> {
	private String order;
	private String orderBy;
	/**
	 * Stored as given; nothing here checks pageNo against totalPage or the item count against
	 * pageSize.
	 */
	private List<T> pageItems;
	/**
	 * All counters are ints that read 0 when unset.
	 */
	private int pageNo;
	private int pageSize;
	private int totalPage;
	private int totalResult;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<T> getPageItems() {
		return pageItems;
	}

	public void setPageItems(List<T> pageItems) {
		this.pageItems = pageItems;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalResult() {
		return totalResult;
	}

	public void setTotalResult(int totalResult) {
		this.totalResult = totalResult;
	}
}
