/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform: the network can't be reached here, so sharing
 * only logs (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}
}
