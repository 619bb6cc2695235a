package ixbetro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling to a WebViewListener.
 */
public class KWebView extends WebView {
	private WebViewListener listener;

	public KWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWebViewListener(WebViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
