/*
 * Shares images and links through ShareSDK platforms picked by name, and reports each outcome to a
 * Handler supplied by the caller. The public show methods fix the title and text, then pass to
 * share, shareUrl or shareUrllocal. Each of those fills a Platform.ShareParams differently per
 * platform, looks the platform up by name, attaches a listener and starts the share. Every
 * listener sends empty message 12 on error, 11 on completion and 10 on cancel to the same handler,
 * so the handler given to the constructor must be usable before any share starts.
 */
package com.norvetro.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import ixbetro.lib.KModelActivity;
import ixbetro.lib.widget.ClearEditText;

public class ShareUtils {
  /**
   * Receives the outcome codes from every share listener; one instance serves all shares made
   * through this object.
   */
  private Handler handler = null;
  /**
   * Used only by isOk, which casts it to KModelActivity to show toasts, so that method needs a
   * KModelActivity here.
   */
  private Context context = null;

  public ShareUtils(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
  }

  /**
   * 分享gif图片
   */
  @SuppressLint("InflateParams")
  public void showGifDialog(String path, String type) {
    String title = "演技拍";
    String content = "我刚刚穿越到剧里和明星对戏好过瘾，猜猜我这次演的谁？";
    // Shares the file at path as an image; for Wechat and Weibo, share passes only text and path,
    // so this title is dropped there.
    share(title, content, type, path, Platform.SHARE_IMAGE);
  }

  /**
   * 图片分享
   */
  public void showPicDialog(String path, String type) {
    // With empty title and text, the image at path carries all the content.
    share("", "", type, path, Platform.SHARE_IMAGE);
  }

  /**
   * 连接分享
   */
  public void showUrlDialog(String url, String type, String pic) {
    String title = "演技拍";
    String content = "我刚刚穿越到剧里和明星对戏好过瘾，猜猜我这次演的谁？";
    // pic is appended to FlagHelper.VIDEO_URL_HEAD by shareUrl to form the preview image address,
    // not used as a file path.
    shareUrl(title, content, type, url, pic);

  }

  /**
   * 连接分享内部
   */
  public void showUrllocalDialog(String url, String type, String pic) {
    String title = "演技拍APP";
    String content = "我刚刚穿越到剧里和明星对戏好过瘾，猜猜我这次演的谁？";
    // Unlike showUrlDialog, pic here is passed as a local image path exactly as given.
    shareUrllocal(title, content, type, url, pic);

  }


  /**
   * 检测输入状态
   */
  private boolean isOk(ClearEditText mtitle, ClearEditText mcontent) {
    String title = mtitle.getText().toString().trim();
    String content = mcontent.getText().toString().trim();
    boolean b = true;
    // Title is checked first, so when both are empty only the title toast appears before false is
    // returned.
    if (ixbetro.lib.utils.StringUtils.empty(title)) {
      ((KModelActivity) context).showToast("分享标题不能为空!", Gravity.TOP);
      b = false;
    } else if (ixbetro.lib.utils.StringUtils.empty(content)) {
      ((KModelActivity) context).showToast("分享内容不能为空!", Gravity.TOP);
      b = false;
    }
    return b;
  }

  /***
   * 执行分享
   */
  public void share(String title, String content, String type, String path, int shareType) {
    Platform.ShareParams sp = new Platform.ShareParams();
    // Wechat and Weibo get only text and image path, and every other platform name also gets the
    // title; type is dereferenced, so a null type throws NullPointerException.
    if (type.equals(Wechat.NAME)) {
      sp.setShareType(shareType);
      sp.setText(content);
      sp.setImagePath(path);
    } else if (type.equals(SinaWeibo.NAME)) {
      sp.setShareType(shareType);
      sp.setText(content);
      sp.setImagePath(path);
    } else {
      sp.setShareType(shareType);
      sp.setTitle(title);
      sp.setText(content);
      sp.setImagePath(path);
    }
    Platform share = ShareSDK.getPlatform(type);
    if (type.equals(SinaWeibo.NAME)) {
      // Among Weibo shares, those made by share and shareUrllocal get SSOSetting(true), while
      // shareUrl leaves Weibo unchanged.
      share.SSOSetting(true);
    }
    // The callbacks post their result as messages, so the caller's Handler processes them on its
    // own thread; the stack trace and log appear only on error.
    share.setPlatformActionListener(new PlatformActionListener() {
      @Override
      public void onError(Platform platform, int action, Throwable throwable) {
        handler.sendEmptyMessage(12);
        throwable.printStackTrace();
        Log.e("debug", "分享失败：" + action);
      }

      @Override
      public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        handler.sendEmptyMessage(11);
      }

      @Override
      public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(10);
      }
    });
    // The caller learns the result only through the listener set above.
    share.share(sp);
  }


  /***
   * 执行链接分享
   */
  private void shareUrl(String title, String content, String type, String url, String pic) {
    Platform.ShareParams sp = new Platform.ShareParams();
    if (type.equals(Wechat.NAME)) {
      sp.setShareType(Platform.SHARE_WEBPAGE);
      sp.setTitle(title);
      // With url "u" and content "c" the text becomes "c~u", so the link stays in the message even
      // where only text is shown.
      sp.setText(content + "~" + url);
      // The same suffix is appended to pic in three branches, so changing the preview request
      // means editing each one.
      sp.setImageUrl(FlagHelper.VIDEO_URL_HEAD + pic + "?vframe/png/offset/2.0/w/300/h/225/rotate/auto");
      sp.setUrl(url);
    } else if (type.equals(WechatMoments.NAME)) {
      sp.setShareType(Platform.SHARE_WEBPAGE);
      // Moments joins title and content, so title "A" and content "B" give "A-B".
      sp.setTitle(title + "-" + content);
      sp.setText(content + "~" + url);
      sp.setImageUrl(FlagHelper.VIDEO_URL_HEAD + pic + "?vframe/png/offset/2.0/w/300/h/225/rotate/auto");
      sp.setUrl(url);
    } else if (type.equals(SinaWeibo.NAME)) {
      // Weibo gets no share type and no page url, so the link exists only inside the text.
      sp.setText(content + "~" + url);
      sp.setImageUrl(FlagHelper.VIDEO_URL_HEAD + pic + "?vframe/png/offset/2.0/w/300/h/225/rotate/auto");
    } else {
      // Any other platform receives the text alone, with no image.
      sp.setText(content + "~" + url);
    }
    Platform share = ShareSDK.getPlatform(type);
    share.setPlatformActionListener(new PlatformActionListener() {
      @Override
      public void onError(Platform platform, int action, Throwable throwable) {
        handler.sendEmptyMessage(12);
        throwable.printStackTrace();
        Log.e("debug", "分享失败：" + action);
      }

      @Override
      public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        handler.sendEmptyMessage(11);
      }

      @Override
      public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(10);
      }
    });
    share.share(sp);
  }

  /***
   * 执行本地图片的链接分享
   */
  private void shareUrllocal(String title, String content, String type, String url, String pic) {
    Platform.ShareParams sp = new Platform.ShareParams();
    // Every platform receives identical params here, and url fills both url and titleUrl.
    sp.setTitle(title);
    sp.setText(content + "~" + url);
    sp.setImagePath(pic);
    sp.setUrl(url);
    sp.setTitleUrl(url);
    Platform share = ShareSDK.getPlatform(type);
    if (type.equals(SinaWeibo.NAME)) {
      share.SSOSetting(true);
    }
    share.setPlatformActionListener(new PlatformActionListener() {
      @Override
      public void onError(Platform platform, int action, Throwable throwable) {
        handler.sendEmptyMessage(12);
        throwable.printStackTrace();
        Log.e("debug", "分享失败：" + action);
      }

      @Override
      public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        handler.sendEmptyMessage(11);
      }

      @Override
      public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(10);
      }
    });
    share.share(sp);
  }
}
