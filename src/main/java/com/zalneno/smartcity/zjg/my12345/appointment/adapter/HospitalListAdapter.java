/*
 * Shows hospitals as rows with photo, name, level and telephone, and narrows them by a pinyin
 * search through Filterable. getFilter creates one AppHospitalFilter holding the list given to the
 * constructor. Its performFiltering builds matches from that original list on a worker thread, and
 * publishResults, on the UI thread, swaps the adapter's hospitals field and refreshes the view.
 * Each search therefore starts from the full list, not from the previous result, and an empty
 * search restores the original list object.
 */
package com.zalneno.smartcity.zjg.my12345.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Hospital;
import com.zalneno.smartcity.zjg.my12345.utils.CharacterParser;
import com.zalneno.smartcity.zjg.my12345.utils.GetPinyin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 预约_医院列表
 * 
 */
public class HospitalListAdapter extends BaseAdapter implements Filterable {


	private Context context;
	private List<Hospital> hospitals;
	/**
	 * Created on the first getFilter call and reused after, so the filter's original list stays
	 * the one from the constructor.
	 */
	private Filter filter;

	private GetPinyin getPinyin = new GetPinyin();




	public HospitalListAdapter(Context context, List<Hospital> hospitals){
		this.context = context;
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Hospital hospital = hospitals.get(i);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.appt_hospital_list_item, null);
			holder.photo = (ImageView) view.findViewById(R.id.hospital_photo);
			holder.name = (TextView) view.findViewById(R.id.hospital_name);
			holder.level = (TextView) view.findViewById(R.id.hospital_level);
			holder.telphone = (TextView) view.findViewById(R.id.hospital_telephone);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Nothing is loaded for a blank photo URL: the row shows the hospital image, also when
		// recycled. Otherwise the loader shows a loading image and falls back to the hospital
		// image for an empty URI or a failed load.
		if (StringUtils.isNotBlank(hospital.getPhoto())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.hospital_photo)
					.showImageOnFail(R.drawable.hospital_photo)
					.build();

			ImageLoader.getInstance().displayImage(hospital.getPhoto(), holder.photo, options);

		} else {
			holder.photo.setImageResource(R.drawable.hospital_photo);
		}
		holder.name.setText(hospital.getHospitalName());
		// A null or blank level shows a fixed placeholder text instead of an empty field.
		holder.level.setText(StringUtils.defaultIfBlank(hospital.getLevel(), "未知等级"));
		holder.telphone.setText(hospital.getTelephone());


		return view;
	}

	static class ViewHolder {
		ImageView photo;
		TextView name;
		TextView level;
		TextView telphone;
	}



	@Override
	public Filter getFilter(){
		if(filter ==null){
			// At the first call hospitals still holds the constructor's list, which becomes the
			// filter's fixed source.
			filter = new AppHospitalFilter(hospitals);
		}
		return filter;

	}

    private class AppHospitalFilter extends Filter {

		/**
		 * The unfiltered list. Filtering only reads it, so a result list never shrinks the set
		 * that later searches work from.
		 */
		private  List<Hospital> originalHospitalList;

		public AppHospitalFilter(List<Hospital> originalHospitalList) {
			this.originalHospitalList = originalHospitalList;

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty query returns the full original list and its size.
			if (constraint == null || constraint.length() == 0) {
				results.values = this.originalHospitalList;
				results.count = this.originalHospitalList.size();

			}else {

				List<Hospital> matches = new ArrayList<Hospital>();
				
				// The query is turned into both initials and full pinyin and lowercased, the same
				// two forms computed for each hospital name below.
				String constraintCaptal = CharacterParser.getInstance().getCaptalSelling(constraint.toString()).toLowerCase();// 搜索关键词的拼音首字母
				String constraintQuanpin = CharacterParser.getInstance().getSelling(constraint.toString()).toLowerCase();// 搜索关键词的全拼

				for (Hospital hospital : this.originalHospitalList) {

					String nameCaptal = CharacterParser.getInstance().getCaptalSelling(hospital.getHospitalName())
							.toLowerCase();// 每一个医院的拼音首字母
					String nameQuanpin = CharacterParser.getInstance().getSelling(hospital.getHospitalName())
							.toLowerCase();// 每一个医院的全拼

					// A hospital matches when either form of the query is a substring of the same
					// form of its name. For example, a converted query "rm" against a converted
					// name "szrmyy" gives indexOf 2, so it matches.
					if (nameQuanpin.indexOf(constraintQuanpin) >= 0 || nameCaptal.indexOf(constraintCaptal) >= 0) {
						matches.add(hospital);
					}
				}
				results.values = matches;
				results.count = matches.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {


			// getCount and getView read this field, so the rows now come from the result list
			// while the filter still holds the original.
			hospitals = (List<Hospital>) results.values;
			notifyDataSetChanged();


		}
	}
}
