/*
 * Parses a response JSON string with Gson into an untyped map and keeps its head and body parts.
 * When the text cannot be parsed or a part is missing, it records a message for the user and a
 * separate internal one. A non-null getErrorMsg after parseContent4Json marks a failed parse;
 * values are then read with getInMapHead and getInMapBody.
 */
package com.zalneno.smartcity.zjg.my12345.http.protocol;

import android.util.Log;

import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class ResponseContentTamplate {
	private final String TAG = ResponseContentTamplate.class.getSimpleName();
	private Object head = null;
	private Object body = null;
	private String errorMsg = null;
	private String innerErrorMsg = null;
	/**
	 * Parsing never sets this; only setResponseCode fills it.
	 */
	private String responseCode = null;
	private Object data = null;//请求时附带的数据（HttpRequestEntity.setData），随响应原样带回

	/**
	 * A null or empty string makes Gson return null and takes the else branch. If both head and
	 * body are missing, the body message is written last and wins. Earlier error fields are never
	 * cleared, so reusing an instance keeps old messages.
	 */
	public void parseContent4Json(String content){
		try{
			Gson gson = new Gson();

			Map<String, Object> rspJsonMap = gson.fromJson(content, Map.class);
			
			if( rspJsonMap != null){
				this.head = rspJsonMap.get(Contants.PROTOCOL_CONTEN_KEY.head.name());
				if(head == null){
					Log.i(TAG, content);
					errorMsg = "数据异常，请稍后尝试。";
					innerErrorMsg = "Json语法解析后head值为空。";
				}
				this.body = rspJsonMap.get(Contants.PROTOCOL_CONTEN_KEY.body.name());
				if(body == null){
					Log.i(TAG, content);
					errorMsg = "数据异常，请稍后尝试。";
					innerErrorMsg = "Json语法解析后body值为空。";
				}
			}else{
				Log.i(TAG, String.valueOf(content));
				errorMsg = "数据异常，请稍后尝试。";
				innerErrorMsg = "Json语法解析后值为空。";
			}
		}catch(JsonSyntaxException e){
			Log.i(TAG, content);
			errorMsg = "数据异常，请稍后尝试。";
			innerErrorMsg = "Json语法解析错误。";
		}
	}
	
	public Object getHead() {
		return head;
	}

	public Object getBody() {
		return body;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void SetErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public Object getInMapHead(String key) {
		Object result = null;
		if(this.head!=null && head instanceof Map ){
			result = ((Map) head).get(key);
		}
		return result;
	}

	/**
	 * Gson's untyped parsing makes nested objects Maps, arrays Lists and numbers Doubles; returns
	 * null when the key is absent or the body is not a JSON object.
	 */
	public Object getInMapBody(String key) {
		Object result = null;
		if(body!=null && body instanceof Map ){
			result = ((Map) body).get(key);
		}
		return result;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getInnerErrorMsg() {
		return innerErrorMsg;
	}

	public void setInnerErrorMsg(String innerErrorMsg) {
		this.innerErrorMsg = innerErrorMsg;
	}
	
	
}
