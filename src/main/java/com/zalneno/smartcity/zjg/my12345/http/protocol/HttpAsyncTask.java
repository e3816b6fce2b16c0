/*
 * A worker thread sends one POST and builds a ResponseContentTamplate from it, then onPostExecute
 * passes the result to the reporter. Errors never throw out of doInBackground; they become error
 * fields on the result instead. distroy drops the references and cancels the task, so a late
 * result is discarded.
 */
package com.zalneno.smartcity.zjg.my12345.http.protocol;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a request's JSON to its host + command and reports the answer to the reporter on the UI thread.
 * The answer always carries the request's code and data; a network failure gives a readable error
 * message and no head or body. Context and reporter may be null (fire and forget).
 */
public class HttpAsyncTask extends AsyncTask<HttpRequestEntity, Void, ResponseContentTamplate> {
	/**
	 * In milliseconds, applied to both connecting and reading, so a stalled request can take up to
	 * about 30 seconds in total.
	 */
	private static final int TIMEOUT = 15000;
	private Context context;
	private IContentReportor reportor;

	public HttpAsyncTask(Context context, IContentReportor reportor) {
		this.context = context;
		this.reportor = reportor;
	}

	@Override
	protected ResponseContentTamplate doInBackground(HttpRequestEntity... params) {
		// Only the first entity is sent; any extra arguments to execute are ignored.
		HttpRequestEntity entity = params[0];
		ResponseContentTamplate response = new ResponseContentTamplate();
		// Copied before any network work, so every outcome, including a failure, carries the
		// caller's code and data.
		response.setResponseCode(entity.getRequestCode());
		response.setData(entity.getData());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// Applied after Content-Type, so a caller header with that name replaces the JSON
			// default.
			for (Map.Entry<String, String> header : entity.getHttpHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = connection.getOutputStream();
			out.write(entity.getContent().getContent().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 ends the request here with a busy message and the status
			// in the inner message; the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				response.SetErrorMsg("服务器繁忙，请稍后再试。");
				response.setInnerErrorMsg("HTTP " + connection.getResponseCode());
				return response;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream, because read returns -1 at the end. The whole body is
			// buffered before decoding so multi-byte UTF-8 characters are never split across
			// chunks.
			for (int n; (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			in.close();
			response.parseContent4Json(text.toString("UTF-8"));
		} catch (Exception e) {
			response.SetErrorMsg("网络连接失败，请检查网络后重试。");
			response.setInnerErrorMsg(e.toString());
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(ResponseContentTamplate result) {
		// A cancelled task or one whose reporter was cleared by distroy delivers nothing.
		if (!isCancelled() && reportor != null) {
			reportor.reportBackContent(result);
		}
	}

	/**
	 * Clears the reporter before cancelling, so even a result already queued for the UI thread is
	 * dropped.
	 */
	public void distroy(boolean mayInterruptIfRunning) {
		reportor = null;
		context = null;
		cancel(mayInterruptIfRunning);
	}
}
