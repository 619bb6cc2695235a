/*
 * Callback that KViewHelper calls when a failed-load message is tapped.
 */
package ixbetro.lib;

import android.view.View;

public interface KViewHelperListener {

	public void onLoadAgain(View v);
}
