/*
 * Shows the doctors of one department and opens a doctor's detail screen. onCreate reads the
 * extras, titles the action bar with the department name and sends a doctor-list request. The
 * HttpAsyncTask hands the response to reportBackContent, which builds a Doctor from each returned
 * map, parses that doctor's schedule JSON into HospitalWorkInfo objects and binds the list to a
 * DoctorListAdapter. The bundle field must be set before initData and makeRequest run, because
 * both read from it.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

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

/**
 * 医生列表界面
 * 
 */
public class ApptDoctorListActivity extends AbstractSlideMenuActivity implements
		IContentReportor {

	// 用户头像
	private ImageView userphoto;

	private ListView doctorListView;

	private DialogInterface.OnClickListener cancleListenner;

	private DialogInterface.OnClickListener finishListener;

	/**
	 * The request in flight; the cancel listener stops it through distroy and then clears this
	 * field, so a second cancel does nothing more.
	 */
	private HttpAsyncTask httpAsyncTask;

	private Bundle bundle;

    private String parentName;

    /**
     * Replaced by a fresh list at the start of every reportBackContent, so it only ever holds the
     * latest response's doctors.
     */
    List<Doctor> doctors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		doctorListView = (ListView) findViewById(R.id.doctor_lsit);

		// 取消请求
		cancleListenner = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
				if (httpAsyncTask != null) {
					httpAsyncTask.distroy(true);
					httpAsyncTask = null;
				}
			}
		};

		finishListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApptDoctorListActivity.this.finish();
			}
		};

		// In this program ApptMainActivity supplies hospitalId, departId, parentName and
		// departName here.
		bundle = getIntent().getExtras();

        // parentName is not used on this screen; it is only forwarded to the detail screen.
        parentName = (String) bundle.get(Contants.APPT.parentName.name());

		// This runs after the bundle is read, because initData takes the title and makeRequest
		// takes the hospital and department ids from it.
		initData();

		addAction();
	}

	private void initData() {
		((TextView) findViewById(R.id.actionbar_title)).setText((String)bundle.get(Contants.APPT.departName.name()));
		makeRequest();
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ApptDoctorListActivity.this, ApptDoctorDetailActivity.class);
				Doctor doctor = (Doctor) parent.getItemAtPosition(position);
				// 排班不为空
                if(doctor.getWorkInfos().size()>0){
                    // Passing Doctor as an extra compiles only because it is Serializable or
                    // Parcelable.
                    intent.putExtra(Contants.APPT.doctor.name(), doctor);
                    intent.putExtra(Contants.APPT.parentName.name(), parentName);
                    startActivity(intent);
                }else{
                    showToast(ApptDoctorListActivity.this, getString(R.string.warn_appt_full), 2000);
                }


			}
		});
	}

	private void makeRequest() {

		showProgressDialog(getString(R.string.info_fetching));

		RequestContentTemplate reqContent = new RequestContentTemplate();

		// The request body carries the hospital and department ids from the extras, keyed by the
		// protocol's body names.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.hospitalId.name(), bundle.get(Contants.APPT.hospitalId.name()));
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.departId.name(), bundle.get(Contants.APPT.departId.name()));

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
                Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_GET_DOCTOR_LIST.getValue());

		// This activity fills both constructor arguments, including the IContentReportor whose
		// reportBackContent receives the response.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {

		doctors = new ArrayList<Doctor>();
		// The base class judges the common part of the response; on failure only its message is
		// shown, and the list stays as it was.
		HandleResult handleResult = super.processCommonContent(responseContent);

		if (handleResult.isFail()) {

			showAlertDialog(handleResult.getMessage(),null);

		} else {

            // The hospitalDoctorInfoList entry holds Gson LinkedTreeMaps, and BeansUtil.map2Bean
            // copies each one onto a Doctor.
            Object respObj = responseContent
                    .getInMapBody(Contants.PROTOCOL_RESP_BODY.hospitalDoctorInfoList.name());
            if (respObj != null) {
                List list = (List) respObj;
                Gson gson = new Gson();
                for(Object obj : list){
					LinkedTreeMap map = (LinkedTreeMap) obj;
                    Doctor doctor = (Doctor) BeansUtil.map2Bean(map, Doctor.class);

                    // 解析医生的排班信息
                    List<HospitalWorkInfo> workInfos = new ArrayList<HospitalWorkInfo>();
                    // The schedule arrives as a JSON object string. Gson parses each nested object
                    // value as a LinkedTreeMap, and each value becomes one HospitalWorkInfo. For
                    // example, {"a":{...},"b":{...}} yields two entries. The keys are dropped, and
                    // HashMap iteration does not keep the JSON order.
                    HashMap workinfoMap = gson.fromJson(doctor.getWorkInfoListJson(), HashMap.class);
                    for(Object key:workinfoMap.keySet()){
                        workInfos.add( (HospitalWorkInfo)BeansUtil.map2Bean((LinkedTreeMap) workinfoMap.get(key), HospitalWorkInfo.class));
                    }

                    doctor.setWorkInfos(workInfos);
                    doctors.add(doctor);
                }

				// An adapter is set whenever the key is present, so an empty list gives an empty
				// view rather than the no-record alert.
				doctorListView.setAdapter(new DoctorListAdapter(this,doctors));
			} else {
				// The alert appears only when the doctor-list key is absent from the response.
				showAlertDialog(getString(R.string.info_norecord),null);
			}
		}

	}

	@Override
	protected View getContentViewGroup() {
		// Supplies this screen's layout to the base class, inflated without a parent.
		return this.getLayoutInflater().inflate(R.layout.appt_doctor_list, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}
}
