/*
 * Shows the doctors of one department and opens a doctor's detail screen. onCreate reads the
 * launching extras, sets the title to the department name and sends one request carrying
 * hospitalId and departId. The HttpAsyncTask reports back to reportBackContent, which turns each
 * returned map into a Doctor, decodes that doctor's work-info JSON into HospitalWorkInfo objects
 * and fills the ListView. Tapping a doctor opens the detail screen only if the doctor has at least
 * one work-info entry; otherwise a toast says the slots are full.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.adapter.DoctorListAdapter;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Doctor;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewApptDoctorListActivity extends AbstractSlideMenuActivity implements
		IContentReportor {

	/**
	 * Replaced by a new list on every response, so the adapter only ever holds the latest
	 * response's doctors.
	 */
	List<Doctor> doctors;
	private ListView doctorListView;
	private ImageView userphoto;
	private Bundle bundle;
	private String parentName;
	/**
	 * Holds the request started in makeRequest; the cancel listener destroys it and clears the
	 * field.
	 */
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This class never calls setContentView itself; its layout comes from getContentViewGroup,
		// so these views are looked up after super.onCreate.
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		doctorListView = (ListView) findViewById(R.id.doctor_lsit);

		DialogInterface.OnClickListener alertDialogCancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
				if (httpAsyncTask != null) {
					httpAsyncTask.distroy(true);
					httpAsyncTask = null;
				}
			}
		};

		DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		// Used without a null check, so the launching Intent must carry extras with parentName,
		// departName, hospitalId and departId.
		bundle = getIntent().getExtras();

		// Not shown on this screen; it is only passed through to the detail activity.
		parentName = (String) bundle.get(Contants.APPT.parentName.name());
		initData();
		addAction();
	}

	private void initData() {
		((TextView) this.findViewById(R.id.actionbar_title)).setText((String) bundle.get(Contants.APPT.departName.name()));
		// Must run after bundle is assigned, because the request body is built from the bundle's
		// hospitalId and departId.
		makeRequest();
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewApptDoctorListActivity.this.onBackPressed();
			}
		});
		doctorListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						Intent intent = new Intent(
								NewApptDoctorListActivity.this,
								NewApptDoctorDetailActivity.class);
						// The item is a Doctor from the list that reportBackContent built, so its
						// work-info list is already set.
						Doctor doctor = (Doctor) adapterView
								.getItemAtPosition(position);
						// 判断医生是否有排班
						if (doctor.getWorkInfos().size() > 0) {

							// Because Doctor is put into the Intent as an extra, it must be
							// Serializable or Parcelable.
							intent.putExtra(Contants.APPT.doctor.name(), doctor);
							// 传递上一级页面的名字(例如：xxx门诊>xxx科室>xxx医生)
							intent.putExtra(Contants.APPT.parentName.name(),
									parentName);
							startActivity(intent);
						} else {
							// 提示医生号约满
							showToast(NewApptDoctorListActivity.this,
									getString(R.string.warn_appt_full), 2000);
						}
					}
				});
	}

	/**
	 * 执行 根据hospitalId,departId 查询医生列表
	 */

	private void makeRequest() {
		showProgressDialog(getString(R.string.info_fetching));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// 医院ID
		reqContent.appendBody(
				Contants.PROTOCOL_REQ_BODY.hospitalId.name(),
				bundle.get(Contants.APPT.hospitalId.name()));
		// 科室ID
		reqContent.appendBody(
				Contants.PROTOCOL_REQ_BODY.departId.name(),
				bundle.get(Contants.APPT.departId.name()));

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.APPT_GET_DOCTOR_LIST.getValue());

		// The activity is both context and reporter, so the reply arrives at reportBackContent.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * 处理返回的结果
	 */
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Reset before the result is checked; on failure the list stays empty and the adapter
		// already on the ListView is left unchanged.
		doctors = new ArrayList<Doctor>();
		HandleResult handleResult = super.processCommonContent(responseContent);

		if (handleResult.isFail()) {
			showAlertDialog(handleResult.getMessage(), null);
		} else {
			Object respObj = responseContent
					.getInMapBody(Contants.PROTOCOL_RESP_BODY.hospitalDoctorInfoList
							.name());
			if (respObj != null) {
				Gson gson = new Gson();
				// The body holds Gson-decoded JSON, so each doctor arrives as a LinkedTreeMap that
				// map2Bean copies into a Doctor.
				List<LinkedTreeMap> doctorMaps = (List<LinkedTreeMap>) respObj;
				for (Object obj : doctorMaps) {
					LinkedTreeMap map = (LinkedTreeMap) obj;
					Doctor doctor = (Doctor) BeansUtil.map2Bean(map,
							Doctor.class);

					List<HospitalWorkInfo> workInfos = new ArrayList<HospitalWorkInfo>();

					// Each doctor's work-info field is a JSON object whose values are work-info
					// maps; keys are dropped and only values kept. For example, two keys yield two
					// HospitalWorkInfo entries, ordered by HashMap iteration rather than by the
					// JSON text.
					HashMap workinfoMap = gson.fromJson(
							doctor.getWorkInfoListJson(), HashMap.class);
					for (Object key : workinfoMap.keySet()) {
						workInfos
								.add((HospitalWorkInfo) BeansUtil
										.map2Bean(
												(LinkedTreeMap) workinfoMap
														.get(key),
												HospitalWorkInfo.class));
					}
					// The size of this list is what the item click tests before opening the detail
					// screen.
					doctor.setWorkInfos(workInfos);
					doctors.add(doctor);
				}

				// 加载数据到ListView
				doctorListView.setAdapter(new DoctorListAdapter(this, doctors));

			} else {
				// 显示提示信息：没有记录
				showAlertDialog(getString(R.string.info_norecord), null);

			}
		}
	}

	@Override
	protected View getBindMenuView() {
		return this.userphoto;
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		// Inflated without a parent view; the base class receives the returned view.
		return this.getLayoutInflater().inflate(R.layout.appt_doctor_list,null);
	}

}
