/*
 * Shared constants for the HTTP protocol: the server base address, a mobile-number pattern,
 * command paths, and enums whose constant names are the key strings of request and response maps.
 * UpdataVersionUtil shows the pattern: it joins SERVER_HOST with a PROTOCOL_COMMAND value and
 * reads response fields with PROTOCOL_RESP_BODY names. Renaming a key constant changes the key
 * text sent or looked up, not just a Java identifier.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

public class Contants {
	/**
	 * The system property is read once, when this class is initialized, so it must be set before
	 * first use; SERVER_HOST2 and PHONE_CALL_CAR_URL copy the value at that same moment.
	 */
	public static final String SERVER_HOST = System.getProperty("smartcity.server", "http://127.0.0.1:18680");
	//登录服务器
	public static final String SERVER_HOST2 = SERVER_HOST;

	/**
	 * A mutable static shared across the app, starting empty.
	 */
	public static String currentActivity = "";

	//电话召车页面（手机召车的电话调度）
	public static final String PHONE_CALL_CAR_URL = SERVER_HOST + "/taxi/phone";

	/**
	 * Matches a whole string made of a three-character prefix and eight more digits. The prefixes
	 * are 13 or 18 plus a digit, 14 plus 5 or 7, 15 plus a digit other than 4, and 17 plus 7 or 8.
	 */
	public static final String phoneRegex = "^((14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";

	//接口命令
	public static enum PROTOCOL_COMMAND {
		/**
		 * Each value is a slash followed by the constant's own name, case included; callers pass
		 * getValue() along with SERVER_HOST into HttpRequestEntity.
		 */
		APPT_ADD_PATIENT("/APPT_ADD_PATIENT"),
		APPT_DELECT_COMMON_PATIENT("/APPT_DELECT_COMMON_PATIENT"),
		APPT_EDIT_PATIENT("/APPT_EDIT_PATIENT"),
		APPT_GET_DEPT_LIST("/APPT_GET_DEPT_LIST"),
		APPT_GET_DOCTOR_LIST("/APPT_GET_DOCTOR_LIST"),
		APPT_GET_HOSPITAL_LIST("/APPT_GET_HOSPITAL_LIST"),
		APPT_GET_PATIENT_LIST("/APPT_GET_PATIENT_LIST"),
		APPT_REGISTER("/APPT_REGISTER"),
		BUS_GET_TIME("/BUS_GET_TIME"),
		CANCEL_ORDER_REQUEST("/CANCEL_ORDER_REQUEST"),
		Cancel_Reversation("/Cancel_Reversation"),
		CITY_CARD_BIND_SEND_VERIFY_CODE("/CITY_CARD_BIND_SEND_VERIFY_CODE"),
		CITY_CARD_BIND_SUBMIT("/CITY_CARD_BIND_SUBMIT"),
		CITY_CARD_INFO_REQUEST("/CITY_CARD_INFO_REQUEST"),
		CITY_CARD_NO_IS_USED("/CITY_CARD_NO_IS_USED"),
		Doctor("/Doctor"),
		EVALUATION_GET_ALL("/EVALUATION_GET_ALL"),
		EVALUATION_SUBMIT_ORDER("/EVALUATION_SUBMIT_ORDER"),
		FORGOT_PASSWORD_ORIGINAL_IS_RIGHT("/FORGOT_PASSWORD_ORIGINAL_IS_RIGHT"),
		FORGOT_PASSWORD_RESET("/FORGOT_PASSWORD_RESET"),
		FORGOT_PASSWORD_SEND_VERIFY_CODE("/FORGOT_PASSWORD_SEND_VERIFY_CODE"),
		FORGOT_PASSWORD_UPDATE("/FORGOT_PASSWORD_UPDATE"),
		GET_NEWEST_VERSION("/GET_NEWEST_VERSION"),
		GET_USER_BASIC_INFO("/GET_USER_BASIC_INFO"),
		GET_USER_INFO("/GET_USER_INFO"),
		HISTORY_ORDER_REQUEST("/HISTORY_ORDER_REQUEST"),
		HOMEMAKING_CHANGE_STATUS("/HOMEMAKING_CHANGE_STATUS"),
		HOMEMARKING_ADD_SINGLE_CONTACTS("/HOMEMARKING_ADD_SINGLE_CONTACTS"),
		HOMEMARKING_DELETE_SINGLE_CONTACTS("/HOMEMARKING_DELETE_SINGLE_CONTACTS"),
		HOMEMARKING_EDIT_SINGLE_CONTACTS("/HOMEMARKING_EDIT_SINGLE_CONTACTS"),
		HOMEMARKING_GET_ALL_CATEGORIES("/HOMEMARKING_GET_ALL_CATEGORIES"),
		HOMEMARKING_GET_ALL_COMMON_CONTACTS("/HOMEMARKING_GET_ALL_COMMON_CONTACTS"),
		HOMEMARKING_SUBMIT_ORDER("/HOMEMARKING_SUBMIT_ORDER"),
		ID_CARD_AUTH("/ID_CARD_AUTH"),
		KNOWLEDGE_BASE_ANOUNCE("/KNOWLEDGE_BASE_ANOUNCE"),
		LOGIN("/LOGIN"),
		LOGOUT("/LOGOUT"),
		MO_CANCEL_CONCERN("/MO_CANCEL_CONCERN"),
		MO_CONCERN("/MO_CONCERN"),
		MO_GET_ALL_LIST("/MO_GET_ALL_LIST"),
		MO_GET_COMMENTS("/MO_GET_COMMENTS"),
		MO_GET_CONCERNED_LIST("/MO_GET_CONCERNED_LIST"),
		MO_GET_MINE_LIST("/MO_GET_MINE_LIST"),
		MO_RELEASE("/MO_RELEASE"),
		MO_UPLOAD_PIC("/MO_UPLOAD_PIC"),
		My_Reservation("/My_Reservation"),
		My_Ticket("/My_Ticket"),
		Passenger("/Passenger"),
		REGISTER("/REGISTER"),
		REGISTER_SEND_VERIFY_CODE("/REGISTER_SEND_VERIFY_CODE"),
		SEND_ORDER_REQUEST("/SEND_ORDER_REQUEST"),
		SINGLE_ORDER_BY_ID_REQUEST("/SINGLE_ORDER_BY_ID_REQUEST");

		private final String value;

		private PROTOCOL_COMMAND(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	//请求body字段
	public static enum PROTOCOL_REQ_BODY {
		/**
		 * These constants have no values, so their key text comes from name(); constants that
		 * differ only in case, such as userId, USERID and userid, are separate keys.
		 */
		accessTicket, Address, address, AREACODE, beginTime, birthday, BPICTURE, BUSINESSTYPE, cardNo,
		CARDNUM, citizenno, citizeNo, CITY_ID, clinicFee, CODE, Comment, ComServiceField, CONTACT_EMAIL,
		CONTACT_MOBILE, CONTENT, curPage, CurrentPageIndex, custLatitude, custLongitude, customName, days,
		departId, Description, desLatitude, desLongitude, destination, doctorId, doctorName,
		enddate, endTime, expertFee, FILE_NAME, FPICTURE, HAPPEN_TIME, hospitalId, id,
		IDCARDCODE, IMGSTR, IS_ANONYMOUS, IS_PUBLIC, isRealTime, LATITUDE, LOCATION, LONGITUDE, mobile,
		MOBILENUM, NAME, name, NEWPWD, OFFSTATION, OLDPWD, ONSTAION, orderId, orderid, PAGE_COUNT,
		PAGE_INDEX, PageSize, pageSize, PASSWORD, password, patientCardNo, patientCardType, patientId,
		phone, pickupPlace, PWDSTRENGTH, recordNumber, regDate, registerFee, REQUEST_CHANNEL, RequestNumber,
		RequestPerson, rid, RowID, Satisfaction, SearchType, sex, sickInsureNo, sickInsureType,
		sickType, STARTDATE, startdate, TITLE, USER_ID, USERID, UserId, userId, userid, userName,
		username, VALID,
		OBSERVE_ID;
	}

	//响应body字段
	public static enum PROTOCOL_RESP_BODY {
		/**
		 * Read with name() as map keys: UpdataVersionUtil looks up rtnCode in the head and
		 * versionCode, versionName and downloadUrl in the body.
		 */
		accessTicket, cardnum, dataCount, departList, downloadUrl, fileName, fileURL, hospitalDoctorInfoList,
		hospitalDoctorInfoVo, HospitalList, idcardcode, LOCALUSER, messagelist, mobile, name, orderInfo,
		page, PageInfo, pageNo, pageSize, PatientList, recordNum, reservationList, ReservationVo,
		result, ReturnInfo, RowID, RTN_CODE, RTN_MSG, rtnCode, rtnMsg, ServiceList, Status, totalCount,
		TotalPageCount, UserArea, USERAUTH, USERBASIC, versionCode, versionName,
		dispatchList, replyList;
	}

	//请求head字段
	public static enum PROTOCOL_REQ_HEAD {
		/**
		 * Head keys, used through name() like the body enums.
		 */
		accessTicket, appid, sign, version;
	}

	public static enum PROTOCOL_CONTEN_KEY {
		/**
		 * Names of the two top-level sections of the message content.
		 */
		body, head;
	}

	//预约挂号
	public static enum APPT {
		/**
		 * Key names grouped by feature, used through name() like the protocol enums.
		 */
		departId, departName, doctor, hospitalId, hospitalName, isView, parentName, patient,
		reservation, workInfo;
	}

	//微观
	public static enum MO {
		CONCERNED_IDS, microcosmic;
	}

	//汽车票
	public static enum BUS {
		passenger;
	}
}
