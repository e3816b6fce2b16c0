// Stand-in of android-gif-drawable's GifImageView. The registry serves the library, but its decoder is a
// native library built for Android's own C library (it can't load on the JVM that runs the tests) and its
// runtime dependency ReLinker isn't served. My Orders' doctor photo uses it as a plain ImageView, so
// this is one: still images and the photos that ImageLoader sets show as they are; no GIF is animated.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	/**
	 * The library's view also has a Context-only constructor; this stub does not.
	 */
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
