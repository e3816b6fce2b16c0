/*
 * Builds the JSON text of an outgoing request from ordered head and body maps. Callers append body
 * entries, then getContent adds the app id, a sign computed over the body, and optionally the
 * version and session access ticket, and serializes both maps with Gson. Body entries added after
 * getContent are not covered by the sign that was sent.
 */
package com.zalneno.smartcity.zjg.my12345.http.protocol;

import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.utils.AlgorithmUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestContentTemplate {
	/**
	 * 对应文档中body
	 */
	private Map<String, Object> bodyMap = new LinkedHashMap<String, Object>();
	/**
	 * 对应文档中head
	 */
	private Map<String, Object> headMap = new LinkedHashMap<String, Object>();
	//访问令牌字段
	private boolean isRequestTicket = false;
	//版本号字段
	private boolean isRequestVersion = true;
	
	/**
	 * Each call reruns makeHead, so the sign is recomputed from the current body; the outer map is
	 * a HashMap, so whether head or body comes first in the text is not fixed.
	 */
	public String getContent(){
		makeHead();
		Map<String, Object> ipcMap=new HashMap<String, Object>();
		ipcMap.put(Contants.PROTOCOL_CONTEN_KEY.head.name(), headMap);
		ipcMap.put(Contants.PROTOCOL_CONTEN_KEY.body.name(), bodyMap);
		return new Gson().toJson(ipcMap);
	}

	/**
	 * Protocol keys overwrite any same-named entries added with appendHead, while other head
	 * entries are kept.
	 */
	protected void makeHead(){
		if(headMap == null){
			headMap = new LinkedHashMap<String, Object>();
		}
		headMap.put(Contants.PROTOCOL_REQ_HEAD.appid.name(), "YOUR_APP_ID");
		headMap.put(Contants.PROTOCOL_REQ_HEAD.sign.name(), makeSign());
		if(isRequestVersion){
			headMap.put(Contants.PROTOCOL_REQ_HEAD.version.name(), "2.0");
		}
		if(isRequestTicket() && UserSession.getInstance().getAccessTicket()!=null){
			headMap.put(Contants.PROTOCOL_REQ_HEAD.accessTicket.name(), UserSession.getInstance().getAccessTicket());
		}
	}

	/**
	 * On any exception the stack trace is printed and null is returned, so the head's sign entry
	 * is set to null.
	 */
	private String makeSign(){
		String result = null;
		try {
			result = AlgorithmUtil.signRequest("YOUR_APP_ID", bodyMap, "YOUR_SIGN_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A null key or value is silently dropped; a repeated key replaces the old value but keeps its
	 * first position in the LinkedHashMap.
	 */
	public void appendBody(String key, Object value){
		if( (key == null) || (value == null) ){
			return;
		}
		if(bodyMap == null){
			bodyMap = new LinkedHashMap<String, Object>();
		}
		bodyMap.put(key, value);
	}
	
	public void appendBody(Map<String, Object> theMap){
		if( (theMap == null) ){
			return;
		}
		if(bodyMap == null){
			bodyMap = new LinkedHashMap<String, Object>();
		}
		bodyMap.putAll(theMap);
	}
	
	public void appendHead(String key, Object value){
		if((key==null) || (value==null)){
			return;
		}
		if(headMap == null){
			headMap = new LinkedHashMap<String, Object>();
		}
		headMap.put(key, value);
	}
	
	public void appendHead(Map<String, Object> theMap){
		if( (theMap == null) ){
			return;
		}
		if(headMap == null){
			headMap = new LinkedHashMap<String, Object>();
		}
		headMap.putAll(theMap);
	}
	
	public Map<String, Object> getBodyMap() {
		return bodyMap;
	}

	public void setBodyMap(Map<String, Object> bodyMap) {
		this.bodyMap = bodyMap;
	}

	public Map<String, Object> getHeadMap() {
		return headMap;
	}

	public void setHeadMap(Map<String, Object> headMap) {
		this.headMap = headMap;
	}

	public boolean isRequestTicket() {
		return isRequestTicket;
	}

	public void setRequestTicket(boolean isRequestTicket) {
		this.isRequestTicket = isRequestTicket;
	}

	public boolean isRequestVersion() {
		return isRequestVersion;
	}

	public void setRequestVersion(boolean isRequestVersion) {
		this.isRequestVersion = isRequestVersion;
	}
}
