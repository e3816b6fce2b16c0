/*
 * Carries two private id fields with no accessors, reachable only through serialization or
 * reflection.
 */
package com.zalneno.smartcity.zjg.my12345.common;

import java.io.Serializable;

//本地用户信息
public class LocalUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userid;//用户id
	private String cityid;//城市id
}
