/*
 * Paging state for the help-post list plus the posts fetched on the latest call. Its values start
 * at -1 until set.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.po;

import java.util.List;

//记录求助列表的分页信息：当前页码、每页数量、总数及本次取到的求助
public class MicroSlightPageInfo {
	/**
	 * Public, static and not final, so any code can change it.
	 */
	public static int ACTION_CONCERNED = 1;//关注列表：每条求助都已关注
	/**
	 * pageSize and pageCount have setters but no getters here.
	 */
	private int pageNo = -1;
	private int pageSize = -1;
	private int pageCount = -1;
	/**
	 * Has no setter in this class and defaults to 0, which differs from ACTION_CONCERNED.
	 */
	private int action;
	private List<Microcosmic> refreshMoList = null;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getAction() {
		return action;
	}

	public List<Microcosmic> getRefreshMoList() {
		return refreshMoList;
	}

	public void setRefreshMoList(List<Microcosmic> refreshMoList) {
		this.refreshMoList = refreshMoList;
	}
}
