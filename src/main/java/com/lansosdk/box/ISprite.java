package com.lansosdk.box;

import android.graphics.SurfaceTexture;

public interface ISprite {
	
	 /**
	  * These values are the same as android.view.View.VISIBLE and View.INVISIBLE.
	  */
	 public static final int VISIBLE=0;
	 public static final int INVISIBLE=4;
	
	 public static final float DEFAULT_ROTATE_PERCENT=0f;
	 public static final int DEFAULT_ZOOM_PERCENT=0;
	 
	boolean isAvailable(); 

	void  setWillRelease();
	
	boolean isWillRelease();
	
	/**
	 * MediaPoolPictureExecute calls this and then setViewPort on its render thread, before the
	 * first draw.
	 */
	int init();
	
	/**
	 * The obtain methods call this right after queueing the sprite. The matching init runs on the
	 * render thread.
	 */
	void waitInit();
	
	/**
	 * Called on the render thread once the sprite has been taken out of the display list, or at
	 * teardown.
	 */
	void release();
	
	void setViewPort(int width,int height);
	
	/**
	 * set the visibility.
	 */
	void setVisibility(int visibility);
	
	/**
	 * check the visibility.
	 * 
	 * @return
	 */
	int  getVisibility();
	/**
	 * get the width.
	 * @return
	 */
	 int getWidth();
	/**
	 * get the height;
	 * @return
	 */
	 int getHeight();
	/**
	 * set the sprite x, y at the video;
	 * @param out_x
	 * @param out_y
	 */
	 void setPosition(float out_x, float out_y);
	 /**
	  * set the red color render 
	  * @param percent
	  */
	 void setRedPercent(int percent);
	 
	/**
	 * set the green color render 
	  * @param percent
	  */
	 void setGreenPercent(int percent) ;
	 
	/**
	 * set the blue color render 
	 * @param percent
	 */
	 void setBluePercent(int percent);
	 /**
	  * set the alpha 
	  * @param percent
	  */
	 void setAlphaPercent(int percent) ;
	
	 void draw();
	
	 float getPositionX();
	
	 float getPositionY();
	
	 String getLogID();
	
	 void setLogID(String logId);

	 void setRotate(float percent);

	 void setScale(float percent);

	 float getScaleX();
	 
	 float getScaleY();
	 
	float getRotation();

    SurfaceTexture getVideoTexture();
   
	void updateTexImage();

	boolean awaitFrameAvailable();
	
	boolean getFrameAvailable();
	
}
