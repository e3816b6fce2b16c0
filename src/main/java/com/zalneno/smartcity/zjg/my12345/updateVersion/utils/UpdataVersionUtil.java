/*
 * Asks the server for the newest version through HttpAsyncTask and receives the answer in
 * reportBackContent. It compares the server's versionCode with the installed one. A newer version
 * opens a dialog whose confirm button hands the download URL to an ACTION_VIEW intent. Otherwise a
 * toast appears only when showNewestInfo is set.
 */
package com.zalneno.smartcity.zjg.my12345.updateVersion.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

/**
 * 版本检查：本应用的versionCode与服务器上的最新版本比较，有新版本时提示下载（在浏览器中打开下载地址）。
 */
public class UpdataVersionUtil implements IContentReportor {
	private static final String REQUEST_VERSION = "request_version";
	/**
	 * Only this exact rtnCode string counts as success.
	 */
	private static final String RTN_CODE_SUCCESS = "000000";

	private Context context;
	/** 已是最新版本时是否提示 */
	private boolean showNewestInfo;

	public UpdataVersionUtil(Context context, boolean showNewestInfo) {
		this.context = context;
		this.showNewestInfo = showNewestInfo;
	}

	public void update(boolean manual) {
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(new RequestContentTemplate(),
				Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.GET_NEWEST_VERSION.getValue());
		// Tags the request so the response can be matched to this version query.
		httpRequestEntity.setRequestCode(REQUEST_VERSION);
		// The request runs asynchronously and its result comes back through reportBackContent on
		// this object.
		new HttpAsyncTask(context, this).execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// A late response for an Activity that is closing is dropped, so no toast or dialog is
		// shown for it.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		Object code = responseContent.getInMapHead(Contants.PROTOCOL_RESP_BODY.rtnCode.name());
		// A transport error or any other rtnCode ends silently, without the newest-version toast
		// even when showNewestInfo is set.
		if (responseContent.getErrorMsg() != null || !RTN_CODE_SUCCESS.equals(code)) {
			return;
		}
		Object newest = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.versionCode.name());
		// versionCode must be a Number; intValue truncates any fraction. A missing or non-numeric
		// value falls to the newest-version branch.
		if (newest instanceof Number && ((Number) newest).intValue() > currentVersionCode()) {
			offerDownload((String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.versionName.name()),
					(String) responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.downloadUrl.name()));
		} else if (showNewestInfo) {
			Toast.makeText(context, R.string.version_newest_info, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("deprecation")
	private int currentVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info is not found, MAX_VALUE means no server version can count as
			// newer.
			return Integer.MAX_VALUE;
		}
	}

	private void offerDownload(String versionName, final String downloadUrl) {
		new AlertDialog.Builder(context).setTitle(R.string.software_update)
				.setMessage(context.getString(R.string.update_message, versionName))
				.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download opens in whatever app handles ACTION_VIEW for that URL.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton(R.string.app_cancel, null).show();
	}
}
