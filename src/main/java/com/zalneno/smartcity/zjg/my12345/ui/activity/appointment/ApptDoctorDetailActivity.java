/*
 * Shows one doctor from the intent extras: photo, name, rank, hospital and bookable schedule.
 * Tapping a schedule row copies doctor details and the parent department name onto that row's work
 * info and opens the time-piece list with it. A toggle stores whether the booking notes have been
 * read, and that stored flag decides on later opens whether the notes are shown.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.adapter.DoctorDetailAdapter;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Doctor;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.AndroidControllerUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class ApptDoctorDetailActivity extends AbstractSlideMenuActivity {
	private ImageView userphoto;
	private ListView doctorScheduleListView;
	private ToggleButton apptKnownButton;
	private String parentName;
	Doctor doctor;
	/**
	 * Preference key; once stored as true, the booking notes stay hidden on later opens.
	 */
	public static final String KEY_IS_APPTKNOWN ="KEY_IS_APPTKNOWN";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.userAvatar);
		doctorScheduleListView = (ListView)findViewById(R.id.doctor_schedule_list);
		apptKnownButton = (ToggleButton)findViewById(R.id.appt_known_button);
		// Notes are made visible only while the flag is unset or false; otherwise they keep the
		// layout's visibility.
		if(!takeBoolean(KEY_IS_APPTKNOWN)){
			findViewById(R.id.order_notes_title).setVisibility(View.VISIBLE);
			findViewById(R.id.order_notes).setVisibility(View.VISIBLE);
		}
		((ScrollView)findViewById(R.id.doctor_detail_scroll)).smoothScrollBy(0, 20);
		// The schedule list inside the scroll view is made non-focusable, so it cannot take focus
		// from the surrounding content.
		doctorScheduleListView.setFocusable(false);
		initData();
		addAction();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// parentName is not shown on this screen; it is only copied onto each work info when a row
		// is tapped.
		parentName = (String) bundle.get(Contants.APPT.parentName.name());
		doctor = (Doctor)bundle.get(Contants.APPT.doctor.name());
		ImageView doctorPhotoView = (ImageView)findViewById(R.id.doctor_photo);
		// A blank or null photo URL uses the bundled drawable directly; a URL that fails to load
		// falls back to the same drawable.
		if(StringUtils.isNotBlank(doctor.getDoctorPhoto())){
			// The loader fetches the photo off the UI thread.
			ImageLoader.getInstance().displayImage(doctor.getDoctorPhoto(), doctorPhotoView,
					new DisplayImageOptions.Builder().showImageOnFail(R.drawable.doctor_photo).build());
		}else{
			doctorPhotoView.setImageResource(R.drawable.doctor_photo);
		}
		((TextView)findViewById(R.id.actionbar_title)).setText(doctor.getDoctorName());
		((TextView)findViewById(R.id.doctor_name)).setText(doctor.getDoctorName());
		((TextView)findViewById(R.id.doctor_rank)).setText(doctor.getDoctorRank());
		((TextView)findViewById(R.id.doctor_hospital)).setText(doctor.getHospitalName());//医院名称
		// An empty schedule shows the full warning and sets no adapter, so the row click handler
		// never fires.
		if(doctor.getWorkInfos().size()<=0){
			findViewById(R.id.warn_isFull).setVisibility(View.VISIBLE);
		}else{
			doctorScheduleListView.setAdapter(new DoctorDetailAdapter(this,doctor));
			AndroidControllerUtil.setListViewHeightBasedOnChildren(doctorScheduleListView);
		}
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//跳转到时间段列表
		doctorScheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(ApptDoctorDetailActivity.this , ApptTimePieceListActivity.class);
				// The row's work info is filled in with the fields the confirm screen later reads:
				// expert flag, doctor name and parent name.
				HospitalWorkInfo workInfo = (HospitalWorkInfo) adapterView.getItemAtPosition(position);
				// Only isExpert equal to "1" counts as expert; the raw value is also kept as the
				// doctor type.
				workInfo.setExpert(StringUtils.equals(doctor.getIsExpert(), "1"));
				workInfo.setDoctorType(doctor.getIsExpert());
				workInfo.setDoctorName(doctor.getDoctorName());
				workInfo.setParentName(parentName);
				intent.putExtra(Contants.APPT.workInfo.name(), workInfo);
				startActivity(intent);
			}
		});
		//监听是否已阅
		apptKnownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checked state is saved on every click, so unchecking stores false and the
				// notes show again next time.
				if(apptKnownButton.isChecked()){
					saveBoolean(KEY_IS_APPTKNOWN, true);
				}else{
					saveBoolean(KEY_IS_APPTKNOWN, false);
				}
			}
		});
	}

	@Override
	protected View getContentViewGroup() {
		// Supplies the appt_doctor_detail layout, inflated without a parent.
		return getLayoutInflater().inflate(R.layout.appt_doctor_detail, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}

}
