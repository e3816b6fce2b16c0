/*
 * Lets the user pick one time slot of a clinic session and a patient, then opens the confirm page
 * with both. The HospitalWorkInfo arrives as an extra, and its JSON slot list is parsed into
 * pieces. The adapter shares pieces by reference, so removing an entry and calling
 * notifyDataSetChanged is enough to update the list. The selected slot is kept in the adapter and
 * the patient in a field filled from the patient page's result; the confirm button checks both
 * before leaving.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.adapter.TimePieceListAdapter;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Patient;
import com.zalneno.smartcity.zjg.my12345.appointment.po.TimePiece;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 门诊时间段列表：选一个时间段和就诊人，再到确认页。确认页在时间段被占时把本页带回前台，所以本页不结束。
 */
public class NewApptTimePieceListActivity extends AbstractSlideMenuActivity {

	private static final int REQUEST_PATIENT = 1;

	private ImageView userphoto;
	private HospitalWorkInfo workInfo;
	private TimePieceListAdapter adapter;
	/**
	 * This same list instance is handed to the adapter. Replacing it instead of changing its
	 * contents would disconnect the two.
	 */
	private List<TimePiece> pieces = new ArrayList<TimePiece>();
	/**
	 * Null until a patient is returned, and null again if the patient page comes back without one.
	 */
	private Patient patient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.title_choose_time);
		// The extra is read without a null check, so whoever starts this page must pass workInfo.
		workInfo = (HospitalWorkInfo) getIntent().getExtras().get(Contants.APPT.workInfo.name());
		initData();
		addAction();
	}

	private void initData() {
		((TextView) findViewById(R.id.reg_hospital_name)).setText(workInfo.getHospitalName());
		((TextView) findViewById(R.id.reg_dept_name)).setText(workInfo.getParentName() + "-" + workInfo.getDepartName());
		((TextView) findViewById(R.id.reg_doctor_name)).setText(workInfo.getDoctorName());
		((TextView) findViewById(R.id.reg_date)).setText(Html.fromHtml(workInfo.getWorkDate_html()));
		// Without JSON the list stays empty and no slots are shown. Otherwise Gson parses the
		// array, and Arrays.asList wraps it so its entries can be copied into pieces.
		if (workInfo.getTimePieceListJson() != null) {
			pieces.addAll(Arrays.asList(new Gson().fromJson(workInfo.getTimePieceListJson(), TimePiece[].class)));
		}
		adapter = new TimePieceListAdapter(this, pieces);
		((ListView) findViewById(R.id.time_pieces)).setAdapter(adapter);
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((ListView) findViewById(R.id.time_pieces)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the adapter's selected index changes; notifyDataSetChanged redraws the rows
				// so the highlight moves.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.choose_patient_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a patient requires a logged-in session. Without one a toast is shown
				// and nothing opens.
				if (!UserSession.getInstance().isLogin()) {
					showToast(NewApptTimePieceListActivity.this, getString(R.string.warn_need_login), 2000);
					return;
				}
				startActivityForResult(new Intent(NewApptTimePieceListActivity.this, NewApptCommonUsedPatientsActivity.class), REQUEST_PATIENT);
			}
		});
		findViewById(R.id.appt_confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePiece piece = (TimePiece) adapter.getSelectedItem();
				// The checks run in order, slot first and then patient, so when neither is chosen
				// only the slot warning appears.
				if (piece == null) {
					showToast(NewApptTimePieceListActivity.this, getString(R.string.warn_need_date), 2000);
					return;
				}
				if (patient == null) {
					showToast(NewApptTimePieceListActivity.this, getString(R.string.choose_patient), 2000);
					return;
				}
				// The chosen slot is written into the shared workInfo object before it is passed
				// on; later pages read it through getCurTimePiece.
				workInfo.setCurTimePiece(piece);
				Intent intent = new Intent(NewApptTimePieceListActivity.this, getConfirmClass());
				intent.putExtra(Contants.APPT.workInfo.name(), workInfo);
				intent.putExtra(Contants.APPT.patient.name(), patient);
				startActivity(intent);
			}
		});
	}

	/** 确认页在时间段已被预约时把本页带回：去掉选中的时间段，重新选择 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The selection is reset to -1 after the removal, so no remaining row is highlighted in
		// place of the slot that was taken.
		pieces.remove(adapter.getSelectedItem());
		adapter.setSelectedPosition(-1);
		adapter.notifyDataSetChanged();
	}

	/** 确认页 */
	protected Class<?> getConfirmClass() {
		// Subclasses can return another confirm page; the intent extras stay the same.
		return NewApptConfirmActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled patient page, leaves the current patient
		// untouched.
		if (requestCode == REQUEST_PATIENT && resultCode == RESULT_OK) {
			// 未选就诊人时返回null
			patient = (Patient) data.getExtras().get(Contants.APPT.patient.name());
			((TextView) findViewById(R.id.selected_patient)).setText(patient == null ? "" : patient.getName());
		}
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		return getLayoutInflater().inflate(R.layout.appt_doctor_timepiece_list, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}
}
