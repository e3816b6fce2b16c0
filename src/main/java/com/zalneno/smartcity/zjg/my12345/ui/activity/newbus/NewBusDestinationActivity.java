/*
 * Lets the user pick a bus destination from a string-array resource and hands it back to the
 * calling screen. onCreate builds one DestinationItem per name, with upper-case initials,
 * lower-case full pinyin and a group letter. It sorts the items by letter, then by pinyin, and
 * gives the list to DestinationAdapter. Each edit of the search box runs filterDestinations, which
 * gives the adapter a new list. Tapping a row returns a NewBusDestination under "busDestination"
 * with RESULT_OK and finishes. The adapter draws a letter header on the first row of each group,
 * so every list it shows must keep the sorted order.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusDestination;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择目的地：按拼音首字母分组，可按中文、全拼或首字母查询
 */
public class NewBusDestinationActivity extends BaseActivity {

	private EditText searchText;
	private ListView destinationList;
	private TextView noResult;
	private DestinationAdapter adapter;
	// 全部目的地，已按首字母排序
	private List<DestinationItem> allDestinations = new ArrayList<DestinationItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_bus_select_destination);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		searchText = (EditText) findViewById(R.id.destination_search_text);
		destinationList = (ListView) findViewById(R.id.destination_list);
		noResult = (TextView) findViewById(R.id.dialog);

		CharacterParser parser = CharacterParser.getInstance();
		for (String cnName : getResources().getStringArray(R.array.bus_destinations)) {
			DestinationItem item = new DestinationItem();
			item.cnName = cnName;
			// Initials are upper-cased so the group letter is a capital; filterDestinations
			// lower-cases them again before comparing with the search key.
			item.initials = parser.getCaptalSelling(cnName).toUpperCase(Locale.CHINA);
			item.pinyin = parser.getSelling(cnName).toLowerCase(Locale.CHINA);
			// A name that yields no initials is grouped under "#".
			item.letter = item.initials.length() > 0 ? item.initials.substring(0, 1) : "#";
			allDestinations.add(item);
		}
		// Letter first, then pinyin, so equal letters end up next to each other; getView depends
		// on that to show one header per group.
		Collections.sort(allDestinations, new Comparator<DestinationItem>() {
			@Override
			public int compare(DestinationItem lhs, DestinationItem rhs) {
				int result = lhs.letter.compareTo(rhs.letter);
				if (result == 0) {
					result = lhs.pinyin.compareTo(rhs.pinyin);
				}
				return result;
			}
		});

		adapter = new DestinationAdapter();
		destinationList.setAdapter(adapter);
		// The adapter keeps a reference to allDestinations itself; a later filter replaces that
		// reference with a new list rather than changing this one.
		adapter.setItems(allDestinations);

		destinationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the list the adapter shows now, so the position matches
				// the filtered rows the user sees.
				DestinationItem item = (DestinationItem) parent.getItemAtPosition(position);
				// newDestination() can be overridden, so the object put in the result may be a
				// subclass of NewBusDestination.
				NewBusDestination busDestination = newDestination();
				busDestination.setCnName(item.cnName);
				Intent intent = new Intent();
				intent.putExtra("busDestination", busDestination);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterDestinations(s.toString());
			}
		});
	}

	/**
	 * 返回的目的地实体，旧版流程返回其子类
	 */
	protected NewBusDestination newDestination() {
		return new NewBusDestination();
	}

	/**
	 * 按中文名（包含）、全拼或首字母（开头）查询
	 */
	private void filterDestinations(String text) {
		// The key is trimmed and lower-cased, so " AB " becomes "ab". That matches items whose
		// full pinyin or lower-cased initials begin with "ab", or whose Chinese name contains it.
		// An empty key keeps every item.
		String key = text.trim().toLowerCase(Locale.CHINA);
		List<DestinationItem> result = new ArrayList<DestinationItem>();
		// Scanning allDestinations in order keeps the result sorted, so group headers stay correct
		// after filtering.
		for (DestinationItem item : allDestinations) {
			if (key.length() == 0 || item.cnName.contains(key) || item.pinyin.startsWith(key)
					|| item.initials.toLowerCase(Locale.CHINA).startsWith(key)) {
				result.add(item);
			}
		}
		adapter.setItems(result);
		// The no-result text is shown only when the filtered list is empty.
		noResult.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static class DestinationItem {
		String cnName;
		String initials;
		String pinyin;
		String letter;
	}

	private class DestinationAdapter extends BaseAdapter {

		private List<DestinationItem> items = new ArrayList<DestinationItem>();

		public void setItems(List<DestinationItem> items) {
			// Stores the caller's list as it is, with no copy, then redraws the rows.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewBusDestinationActivity.this).inflate(R.layout.bus_destination_item, null);
			}
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			DestinationItem item = items.get(position);
			// 每组第一个目的地显示首字母
			if (position == 0 || !items.get(position - 1).letter.equals(item.letter)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(item.letter);
			} else {
				catalog.setVisibility(View.GONE);
			}
			title.setText(item.cnName);
			return convertView;
		}
	}
}
