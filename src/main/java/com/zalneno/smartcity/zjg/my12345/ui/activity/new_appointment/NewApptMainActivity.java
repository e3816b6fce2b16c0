/*
 * Lists hospitals fetched from the server and filters them as the user types. It then chains two
 * screens: a tapped hospital opens the department list for a result, and the returned department
 * opens the doctor list. makeRequest starts an HttpAsyncTask whose response comes back through
 * reportBackContent, the only place the adapter is created. The chosen hospital id is kept in a
 * field between starting the department page and receiving its result, because onActivityResult
 * needs it again.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 预约挂号：可按拼音搜索的医院列表。选中医院后选科室，再进入医生列表。
 */
public class NewApptMainActivity extends AbstractSlideMenuActivity implements IContentReportor {

	/**
	 * Request code matched in onActivityResult to recognise the result of the department page.
	 */
	private static final int REQUEST_DEPARTMENT = 1;

	private ImageView userphoto;
	private ListView hospitalListView;
	private EditText searchText;
	private HospitalListAdapter adapter;
	/**
	 * Overwritten on every hospital tap and read back in onActivityResult, so it always holds the
	 * hospital tapped last.
	 */
	private String hospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no setContentView here. These lookups rely on the layout from
		// getContentViewGroup already being attached when super.onCreate returns.
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.title_choose_hospital);
		hospitalListView = (ListView) findViewById(R.id.hospital_list);
		searchText = (EditText) findViewById(R.id.hospital_search_text);
		addAction();
		makeRequest();
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The adapter is null until the hospital list arrives, so text typed before then
				// filters nothing. The text is trimmed, so spaces alone act as an empty filter.
				if (adapter != null) {
					adapter.getFilter().filter(s.toString().trim());
				}
			}
		});

		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Hospital hospital = (Hospital) parent.getItemAtPosition(position);
				hospitalId = hospital.getHospitalId();
				Intent intent = new Intent(NewApptMainActivity.this, NewApptDeptListActivity.class);
				intent.putExtra(Contants.APPT.hospitalId.name(), hospitalId);
				// Started for a result so that the department choice comes back here, where it is
				// combined with hospitalId before the doctor list opens.
				startActivityForResult(intent, REQUEST_DEPARTMENT);
			}
		});
	}

	private void makeRequest() {
		showProgressDialog(getString(R.string.info_fetching));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// The request body is empty; only the command value tells the server which list to return.
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_GET_HOSPITAL_LIST.getValue());
		new HttpAsyncTask(this, this).execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// The base class's common handling decides failure first. Only a successful response is
		// searched for the HospitalList entry.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			showAlertDialog(handleResult.getMessage(), null);
			return;
		}
		Object respObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.HospitalList.name());
		// When the list is missing, the no-record message is shown and the list view never gets an
		// adapter, so the search box stays inert.
		if (respObj == null) {
			showAlertDialog(getString(R.string.info_norecord), null);
			return;
		}
		List<Hospital> hospitals = new ArrayList<Hospital>();
		// Each element is expected to be a map of hospital fields and is converted with
		// BeansUtil.map2Bean. The list keeps the server's order.
		for (Object map : (List<?>) respObj) {
			hospitals.add((Hospital) BeansUtil.map2Bean((Map<?, ?>) map, Hospital.class));
		}
		adapter = new HospitalListAdapter(this, hospitals);
		hospitalListView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled department page leaves the user on the hospital list. The departId,
		// departName and parentName extras are forwarded unchanged, together with the stored
		// hospitalId.
		if (requestCode == REQUEST_DEPARTMENT && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			Intent intent = new Intent(this, NewApptDoctorListActivity.class);
			intent.putExtra(Contants.APPT.hospitalId.name(), hospitalId);
			intent.putExtra(Contants.APPT.departId.name(), bundle.getString(Contants.APPT.departId.name()));
			intent.putExtra(Contants.APPT.departName.name(), bundle.getString(Contants.APPT.departName.name()));
			intent.putExtra(Contants.APPT.parentName.name(), bundle.getString(Contants.APPT.parentName.name()));
			startActivity(intent);
		}
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		return getLayoutInflater().inflate(R.layout.new_appt_hospital_list, null);
	}

	@Override
	protected View getBindMenuView() {
		// The avatar view found in onCreate is handed to the base class as the view bound to the
		// slide menu.
		return userphoto;
	}
}
