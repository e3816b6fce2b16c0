/*
 * Child 0 is the menu and child 1 the main screen; the group needs both. The open state is the
 * menu's visibility plus child 1's sideways shift. menuEnable gates opening, and disabling closes
 * the menu at once.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the slide menu (first child) under the main screen (second child); opening the menu moves the
 * main screen aside to show it.
 */
public class SlideMenuViewGroup extends FrameLayout {
	private boolean menuEnable = false;

	public SlideMenuViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMainScreenShowing() {
		// No separate flag: the menu counts as closed whenever child 0 is not VISIBLE.
		return getChildAt(0).getVisibility() != View.VISIBLE;
	}

	public void openMenu() {
		if (!menuEnable) {
			return;
		}
		View menu = getChildAt(0);
		menu.setVisibility(View.VISIBLE);
		// Shifts the main screen by the menu's width. Before layout that width is 0, so two-thirds
		// of the group's width is used, for example 600 px of 900.
		getChildAt(1).setTranslationX(menu.getWidth() > 0 ? menu.getWidth() : getWidth() * 2 / 3);
	}

	public void closeMenu() {
		// INVISIBLE rather than GONE keeps the menu laid out, so its width is known the next time
		// it opens.
		getChildAt(0).setVisibility(View.INVISIBLE);
		getChildAt(1).setTranslationX(0);
	}

	public void toggleMenu() {
		if (isMainScreenShowing()) {
			openMenu();
		} else {
			closeMenu();
		}
	}

	public void setMenuEnable(boolean menuEnable) {
		this.menuEnable = menuEnable;
		if (!menuEnable) {
			closeMenu();
		}
	}
}
