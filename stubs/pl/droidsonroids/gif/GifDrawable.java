/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable). The served library decodes
 * through an Android native library the JVM host can't load, so this one shows the GIF's frame
 * through Android's own bitmap decoding. Only the members the app calls.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/** Shows the first frame; a still frame never completes a loop, so listeners are never called. */
public class GifDrawable extends BitmapDrawable {

	private int loopCount;

	public GifDrawable(Resources res, int id) throws IOException {
		super(res, decode(res, id));
	}

	private static Bitmap decode(Resources res, int id) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		if (bitmap == null) {
			throw new IOException("not a GIF: " + res.getResourceName(id));
		}
		return bitmap;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	public void addAnimationListener(AnimationListener listener) {
	}
}
