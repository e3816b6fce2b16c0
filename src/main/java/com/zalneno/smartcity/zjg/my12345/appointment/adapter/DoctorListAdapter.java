/*
 * Shows one row per Doctor with photo, name, rank, intro, an orange expert tag and a booking
 * badge. The badge is green with the apptable text when the doctor has at least one work info, and
 * red with apptless otherwise. Row views are cached in ViewHolder through setTag, and each of the
 * six views is set again on every bind, so a recycled row shows only the current doctor. This work
 * info list is the one DoctorDetailAdapter turns into schedule rows.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Doctor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 预约_医生列表
 *
 */
public class DoctorListAdapter extends BaseAdapter {
	private Context context;
	private List<Doctor> doctors;


	public DoctorListAdapter(Context context, List<Doctor> doctors){
		this.context = context;
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int i) {
		return doctors.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so it is not tied to a doctor.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Doctor doctor = doctors.get(i);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.appt_doctor_list_item, null);
			holder.photo = (ImageView) view.findViewById(R.id.doctor_photo);
			holder.name = (TextView) view.findViewById(R.id.doctor_name);
			holder.rank = (TextView) view.findViewById(R.id.doctor_rank);
			holder.intro = (TextView) view.findViewById(R.id.doctor_specialy);
			holder.expert = (TextView) view.findViewById(R.id.doctor_expert);
			holder.orderable = (TextView) view.findViewById(R.id.doctor_orderable);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}


		holder.name.setText(doctor.getDoctorName());
		holder.rank.setText(doctor.getDoctorRank());
		holder.intro.setText(doctor.getDoctorIntro());

		// A photo is loaded only for a non-blank URL, by the loader off the UI thread. A failed
		// load or a blank URL shows the bundled doctor photo, so a recycled row keeps no other
		// doctor's photo.
		if (StringUtils.isNotBlank(doctor.getDoctorPhoto())) {
			ImageLoader.getInstance().displayImage(doctor.getDoctorPhoto(), holder.photo, new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.doctor_photo).build());
		} else {
			holder.photo.setImageResource(R.drawable.doctor_photo);
		}

		// StringUtils.equals accepts null, so a missing isExpert value counts as not expert and
		// hides the tag. An expert shows it again, as a recycled row may have hidden it.
		if (!StringUtils.equals(doctor.getIsExpert(), "1")) {
			holder.expert.setVisibility(View.GONE);
		} else {
			holder.expert.setVisibility(View.VISIBLE);
			// The cast needs a shape drawable as the tag's background; the orange color is applied
			// on every bind.
			GradientDrawable expertGradientDrawable = (GradientDrawable) holder.expert.getBackground();
			expertGradientDrawable.setColor(context.getResources().getColor(R.color.orange));
		}



		// getWorkInfos must not return null here. An empty list means the doctor has no schedule,
		// so the red badge is shown.
		if (doctor.getWorkInfos().size() > 0) {
			holder.orderable.setText(context.getResources().getText(R.string.apptable));

			GradientDrawable orderableGradientDrawable = (GradientDrawable) holder.orderable.getBackground();
			orderableGradientDrawable.setColor(context.getResources().getColor(R.color.glass_green));
		} else {
			holder.orderable.setText(context.getResources().getText(R.string.apptless));

			GradientDrawable orderableGradientDrawable = (GradientDrawable) holder.orderable.getBackground();
			orderableGradientDrawable.setColor(context.getResources().getColor(R.color.red));
		}

		return view;
	}

	/**
	 * Caches the row's child views so getView does not look them up again for recycled rows.
	 */
	static class ViewHolder {
		ImageView photo;
		TextView name;
		TextView rank;
		TextView intro;
		TextView orderable;
		TextView expert;
	}
}
