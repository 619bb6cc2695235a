/*
 * Shows a fixed web page in a WebView under a titled bar with a back icon, and lets the page's
 * scripts call JavaScriptObject.
 */
package com.norvetro.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetro.BaseActivity;
import com.norvetro.R;

public class WebViewActivity extends BaseActivity {

  WebView mwebview;
  String url = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview_activity);
    setLeftIcon(R.drawable.back_icon);
    url = "http://www.app.example/welcome/user_agreement/";
    initview();
  }

  private void initview() {
    setTitleBarStyle(true, "隐私政策", false);
    mwebview = (WebView) findViewById(R.id.mwebview);
    mwebview.getSettings().setDefaultTextEncodingName("utf-8");
    mwebview.getSettings().setJavaScriptEnabled(true);//设置支持Javascript
    // Fetches the page from the network each time and ignores cached copies.
    mwebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    mwebview.getSettings().setUseWideViewPort(true);// 支持 viewport 元标签
   
    mwebview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });
    
    // Registered before loadUrl so the interface already exists when the page's scripts first run.
    JavaScriptObject jso = new JavaScriptObject(WebViewActivity.this, mwebview);
    // Page scripts reach the object as window.JavaScriptInterface, so renaming it here breaks
    // calls from those pages.
    mwebview.addJavascriptInterface(jso, "JavaScriptInterface");
    mwebview.loadUrl(url);//加载url
  }

  @Override
  protected void onLeftClick(View v) {
    super.onLeftClick(v);
    // The back icon closes the activity instead of stepping back through the WebView's history.
    finish();
  }
}
