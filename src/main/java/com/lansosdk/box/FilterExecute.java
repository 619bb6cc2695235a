/*
 * Decodes a video file, draws each decoded frame through a GPU filter renderer into an encoder's
 * input surface, and writes the result to an output file on its own thread. The constructor
 * records sizes and paths and binds a message handler to the caller's looper. run() probes the
 * media, then sets up encoder, EGL window, renderer and decoder in that order, and loops decode,
 * render, drain, swap. Progress (203) and completion (204) messages go through that handler, and
 * the listener fields with the doOn methods carry the callbacks. release() and run() coordinate
 * through the running flag and the finished flag guarded by lock.
 */
package com.lansosdk.box;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class FilterExecute extends Thread{
	/**
	 * Upright size of the source after rotation is applied in run(); -1 until run() has probed the
	 * file.
	 */
	private int videoWidth = -1;  
	private int videoHeight = -1;
	private int outWidth;
	private int outHeight;
	private int bitRate=1000000;
	public onFilterExecuteProssListener mProgressListener=null;
	public onFilterExecuteCompletedListener mCompletedListener=null;
	/**
	 * Bound to the constructing thread's looper, or the main looper when that thread has none, so
	 * messages posted from run() are handled on that thread; when null, no progress or completion
	 * message is sent.
	 */
	private FilterExecuteHandler handler=null;
	/**
	 * Set by run() and cleared by release() or at the end of run(); the render loop polls it, so
	 * clearing it stops decoding after the current frame.
	 */
	private volatile boolean running=false;
	
	private final Object lock = new Object();
	/**
	 * Set by notifyFinished() on each exit path of run(); release() waits on lock until it becomes
	 * true.
	 */
	private volatile boolean finished = false;
	private final String videoPath, outputPath;

	private BoxMediaInfo mediaInfo=null;
	
	/**
	 * Read once in run() just before the decode loop, so a filter switched in later does not reach
	 * a renderer already set up.
	 */
	private GPUImageFilter filter=null;
	
	/**
	 * 编辑的视频路径.
	 * 
	 * @param context
	 * @param videoPath  要编辑的视频文件路径.
	 * @param out_w  输出宽度.
	 * @param out_h  输出高度.
	 * @param bit    输出码率.
	 * @param outputPath 输出文件保存路径.
	 * 
	 * 注意: 一旦编辑完成,会调用{@link #setOnCompletedListener(onFilterExecuteCompletedListener)}设置的回调函数.
	 */
	public FilterExecute(Context context,String videoPath,int out_w,int out_h,int bit, String outputPath) {
		this.videoPath=videoPath;
		outWidth=out_w;
		outHeight=out_h;
		bitRate=bit;
		this.outputPath=outputPath;
		
		Looper looper;

		if ((looper = Looper.myLooper()) != null) {
			handler = new FilterExecuteHandler(this,this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new FilterExecuteHandler(this,this, looper);
		} else {
			handler = null;
		}
		// Only builds the probe; prepare() on it runs later inside run(), on the worker thread.
		mediaInfo=new BoxMediaInfo(videoPath);

	}

	private void notifyFinished() {
		synchronized (lock) {
			finished = true;
			// notify() wakes one thread blocked in release().
			lock.notify();
		}
	}

	/**
	 * 编辑完成时, 调用完成回调.
	 */
	void doOnCompletedListener(){
		if(mCompletedListener!=null){
			mCompletedListener.onCompleted(this);
		}
	}

	/**
	 * 编辑进度回调.
	 */
	void doOnProgressListener(long progress){
		if(mProgressListener!=null){
			mProgressListener.onProgress(this, progress);
		}
	}
	
	public void release(){
		// When a run is active, clearing running ends its loop and this thread then blocks until
		// run() calls notifyFinished(); an interrupt is ignored and the wait continues. With no
		// active run it returns at once.
		if(running){
			running=false;
			synchronized (lock) {
				while (!finished) {
					try {
						lock.wait();
					} catch (InterruptedException ie) {
					}
				}
			  }
		  }
		running=false;
	}


	/**
	 * 1, video encoder创建1个surface, 并创建视频编码器.
	 * 2, 对输出的Surface设置为当前的eglContext.
	 * 3, 创建滤镜处理器,设置视频输出的尺寸.
	 * 4, 视频解码到滤镜处理器的纹理中.
	 * 5, 编码器开启编码.  剩下的就是把原视频的流不断给到滤镜处理器.然后把处理后的图像给到surface.
	 * 
	 */
	@Override
	public void run(){
		super.run();
		
		// A run already in progress makes a second call return without touching encoder or decoder
		// state.
		if(running){
			Log.w("VideoColorFilterEdit", "Filter execute is Running....do nothing, return;");
			return;
		}
		running=true;
		
		mediaInfo.prepare();
		Log.i("VideoColorFilterEdit", mediaInfo.toString());
		
		//视频不是正的.
		if(mediaInfo.vRotateAngle==90 || mediaInfo.vRotateAngle==270){
			videoWidth=mediaInfo.vCodecHeight;
			videoHeight=mediaInfo.vCodecWidth;
		}else{
		    videoWidth=mediaInfo.vCodecWidth;
			videoHeight=mediaInfo.vCodecHeight;
		}
		
		//数据数据都没取到, 这里不再执行.
		if(videoPath==null  || outputPath == null){
			Log.e("VideoColorFilterEdit", "mvideoPath or outputpath is null! error");
			running=false;
			notifyFinished();
			return;
		}
		
		// A zero dimension ends the run here; notifyFinished() is still called so a waiting
		// release() returns.
		if(videoWidth==0 || videoHeight==0){
			Log.e("VideoColorFilterEdit", "width or height is zero! error");
			running=false;
			notifyFinished();
			return;
		}
		
	  
	        try {
	            VideoEncoder videoEncoder=new VideoEncoder();	
	            
	            // Output takes the caller's size and bit rate but the source's frame rate,
	            // truncated to int.
	            videoEncoder.configure(outWidth, outHeight, bitRate,(int)mediaInfo.vFrameRate, outputPath);
	         
	            // The encoder's input surface becomes the EGL window, so whatever is drawn and
	            // swapped there is fed to the encoder.
	            WindowSurface windowSurface = new WindowSurface(videoEncoder.encoder.createInputSurface());
	            
	            //使具有mEGLContext.
	            windowSurface.makeCurrent();
	              
	            
	            //FilterRenderer的target是输出的窗口, 滤镜的源是videoWidth和videoHeight的尺寸
	            FilterRenderer filterRenderer=new FilterRenderer(outWidth, outHeight,videoWidth,videoHeight);
	        
	            if(this.filter!=null){
	            	filterRenderer.setFilter(filter);
	            }
	         
	            // The decoder renders into the renderer's texture, linking decoder output to
	            // filter input.
	            OutputSurface decodeSurface = new OutputSurface(filterRenderer.getTextureId(),videoPath);
	            decodeSurface.prepare();
	            decodeSurface.start();
	            
	            videoEncoder.start();

	            FrameRateController frc = new FrameRateController("VideoColorFilterEdit");
	            while (!decodeSurface.isEndOfStream() && running)
	            {
	            	decodeSurface.advance();
	            	long timeUs=decodeSurface.getTimestampUs();
	            	// Frames with a negative timestamp, or that the rate controller rejects, are
	            	// skipped without drawing or encoding.
	            	if (timeUs < 0 || !frc.shouldRender(timeUs))
	            		continue; 

	                filterRenderer.renderFrame();
	                filterRenderer.prepareFrame();

	        		decodeSurface.isEndOfStream();
	  
	                videoEncoder.drain();
	                
	                // The decoder timestamp is in microseconds; multiplying by 1000 gives
	                // nanoseconds.
	                windowSurface.setPresentationTime(timeUs*1000);
	                windowSurface.swapBuffers();
	                
	                //这里要做一个信息给回调函数. 203: 进度消息.
	                if(handler!=null){		                	
	                	// The 64-bit timestamp is split into two int args, high word in arg1:
	                	// 5,000,000 µs gives arg1 0 and arg2 5000000, and it can be rebuilt as
	                	// (arg1 << 32) | (arg2 & 0xFFFFFFFFL).
	                	handler.sendMessage(handler.obtainMessage(203, (int) (timeUs >> 32), (int) timeUs));	
	                }
	            }
	            
	            // The final drain is skipped when release() stopped the run.
	            if(running)    videoEncoder.drain();
	         
	            filterRenderer.release();
	            windowSurface.release();
	            videoEncoder.stop();
	            videoEncoder.release();
	            decodeSurface.release();
	            
	            //204: 完成消息.
	            if(handler!=null && running){
	            	Message m = handler.obtainMessage(204);
	            	handler.sendMessage(m);
	    		}
	         
	            this.running=false;
	          
	            notifyFinished();
	            
	            Log.d("VideoColorFilterEdit", "VideoColorFilterEdit is completed");
	    		
	        } catch (IOException e) {
	            e.printStackTrace();
	            // A failed edit leaves no output; the completion message then tells the caller,
	            // who looks for the output, that it failed. A waiting release() is woken.
	            new File(outputPath).delete();
	            if(handler!=null && running){
	            	handler.sendMessage(handler.obtainMessage(204));
	            }
	            this.running=false;
	            notifyFinished();
	        }
	}

	

	public void setOnCompletedListener(onFilterExecuteCompletedListener completedListener){
		this.mCompletedListener=completedListener;
	}
	public void setOnProgessListener(onFilterExecuteProssListener progressListener){
		this.mProgressListener=progressListener;
	}
	
	
	 /**
	  * Stores the new filter and returns true in every case but one: passing null while a filter
	  * is already set keeps the current filter and returns false. A filter of the same class still
	  * replaces the old instance. Only a run that has not yet reached renderer setup picks up the
	  * change.
	  */
	 public boolean switchFilterTo(final GPUImageFilter filter) {
	        if (null == this.filter || (null != filter && !this.filter.getClass().equals(filter.getClass()))) {
	            synchronized (this) {
                    this.filter = filter;
	            }
	            return true;
	        }else if(filter!=null){
	        	synchronized (this) {
                   this.filter = filter;
	            }	
	        	return true;
	        }
	        return false;
	    }
	
}
