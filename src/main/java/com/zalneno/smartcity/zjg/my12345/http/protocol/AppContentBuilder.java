package com.zalneno.smartcity.zjg.my12345.http.protocol;

/**
 * Builds request text in steps: header, body, then the final string.
 */
public interface AppContentBuilder {
	void buildHeader();
	void buildBody();
	String getContent();
}
