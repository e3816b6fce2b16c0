/*
 * Holds one booked appointment: hospital, department and doctor, the patient, the fee, the queue
 * number and pickup password, and three timestamps. status is the raw code and status_zh its
 * display text; both are set separately and nothing here keeps them consistent.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

import java.io.Serializable;
import java.util.Date;

//预约挂号记录
public class Reservation implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized records readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String status;//"0"已预约 "1"已退号
	/**
	 * Stored as given, not derived from status, so changing status calls for a matching status_zh.
	 */
	private String status_zh;
	private String hospitalName;
	private String departName;
	private String doctorId;
	private String doctorName;
	private String doctorPhoto;
	private String doctorRank;
	private String patientName;
	private String registerFee;
	private String regNo;//就诊序号
	private String password;//取号密码
	/**
	 * Unlike the time fields of the other booking classes, these are Date objects, so any
	 * formatting happens where they are shown.
	 */
	private Date createDate;//预约时间
	private Date attendDate;//就诊日期
	private Date beginDate;//就诊开始时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_zh() {
		return status_zh;
	}

	public void setStatus_zh(String status_zh) {
		this.status_zh = status_zh;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorPhoto() {
		return doctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		this.doctorPhoto = doctorPhoto;
	}

	public String getDoctorRank() {
		return doctorRank;
	}

	public void setDoctorRank(String doctorRank) {
		this.doctorRank = doctorRank;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getRegisterFee() {
		return registerFee;
	}

	public void setRegisterFee(String registerFee) {
		this.registerFee = registerFee;
	}

	public String getRegNo() {
		return regNo;
	}

	public void setRegNo(String regNo) {
		this.regNo = regNo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getAttendDate() {
		return attendDate;
	}

	public void setAttendDate(Date attendDate) {
		this.attendDate = attendDate;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
}
