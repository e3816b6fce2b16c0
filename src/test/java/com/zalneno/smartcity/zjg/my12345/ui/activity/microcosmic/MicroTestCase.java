/*
 * Helpers for the citizen help screens. They open the list once its rows arrive, address items and
 * rows around the list's header and footer, drive pull-to-refresh and paging, and compare
 * drawables. They also add pictures to the release screen from the camera or the gallery. The Bimp
 * lists and Contants.currentActivity are static, so they are reset after every test. Adding a
 * picture follows one order: tap the grid's add cell, choose in the popup, and catch the started
 * intent. Then write a real file where the picker would, and replay the result through a stop and
 * restart. Native graphics mode makes the bitmaps written here real images.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalneno.smartcity.zjg.my12345.AppTestCase;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.microcosmic.adapter.MicrocosmicListAdapter;
import com.zalneno.smartcity.zjg.my12345.microcosmic.addpics.Bimp;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Microcosmic;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Citizen help screens: list rows, pulling and paging, the device's location and the picture pickers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MicroTestCase extends AppTestCase {
	@After
	public void leaveMicro() {
		Bimp.clear();
		Contants.currentActivity = "";
	}

	protected MicrocosmicListActivity listScreen() {
		MicrocosmicListActivity list = start(MicrocosmicListActivity.class);
		// The screen is only returned once the all list holds at least one item.
		waitFor(() -> rows(list(list, R.id.all_microcosmic_list)) > 0);
		return list;
	}

	protected ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	protected MicrocosmicListAdapter adapter(ListView list) {
		// The list's adapter is wrapped for its header and footer. These helpers count and index
		// the app's own adapter, so item i is adapter position i.
		return (MicrocosmicListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	protected int rows(ListView list) {
		return adapter(list).getCount();
	}

	protected Microcosmic item(ListView list, int i) {
		return (Microcosmic) adapter(list).getItem(i);
	}

	/**
	 * Looks the title up by item rather than by row view, so it also finds items that are off
	 * screen. It fails the test when the title is absent instead of returning -1.
	 */
	protected int indexOf(ListView list, String title) {
		for (int i = 0; i < rows(list); i++) {
			if (item(list, i).getTitle().equals(title)) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The row of item i as it is on the screen (the list's header is position 0). */
	protected View row(ListView list, int i) {
		return super.row(list, i + 1);
	}

	protected void clickRow(ListView list, int i) {
		// Passes i + 1 as both position and id, because the header shifts every position by one.
		// Idling the main looper then runs whatever the click posted.
		list.performItemClick(row(list, i), i + 1, i + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list down from its top and lets go. */
	protected void pullDown(ListView list) {
		// Called for its frame, so the list is laid out before the drag starts.
		super.row(list, 0);
		long t = SystemClock.uptimeMillis();
		// The drag has five points 50 ms apart, from down at y 50 to up at y 400: a 350-pixel pull
		// straight down at x 100.
		float[] ys = { 50, 100, 200, 300, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
		}
		frame();
	}

	/** Taps the list's footer. */
	protected void loadMore(ListView list) {
		// The footer is the last position of the outer adapter, so the base row is used, without
		// the header shift.
		super.row(list, list.getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
		frame();
	}

	protected boolean shows(ImageView image, int drawableId) {
		return shows(image.getDrawable(), drawableId);
	}

	protected boolean shows(Drawable drawable, int drawableId) {
		// Drawables made from the same resource share a constant state, so comparing states tells
		// which resource an image shows. A null drawable never matches.
		return drawable != null && drawable.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(drawableId).getConstantState();
	}

	protected void pictureFile(File file, int colour) throws Exception {
		file.getParentFile().mkdirs();
		// A small 60 by 40 JPEG in one solid colour is enough to decode as a picture. The colour
		// tells camera files and gallery files apart.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps the grid's add cell and a button of the popup that opens. */
	protected void addPicture(MicrocosmicReleaseActivity release, int buttonId) {
		GridView grid = (GridView) release.findViewById(R.id.add_picture_gridview);
		// The add cell sits after the existing pictures, so its position is the size of Bimp.bmp;
		// for example, 2 when two pictures are already in.
		grid.performItemClick(null, Bimp.bmp.size(), Bimp.bmp.size());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker answers as on a phone of API 28+: the screen restarts, gets the result, then resumes. */
	private void answer(ActivityController<MicrocosmicReleaseActivity> controller, Intent request, Intent result) {
		// The grid should end with one more picture plus the add cell. With one picture in
		// Bimp.drr, pictures is 2 and the wait is for 3 cells.
		int pictures = Bimp.drr.size() + 1;
		controller.pause().stop();
		controller.restart();
		// The result is matched against the exact request intent the screen started.
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, result);
		controller.resume();
		waitFor(() -> gridCount(controller.get()) == pictures + 1);
	}

	/** The cells the grid shows once it has laid out: the pictures and the add cell. */
	protected int gridCount(MicrocosmicReleaseActivity release) {
		// Counts laid-out children, so the frame runs first to bring the count up to date.
		frame();
		return ((GridView) release.findViewById(R.id.add_picture_gridview)).getChildCount();
	}

	/** Takes a picture with the camera: the test writes the file the camera was asked for. */
	protected void takePicture(ActivityController<MicrocosmicReleaseActivity> controller) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addPicture(controller.get(), R.id.taking_pictures);
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera answers with no data, so the picture file is written at the output path the
		// request named before the result is replayed.
		pictureFile(new File(output.getPath()), Color.RED);
		answer(controller, camera, null);
	}

	/** Picks a picture in the gallery: the media store answers its path. */
	protected void pickPicture(ActivityController<MicrocosmicReleaseActivity> controller) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/street.jpg");
		pictureFile(file, Color.BLUE);
		addPicture(controller.get(), R.id.select_from_photo);
		Intent gallery = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The gallery's answer carries, as its data, the URI that galleryPicture gives for the
		// file's path.
		answer(controller, gallery, new Intent().setData(galleryPicture(file.getPath())));
	}
}
