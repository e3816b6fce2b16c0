/*
 * Pages through announcements. curPage counts the pages loaded, dataCount holds the server's
 * total, and loading prevents overlapping requests. onCreate asks for page 1, and the scroll
 * listener asks for the next page when the last row is visible and fewer items are held than
 * dataCount. Each reply adds its items to the list and advances curPage. Items stay raw maps,
 * shown through the "title" and "time" keys; their content is Base64-decoded when tapped.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 便民信息列表：分页请求KNOWLEDGE_BASE_ANOUNCE，滚动到底部时加载下一页，点击一条打开其内容。
 */
public class ConvenientNewsActivity extends BaseActivity implements IContentReportor {
	private static final String REQUEST_NEWS = "request_news";
	private static final int PAGE_SIZE = 10;

	/**
	 * The same list object is given to the SimpleAdapter, so adding to it and calling
	 * notifyDataSetChanged updates the view.
	 */
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private HttpAsyncTask httpAsyncTask;
	/**
	 * The number of pages loaded so far. Requests ask for curPage + 1, so the first request asks
	 * for page 1.
	 */
	private int curPage = 0;
	/**
	 * Stays 0 until the first reply, so scrolling before then loads nothing more.
	 */
	private int dataCount = 0;
	/**
	 * True from sending until the reply arrives. onScroll fires many times while the bottom is
	 * visible, and this flag stops duplicate requests.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenient_news);
		findViewById(R.id.Button02).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView listView = (ListView) findViewById(R.id.convenient_news_content);
		adapter = new SimpleAdapter(this, newsList, R.layout.convenient_base_list,
				new String[] { "title", "time" }, new int[] { R.id.title_name, R.id.time_name });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> news = newsList.get(position);
				Intent intent = new Intent(ConvenientNewsActivity.this, ConvenientNewsInfo.class);
				// The Base64 "content" is decoded to a UTF-8 string and passed as the "context"
				// extra.
				intent.putExtra("context", AlgorithmUtil.getUTF8StringByBase64String(text(news, "content")));
				intent.putExtra("title", text(news, "title"));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 10 items held and dataCount 25, reaching the last row loads page
				// 2. Once 25 items are held, paging stops.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& newsList.size() < dataCount) {
					makeNewsRequest();
				}
			}
		});
		showProgressDialog(getString(R.string.info_requesting));
		makeNewsRequest();
	}

	private void makeNewsRequest() {
		if (loading) {
			return;
		}
		loading = true;
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.curPage.name(), String.valueOf(curPage + 1));
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.pageSize.name(), String.valueOf(PAGE_SIZE));
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.KNOWLEDGE_BASE_ANOUNCE.getValue());
		httpRequestEntity.setRequestCode(REQUEST_NEWS);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// The flag is reset before the result is checked, so a failed page can be requested again
		// by scrolling.
		loading = false;
		HandleResult handleResult = processCommonContent(responseContent);
		if (handleResult.isFail()) {
			showToast(this, handleResult.getMessage(), 2000);
			return;
		}
		Object count = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.dataCount.name());
		Object list = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.messagelist.name());
		// A count that is not a number becomes 0, which stops further paging.
		dataCount = count instanceof Number ? ((Number) count).intValue() : 0;
		// curPage advances only when a list arrived, so a reply without one leads to the same page
		// being requested again.
		if (list instanceof List) {
			newsList.addAll((List<Map<String, Object>>) list);
			curPage++;
		}
		adapter.notifyDataSetChanged();
	}

	private static String text(Map<String, Object> news, String key) {
		return news.get(key) == null ? "" : news.get(key).toString();
	}

	@Override
	protected void onDestroy() {
		if (httpAsyncTask != null) {
			// The last task started is passed to distroy(true) before the base class closes the
			// dialogs.
			httpAsyncTask.distroy(true);
		}
		super.onDestroy();
	}
}
