/*
 * Describes one clinic session: hospital, department and doctor, the date and half-day, the fees,
 * the bookable time pieces as JSON text and the piece the user picked. getWorkDate_html is the
 * only logic, composing date, weekday and half-day into display markup. Fees and dates stay
 * strings, and nothing here parses timePieceListJson.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.po;

import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

//医生的一次门诊（排班）
public class HospitalWorkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar numbers Sunday as 1, so index 0 is
	 * Sunday and index 6 Saturday.
	 */
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private String hospitalId;
	private String hospitalName;
	private String departId;
	private String departName;
	private String parentName;//上级科室名称
	private String doctorId;
	private String doctorName;
	private String doctorType;//医生的isExpert
	private String workDate;//yyyy-MM-dd
	private String workType;//"1"上午 "2"下午
	private String registerFee;//挂号费
	private String expertFee;//专家费
	private String clinicFee;//诊疗费
	private String timePieceListJson;//可预约时间段：JSON数组字符串
	private boolean expert;//是否专家门诊
	/**
	 * TimePiece is Serializable, so keeping the chosen piece here doesn't stop this object from
	 * serializing.
	 */
	private TimePiece curTimePiece;//选中的时间段

	/**
	 * 门诊日期的HTML：日期、星期，有workType时加上午/下午。
	 */
	public String getWorkDate_html() {
		// A null workDate starts the text empty instead of with null.
		StringBuilder html = new StringBuilder(workDate == null ? "" : workDate);
		Date date = DateUtil.stringToDate(workDate, "yyyy-MM-dd");
		// When no Date comes back, the weekday is left out and the date text stays as given.
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// A Wednesday gives DAY_OF_WEEK 4, index 3, and appends a space and 周三.
			html.append(" ").append(WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		// Comparing from the literal side keeps a null workType harmless; any value other than "1"
		// or "2" adds no half-day.
		if ("1".equals(workType)) {
			// The text carries a font tag, so it must be shown through HTML rendering for the
			// orange label to appear.
			html.append(" <font color=\"#fb8c00\">上午</font>");
		} else if ("2".equals(workType)) {
			html.append(" <font color=\"#fb8c00\">下午</font>");
		}
		return html.toString();
	}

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

	public void setDoctorType(String doctorType) {
		this.doctorType = doctorType;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getRegisterFee() {
		return registerFee;
	}

	public void setRegisterFee(String registerFee) {
		this.registerFee = registerFee;
	}

	public String getExpertFee() {
		return expertFee;
	}

	public void setExpertFee(String expertFee) {
		this.expertFee = expertFee;
	}

	public String getClinicFee() {
		return clinicFee;
	}

	public void setClinicFee(String clinicFee) {
		this.clinicFee = clinicFee;
	}

	public String getTimePieceListJson() {
		return timePieceListJson;
	}

	public void setTimePieceListJson(String timePieceListJson) {
		this.timePieceListJson = timePieceListJson;
	}

	public boolean isExpert() {
		return expert;
	}

	public void setExpert(boolean expert) {
		this.expert = expert;
	}

	public TimePiece getCurTimePiece() {
		return curTimePiece;
	}

	public void setCurTimePiece(TimePiece curTimePiece) {
		this.curTimePiece = curTimePiece;
	}
}
