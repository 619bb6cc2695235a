/*
 * Stand-in for the ShareSDK social sharing library (cn.sharesdk.framework.ShareSDK). The real SDK
 * posts to QQ, QZone, WeChat and Sina Weibo, which can't be had here; this keeps only the members
 * the app calls. A share is logged and remembered in lastShareParams / lastPlatformName for tests.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** The last shared params and the platform name they went to. */
	public static volatile Platform.ShareParams lastShareParams;
	public static volatile String lastPlatformName;

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK (stand-in)");
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return null;
	}
}
