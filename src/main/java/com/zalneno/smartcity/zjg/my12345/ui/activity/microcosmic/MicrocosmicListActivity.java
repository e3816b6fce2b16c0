/*
 * Lists citizen help requests in three tabs (all, mine and followed). Each tab has its own
 * pull-to-refresh list, adapter and page counter, indexed by the TAB constants. Every list request
 * carries its tab and load mode, and reportBackContent reads them back to decide which list to
 * stop, update and page. Follow and unfollow are started from outside through setMoId and the
 * public concern methods, and their replies update the adapter that sent them. A login broadcast
 * or a successful release reloads the current tab.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.microcosmic.adapter.MicrocosmicListAdapter;
import com.zalneno.smartcity.zjg.my12345.microcosmic.drag.MicrocosmicListView;
import com.zalneno.smartcity.zjg.my12345.microcosmic.drag.MicrocosmicListView.IXListViewListener;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Microcosmic;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.LoginActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_COMMAND;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_REQ_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_RESP_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 市民互助：全部求助、我的求助、我关注的求助
 */
public class MicrocosmicListActivity extends AbstractSlideMenuActivity implements IContentReportor {
	public static final String MO_LIST = "MO_LIST";
	public static final String MO_CONCERN = "MO_CONCERN";
	public static final String MO_CANCEL_CONCERN = "MO_CANCEL_CONCERN";
	/**
	 * Tab indexes must stay in the same order as LIST_COMMANDS, the three arrays below and the
	 * list ids in onCreate.
	 */
	private static final int TAB_ALL = 0;
	private static final int TAB_MY = 1;
	private static final int TAB_CONCERNED = 2;
	private static final int LOAD_FIRST = 0;// 重新加载第一页
	private static final int LOAD_REFRESH = 1;// 下拉刷新：新的求助插入头部
	private static final int LOAD_MORE = 2;// 加载下一页
	/**
	 * Items asked for per page.
	 */
	private static final int PAGE_COUNT = 10;
	private static final int REQUEST_RELEASE = 1;
	private static final PROTOCOL_COMMAND[] LIST_COMMANDS = { PROTOCOL_COMMAND.MO_GET_ALL_LIST, PROTOCOL_COMMAND.MO_GET_MINE_LIST,
			PROTOCOL_COMMAND.MO_GET_CONCERNED_LIST };

	private ImageView userphoto;
	private TextView prompt;
	private MicrocosmicListView[] listViews = new MicrocosmicListView[3];
	private MicrocosmicListAdapter[] adapters = new MicrocosmicListAdapter[3];
	/**
	 * Last page loaded into each tab; LOAD_MORE asks for the one after it.
	 */
	private int[] pageNos = new int[3];
	private int currentTab = TAB_ALL;
	/**
	 * Must be set through setMoId before either public concern method, since the request sends
	 * whatever this holds.
	 */
	private String moId;// 关注或取消关注的求助编号
	private BroadcastReceiver loginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首页初始化图片加载；直接打开本界面时在此初始化
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.microcosmic);
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		prompt = (TextView) findViewById(R.id.prompt);
		prompt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MicrocosmicListActivity.this, LoginActivity.class));
			}
		});
		int[] listIds = { R.id.all_microcosmic_list, R.id.my_microcosmic_list, R.id.concerned_microcosmic_list };
		for (int i = 0; i < listIds.length; i++) {
			// A final copy per tab lets each list's listeners request pages for their own tab.
			final int tab = i;
			listViews[i] = (MicrocosmicListView) findViewById(listIds[i]);
			adapters[i] = new MicrocosmicListAdapter(this);
			listViews[i].setPullRefreshEnable(true);
			listViews[i].setPullLoadEnable(true);
			listViews[i].setAdapter(adapters[i]);
			listViews[i].setMicrocosmicListViewListener(new IXListViewListener() {
				@Override
				public void onRefresh() {
					makeListRequest(tab, LOAD_REFRESH);
				}

				@Override
				public void onLoadMore() {
					makeListRequest(tab, LOAD_MORE);
				}
			});
			listViews[i].setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(MicrocosmicListActivity.this, MicrocosmicDetailActivity.class);
					// Passes the tapped item under the key the detail screen reads.
					intent.putExtra(Contants.MO.microcosmic.name(), (Microcosmic) parent.getItemAtPosition(position));
					startActivity(intent);
				}
			});
		}
		((RadioGroup) findViewById(R.id.microcosmic_radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the mine and followed buttons falls back to the all
				// tab.
				showTab(checkedId == R.id.my_mo_button ? TAB_MY : checkedId == R.id.concerned_mo_button ? TAB_CONCERNED : TAB_ALL);
			}
		});
		findViewById(R.id.release_microcosmic_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSession.getInstance().isLogin()) {
					// Only logged-in users reach the release screen; the result code brings them
					// back to onActivityResult.
					startActivityForResult(new Intent(MicrocosmicListActivity.this, MicrocosmicReleaseActivity.class), REQUEST_RELEASE);
				} else {
					showToast(MicrocosmicListActivity.this, getString(R.string.warn_need_login), Toast.LENGTH_SHORT);
					startActivity(new Intent(MicrocosmicListActivity.this, LoginActivity.class));
				}
			}
		});
		// 登录界面登录成功后发送microloginbroadcast，刷新当前列表
		Contants.currentActivity = "1";
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Re-running showTab rechecks login, so a tab that showed the login prompt now
				// loads its first page.
				showTab(currentTab);
			}
		};
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(loginReceiver, new IntentFilter("microloginbroadcast"));
		showTab(TAB_ALL);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		Contants.currentActivity = "";
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RELEASE && resultCode == RESULT_OK) {
			// A new release is fetched as a refresh, so it lands at the head of the list without
			// resetting paging.
			makeListRequest(currentTab, LOAD_REFRESH);
		}
	}

	// 我的求助、我关注的求助需要登录
	private void showTab(int tab) {
		currentTab = tab;
		// The all tab never needs login. The other two hide every list and skip the request until
		// the user logs in.
		boolean needLogin = tab != TAB_ALL && !UserSession.getInstance().isLogin();
		prompt.setVisibility(needLogin ? View.VISIBLE : View.GONE);
		for (int i = 0; i < listViews.length; i++) {
			listViews[i].setVisibility(i == tab && !needLogin ? View.VISIBLE : View.GONE);
		}
		if (!needLogin) {
			makeListRequest(tab, LOAD_FIRST);
		}
	}

	private void makeListRequest(int tab, int load) {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		if (tab == TAB_MY) {
			reqContent.appendBody(PROTOCOL_REQ_BODY.USER_ID.name(), UserSession.getInstance().getUserBasic().getUserid());
		}
		// First loads and refreshes always ask for page 1. Load-more asks for the page after the
		// last loaded, so pageNos[tab] = 2 asks for 3.
		reqContent.appendBody(PROTOCOL_REQ_BODY.PAGE_INDEX.name(), (load == LOAD_MORE ? pageNos[tab] + 1 : 1) + "");
		reqContent.appendBody(PROTOCOL_REQ_BODY.PAGE_COUNT.name(), PAGE_COUNT + "");
		reqContent.appendBody(PROTOCOL_REQ_BODY.REQUEST_CHANNEL.name(), "02");
		if (load == LOAD_REFRESH) {
			listViews[tab].setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd  HH:mm"));
		}
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, LIST_COMMANDS[tab].getValue());
		httpRequestEntity.setRequestCode(MO_LIST);
		// Tab and load mode return as the response data, so each reply is applied to the list that
		// asked for it.
		httpRequestEntity.setData(new int[] { tab, load });
		new HttpAsyncTask(this, this).execute(httpRequestEntity);
	}

	public void setMoId(String moId) {
		this.moId = moId;
	}

	public void makeConcernRequest() {
		makeConcernRequest(PROTOCOL_COMMAND.MO_CONCERN, MO_CONCERN);
	}

	public void makeCancelConcernRequest() {
		makeConcernRequest(PROTOCOL_COMMAND.MO_CANCEL_CONCERN, MO_CANCEL_CONCERN);
	}

	private void makeConcernRequest(PROTOCOL_COMMAND command, String requestCode) {
		showProgressDialog(getString(R.string.info_requesting));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(PROTOCOL_REQ_BODY.OBSERVE_ID.name(), moId);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, command.getValue());
		httpRequestEntity.setRequestCode(requestCode);
		// The adapter of the tab shown at request time travels with the request, so the reply
		// updates that adapter even after a tab switch.
		httpRequestEntity.setData(adapters[currentTab]);
		new HttpAsyncTask(this, this).execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (MO_LIST.equals(responseContent.getResponseCode())) {
			int[] which = (int[]) responseContent.getData();
			// Both indicators are stopped before the failure check, so they stop even when the
			// request fails.
			listViews[which[0]].stopRefresh();
			listViews[which[0]].stopLoadMore();
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showToast(this, handleResult.getMessage(), Toast.LENGTH_SHORT);
				return;
			}
			// On the followed tab every item is marked followed, whatever its own attention field
			// says.
			List<Microcosmic> list = parseList(responseContent, which[0] == TAB_CONCERNED);
			if (list == null) {
				showToast(this, "数据异常，请稍后尝试。", Toast.LENGTH_SHORT);
			} else {
				showList(which[0], which[1], list);
			}
		} else if (MO_CONCERN.equals(responseContent.getResponseCode()) || MO_CANCEL_CONCERN.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage());
				return;
			}
			MicrocosmicListAdapter adapter = (MicrocosmicListAdapter) responseContent.getData();
			boolean concerned = MO_CONCERN.equals(responseContent.getResponseCode());
			adapter.toggleConcerButton(concerned);
			// 取消关注后重新加载关注列表的第一页，使分页与服务端一致
			if (!concerned && adapter == adapters[TAB_CONCERNED]) {
				makeListRequest(TAB_CONCERNED, LOAD_FIRST);
			}
		}
	}

	private void showList(int tab, int load, List<Microcosmic> list) {
		MicrocosmicListAdapter adapter = adapters[tab];
		if (load == LOAD_FIRST) {
			// A first load replaces the whole list and resets paging to one page.
			pageNos[tab] = 1;
			adapter.removeAndAdd(list);
			return;
		}
		// An empty next page leaves pageNos unchanged, so the next load-more asks for the same
		// page again.
		if (load == LOAD_MORE && list.isEmpty()) {
			showToast(this, getString(R.string.info_no_more_microcosmic), Toast.LENGTH_SHORT);
			return;
		}
		if (load == LOAD_MORE) {
			// Refresh leaves the page count alone because it only adds at the head.
			pageNos[tab]++;
		}
		// 已在列表中的求助不再添加（刷新后新求助使后面的分页整体后移）
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(((Microcosmic) adapter.getItem(i)).getObserveId());
		}
		// If the list shows A and B and a refresh returns C and A, only C is added. On load-more
		// the same check drops items pushed onto the next page by newer posts.
		List<Microcosmic> added = new ArrayList<Microcosmic>();
		for (Microcosmic mo : list) {
			if (!shown.contains(mo.getObserveId())) {
				added.add(mo);
			}
		}
		// true only for refresh, which puts the new items at the head; load-more appends them.
		adapter.addData(added, load == LOAD_REFRESH);
	}

	@SuppressWarnings("rawtypes")
	private List<Microcosmic> parseList(ResponseContentTamplate responseContent, boolean concerned) {
		// Expects the body to hold a page map whose result entry is the item list. Any other shape
		// returns null, and the caller then shows a data-error toast.
		Object page = responseContent.getInMapBody(PROTOCOL_RESP_BODY.page.name());
		Object result = page instanceof Map ? ((Map) page).get(PROTOCOL_RESP_BODY.result.name()) : null;
		if (!(result instanceof List)) {
			return null;
		}
		List<Microcosmic> list = new ArrayList<Microcosmic>();
		for (Object element : (List) result) {
			Microcosmic mo = element instanceof Map ? (Microcosmic) BeansUtil.map2Bean((Map) element, Microcosmic.class) : null;
			// A single element that is not a map, or that converts to null, discards the whole
			// page.
			if (mo == null) {
				return null;
			}
			// On the other tabs an item counts as followed when its attention text equals "已关注".
			mo.setConcerned(concerned || "已关注".equals(mo.getIsAttention()));
			list.add(mo);
		}
		return list;
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(3);
		return getLayoutInflater().inflate(R.layout.microcosmic_list, null);
	}

	@Override
	protected View getBindMenuView() {
		// Looked up on the first call and cached, as in the detail screen.
		if (userphoto == null) {
			userphoto = (ImageView) findViewById(R.id.userAvatar);
		}
		return userphoto;
	}
}
