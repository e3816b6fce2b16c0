/*
 * Shows the bitmaps in the shared Bimp.bmp list in a swipeable Gallery, starting at the index
 * passed as the "ID" extra, or 0 when it is absent. The adapter reads Bimp.bmp live on every call,
 * so removing an entry and then calling notifyDataSetChanged is all the gallery needs to redraw. A
 * delete keeps Bimp.bmp, Bimp.drr and Bimp.max in step for the screen that opened this one.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.microcosmic.addpics.Bimp;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;

/**
 * 发布求助 -> 预览已选图片（从"ID"开始左右翻看），可删除当前图片
 */
@SuppressWarnings("deprecation")
public class MicrocosmicPhotoActivity extends BaseActivity {
	private Gallery pager;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microcosmic_add_photo);
		pager = (Gallery) findViewById(R.id.viewpager);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return Bimp.bmp.size();
			}

			@Override
			public Object getItem(int position) {
				return Bimp.bmp.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused as it is. A new ImageView is built only when the
				// Gallery has none to hand back; it fills the slot and scales the picture to fit
				// without cropping.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(MicrocosmicPhotoActivity.this);
					image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				image.setImageBitmap(Bimp.bmp.get(position));
				return image;
			}
		};
		pager.setAdapter(adapter);
		pager.setSelection(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_exit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 同一位置的路径与图片一起删除，发布界面据Bimp.max继续加载新增的图片
				int position = pager.getSelectedItemPosition();
				// Both lists are removed at the same index, so they must stay index-aligned. The
				// position is the item currently selected in the gallery.
				Bimp.bmp.remove(position);
				Bimp.drr.remove(position);
				Bimp.max--;
				// Deleting the last picture closes the preview instead of leaving an empty
				// gallery.
				if (Bimp.bmp.isEmpty()) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
