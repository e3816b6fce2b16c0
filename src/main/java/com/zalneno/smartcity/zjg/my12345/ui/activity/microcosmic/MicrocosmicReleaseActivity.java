/*
 * A screen for filing a new help request, with title, content, contact phone, location, public and
 * anonymous switches and up to six pictures. A Baidu location client fills the address field and
 * the coordinates. Camera or gallery results add file paths to the static Bimp lists, and
 * loading() decodes them on one background thread, with the handler refreshing the grid. On
 * release, makeUploadRequest checks the form and uploads each bitmap in its own HttpAsyncTask.
 * reportBackContent counts the successful uploads down through a shared holder and sends the
 * release request after the last one; with no pictures the release request goes out at once.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.microcosmic.addpics.Bimp;
import com.zalneno.smartcity.zjg.my12345.microcosmic.addpics.FileUtils;
import com.zalneno.smartcity.zjg.my12345.microcosmic.addpics.GridAdapter;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_COMMAND;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_REQ_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_RESP_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.zalneno.smartcity.zjg.my12345.utils.ImageBase64Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 微平台 -> 发布新的求助
 * 
 */
public class MicrocosmicReleaseActivity extends AbstractSlideMenuActivity implements IContentReportor {

	/**
	 * Set as the request code of each HttpRequestEntity and compared with getResponseCode in
	 * reportBackContent, which is how a release reply is told apart from a picture-upload reply.
	 */
	public static final String MO_RELEASE = "MO_RELEASE"; // 发布新的诉求
	public static final String MO_UPLOAD_PIC = "MO_UPLOAD_PIC"; // 上传图片

	private ImageView userphoto;
	/**
	 * photo() fills this just before it starts the camera, and the TAKE_PICTURE branch of
	 * onActivityResult reads it back, so it holds the path only between those two calls.
	 */
	private String path = "";// 拍照时图片保存的路径
	/**
	 * Both codes are switched on in onActivityResult to tell a camera result from a gallery
	 * result.
	 */
	private static final int TAKE_PICTURE = 0; // 拍照请求码
	private static final int RESULT_LOAD_IMAGE = 1; // 本地图片浏览请求码
	/* 初始化配置信息 */
	private PopupWindow popup; // 选择拍照
	private LocationClient locationClient;// 实例化定位服务
	private Button locationButton;// 添加定位BUTTON
	private LocationMode locationMode = LocationMode.Hight_Accuracy;// 定位模式

	private ToggleButton isPublicButton; // 是否公开按钮
	private TextView isPublicText; // 是否公开文本
	private ToggleButton isAnonymousButton; // 是否匿名按钮
	private TextView isAnonymousText; // 是否匿名文本
	private EditText locationInput;// 定位自动填充位置输入框
	/**
	 * Longitude and latitude stay 0.0 until the location listener first fires, and
	 * makeReleaseRequest sends them as text, e.g. "0.0" when no fix arrived.
	 */
	private double longitude;// 经度
	private double latitude;// 纬度
	private Button releaseButton;// 发布按钮
	private EditText etInputContacts;// 输入联系方式

	private GridView gridview; // 添加图片GRIDVIEW
	private GridAdapter adapter; // 添加图片ADAPTER
	private HttpAsyncTask httpAsyncTask;// 发起请求
	private DialogInterface.OnClickListener finishListener;// 发布完成监听器

	/**
	 * Each successful upload appends its returned name plus "&", and makeReleaseRequest drops the
	 * trailing separator, e.g. "a.jpg&b.jpg&" becomes "a.jpg&b.jpg".
	 */
	private String imageFileNames = ""; // IMAGE图片名称集合
	/**
	 * Holds the running upload tasks so that finishUploadTask can cancel all of them; it is null
	 * until the first upload round.
	 */
	private List<HttpAsyncTask> uploadPicTaskList = null;
	// Bimp is shared, so one loader runs at a time; a later one finds the earlier one's pictures done.
	private static final ExecutorService PICTURE_LOADER = Executors.newSingleThreadExecutor();

	/**
	 * The views looked up here belong to the layout that getContentViewGroup inflates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.title_mo_release);
		// 设置ActionBar返回按钮动作
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 发布完成监听器
		finishListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				setResult(RESULT_OK);
				finish();
			}
		};
		locationInput = (EditText) this.findViewById(R.id.mo_location_input);

		locationButton = (Button) findViewById(R.id.location_button);

		userphoto = (ImageView) findViewById(R.id.userAvatar);

		// 定位
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图适用，可以选择bd09ll和百度地图相同
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setProdName("LocationDemo");
		locationClient.setLocOption(option);
		// The client is started if needed and then asked for a fix; the result arrives through the
		// listener registered below.
		if (!locationClient.isStarted()) {
			locationClient.start();
			locationClient.requestLocation();
		} else {
			locationClient.requestLocation();
		}

		// The address is built by joining district, street and street number and skipping null
		// parts, e.g. district "X", street null, number "5" gives "X5". The listener also stores
		// the coordinates that makeReleaseRequest sends.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					String address = "";
					if (location.getDistrict() != null)// 区县信息
						address += location.getDistrict();
					if (location.getStreet() != null)// 街道信息
						address += location.getStreet();
					if (location.getStreetNumber() != null)// 街道门牌号信息
						address += location.getStreetNumber();
					locationInput.setText(address);
				}
			}
		});
		initGridView();
		// Bimp is used only through static fields, so the pictures of an earlier visit stay in it
		// until they are cleared.
		Bimp.clear();
		isPublicText = (TextView) findViewById(R.id.microcosmic_ispublic);
		isPublicButton = (ToggleButton) findViewById(R.id.isPublicButton);
		isAnonymousButton = (ToggleButton) findViewById(R.id.isAnonymousButton);
		isAnonymousText = (TextView) findViewById(R.id.microcosmic_is_anonymose);

		releaseButton = (Button) findViewById(R.id.release_button);

		etInputContacts = (EditText) findViewById(R.id.et_input_contacts);

		// The contact field is filled with the account's mobile number only when an auth record
		// exists, and the user can still edit it before release.
		if (UserSession.getInstance().getUserAuth() != null && !"".equals(UserSession.getInstance().getUserAuth().getMobilenum())) {
			etInputContacts.setText(UserSession.getInstance().getUserAuth().getMobilenum());
		}

		addAction();

	}

	/**
	 * Wires the location button, the two toggles and the release button.
	 */
	private void addAction() {
		locationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				locationClient.start();
				if (!locationClient.isStarted()) {
					locationClient.start();
					locationClient.requestLocation();
				} else {
					locationClient.requestLocation();
				}
				locationClient.requestLocation();

			}
		});
		// 控制是否公开
		isPublicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// makeReleaseRequest reads the label text, not the checked state, so these strings
				// must match the ones compared there.
				if (isPublicButton.isChecked()) {
					isPublicText.setText("不公开");
				} else {
					isPublicText.setText("公开");
				}
			}
		});
		// 控制是否匿名
		// 默认选中状态
		isAnonymousButton.setChecked(true);
		// 默认文本框显示内容
		isAnonymousText.setText("不匿名");
		// The default set above (checked, "不匿名") agrees with this handler, which maps checked to
		// "不匿名".
		isAnonymousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (isAnonymousButton.isChecked()) {
					isAnonymousText.setText("不匿名");
				} else {
					isAnonymousText.setText("匿名");

				}
			}
		});

		// Release checks the form and uploads any pictures first; the release request itself is
		// sent only after that.
		releaseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				makeUploadRequest();
			}
		});

	}

	/**
	 * Stops location, clears the shared picture state and cancels any uploads still pending, so
	 * none of them reports back to a finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
		Bimp.clear();
		finishUploadTask();
	}

	/**
	 * Location is stopped here, and onResume does not start it again; only the location button
	 * restarts it.
	 */
	@Override
	protected void onStop() {
		locationClient.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Pictures added in onActivityResult are only paths in Bimp.drr; this decodes them when
		// the camera or gallery returns (onActivityResult runs before onResume, after onRestart).
		loading();
		super.onResume();
	}

	/**
	 * 默认定位选项
	 * 
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("gcj02");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);

	}

	/**
	 * 打开GPS设置对话框
	 */
	private void openGPSSettings() {
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;

		}
		Dialog dialog = new AlertDialog.Builder(this).setTitle("是否打开GPS").setMessage("如需获取更精确的位置服务，请您在室外时\n设置GPS打开")
				.setPositiveButton("设置",

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 跳转GPS设置界面
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);

					}

				})
				.setNegativeButton("取消",
				// 设置取消按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface
									dialog,
									int
									whichButton) {

							}
						}).create();
		dialog.show();
	}

	private void initGridView() {

		// A new bitmap list replaces any earlier one, and the loader started by loading() fills it
		// again from Bimp.drr.
		Bimp.bmp = new ArrayList<Bitmap>();

		gridview = (GridView) findViewById(R.id.add_picture_gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		loading();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at position bmp.size(), one past the last picture, acts as the add
				// button and opens the picture popup; any other cell opens
				// MicrocosmicPhotoActivity with its index as "ID".
				if (position == Bimp.bmp.size()) {
					if (popup == null) {
						initPopupWindow();
					}
					// 设置添加屏幕的背景透明度
					WindowManager.LayoutParams params = getWindow().getAttributes();
					// The window is dimmed to half opacity while the popup shows; the popup's
					// dismiss listener sets it back to 1.
					params.alpha = 0.5f;
					getWindow().setAttributes(params);
					popup.setOutsideTouchable(true);
					popup.showAtLocation(gridview, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				} else {
					Intent intent = new Intent(MicrocosmicReleaseActivity.this, MicrocosmicPhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);

				}
			}
		});

	}

	/**
	 * 
	 * 加载显示图片
	 * */
	private void loading() {
		// The loop decodes each path from Bimp.max up to the end of Bimp.drr. For example, with
		// three paths and max at 1, indexes 1 and 2 are decoded and three refresh messages are
		// sent, the last one when max equals the size.
		PICTURE_LOADER.execute(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						try {
							String picturePath = Bimp.drr.get(Bimp.max);

							Bitmap bm = Bimp.revitionImageSize(picturePath);
							Bimp.bmp.add(bm);
							// Takes the name between the last "/" and the last ".", e.g.
							// "/dcim/123.jpg" gives "123", and saves the scaled bitmap under it.
							String fileName = picturePath.substring(picturePath.lastIndexOf("/") + 1, picturePath.lastIndexOf("."));
							FileUtils.saveBitmap(bm, fileName);
							// Bimp.max only advances after a successful decode and save; an
							// IOException drops the unreadable path instead.
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							// Removing the failed path leaves max where it was, so the next pass
							// tries the path that moved into that index.
							Bimp.drr.remove(Bimp.max);
						}
					}
				}
			}
		});
	}

	/**
	 * The handler is created on the main thread with the activity, so messages from the loader
	 * thread run here, where the adapter can be refreshed safely.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 添加上传图片popupwindow
	@SuppressWarnings("deprecation")
	protected void initPopupWindow() {

		View view = this.getLayoutInflater().inflate(R.layout.microcosmic_add_picture_popup, null);
		view.setFocusable(true); // 这个很重要
		view.setFocusableInTouchMode(true);
		// The popup is focusable, so it takes key and touch input while it is shown.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 返回按钮 监听
		popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		// Restores the full window opacity that the grid click lowered before showing the popup.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (popup != null) {

					// 设置添加屏幕的背景透明度
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					popup.dismiss();
				}

			}

		});

		Button takePictureButton = (Button) view.findViewById(R.id.taking_pictures);
		Button selectPhotoButton = (Button) view.findViewById(R.id.select_from_photo);
		Button cancelButton = (Button) view.findViewById(R.id.add_cancel);
		takePictureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is closed after the camera is launched; the picture arrives later in
				// onActivityResult.
				photo();
				popup.dismiss();
			}
		});
		selectPhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择图片

				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The result goes to the gallery branch of onActivityResult.
				startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
				popup.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The capture file is named after the current time in milliseconds inside the "myimage"
	 * folder, and its Uri is passed as EXTRA_OUTPUT so the camera writes to that path. Without
	 * mounted storage only a toast is shown.
	 */
	public void photo() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/myimage/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Paths are only added to Bimp.drr here; they are decoded when onResume calls loading().
		switch (requestCode) {
		case TAKE_PICTURE:
			// At most 6 paths are kept, which matches the 6-picture limit checked before upload.
			if (Bimp.drr.size() < 6 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;

		case RESULT_LOAD_IMAGE:
			if (Bimp.drr.size() < 6 && resultCode == RESULT_OK && data != null) {

				Uri selectedImage = data.getData();

				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				// Turns the picked content Uri into a file path so it can sit in Bimp.drr with the
				// camera paths; a provider that gives none (no cursor, column or value) adds nothing.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumns[0]);
				String picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				if (picturePath != null) {
					Bimp.drr.add(picturePath);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			break;

		}

	}

	// 发布一条新的求助
	private void makeReleaseRequest() {
		EditText titleInput = (EditText) findViewById(R.id.mo_title_input);
		EditText contentInput = (EditText) findViewById(R.id.mo_content_input);
		EditText locationInput = (EditText) findViewById(R.id.mo_location_input);
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		// 发生时间
		reqContent.appendBody(PROTOCOL_REQ_BODY.HAPPEN_TIME.name(), DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// 地址
		reqContent.appendBody(PROTOCOL_REQ_BODY.LOCATION.name(), locationInput.getText().toString());
		// 求助内容
		reqContent.appendBody(PROTOCOL_REQ_BODY.CONTENT.name(), contentInput.getText().toString());
		// IS_PUBLIC is sent only as "0" for "不公开"; when the label says "公开" the field is left out.
		if (StringUtils.equals(isPublicText.getText(), "不公开")) {
			reqContent.appendBody(PROTOCOL_REQ_BODY.IS_PUBLIC.name(), "0");
		}
		// 是否匿名
		if (StringUtils.equals(isAnonymousText.getText(), "不匿名")) {
			reqContent.appendBody(PROTOCOL_REQ_BODY.IS_ANONYMOUS.name(), "0");
		} else {
			reqContent.appendBody(PROTOCOL_REQ_BODY.IS_ANONYMOUS.name(), "1");
		}

		// 城市ID
		reqContent.appendBody(PROTOCOL_REQ_BODY.CITY_ID.name(), "0521");
		// 用户ID
		reqContent.appendBody(PROTOCOL_REQ_BODY.USER_ID.name(), UserSession.getInstance().getUserBasic().getUserid());

		// 经度
		reqContent.appendBody(PROTOCOL_REQ_BODY.LONGITUDE.name(), longitude + "");
		// 纬度
		reqContent.appendBody(PROTOCOL_REQ_BODY.LATITUDE.name(), latitude + "");

		// 联系人邮箱
		reqContent.appendBody(PROTOCOL_REQ_BODY.CONTACT_EMAIL.name(), UserSession.getInstance().getUserAuth().getEmail());
		// 联系人手机号码
		reqContent.appendBody(PROTOCOL_REQ_BODY.CONTACT_MOBILE.name(), etInputContacts.getText().toString());
		// 图片上传名称
		if (StringUtils.isNotBlank(imageFileNames) && imageFileNames.length() > 1) {
			reqContent.appendBody(PROTOCOL_REQ_BODY.FILE_NAME.name(), imageFileNames.substring(0, imageFileNames.length() - 1));
		}

		// 标题
		reqContent.appendBody(PROTOCOL_REQ_BODY.TITLE.name(), titleInput.getText().toString());

		// 请求渠道
		reqContent.appendBody(PROTOCOL_REQ_BODY.REQUEST_CHANNEL.name(), "02");

		// The MO_RELEASE request code routes the reply to the first branch of reportBackContent.
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, PROTOCOL_COMMAND.MO_RELEASE.getValue());
		httpRequestEntity.setRequestCode(MO_RELEASE);
		httpRequestEntity.addHttpHeader("Referer", Contants.SERVER_HOST + "/mo");

		// 请求
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);

	}

	// 上传求助图片
	private void makeUploadRequest() {

		EditText titleInput = (EditText) findViewById(R.id.mo_title_input);
		EditText contentInput = (EditText) findViewById(R.id.mo_content_input);
		String phoneNo = etInputContacts.getText().toString();
		// 判断不能为空
		if (StringUtils.isBlank(titleInput.getText().toString())) {
			showToast(this, "请输入标题", Toast.LENGTH_SHORT);
			return;
		}
		// 判断不能为空内容
		else if (StringUtils.isBlank(contentInput.getText().toString())) {
			showToast(this, "请输入内容", Toast.LENGTH_SHORT);
			return;
		}
		// 判断不能为空
		else if (StringUtils.isBlank(phoneNo)) {
			showToast(this, "请输入联系方式", Toast.LENGTH_SHORT);
			return;
		}
		// 判断是否为有效的手机号码
		else if (!Pattern.matches(Contants.phoneRegex, phoneNo)) {
			showToast(this, "手机号码格式不正确！", 2000);
			return;
		} else {
			showProgressDialog(getString(R.string.info_requesting));

		}

		List<Bitmap> bitmaps = Bimp.bmp;
		if (bitmaps == null || bitmaps.isEmpty()) {
			makeReleaseRequest();
			return;
		}

		if (bitmaps.size() > 6) {
			showToast(this, "亲，一次最多能上传6张图片！", Toast.LENGTH_SHORT);
			return;
		}

		// One holder is shared by every upload request through setData, and reportBackContent
		// reads it back from getData. For example, with three pictures the count goes 3, 2, 1, 0,
		// and the reply that brings it to 0 sends the release.
		PicCountHolder holder = new PicCountHolder();
		holder.count = bitmaps.size();
		if (holder.count > 0) {
			// Tasks are kept so that a failure or onDestroy can cancel all of them. The names start
			// afresh, so a failed earlier round leaves none behind.
			uploadPicTaskList = new ArrayList<HttpAsyncTask>();
			imageFileNames = "";
			for (int i = 0; i < holder.count; i++) {
				RequestContentTemplate reqContent = new RequestContentTemplate();
				reqContent.setRequestTicket(true);

				// Each bitmap is sent Base64-encoded in the IMGSTR field of its own request, and
				// the uploads run at the same time.
				reqContent.appendBody(PROTOCOL_REQ_BODY.IMGSTR.name(), ImageBase64Util.bitmapToBase64(bitmaps.get(i)));

				HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, PROTOCOL_COMMAND.MO_UPLOAD_PIC.getValue());
				httpRequestEntity.setRequestCode(MO_UPLOAD_PIC);
				httpRequestEntity.setData(holder);

				HttpAsyncTask uploadTask = new HttpAsyncTask(this, this);
				uploadPicTaskList.add(uploadTask);
				uploadTask.execute(httpRequestEntity);
			}

		}

	}

	/**
	 * Cancels each task with distroy(true) and empties the list. It runs after a failure, after
	 * the last upload and in onDestroy, and does nothing when no tasks are held.
	 */
	private void finishUploadTask() {
		if (uploadPicTaskList == null || uploadPicTaskList.isEmpty())
			return;

		for (HttpAsyncTask task : uploadPicTaskList) {
			if (task != null) {
				task.distroy(true);
			}
		}
		uploadPicTaskList.clear();
	}

	/**
	 * A mutable count passed by reference to every upload in a round, so that all their replies
	 * decrement the same number.
	 */
	private class PicCountHolder {
		private int count = 0;

	}

	/**
	 * Sorts replies by request code. A release reply shows its result, and on success
	 * finishListener closes the screen with RESULT_OK.
	 */
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		if (responseContent.getResponseCode().equals(MO_RELEASE)) {
			// 处理公共信息
			HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()) {
				showAlertDialog(handleResult.getMessage(), null);
			} else {
				showAlertDialog("您的求助已发布，请等待审核！", finishListener);
			}
		} else if (responseContent.getResponseCode().equals(MO_UPLOAD_PIC)) {
			// 处理公共信息
			HandleResult handleResult = super.processCommonContent(responseContent, false);
			// One failed upload ends the whole round: the dialog is dropped and the remaining
			// uploads are cancelled, so no release request is sent.
			if (handleResult.isFail()) {
				super.dismissProgressDialog();
				showAlertDialog("求助发布失败：" + handleResult.getMessage(), null);
				finishUploadTask();
			} else {
				String fileName = (String) responseContent.getInMapBody(PROTOCOL_RESP_BODY.fileName.name());

				Log.i(MicrocosmicReleaseActivity.class.getSimpleName(), "图片URL=" + responseContent.getInMapBody(PROTOCOL_RESP_BODY.fileURL.name()));

				// Names are added in the order the replies arrive, which need not match the order
				// of the pictures.
				imageFileNames += fileName + "&";

				Object data = responseContent.getData();
				if (data != null && data instanceof PicCountHolder) {
					PicCountHolder holder = (PicCountHolder) data;
					holder.count = holder.count - 1;
					// When the last upload succeeds, the release request is sent with all the
					// names, the pictures are cleared and the finished tasks are dropped.
					if (holder.count == 0) {
						makeReleaseRequest();
						Bimp.clear();
						finishUploadTask();
					}
				} else {
					super.dismissProgressDialog();
					showAlertDialog("求助发布失败：" + handleResult.getMessage(), null);
					finishUploadTask();
				}
			}

		}
	}

	/**
	 * Returns the inflated microcosmic_release layout as this screen's content.
	 */
	@Override
	protected View getContentViewGroup() {
		setOrderid(3);
		return getLayoutInflater().inflate(R.layout.microcosmic_release, null);
	}

	/**
	 * Hands the avatar view to the slide-menu base class.
	 */
	@Override
	protected View getBindMenuView() {
		return this.userphoto;
	}
}
