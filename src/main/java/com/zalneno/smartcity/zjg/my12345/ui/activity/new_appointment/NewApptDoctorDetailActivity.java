/*
 * Shows one doctor from the intent extras, with photo, rank, hospital and schedule entries, and
 * opens NewApptTimePieceListActivity for the tapped entry. A boolean stored under KEY_IS_APPTKNOWN
 * decides in onCreate whether the booking notes are shown, and the toggle button writes that
 * boolean. initData reads the doctor and parentName extras and fills the views. addAction wires
 * the back button, schedule taps and the toggle.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment;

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

public class NewApptDoctorDetailActivity extends AbstractSlideMenuActivity {

	private ImageView userphoto;

	private ListView doctorScheduleListView;

	/**
	 * Key for the flag written by saveBoolean in the toggle handler and read by takeBoolean in
	 * onCreate.
	 */
	public final static String KEY_IS_APPTKNOWN = "KEY_IS_APPTKNOWN";

	private ToggleButton apptKnownButton;

	Doctor doctor;

	private String parentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userphoto = (ImageView) findViewById(R.id.userAvatar);
		doctorScheduleListView = (ListView) findViewById(R.id.doctor_schedule_list);
		apptKnownButton = (ToggleButton) findViewById(R.id.appt_known_button);

		// The notes title and text are made visible only while the stored flag is false. When it
		// is true they keep the visibility set in the layout.
		if (!takeBoolean(KEY_IS_APPTKNOWN)) {
			findViewById(R.id.order_notes_title).setVisibility(View.VISIBLE);
			findViewById(R.id.order_notes).setVisibility(View.VISIBLE);
		}

		((ScrollView) findViewById(R.id.doctor_detail_scroll))
				.smoothScrollBy(0, 20);
		doctorScheduleListView.setFocusable(false);

		initData();

		addAction();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		parentName = (String) bundle.get(Contants.APPT.parentName.name());
		doctor = (Doctor) bundle.get(Contants.APPT.doctor.name());

		ImageView doctorPhotoView = (ImageView) findViewById(R.id.doctor_photo);

		// A null or blank photo URL uses the bundled drawable directly. A URL that fails to load
		// also falls back to that drawable through showImageOnFail.
		if (StringUtils.isNotBlank(doctor.getDoctorPhoto())) {
			// The loader fetches the photo off the UI thread.
			ImageLoader.getInstance().displayImage(doctor.getDoctorPhoto(), doctorPhotoView,
					new DisplayImageOptions.Builder().showImageOnFail(R.drawable.doctor_photo).build());
		} else {
			doctorPhotoView.setImageResource(R.drawable.doctor_photo);
		}

		((TextView) findViewById(R.id.actionbar_title)).setText(doctor
				.getDoctorName());
		((TextView) findViewById(R.id.doctor_name)).setText(doctor
				.getDoctorName());
		((TextView) findViewById(R.id.doctor_rank)).setText(doctor
				.getDoctorRank());
		((TextView) findViewById(R.id.doctor_hospital)).setText(doctor
				.getHospitalName());

		// An empty schedule list shows the warn_isFull notice and sets no adapter. With no
		// adapter, no schedule row can be tapped.
		if (doctor.getWorkInfos().size() <= 0) {
			findViewById(R.id.warn_isFull).setVisibility(View.VISIBLE);
		} else {
			doctorScheduleListView.setAdapter(new DoctorDetailAdapter(this,
					doctor));
			AndroidControllerUtil
					.setListViewHeightBasedOnChildren(doctorScheduleListView);
		}
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		doctorScheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewApptDoctorDetailActivity.this,
						NewApptTimePieceListActivity.class);

				// The tapped entry is changed in place to carry doctor-level fields that
				// NewApptConfirmActivity later shows: the expert flag, doctor name and parent
				// department name.
				HospitalWorkInfo workInfo = (HospitalWorkInfo) parent
						.getItemAtPosition(position);
				// Only the string "1" makes the entry an expert clinic. Any other value, null
				// included, gives false, while doctorType keeps the raw string.
				workInfo.setExpert(StringUtils.equals(doctor.getIsExpert(), "1"));
				workInfo.setDoctorType(doctor.getIsExpert());
				workInfo.setDoctorName(doctor.getDoctorName());
				workInfo.setParentName(parentName);
				intent.putExtra(Contants.APPT.workInfo.name(), workInfo);
				startActivity(intent);
			}
		});

		apptKnownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored flag follows the toggle. Checking it hides the notes from the next
				// launch of this screen on, and unchecking it shows them again.
				if (apptKnownButton.isChecked()) {
					saveBoolean(KEY_IS_APPTKNOWN, true);
				} else {
					saveBoolean(KEY_IS_APPTKNOWN, false);
				}
			}
		});
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(1);
		return getLayoutInflater().inflate(
				R.layout.appt_doctor_detail, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}

}
