/*
 * Bundles a request template with its target URL, plus a request code and data that are never
 * sent. HttpAsyncTask copies that code and data into the response so the reporter can tell
 * requests apart.
 */
package com.zalneno.smartcity.zjg.my12345.http.protocol;

import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: what HttpAsyncTask posts to serverHost + command, and what it hands back with the answer.
 */
public class HttpRequestEntity {
	private RequestContentTemplate content;
	private String serverHost;
	private String command;
	private String requestCode;
	private Object data;
	/**
	 * Insertion-ordered, so headers are applied in the order added; adding a name twice keeps the
	 * last value.
	 */
	private Map<String, String> httpHeaders = new LinkedHashMap<String, String>();

	public HttpRequestEntity(RequestContentTemplate content, String serverHost, String command) {
		this.content = content;
		this.serverHost = serverHost;
		this.command = command;
	}

	/**
	 * Builds a fresh template aimed at Contants.SERVER_HOST, appending head and then body.
	 */
	public HttpRequestEntity(Map<String, Object> head, Map<String, Object> body, String command) {
		this(new RequestContentTemplate(), Contants.SERVER_HOST, command);
		content.appendHead(head);
		content.appendBody(body);
	}

	/**
	 * Plain concatenation: host H and command /BUS_GET_AREA give H/BUS_GET_AREA.
	 */
	public String getUrl() {
		return serverHost + command;
	}

	public RequestContentTemplate getContent() {
		return content;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void addHttpHeader(String name, String value) {
		httpHeaders.put(name, value);
	}

	public Map<String, String> getHttpHeaders() {
		return httpHeaders;
	}
}
