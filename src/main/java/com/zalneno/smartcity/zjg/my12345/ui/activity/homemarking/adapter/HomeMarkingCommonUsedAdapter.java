/*
 * Binds a list of HmContacts to rows of homemarking_contacts_list_item, reusing recycled rows
 * through a ViewItemHolder kept in each row's tag. Each row shows the name, the address, a phone
 * number with its middle digits masked, and a tick taken from isSelected. The edit button calls
 * back into the hosting activity, so the Context must be a HomeMarkingCommonPassenger: it first
 * records the current selection, then starts HomeMarkingEditPassenger for result with request code
 * 88 and the row's contact. The delete button forwards the row position to whatever
 * OnDeleteListioner has been set.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.adapter;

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
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnDeleteListioner;
import com.zalneno.smartcity.zjg.my12345.newbus.slide.OnEditListioner;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.HomeMarkingCommonPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.HomeMarkingEditPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.HmContacts;

import java.util.List;

public class HomeMarkingCommonUsedAdapter extends BaseAdapter {
	private boolean delete = false;// 是否处于删除状态
	private String idcardcode;
	private boolean edit = false;// 是否处于编辑状态
	private Context context;
	/**
	 * Kept by reference, so getCount and getView always read the caller's current list contents.
	 */
	private List<HmContacts> listViewData;
	private OnDeleteListioner mOnDeleteListioner;
	private OnEditListioner mOnEditListioner;

	public HomeMarkingCommonUsedAdapter(Context context,
			List<HmContacts> listViewData) {
		this.context = context;
		this.listViewData = listViewData;
	}

	public String getIdcardcode() {
		return idcardcode;
	}

	public void setIdcardcode(String idcardcode) {
		this.idcardcode = idcardcode;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public void setOnEditListioner(OnEditListioner mOnEditListioner) {
		this.mOnEditListioner = mOnEditListioner;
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
		// The id is simply the position, so ids follow list order rather than the contacts
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HmContacts content = listViewData.get(position);
		ViewItemHolder viewItemHolder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.homemarking_contacts_list_item, null);

			viewItemHolder = new ViewItemHolder();
			viewItemHolder.patientName = (TextView) convertView
					.findViewById(R.id.patient_name);
			viewItemHolder.patientAddress = (TextView) convertView
					.findViewById(R.id.patient_address);
			viewItemHolder.patientPhoneNo = (TextView) convertView
					.findViewById(R.id.patient_phone_no);
			viewItemHolder.deleteButton = (Button) convertView
					.findViewById(R.id.delete_button);
			viewItemHolder.editButton = (Button) convertView
					.findViewById(R.id.edit_button);
			viewItemHolder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.selected_icon);
			viewItemHolder.isPatientMyself = (TextView) convertView
					.findViewById(R.id.patient_myself);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}
		// Listeners are set again on every bind because a recycled row would otherwise keep the
		// closure for the contact it showed before; this one captures the current content.
		viewItemHolder.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HomeMarkingCommonPassenger) context).recordSelectedPatient();

				Intent intent = new Intent(context,
						HomeMarkingEditPassenger.class);
				intent.putExtra("patient", content);
				((HomeMarkingCommonPassenger) context).startActivityForResult(
						intent, 88);
			}
		});

		View.OnClickListener deleteListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Delete taps do nothing until a listener has been registered.
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		};

		// getPhone must return a non-null value, since replaceAll is called on it directly.
		final String patientPhoneNo = content.getPhone();
		// 隐藏电话号码中间五位
		String regex = "(\\d{3})(\\d{5})(\\d{3})";
		// For example 13812345678 splits into 138, 12345 and 678 and displays as 138*****678.
		String maskedPhoneNo = patientPhoneNo.replaceAll(regex,
				"$1*****$3");

		viewItemHolder.deleteButton.setOnClickListener(deleteListener);

		viewItemHolder.patientName.setText(content.getUserName());
		viewItemHolder.patientAddress.setText(content.getAddress());
		viewItemHolder.patientPhoneNo.setText(maskedPhoneNo);

		// Both branches set visibility, so a recycled row never keeps a tick left over from the
		// contact it showed before.
		if (content.isSelected()) {
			viewItemHolder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			viewItemHolder.selectedIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only once per inflated row.
	 */
	class ViewItemHolder {
		TextView patientName;
		// 详细地址
		TextView patientAddress;
		// 电话
		TextView patientPhoneNo;
		// 删除按钮
		Button deleteButton;
		// 编辑按钮
		Button editButton;
		// 是否选中标识
		ImageView selectedIcon;
		// 是否是本人
		TextView isPatientMyself;
	}
}
