/*
 * Renders a set of sprites frame by frame into a video encoder for a fixed duration, writing the
 * file at outputPath. startMediaPool() starts run() on a new thread and blocks until the encoder
 * and EGL surface exist. run() then loops: apply queued sprite additions and removals, draw every
 * displayed sprite, stamp and submit the frame. Other threads change sprites only through the
 * addSprites and removeSprites queues, which the render thread drains; displaySprites is touched
 * only by the render thread. release() and releaseMediaPool() stop the loop and wait for run() to
 * tear down.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * 用于对图片指定一段视频的操作类.
 * 
 * 此操作类的作用是: 对mediaPool中的描述, 编码成视频文件. 可以指定任意时长. 
 */
public class MediaPoolPictureExecute extends  MediaPool implements Runnable{

	private EglCore eglCore;//定义显示器对象
	private final Object lock = new Object();
	/**
	 * Set once run() has created the encoder and EGL surface, or has failed; startMediaPool()
	 * waits on it.
	 */
	private volatile boolean ready = false;
	/** Set once run() has torn down, ending normally or on an error. */
	private volatile boolean finished = false;
	private EncoderSurface eglSurface = null;
	private VideoEncoder videoEncoder=null;
	private volatile boolean running=false;
	private final String outputPath;
	private final int bitRate;
	private final int frameRate;
	private final int durationSec;
	/**
	 * Counts submitted frames; each timestamp is derived from it, so paused iterations, which draw
	 * nothing, do not advance time.
	 */
	private int frameIndex=0;

	//要显示的精灵.
	private ArrayList displaySprites=new ArrayList();
	private ArrayList removeSprites = new ArrayList();
	private ArrayList addSprites=new ArrayList();
	
	/**
	 * 
	 * @param context  上下文.
	 * @param width    视频输出的宽度.
	 * @param height   视频输出的高度.
	 * @param sec      视频的时长.
	 * @param rate     视频输出的帧率.
	 * @param bit      视频输出的码率.
	 * @param outpath  输出mp4的路径.
	 */
	public MediaPoolPictureExecute(Context context,int width,int height, int sec, int rate, int bit,String outpath) {
		super(context, width, height);
		bitRate=bit;
		frameRate=rate;
		durationSec=sec;
		outputPath=outpath;
	}
	
	
	private void waitReady() {
		synchronized (lock) {
			// Shares lock with waitFinished(); signalReady()'s notifyAll wakes both kinds of
			// waiter, and each re-checks its own flag.
			while (!ready) {
				try {
					lock.wait();
				} catch (InterruptedException ie) { /* not expected */ }
			}
		}
	}

	private void signalReady() {
		synchronized (lock) {
			ready = true;
			lock.notifyAll();
		}
	}

	private void waitFinished() {
		synchronized (lock) {
			while (!finished) {
				try {
					lock.wait();
				} catch (InterruptedException ie) { /* not expected */ }
			}
		}
	}
	/**
	 * 如果其他地方要求暂停, 则不更新画面. 默认是更新的.
	 * @return true时为更新.  暂停时返回false;
	 */
	private boolean isNotPaused(){
    	synchronized (this) {
    		return (!paused);
    	}
    }
	/**
	 * 
	 *  将新加的精灵和删除的 精灵进行同步.
	 */
	private void syncSprites(){
		// init() and setViewPort() run here on the render thread, where the EGL surface is
		// current; a sprite already displayed is not added twice.
		synchronized (addSprites) {
			if(addSprites.size()>0){
	    		for(int i=0;i<addSprites.size();i++){
	    			ISprite sprite=(ISprite)addSprites.get(i);
	    			sprite.init();
	    			sprite.setViewPort(width, height);
	    			if(!displaySprites.contains(sprite)){
	    				displaySprites.add(sprite);
	    			}
	    		}
	    		addSprites.clear();
	    	}
		}
		
		synchronized (removeSprites) {
			if(removeSprites.size()>0){
	    		// Removing from the end keeps indices valid; each queued sprite is released even
	    		// if it was never displayed.
	    		for(int i=removeSprites.size()-1 ;i>=0;i--){
	    			ISprite sprite=(ISprite)removeSprites.get(i);

	    			if(displaySprites.contains(sprite)){
	    				displaySprites.remove(sprite);
	    			}
	    			sprite.release();   //释放资源.
	    			removeSprites.remove(i);
	    		}
	    		removeSprites.clear();
	    	}
		}
	}
	
	
	 @Override
	public BitmapSprite obtainBitmapSprite(Bitmap bitmap) {
			// The sprite is queued for the render thread to init in syncSprites, while waitInit()
			// runs on the caller's thread, so the render thread started by startMediaPool() must
			// be running for init() to happen.
			BitmapSprite sprite =new BitmapSprite(bitmap,width,height); 
	    	synchronized (addSprites) {
	    		addSprites.add(sprite);
			}
	    	sprite.waitInit();
	        return sprite;
	 }
	 
	 @Override
	 public ViewSprite obtainViewSprite() {

	    	ViewSprite sprite =new ViewSprite(width, height);
	    	synchronized (addSprites) {
	    		addSprites.add(sprite);
			}
	    	sprite.waitInit();
	        return sprite;
	 }


	 @Override
	 public  void setUpdateMode(MediaPoolUpdateMode mode, int fps) {
		 // Timing comes only from the frame rate given to the constructor; mode and fps are
		 // ignored.
		 ;//do nothing.
	 }
	    
	 public void release(){
			// Same as releaseMediaPool(): clears running so the loop exits after its current
			// iteration, then blocks until run() sets finished; returns at once when no run is
			// active.
			if(running){ 
				running=false;
				waitFinished();
		  }
		  running=false;
	 }

	
	@Override
	public void releaseMediaPool() {
		if(running){ 
			running=false;
			waitFinished();
	  }
	  running=false;
	}

	/**
	 * 在有多个精灵的时候, 移除精灵.
	 */
	@Override
	public  void   removeSprite(ISprite sprite){
    	synchronized (removeSprites) {
    		removeSprites.add(sprite);
		}
    }
	
	
	@Override
	public void run(){
		try {
			   videoEncoder=new VideoEncoder();	
	           videoEncoder.configure(width, height, bitRate,frameRate, outputPath);
	       
		       eglCore=new EglCore(null,1);
		       eglSurface=new EncoderSurface(eglCore,videoEncoder.encoder.createInputSurface(),false);
		      
		       eglSurface.makeCurrent();	
		      
		       videoEncoder.start();
		       running=true;
		       // running is set before signalReady(), so startMediaPool() returns with the pool
		       // already marked running.
		       signalReady();
		   	   
		       //程序刚进来的时候, 会走到这里.
		       GLES20.glViewport(0, 0, width,height);
		       long timeusec=0;
 	     
		       frameIndex=0;
		       while(running){
		    	   syncSprites();   
		    		
		    	   if(isNotPaused()){
			    	   
		    		   GLES20.glClearColor(0.0f,0.0f,0.0f,0.0f);
			           GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			           GLES20.glEnable(GLES20.GL_BLEND);
			           // Premultiplied-alpha blending; sprites later in displaySprites are drawn
			           // over earlier ones.
			           GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	        
				       for (ISprite sprite: (ArrayList<ISprite>)displaySprites) {
				     	     sprite.draw();
				       }
				       GLES20.glDisable(GLES20.GL_BLEND);
			           if(frameRate!=0){
			        	   // The long cast keeps the product from overflowing int; at 25 fps frame
			        	   // 50 gets 50 * 1000000 / 25 = 2000000 µs, and a frame rate of 0 falls
			        	   // back to 25.
			        	   timeusec=((long) frameIndex * 1000000/frameRate);
			           }else{
			        	   timeusec=((long) frameIndex * 1000000/25);
			           }
			           frameIndex++;
			           videoEncoder.drain();
				  	   // Microseconds times 1000 gives the nanosecond presentation time.
				  	   eglSurface.setPresentationTime(1000*timeusec);
				       eglSurface.swapBuffers();
				       sendProgressMessage(timeusec);
			        }   
		    	   
		    	   // Checked after the frame is drawn: for 10 seconds at 25 fps, frame 250 reaches
		    	   // 10000000 µs and stops the loop, so frames 0 to 250 are encoded. While paused,
		    	   // timeusec does not grow and the loop ends only through release().
		    	   if(timeusec>=durationSec*1000000L){
		    		   running=false;
		       	   }
		       }
		       if(running) videoEncoder.drain();
		 	   running=false;
			  
		 	   if(videoEncoder !=null){
			       videoEncoder.stop();
		 		   videoEncoder.release();
		 	   }
		 	   // Sprites still queued when the loop ended are released, then queued removals and
		 	   // displayed sprites, all before the EGL surface and context go.
		 	   if(addSprites.size()>0){
				    for(int i=addSprites.size()-1;i>=0;i--){
				    	((ISprite)addSprites.get(i)).release();
				    	addSprites.remove(i);
				    }
				    addSprites.clear();
			   }
		       if(removeSprites.size()>0){
		    	 for(int i=removeSprites.size()-1;i>=0;i--){
		    		 ((ISprite)removeSprites.get(i)).release();//先去释放资源
		    		 removeSprites.remove(i);  //再删除.
		    	 }
		    	 removeSprites.clear();
		       }
		       if(displaySprites.size()>0){
		    	 for(int i=displaySprites.size()-1;i>=0;i--){
		    		 ((ISprite)displaySprites.get(i)).release();
		    		displaySprites.remove(i);
		    	 }
		    	 displaySprites.clear();
				}
		       
		       if(eglSurface!=null){
		     	   eglSurface.release();
		     	   eglSurface=null;
		       } 
		       if(eglCore!=null){
		    	   eglCore.release();
		    	   eglCore=null;
		       }
		    
		       sendCompletedMessage();
		       // finished is set before signalReady() so a thread in waitFinished(), woken by the
		       // same notifyAll, sees it and returns.
		       finished = true;
		       signalReady();
		}
		catch (Exception e) {
			// What was made is released and the output removed; the completion message then tells
			// the caller, who looks for the output, that the run failed. Signalled on failure as
			// well, so startMediaPool and release do not block forever.
			if(videoEncoder!=null) videoEncoder.release();
			for (ISprite sprite: (ArrayList<ISprite>)displaySprites) sprite.release();
			if(eglSurface!=null) eglSurface.release();
			if(eglCore!=null) eglCore.release();
			new File(outputPath).delete();
			running=false;
			sendCompletedMessage();
			finished = true;
			signalReady();
			e.printStackTrace();
			Log.e("MediaPoolPictureExecute", "MediaPool run is error!!!");
		}
	}

	@Override
	public void startMediaPool() {
	  // A call while already running does nothing; otherwise the caller blocks until run() signals
	  // ready.
	  if(running==false){
		  new Thread(this).start();
	      waitReady();
	  }
	}
}
