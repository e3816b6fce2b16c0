/*
 * Shows the home-service categories fetched from the server as a grid of buttons, and tapping one
 * opens the order screen with that Category. onCreate binds the grid to an adapter over
 * categoryList and sends one request. reportBackContent refills that same list and notifies the
 * adapter, so the grid stays empty until the reply arrives. The layout comes from
 * getContentViewGroup, not setContentView.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.Category;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家政服务：服务分类（由服务器取得），点选分类进入下单页面。
 */
public class HomeMarkingMainActivity extends AbstractSlideMenuActivity implements IContentReportor {
	/**
	 * Matches the category reply in reportBackContent; replies with other codes are ignored.
	 */
	private static final String CATEGORY_LIST_REQUEST = "CATEGORY_LIST_REQUEST";
	private ImageView userphoto;
	private GridView categoryGrid;
	/**
	 * Shared by the reply handler and CategoryAdapter. It is cleared and refilled in place and
	 * never replaced, so the adapter always reads the current contents.
	 */
	private List<Category> categoryList = new ArrayList<Category>();
	private HttpAsyncTask httpAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up only after super.onCreate, since this class never calls
		// setContentView itself.
		userphoto = (ImageView) findViewById(R.id.user_photo);
		categoryGrid = (GridView) findViewById(R.id.gv_homemarking_categorylist);
		categoryGrid.setAdapter(new CategoryAdapter());
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		makeCategoryRequest();
	}

	private void makeCategoryRequest() {
		showProgressDialog(getString(R.string.info_requesting));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.HOMEMARKING_GET_ALL_CATEGORIES.getValue());
		httpRequestEntity.setRequestCode(CATEGORY_LIST_REQUEST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (CATEGORY_LIST_REQUEST.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage());
				// On failure the categories already shown stay on screen.
				return;
			}
			categoryList.clear();
			Object body = responseContent.getBody();
			// A body that is not a list leaves the grid empty. Elements that are not maps are
			// skipped, and each map is converted to a Category.
			if (body instanceof List) {
				for (Object obj : (List<?>) body) {
					if (obj instanceof Map) {
						categoryList.add((Category) BeansUtil.map2Bean((Map<?, ?>) obj, Category.class));
					}
				}
			}
			((BaseAdapter) categoryGrid.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected View getContentViewGroup() {
		this.setOrderid(2);
		return getLayoutInflater().inflate(R.layout.homemarking_main_new, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout, but its text and click listener are reset
			// below so it never carries the previous category.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.homemarking_main_new_item, parent, false);
			}
			// Final so the listener opens the category at this position, not whichever one the row
			// shows after recycling.
			final Category category = categoryList.get(position);
			Button button = (Button) convertView.findViewById(R.id.btn_homemarking_category_item);
			button.setText(category.getSelectText());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeMarkingMainActivity.this, HomeMarkingSbumitOrderActivity.class);
					intent.putExtra("category", category);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
