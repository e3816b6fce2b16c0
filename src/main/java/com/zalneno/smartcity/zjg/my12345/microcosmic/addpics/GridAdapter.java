/*
 * Feeds the picture grid from Bimp.bmp, with one extra cell after the pictures for adding more.
 * That cell is built fresh on every call, while picture cells reuse inflated rows.
 */
package com.zalneno.smartcity.zjg.my12345.microcosmic.addpics;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;

/**
 * 发布求助的图片网格：Bimp.bmp中的图片，最后一格为添加图片（满6张时隐藏）
 */
public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always one more than the number of pictures, for the add cell.
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed; callers use Bimp.bmp directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The add cell is always the last position. Its size is 64 dp converted to pixels, for
		// example 128 px at density 2.
		if (position == Bimp.bmp.size()) {
			// 添加图片的格子
			TextView add = new TextView(parent.getContext());
			int size = Math.round(64 * parent.getResources().getDisplayMetrics().density);
			add.setLayoutParams(new AbsListView.LayoutParams(size, size));
			add.setBackgroundResource(R.drawable.add_picture);
			add.setGravity(Gravity.CENTER);
			add.setText("添加图片");
			// Hidden once six pictures exist, because its position is then 6.
			add.setVisibility(position == 6 ? View.GONE : View.VISIBLE);
			return add;
		}
		// Only one view type is declared, so a recycled view may be the add cell's TextView; it is
		// replaced with an inflated picture row.
		if (convertView == null || convertView instanceof TextView) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.item_grida_image)).setImageBitmap(Bimp.bmp.get(position));
		return convertView;
	}
}
