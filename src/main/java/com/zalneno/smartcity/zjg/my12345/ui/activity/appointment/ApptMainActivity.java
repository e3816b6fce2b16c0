/*
 * Drives the appointment flow: pick a hospital, then a department, then open the doctor list. Both
 * choices come back through startActivityForResult, and onActivityResult stores their ids and
 * names in fields. A TextWatcher on the hospital label resets the department whenever the hospital
 * text changes. The register button checks login and a chosen department, then starts
 * ApptDoctorListActivity with hospitalId, departId, parentName and departName.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

/**
 * 预约挂号主界面
 *
 */
public class ApptMainActivity extends AbstractSlideMenuActivity implements OnClickListener {

	// 用户头像
	private ImageView userphoto;

	/**
	 * Request codes that onActivityResult switches on to tell the two picker results apart.
	 */
	private static final int REQUEST_HOSPITAL = 1;

	private static final int REQUEST_DEPARTMENT = 2;

	/**
	 * Stays null until a department is picked, and the hospital watcher resets it to "".
	 * StringUtils.isBlank treats both values as not chosen.
	 */
	private String departId;

	private String hospitalId;

    TextView hospitalname;

    TextView deptname ;

    /**
     * Arrives with the department result and is only forwarded to the doctor list.
     */
    private String parentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userphoto = (ImageView) findViewById(R.id.userAvatar);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.order_registering_name);

        hospitalname = ((TextView) findViewById(R.id.hospital_name));

        deptname = ((TextView) findViewById(R.id.dept_name));

		addAction();
	}

	private void addAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		View hospitalRow = findViewById(R.id.choose_hospital);
		View deptRow = findViewById(R.id.choose_depertment);
		View toRegButton = findViewById(R.id.appt_to_register_button);

		hospitalRow.setOnClickListener(this);
		deptRow.setOnClickListener(this);
        toRegButton.setOnClickListener(this);


		// 更换医院后清空已选科室
		((TextView)findViewById(R.id.hospital_name)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				departId = "";
				((TextView) findViewById(R.id.dept_name)).setText(getString(R.string.department));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.choose_hospital:
				Intent intent = new Intent(this, ApptHospitalListActivity.class);
				startActivityForResult(intent, REQUEST_HOSPITAL);
				break;
            case R.id.choose_depertment:
				// hospitalId is null until the first hospital result, so the department list
				// cannot open before a hospital is picked.
				if(StringUtils.isBlank(hospitalId)){
					showToast(this,getString(R.string.warn_need_hospital),2000);
					break;
				}
				intent = new Intent(this, ApptDeptListActivity.class);
				intent.putExtra(Contants.APPT.hospitalId.name(),hospitalId);
				startActivityForResult(intent, REQUEST_DEPARTMENT);
				break;
            case R.id.appt_to_register_button:
				// 判断是否登录
                if(!UserSession.getInstance().isLogin()){
                    showToast(this,getString(R.string.warn_need_login),2000);
                    break;
                }

				if(StringUtils.isBlank(departId)){
					showToast(this,getString(R.string.warn_need_department),2000);
					break;
				}

				intent = new Intent(this, ApptDoctorListActivity.class);
				intent.putExtra(Contants.APPT.hospitalId.name(),hospitalId);
				intent.putExtra(Contants.APPT.departId.name(),departId);
				intent.putExtra(Contants.APPT.parentName.name(),parentName);
				// The department label's current text becomes the doctor list's action-bar title.
				intent.putExtra(Contants.APPT.departName.name(),deptname.getText());
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			// Only RESULT_OK is handled; backing out of a picker keeps the earlier choice.
			case REQUEST_HOSPITAL:
				switch (resultCode){
					case Activity.RESULT_OK:
						Bundle bundle = data.getExtras();
						// setText fires the watcher first, which clears the department; the new
						// hospitalId is stored only after that.
						hospitalname.setText((String)bundle.get(Contants.APPT.hospitalName.name()));
						hospitalId = (String) bundle.get(Contants.APPT.hospitalId.name());
						break;
				}

				break;
			case REQUEST_DEPARTMENT:
				switch (resultCode){
					case Activity.RESULT_OK:
						// The department result also brings parentName, which is kept for the
						// register step.
						Bundle bundle = data.getExtras();
						deptname.setText((String)bundle.get(Contants.APPT.departName.name()));
						departId = (String) bundle.get(Contants.APPT.departId.name());
						parentName = (String) bundle.get(Contants.APPT.parentName.name());
						break;
				}

				break;
		}

	}

	@Override
	protected View getContentViewGroup() {
		// Supplies the main appointment layout to the base class, inflated with no parent.
		return this.getLayoutInflater().inflate(R.layout.appt_main, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}
}
