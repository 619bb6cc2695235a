package ixbetro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the framework, named by WebViewListener.
 */
public class KWebView extends WebView {

	public KWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
