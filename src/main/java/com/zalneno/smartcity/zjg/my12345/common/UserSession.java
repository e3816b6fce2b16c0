/*
 * Process-wide singleton that holds the current login state, access ticket, user records, avatar
 * bitmap and the cached bus area lists. Every field is volatile, so readers on any thread see the
 * latest write without locking. Only the avatar setters and clear() synchronize, because they read
 * one field and write another. clear() wipes the login data but keeps the bus area lists and the
 * ready flag. The avatar is reset to the first bitmap that setHeaderIcon stored.
 */
package com.zalneno.smartcity.zjg.my12345.common;

import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class UserSession {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
	 */
	private static final UserSession instance = new UserSession();

	/**
	 * Plain volatile flag with no check against accessTicket or userBasic; callers keep them
	 * consistent.
	 */
	private volatile boolean login = false;
	private volatile String accessTicket;
	private volatile String userName;
	private volatile UserBasic userBasic;
	private volatile UserAuth userAuth;
	private volatile LocalUser localUser;
	private volatile Bitmap headerIcon;
	//第一次设置的头像，注销后恢复
	private volatile Bitmap defaultHeaderIcon;

	/**
	 * Raw list types; NewHttpDepartureGraber stores the same BusArea list object in both fields.
	 */
	private volatile List busAreaList;
	private volatile List newBusAreaList;
	private volatile boolean busAreaReady = false;

	private UserSession() {
	}

	public static UserSession getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getAccessTicket() {
		return accessTicket;
	}

	public void setAccessTicket(String accessTicket) {
		this.accessTicket = accessTicket;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public UserBasic getUserBasic() {
		return userBasic;
	}

	public void setUserBasic(UserBasic userBasic) {
		this.userBasic = userBasic;
	}

	public UserAuth getUserAuth() {
		return userAuth;
	}

	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}

	public void setLocalUser(LocalUser localUser) {
		this.localUser = localUser;
	}

	public Bitmap getHeaderIcon() {
		return headerIcon;
	}

	/**
	 * Converts first. A null drawable gives a null bitmap, which leaves defaultHeaderIcon unset,
	 * so a later non-null call becomes the default.
	 */
	public synchronized void setHeaderIcon(Drawable drawable) {
		Bitmap bitmap = drawableToBitmap(drawable);
		if (defaultHeaderIcon == null) {
			defaultHeaderIcon = bitmap;
		}
		headerIcon = bitmap;
	}

	/**
	 * Does not touch defaultHeaderIcon, so a bitmap set here is lost on clear() unless it was also
	 * the default.
	 */
	public synchronized void setBitMapHeaderIcon(Bitmap bitmap) {
		headerIcon = bitmap;
	}

	public List<?> getBusAreaList() {
		return busAreaList;
	}

	public void setBusAreaList(List busAreaList) {
		this.busAreaList = busAreaList;
	}

	public List getNewBusAreaList() {
		return newBusAreaList;
	}

	public void setNewBusAreaList(List newBusAreaList) {
		this.newBusAreaList = newBusAreaList;
	}

	public boolean isBusAreaReady() {
		return busAreaReady;
	}

	public void setBusAreaReady(boolean busAreaReady) {
		this.busAreaReady = busAreaReady;
	}

	/**
	 * 注销：清除登录状态、令牌、用户名和用户信息，头像恢复为默认头像；汽车站点数据保留。
	 */
	public synchronized void clear() {
		login = false;
		accessTicket = null;
		userName = null;
		userBasic = null;
		userAuth = null;
		localUser = null;
		// Returns the avatar to the first one set through setHeaderIcon, or null if none was ever
		// set.
		headerIcon = defaultHeaderIcon;
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable that has a bitmap is returned as that bitmap, without redrawing.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so the size is clamped to 1; for example, a
		// colour drawable becomes a 1x1 bitmap instead of making createBitmap fail on a
		// non-positive size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
