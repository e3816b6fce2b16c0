package com.zalneno.smartcity.zjg.my12345.http.protocol;

/**
 * Callback that receives a parsed response with its head, body and errors.
 */
public interface IContentReportor {
	void reportBackContent(ResponseContentTamplate responseContent);
}
