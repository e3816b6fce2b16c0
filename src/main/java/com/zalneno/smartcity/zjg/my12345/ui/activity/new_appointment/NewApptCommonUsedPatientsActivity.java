/*
 * Shows the user's saved patients, fetched from the server. A tap picks one patient and returns it
 * to the caller, a slide deletes a row, and a button opens NewApptAddPatientActivity. Picks are
 * mirrored into the static CommonVar.selectedPatientList, matched by patient card number. That
 * list outlives this activity and is used to preselect rows each time the list loads. Both the
 * list response and the delete response arrive in reportBackContent and are told apart by request
 * code. The state field, changed only through setState, switches between normal and edit mode and
 * controls sliding.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.adapter.CommonUsedPatientAdapter;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;
import com.zalneno.smartcity.zjg.my12345.common.CommonVar;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.DelSlideListView;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.ListViewonSingleTapUpListenner;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnDeleteListioner;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnEditListioner;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnItemClickedListioner;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NewApptCommonUsedPatientsActivity extends BaseActivity implements IContentReportor, OnDeleteListioner, OnEditListioner, ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener, OnItemClickedListioner {

	private DelSlideListView historyPatientsList;
	private HttpAsyncTask httpAsyncTask;
	/**
	 * Request code for the list fetch; reportBackContent matches it against the response code.
	 */
	private static final String APPT_GET_PATIENT_LIST = "APPT_GET_PATIENT_LIST";
	public static final String REQUEST_DELETE = "REQUEST_DELETE";
	/**
	 * Replaced with a new list on each successful fetch. deleteIndex and the list view positions
	 * index into it.
	 */
	private List<Patient> patients = new ArrayList<Patient>();
	private String patientId;
	private Patient patient;
	/**
	 * Written by onDelete just before onClick(0) reads it.
	 */
	private int deleteIndex = 0;
	private int editIndex = 0;
	/**
	 * Stays null when the session has no auth or no card code; it is passed to the adapter as is.
	 */
	private String idcardcode;
	private Button rightTopButton;
	private Button addPatient;
	private ImageView apptNoCommonPatientsIcon;
	private CommonUsedPatientAdapter adapter;
	// 0: 普通模式, 2: 编辑模式
	private int state = 0;
	private List<Patient> selectedPatientList = new ArrayList<Patient>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.new_appt_common_patient);
		System.out.println("http" + CommonVar.selectedPatientList.size());
		historyPatientsList = (DelSlideListView) findViewById(R.id.history_patients);
		apptNoCommonPatientsIcon = (ImageView) findViewById(R.id.appt_no_common_patients_icon);
		addPatient = (Button) findViewById(R.id.appt_add_patient_button);


		if (UserSession.getInstance().getUserAuth() != null && UserSession.getInstance().getUserAuth().getIdcardcode() != null) {
			idcardcode = UserSession.getInstance().getUserAuth().getIdcardcode();
		}

		// The fetch runs asynchronously, so patients is still empty when addAction and the slide
		// check below run.
		makeRequest();
		addAction();

		// Sliding is enabled only while the shared selection holds at least one patient.
		if (CommonVar.selectedPatientList.size() == 0) {
			historyPatientsList.setEnableSlide(false);
		} else {
			historyPatientsList.setEnableSlide(true);
		}
	}

	private void addAction() {
		findViewById(R.id.back_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						returnSelectedPatient();
					}
				});

		addPatient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewApptCommonUsedPatientsActivity.this, NewApptAddPatientActivity.class);
				// Request code 88 is checked again in onActivityResult. recordSelectedPatient then
				// stores the current picks so they can be restored as preselection when the
				// refreshed list loads.
				NewApptCommonUsedPatientsActivity.this.startActivityForResult(intent, 88);
				recordSelectedPatient();
			}
		});

		rightTopButton = (Button) findViewById(R.id.cancel_button);
		// Kept hidden until a fetch returns at least one patient.
		rightTopButton.setVisibility(View.GONE);
		rightTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Passing the current state flips the mode: 0 becomes 2 (edit) and 2 becomes 0
				// (normal).
				setState(state);
				if (state == 1) {
					returnSelectedPatient();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			returnSelectedPatient();
		}
		return false;
	}

	/**
	 * Brings the shared list in line with the picks on screen. A picked patient is added only when
	 * its card number is absent, and an unpicked one is removed. Before the list has loaded there
	 * are no picks to bring.
	 */
	public void recordSelectedPatient() {
		for(int i = 0; i < patients.size(); i++) {
			if (patients.get(i).isSelected()) {
				selectedPatientList.add(patients.get(i));
				if (CommonVar.selectedPatientList.size() != 0) {
					boolean alreadyRecorded = false;
					for (int j = 0; j < CommonVar.selectedPatientList.size(); j++) {
						if (patients.get(i).getPatientCardNo().equals(CommonVar.selectedPatientList.get(j).getPatientCardNo())) {
							alreadyRecorded = true;
						}
					}
					if (!alreadyRecorded) CommonVar.selectedPatientList.add(patients.get(i));
				} else {
					CommonVar.selectedPatientList.add(patients.get(i));
				}
			} else {
				for(int j=0; j <  CommonVar.selectedPatientList.size(); j++) {
					if (patients.get(i).getPatientCardNo().equals(CommonVar.selectedPatientList.get(j).getPatientCardNo())) {
						CommonVar.selectedPatientList.remove(j);
					}
				}
			}
		}
	}


	/**
	 * Syncs the shared list the same way as recordSelectedPatient, then finishes with RESULT_OK.
	 * The extra holds the last selected patient in list order, or null if none is selected, so the
	 * caller also gets RESULT_OK when nothing was picked.
	 */
	protected void returnSelectedPatient() {
		Patient patientSelected = null;
		for(int i = 0; i < patients.size(); i++) {
			if (patients.get(i).isSelected()) {
				patientSelected = patients.get(i);
				selectedPatientList.add(patients.get(i));
				// An empty shared list takes the pick directly; otherwise it is added only if no
				// entry has the same card number.
				if (CommonVar.selectedPatientList.size() == 0) {
					CommonVar.selectedPatientList.add(patients.get(i));
				} else {
					boolean alreadyRecorded = false;
					for (int j = 0; j <  CommonVar.selectedPatientList.size(); j++) {
						if (patients.get(i).getPatientCardNo().equals(CommonVar.selectedPatientList.get(j).getPatientCardNo())) {
							alreadyRecorded = true;
						}
					}
					if (!alreadyRecorded) CommonVar.selectedPatientList.add(patients.get(i));
				}
			} else {
				// An unselected row removes any shared entry that has its card number.
				for(int j = 0; j <  CommonVar.selectedPatientList.size(); j++) {
					if (patients.get(i).getPatientCardNo().equals(CommonVar.selectedPatientList.get(j).getPatientCardNo())) {
						CommonVar.selectedPatientList.remove(j);
					}
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra(Contants.APPT.patient.name(), patientSelected);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Argument 0 shows the slide items, labels the button "取消" and moves to state 2. Argument 2
	 * hides the slide items, labels it "编辑", moves to state 0 and enables sliding only if the
	 * shared selection is non-empty. Any other argument, such as the 1 passed from
	 * reportBackContent, matches neither branch and changes nothing.
	 */
	protected void setState(int state) {
		if (state == 0) {
			historyPatientsList.showAllSlideItem();
			rightTopButton.setText("取消");
			this.state = 2;
			historyPatientsList.setEnableSlide(false);
			historyPatientsList.clearCurrScrollLinerLayout();
		} else if (state == 2) {
			historyPatientsList.hiddenAllSlideItem();
			rightTopButton.setText("编辑");
			this.state = 0;
			historyPatientsList.setEnableSlide(false);
			if (CommonVar.selectedPatientList.size() == 0) {
				historyPatientsList.setEnableSlide(false);
			} else {
				historyPatientsList.setEnableSlide(true);
			}
		}
	}

	/**
	 * Sends a ticketed request with no body fields; the list arrives in reportBackContent.
	 */
	private void makeRequest(){
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_GET_PATIENT_LIST.getValue());
		httpRequestEntity.setRequestCode(APPT_GET_PATIENT_LIST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if(APPT_GET_PATIENT_LIST.equals(responseContent.getResponseCode())) {
			// The old rows are cleared before the response is checked, so a failed fetch also
			// leaves patients empty.
			if (patients != null && patients.size() != 0) {
				patients.clear();
			}
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(), null);
			} else {
				Object respObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.PatientList.name());
				if (respObj != null) {
					// A new list instance is created, so the adapter is rebuilt further down
					// rather than reused.
					patients = new ArrayList<Patient>();
					for (@SuppressWarnings("rawtypes")Object obj : (List)respObj) {
						Patient patient = (Patient)BeansUtil.map2Bean((Map) obj, Patient.class);
						// A citizen number of "undefined" is stored as an empty string.
						if (StringUtils.equals(patient.getCitizenNo(), "undefined")) {
							patient.setCitizenNo("");
						}
						patients.add(patient);
					}
					// An empty result shows the no-patients icon and returns before any adapter is
					// set.
					if (patients.size() == 0) {
						historyPatientsList.setVisibility(View.GONE);
						apptNoCommonPatientsIcon.setVisibility(View.VISIBLE);
						rightTopButton.setVisibility(View.GONE);
						return;
					} else {
						historyPatientsList.setVisibility(View.VISIBLE);
						apptNoCommonPatientsIcon.setVisibility(View.GONE);
						rightTopButton.setVisibility(View.VISIBLE);
					}
					// Rows whose card number is already in the shared list start selected, so
					// picks carry over between visits and refreshes.
					for (int i = 0; i < patients.size(); i++){
						for (int j = 0; j< CommonVar.selectedPatientList.size(); j++) {
							if (patients.get(i).getPatientCardNo().equals(CommonVar.selectedPatientList.get(j).getPatientCardNo())) {
								patients.get(i).setSelected(true);
							}
						}
					}
					int count = 0;
					for (Patient patient : patients) {
						if (patient.isSelected()) {
							count++;
						}
					}
					// With no preselected rows, setState(2) puts the screen in normal mode with
					// the "编辑" label. With any preselected row, setState(1) leaves the state and
					// label unchanged.
					if (count > 0) {
						setState(1);
					} else {
						setState(2);
					}
					adapter = new CommonUsedPatientAdapter(this, patients);
					historyPatientsList.setAdapter(adapter);
					historyPatientsList.setDeleteListioner(this);
					historyPatientsList.setSingleTapUpListenner(this);
					adapter.setOnDeleteListioner(this);
					adapter.setIdcardcode(idcardcode);
					adapter.notifyDataSetChanged();

				} else {
					showAlertDialog(getString(R.string.info_norecord),null);
				}
			}
		} else if (responseContent.getResponseCode().equals(REQUEST_DELETE)) {
			// For a delete, the row is already gone locally, so only failures are shown; success
			// is silent.
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(),null);
			} else {
				String rtnCode = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_CODE.name());
				if (!StringUtils.equals(rtnCode, "000000")) {
					String rtnMsg = (String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.RTN_MSG.name());
					showAlertDialog(rtnMsg, null);
				}
			}
		}
	}

	@Override
	public void onCancel (DialogInterface arg0) {
	}

	@Override
	public void onSingleTapUp() {
		// Taps act only outside edit mode (state 0, or 1).
		if (state == 0 || state == 1) {
			if (historyPatientsList.getPosition() >= 0) {

				// Leaves at most the tapped row selected. Example: rows A, B, C, all unselected,
				// tap B. Each pass selects its row and then clears every row except B, so only B
				// ends selected. If B alone was selected, B's own pass clears it and every row
				// ends unselected, so count is 0 and setState(2) runs. Either way
				// returnSelectedPatient then finishes.
				for (Patient patient : patients) {
					if (!patient.isSelected()) {
						patient.setSelected(true);
						for (Patient other : patients) {
							if (other != patients.get(historyPatientsList.getPosition())) {
								other.setSelected(false);
							}
						}
					} else {
						patient.setSelected(false);
					}
				}

				int count = 0;
				for (Patient patient : patients) {
					if (patient.isSelected()) {
						count++;
					}
				}
				if (count == 0) {
					setState(2);
				}
				adapter.notifyDataSetChanged();
				returnSelectedPatient();

			}
		}
	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(int index) {
		deleteIndex = index;
		onClick(0);
	}

	@Override
	public void onBack() {

	}

	@Override
	public boolean isCanedit(int position) {
		return false;
	}

	@Override
	public void onEdit(int index) {
		editIndex = index;
	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
			case 0:
				// The id is captured before the row is removed, because makeDeleteRequest sends it
				// afterwards.
				patientId = patients.get(deleteIndex).getId();
				patients.remove(deleteIndex);
				// Shared entries are matched here by id, not by card number as elsewhere.
				for (int i = 0;i < CommonVar.selectedPatientList.size(); i++) {
					if (patientId.equals(CommonVar.selectedPatientList.get(i).getId())) {
						CommonVar.selectedPatientList.remove(i);
					}
				}
				// The row is removed locally before the server replies; a failed delete only shows
				// an alert and does not restore the row.
				historyPatientsList.deleteItem();
				makeDeleteRequest();

				if (patients.size() != 0) {
					historyPatientsList.setVisibility(View.VISIBLE);
					apptNoCommonPatientsIcon.setVisibility(View.GONE);
					rightTopButton.setVisibility(View.VISIBLE);

					int count = 0;
					for (Patient patient : patients) {
						if (patient.isSelected()) {
							count++;
						}
					}
					// After a delete that leaves rows, the screen goes to normal mode (state 0)
					// with the "编辑" label.
					setState(2);
				} else {
					historyPatientsList.setVisibility(View.GONE);
					apptNoCommonPatientsIcon.setVisibility(View.VISIBLE);
					rightTopButton.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only after a successful add from the button's request 88. The progress dialog
		// is shown here because makeRequest does not show one.
		if(requestCode == 88 && resultCode==RESULT_OK){
			showProgressDialog("正在刷新就诊人，请稍后。");
			setState(2);
			makeRequest();
		}
	}

	/**
	 * Sends the patientId captured in onClick; the reply is routed by REQUEST_DELETE.
	 */
	private void makeDeleteRequest() {

		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.id.name(), patientId);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.APPT_DELECT_COMMON_PATIENT.getValue());
		httpRequestEntity.setRequestCode(REQUEST_DELETE);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}


}
