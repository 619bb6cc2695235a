/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform: the social networks it posts to can't
 * be had here. share() logs what would be shared, keeps it in ShareSDK.lastShareParams and answers
 * the listener's onComplete at once.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * ShareSDK hands the share to the platform and reports back to the listener later. This stub
	 * only logs, records the params in ShareSDK and calls onComplete at once with an empty map.
	 */
	public void share(ShareParams sp) {
		Log.i("ShareSDK", "share to " + name + ": type=" + sp.getShareType() + " title=" + sp.getTitle()
				+ " text=" + sp.getText() + " imagePath=" + sp.getImagePath() + " imageUrl=" + sp.getImageUrl()
				+ " url=" + sp.getUrl() + " titleUrl=" + sp.getTitleUrl());
		ShareSDK.lastShareParams = sp;
		ShareSDK.lastPlatformName = name;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		private int shareType;
		private String title;
		private String text;
		private String imagePath;
		private String imageUrl;
		private String url;
		private String titleUrl;

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}
	}
}
