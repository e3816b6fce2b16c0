/*
 * Collects a real-name check: a name, an ID card number and photos of both sides of the card, then
 * sends them to the server. Tapping a photo slot records the slot in clickWhichBtn and opens a
 * popup offering the camera or the gallery. Both sources return through onActivityResult into a
 * crop screen. The cropped file is downsampled, shown as that slot's background and kept as a
 * Base64 JPEG in imgIdCardPic1 or imgIdCardPic2. Submit checks its inputs one after another before
 * sending. The reply reaches reportBackContent, and on success the user is taken back to
 * MainActivity.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MainActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Base64;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.IdCardVerified;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class IdCardAuthenticationActivity extends BaseActivity implements IContentReportor {
	private static final String TAG = IdCardAuthenticationActivity.class
			.getSimpleName();
	/**
	 * Set as the request code of the submit request and compared in reportBackContent, so only the
	 * reply to that request is handled here.
	 */
	public final static String ID_CARD_AUTH = "ID_CARD_AUTH";
	/**
	 * Built in addAction and attached to the success dialog; FLAG_ACTIVITY_CLEAR_TOP brings back
	 * an existing MainActivity on the stack, and this activity finishes.
	 */
	private DialogInterface.OnClickListener finishListener;
	private EditText etLoginName, etUserName, etIdCardNo;
	private LinearLayout llayoutAddPic1, llayoutAddPic2, llayoutRealnameAuthExplain;
	private ImageButton imgBtnAddPic1, imgBtnAddPic2;
	private CheckBox cbIsAgreeProtocol;
	private Button btnSubmit;
	/**
	 * Base64 JPEG text of the front (1) and back (2) photos; an empty string means no photo has
	 * been chosen, and submit rejects that.
	 */
	private String imgIdCardPic1 = "", imgIdCardPic2 = "";// 身份证照片
	private HttpAsyncTask httpAsyncTask;
	private ImageView ivAuthExplainToggle;
	private TextView tvAuthExplainContent;
	// 拍照与拾取图片
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/**
	 * The three request codes tell onActivityResult which screen has returned; gallery and camera
	 * results both lead on to a CAMERA_CROP_DATA request.
	 */
	private static final int CAMERA_CROP_DATA = 3022;

	private static final int CAMERA_WITH_DATA = 3023;

	private PopupWindow popup;
	/**
	 * Set in doTakePhoto just before the camera starts and read back when CAMERA_WITH_DATA
	 * returns; being static, it is shared by every instance of this activity.
	 */
	private static File mCurrentPhotoFile;
	/**
	 * When this stays null, new File(null, name) acts like new File(name), so the photo path is
	 * just the bare file name.
	 */
	private File photoDir = null;
	private String mFileName;
	// 要点击打开照片选择的按钮，因为有两个按钮，所有要分别标记
	private int clickWhichBtn = 1;

	/**
	 * initView must run before addAction because the listeners are set on the views it finds, and
	 * initData writes into etLoginName.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.id_card_authentication_main);
		initView();
		addAction();
		initData();
	}

	/**
	 * The explanation text starts hidden with the collapsed arrow, and the popup is built up front
	 * so openPopupWindow usually finds it ready.
	 */
	private void initView() {
		etLoginName = (EditText) findViewById(R.id.et_id_auth_login_name);
		etUserName = (EditText) findViewById(R.id.et_id_auth_user_name);
		etIdCardNo = (EditText) findViewById(R.id.et_id_auth_id_card_no);
		imgBtnAddPic1 = (ImageButton) findViewById(R.id.btn_add_pic_1);
		imgBtnAddPic2 = (ImageButton) findViewById(R.id.btn_add_pic_2);
		llayoutAddPic1 = (LinearLayout) findViewById(R.id.llayout_add_pic_1);
		llayoutAddPic2 = (LinearLayout) findViewById(R.id.llayout_add_pic_2);
		cbIsAgreeProtocol = (CheckBox) findViewById(R.id.cb_is_agree_protocol);
		btnSubmit = (Button) findViewById(R.id.btn_id_card_auth_sumbit);
		ivAuthExplainToggle = (ImageView) findViewById(R.id.auth_id_card_imageview1);
		tvAuthExplainContent = (TextView) findViewById(R.id.tv_realname_auth_explain_content);
		llayoutRealnameAuthExplain = (LinearLayout) findViewById(R.id.llayout_realname_auth_explain);
		tvAuthExplainContent.setVisibility(View.GONE);
		ivAuthExplainToggle.setImageResource(R.drawable.auth_id_card_bottom);
		initPopupWindow();
	}

	/**
	 * Sets the screen's click handlers: back, agreement page, explanation toggle, the two photo
	 * slots and submit, and prepares the success-dialog listener.
	 */
	private void addAction() {
		findViewById(R.id.imageButton1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						IdCardAuthenticationActivity.this.onBackPressed();
					}
				});
		findViewById(R.id.btn_goto_realname_auth_protocol).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IdCardAuthenticationActivity.this,
								RealNameAuthProtocolContentActivity.class);
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				});
		// Switches between GONE and VISIBLE and swaps the arrow; a view in the INVISIBLE state
		// matches neither branch and is left unchanged.
		llayoutRealnameAuthExplain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvAuthExplainContent.getVisibility() == View.VISIBLE){
					tvAuthExplainContent.setVisibility(View.GONE);
					ivAuthExplainToggle.setImageResource(R.drawable.auth_id_card_bottom);
				}else if(tvAuthExplainContent.getVisibility() == View.GONE){
					tvAuthExplainContent.setVisibility(View.VISIBLE);
					ivAuthExplainToggle.setImageResource(R.drawable.auth_id_card_right);
				}
			}
		});
		
		finishListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(IdCardAuthenticationActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		
		// The image button and the layout around it open the same chooser; each one sets slot 1 or
		// 2 first, because showPic later reads that value.
		imgBtnAddPic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWhichBtn = 1;
				openPopupWindow();
			}
		});

		imgBtnAddPic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWhichBtn = 2;
				openPopupWindow();
			}
		});
		llayoutAddPic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWhichBtn = 1;
				openPopupWindow();
			}
		});
		llayoutAddPic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWhichBtn = 2;
				openPopupWindow();
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failure is shown as a toast; the
				// request is sent only when the agreement, both fields, the name pattern, the ID
				// check and both photos all pass.
				if (!cbIsAgreeProtocol.isChecked()) {
					showToast(IdCardAuthenticationActivity.this,
							"温馨提示：您还没有同意实名认证协议！", 2000);
				} else {
					String name = etUserName.getText().toString().trim();
					String idCardNo = etIdCardNo.getText().toString().trim();
					if (StringUtils.isBlank(name)) {
						showToast(IdCardAuthenticationActivity.this, "请输入姓名！",
								2000);
					} else if (StringUtils.isBlank(idCardNo)) {
						showToast(IdCardAuthenticationActivity.this, "请输入身份证！",
								2000);
					} else {
						// The name must be 2 to 4 characters from U+4E00 to U+9FA5; three Chinese
						// characters pass, while Latin letters or a five-character name fail.
						Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]{2,4}$");
						Matcher matcher = pattern.matcher(name);
						if (!matcher.matches()) {
							showToast(IdCardAuthenticationActivity.this, "姓名输入不正确，请输入2-4个中文字！", 2000);
						}else if (!IdCardVerified.IDCardValidate(idCardNo)) {
							showToast(IdCardAuthenticationActivity.this, "身份证格式不正确！", 2000);
						}else if (StringUtils.isBlank(imgIdCardPic1)) {
							showToast(IdCardAuthenticationActivity.this, "请上传身份证正面照片！", 2000);
						}else if (StringUtils.isBlank(imgIdCardPic2)) {
							showToast(IdCardAuthenticationActivity.this, "请上传身份证反面照片！", 2000);
						}else{
							// The progress dialog opens before the request; the success branch of
							// reportBackContent dismisses it.
							showProgressDialog(getString(R.string.info_requesting));
							makeSubmitRequest();
						}
					}
				}
			}
		});
	}

	/**
	 * Fills in the login name from the session only when a user and a login exist.
	 */
	private void initData() {
		String defaultDir = AbFileUtil.getDefaultImageDownPathDir();
		// When the default directory is empty, photoDir stays null.
		if (!AbStrUtil.isEmpty(defaultDir)) {
			photoDir = new File(defaultDir);
		}
		if(UserSession.getInstance().getUserBasic() != null && UserSession.getInstance().getUserBasic().getLogin() != null){
			etLoginName.setText(UserSession.getInstance().getUserBasic().getLogin());
		}
	}

	/**
	 * Reads the name and ID number again, trimmed as they were when validated, and sends the two
	 * photos as Base64 strings; the request code lets the reply be matched.
	 */
	private void makeSubmitRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.NAME.name(), etUserName.getText().toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.IDCARDCODE.name(), etIdCardNo.getText().toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.FPICTURE.name(), imgIdCardPic1);
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.BPICTURE.name(), imgIdCardPic2);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
				reqContent, Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.ID_CARD_AUTH.getValue());

		httpRequestEntity.setRequestCode(ID_CARD_AUTH);
		
		// The activity is both the context and the IContentReportor, so the reply comes back to
		// reportBackContent.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Replies with any other response code are ignored.
		if (responseContent.getResponseCode().equals(ID_CARD_AUTH)) {
			HandleResult handleResult = super
					.processCommonContent(responseContent);
			// processCommonContent decides success or failure; a failure shows its message with no
			// listener, and a success shows a dialog whose button runs finishListener.
			if (handleResult.isFail()) {
				this.showAlertDialog(handleResult.getMessage(), null);
			} else {
				dismissProgressDialog();
				showAlertDialog("恭喜您,已经成功提交实名认证信息",finishListener);
			}

		}
	}

	/**
	 * Dims the whole window to half opacity while the popup is open; the popup's dismiss listener
	 * sets it back to full.
	 */
	private void openPopupWindow() {
		if (popup == null) {
			initPopupWindow();
		}
		// 选择框一弹出后，整个Activity的背景色就是半透明的 Begin
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		// 选择框一弹出后，整个Activity的背景色就是半透明的 End
		popup.setOutsideTouchable(true);
		// Both slots use the first button as the anchor, which only supplies the window; the popup
		// itself sits at the bottom left with zero offset.
		popup.showAtLocation(imgBtnAddPic1, Gravity.LEFT | Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 0 starts the camera; any other value opens the gallery.
	 */
	public void getPhoto(int index) {
		if (index == 0) {
			doTakePhoto();
		} else {
			doPickPhotoFromGallery();
		}
	}

	/**
	 * 从相册中取图片
	 */
	protected void doPickPhotoFromGallery() {
		// If no app can handle the image picker, a toast is shown instead of the request.
		try {
			final Intent intent = IdCardAuthenticationActivity
					.getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "从相册获取照片失败!", Toast.LENGTH_SHORT).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * 拍照获取图片
	 */

	protected void doTakePhoto() {
		try {
			// A millisecond timestamp as the name keeps each capture in its own file.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(photoDir, mFileName);
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT makes the camera write the full image to this file, which is why the
			// result is later read from mCurrentPhotoFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, so the slot keeps any photo it already had.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = data.getData();
				String currentFilePath = getPath(uri);
				// If no path can be found for the picked image, the crop is skipped, the slot stays
				// empty and a toast says so.
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent galleryCropIntent = new Intent(this, CropImageActivity.class);
					galleryCropIntent.putExtra("PATH", currentFilePath);
					startActivityForResult(galleryCropIntent, CAMERA_CROP_DATA);
				} else {
					Toast.makeText(this, "从相册获取照片失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			case CAMERA_WITH_DATA:
				// The captured image sits in the file chosen in doTakePhoto, not in the returned
				// intent.
				String cameraFilePath = mCurrentPhotoFile.getPath();
				Log.i(TAG, TAG + " cameraFilePath: " + cameraFilePath);
				Intent cameraCropIntent = new Intent(this, CropImageActivity.class);
				cameraCropIntent.putExtra("PATH", cameraFilePath);
				startActivityForResult(cameraCropIntent, CAMERA_CROP_DATA);
				break;
			case CAMERA_CROP_DATA:
				// The crop screen returns the path of the cropped image in the PATH extra.
				String path = data.getStringExtra("PATH");
				// The image is decoded small, with 100 by 100 as the target, before it is shown
				// and encoded.
				Bitmap bitmap = resizeImage(path, 100, 100);
				showPic(bitmap);
				break;
			}
		}
	}

	/**
	 * Hides the slot's add button and shows the bitmap as the layout background; a new photo
	 * replaces the earlier text for that slot.
	 */
	private void showPic(Bitmap bitmap) {
		if (clickWhichBtn == 1) {
			imgBtnAddPic1.setVisibility(View.GONE);
			llayoutAddPic1.setBackgroundDrawable(new BitmapDrawable(bitmap));
			imgIdCardPic1 = chanageString(bitmap);
		} else if (clickWhichBtn == 2) {
			imgBtnAddPic2.setVisibility(View.GONE);
			llayoutAddPic2.setBackgroundDrawable(new BitmapDrawable(bitmap));
			imgIdCardPic2 = chanageString(bitmap);
		}
	}

	/**
	 * First decodes only the bounds, then sets a sample size from the average of the two size
	 * ratios. For example, 1000x800 with a 100x100 target gives (10+8)/2 = 9. The decoder rounds
	 * this down to 8, so the result is 125x100. A result of 0 or 1 decodes at full size, and
	 * unknown bounds keep the size at 1.
	 */
	public static Bitmap resizeImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		// 图片的宽和高
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		// RGB_565 uses two bytes per pixel and has no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;

		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			int sampleSize = (outWidth / width + outHeight / height) / 2;
			options.inSampleSize = sampleSize;
		}
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 80, then as Base64 text for the request body.
	 */
	public String chanageString(Bitmap bitmap) {
		ByteArrayOutputStream photoData = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, photoData);
		return Base64.encodeBytes(photoData.toByteArray());
	}

	/**
	 * 根据URI查找文件路径
	 */
	public String getPath(Uri uri) {
		String path = null;
		// Only URIs with an authority are looked up through MediaStore. Any other URI, or one whose
		// provider gives no file path, returns null.
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			// -1 stands for a null cursor, so one check covers a missing cursor or column; an
			// empty result fails moveToFirst and the path stays null.
			int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (columnIndex >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
		}

		return path;
	}

	/**
	 * Inflates the chooser and makes a full-width, focusable popup with a transparent background;
	 * its three buttons take a photo, pick one from the gallery or cancel.
	 */
	protected void initPopupWindow() {
		View view = getLayoutInflater().inflate(
				R.layout.microcosmic_add_picture_popup, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popup != null) {
					// 选择框消失后，Activity的背景色就恢复成全亮的 Begin
					WindowManager.LayoutParams params = getWindow()
							.getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
					// 选择框消失后，Activity的背景色就恢复成全亮的 End
					popup.dismiss();
				}

			}
		});

		Button takePictureButton = (Button) view.findViewById(R.id.taking_pictures);
		Button selectPhotoButton = (Button) view.findViewById(R.id.select_from_photo);
		Button cancelButton = (Button) view.findViewById(R.id.add_cancel);
		// Each choice starts its photo source and then dismisses the popup, which brings the
		// window back to full brightness through the dismiss listener.
		takePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPhoto(0);
				popup.dismiss();
			}
		});
		selectPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPhoto(1);
				popup.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
}
