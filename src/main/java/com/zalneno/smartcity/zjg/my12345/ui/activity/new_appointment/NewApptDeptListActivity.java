/*
 * Loads a hospital's departments from the server and lets the user pick a sub-department,
 * returning that choice to the calling activity. onCreate keeps the intent extras, and initData
 * sets the title and calls makeRequest with the hospitalId extra. reportBackContent turns the
 * response maps into a two-level Department list for the left ListView. Tapping a department fills
 * the right ListView with its sub-departments and records its name in parentName. Tapping a
 * sub-department returns departId, departName and parentName with RESULT_OK and finishes.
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
import com.zalneno.smartcity.zjg.my12345.appointment.adapter.DeptListAdapter;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Department;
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

public class NewApptDeptListActivity extends AbstractSlideMenuActivity
		implements IContentReportor {

	private ImageView userAvatar;

	private HttpAsyncTask httpAsyncTask;

	private ListView deptListView;
	private ListView subDeptListView;

	private DeptListAdapter deptsAdapter;
	private DeptListAdapter subDeptsAdapter;

	/**
	 * Launch extras, kept so makeRequest can read hospitalId. If the activity starts without
	 * extras this is null, and makeRequest throws a NullPointerException.
	 */
	private Bundle bundle;

	/**
	 * Name of the last tapped top-level department. The sub-department list has no adapter until
	 * such a tap, so this is always set before a sub-department can be chosen.
	 */
	private String parentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
				if (httpAsyncTask != null) {
					httpAsyncTask.distroy(true);
					httpAsyncTask = null;
				}
			}
		};
		DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		userAvatar = (ImageView) findViewById(R.id.userAvatar);
		deptListView = (ListView) findViewById(R.id.dept_lsit);
		subDeptListView = (ListView) findViewById(R.id.sub_dept_lsit);

		bundle = getIntent().getExtras();

		initData();

		addAction();
	}

	private void initData() {
		((TextView) findViewById(R.id.actionbar_title))
				.setText(R.string.title_choose_dept);
		makeRequest();
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped row. notifyDataSetChanged redraws the list so the previous
				// highlight is cleared.
				deptsAdapter.setSelectedPosition(position);
				deptsAdapter.notifyDataSetChanged();

				Department dept = (Department) parent
						.getItemAtPosition(position);
				// A fresh adapter on each tap replaces the right list's contents and clears any
				// earlier sub-department highlight.
				subDeptsAdapter = new DeptListAdapter(
						NewApptDeptListActivity.this, dept.getSubDepts());
				subDeptListView.setAdapter(subDeptsAdapter);
				parentName = dept.getDepartName();
			}
		});
		subDeptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				subDeptsAdapter.setSelectedPosition(position);
				subDeptsAdapter.notifyDataSetChanged();

				Department dept = (Department) parent
						.getItemAtPosition(position);

				// The intent names no target because it only carries the result back to the
				// activity that started this one for a result.
				Intent intent = new Intent();
				intent.putExtra(Contants.APPT.departId.name(),
						dept.getDepartId());
				intent.putExtra(Contants.APPT.departName.name(),
						dept.getDepartName());
				intent.putExtra(Contants.APPT.parentName.name(), parentName);

				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void makeRequest() {
		showProgressDialog(getString(R.string.info_fetching));

		// 准备请求参数
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// hospitalId is forwarded as whatever object the extras hold, without conversion.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.hospitalId.name(),
				bundle.get(Contants.APPT.hospitalId.name()));

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.APPT_GET_DEPT_LIST.getValue());
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		HandleResult handleResult = super
				.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			showAlertDialog(handleResult.getMessage(), null);
		} else {
			Object respObj = responseContent
					.getInMapBody(Contants.PROTOCOL_RESP_BODY.departList.name());
			if (respObj == null) {
				showAlertDialog(getString(R.string.info_norecord), null);
			} else {
				// Gson decodes JSON objects into LinkedTreeMap, so the list is cast unchecked and
				// each map is copied into a Department by BeansUtil.map2Bean.
				List<LinkedTreeMap> deptMaps = (List<LinkedTreeMap>) respObj;

				List<Department> depts = new ArrayList<Department>();
				Department dept = null;
				for (LinkedTreeMap deptMap : deptMaps) {
					dept = (Department) BeansUtil.map2Bean(deptMap, Department.class);

					// 初始化二级科室
					List<LinkedTreeMap> subDeptMaps = (List<LinkedTreeMap>) deptMap
							.get("departmentVoList");
					List<Department> subDepts = new ArrayList<Department>();
					for (LinkedTreeMap item : subDeptMaps) {
						subDepts.add((Department) BeansUtil.map2Bean(item, Department.class));
					}
					dept.setSubDepts(subDepts);

					depts.add(dept);
				}

				// Only the left list is set here. The right list stays empty until a department is
				// tapped.
				deptsAdapter = new DeptListAdapter(this, depts);
				deptListView.setAdapter(deptsAdapter);
			}
		}
	}

	@Override
	protected View getBindMenuView() {
		return userAvatar;
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		return getLayoutInflater().inflate(
				R.layout.appt_dept_list, null);
	}

}
