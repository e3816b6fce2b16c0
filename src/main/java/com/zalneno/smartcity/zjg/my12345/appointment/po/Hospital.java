/*
 * Plain holder for one hospital's id, name, picture address, level and telephone, all kept as
 * strings exactly as set, with no parsing or checks.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

//医院
public class Hospital {
	private String hospitalId;
	private String hospitalName;
	private String photo;//图片地址
	private String level;//等级
	/**
	 * Kept as text, so leading zeros and separators survive.
	 */
	private String telephone;

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
