/*
 * Callback reporting a KWebView's new and previous scroll offsets.
 */
package ixbetro.lib.widget;

public interface WebViewListener {

	public abstract void onScrollChanged(KWebView webView, int l, int t, int oldl, int oldt);

}
