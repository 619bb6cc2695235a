/*
 * Abstract base for a pool that composes video, picture and text sprites into a fixed-size output.
 * It keeps the output width and height, a pause flag that subclasses read under the same monitor,
 * and optional progress and completion listeners. Subclasses report through sendProgressMessage
 * (303) and sendCompletedMessage (304), which post to a handler bound to the constructing thread's
 * looper, or to the main looper when that thread has none.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

/**
 * 用于显示视频, 图片,  文字.
 */
public abstract class MediaPool {
	/**
	 * 暂停更新标志.
	 */
	 protected boolean paused = false;
	 
	 private onMediaPoolProgressListener progressListener=null;
	 private onMediaPoolCompletedListener completedListener=null;
	 
	/**
	 * Null when no looper exists; both send methods then drop their message.
	 */
	private MediaPoolHandler handler=null;
	
	/**
	 * 宽度.
	 */
	protected final int width;
	
	/**
	 * 高度.
	 */
	protected final int height;
	
	public MediaPool(Context context,int width,int height){
		this.width=width;
		this.height=height;
		 
		Looper looper;
		
		if ((looper = Looper.myLooper()) != null) {
			handler =new MediaPoolHandler(this,this,looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler =new MediaPoolHandler(this,this,looper);
		} else {
			handler = null;
		}
	}
	/**
	 * 发送编码完成的message消息.
	 */
	protected final void  sendCompletedMessage(){
		if(handler!=null ){
			Message m =handler.obtainMessage(304);
			handler.sendMessage(m);
    	 }
	}
	
	/**
	 * 发送编码进度的message消息.
	 */
	 protected final void sendProgressMessage(long progress){
		if(handler!=null){
			// The long progress travels as two ints, high 32 bits in arg1 and low 32 bits in arg2.
			handler.sendMessage(handler.obtainMessage(303, (int) (progress >> 32), (int) progress));
	    }
	}
	
    
    public  void setMediaPoolProgressListener(onMediaPoolProgressListener listener){
    	this.progressListener=listener;
    }
    public void setMediaPoolCompletedListener(onMediaPoolCompletedListener listener){
    	this.completedListener=listener;
    }
    
    public void doOnCompletedListener(){
    	if(this.completedListener!=null){
    		this.completedListener.onCompleted( this);
    	}
    }
    public void doOnProgressListener(long progress){
    	if(this.progressListener!=null){
    		this.progressListener.onProgress(this, progress);
    	}
    }
	
	
	public abstract  void setUpdateMode(MediaPoolUpdateMode mode, int fps) ;
    
	public abstract ViewSprite obtainViewSprite();
	
	/**
	 * 根据一个Bitmap创建一个Bitmap精灵.
	 * @param bitmap
	 * @return
	 */
	public abstract BitmapSprite obtainBitmapSprite(Bitmap bitmap);
	
	public abstract void removeSprite(ISprite sprite);
	
	/**
	 * 当有了所有的图层后, 开始更新显示.
	 */
    public abstract void  startMediaPool();
   
    /**
     * 释放该MediaPool.
     */
    public abstract void releaseMediaPool();
    
    /**
     * 停止更新.
     */
    public void  pauseUpdateMediaPool(){
    	 // Locks on this, the same monitor subclasses use when reading paused, so the render
    	 // thread sees the change.
    	 synchronized (this) {
             paused = true;
         }
    }
	   /**
     * 开始更新.
     */
    public void  resumeUpdateMediaPool(){
   	 synchronized (this) {
            paused = false;
        }	
    }
}
