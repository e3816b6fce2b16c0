/*
 * Holds paging state for the evaluation list: the requested page, page size, page counts, a
 * pending action flag and a list of entries used to refresh the page. Every member is a plain get
 * or set; no paging math happens here.
 */
package com.zalneno.smartcity.zjg.my12345.homemarking.po;

import java.util.List;

//记录晒单评论页面的基本信息，如每次请求页面的第几页，每页的数量，刷新的信息等
public class EvaluationPageInfo {
	/**
	 * These three paging fields start at -1, meaning not yet set, while the two total counters
	 * below start at 0.
	 */
	private int pageNo = -1;//当前请求的页码 
	private int pageSize = -1;//每页的数据个数
	private int pageCount = -1;//总共的页数
	public static  int ACTION_NONE = 0;//无动作
	public static  int ACTION_CONCERNED = 1;//关注后刷新页面，重新请求晒单第一页数据
	private int action = ACTION_NONE;
	/**
	 * pageCount and TotalPageCount are separate fields, and nothing here keeps them equal.
	 */
	private int TotalNumCount;// 总记录数
	private int TotalPageCount;// 总页数
	
	/**
	 * Stays null until setRefreshEvList is called, so readers must check for null.
	 */
	private List<HomemarkingEvaluation> refreshEvList = null;
	
	public int getTotalNumCount() {
		return TotalNumCount;
	}
	public void setTotalNumCount(int totalNumCount) {
		TotalNumCount = totalNumCount;
	}
	public int getTotalPageCount() {
		return TotalPageCount;
	}
	public void setTotalPageCount(int totalPageCount) {
		TotalPageCount = totalPageCount;
	}
	public List<HomemarkingEvaluation> getRefreshEvList() {
		return refreshEvList;
	}
	public void setRefreshEvList(List<HomemarkingEvaluation> refreshEvList) {
		this.refreshEvList = refreshEvList;
	}
	public int getPageNo() {
		return pageNo;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getPageCount() {
		return pageCount;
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
	public void setAction(int action) {
		this.action = action;
	}
	
	
}
