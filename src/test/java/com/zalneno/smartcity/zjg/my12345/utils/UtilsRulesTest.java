/*
 * Checks two helpers: BeansUtil.map2Bean turning a Gson-parsed map into a UserBasic, and
 * IdCardVerified.IDCardValidate accepting or rejecting 18-character ID numbers.
 */
package com.zalneno.smartcity.zjg.my12345.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalneno.smartcity.zjg.my12345.common.UserBasic;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Map;

public class UtilsRulesTest {

	@Test
	public void wholeNumbersThatGsonReadAsDoublesBecomePlainText() {
		// Gson reads every number of an untyped Map as a Double, so userid arrives as 1234.0 and
		// must still come out as "1234".
		Map<?, ?> map = new Gson().fromJson("{\"userid\":1234,\"login\":\"zhangsan\",\"level\":1.5}", Map.class);
		UserBasic user = (UserBasic) BeansUtil.map2Bean(map, UserBasic.class);
		assertEquals("1234", user.getUserid());
		assertEquals("zhangsan", user.getLogin());
		assertEquals("1.5", user.getLevel());
		assertNull(BeansUtil.map2Bean(null, UserBasic.class));
	}

	@Test
	public void idCardCheckDigitFollowsMod11() {
		assertTrue(IdCardVerified.IDCardValidate("11010519491231002X"));
		// Same first 17 characters as the line above with only the last one changed.
		assertFalse(IdCardVerified.IDCardValidate("110105194912310021"));
		assertTrue(IdCardVerified.IDCardValidate("320582199001011236"));
		// Its birth-date digits read 1990-02-30, a day that does not exist.
		assertFalse(IdCardVerified.IDCardValidate("320582199002301234"));
	}
}
