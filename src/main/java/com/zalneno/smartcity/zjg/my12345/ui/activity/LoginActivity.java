/*
 * Logs a user in from a username and password form and fills the shared UserSession. loginHandle
 * checks the fields, then makeLoginRequest sends the username and the SHA-1 digest of the
 * password. reportBackContent receives every HttpAsyncTask response and branches on the request
 * code set on the entity. A successful login stores the access ticket and credentials, then chains
 * a user-info request; its reply fills UserBasic, UserAuth and LocalUser, marks the session logged
 * in, starts the avatar download and finishes the activity. The avatar result is applied to
 * UserSession on a worker thread and announced by broadcast.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.AndroidControllerUtil;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;
import java.util.Map;

public class LoginActivity extends BaseActivity implements IContentReportor {
	/**
	 * Request codes tag each HttpRequestEntity, and reportBackContent compares the response code
	 * against these strings to know which call answered.
	 */
	private static final String REQUEST_LOGIN = "login";
	private static final String REQUEST_GET_USER_INFO = "get_user_info";
	private static final String REQUEST_GET_USER_BASIC_INFO = "get_user_basic_info";
	
	private EditText userNameText;
	private EditText passwordText;
	private HttpAsyncTask httpAsyncTask;
	/**
	 * Digest from the latest login attempt, kept so the success branch saves the same value that
	 * was sent instead of hashing the field again.
	 */
	private String passwordSh1 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		 
		userNameText = (EditText)findViewById(R.id.user_name_text);
		passwordText = (EditText)findViewById(R.id.password_text);
		 
	  //注册
		TextView registerLabel =(TextView)findViewById(R.id.register_label);
		registerLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				  case R.id.register_label:
					   Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
					   startActivity(intent);
		           break;
				  default:
					   break;
				}
			}
		});
		
	  //忘记密码
		TextView forgetPwdLabel =(TextView)findViewById(R.id.tv_register_label_forget_pwd);
		forgetPwdLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				  startActivity(intent);
			}
		});
		
		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Only the first empty field gets a message, because the username is checked before the
	 * password. With both fields filled, no message is set and loginHandle goes on to the request.
	 */
	private HandleResult validate(){
		HandleResult result = new HandleResult();
		if (AndroidControllerUtil.isEmptyTextEditText(userNameText)){
			result.setMessage("用户名不能为空！");
		}else if(AndroidControllerUtil.isEmptyTextEditText(passwordText)){
			result.setMessage("密码不能为空！");
		}
		return result;
	}

	/**
	 * Lets one-argument calls show the alert with no click listener.
	 */
	@Override
	public void showAlertDialog(String message) {
		super.showAlertDialog(message, null);
	}

	@Override
	public void showProgressDialog(String message, String buttonText, DialogInterface.OnClickListener listener) {
		super.showProgressDialog(message, buttonText, listener);
	}
	
	/**
	 * 点击登陆
	 * @param view
	 */
	public void loginHandle(View view){
		HandleResult result = this.validate();
		if (result.isFail()){
			showAlertDialog(result.getMessage());
		}else{
 			// Nothing is sent and no progress dialog appears unless checkNetworkAvailableAndShow
 			// returns true.
 			if(checkNetworkAvailableAndShow()){
 				showProgressDialog("正在登录，请稍后。");
 				makeLoginRequest();
 		        System.out.println("loginStart"+new Date().getTime());
			} 
		 
 		}
	}
	
	/**
	 * 登录请求
	 */
	private void makeLoginRequest(){
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.username.name(), userNameText.getText().toString().trim());
		// The digest is stored in the field before sending so reportBackContent can save it once
		// the server accepts the login.
		this.passwordSh1 = AlgorithmUtil.SHA1(passwordText.getText().toString().trim());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.password.name(), this.passwordSh1);
		// Login goes to SERVER_HOST2, while both user-info requests go to SERVER_HOST.
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST2, Contants.PROTOCOL_COMMAND.LOGIN.getValue());
		httpRequestEntity.setRequestCode(REQUEST_LOGIN);
		
		//异步实现联网操作
		httpAsyncTask =new HttpAsyncTask(this,this);
		httpAsyncTask.execute(httpRequestEntity);
		
	}
	
	private void makeUserInfoRequest(){
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// The only call site is the login success branch, after the access ticket has been stored
		// in UserSession, so this ticketed request always follows a granted ticket.
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.GET_USER_INFO.getValue());
		httpRequestEntity.setRequestCode(REQUEST_GET_USER_INFO);
		
		//异步实现联网操作
		httpAsyncTask =new HttpAsyncTask(this,this);
		httpAsyncTask.execute(httpRequestEntity);
	}

	/**
	 * Same shape as makeUserInfoRequest with a different command and request code; its response
	 * body is mapped straight onto UserBasic.
	 */
	private void makeUserBasicInfoRequest(){
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.GET_USER_BASIC_INFO.getValue());
		httpRequestEntity.setRequestCode(REQUEST_GET_USER_BASIC_INFO);
		
		//异步实现联网操作
		httpAsyncTask =new HttpAsyncTask(this,this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
 		// The login branch ends by starting the user-info request, so the next callback to this
 		// activity carries REQUEST_GET_USER_INFO.
 		if (responseContent.getResponseCode().equals(REQUEST_LOGIN)){
 		 	HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()){
				showAlertDialog(handleResult.getMessage());
			}else{
				// A missing ticket, or a value that is not a String, counts as a refusal even when
				// processCommonContent reported success.
				Object ticketStr = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.accessTicket.name());
				if (ticketStr == null || !(ticketStr instanceof String)){
					showAlertDialog("服务器拒绝登录。");
				}else{
					// The ticket is stored before the follow-up request is built, because that
					// request is marked to carry it.
					UserSession.getInstance().setAccessTicket((String)ticketStr);
					//保存名与密码
					super.saveString("userName", userNameText.getText().toString().trim());
					super.saveString("password", this.passwordSh1);
		            //设置手动为非手动
					super.saveBoolean("manul_logout", false);
					
					//取用户名、密码
					super.takeString("userName");
					super.takeString("password");
			        System.out.println("LoginEnd"+new Date().getTime());
					//获取用户信息，然后保存;
					this.makeUserInfoRequest();
					
					// CONCERNED_IDS is reset to an empty string right after the async user-info
					// request starts, so this runs before that response arrives.
					super.saveString(Contants.MO.CONCERNED_IDS.name(), "");
				}
	 		}
		}if (responseContent.getResponseCode().equals(REQUEST_GET_USER_INFO)){
 		 	HandleResult handleResult = super.processCommonContent(responseContent);
			if (handleResult.isFail()){
				// A failed info fetch clears the ticket and login flag, leaving the session logged
				// out even though the login itself succeeded.
				UserSession.getInstance().setLogin(false);
				UserSession.getInstance().setAccessTicket(null);
				showAlertDialog(handleResult.getMessage());
			}else{
				// Each section arrives as a Gson LinkedTreeMap and BeansUtil.map2Bean turns it
				// into its bean. A value of another type makes the cast throw.
				LinkedTreeMap userBasicMap= (LinkedTreeMap) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.USERBASIC.name());
				UserBasic userBasic = (UserBasic) BeansUtil.map2Bean(userBasicMap, UserBasic.class);
				UserSession.getInstance().setUserBasic(userBasic);
				LinkedTreeMap userAuthMap= (LinkedTreeMap) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.USERAUTH.name());
				UserAuth userAuth = (UserAuth) BeansUtil.map2Bean(userAuthMap, UserAuth.class);
				UserSession.getInstance().setUserAuth(userAuth);
				LinkedTreeMap localUserMap= (LinkedTreeMap) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.LOCALUSER.name());
				LocalUser localUser = (LocalUser) BeansUtil.map2Bean(localUserMap, LocalUser.class);
				UserSession.getInstance().setLocalUser(localUser);
				// The stored user name comes from the login field of UserBasic, not from the text
				// box.
				UserSession.getInstance().setUserName(UserSession.getInstance().getUserBasic().getLogin());//保存用户名
				UserSession.getInstance().setLogin(true);
				// A loading drawable is set first so UserSession has an icon until
				// HeaderImageRunnable replaces it.
				UserSession.getInstance().setHeaderIcon(this.getResources().getDrawable(R.drawable.header_loading));
				
				//获取头像
				this.grabeUserHeaderImage(userBasic.getHeadphotourl());
		        System.out.println("GetUserInfoEnd"+new Date().getTime());
					// The activity finishes while the avatar is still loading. The
					// microloginbroadcast intent is sent only when Contants.currentActivity equals
					// "1".
					finish();
					Intent intent = new Intent();   
					if(Contants.currentActivity.equals("1")){
				        intent.setAction("microloginbroadcast");  
				        this.sendBroadcast(intent); 
					}
			}			
		
		}else if (responseContent.getResponseCode().equals(REQUEST_GET_USER_BASIC_INFO)){
	 		 HandleResult handleResult = super.processCommonContent(responseContent);
				if (handleResult.isFail()){
					UserSession.getInstance().setLogin(false);
					UserSession.getInstance().setAccessTicket(null);
				}else{
					// An empty body closes the progress dialog, shows an alert and stops.
					// Otherwise the whole body is mapped onto UserBasic.
					Object bodyObj = responseContent.getBody();
					if(bodyObj == null){
						super.dismissProgressDialog();
						showAlertDialog("服务器响应异常，请稍后重试。");
						return;
					}
					Map<String,Object> body = (Map<String,Object>)bodyObj;
					UserBasic userBasic = (UserBasic)BeansUtil.map2Bean(body, UserBasic.class);
					UserSession.getInstance().setUserBasic(userBasic);
					UserSession.getInstance().setUserName(UserSession.getInstance().getUserBasic().getLogin());//保存用户名
					UserSession.getInstance().setLogin(true);
					this.grabeUserHeaderImage(userBasic.getHeadphotourl());
					
					finish();
				}
			}
	}

	//获取用户头像
	private void  grabeUserHeaderImage(String headerImgUrl){
		// unlogin_header shows while loading, for an empty URI and on failure. Images are cached
		// in memory only and fade in over 300 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.unlogin_header) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.unlogin_header)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.unlogin_header) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
		.build();
		
		// Both callbacks hand off to a new thread; on failure the runnable gets null, which
		// selects the fallback icon.
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener(){
		@Override
		public void onLoadingComplete(String imageUri, View view,
		Bitmap loadedImage) {
		// 在子线程中保存头像并发送广播
			new Thread(new HeaderImageRunnable(loadedImage)).start();
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			new Thread(new HeaderImageRunnable(null)).start();
		}
		};
		
		// No target view is given, so the bitmap reaches the session only through the listener.
		ImageLoader.getInstance().loadImage(headerImgUrl, options, listener);
	}
	
	/**
	 * An inner, non-static class, so it can call the enclosing activity's getResources and
	 * sendBroadcast even after finish.
	 */
	public class HeaderImageRunnable  implements Runnable{
		private Bitmap headerBitMap = null;
		public HeaderImageRunnable(Bitmap headerBitMap){
			this.headerBitMap = headerBitMap;
		}
		@Override
		public void run() {
			Intent intent = new Intent();   
			// Receivers tell the outcome apart by action: broadcastready after storing the
			// downloaded bitmap, HeardImg_EMPT after falling back to head_icon.
			if(headerBitMap != null){
				UserSession.getInstance().setBitMapHeaderIcon(headerBitMap);
		        intent.setAction("broadcastready");  
				} else{
					UserSession.getInstance().setHeaderIcon(getResources().getDrawable(R.drawable.head_icon));
					intent.setAction("HeardImg_EMPT");  
				}
			sendBroadcast(intent); 
		
		}

	}
}
