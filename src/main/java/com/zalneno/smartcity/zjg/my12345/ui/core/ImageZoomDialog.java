/*
 * Shows a set of image URLs full screen in a Gallery. The adapter creates or reuses an ImageView
 * for each page and asks ImageLoader to load that page's URL. The dialog opens on the given index,
 * and tapping any image closes it. The constructor is private, so callers go through
 * showImageZoomDialog.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 全屏查看图片：左右滑动翻页，点击图片关闭
 */
@SuppressWarnings("deprecation")
public class ImageZoomDialog extends Dialog {
	private ImageZoomDialog(Context context, final String[] urls, int index) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.image_zoom_dialog);
		Gallery viewer = (Gallery) findViewById(R.id.viewer);
		viewer.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public Object getItem(int position) {
				return urls[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused, and a new ImageView is made only when there is none.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(parent.getContext());
					image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				// Runs on every bind, so a recycled view is pointed at its new URL.
				ImageLoader.getInstance().displayImage(urls[position], image);
				return image;
			}
		});
		// Opens on the page at index.
		viewer.setSelection(index);
		viewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on any image closes the dialog.
				dismiss();
			}
		});
	}

	public static void showImageZoomDialog(Context context, String[] urls, int index) {
		new ImageZoomDialog(context, urls, index).show();
	}
}
