/*
 * Holds one doctor's profile and schedule. The schedule exists twice, as JSON text in
 * workInfoListJson and as HospitalWorkInfo objects in workInfos; nothing here parses or syncs
 * them, so setting one leaves the other as it was.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

import java.io.Serializable;
import java.util.List;

//医生
public class Doctor implements Serializable {
	/**
	 * A fixed serialVersionUID keeps deserialization working across builds while the fields stay
	 * compatible; HospitalWorkInfo is Serializable too, so the schedule elements serialize with
	 * the doctor.
	 */
	private static final long serialVersionUID = 1L;

	private String doctorId;
	private String doctorName;
	private String doctorRank;//职称
	private String doctorIntro;//擅长
	private String doctorPhoto;
	private String isExpert;//"1"专家
	private String hospitalName;
	private String workInfoListJson;//排班：JSON对象字符串
	private List<HospitalWorkInfo> workInfos;//由workInfoListJson解析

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

	public String getDoctorRank() {
		return doctorRank;
	}

	public void setDoctorRank(String doctorRank) {
		this.doctorRank = doctorRank;
	}

	public String getDoctorIntro() {
		return doctorIntro;
	}

	public void setDoctorIntro(String doctorIntro) {
		this.doctorIntro = doctorIntro;
	}

	public String getDoctorPhoto() {
		return doctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		this.doctorPhoto = doctorPhoto;
	}

	public String getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(String isExpert) {
		this.isExpert = isExpert;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getWorkInfoListJson() {
		return workInfoListJson;
	}

	public void setWorkInfoListJson(String workInfoListJson) {
		this.workInfoListJson = workInfoListJson;
	}

	public List<HospitalWorkInfo> getWorkInfos() {
		return workInfos;
	}

	public void setWorkInfos(List<HospitalWorkInfo> workInfos) {
		this.workInfos = workInfos;
	}
}
