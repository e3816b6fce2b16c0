/*
 * Shows one row per HospitalWorkInfo of a single Doctor in the appt_doctor_schedule layout: the
 * work date rendered from HTML, a green status badge, an expert label and the registration fee
 * after a yuan sign. The schedule list is read from the doctor once, in the constructor, and
 * getCount, getItem and getView all work on that list.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Doctor;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;

import java.util.List;

/**
 * 预约_医生详情_排班
 * 
 */
public class DoctorDetailAdapter extends BaseAdapter {
	private Context context;
	private Doctor doctor;
	private List<HospitalWorkInfo> workInfos;


	public DoctorDetailAdapter(Context context, Doctor doctor){
		this.context = context;
		this.doctor = doctor;
		this.workInfos = doctor.getWorkInfos();

	}

	@Override
	public int getCount() {
		return workInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return workInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HospitalWorkInfo workInfo = workInfos.get(i);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.appt_doctor_schedule, null);
			holder.date = (TextView) view.findViewById(R.id.schedule_date);
			holder.status = (TextView) view.findViewById(R.id.schedule_status);
			holder.expert = (TextView) view.findViewById(R.id.is_expert);
			holder.price = (TextView) view.findViewById(R.id.appt_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}


		holder.date.setText(Html.fromHtml(workInfo.getWorkDate_html()));

		// The cast needs the status view's background to be a shape drawable, otherwise it throws
		// ClassCastException; the color is set on every bind.
		GradientDrawable statusGradientDrawable = (GradientDrawable) holder.status.getBackground();
		statusGradientDrawable.setColor(context.getResources().getColor(R.color.glass_green));

		// "1".equals tolerates a null value, which counts as not expert. The doctor is the same
		// for all rows, so every row gets the same answer.
		if ("1".equals(doctor.getIsExpert())) {
			holder.expert.setText(context.getResources().getText(R.string.outpatient_expert));
		}



		// The fee is appended as returned, with no number formatting.
		holder.price.setText("￥" + workInfo.getRegisterFee());

		return view;
	}


	static class ViewHolder {
		TextView date;
		TextView status;
		TextView expert;
		TextView price;
	}
}
