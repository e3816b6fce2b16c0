/*
 * Shows the user's common contacts from the server and lets the user pick or delete them. The
 * chosen contacts are reported back to the calling screen. makeRequest sends the list query.
 * reportBackContent is the one callback for both list and delete replies and tells them apart by
 * request code. It parses the rows into patients, restores earlier picks from the shared
 * CommonVar.selectedHmContactsList and builds the adapter. A tap toggles a pick through
 * onSingleTapUp. A delete runs onDelete, onClick(0), makeDeleteRequest and then
 * refreshViewAfterDeleteContacts. Picks in patients are merged into the shared list before leaving
 * or opening the add screen, so a reload can restore them.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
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
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.adapter.HomeMarkingCommonUsedAdapter;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.HmContacts;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity registers itself as its HTTP reporter and as its delete and tap listener, so every
 * callback reads and writes the same patients list and state field.
 */
public class HomeMarkingCommonPassenger extends BaseActivity implements
		IContentReportor, OnDeleteListioner, OnEditListioner,
		ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener,
		OnItemClickedListioner {

	private HttpAsyncTask httpAsyncTask;
	/**
	 * Request code stamped on the list query and matched in reportBackContent to route the list
	 * reply.
	 */
	private static final String APPT_GET_PATIENT_LIST = "APPT_GET_PATIENT_LIST";
	private DelSlideListView historyPatientsList;
	private ImageView apptNoCommonPatientsIcon;
	private HomeMarkingCommonUsedAdapter adapter;
	private String idcardcode;
	private Button addPatient;
	private HmContacts patient;
	/**
	 * Stays null until the first list reply with a body; each such reply replaces it with a new
	 * list, so the adapter is rebuilt to point at it.
	 */
	private List<HmContacts> patients;
	private String patientId;
	/**
	 * Request code stamped on the delete request and matched in reportBackContent to route the
	 * delete reply.
	 */
	public static final String REQUEST_DELETE = "REQUEST_DELETE";
	/**
	 * The list position from onDelete. It indexes patients both when the delete request is built
	 * and after the server confirms, so the list must not be reordered in between.
	 */
	private int deleteIndex = 0;
	private int editIndex = 0;
	private Button rightTopButton;;
	// 0：普通状态；1：已选中联系人；2：显示删除项
	private int state = 0;
	/**
	 * Appended to by recordSelectedPatient and returnSelectedPatient each time they see a selected
	 * contact.
	 */
	private List<HmContacts> selectedPatientList = new ArrayList<HmContacts>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.homemarking_common_contacts);
		System.out.println("http" + CommonVar.selectedHmContactsList.size());
		historyPatientsList = (DelSlideListView) findViewById(R.id.history_patients);
		apptNoCommonPatientsIcon = (ImageView) findViewById(R.id.appt_no_common_patients_icon);
		addPatient = (Button) findViewById(R.id.appt_add_patient_button);
		idcardcode = UserSession.getInstance().getUserAuth().getIdcardcode();
		TextView titleTextView = (TextView) findViewById(R.id.date);
		titleTextView.setText("常用联系人");
		// The list query starts here and its reply arrives in reportBackContent.
		makeRequest();
		addAction();
		// Sliding starts off and is turned on only by setState(1).
		historyPatientsList.setEnableSlide(false);
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selection is written to the shared list and the result before
						// finish, so the caller can read it.
						returnSelectedPatient();
						HomeMarkingCommonPassenger.this.finish();
					}
				});
		addPatient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMarkingCommonPassenger.this, HomeMarkingAddNewPassenger.class);
				// Request code 88 is matched in onActivityResult, which reloads the list when the
				// add screen returns RESULT_OK.
				startActivityForResult(intent, 88);
				//记录选中的联系人，列表重刷需要读取
				recordSelectedPatient();
				}
		});
		
		//右上角编辑按钮
		rightTopButton = (Button) findViewById(R.id.cancel_button);
		// Hidden until a reply brings at least one contact.
		rightTopButton.setVisibility(View.GONE);
		rightTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// setState advances from the current state, so in state 1 this press confirms: the
				// selection is returned and the screen closes.
				setState(state);
				if (state == 1) {
					returnSelectedPatient();
					finish();
				}
			}
		});
	}

	/**
	 * On the back key the selection is returned before finishing; every key, back or not, gets
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回之前告知所选联系人
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnSelectedPatient();
			finish();
		}

		return false;
	}
	
	/**
	 * Each selected contact is added to the shared list unless an entry with an equal id is
	 * already there, and each unselected contact has its matching entries removed. Example: ids 1
	 * (selected) and 2 (not) with shared list [2] give [1].
	 */
	public void recordSelectedPatient(){
		if (patients != null && patients.size() != 0) {
			for(int i = 0; i < patients.size(); i++){
				if(patients.get(i).isSelected()){
					selectedPatientList.add(patients.get(i));
					// 已在选中列表中的联系人不重复加入
					if(CommonVar.selectedHmContactsList.size() != 0){
						boolean exists = false;
						for(int j = 0; j< CommonVar.selectedHmContactsList.size(); j++){
							if(patients.get(i).getId() == CommonVar.selectedHmContactsList.get(j).getId()){
								exists = true;
							}
						}
						if(exists == false){
							CommonVar.selectedHmContactsList.add(patients.get(i));
						}
					}else{
						CommonVar.selectedHmContactsList.add(patients.get(i));
					}
					}else{
						for(int j = 0; j< CommonVar.selectedHmContactsList.size() ; j++){
							if(patients.get(i).getId()== CommonVar.selectedHmContactsList.get(j).getId()){
								CommonVar.selectedHmContactsList.remove(j);
							}
						}
					}
			}
		}
	}
	/**
	 * 返回之前告知所选联系人
	 */
	protected void returnSelectedPatient() {
		// Ends as the last selected contact in list order, or null if none is selected.
		HmContacts patientSelected = null;
		if (patients != null && patients.size() != 0) {
			for (int i = 0; i < patients.size(); i++) {
				if (patients.get(i).isSelected()) {
					patientSelected = patients.get(i);
					selectedPatientList.add(patients.get(i));
					if(CommonVar.selectedHmContactsList.size() == 0){
						CommonVar.selectedHmContactsList.add(patients.get(i));
					}else{
					boolean exists = false;
					for(int j = 0; j< CommonVar.selectedHmContactsList.size(); j++){
						if(patients.get(i).getId() == CommonVar.selectedHmContactsList.get(j).getId()){
							exists = true;
						}
					}
					if(!exists){
						CommonVar.selectedHmContactsList.add(patients.get(i));
					}
					}
				}else{
					for(int j = 0; j< CommonVar.selectedHmContactsList.size() ; j++){
						if(patients.get(i).getId()== CommonVar.selectedHmContactsList.get(j).getId()){
							CommonVar.selectedHmContactsList.remove(j);
						}
					}
				}
			}
			
			// A result is set only when patients holds rows; with a null or empty list the caller
			// gets no result from here.
			Intent intent = new Intent();
			intent.putExtra("selectedHmContacts", patientSelected);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Maps the current state to the next: 0 shows the delete items, labels the button 取消 and moves
	 * to 2. 2 hides them, labels it 编辑 and moves to 0. 1 enables sliding, labels it 确定 and stays
	 * 1.
	 */
	protected void setState(int currentState) {
		if (currentState == 0) {
			historyPatientsList.showAllSlideItem();
			rightTopButton.setText("取消");
			state = 2;
			historyPatientsList.setEnableSlide(false);
			historyPatientsList.clearCurrScrollLinerLayout();
		} else if (currentState == 1) {
			historyPatientsList.setEnableSlide(true);
			rightTopButton.setText("确定");
			state = 1;
		} else if (currentState == 2) {
			historyPatientsList.hiddenAllSlideItem();
			rightTopButton.setText("编辑");
			state = 0;
			historyPatientsList.setEnableSlide(false);
		}
	}

	private void makeRequest() {

		RequestContentTemplate reqContent = new RequestContentTemplate();

		// Only the user id from the basic session goes into the request body.
		String userid = UserSession.getInstance().getUserBasic().getUserid();
		String userid1 = UserSession.getInstance().getUserAuth().getUserid();
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.userId.name(), userid);
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.HOMEMARKING_GET_ALL_COMMON_CONTACTS.getValue());
		httpRequestEntity.setRequestCode(APPT_GET_PATIENT_LIST);
		// A new task is made for each request and replaces the field.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (APPT_GET_PATIENT_LIST.equals(responseContent.getResponseCode())) {
			// Old rows are cleared before the response is parsed, so a reload never shows
			// duplicates. The list shown is told, as a failed reload leaves it empty.
			if (patients != null && patients.size() != 0) {
				patients.clear();
				adapter.notifyDataSetChanged();
			}
			// processCommonContent decides failure. On failure the message is shown and the list
			// stays as cleared above.
			HandleResult handleResult = super
					.processCommonContent(responseContent);

			// 业务处理
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(), null);
			} else {
				Object respObj = responseContent.getBody();

				 if (respObj != null) {
						patients = new ArrayList<HmContacts>();
					// The body is read as a list of Gson maps, and BeansUtil.map2Bean turns each
					// map into an HmContacts.
					List<LinkedTreeMap> contactMaps = (List) respObj;
					for (Object obj : contactMaps) {
						HmContacts contact = (HmContacts) BeansUtil.map2Bean(
								(Map) obj, HmContacts.class);
						// A citizen number of the literal text "undefined" is stored as an empty
						// string.
						if (StringUtils.equals(contact.getCitizenNo(), "undefined")) {
							contact.setCitizenNo("");
						}
						patients.add(contact);
					}

					if (patients.size() == 0) {
						historyPatientsList.setVisibility(View.GONE);
						apptNoCommonPatientsIcon.setVisibility(View.VISIBLE);
						rightTopButton.setVisibility(View.GONE);
					} else {
						historyPatientsList.setVisibility(View.VISIBLE);
						apptNoCommonPatientsIcon.setVisibility(View.GONE);
						rightTopButton.setVisibility(View.VISIBLE);
							// 恢复之前选中的联系人
							for(int i =0 ; i< patients.size() ; i++){
								for(int j = 0 ; j < CommonVar.selectedHmContactsList.size(); j++){
									// Contacts are matched by id to restore picks made before the
									// reload.
									if(patients.get(i).getId()==CommonVar.selectedHmContactsList.get(j).getId()){
										patients.get(i).setSelected(true);
									}
								}
							}
						// If any contact is selected, setState(1) gives the 确定 mode with sliding
						// on. Otherwise setState(2) lands in state 0 with the 编辑 label.
						int count = 0;
						for(HmContacts p:patients){
							if(p.isSelected() == true){
								count++;
							}
						}
						if(count > 0){
							setState(1);
						}else{
							setState(2);
						}
						// Rebuilt on each reply because patients is a new list object.
						adapter = new HomeMarkingCommonUsedAdapter(this, patients);
						historyPatientsList.setAdapter(adapter);
						historyPatientsList.setDeleteListioner(this);
						historyPatientsList.setSingleTapUpListenner(this);
						adapter.setOnDeleteListioner(this);
						adapter.setIdcardcode(idcardcode);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A reply without a body shows the no-record message.
					showAlertDialog(getString(R.string.info_norecord), null);
				}
			}
		} else if (responseContent.getResponseCode().equals(
				HomeMarkingCommonPassenger.REQUEST_DELETE)) {
			HandleResult handleResult = super
					.processCommonContent(responseContent);

			// 业务处理
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(), null);
			} else {
				String rtnCode = (String) responseContent
						.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnCode.name());
				// A delete counts as done only when the head rtnCode equals "000000"; any other
				// code shows rtnMsg and leaves the list untouched.
				if (!StringUtils.equals(rtnCode,
						"000000")) {
					String rtnMsg = (String) responseContent
							.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnMsg.name());
					showAlertDialog(rtnMsg, null);
				} else {
					refreshViewAfterDeleteContacts();
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}

	@Override
	public void onSingleTapUp() {
		// 切换点击项的选中状态，其余联系人取消选中
		if ((state == 0 || state == 1)
				&& historyPatientsList.getPosition() >= 0) {
			// Traced with two rows, none selected, tapping row 0: p0 becomes selected and p1 is
			// cleared. Then p1 is selected but cleared again as not the tapped row, leaving only
			// p0. Tapping row 0 again clears p0, and p1 is set then cleared, leaving none. Tapping
			// row 1 while p0 is selected leaves only p1.
			for(HmContacts p:patients){
				if(p.isSelected() == false){
					p.setSelected(true);
					for(HmContacts p1:patients){
						if(p1 != patients.get(historyPatientsList.getPosition())){
							p1.setSelected(false);
						}
					}
				}else{
					p.setSelected(false);
				}
				
			}
			
			// The same count rule as after a reload picks the button mode.
			int count = 0;
			for(HmContacts p:patients){
				if(p.isSelected() == true){
					count++;
				}
			}
			if(count > 0){
				setState(1);
			}else{
				setState(2);
			}
			
		adapter.notifyDataSetChanged();
		
	}
}

	@Override
	public boolean isCandelete(int position) {
		// Every row may be deleted.
		return true;
	}

	@Override
	public void onDelete(int index) {
		// The delete request is sent at once through onClick(0); deleteIndex must stay valid until
		// the reply arrives.
		deleteIndex = index;
		onClick(0);
	}

	@Override
	public void onBack() {
	}

	@Override
	public boolean isCanedit(int position) {
		// No row may be edited.
		return false;
	}

	@Override
	public void onEdit(int index) {
		editIndex = index;
	}

	@Override
	public void onClick(int whichButton) {
		// Only button 0 is handled; any other value does nothing.
		switch (whichButton) {
		case 0:
			makeDeleteRequest();
			break;

		}
	}

	private void refreshViewAfterDeleteContacts() {
		// The row is removed locally only after the server confirmed the delete, and deleteItem
		// updates the list view to match.
		patients.remove(deleteIndex);
		historyPatientsList.deleteItem();
		// After the removal, the count of selected rows picks the button mode again, or the empty
		// icon is shown when no rows remain.
		if (patients.size() != 0) {
			historyPatientsList.setVisibility(View.VISIBLE);
			apptNoCommonPatientsIcon.setVisibility(View.GONE);
			rightTopButton.setVisibility(View.VISIBLE);
			int count = 0;
			for(HmContacts p:patients){
				if(p.isSelected() == true){
					count++;
				}
			}
			if(count > 0){
				setState(1);
			}else{
				setState(2);
			}
		} else {
			historyPatientsList.setVisibility(View.GONE);
			apptNoCommonPatientsIcon.setVisibility(View.VISIBLE);
			rightTopButton.setVisibility(View.GONE);
			
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 新增常用联系人之后刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 88 matches the add screen. setState(2) returns to state 0 with the 编辑 label before
		// the list is queried again.
		if(requestCode == 88){
			if(resultCode == RESULT_OK){
				showProgressDialog("正在刷新联系人，请稍后。");
				// 重查
				setState(2);
				makeRequest();
			}
		}
	}

	private void makeDeleteRequest() {

		// The id passes through Double to int, so an id of 12.0 is sent as "12".
		patientId = String.valueOf(Double.valueOf(patients.get(deleteIndex).getId())
				.intValue());
		RequestContentTemplate reqContent = new RequestContentTemplate();

		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.id.name(), patientId);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,
				Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.HOMEMARKING_DELETE_SINGLE_CONTACTS.getValue());
		httpRequestEntity.setRequestCode(REQUEST_DELETE);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

}
