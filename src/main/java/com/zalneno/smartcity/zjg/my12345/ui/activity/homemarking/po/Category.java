/*
 * Serializable holder for one category, so it can travel in an Intent or a Bundle. It carries the
 * display text, a code, a has-children flag and a list of sub-category names, each with a plain
 * getter and setter and no checks.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po;

import java.io.Serializable;
import java.util.List;

/**
 * 分类
 */
public class Category implements Serializable {

	private String SelectText;// 分类名称
	private String SelectCode;// 分类Id
	/**
	 * Kept as a String rather than a boolean, so callers decide which values mean that
	 * sub-categories exist.
	 */
	private String HasChild;// 是否包含子分类
	/**
	 * Stored and returned by reference, not copied.
	 */
	private List<String> subCategoryList;// 子分类列表

	public String getSelectText() {
		return SelectText;
	}

	public void setSelectText(String selectText) {
		SelectText = selectText;
	}

	public String getSelectCode() {
		return SelectCode;
	}

	public void setSelectCode(String selectCode) {
		SelectCode = selectCode;
	}

	public String getHasChild() {
		return HasChild;
	}

	public void setHasChild(String hasChild) {
		HasChild = hasChild;
	}

	public List<String> getSubCategoryList() {
		return subCategoryList;
	}

	public void setSubCategoryList(List<String> subCategoryList) {
		this.subCategoryList = subCategoryList;
	}

}
