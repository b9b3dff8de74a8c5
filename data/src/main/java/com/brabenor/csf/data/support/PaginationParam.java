/*
 * A mutable bean for page and sort settings that request types extend; setters store values as
 * given, with no checks or defaults.
 */
package com.brabenor.csf.data.support;

/**
 * 
 * @Description: 分页及排序参数（current从1开始，count为每页条数，sortKey为排序字段，sortDesc为true时降序）
 */
public class PaginationParam {

	/**
	 * Integer rather than int, so an unset value stays null instead of 0.
	 */
	private Integer current;

	private Integer count;

	private String sortKey;

	/**
	 * A primitive, so it reads false when never set.
	 */
	private boolean sortDesc;

	public Integer getCurrent() {
		return current;
	}

	public void setCurrent(Integer current) {
		this.current = current;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isSortDesc() {
		return sortDesc;
	}

	public void setSortDesc(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}

}
