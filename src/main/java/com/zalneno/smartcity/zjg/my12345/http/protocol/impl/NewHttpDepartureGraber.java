/*
 * Fetches bus departure areas and their stations once and publishes them to UserSession. Only one
 * request is ever in flight. startGraber sets the grabbing flag and starts an HttpAsyncTask with
 * this object as the reporter. The flag is cleared only when reportBackContent runs, or when
 * starting the task throws. The session lists are replaced only by a successful, non-empty result,
 * so a failure keeps whatever was cached before.
 */
package com.zalneno.smartcity.zjg.my12345.http.protocol.impl;

import com.zalneno.smartcity.zjg.my12345.bus.po.BusArea;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusStation;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusStation;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取汽车票始发区域及车站，存入UserSession；同一时间只有一次请求。
 * 旧版与新版共用这一次请求和就绪标志：区域、车站为旧版实体（BusArea、BusStation，即新版实体的子类），同一列表供两版使用。
 */
public class NewHttpDepartureGraber implements IContentReportor {
	/**
	 * Expected value of the head's rtnCode; any other value is treated as failure.
	 */
	private static final String RTN_CODE_SUCCESS = "000000";
	/**
	 * Keys read from the response body maps, in both area entries and station entries.
	 */
	private static final String KEY_AREA_LIST = "areaList";
	private static final String KEY_STATION_LIST = "busStationList";
	private static final String KEY_NAME = "name";
	private static final String KEY_CODE = "code";

	private static final NewHttpDepartureGraber instance = new NewHttpDepartureGraber();

	/**
	 * Volatile so isGrabbing sees the value without taking the lock that startGraber and
	 * reportBackContent hold.
	 */
	private volatile boolean grabbing = false;

	private NewHttpDepartureGraber() {
	}

	public static NewHttpDepartureGraber getInstance() {
		return instance;
	}

	/**
	 * Synchronized with reportBackContent, so a check and set cannot interleave with the clear. A
	 * call made while a request is pending returns silently.
	 */
	public synchronized void startGraber() {
		if (grabbing) {
			return;
		}
		grabbing = true;
		// Sent with an empty head and body; the command alone selects the area list.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_GET_AREA.getValue());
		try {
			// No context is needed. Passing this as the reporter routes the result to
			// reportBackContent on the UI thread.
			new HttpAsyncTask(null, this).execute(httpRequestEntity);
		} catch (RuntimeException e) {
			grabbing = false;
			throw e;
		}
	}

	public boolean isGrabbing() {
		return grabbing;
	}

	@Override
	public synchronized void reportBackContent(ResponseContentTamplate responseContent) {
		try {
			// Network or HTTP errors leave the session untouched; the previous list and ready flag
			// stay as they were.
			if (responseContent.getErrorMsg() != null) {
				return;
			}
			if (!RTN_CODE_SUCCESS.equals(responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnCode.name()))) {
				return;
			}
			List<BusArea> areaList = parseAreaList(responseContent.getInMapBody(KEY_AREA_LIST));
			// An empty parse result does not overwrite earlier data or set the ready flag.
			if (!areaList.isEmpty()) {
				// One list object goes into both fields, so the old and new flows read the same
				// entries.
				UserSession.getInstance().setNewBusAreaList(areaList);
				UserSession.getInstance().setBusAreaList(areaList);
				UserSession.getInstance().setBusAreaReady(true);
			}
		} finally {
			// In finally, so the flag is cleared even if parsing throws, which allows the next
			// startGraber call.
			grabbing = false;
		}
	}

	//只保留有名称的车站和至少有一个车站的区域
	private static List<BusArea> parseAreaList(Object areaListObject) {
		// A non-list value, such as a missing key, gives an empty list. For example,
		// [{name:"A",code:"1",busStationList:[{name:""},{name:"S"}]}] gives area A holding station
		// S with a null code.
		List<BusArea> areaList = new ArrayList<BusArea>();
		if (!(areaListObject instanceof List)) {
			return areaList;
		}
		for (Object areaObject : (List<?>) areaListObject) {
			if (!(areaObject instanceof Map)) {
				continue;
			}
			Map<?, ?> areaMap = (Map<?, ?>) areaObject;
			ArrayList<NewBusStation> stationList = new ArrayList<NewBusStation>();
			Object stationListObject = areaMap.get(KEY_STATION_LIST);
			// An area whose station list is missing or not a list ends up with no stations and is
			// skipped below.
			if (stationListObject instanceof List) {
				for (Object stationObject : (List<?>) stationListObject) {
					if (!(stationObject instanceof Map)) {
						continue;
					}
					Map<?, ?> stationMap = (Map<?, ?>) stationObject;
					String stationName = text(stationMap.get(KEY_NAME));
					if (stationName == null || stationName.length() == 0) {
						continue;
					}
					BusStation station = new BusStation();
					station.setName(stationName);
					station.setCode(text(stationMap.get(KEY_CODE)));
					stationList.add(station);
				}
			}
			if (stationList.isEmpty()) {
				continue;
			}
			BusArea area = new BusArea();
			// Area names and codes are not checked, so an area may keep a null name as long as it
			// has a named station.
			area.setName(text(areaMap.get(KEY_NAME)));
			area.setCode(text(areaMap.get(KEY_CODE)));
			area.setBusStationList(stationList);
			areaList.add(area);
		}
		return areaList;
	}

	/**
	 * Null stays null, and other values use toString; for example, a number 12 becomes "12".
	 */
	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
