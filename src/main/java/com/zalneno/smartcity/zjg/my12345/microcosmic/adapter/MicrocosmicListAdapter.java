/*
 * Shows Microcosmic posts in recycled microcosmic_list_item rows: avatar, masked user name,
 * status, date, up to six photos and a location. The follow button works together with the hosting
 * MicrocosmicListActivity. A click stores the button and its post in the shared fields
 * concernButton and mo, then asks the activity to send a follow or unfollow request.
 * toggleConcerButton later restyles that same button and flags that same post, so it only works
 * after a click has set them. The list changes through addData, removeAndAdd, removeData and
 * clearData. The context must be a MicrocosmicListActivity, because getView and the click handler
 * cast it.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Microcosmic;
import com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic.MicrocosmicListActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.CircleImageView;
import com.zalneno.smartcity.zjg.my12345.ui.core.ImageZoomDialog;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MicrocosmicListAdapter extends BaseAdapter {
	private Context context;
	private List<Microcosmic> listViewData;
	/**
	 * Set by the most recent follow click. toggleConcerButton dereferences it, so calling
	 * toggleConcerButton before any click throws a NullPointerException.
	 */
	Button concernButton;
	Gson gson = new Gson();

	/**
	 * The post behind the last follow click. The local variable of the same name in getView
	 * shadows this field.
	 */
	Microcosmic mo;
	DisplayImageOptions options;

	/**
	 * @param context
	 *            ListView适配器上下文
	 */
	public MicrocosmicListAdapter(Context context) {
		this.context = context;
		listViewData = new ArrayList<Microcosmic>();

		// These options are used only for photo thumbnails, while avatars use the loader's
		// defaults. The loading drawable covers the loading, empty-URL and failure cases. Images
		// are cached on disk but not in memory, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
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
		return position;
	}

	/**
	 * The deprecation warning being suppressed comes from Resources.getDrawable(int).
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Microcosmic mo = listViewData.get(position);
		ViewItemHolder viewItemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.microcosmic_list_item, null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.imgHead = (CircleImageView) convertView
					.findViewById(R.id.imgHead);
			viewItemHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewItemHolder.title = (TextView) convertView
					.findViewById(R.id.title);
			viewItemHolder.concern = (Button) convertView
					.findViewById(R.id.concern_button);
			viewItemHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewItemHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewItemHolder.state = (TextView) convertView
					.findViewById(R.id.state);
			viewItemHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewItemHolder.photoLayout1 = (LinearLayout) convertView
					.findViewById(R.id.photo_layout1);
			viewItemHolder.photoLayout2 = (LinearLayout) convertView
					.findViewById(R.id.photo_layout2);

			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
			// Cancelling pending loads on a recycled row stops an image requested for its old
			// position from landing on the new one.
			ImageLoader.getInstance().cancelDisplayTask(viewItemHolder.imgHead);
			cancleLoadingImage(viewItemHolder.photoLayout1);
			cancleLoadingImage(viewItemHolder.photoLayout2);
		}
		// 这3个if判断分别处理3种头像显示情况
		// 第一种，未登录状态，匿名发表，设置匿名图片。
		if (!UserSession.getInstance().isLogin()
				&& mo.getIsAnonymous().equals("1")) {
			// getIsAnonymous must not be null, and when logged in getUserId must not be null
			// either, since equals is called on them.
			viewItemHolder.imgHead.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.anonymous));
		}
		// 第二种，登录了，但是该吐槽的发布者不是自己并且匿名发表了，设置匿名图片；
		else if (UserSession.getInstance().isLogin()
				&& !mo.getUserId().equals(
						UserSession.getInstance().getUserBasic().getUserid())
				&& mo.getIsAnonymous().equals("1")) {
			// 设置匿名图片
			viewItemHolder.imgHead.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.anonymous));
		}
		// 第三种，正常显示，通过uil加载网络图片设置真实头像；
		else {
			ImageLoader.getInstance().displayImage(mo.getUserPhotoUrl(),
					viewItemHolder.imgHead);
		}

		// Matches 11-digit numbers with prefixes 145/147, 177/178, 130–139, 15 plus any digit but
		// 4, or 18 plus any digit.
		String mobileRegex = "^((14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
		if (Pattern.matches(mobileRegex, mo.getUserName())) {
			// The name splits into 3-4-4 digit groups and the middle group is masked, for example
			// "13812345678" becomes "138****5678".
			String digitGroupsRegex = "(\\d{3})(\\d{4})(\\d{4})";
			viewItemHolder.userName.setText(mo.getUserName().replaceAll(digitGroupsRegex,
					"$1****$3"));
		} else {
			viewItemHolder.userName.setText(mo.getUserName());
		}

		viewItemHolder.title.setText(mo.getTitle());
		// A non-blank government status takes precedence over the post's own status text.
		if (StringUtils.isNotBlank(mo.getGovStatus())) {
			viewItemHolder.state.setText(mo.getGovStatusZh());
		} else {
			viewItemHolder.state.setText(mo.getStatusZh());
		}

		viewItemHolder.content.setText(mo.getContent());
		viewItemHolder.date.setText(DateUtil.formatDate(
				mo.getCreateTimeDate(), "yyyy-MM-dd HH:mm"));

		// 设置按钮状态
		if (mo.getUserName().equals(UserSession.getInstance().getUserName())) {
			viewItemHolder.concern.setVisibility(View.GONE);
		} else {
			viewItemHolder.concern.setVisibility(View.VISIBLE);

			String concernedIdsJson = ((MicrocosmicListActivity) context)
					.takeString(Contants.MO.CONCERNED_IDS.name());// 获得已经关注的mo号
			List<String> concerns = gson.fromJson(concernedIdsJson, List.class);
			if (concerns == null) {
				concerns = new ArrayList<String>();
			}

			// The button's look comes from the post's own concerned flag. The listener captures
			// this row's position, so a click acts on the post currently bound here.
			if (mo.isConcerned()) {
				viewItemHolder.concern
						.setBackgroundResource(R.drawable.praise_button_pressed);
			} else {
				viewItemHolder.concern
						.setBackgroundResource(R.drawable.praise_button_unpressed);
			}
			// 设置关注按钮点击事件
			viewItemHolder.concern.setOnClickListener(new ListViewButtonOnClickListener(
					position));
		}

		if (StringUtils.isNotBlank(mo.getPhotoUrl())) {
			// Photo URLs arrive comma-separated, for example "a,b,c,d" gives four entries.
			final String[] arrPhotoUrl = mo.getPhotoUrl().split(",");
			int maxPhotoNum = 6;

			viewItemHolder.photoLayout1.setVisibility(View.VISIBLE);
			// A recycled row still holds its previous thumbnails, so both rows are emptied before
			// new ones are added.
			viewItemHolder.photoLayout1.removeAllViews();
			viewItemHolder.photoLayout2.removeAllViews();
			viewItemHolder.photoLayout2.setVisibility(View.GONE);

			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(dm);

			// This caps the count at six, so eight URLs give six thumbnails, while the zoom dialog
			// still receives the full array.
			int picCount = NumberUtils.min(new int[] { arrPhotoUrl.length,
					maxPhotoNum });

			for (int i = 0; i < picCount; i++) {
				ImageView photoView = new ImageView(context);
				ImageLoader.getInstance().displayImage(arrPhotoUrl[i],
						photoView, options);

				// This is a per-iteration final copy, so each thumbnail opens the zoom dialog at
				// its own index.
				final int photoIndex = i;
				photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageZoomDialog.showImageZoomDialog(context,
								arrPhotoUrl, photoIndex);
					}
				});

				// The 80dp square is converted to pixels, for example density 2.0 gives 160px,
				// while the 10px margins are not scaled. RadioGroup.LayoutParams subclasses
				// LinearLayout.LayoutParams, so the assignment compiles.
				LinearLayout.LayoutParams lp = new RadioGroup.LayoutParams(
						Math.round(80 * dm.density), Math.round(80 * dm.density));
				lp.setMargins(0, 0, 10, 10);
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);

				// Indices 0–2 fill the first row and 3–5 the second, which becomes visible only
				// with a fourth photo. For example, five photos split into three and two.
				if (i < 3) {
					viewItemHolder.photoLayout1.addView(photoView, lp);
				}

				if (i >= 3) {
					viewItemHolder.photoLayout2.setVisibility(View.VISIBLE);
					viewItemHolder.photoLayout2.addView(photoView, lp);
				}
			}
		} else {
			viewItemHolder.photoLayout1.setVisibility(View.GONE);
			viewItemHolder.photoLayout2.setVisibility(View.GONE);
		}

		// 设置地址
		if (StringUtils.isNotBlank(mo.getLocation())) {
			viewItemHolder.address.setVisibility(View.VISIBLE);
			viewItemHolder.address.setText(mo.getLocation());
		} else {
			// INVISIBLE rather than GONE keeps the address's space in the layout.
			viewItemHolder.address.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row needs no further findViewById calls.
	 */
	class ViewItemHolder {
		CircleImageView imgHead;
		TextView title;
		TextView userName;
		TextView content;
		Button concern;
		TextView date;
		TextView state;
		TextView address;
		private LinearLayout photoLayout1;
		private LinearLayout photoLayout2;

	}

	/**
	 * 实现内部类，用于处理列表项按钮点击事件
	 * 
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		private int position;

		public ListViewButtonOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener acts only when attached to a view with the concern_button id.
			switch (v.getId()) {
			// 点击关注
			case R.id.concern_button:
				concernButton = (Button) v;
				// The shared fields are set before the login check, so they change even when no
				// request follows.
				mo = listViewData.get(position);

				if (!UserSession.getInstance().isLogin()) {
					Toast.makeText(context,
							context.getString(R.string.warn_need_login),
							Toast.LENGTH_SHORT).show();
					break;
				}

				MicrocosmicListActivity activity = (MicrocosmicListActivity) context;

				// Both branches pass the post id to the activity before the request call. Which
				// call is made depends on the post's current concerned flag.
				if (mo.isConcerned()) {
					activity.setMoId(mo.getObserveId());
					activity.makeCancelConcernRequest();
				} else {
					activity.setMoId(mo.getObserveId());
					activity.makeConcernRequest();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 销毁所有设置图片线程
	 * 
	 * @param layout
	 */
	private void cancleLoadingImage(LinearLayout layout) {
		// A null layout is ignored, and only ImageView children have their loads cancelled.
		if (layout != null) {
			int childCount = layout.getChildCount();

			for (int i = 0; i < childCount; i++) {
				View child = layout.getChildAt(i);

				if (child != null && child instanceof ImageView) {
					ImageView iv = (ImageView) child;
					ImageLoader.getInstance().cancelDisplayTask(iv);
				}
			}
		}
	}

	/**
	 * 设置关注按钮亮暗
	 * 
	 * @param isConcern
	 */
	public void toggleConcerButton(boolean isConcern) {
		// This restyles the button from the last click and sets the flag on the post from the last
		// click.
		if (isConcern) {
			concernButton.setBackgroundResource(R.drawable.praise_button_pressed);
		} else {
			concernButton
					.setBackgroundResource(R.drawable.praise_button_unpressed);
		}

		// Updating the model keeps the next getView for this post drawing the same button state.
		mo.setConcerned(isConcern);
	}

	/**
	 * @param list
	 *            添加数据
	 * @param insertHead
	 *            是否将数据插入到列表头部
	 */
	public void addData(List<Microcosmic> list,boolean insertHead) {
		// 插入头部时提示更新条数，否则追加到末尾
		if (insertHead == true) {
			// Prepending shows a count, for example three new posts give "有3条更新". An empty list
			// gives the "no update" toast, while appending shows no toast.
			if (list.size() > 0) {
				listViewData.addAll(0, list);
				Toast.makeText(context, "有" + list.size() + "条更新",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "没有新更新", Toast.LENGTH_LONG).show();
			}
		} else {
			listViewData.addAll(list);
		}
		// The list view is only notified when something was actually added.
		if (list.size() > 0) {
			notifyDataSetChanged();
		}
	}

	// 清空后重新设置数据
	public void removeAndAdd(List<Microcosmic> list) {
		// This guards against a null list, even though the constructor always creates one.
		if (listViewData != null) {
			listViewData.clear();
		} else {
			listViewData = new ArrayList<Microcosmic>();
		}
		listViewData.addAll(list);

		notifyDataSetChanged();
	}

	/**
	 * 删除数据
	 * 
	 * @param moId
	 *            用于判断删除的对象
	 */
	public void removeData(String moId) {
		// Only the first post with a matching id is removed, and the notification happens only
		// then. Removing through the iterator avoids ConcurrentModificationException, and every
		// item's getObserveId must be non-null.
		for (Iterator<Microcosmic> it = listViewData.iterator(); it.hasNext();) {
			Microcosmic item = it.next();

			if (item.getObserveId().equals(moId)) {
				it.remove();

				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		// This empties the list in place and triggers a redraw showing no rows.
		listViewData.clear();

		notifyDataSetChanged();
	}
}
