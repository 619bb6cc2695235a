/*
 * Applies a GPUImage filter to a whole video and encodes the result on its own thread, with room
 * for added bitmap, view and video sprites on top. The main video is a VideoFilterSprite built
 * with the given filter, and output timestamps follow the source's own frame rate rather than a
 * caller fps. startMediaPool starts run() on a new thread and waits on lock until setup is done or
 * refused. Each pass applies queued sprite changes, decodes the video sprites, checks
 * isFrameReady, draws and swaps into the encoder. getMainVideoFilterSprite gives callers the main
 * sprite once started, and release or releaseMediaPool stop the loop and wait for teardown.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class MediaPoolVideoFilterExecute extends MediaPool implements Runnable {
    private final static String TAG = "MediaPoolVideoFilterExecute";
    private final String videoPath;
    private final String outputPath;

    /**
     * Probed in the constructor; gives the display size, the timestamp frame rate and the values
     * run checks before starting.
     */
    private BoxMediaInfo mediaInfo;
    /**
     * Source size, with width and height swapped for 90 or 270 degree rotation, given to the main
     * sprite as its video size.
     */
    private int outWidth;
    private int outHeight;
    /**
     * Field initializers run after super returns, so these take the width and height the MediaPool
     * constructor set.
     */
    private final int mWidth = width, mHeight = height; // the output size MediaPool keeps
    /**
     * Monitor for both the ready and the finished waits.
     */
    private final Object lock = new Object();
    private volatile boolean ready = false;
    /** Set once the render thread has torn down, ending normally or on an error. */
    private volatile boolean finished = false;

    private EglCore eglCore;
    private VideoEncoder encoder = null;
    private EncoderSurface encoderSurface = null;

    /**
     * Set by the render thread once setup succeeds, and cleared by the release calls and before
     * teardown; startMediaPool and setUseMainVideoPts read it.
     */
    private volatile boolean running = false;
    private VideoFilterSprite mainSprite;
    private ArrayList<ISprite> activeSprites;//当前使用的Sprite都放在这里.
    /**
     * Filled by removeSprite from any thread and drained by applySpriteChanges on the render
     * thread under its own monitor.
     */
    private ArrayList<ISprite> removedSprites;
    private ArrayList<ISprite> pendingSprites; //框架代码 添加Sprite时的缓冲区
    private int bitRate = 0;
    /**
     * Float because it is read from the source media info, and timestamps are computed with it as
     * it is.
     */
    private float frameRate = 25; // n frame per second, use to write pts

    private int frameCount = 0;//编码总帧数, 用于写入到pts里.
    /**
     * When true, the main decoder's pts stamp each frame and FrameRateController may skip passes;
     * it cannot change while running.
     */
    private boolean useMainVideoPts=false;
    /**
     * Handed to the main VideoFilterSprite in run; that sprite substitutes a plain GPUImageFilter
     * when it is null.
     */
    private GPUImageFilter filter;

    /**
     * Read by isFrameReady and written by setUpdateMode under this object's monitor.
     */
    private MediaPoolUpdateMode updateMode = MediaPoolUpdateMode.ALL_VIDEO_READY;

    public MediaPoolVideoFilterExecute(Context ctx, String path, int dstWidth, int dstHeight, int bitrate, String dstpath, GPUImageFilter filter) {
        super(ctx, dstWidth, dstHeight);
        this.videoPath = path;

        activeSprites = new ArrayList<>();
        removedSprites = new ArrayList<>();
        pendingSprites = new ArrayList<>();

        mediaInfo = new BoxMediaInfo(this.videoPath);
        // Runs on the constructing thread; a failed probe shows up as zero fields that make run
        // return early.
        mediaInfo.prepare();

        if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
            outWidth = mediaInfo.vCodecHeight;
            outHeight = mediaInfo.vCodecWidth;
        } else {
            outWidth = mediaInfo.vCodecWidth;
            outHeight = mediaInfo.vCodecHeight;
        }
        // Timestamps use the source rate as a float, such as 29.97; a rate of 0 is handled when
        // they are computed.
        this.frameRate = mediaInfo.vFrameRate;
        this.bitRate = bitrate;
        this.outputPath = dstpath;
        this.filter=filter;
    }

    /**
     * Waits until signalReady; interrupts are swallowed and the wait continues.
     */
    private void awaitReady() {
        synchronized (lock) {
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

    /**
     * Used only while running was true; run sets finished after both normal and error teardown.
     */
    private void awaitFinished() {
        synchronized (lock) {
            while (!finished) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) { /* not expected */ }
            }
        }
    }


    @Override
    public void run() {
        // The early returns still call signalReady, so the startMediaPool caller is released;
        // running stays false and nothing is created.
        if (this.videoPath == null || this.outputPath == null) {
            Log.e(TAG, "mvideoPath or outputpath is null! error");
            signalReady();
            return;
        }
        if (mediaInfo.vBitRate == 0 || mediaInfo.vCodecHeight == 0 || mediaInfo.vCodecWidth == 0) {
            Log.e(TAG, "mVideoInfo is error");
            signalReady();
            return;
        }

        try {
            encoder = new VideoEncoder();
            // Encoded at the output size, with the source rate cut to an int.
            encoder.prepare(mWidth, mHeight, bitRate, (int)mediaInfo.vFrameRate, this.outputPath);

            eglCore = new EglCore(null, 1);
            // The encoder's input surface is taken before encoder.start, as MediaCodec requires,
            // and made current so all GL work below runs on this thread.
            Surface surface = encoder.mediaCodec.createInputSurface();
            encoderSurface = new EncoderSurface(eglCore, surface,false);
            encoderSurface.makeCurrent();
            mainSprite = new VideoFilterSprite(null,this.videoPath, outWidth, outHeight,mWidth,mHeight,filter);
            mainSprite.init();
            mainSprite.setViewPort(mWidth, mHeight);
            mainSprite.setLogID("FilterSprite ");
            // Index 0 of activeSprites and the sprite FIRST_VIDEO_READY checks; as a VideoSprite
            // subclass it matches both decode blocks below.
            activeSprites.add(mainSprite);
            encoder.start();//mediacodec 需要启动.

            // Set before signalReady, so a release after startMediaPool returns waits for
            // teardown.
            running  = true;
            signalReady();

            GLES20.glViewport(0, 0, mWidth, mHeight);
            // Microseconds, and -1 until the main decoder yields a frame.
            long videoPTS =-1;
            FrameRateController fpsRateController=new FrameRateController("MediaPoolVideoFilterExecute");
            while (!mainSprite.isEndofFile() && running) { // Video
                applySpriteChanges();
                if (!mainSprite.getFrameAvailable()) {
                    // Feeds and drains until a frame with pts >= 0 comes out, then waits for its
                    // texture update; at end of file it leaves without one.
                    while (true) {
                        mainSprite.feedDecoder();
                        videoPTS = mainSprite.drainDecoder();
                        if (videoPTS >= 0) {
                            mainSprite.awaitFrameAvailable();
                            break;
                        }
                        if (mainSprite.isEndofFile()) {
                            break;
                        }
                    }
                }

                // A second pass over queued changes, so sprites added while the main decode
                // blocked are initialized before the others are decoded.
                applySpriteChanges();
                // Every other video sprite is decoded up to its next frame the same way; bitmap
                // and view sprites need no decoding. An added video that has ended is removed, so
                // the others go on being encoded.
                for (ISprite sprite : activeSprites) { // Sprites
                    if (sprite instanceof VideoSprite) {
                        VideoSprite videoSprite = (VideoSprite) sprite;
                        if (!videoSprite.getFrameAvailable()) {
                            while (true) {
                                videoSprite.feedDecoder();
                                if (videoSprite.drainDecoder() >= 0) {
                                    videoSprite.awaitFrameAvailable();
                                    break;
                                }
                                if (videoSprite.isEndofFile()) {
                                    // The main sprite also reaches this block and is never removed
                                    // here; removeSprite only queues, so the list walked here is
                                    // unchanged.
                                    if (videoSprite != mainSprite) removeSprite(videoSprite);
                                    break;
                                }
                            }
                        }
                    }

                    // A filter sprite, the main one included, has already been through the
                    // VideoSprite block above before this check.
                    if (sprite instanceof VideoFilterSprite) {
                        VideoFilterSprite videoFilterSprite = (VideoFilterSprite) sprite;
                        if (!videoFilterSprite.getFrameAvailable()) {
                            while (true) {
                                videoFilterSprite.feedDecoder();
                                if (videoFilterSprite.drainDecoder() >= 0) {
                                    videoFilterSprite.awaitFrameAvailable();
                                    break;
                                }
                                if (videoFilterSprite.isEndofFile()) {
                                    break;
                                }
                            }
                        }
                    }

                }

                /**
                 * 需要的视频帧准备好了, 才进行编码.
                 */
                if (!isFrameReady()) { // Frame is not ready, wait
                    // Logged once per skipped pass; the loop then applies changes and decodes
                    // again.
                    Log.e(TAG, "frame is not available---->");
                    continue;
                }

                // Checked after isFrameReady has called resetFrameInvalid, so a frame skipped here
                // to hold the main video's rate is never drawn; frameCount does not advance.
                if(this.useMainVideoPts && !fpsRateController.shouldEncode(videoPTS)){
                    continue;
                }

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                GLES20.glEnable(GLES20.GL_BLEND);
                // Premultiplied-alpha blending in list order puts the filtered main video at the
                // bottom, with later sprites over it.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                for (ISprite sprite : activeSprites) {
                    sprite.draw();
                }
                GLES20.glDisable(GLES20.GL_BLEND);

                mainSprite.isEndofFile();
                // Collects the output of frames already submitted; this frame reaches the encoder
                // at swapBuffers below.
                encoder.drain();

                frameCount++;
                if(useMainVideoPts){
                    // Decoder microseconds times 1000 give the surface time in nanoseconds.
                    encoderSurface.setPresentationTime(videoPTS * 1000);
                }else{
                    // The float rate is kept: at 29.97 frame 30 is stamped 30 * 1000000 / 29.97 =
                    // 1001001 microseconds. A rate of 0 falls back to 25.
                    if (frameRate != 0) {
                        videoPTS = (long) (frameCount * 1000000.0 / frameRate);
                    } else {
                        videoPTS = frameCount * 1000000L / 25;
                    }
                    encoderSurface.setPresentationTime(videoPTS*1000);
                }

                encoderSurface.swapBuffers();
                // Progress uses the same microsecond timestamp.
                sendProgressMessage(videoPTS);
            }
            // Only a natural end of the main video gets here with running still true.
            if (running) encoder.drain();

            // Cleared before teardown, so a release call arriving from now on returns at once
            // without waiting for finished.
            running = false;

            //正常停止
            if (encoder != null) {
                // Teardown order: the encoder, then the pending, removed and active sprites, then
                // the encoder surface, and finally the EGL core they all used.
                encoder.stop();
                encoder.release();
            }

            if (pendingSprites.size() > 0) {
                for (int i = pendingSprites.size() - 1; i >= 0; i--) {
                    pendingSprites.get(i).release();
                    pendingSprites.remove(i);
                }
                pendingSprites.clear();
            }

            if (removedSprites.size() > 0) {
                for (int i = removedSprites.size() - 1; i >= 0; i--) {
                    removedSprites.get(i).release();
                    removedSprites.remove(i);
                }
                removedSprites.clear();
            }

            if (activeSprites.size() > 0) {
                for (int i = activeSprites.size() - 1; i >= 0; i--) {
                    activeSprites.get(i).release();
                    activeSprites.remove(i);
                }

                activeSprites.clear();
            }
            if (encoderSurface != null) {
                encoderSurface.release();
                encoderSurface= null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            sendCompletedMessage();

            // Set after the completion message; signalReady then wakes any waiter in
            // awaitFinished.
            finished = true;
            signalReady();
        } catch (Exception e) {
            // What was made is released and the output removed; the completion message then tells
            // the caller, who looks for the output, that the run failed.
            if (encoder != null) encoder.release();
            for (ISprite sprite : activeSprites) sprite.release();
            if (encoderSurface != null) encoderSurface.release();
            if (eglCore != null) eglCore.release();
            new File(outputPath).delete();
            running = false;
            sendCompletedMessage();
            finished = true;
            signalReady();
            e.printStackTrace();
            Log.e(TAG, "MediaPool run is error!!!");
        }
    }



    /**
     * null until run has built the main sprite, which is done by the time a successful
     * startMediaPool returns.
     */
    public VideoFilterSprite getMainVideoFilterSprite(){
        return mainSprite;
    }

    /**
     * Empty or paused refuses. ALL_VIDEO_READY needs every active sprite to have a frame,
     * FIRST_VIDEO_READY checks the main sprite at index 0, ANYONE_VIDEO_READY needs any
     * VideoSprite (the main one counts), and AUTO_FLUSH checks nothing. On true, resetFrameInvalid
     * runs on all video sprites, and twice on filter sprites.
     */
    private boolean isFrameReady() {
        if (activeSprites.isEmpty()) {
            return false;
        }
        if (paused) {   // 暂停时直接return false
            return false;
        }

        boolean available;
        synchronized (this) {
            if (updateMode == MediaPoolUpdateMode.ALL_VIDEO_READY) {
                for (ISprite sprite : activeSprites) {
                    available = sprite.getFrameAvailable();
                    if (!available) return false;
                }
            } else if (updateMode == MediaPoolUpdateMode.FIRST_VIDEO_READY) {
                ISprite sprite0 = activeSprites.get(0);
                if (sprite0 instanceof VideoSprite) {
                    if (!sprite0.getFrameAvailable()) return false;
                }
            } else if (updateMode == MediaPoolUpdateMode.ANYONE_VIDEO_READY) {
                boolean anyAvailable = false;
                for (ISprite sprite : activeSprites) {
                    if (sprite instanceof VideoSprite) {
                        if (sprite.getFrameAvailable()) {
                            anyAvailable = true;
                            break;
                        }
                    }
                }
                if (!anyAvailable) return false;
            } else if (updateMode == MediaPoolUpdateMode.AUTO_FLUSH) {

            }
        }

        for (ISprite sprite : activeSprites) {
            if (sprite instanceof VideoSprite) {
                VideoSprite videoSprite = (VideoSprite) sprite;
                videoSprite.resetFrameInvalid();
            }
        }


        for (ISprite sprite : activeSprites) {
            if (sprite instanceof VideoFilterSprite) {
                VideoFilterSprite videoFilterSprite = (VideoFilterSprite) sprite;
                videoFilterSprite.resetFrameInvalid();
            }
        }
        return true;
    }

    /**
     * 首先移动pending Sprites 到 active sprites中去。
     * 清空 remove sprites中的所有等待删除Sprite
     */
    private void applySpriteChanges() {
        // init runs here because only the render thread has the GL context; a sprite already
        // active is not added again.
        synchronized (pendingSprites) {
            if (pendingSprites.size() > 0) {
                for (int i = 0; i < pendingSprites.size(); i++) {
                    ISprite sprite = pendingSprites.get(i);
                    sprite.init();
                    sprite.setViewPort(mWidth, mHeight);
                    if (!activeSprites.contains(sprite)) {
                        activeSprites.add(sprite);
                    }
                }

                pendingSprites.clear();
            }
        }

        synchronized (removedSprites) {
            if (removedSprites.size() > 0) {
                // Walking backward keeps the lower entries in place as each is removed by index;
                // release runs on the render thread.
                for (int i = removedSprites.size() - 1; i >= 0; i--) {
                    ISprite sprite = removedSprites.get(i);
                    if (activeSprites.contains(sprite))
                        activeSprites.remove(sprite);
                    sprite.release();

                    removedSprites.remove(i);
                }
                removedSprites.clear();
            }
        }
    }

    /**
     * release and releaseMediaPool take the same steps.
     */
    public void release() {
        // Clearing running makes the render loop exit at its next check, skipping the final
        // encoder drain; the wait lasts until the render thread has torn down.
        if (running) {
            running = false;
            awaitFinished();
        }
        running = false;
    }

    @Override
    public void releaseMediaPool() {
        if (running) {
            running = false;
            awaitFinished();
        }
        running = false;
    }

    @Override
    public void removeSprite(ISprite sprite) {
        // There is no setWillRelease call here, so a removed video sprite is still decoded and
        // drawn until the next applySpriteChanges takes it out.
        synchronized (removedSprites) {
            removedSprites.add(sprite);
        }
    }

    @Override
    public BitmapSprite obtainBitmapSprite(Bitmap bitmap) {
        // Queued at the output size; waitInit returns once the render thread has initialized the
        // sprite.
        BitmapSprite sprite = new BitmapSprite(bitmap, mWidth, mHeight);
        synchronized (pendingSprites) {
            pendingSprites.add(sprite);
        }
        sprite.waitInit();
        return sprite;
    }

    @Override
    public ViewSprite obtainViewSprite() {
        ViewSprite sprite = new ViewSprite(mWidth,mHeight);
        synchronized (pendingSprites) {
            pendingSprites.add(sprite);
        }
        sprite.waitInit();
        return sprite;
    }

    /**
     * width and height are the added video's size; the sprite is removed once it reaches its end.
     */
    public VideoSprite obtainVideoSprite(String path, int width, int height) {
        VideoSprite sprite = new VideoSprite(null, path, width, height, mWidth, mHeight);
        synchronized (pendingSprites) {
            pendingSprites.add(sprite);
        }
        sprite.waitInit();
        return sprite;
    }

    /**
     * The filter given here applies to this sprite only, apart from the main video's filter.
     */
    public VideoFilterSprite obtainVideoFilterSprite(String path, int width, int height, GPUImageFilter filter) {
        VideoFilterSprite sprite = new VideoFilterSprite(null, path, width, height, mWidth, mHeight, filter);
        synchronized (pendingSprites) {
            pendingSprites.add(sprite);
        }
        sprite.waitInit();
        return sprite;
    }


    /**
     * 设置在进行混合的时候, 多少个视频返回时才进行混合。
     * <p>
     * ALL_VIDEO_READY, (默认值.)<br>
     *     只有所有的Sprite都返回, 才进行画面混合.<br>
     * FIRST_VIDEO_READY:<br>
     *     只有第一个视频返回才进行混合.<br>
     * ANYONE_VIDEO_READY:<br>
     *     任意一个视频返回就进行混合.<br>
     * AUTO_FLUSH:<br>
     *     不等待视频返回.<br>
     * <p>
     * updateFps 在此类中不使用.
     * @param mode mode
     * @param updateFps fps
     */
    @Override
    public void setUpdateMode(MediaPoolUpdateMode mode, int updateFps) {
        // The stored mode is read by the next isFrameReady call.
        synchronized (this) {
            updateMode = mode;
        }
    }


    /**
     * 设置MediaPool刷新模式, 这里是指定主视频的帧率进行控制,
     *    设置为true, 那么以主视频的帧率进行控制, 编码时的帧率也为主视频帧率刷新时的帧率.
     *    设置为false, 那么编码时的帧率为 主视频信息里的帧率值.
     */
    public void setUseMainVideoPts(boolean useMainVideoPts) {
        // Refused while running, so call it before startMediaPool.
        if(running){
            Log.e(TAG,"set use main Video pts ERROR!!!, mediapool is using...");
        }else{
            this.useMainVideoPts = useMainVideoPts;
        }
    }

    @Override
    public void startMediaPool() {
        // Each call made while not running starts a new render thread, and the call returns when
        // run signals.
        if (!running) {
            Thread rThread = new Thread(this);
            rThread.start();
            awaitReady();
        }
    }
}
