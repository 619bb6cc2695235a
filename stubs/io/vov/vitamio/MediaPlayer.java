/*
 * Stand-in for io.vov.vitamio.MediaPlayer of the Vitamio player (native, not served), with what the
 * app uses: the listener interfaces and the quality constant. The VideoView stand-in passes its
 * player to the listeners.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
