/*
 * Builds a screen shell around a sliding menu. onCreate sets the shell layout and inserts the
 * subclass's content, then wires the menu's buttons. onPostCreate attaches the toggle to the bound
 * view after the subclass's own onCreate has run. onResume refreshes the login state every time,
 * so a return from LoginActivity enables the menu and fills its header.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.ui.core.SlideMenuViewGroup;

/**
 * A screen with the slide menu: the subclass's content sits in main_content, and its bound view
 * (the title bar's user photo) opens the menu when logged in, the login screen when not. The menu shows
 * the user's photo and name, my orders and the account settings.
 */
public abstract class AbstractSlideMenuActivity extends BaseActivity {
	protected SlideMenuViewGroup slideMenuViewGroup;
	/**
	 * Sent as the ORDER_TYPE extra when my orders opens; setOrderid changes it.
	 */
	private int orderid = 0;

	protected abstract View getContentViewGroup();

	/**
	 * The default null means no view toggles the menu.
	 */
	protected View getBindMenuView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_layout_slide_menu);
		// Content is added during this onCreate, before the subclass's code after super.onCreate
		// runs, so getContentViewGroup cannot rely on fields set there.
		slideMenuViewGroup = (SlideMenuViewGroup) findViewById(R.id.slide_menu_view_group);
		((ViewGroup) findViewById(R.id.main_content)).addView(getContentViewGroup(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.my_orders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMyOrders();
			}
		});
		findViewById(R.id.account_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AbstractSlideMenuActivity.this, AccountSettingActivity.class));
			}
		});
	}

	/**
	 * 我的订单，打开时显示本界面设置的订单类型（setOrderid，默认0）。
	 */
	private void openMyOrders() {
		Bundle bundle = new Bundle();
		bundle.putInt("ORDER_TYPE", orderid);
		startActivity(new Intent(this, MyOrdersActivity.class).putExtras(bundle));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called here rather than in onCreate so it can return views the subclass looked up in its
		// own onCreate.
		View bindView = getBindMenuView();
		if (bindView != null) {
			bindView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked on every click, so logging in or out after the screen
					// opened is respected.
					if (UserSession.getInstance().isLogin()) {
						oprateToggleMenu();
					} else {
						startActivity(new Intent(AbstractSlideMenuActivity.this, LoginActivity.class));
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onLoginEvent();
	}

	/**
	 * Shows the session's icon and name in the menu header and enables the menu when logged in.
	 */
	public void onLoginEvent() {
		UserSession session = UserSession.getInstance();
		// The menu can only be opened while logged in.
		setMenuEnable(session.isLogin());
		((TextView) findViewById(R.id.menu_user_name)).setText(session.isLogin() ? session.getUserName() : "");
		// The header and the bound view change only when the session holds an icon; otherwise they
		// keep their current image.
		if (session.getHeaderIcon() != null) {
			((ImageView) findViewById(R.id.menu_header_icon)).setImageBitmap(session.getHeaderIcon());
			if (getBindMenuView() instanceof ImageView) {
				((ImageView) getBindMenuView()).setImageBitmap(session.getHeaderIcon());
			}
		}
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public void setMenuEnable(boolean enable) {
		slideMenuViewGroup.setMenuEnable(enable);
	}

	public void oprateToggleMenu() {
		slideMenuViewGroup.toggleMenu();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu and only leaves the screen once the main content is
		// showing.
		if (slideMenuViewGroup.isMainScreenShowing()) {
			super.onBackPressed();
		} else {
			slideMenuViewGroup.closeMenu();
		}
	}
}
