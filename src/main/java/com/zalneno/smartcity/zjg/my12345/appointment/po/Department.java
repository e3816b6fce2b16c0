/*
 * Holds one department: id, name, the parent's name as text rather than a link, and a list of
 * child departments, which makes the data a tree; there is no logic, and DeptListAdapter shows
 * getDepartName per row.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

import java.util.List;

//科室；一级科室带下级科室
public class Department {
	private String departId;
	private String departName;
	private String parentName;//上级科室名称
	private List<Department> subDepts;

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public List<Department> getSubDepts() {
		return subDepts;
	}

	public void setSubDepts(List<Department> subDepts) {
		this.subDepts = subDepts;
	}
}
