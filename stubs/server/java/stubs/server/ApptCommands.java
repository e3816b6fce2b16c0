// Stand-in for the city platform's server (see CityServer): hospital registration. Hospitals,
// departments, doctors with their weekly clinics (days counted from today), the half-day time
// pieces and the users' patients come from the "appt" object of seed.json. Patients, taken time
// pieces and reservations are kept in memory. A clinic marked "full" starts with every piece taken.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ApptCommands {
	static final String TAKEN_MESSAGE = "此时间段已被预约";
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final CityServer server;
	private final JsonObject seed;
	/** hospitalId -> hospital */
	private final Map<String, JsonObject> hospitals = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> doctors = new LinkedHashMap<String, JsonObject>();
	/** doctorId|yyyy-MM-dd|workType|beginTime of each taken piece */
	private final Set<String> taken = new HashSet<String>();
	/** reservation id -> the key of its taken piece, kept here so it does not go out to the app */
	private final Map<String, String> pieceKeys = new HashMap<String, String>();
	/** userid -> patients in the order added */
	private final Map<String, List<JsonObject>> patients = new LinkedHashMap<String, List<JsonObject>>();
	/** userid -> reservations */
	private final Map<String, List<JsonObject>> reservations = new LinkedHashMap<String, List<JsonObject>>();
	private long lastPatient = 100;
	private long lastReservation = 1000;

	private ApptCommands(CityServer server) {
		this.server = server;
		JsonElement element = server.seed("appt");
		seed = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
		for (JsonElement h : CityServer.array(seed, "hospitals")) {
			hospitals.put(CityServer.text(h.getAsJsonObject(), "hospitalId"), h.getAsJsonObject());
		}
		for (JsonElement d : CityServer.array(seed, "doctors")) {
			JsonObject doctor = d.getAsJsonObject();
			doctors.put(CityServer.text(doctor, "doctorId"), doctor);
			for (JsonElement c : CityServer.array(doctor, "clinics")) {
				JsonObject clinic = c.getAsJsonObject();
				if (clinic.has("full") && clinic.get("full").getAsBoolean()) {
					for (String piece : pieces(CityServer.text(clinic, "workType"))) {
						taken.add(key(doctor, date(clinic), CityServer.text(clinic, "workType"), piece.split("-")[0]));
					}
				}
			}
		}
		JsonObject seeded = seed.has("patients") ? seed.getAsJsonObject("patients") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement p : e.getValue().getAsJsonArray()) {
				list.add(p.getAsJsonObject().deepCopy());
			}
			patients.put(e.getKey(), list);
		}
	}

	static ApptCommands register(CityServer server) {
		ApptCommands commands = new ApptCommands(server);
		server.command("APPT_GET_HOSPITAL_LIST", commands::hospitalList);
		server.command("APPT_GET_DEPT_LIST", commands::deptList);
		server.command("APPT_GET_DOCTOR_LIST", commands::doctorList);
		server.command("APPT_GET_PATIENT_LIST", commands::patientList);
		server.command("APPT_ADD_PATIENT", commands::addPatient);
		server.command("APPT_EDIT_PATIENT", commands::editPatient);
		server.command("APPT_DELECT_COMMON_PATIENT", commands::deletePatient);
		server.command("APPT_REGISTER", commands::register);
		server.command("My_Reservation", commands::myReservations);
		server.command("Cancel_Reversation", commands::cancel);
		server.command("Doctor", commands::doctor);
		server.page("/appt/photo/", commands::photo);
		return commands;
	}

	/** The reservations a user has made, newest last (copies). */
	public List<JsonObject> reservations(String userid) {
		synchronized (server) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject r : reservations.getOrDefault(userid, new ArrayList<JsonObject>())) {
				list.add(r.deepCopy());
			}
			return list;
		}
	}

	private JsonElement hospitalList(JsonObject body, CityServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject h : hospitals.values()) {
			JsonObject json = new JsonObject();
			for (String k : new String[] { "hospitalId", "hospitalName", "photo", "level", "telephone" }) {
				json.addProperty(k, CityServer.text(h, k));
			}
			list.add(json);
		}
		JsonObject result = new JsonObject();
		result.add("HospitalList", list);
		return result;
	}

	private JsonElement deptList(JsonObject body, CityServer.Call call) {
		JsonObject hospital = hospital(CityServer.text(body, "hospitalId"));
		JsonArray list = new JsonArray();
		for (JsonElement d : CityServer.array(hospital, "departs")) {
			JsonObject dept = d.getAsJsonObject();
			JsonArray subs = new JsonArray();
			for (JsonElement s : CityServer.array(dept, "subs")) {
				JsonObject sub = new JsonObject();
				sub.addProperty("departId", CityServer.text(s.getAsJsonObject(), "departId"));
				sub.addProperty("departName", CityServer.text(s.getAsJsonObject(), "departName"));
				sub.addProperty("parentName", CityServer.text(dept, "departName"));
				subs.add(sub);
			}
			JsonObject json = new JsonObject();
			json.addProperty("departId", CityServer.text(dept, "departId"));
			json.addProperty("departName", CityServer.text(dept, "departName"));
			json.add("departmentVoList", subs);
			list.add(json);
		}
		JsonObject result = new JsonObject();
		result.add("departList", list);
		return result;
	}

	/** Each doctor of the department with its clinics that still have a free piece, from tomorrow on. */
	private JsonElement doctorList(JsonObject body, CityServer.Call call) {
		JsonObject hospital = hospital(CityServer.text(body, "hospitalId"));
		String departId = CityServer.text(body, "departId");
		String departName = subDeptName(hospital, departId);
		JsonArray list = new JsonArray();
		for (JsonObject doctor : doctors.values()) {
			if (!CityServer.text(doctor, "hospitalId").equals(CityServer.text(hospital, "hospitalId"))
					|| !CityServer.text(doctor, "departId").equals(departId)) {
				continue;
			}
			JsonObject workInfos = new JsonObject();
			for (JsonElement c : CityServer.array(doctor, "clinics")) {
				JsonObject clinic = c.getAsJsonObject();
				String workType = CityServer.text(clinic, "workType");
				LocalDate date = date(clinic);
				JsonArray free = new JsonArray();
				for (String piece : pieces(workType)) {
					String[] time = piece.split("-");
					if (!taken.contains(key(doctor, date, workType, time[0]))) {
						JsonObject json = new JsonObject();
						json.addProperty("beginTime", time[0]);
						json.addProperty("endTime", time[1]);
						free.add(json);
					}
				}
				if (free.size() == 0) {
					continue;
				}
				JsonObject info = new JsonObject();
				info.addProperty("hospitalId", CityServer.text(hospital, "hospitalId"));
				info.addProperty("hospitalName", CityServer.text(hospital, "hospitalName"));
				info.addProperty("departId", departId);
				info.addProperty("departName", departName);
				info.addProperty("doctorId", CityServer.text(doctor, "doctorId"));
				info.addProperty("workDate", date.toString());
				info.addProperty("workType", workType);
				info.addProperty("registerFee", CityServer.text(doctor, "registerFee"));
				info.addProperty("expertFee", CityServer.text(doctor, "expertFee"));
				info.addProperty("clinicFee", CityServer.text(doctor, "clinicFee"));
				info.addProperty("timePieceListJson", free.toString());
				workInfos.add(date + "|" + workType, info);
			}
			JsonObject json = new JsonObject();
			for (String k : new String[] { "doctorId", "doctorName", "doctorRank", "doctorIntro", "isExpert" }) {
				json.addProperty(k, CityServer.text(doctor, k));
			}
			json.addProperty("doctorPhoto", "");
			json.addProperty("hospitalName", CityServer.text(hospital, "hospitalName"));
			json.addProperty("workInfoListJson", workInfos.toString());
			list.add(json);
		}
		JsonObject result = new JsonObject();
		result.add("hospitalDoctorInfoList", list);
		return result;
	}

	private JsonElement patientList(JsonObject body, CityServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject p : patientsOf(call.user())) {
			list.add(p.deepCopy());
		}
		JsonObject result = new JsonObject();
		result.add("PatientList", list);
		return result;
	}

	private JsonElement addPatient(JsonObject body, CityServer.Call call) {
		List<JsonObject> list = patientsOf(call.user());
		String refused = refuse(body, list, null);
		if (refused != null) {
			return rtn(CityServer.FAILED, refused);
		}
		JsonObject patient = new JsonObject();
		patient.addProperty("id", "p" + (++lastPatient));
		fill(patient, body);
		list.add(patient);
		return rtn(CityServer.OK, "添加成功");
	}

	private JsonElement editPatient(JsonObject body, CityServer.Call call) {
		List<JsonObject> list = patientsOf(call.user());
		JsonObject patient = find(list, CityServer.text(body, "id"));
		if (patient == null) {
			return rtn(CityServer.FAILED, "就诊人不存在");
		}
		String refused = refuse(body, list, patient);
		if (refused != null) {
			return rtn(CityServer.FAILED, refused);
		}
		fill(patient, body);
		return rtn(CityServer.OK, "修改成功");
	}

	private JsonElement deletePatient(JsonObject body, CityServer.Call call) {
		List<JsonObject> list = patientsOf(call.user());
		JsonObject patient = find(list, CityServer.text(body, "id"));
		if (patient == null) {
			return rtn(CityServer.FAILED, "就诊人不存在");
		}
		list.remove(patient);
		return rtn(CityServer.OK, "删除成功");
	}

	/** Books one free piece of a clinic for one of the user's patients. */
	private JsonElement register(JsonObject body, CityServer.Call call) {
		User user = call.user();
		JsonObject patient = find(patientsOf(user), CityServer.text(body, "patientId"));
		JsonObject doctor = doctors.get(CityServer.text(body, "doctorId"));
		if (patient == null) {
			return rtn(CityServer.FAILED, "就诊人不存在");
		}
		String workType = CityServer.text(body, "sickType");
		String regDate = CityServer.text(body, "regDate");
		JsonObject clinic = doctor == null ? null : clinic(doctor, regDate, workType);
		String beginTime = CityServer.text(body, "beginTime");
		String endTime = CityServer.text(body, "endTime");
		if (clinic == null || !CityServer.text(doctor, "hospitalId").equals(CityServer.text(body, "hospitalId"))
				|| !pieces(workType).contains(beginTime + "-" + endTime)) {
			return rtn(CityServer.FAILED, "该门诊不存在");
		}
		String key = key(doctor, date(clinic), workType, beginTime);
		if (!taken.add(key)) {
			return rtn(CityServer.FAILED, TAKEN_MESSAGE);
		}
		JsonObject hospital = hospital(CityServer.text(doctor, "hospitalId"));
		JsonObject reservation = new JsonObject();
		reservation.addProperty("id", "r" + (++lastReservation));
		reservation.addProperty("status", "0");
		reservation.addProperty("status_zh", "已预约");
		reservation.addProperty("hospitalName", CityServer.text(hospital, "hospitalName"));
		reservation.addProperty("departName", subDeptName(hospital, CityServer.text(doctor, "departId")));
		if ("1".equals(CityServer.text(doctor, "isExpert"))) {
			// My Orders takes a reservation with a doctor id for an expert booking
			reservation.addProperty("doctorId", CityServer.text(doctor, "doctorId"));
		}
		reservation.addProperty("doctorName", CityServer.text(doctor, "doctorName"));
		reservation.addProperty("doctorPhoto", "");
		reservation.addProperty("doctorRank", CityServer.text(doctor, "doctorRank"));
		reservation.addProperty("patientName", CityServer.text(patient, "name"));
		reservation.addProperty("registerFee", CityServer.text(doctor, "registerFee"));
		reservation.addProperty("regNo", String.valueOf(pieces(workType).indexOf(beginTime + "-" + endTime) + 1));
		reservation.addProperty("password", server.digits(6));
		reservation.addProperty("createDate", LocalDateTime.now().withNano(0).format(SECOND));
		// attendDate carries the piece's end and beginDate its beginning, as My Orders reads them.
		reservation.addProperty("attendDate", regDate + " " + endTime + ":00");
		reservation.addProperty("beginDate", regDate + " " + beginTime + ":00");
		pieceKeys.put(CityServer.text(reservation, "id"), key);
		reservations.computeIfAbsent(user.userid, k -> new ArrayList<JsonObject>()).add(reservation);
		server.log("appt reservation " + CityServer.text(reservation, "id") + " " + key + " for " + CityServer.text(patient, "id"));
		JsonObject result = rtn(CityServer.OK, "预约成功");
		result.add("ReservationVo", reservation.deepCopy());
		return result;
	}

	/** My Orders' appointment tab: the user's reservations, newest first. */
	private JsonElement myReservations(JsonObject body, CityServer.Call call) {
		JsonArray list = new JsonArray();
		List<JsonObject> own = reservations.getOrDefault(call.user().userid, new ArrayList<JsonObject>());
		for (int i = own.size() - 1; i >= 0; i--) {
			list.add(own.get(i).deepCopy());
		}
		JsonObject result = new JsonObject();
		result.add("reservationList", list);
		return result;
	}

	/** Cancels a booked reservation of the user and frees its time piece. */
	private JsonElement cancel(JsonObject body, CityServer.Call call) {
		JsonObject reservation = find(reservations.getOrDefault(call.user().userid, new ArrayList<JsonObject>()),
				CityServer.text(body, "rid"));
		if (reservation == null || !"0".equals(CityServer.text(reservation, "status"))) {
			return rtn(CityServer.FAILED, "该预约不能退号");
		}
		reservation.addProperty("status", "1");
		reservation.addProperty("status_zh", "已退号");
		taken.remove(pieceKeys.get(CityServer.text(reservation, "id")));
		return rtn(CityServer.OK, "退号成功");
	}

	private JsonElement doctor(JsonObject body, CityServer.Call call) {
		JsonObject doctor = doctors.get(CityServer.text(body, "doctorId"));
		if (doctor == null) {
			throw new CityServer.Failure("医生不存在");
		}
		JsonObject info = new JsonObject();
		info.addProperty("doctorName", CityServer.text(doctor, "doctorName"));
		info.addProperty("doctorPhoto", "http://127.0.0.1:" + server.port() + "/appt/photo/" + CityServer.text(doctor, "doctorId") + ".png");
		JsonObject result = new JsonObject();
		result.add("hospitalDoctorInfoVo", info);
		return result;
	}

	/** A doctor's photo: a plain square in a colour of the doctor's own (the stand-in has no pictures). */
	private void photo(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "").replace(".png", "");
		CityServer.reply(exchange, "image/png", doctors.containsKey(name) ? CityServer.plainPicture(name, "png") : null);
	}

	/** Why the patient form is refused, or null. Another patient of the user with the same card number is refused. */
	private static String refuse(JsonObject body, List<JsonObject> list, JsonObject self) {
		String card = CityServer.text(body, "patientCardNo");
		if (CityServer.text(body, "name").trim().isEmpty()) {
			return "请输入姓名";
		}
		for (JsonObject p : list) {
			if (p != self && CityServer.text(p, "patientCardNo").equals(card)) {
				return "该就诊人已存在";
			}
		}
		return null;
	}

	/** The form's fields; the app sends the citizen card number as citizeNo and reads it back as citizenNo. */
	private static void fill(JsonObject patient, JsonObject body) {
		for (String k : new String[] { "name", "sex", "patientCardType", "patientCardNo", "mobile", "birthday" }) {
			patient.addProperty(k, CityServer.text(body, k));
		}
		patient.addProperty("citizenNo", CityServer.text(body, "citizeNo"));
	}

	private List<JsonObject> patientsOf(User user) {
		return patients.computeIfAbsent(user.userid, k -> new ArrayList<JsonObject>());
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject p : list) {
			if (CityServer.text(p, "id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	private JsonObject hospital(String hospitalId) {
		JsonObject hospital = hospitals.get(hospitalId);
		if (hospital == null) {
			throw new CityServer.Failure("医院不存在");
		}
		return hospital;
	}

	private static String subDeptName(JsonObject hospital, String departId) {
		for (JsonElement d : CityServer.array(hospital, "departs")) {
			for (JsonElement s : CityServer.array(d.getAsJsonObject(), "subs")) {
				if (CityServer.text(s.getAsJsonObject(), "departId").equals(departId)) {
					return CityServer.text(s.getAsJsonObject(), "departName");
				}
			}
		}
		throw new CityServer.Failure("科室不存在");
	}

	private static JsonObject clinic(JsonObject doctor, String regDate, String workType) {
		for (JsonElement c : CityServer.array(doctor, "clinics")) {
			JsonObject clinic = c.getAsJsonObject();
			if (date(clinic).toString().equals(regDate) && CityServer.text(clinic, "workType").equals(workType)) {
				return clinic;
			}
		}
		return null;
	}

	/** The time pieces "HH:mm-HH:mm" of a half day ("1" morning, "2" afternoon). */
	private List<String> pieces(String workType) {
		List<String> list = new ArrayList<String>();
		JsonObject all = seed.has("timePieces") ? seed.getAsJsonObject("timePieces") : new JsonObject();
		if (all.has(workType)) {
			for (JsonElement e : all.getAsJsonArray(workType)) {
				list.add(e.getAsString());
			}
		}
		return list;
	}

	private static LocalDate date(JsonObject clinic) {
		return LocalDate.now().plusDays(clinic.get("day").getAsInt());
	}

	private static String key(JsonObject doctor, LocalDate date, String workType, String beginTime) {
		return CityServer.text(doctor, "doctorId") + "|" + date + "|" + workType + "|" + beginTime;
	}

	private static JsonObject rtn(String code, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("RTN_CODE", code);
		result.addProperty("RTN_MSG", message);
		return result;
	}
}
