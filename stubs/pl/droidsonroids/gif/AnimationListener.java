/*
 * Stand-in for pl.droidsonroids.gif.AnimationListener, in the older no-argument form the app
 * implements.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
	void onAnimationCompleted();
}
