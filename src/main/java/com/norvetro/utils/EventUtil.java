package com.norvetro.utils;

/**
 * 事件传递标识
 *
 */
public class EventUtil {

    //camera 开启 相关标识 人脸检测标识
    public static final int CAMERA_HAS_STARTED_PREVIEW = 21;

    /**
     * Message what values; they must not clash with other what codes on the same handler.
     */
    public static final int UPDATE_FACE_RECT = 20;
}
