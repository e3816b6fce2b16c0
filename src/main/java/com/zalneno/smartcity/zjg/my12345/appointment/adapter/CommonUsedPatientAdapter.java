/*
 * Binds a list of Patient records to rows of the new_appt_edit_patient_list_item layout. Each row
 * shows the phone and ID numbers with their middle digits starred, a "myself" label when the ID
 * matches the logged-in user's, and an icon when the patient is selected. The edit button records
 * the current selection in the hosting NewApptCommonUsedPatientsActivity and opens
 * NewApptEditPatientActivity for result with request code 88, so the context passed in must be
 * that activity or the casts fail. The delete button hands the row position to whatever
 * OnDeleteListioner was set.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnDeleteListioner;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnEditListioner;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptCommonUsedPatientsActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptEditPatientActivity;

import java.util.List;

/**
 * 常用就诊人批量修改/删除适配器
 * 
 */
public class CommonUsedPatientAdapter extends BaseAdapter {

	private Context context;
	private List<Patient> listViewData;

	private String idcardcode;// 当前就诊人身份证号

	private boolean delete = false;
	private boolean edit = false;

	private OnDeleteListioner mOnDeleteListioner;
	private OnEditListioner mOnEditListioner;

	public CommonUsedPatientAdapter(Context context, List<Patient> listViewData) {
		this.context = context;
		this.listViewData = listViewData;
	}

	public String getIdcardcode() {
		return idcardcode;
	}

	public void setIdcardcode(String idcardcode) {
		this.idcardcode = idcardcode;
	}

	public void setDelete(boolean b) {
		this.delete = b;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setEdit(boolean b) {
		this.edit = b;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setOnDeleteListioner(OnDeleteListioner listioner) {
		this.mOnDeleteListioner = listioner;
	}

	public void setOnEditListioner(OnEditListioner listioner) {
		this.mOnEditListioner = listioner;
	}

	/**
	 * Caches a row's child views on the row itself through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewItemHolder {
		Button deleteButton, editButton; // 删除, 编辑按钮
		ImageView selectedIcon;
		TextView patientName, patientIDNo, patientPhoneNo,isPatientMyself;
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with a patient if the list changes order or
		// size.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewItemHolder viewItemHolder;
		// Declared final so the click listeners built below capture this row's patient; the
		// listeners are re-set on every bind, so a recycled row never acts on a patient it showed
		// before.
		final Patient patient = listViewData.get(position);// 获得每一行的Patient源数据
		if (convertView == null) {
			// With a null parent the root layout_* attributes of the item layout are not applied
			// to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.new_appt_edit_patient_list_item, null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.patientName = (TextView) convertView.findViewById(R.id.patient_name);
			viewItemHolder.patientIDNo = (TextView) convertView.findViewById(R.id.patient_id_no);
			viewItemHolder.patientPhoneNo = (TextView) convertView.findViewById(R.id.patient_phone_no);
			viewItemHolder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
			viewItemHolder.editButton = (Button) convertView.findViewById(R.id.edit_button);
			viewItemHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
			viewItemHolder.isPatientMyself = (TextView)convertView.findViewById(R.id.patient_myself);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}

		// 通过内部类，拿到position元素
		viewItemHolder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录下之前选择了的就诊人
				((NewApptCommonUsedPatientsActivity)context).recordSelectedPatient();

				// putExtra with an object needs Patient to be Serializable or Parcelable; the edit
				// screen reads it back under the key "patient".
				Intent intent = new Intent(context, NewApptEditPatientActivity.class);
				intent.putExtra("patient",patient);
				((NewApptCommonUsedPatientsActivity)context).startActivityForResult(intent, 88);
			}
		});

		View.OnClickListener deleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, tapping delete does nothing.
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		};

		// 正则表达式，对电话号码中间五位用星号替换
		String regxPhone = "(\\d{3})(\\d{5})(\\d{3})";
		// 正则表达式，对身份证号中间九位用星号替换
		String regxCard = "(\\d{3})(\\d{9})(\\d{6})";
		// 对电话号码中间五位用星号替换
		String patientPhoneNo = patient.getMobile().replaceAll(
				regxPhone, "$1*****$3");
		// 对身份证号中间九位用星号替换
		String patientCardNo = patient.getPatientCardNo().replaceAll(
				regxCard, "$1*********$3");

		viewItemHolder.deleteButton.setOnClickListener(deleteClickListener);
		viewItemHolder.patientName.setText(patient.getName());
		// The ID mask needs 18 consecutive digits: 123456789012345678 becomes 123*********345678,
		// and a number without such a run is shown unchanged. The phone mask likewise needs 11
		// digits: 13812345678 becomes 138*****678.
		viewItemHolder.patientIDNo.setText(patientCardNo);
		viewItemHolder.patientPhoneNo.setText(patientPhoneNo);

		// The label is set visible or gone on every bind, because a recycled row may still carry
		// the other state; only an exact match with the session user's ID shows it.
		if(patient.getPatientCardNo().equals(UserSession.getInstance().getUserAuth().getIdcardcode())){
			viewItemHolder.isPatientMyself.setVisibility(View.VISIBLE);
		}else{
			viewItemHolder.isPatientMyself.setVisibility(View.GONE);
		}

		// The selection icon follows the Patient's own selected flag, which the activity changes
		// and then refreshes the list.
		if(patient.isSelected() == true){
			viewItemHolder.selectedIcon.setVisibility(View.VISIBLE);
		}else{
			viewItemHolder.selectedIcon.setVisibility(View.GONE);
		}

		return convertView;
	}
}
