/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform: the network can't be reached here, so sharing
 * only logs (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}
}
