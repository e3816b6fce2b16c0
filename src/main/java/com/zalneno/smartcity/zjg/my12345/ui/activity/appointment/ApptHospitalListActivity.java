/*
 * Lets the user pick a hospital and returns the choice to the caller. onCreate titles the screen
 * and sends a hospital-list request whose body has no fields. reportBackContent maps each returned
 * entry onto a Hospital and fills a HospitalListAdapter. Tapping a row finishes with RESULT_OK and
 * the hospital's id and name, which ApptMainActivity reads under the REQUEST_HOSPITAL code.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.adapter.HospitalListAdapter;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Hospital;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医院列表界面
 * 
 */
public class ApptHospitalListActivity extends AbstractSlideMenuActivity implements IContentReportor{

	// 用户头像
	private ImageView userphoto;

	private ListView hospitalListView;

	private DialogInterface.OnClickListener cancleListenner;

	/**
	 * Holds the running request so the cancel listener can stop it; the listener nulls it
	 * afterwards so a repeat cancel is a no-op.
	 */
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.title_choose_hospital);
		hospitalListView = (ListView) findViewById(R.id.hospital_list);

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

		// The request starts as soon as the screen is created, before the click handlers are
		// attached.
		initData();

		addAction();
	}

	private void initData() {
		makeRequest();
	}

	private void addAction(){
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// The adapter's item at this position is cast to Hospital; the row's id and name
				// become the result extras.
				Hospital hospital = (Hospital) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra(Contants.APPT.hospitalId.name(),hospital.getHospitalId());
				intent.putExtra(Contants.APPT.hospitalName.name(), hospital.getHospitalName());
				// Uses the same APPT key names that ApptMainActivity.onActivityResult reads back.
				// finish() then returns control to that screen.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void makeRequest(){

		showProgressDialog(getString(R.string.info_fetching));

		// No body fields are appended; the command alone asks for the hospital list.
		RequestContentTemplate reqContent = new RequestContentTemplate();

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
                Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_GET_HOSPITAL_LIST.getValue());

		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		
		// Built fresh on each response, so a failed or empty response never reuses old rows.
		List<Hospital> hospitals = new ArrayList<Hospital>();
		// When the base class reports failure, only its message is shown and no adapter is set.
		HandleResult handleResult = super.processCommonContent(responseContent);

		if (handleResult.isFail()){
			
			showAlertDialog(handleResult.getMessage(),null);
			
		} else {
			
            // The response lists hospitals under the HospitalList body key.
            Object respObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.HospitalList.name());
			if(respObj != null){
					List<LinkedTreeMap> mapList = (List<LinkedTreeMap>) respObj;
					for(Object map :mapList){
						// Each element is a Gson map, and map2Bean copies its entries onto a new
						// Hospital.
						Hospital hospital = (Hospital) BeansUtil.map2Bean((Map)map, Hospital.class);
						hospitals.add(hospital);
					}
				
				// An empty list still replaces the adapter and simply shows no rows.
				hospitalListView.setAdapter(new HospitalListAdapter(this,hospitals));
				
			}else{
				// This alert fires only when the HospitalList key is missing entirely.
				showAlertDialog(getString(R.string.info_norecord),null);
			}

		}
		
	}

	@Override
	protected View getContentViewGroup() {
		// Supplies the screen layout to the base class, inflated with no parent view.
		return this.getLayoutInflater().inflate(R.layout.appt_hospital_list, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}
}
