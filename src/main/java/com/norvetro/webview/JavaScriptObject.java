/*
 * Gives a WebView's page scripts a set of methods to call; only the methods marked
 * @JavascriptInterface can be reached from JavaScript.
 */
package com.norvetro.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 
 * 调用原生方法
 */

@SuppressLint("JavascriptInterface")
public class JavaScriptObject {
  Context mContext;
  WebView webView;// webview对象
  private Handler mHandler = new Handler();
  
  public JavaScriptObject(Context context, WebView webv) {
    mContext = context;
    webView = webv;
  }

  /**
   * 跳转到unity 
   */
  @JavascriptInterface
  public  void jumptoUnity(String name) {
    jump_to_unity();
  }
  

  private void jump_to_unity() {
    
  }

  @JavascriptInterface
  public String androidSendtoJS(String ss){
    // Returns the fixed sentence with the argument appended, so "x" yields text ending in
    // "watched!x".
    String s="everything has its time and that time must be watched!";
    return s+ss; 
  }
  
  
  @JavascriptInterface
  public String shareFriendAndroid(String ss){
    return ss; 
   
  }
  
  
  @JavascriptInterface
  public String getMobileAndroid(String ss){
    // Returns an empty string whatever argument is passed.
    return ""; 
  }
  
  @JavascriptInterface
  public String sendMobileAndroid(String ss){
    return ss;
  }
	  
}
