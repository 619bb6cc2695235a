package com.norvetro.utils;

import java.io.InputStream;

public class CommonUtil {
	
	
    /**
     * Frames are returned only when read reports STATUS_OK; any other status gives null.
     */
    public static GifHelper.GifFrame[] getGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        int status = gifHelper.read(is);
        // 0 表示读取成功
        if (status == GifHelper.STATUS_OK) {
            return gifHelper.getFrames();
        }
        return null;
    }
    
    
    public static boolean isGif(InputStream is){
    	GifHelper gifHelper = new GifHelper();
    	return gifHelper.isGif(is);
    }
 
}
