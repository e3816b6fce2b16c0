/*
 * Runs the home screen. It sizes the top area and the square grid from the screen size, places the
 * user bar, gives the tile captions one shared font size, and sends tile taps to feature screens,
 * two of which need a login. On create it may log in with stored credentials: the login reply
 * supplies an access ticket, which triggers a user info request whose reply fills the UserSession
 * singleton and starts loading the header image. Each resume requests a page of announcements and
 * starts a 3000 ms timer whose messages rotate their titles in the notifications view; pause stops
 * both.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.LocalUser;
import com.zalneno.smartcity.zjg.my12345.common.UserAuth;
import com.zalneno.smartcity.zjg.my12345.common.UserBasic;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.HomeMarkingMainActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic.MicrocosmicListActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptMainActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusEntryActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.MessageButton;
import com.zalneno.smartcity.zjg.my12345.updateVersion.utils.UpdataVersionUtil;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.ChannelUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DisplayConstant;
import com.zalneno.smartcity.zjg.my12345.utils.NetUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
public class MainActivity extends AbstractSlideMenuActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, IContentReportor {

	private MessageButton userHeaderButton = null;
	private TextView userNameText = null;
	private LinearLayout userBar = null;
	/**
	 * Horizontal gap in pixels between the user bar and the right screen edge, applied in
	 * onGlobalLayout.
	 */
	private static int USE_BAR_MARGIN_X = 30;
	private static int USE_BAR_MARGIN_Y = 30;
	/**
	 * Height of the top area, set in onCreate; onGlobalLayout places the user bar so it straddles
	 * this line.
	 */
	private int mainUpAreaHeight = 0;

	/**
	 * Holds the login request and then the user info request, so it refers only to the latest of
	 * the two.
	 */
	private HttpAsyncTask httpAsyncTask = null;
	/**
	 * Kept so onPause can destroy an announcement request still running and drop the reference.
	 */
	private HttpAsyncTask notifyHttpAsyncTask = null;
	/**
	 * Request codes are compared with the response code in reportBackContent to tell which request
	 * a reply belongs to.
	 */
	private static final String REQUEST_NEWS = "request_news";

	private TextView notifications;
	private AnimationController animationController;
	/**
	 * Base64 content of the announcement now shown; the click listener decodes it to UTF-8 before
	 * opening the detail screen.
	 */
	private String contentInfo;
	private String title;
	/**
	 * Parallel lists: index i of each refers to the same announcement, because reportBackContent
	 * adds one entry to each, an empty string if missing, for every non-null message.
	 */
	private List<String> contentList = new ArrayList<String>();
	private List<String> titleList = new ArrayList<String>();

	/**
	 * One Timer serves the whole activity: tasks are swapped on resume and pause, and the timer
	 * itself is cancelled only in onDestroy, after which it cannot schedule again.
	 */
	private final Timer timer = new Timer();
	/**
	 * Index of the next title to show; displayNotificationMessage wraps it with a modulo before
	 * use.
	 */
	private int count = 0;
	private TimerTask task;
	private boolean dispalyTaskWork = true;
	/**
	 * Created during activity construction on the main thread, so messages sent from the timer
	 * thread are handled there and may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHANGE_NOTIFICATIONS) {
				if (dispalyTaskWork == true) {
					// 2500 is passed to slideOut as its delay; the timer posts a new message every
					// 3000 ms.
					displayNotificationMessage(2500);
				}
			}
		}
	};
	private final static int MSG_CHANGE_NOTIFICATIONS = 0;
	private ImageView rightPromptImageView;
	private int dataCount;
	/**
	 * Caption views that all receive the smallest fitting font size, so the tiles match.
	 */
	private List<TextView> autoFontList = null;

	private static final String REQUEST_LOGIN = "login";
	private static final String REQUEST_GET_USER_INFO = "get_user_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screen metrics are stored first because the grid and top area sizing below read
		// DisplayConstant.
		getDisplayInfo();
		super.onCreate(savedInstanceState);

		// A failure while reading the channel is only printed, so startup goes on without a
		// channel.
		try {
			String channel = ChannelUtil.getChannel(this);
			if (channel != null && !channel.equals("")) {
				AnalyticsConfig.setChannel(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetUtils.checkNet(this)) {
			updataVersion();
		}

		// The grid height is the screen width, making it square across the full width; on a
		// 1080x1920 screen it is 1080 px tall.
		LinearLayout nice9 = (LinearLayout) findViewById(R.id.nice9_layout_id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayConstant.displayWidth);
		nice9.setLayoutParams(params);

		// 便民信息
		notifications = (TextView) findViewById(R.id.notifications);
		// 用户名提示符号
		rightPromptImageView = (ImageView) findViewById(R.id.home_user_right_prompt);
		rightPromptImageView.setVisibility(View.GONE);
		animationController = new AnimationController();
		notifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps do nothing until the rotation has shown a title, since contentInfo and
				// title are set only then.
				if (!"".equals(notifications.getText().toString())) {
					String contentValue = AlgorithmUtil
							.getUTF8StringByBase64String(contentInfo);
					Bundle bundle = new Bundle();
					bundle.putString("context", contentValue);
					bundle.putString("title", title);

					Intent intent = new Intent(MainActivity.this,
							ConvenientNewsInfo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		initImageLoader();

		// A share of the space left under the grid; 1920 - 1080 = 840, 840 / 20 = 42, 42 * 13 =
		// 546 px. Integer division runs first, so 850 gives 42 * 13 = 546 rather than 552.
		mainUpAreaHeight = (DisplayConstant.displayHeight - DisplayConstant.displayWidth)
				/ 20 * 13;

		LinearLayout mainUpArea = (LinearLayout) findViewById(R.id.main_up_area);
		LinearLayout.LayoutParams mainUpAreaParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, mainUpAreaHeight);
		mainUpArea.setLayoutParams(mainUpAreaParams);

		userBar = (LinearLayout) findViewById(R.id.user_bar);
		// Registered once and never removed, so onGlobalLayout places the user bar again after
		// every layout pass.
		userBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
		userHeaderButton = (MessageButton) findViewById(R.id.home_user_header);
		userNameText = (TextView) findViewById(R.id.home_user_name);
		// The default icon is put into the session before any login so onResume has an icon to
		// show.
		UserSession.getInstance().setHeaderIcon(
				this.getResources().getDrawable(R.drawable.unlogin_header));

		initAutoFontView();

		// This listener removes itself after its first call, so caption fonts are computed once,
		// when view widths are known.
		getWindow().findViewById(android.R.id.content).getViewTreeObserver()
				.addOnGlobalLayoutListener(autoFontGlobalLayout);

		// Runs last so every view field is set before a login reply can use it.
		processAutoLogin();

	}

	/**
	 * Order does not matter, because layoutAutoFontView takes the minimum size over the whole
	 * list.
	 */
	private void initAutoFontView() {
		autoFontList = new ArrayList<TextView>();

		autoFontList.add((TextView) findViewById(R.id.meal_booking_text));
		autoFontList.add((TextView) findViewById(R.id.homemarking_service_text));
		autoFontList.add((TextView) findViewById(R.id.bus_booking_text));
		autoFontList.add((TextView) findViewById(R.id.citizen_help_text));
		autoFontList.add((TextView) findViewById(R.id.order_registering_text));
		autoFontList.add((TextView) findViewById(R.id.car_rescue_text));
		autoFontList.add((TextView) findViewById(R.id.convenience_info_text));
	}

	private void updataVersion() {
		UpdataVersionUtil updataVersionUtil = new UpdataVersionUtil(
				MainActivity.this, false);
		updataVersionUtil.update(false);
	}

	/**
	 * 进程退出销毁内容
	 */
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops any rotation task, and the receiver registered in onStart is
		// unregistered here.
		super.onDestroy();
		timer.cancel();
		ImageLoader.getInstance().destroy();
		unregisterReceiver(dynamicReceiver);
	}

	/**
	 * 便民信息的请求
	 */
	private void makeNotificationsRequest() {
		// The request carries the ticket flag, sends curPage as -1 and pageSize as 3, and its
		// reply is recognised by REQUEST_NEWS.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.curPage.name(), "-1");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.pageSize.name(), "3");
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent,
				Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.KNOWLEDGE_BASE_ANOUNCE.getValue());
		httpRequestEntity.setRequestCode(REQUEST_NEWS);
		// Replaces the previous reference; onPause destroys whichever request is current.
		notifyHttpAsyncTask = new HttpAsyncTask(this, this);
		notifyHttpAsyncTask.execute(httpRequestEntity);
	}

	private void processAutoLogin() {
		// Auto-login is skipped after a manual logout, and when the stored user name or password
		// is empty.
		if (checkNetworkAvailableAndShow()) {
			System.out.println("MainActivity: processAutoLogin, manul_logout="
					+ takeBoolean("manul_logout")
					+ ",userName="
					+ takeString("userName"));
			if (!takeBoolean("manul_logout")
					&& !"".equals(takeString("userName"))
					&& !"".equals(takeString("password"))) {
				// The dialog is dismissed in reportBackContent when the login fails or returns no
				// ticket.
				showProgressDialog("请稍后...", null, null);
				makeLoginRequest();
			}
		}
	}

	// 获取屏幕尺寸
	private void getDisplayInfo() {
		// Sizes in pixels are written to static fields, so any code reading DisplayConstant sees
		// these values.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		DisplayConstant.displayWidth = displayMetrics.widthPixels;
		DisplayConstant.displayHeight = displayMetrics.heightPixels;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册动态广播接收者，加载用户头像
		IntentFilter filter_dynamic = new IntentFilter();
		// HeaderImageRunnable sends one of these two actions after storing the header icon in
		// UserSession.
		filter_dynamic.addAction("broadcastready");
		filter_dynamic.addAction("HeardImg_EMPT");
		registerReceiver(dynamicReceiver, filter_dynamic);
	}

	// 动态广播接收者，加载用户头像
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both branches do the same thing, since the runnable has already put the right icon,
			// loaded or default, into UserSession.
			if (intent.getAction().equals("broadcastready")) {
				userHeaderButton
						.setImageBitmap(UserSession.getInstance().getHeaderIcon());// 加载网络上的用户头像
			} else if (intent.getAction().equals("HeardImg_EMPT")) {
				userHeaderButton
						.setImageBitmap(UserSession.getInstance().getHeaderIcon());// 头像为空时加载默认头像
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		// The header and name are read again from the session, because login or logout may have
		// happened on another screen.
		dispalyTaskWork = true;
		// 用户名与头像判断
		userHeaderButton.setImageBitmap(UserSession.getInstance()
				.getHeaderIcon());
		if (UserSession.getInstance().isLogin()) {
			userNameText.setText(UserSession.getInstance().getUserName());
			rightPromptImageView.setVisibility(View.VISIBLE);
		} else {
			userNameText.setText("");
			rightPromptImageView.setVisibility(View.GONE);
		}

		// The timer fires at once with whatever titles are held; the request then replaces the
		// lists when its reply arrives.
		makeNotificationTask();

		makeNotificationsRequest();
	}

	// 主界面按钮响应
	public void homeClickHandler(View view) {
		// Home service and photo car need a login: without one a dialog offers LoginActivity. The
		// other tiles open their screens directly.
		switch (view.getId()) {
		case R.id.homemarking_service: {
			if (!UserSession.getInstance().isLogin()) {
				showAlertDialog("您尚未登录，请先登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}, null);
			} else {
				Intent intent = new Intent(this, HomeMarkingMainActivity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.citizen_help: {
			// 市民互助
			Intent intent = new Intent(this, MicrocosmicListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.convenient_news: {
			// 便民信息
			Intent intent = new Intent(this, ConvenientNewsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.bus_booking: {
			// 公交
			Intent intent = new Intent(this, NewBusEntryActivity.class);
			startActivity(intent);

			break;
		}
		case R.id.order_registering: {

			// 挂号界面
			Intent intent = new Intent(this, NewApptMainActivity.class);
			startActivity(intent);

			break;
		}
		case R.id.photo_car: {
			if (!UserSession.getInstance().isLogin()) {
				showAlertDialog("您尚未登录，请先登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}, null);
			} else {
				// Fully qualified because the target class is also named MainActivity.
				Intent intent = new Intent(this,
						com.zalneno.smartcity.zjg.my12345.ui.activity.callcar.MainActivity.class);
				startActivity(intent);
			}
			break;
		}
		// A logged-in user toggles the slide menu; anyone else is sent to LoginActivity.
		case R.id.home_user_header: {
			if (UserSession.getInstance().isLogin()) {
				this.oprateToggleMenu();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first. On the main screen a logged-in user must confirm; only the
		// positive button logs out and finishes, and the same listener ignores the negative one.
		if (slideMenuViewGroup.isMainScreenShowing()) {
			if (UserSession.getInstance().isLogin()) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							logoutReuqest();
							MainActivity.this.finish();
							break;
						}
					}
				};
				super.showConfirmDialog("是否退出？", listener, listener);
			} else {
				super.onBackPressed();
			}
		} else {
			slideMenuViewGroup.closeMenu();
		}
	}

	private void logoutReuqest() {
		// Sent only when a ticket exists, with no context or callback, so no reply is handled; the
		// session is cleared at once without waiting for the server.
		if (UserSession.getInstance().getAccessTicket() != null) {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put(Contants.PROTOCOL_REQ_BODY.accessTicket.name(), UserSession.getInstance()
					.getAccessTicket());
			HttpRequestEntity entity = new HttpRequestEntity(null, body,
					Contants.PROTOCOL_COMMAND.LOGOUT.getValue());
			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(null, null);
			httpAsyncTask.execute(entity);
			UserSession.getInstance().clear();
		}
	}

	@Override
	public void showAlertDialog(String message) {
		// The one-argument form passes a null listener to the base dialog.
		super.showAlertDialog(message, null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Places the bar right-aligned with a 30 px gap, three fifths of its height above
		// mainUpAreaHeight and two fifths below. With a bar 100 px tall and the line at 546, the
		// top is 546 - 60 = 486 and the bottom 546 + 40 = 586.
		Rect outRect = new Rect();
		userBar.getHitRect(outRect);
		userBar.layout(DisplayConstant.displayWidth - outRect.width()
				- USE_BAR_MARGIN_X, mainUpAreaHeight - outRect.height() / 5 * 3,
				DisplayConstant.displayWidth - USE_BAR_MARGIN_X,
				mainUpAreaHeight + outRect.height() / 5 * 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity itself is consumed.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the pending announcement request and the rotation task are stopped; the timer stays
		// usable for the next resume.
		if (notifyHttpAsyncTask != null) {
			notifyHttpAsyncTask.distroy(true);
			notifyHttpAsyncTask = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

	}

	/**
	 * 动态计算字体大小
	 * 
	 * @param tv
	 * @return float 字体大小
	 */
	@SuppressWarnings("deprecation")
	private float calcTextFontSize(TextView tv) {
		// Returns 1000 when there is no text, a value large enough never to be chosen as the
		// minimum in layoutAutoFontView.
		if (tv.getText() == null) {
			return 1000;
		}

		String inputText = tv.getText().toString();
		if (inputText == null) {
			return 1000;
		}

		Paint paint = new Paint();

		// Starts from the view's current size in pixels and lowers it 1 px at a time until the
		// text is narrower than the view width minus one. For a 200 px view whose text measures
		// 230 px at 40 px, it stops at the first size measuring under 199 px.
		float textSize = tv.getTextSize();
		paint.setTextSize(textSize);

		Rect bounds = new Rect();
		paint.getTextBounds(inputText, 0, inputText.length(), bounds);

		int fontWidth = bounds.width();
		// Reads the laid-out width, so this gives a sensible result only after layout, which is
		// why it runs from a global layout listener.
		int width = tv.getWidth() - 1;

		while (fontWidth >= width) {
			textSize = textSize - 1;
			paint.setTextSize(textSize);

			bounds = new Rect();
			paint.getTextBounds(inputText, 0, inputText.length(), bounds);
			fontWidth = bounds.width();
		}

		return textSize;
	}

	@SuppressWarnings("unused")
	private float calcTextFontSize(int width, String maxString) {
		if (maxString == null) {
			return 30;
		}

		Paint paint = new Paint();

		float textSize = 30;
		paint.setTextSize(textSize);

		Rect bounds = new Rect();
		paint.getTextBounds(maxString, 0, maxString.length(), bounds);

		int fontWidth = bounds.width();
		while (fontWidth >= width) {
			textSize = textSize - 1;
			paint.setTextSize(textSize);

			bounds = new Rect();
			paint.getTextBounds(maxString, 0, maxString.length(), bounds);
			fontWidth = bounds.width();
		}

		return textSize;
	}

	private void layoutAutoFontView(String tag) {
		if (autoFontList == null || autoFontList.isEmpty()) {
			return;
		}

		// Starts at the 1000 sentinel, so any caption that has text lowers the minimum.
		float minFontSize = 1000;
		for (TextView text : autoFontList) {
			float fontSize = calcTextFontSize(text);
			System.out
					.println("autoFont,temp=" + fontSize + ", tag=" + tag);
			if (minFontSize > fontSize) {
				minFontSize = fontSize;
			}
		}

		System.out.println("autoFont,minFontSize=" + minFontSize + ", tag="
				+ tag);
		for (TextView view : autoFontList) {
			// COMPLEX_UNIT_PX is needed because getTextSize returns pixels; the one-argument
			// setTextSize would read the value as sp.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
		}
	}

	@Override
	protected View getContentViewGroup() {
		return getLayoutInflater().inflate(R.layout.main_activity, null);
	}

	/**
	 * Logs in with the stored credentials against SERVER_HOST2; the reply carries REQUEST_LOGIN.
	 */
	private void makeLoginRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.username.name(), takeString("userName"));
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.password.name(), takeString("password"));
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent,
				Contants.SERVER_HOST2,
				Contants.PROTOCOL_COMMAND.LOGIN.getValue());
		httpRequestEntity.setRequestCode(REQUEST_LOGIN);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	private void makeUserInfoRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// The ticket flag makes the request use the access ticket stored by the login reply.
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent,
				Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.GET_USER_INFO.getValue());
		httpRequestEntity.setRequestCode(REQUEST_GET_USER_INFO);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	// 向服务器请求回的内容
	@SuppressWarnings("unchecked")
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		System.out.println("MainActivity: reportBackContent, getResponseCode="
				+ responseContent.getResponseCode());
		if (responseContent.getResponseCode().equals(REQUEST_LOGIN)) {
			HandleResult handleResult = super.processCommonContent(
					responseContent, false);
			if (handleResult.isFail()) {
				System.out.println("MainActivity: reportBackContent xxx");
				super.dismissProgressDialog();
			} else {
				// A String ticket is stored and chains to the user info request; a missing ticket
				// or any other type ends the attempt by closing the dialog.
				Object ticketStr = responseContent
						.getInMapBody(Contants.PROTOCOL_RESP_BODY.accessTicket
								.name());
				if (ticketStr != null && ticketStr instanceof String) {
					UserSession.getInstance().setAccessTicket(
							(String) ticketStr);
					makeUserInfoRequest();
				} else {
					super.dismissProgressDialog();
				}
			}
		} else if (responseContent.getResponseCode().equals(
				REQUEST_GET_USER_INFO)) {
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				// A failed user info reply undoes the login by clearing the flag and the ticket.
				UserSession.getInstance().setLogin(false);
				UserSession.getInstance().setAccessTicket(null);
			} else {
				// Gson parses JSON objects into LinkedTreeMap; each of the three maps is turned
				// into its bean by BeansUtil.
				LinkedTreeMap userBasicMap = (LinkedTreeMap) responseContent
						.getInMapBody(Contants.PROTOCOL_RESP_BODY.USERBASIC
								.name());
				UserBasic userBasic = (UserBasic) BeansUtil.map2Bean(
						userBasicMap, UserBasic.class);
				UserSession.getInstance().setUserBasic(userBasic);

				LinkedTreeMap userAuthMap = (LinkedTreeMap) responseContent
						.getInMapBody(Contants.PROTOCOL_RESP_BODY.USERAUTH.name());
				UserAuth userAuth = (UserAuth) BeansUtil.map2Bean(userAuthMap,
						UserAuth.class);
				UserSession.getInstance().setUserAuth(userAuth);

				LinkedTreeMap localUserMap = (LinkedTreeMap) responseContent
						.getInMapBody(Contants.PROTOCOL_RESP_BODY.LOCALUSER
								.name());
				LocalUser localUser = (LocalUser) BeansUtil.map2Bean(
						localUserMap, LocalUser.class);
				UserSession.getInstance().setLocalUser(localUser);
				// The displayed user name is the login field of UserBasic.
				UserSession.getInstance().setUserName(
						UserSession.getInstance().getUserBasic().getLogin());
				// The loading icon shows until HeaderImageRunnable stores the real or default icon
				// and broadcasts.
				UserSession.getInstance().setHeaderIcon(
						this.getResources()
								.getDrawable(R.drawable.header_loading));
				grabeUserHeaderImage(userBasic.getHeadphotourl());
				UserSession.getInstance().setLogin(true);
				userNameText.setText(UserSession.getInstance().getUserName());
				userHeaderButton.setImageResource(R.drawable.header_loading);
				setMenuEnable(true);
				rightPromptImageView.setVisibility(View.VISIBLE);
				super.onLoginEvent();
			}
		} else if (REQUEST_NEWS.equals(responseContent.getResponseCode())) {
			HandleResult handleResult = super.processCommonContent(
					responseContent, false);
			if (!handleResult.isFail()) {
				Object body = responseContent.getBody();
				if (body != null) {
					// The lists are cleared only when a body is present, so a failed reply keeps
					// the previous titles rotating.
					contentList.clear();
					titleList.clear();

					// Gson reads JSON numbers into Double when the target type is Object, hence
					// the cast and intValue.
					dataCount = ((Double) responseContent
							.getInMapBody(Contants.PROTOCOL_RESP_BODY.dataCount
									.name())).intValue();
					List<Map<String, Object>> messageList = (List<Map<String, Object>>) responseContent
							.getInMapBody(Contants.PROTOCOL_RESP_BODY.messagelist
									.name());
					// Null entries are skipped in both lists at once, which keeps them the same
					// length.
					for (int i = 0; i < messageList.size(); i++) {
						Map<String, Object> map = messageList.get(i);
						if (map != null) {
							if (map.get("title") != null) {
								titleList.add(map.get("title").toString());
							} else {
								titleList.add("");
							}
							if (map.get("content") != null) {
								contentList.add(map.get("content").toString());
							} else {
								contentList.add("");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 保存载入的用户头像并发送广播的线程
	 */
	public class HeaderImageRunnable implements Runnable {
		private Bitmap headerBitMap = null;

		public HeaderImageRunnable(Bitmap headerBitMap) {
			this.headerBitMap = headerBitMap;
		}

		@Override
		public void run() {
			// Runs on its own thread; it stores the icon in UserSession before broadcasting, and
			// the receiver then reads it on the main thread.
			Intent intent = new Intent();
			if (headerBitMap != null) {
				UserSession.getInstance().setBitMapHeaderIcon(headerBitMap);
				intent.setAction("broadcastready");
			} else {
				// With no bitmap, the default head icon is stored instead and the empty-image
				// action is sent.
				UserSession
						.getInstance()
						.setHeaderIcon(
								MainActivity.this.getResources().getDrawable(
										R.drawable.head_icon));
				intent.setAction("HeardImg_EMPT");
			}
			MainActivity.this.sendBroadcast(intent);
		}
	}

	void makeNotificationTask() {
		// The old task is cancelled first, so only one task posts rotation messages.
		if (task != null) {
			task.cancel();
			task = null;
		}
		task = new TimerTask() {
			@Override
			public void run() {
				if (dispalyTaskWork == true) {
					Message msg = new Message();
					msg.what = MSG_CHANGE_NOTIFICATIONS;
					myHandler.sendMessage(msg);
				}
			}
		};
		// Delay 0 and period 3000 ms: the first message is sent at once, then one every three
		// seconds.
		timer.schedule(task, 0, 3000);
	}

	void displayNotificationMessage(int delay) {
		// Nothing happens until an announcement reply has filled the lists.
		if (titleList == null || titleList.isEmpty()) {
			return;
		}

		// Only the first three titles rotate. With five titles and count 4, 4 % 3 = 1 shows the
		// second; with two titles count cycles 0, 1.
		int rotationSize = 3;
		if (titleList.size() <= 3) {
			rotationSize = titleList.size();
		}
		count = count % rotationSize;
		animationController.slideIn(notifications, 0, 0);
		animationController.slideOut(notifications, 500, delay);
		// Saved for the click listener, which opens the detail screen for the title now shown.
		contentInfo = contentList.get(count);
		title = titleList.get(count);
		notifications.setText(titleList.get(count));
		count++;
	}

	/**
	 * The image loader is a process-wide singleton, so it is set up only once: one size per image
	 * in memory, a 50 MB disk cache named by MD5, newest tasks first, five threads.
	 */
	private void initImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.threadPriority(4)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024)
					// 50 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.threadPoolSize(5)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * 载入用户头像
	 * 
	 * @param url
	 *            需要加载的头像的网址
	 */
	private void grabeUserHeaderImage(String url) {
		// The header is cached in memory only, never on disk. An empty or failed URL shows the
		// default head icon.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_loading)
				.showImageForEmptyUri(R.drawable.unlogin_header)
				.showImageOnFail(R.drawable.unlogin_header).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// loadImage returns the bitmap to this listener instead of a view. A null bitmap is
		// handled like a failure, and either outcome runs HeaderImageRunnable on a new thread.
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					new Thread(new HeaderImageRunnable(loadedImage)).start();
				} else {
					new Thread(new HeaderImageRunnable(null)).start();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				new Thread(new HeaderImageRunnable(null)).start();
			}
		};

		ImageLoader.getInstance().loadImage(url, options, listener);
	}

	/**
	 * Called after the first layout pass, when caption widths are known; it then unregisters
	 * itself so the fonts are not computed again.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener autoFontGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			layoutAutoFontView("onGlobalLayout");

			getWindow().findViewById(android.R.id.content)
					.getViewTreeObserver()
					.removeGlobalOnLayoutListener(autoFontGlobalLayout);
		}
	};

}
