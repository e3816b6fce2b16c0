/*
 * Lets the user choose a department of one hospital and returns the choice to the calling screen.
 * onCreate keeps the extras bundle and then starts the request; the hospital id is read from that
 * bundle. The response is a list of top-level departments, each with its own sub-departments, and
 * it fills the left list. Tapping a top-level row fills the second list with its sub-departments.
 * Tapping a sub-department returns its id, name and parent name with RESULT_OK and closes the
 * screen.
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
import java.util.Map;

public class ApptDeptListActivity extends AbstractSlideMenuActivity implements IContentReportor{

	private DialogInterface.OnClickListener finishListener;
	/**
	 * Kept so makeRequest can read the hospital id after onCreate.
	 */
	private Bundle bundle;
	private ImageView userAvatar;
	private ListView deptListView;
	private ListView subDeptListView;
	private DeptListAdapter deptsAdapter;
	private DeptListAdapter subDeptsAdapter;
	private DialogInterface.OnClickListener cancleListenner;
	private HttpAsyncTask httpAsyncTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancleListenner = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dismissProgressDialog();
				if(httpAsyncTask!=null){
					httpAsyncTask.distroy(true);
					httpAsyncTask = null;
				}
			}
		};
		finishListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		userAvatar = (ImageView)findViewById(R.id.userAvatar);
		deptListView = (ListView)findViewById(R.id.dept_lsit);
		subDeptListView = (ListView)findViewById(R.id.sub_dept_lsit);
		// The bundle must be set before initData, because initData sends the request that reads
		// it.
		bundle = getIntent().getExtras();
		initData();
		addAction();
	}
	
	private void initData() {
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.title_choose_dept);
		makeRequest();
	}
	
	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Each tap marks the row selected and builds a new sub-department adapter, replacing the
		// one from the previous tap.
		deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {//一级科室的点击，刷新二级科室列表
					deptsAdapter.setSelectedPosition(i);
					deptsAdapter.notifyDataSetChanged();
					Department dept = (Department) adapterView.getItemAtPosition(i);//转型为Department平台对象
					subDeptsAdapter = new DeptListAdapter(ApptDeptListActivity.this, dept.getSubDepts());
					subDeptListView.setAdapter(subDeptsAdapter);
			}
		});
		
		// subDeptsAdapter is created only by a top-level tap, so the second list stays empty until
		// one is made.
		subDeptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				subDeptsAdapter.setSelectedPosition(i);
				subDeptsAdapter.notifyDataSetChanged();
				Department dept= (Department) adapterView.getItemAtPosition(i);//转型为Department平台对象
				Intent intent = new Intent();
				intent.putExtra(Contants.APPT.departId.name(), dept.getDepartId());
				intent.putExtra(Contants.APPT.departName.name(), dept.getDepartName());
				intent.putExtra(Contants.APPT.parentName.name(), dept.getParentName());
				// The caller gets departId, departName and parentName in the result intent; finish
				// follows, so the screen closes at once.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void makeRequest() {
		showProgressDialog(getString(R.string.info_fetching));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// The hospital id is passed on exactly as it came in the extras, with no type conversion.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.hospitalId.name(), bundle.get(Contants.APPT.hospitalId.name()));
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_GET_DEPT_LIST.getValue());
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		HandleResult handleResult = super.processCommonContent(responseContent);
		if(handleResult.isFail()){
			ApptDeptListActivity.this.showAlertDialog(handleResult.getMessage(),null);
		}else{
			// departList should be a list of maps. For example, 2 items each holding 3 entries in
			// departmentVoList give 2 top-level rows with 3 sub-departments each.
			Object respObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.departList.name());
			if(respObj!=null){
				List<Department> depts = new ArrayList<Department>();
				for (Object deptObj : (List<Object>)respObj) {
					// The raw map is kept, not just the bean, because the nested departmentVoList
					// list is read from it by key.
					LinkedTreeMap deptMap = (LinkedTreeMap) deptObj;
					Department dept = (Department) BeansUtil.map2Bean(deptMap, Department.class);
					// 获取下级科室
					List<Department> subDepts = new ArrayList<Department>();
					// Every item must carry departmentVoList, at least as an empty list, since the
					// loop iterates over it directly.
					for (Object subDeptObj : (List<Object>)deptMap.get("departmentVoList")) {
						subDepts.add((Department) BeansUtil.map2Bean((Map<String, Object>)subDeptObj, Department.class));
					}
					dept.setSubDepts(subDepts);
					depts.add(dept);
				}
				// The adapter is set only after every department has been converted, so the list
				// appears in a single step.
				deptsAdapter = new DeptListAdapter(this, depts);//一级科室列表
				deptListView.setAdapter(deptsAdapter);
			}else{
				// With no departList, an alert is shown and the list gets no adapter.
				this.showAlertDialog(getString(R.string.info_norecord),null);
			}
		}
	}

	@Override
	protected View getBindMenuView() {
		return userAvatar;
	}

	@Override
	protected View getContentViewGroup() {
		return getLayoutInflater().inflate(R.layout.appt_dept_list, null);
	}
}
