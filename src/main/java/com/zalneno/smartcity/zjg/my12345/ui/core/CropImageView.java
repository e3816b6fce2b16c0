/*
 * The frame is kept in the picture's own pixels. onDraw maps both the picture and the frame to the
 * screen with one matrix, which fits the picture and centres it, then shades everything outside
 * the frame. Touch drags are divided by the same scale before they reach moveFrame. setImageBitmap
 * must be called before getFrame, moveFrame or getCroppedBitmap, since those read the bitmap
 * directly.
 */
package com.zalneno.smartcity.zjg.my12345.ui.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame over it: an ID card's proportions, centred at
 * first, moved by dragging. getCroppedBitmap() cuts out the part of the picture under the frame.
 */
public class CropImageView extends View {
	/** Width to height of the frame: an ID card's 85.6 x 54 mm. */
	private static final float FRAME_RATIO = 85.6f / 54f;
	/** The frame's share of the picture's width, or of its height when that is the tighter side. */
	private static final float FRAME_SHARE = 0.8f;

	private Bitmap bitmap;
	/** The frame in the picture's pixels. */
	private final RectF frame = new RectF();
	private final Matrix matrix = new Matrix();
	private final Paint shade = new Paint();
	private final Paint border = new Paint();
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shade.setColor(0x99000000);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(3);
	}

	/** Shows bitmap with the frame centred on it. */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Starts at 80% of the width. For a 1000×1000 picture, width 800 gives height about 504.7,
		// which fits under 800. For 1000×400, height 504.7 exceeds 320, so height becomes 320 and
		// width about 507.3.
		float width = bitmap.getWidth() * FRAME_SHARE;
		float height = width / FRAME_RATIO;
		if (height > bitmap.getHeight() * FRAME_SHARE) {
			height = bitmap.getHeight() * FRAME_SHARE;
			width = height * FRAME_RATIO;
		}
		// Centres the frame on the picture.
		float left = (bitmap.getWidth() - width) / 2;
		float top = (bitmap.getHeight() - height) / 2;
		frame.set(left, top, left + width, top + height);
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	/** The frame in the picture's pixels. */
	public Rect getFrame() {
		Rect rect = new Rect();
		frame.round(rect);
		// Rounding can push an edge one pixel past the picture, so the rectangle is cut back to
		// the bitmap bounds before it is used for createBitmap.
		rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return rect;
	}

	/** Moves the frame by dx, dy of the picture's pixels, no further than the picture's edges. */
	public void moveFrame(float dx, float dy) {
		// Each move is clamped to the space left on that side. With frame.right at 950 in a 1000
		// px picture, a dx of 100 becomes 50.
		dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
		dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
		frame.offset(dx, dy);
		invalidate();
	}

	public Bitmap getCroppedBitmap() {
		Rect rect = getFrame();
		return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	}

	/** Screen pixels per picture pixel: the picture fitted into the view. */
	private float scale() {
		// A 1000×1000 picture in a 500×800 view gives min(0.5, 0.8) = 0.5.
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = scale();
		matrix.setScale(scale, scale);
		// Centres the scaled picture. In the example, 1000 × 0.5 = 500, so it is offset 0 across
		// and (800 − 500) / 2 = 150 down.
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		canvas.drawBitmap(bitmap, matrix, null);
		RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF shown = new RectF();
		// mapRect(picture) maps in place; shown receives the frame mapped to the screen.
		matrix.mapRect(picture);
		matrix.mapRect(shown, frame);
		// Top and bottom bands span the full width, while the side bands cover only the frame's
		// height, so no area is shaded twice.
		canvas.drawRect(picture.left, picture.top, picture.right, shown.top, shade);
		canvas.drawRect(picture.left, shown.bottom, picture.right, picture.bottom, shade);
		canvas.drawRect(picture.left, shown.top, shown.left, shown.bottom, shade);
		canvas.drawRect(shown.right, shown.top, picture.right, shown.bottom, shade);
		canvas.drawRect(shown, border);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no picture or size, touches are not consumed.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		// Only moves shift the frame; every event, a down included, records its point below, so
		// the first move is measured from where the finger landed.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float scale = scale();
			// Dividing by scale turns screen pixels into picture pixels: 10 px on screen at scale
			// 0.5 moves the frame 20 px.
			moveFrame((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
