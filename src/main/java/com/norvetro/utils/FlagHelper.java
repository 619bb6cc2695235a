/*
 * Shared app-wide constants: preference and flag keys, a debug switch, a shared Gson, the database
 * name, service addresses, and media query suffixes. It also has isServiceRunning, which looks up
 * a service class name in ActivityManager's list of running services. Some static fields are not
 * final and can be reassigned at runtime.
 */
package com.norvetro.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

public final class FlagHelper {
    /**
     * Each key string equals its own constant name, so the keys stay distinct as long as the names
     * do.
     */
    public static final String IS_FRIST_USE_VIDEO_DETAIL = "IS_FRIST_USE_VIDEO_DETAIL";
    public static final String NOT_CLEAR_CACHE = "NOT_CLEAR_CACHE";
    public static final String UPLOAD_VERSION_APP = "UPLOAD_VERSION_APP";
    public static final String AY_CLOSE_RECEIVER_FLAG = "AY_CLOSE_RECEIVER_FLAG";
    public static final String USER_TOKEN = "USER_TOKEN";
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PHONE = "USER_PHONE";
    public static final String USER_IMG = "USER_IMG";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_SIGN = "USER_SIGN";
    public static final String USER_ISLOGIN = "USER_ISLOGIN";
    public static final String IS_FRIST_OPEN_APP = "IS_FRIST_OPEN_APP";
    /**信鸽是否成功标识*/
    public static final String ZC_XG_FLAG = "ZC_XG_FLAG";
    public static final String ZC_XG_SUCCESS = "ZC_XG_SUCCESS";
    public static final String IS_FRIST_USE_FILMING_TEST = "IS_FRIST_USE_FILMING_TEST";
    public static final String IS_FRIST_USE_MAIN_TEST = "IS_FRIST_USE_MAIN_TEST";
    public static final String DELETE_NET_VIDEO_SUCESS = "DELETE_NET_VIDEO_SUCESS";//删除网络视频成功
    public static final String DELETE_LOCAL_VIDEO_SUCESS = "DELETE_LOCAL_VIDEO_SUCESS";//删除本地视频成功
    public static final String DELETE_LOCAL_GIF_SUCESS = "DELETE_LOCAL_GIF_SUCESS";//删除本地GIF成功
    
    /**
     * This is a compile-time constant set to false.
     */
    public static final boolean IS_DEBUG = false;
    /**
     * One Gson instance is shared by all callers, and Gson instances are thread-safe.
     */
    public static  Gson gson=new Gson();
    //数据库名称
    public static final String DB_NAME = "DB_NAME_AIYAN";
    //接口url
    public static final String url = "http://www.api-host.example/api/";
    /**
     * These fields are not final. The suffixes start with "?" and are meant to be appended to a
     * resource address.
     */
    public static String VIDEO_URL_HEAD = "http://cdn-host.example/";
    public static String IMAGE_CONFIG_500 = "?imageView2/2/w/500/rotate/auto";
    // 视频缩略图参数
    public static String VIDE_CHACE_300 = "?vframe/png/offset/0.5/w/300/h/300/rotate/auto";
    public static int VERSION = 1;
    /**
     * These addresses end in an open query parameter, so callers append the id or value directly.
     */
    public static final String shareurl_changeface = "http://www.api-host.example/api/mood/mood_wall_detail?type=share&mood_id=";
    public static final String shareurl_texiao = "http://www.api-host.example/api/mood/ownmood_wall_detail?type=share&owntxmovie_id=";
    
    public static final String video_url="http://www.api-host.example/api/video/vlist?p=";

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @param mContext
     * @param className
     *            服务的完整类名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        // At most 80 entries are returned, so a service past that point is not found. On newer
        // Android versions the list only covers the app's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(80);

        // An empty list returns false at once.
        if (!(serviceList.size() > 0)) {
        	return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // The comparison is an exact, case-sensitive match on the full class name, and the
            // loop stops at the first hit.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {

                isRunning = true;

                break;
            }

        }

        return isRunning;

    }
}
