/*
 * Decodes a main video, blends it with sprites added while it runs, and encodes the result to a
 * file on its own thread. startMediaPool starts a thread on run() and blocks on lock until run
 * calls signalReady, which happens once the encoder, EGL surface and main sprite are set up, or
 * once setup is refused. Each loop pass applies queued sprite additions and removals, decodes the
 * next frame of every video sprite, and asks isFrameReady whether to encode under the update mode.
 * When it may encode, it draws all active sprites, stamps a presentation time and swaps the frame
 * into the encoder. The obtain methods queue a sprite in pendingSprites and wait until the render
 * thread has run its init, while release and releaseMediaPool stop the loop and wait for run to
 * set finished.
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

public class MediaPoolVideoExecute extends MediaPool implements Runnable {
    private final static String TAG = "MediaPoolVideoExecute";
    private final String videoPath;
    private final String outputPath;
    /**
     * Probed once in the constructor; its rotation and codec size give outWidth and outHeight, and
     * run refuses to start when its bitrate, width or height is zero.
     */
    private BoxMediaInfo mediaInfo;
    /**
     * Display size of the source, passed to the main VideoSprite as its video size; mWidth and
     * mHeight are the encoded size.
     */
    private int outWidth;
    private int outHeight;
    /**
     * Monitor for both the ready and finished waits; signalReady's notifyAll wakes both kinds of
     * waiter, and each rechecks its own flag.
     */
    private final Object lock = new Object();
    /**
     * Never set back to false in this class, so once a run has signalled, later awaitReady calls
     * return at once.
     */
    private volatile boolean ready = false;
    /** Set once the render thread has torn down, ending normally or on an error. */
    private volatile boolean finished = false;

    private EglCore eglCore;
    private VideoEncoder encoder = null;
    private EncoderSurface encoderSurface = null;

    /**
     * Set true by the render thread only after setup succeeds; cleared by release or
     * releaseMediaPool to end the loop, and by run at teardown. startMediaPool and
     * setUseMainVideoPts read it to refuse a second start or a late setting.
     */
    private volatile boolean running = false;
    private VideoSprite mainSprite;
    private ArrayList<ISprite> activeSprites;//当前使用的Sprite都放在这里.
    /**
     * Sprites queued by removeSprite from any thread; applySpriteChanges takes them out of
     * activeSprites and releases them on the render thread, holding this list's own monitor.
     */
    private ArrayList<ISprite> removedSprites;
    /**
     * Guarded by its own monitor, since the obtain methods add from caller threads while
     * applySpriteChanges drains it on the render thread.
     */
    private ArrayList<ISprite> pendingSprites; //框架代码 添加Sprite时的缓冲区
    private int bitRate = 0;
    private int frameRate = 25; // n frame per second, use to write pts

    private int frameCount = 0;//编码总帧数, 用于写入到pts里.
    /**
     * When true, the main decoder's pts become the output timestamps and FrameRateController may
     * skip frames; it can only change while not running.
     */
    private boolean useMainVideoPts = false;
    /**
     * Read in isFrameReady and written in setUpdateMode, both under this object's monitor.
     */
    private MediaPoolUpdateMode updateMode = MediaPoolUpdateMode.ALL_VIDEO_READY;
    /**
     * Only compared with frameRate to log a warning; nothing else reads it.
     */
    private int updateFps = 0;

    /**
     * 和 {@link #setUseMainVideoPts(boolean)}配套使用, 可以根据视频的实际帧率来输出视频.
     * 当设置为true时, 输出帧率和主视频帧率相同, 否则和设置的fps相同
     *
     * @param ctx       上下文
     * @param mainVPath 视频本地路径
     * @param dstWidth  输出Surface, 也就是最终编码输出的视频宽度
     * @param dstHeight 输出Surface, 也就是最终编码输出的视频高度
     * @param fps       帧率. 当和 {@link #setUseMainVideoPts(boolean)}方法结合使用时以视频实际帧率为准.
     * @param bitrate   码率
     * @param dstpath   保存路径
     */
    public MediaPoolVideoExecute(Context ctx, String mainVPath, int dstWidth, int dstHeight, int fps, int bitrate, String dstpath) {
        super(ctx, dstWidth, dstHeight);

        this.videoPath = mainVPath;

        activeSprites = new ArrayList<>();
        removedSprites = new ArrayList<>();
        pendingSprites = new ArrayList<>();

        mediaInfo = new BoxMediaInfo(this.videoPath);
        // Runs on the constructing thread, before any start; a bad file is not rejected here but
        // makes run return early.
        mediaInfo.prepare();

        // A 1920x1080 stream tagged 90 degrees gives outWidth 1080 and outHeight 1920.
        if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
            this.outWidth = mediaInfo.vCodecHeight;
            this.outHeight = mediaInfo.vCodecWidth;
        } else {
            this.outWidth = mediaInfo.vCodecWidth;
            this.outHeight = mediaInfo.vCodecHeight;
        }
        this.frameRate = fps;
        this.bitRate = bitrate;
        this.outputPath = dstpath;
    }


    /**
     * Blocks the startMediaPool caller until ready; an interrupt is swallowed and the loop waits
     * again, so it cannot end the wait.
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
     * Reached only when running was true; run sets finished on both its normal and its error
     * teardown, and its early returns happen before running is set.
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

    /**
     * Same steps as release; either may be used to stop encoding.
     */
    @Override
    public void releaseMediaPool() {
        // Clearing running makes the render loop exit at its next check, and that exit skips the
        // final encoder drain; the wait lasts until the render thread has torn down.
        if (running) {
            running = false;
            awaitFinished();
        }
        running = false;
    }

    @Override
    public void run() {
        // Nothing is created when a path is missing or the media info reports a zero bitrate or
        // size; the startMediaPool caller is still let go.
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
            // The encoder gets the output size mWidth by mHeight and the source frame rate cut to
            // an int, not the fps argument; 29.97 becomes 29.
            encoder.prepare(mWidth, mHeight, bitRate, (int)mediaInfo.vFrameRate, this.outputPath);

            eglCore = new EglCore(null, 1);
            // MediaCodec hands out its input surface only between configure and start, so
            // encoder.start comes after this.
            Surface surface = encoder.mediaCodec.createInputSurface();
            encoderSurface = new EncoderSurface(eglCore, surface,false);
            // The GL context is current on this thread from here on; every sprite init, draw and
            // GL call below relies on running on this thread.
            encoderSurface.makeCurrent();
            mainSprite = new VideoSprite(null,this.videoPath, outWidth, outHeight,mWidth,mHeight);
            mainSprite.init();
            mainSprite.setViewPort(mWidth, mHeight);
            mainSprite.setLogID("MainVideo ");
            // The main sprite is index 0 of activeSprites, the one FIRST_VIDEO_READY checks.
            activeSprites.add(mainSprite);
            encoder.start();//mediacodec 需要启动.
            // Set before signalReady, so once startMediaPool returns, a release call sees running
            // and waits for teardown.
            running  = true;

            signalReady();

            GLES20.glViewport(0, 0, mWidth, mHeight);

            // Microseconds; multiplied by 1000 where it becomes the surface presentation time.
            long videoPTS = 0;
            FrameRateController fpsRateController=new FrameRateController("MediaPoolVideoExecute");
            while (!mainSprite.isEndofFile() && running) { // Video
                // Changes are applied here and again after the main decode, so a sprite queued
                // while the main decoder blocks is initialized before the other sprites are
                // decoded.
                applySpriteChanges();

                if (!mainSprite.getFrameAvailable()) {
                    // Feeds and drains until the decoder yields a frame (pts >= 0), then waits for
                    // its texture update. A sprite marked for release, or at end of file, breaks
                    // out, so neither can hold this wait. videoPTS keeps the main frame time for
                    // useMainVideoPts.
                    while (true) {
                        mainSprite.feedDecoder();
                        videoPTS = mainSprite.drainDecoder();
                        if (videoPTS >= 0) {
                            mainSprite.awaitFrameAvailable();
                            break;
                        }
                        if (mainSprite.isWillRelease() || mainSprite.isEndofFile()) {
                            break;
                        }
                    }
                }

                applySpriteChanges();
                // Each other video sprite is decoded up to its next frame the same way; bitmap and
                // view sprites need no decoding. An added video that has ended is removed, so the
                // others go on being encoded.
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
                                if (videoSprite.isWillRelease()) {
                                    break;
                                }
                                if (videoSprite.isEndofFile()) {
                                    // removeSprite only queues the sprite and marks it for
                                    // release, so activeSprites is not changed while this for-each
                                    // walks it; the main sprite is never removed here.
                                    if (videoSprite != mainSprite) removeSprite(videoSprite);
                                    break;
                                }
                            }
                        }
                    }

                    // VideoFilterSprite extends VideoSprite, so a filter sprite has already been
                    // through the block above before reaching this one.
                    if (sprite instanceof VideoFilterSprite) {
                        VideoFilterSprite videoFilterSprite = (VideoFilterSprite) sprite;

                        if (!videoFilterSprite.getFrameAvailable()) {
                            while (true) {
                                videoFilterSprite.feedDecoder();
                                if (videoFilterSprite.drainDecoder() >= 0) {
                                    videoFilterSprite.awaitFrameAvailable();
                                    break;
                                }
                                if (videoFilterSprite.isWillRelease() || videoFilterSprite.isEndofFile()) {
                                    break;
                                }
                            }
                        }
                    }

                }

                /**
                 * 需要的视频帧准备好了, 才进行编码.
                 */
                if (!isFrameReady()|| (useMainVideoPts&& !fpsRateController.shouldEncode(videoPTS) ) ) { // Frame is not ready, wait
                    continue;
                    //以主视频的帧率进行控制.
                }

                // A transparent clear, then premultiplied-alpha blending draws the sprites in list
                // order, so the main video is at the bottom and each later-added sprite covers the
                // ones before it.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                for (ISprite sprite : activeSprites) {
                    sprite.draw();
                }
                GLES20.glDisable(GLES20.GL_BLEND);

                mainSprite.isEndofFile();
                // Called before this frame's swapBuffers, so it collects output from frames
                // already submitted; the frame drawn above reaches the encoder only at the swap.
                encoder.drain();

                frameCount++;
                if(useMainVideoPts){
                    encoderSurface.setPresentationTime(videoPTS * 1000);
                }else{
                    if (frameRate != 0) {
                        // Integer math in microseconds, counting from 1: at 25 fps frame 1 is
                        // stamped 40000 and frame 50 is stamped 2000000; at 30 fps frame 1 is
                        // stamped 33333.
                        videoPTS = frameCount * 1000000L / frameRate;
                    } else {
                        // An fps of 0 falls back to 25 rather than dividing by zero.
                        videoPTS = frameCount * 1000000L / 25;
                    }
                    encoderSurface.setPresentationTime(videoPTS*1000);
                }
                encoderSurface.swapBuffers();
                // Progress is reported in the same microseconds as the timestamp.
                sendProgressMessage(videoPTS);
            }

            // This drain runs only when the loop ended because the main video reached its end.
            if (running) encoder.drain();

            //正常停止
            if (encoder != null) {
                // Teardown order: the encoder, then the queued, removed and active sprites (the
                // main sprite among them), then the encoder surface, and the EGL core last, after
                // everything that used its context.
                encoder.stop();
                encoder.release();
            }

            // Sprites still pending never had init run but are released too; each list is emptied
            // backward by index.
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
            running = false;

            sendCompletedMessage();

            // finished is set after the completion message, and signalReady's notifyAll then wakes
            // a release call waiting in awaitFinished.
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
     * Decides whether this pass encodes. With nothing active or while paused it refuses.
     * ALL_VIDEO_READY needs every active sprite, bitmap and view sprites included, to report a
     * frame. FIRST_VIDEO_READY checks index 0 only if it is a VideoSprite, ANYONE_VIDEO_READY
     * needs one VideoSprite with a frame, and AUTO_FLUSH checks nothing. Example: the main video
     * and one added video in ANYONE_VIDEO_READY, with only the main frame ready, give true. On
     * true, resetFrameInvalid runs on every video sprite, and twice on filter sprites since they
     * are also VideoSprites.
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
        // Holds the list's monitor so caller threads cannot add while it is drained; init runs
        // here because the render thread holds the GL context, and a sprite already active is not
        // added a second time.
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
                // Walking backward keeps the lower indices valid as each entry is removed by
                // index; release also runs on the render thread.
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

    @Override
    public void removeSprite(ISprite sprite) {
        // A null sprite is ignored. setWillRelease takes effect at once, so the decode loops in
        // run stop waiting on the sprite; it leaves activeSprites and is released at the next
        // applySpriteChanges.
        if (sprite != null) {
            sprite.setWillRelease();

            synchronized (removedSprites) {
                removedSprites.add(sprite);
            }
        }
    }

    @Override
    public BitmapSprite obtainBitmapSprite(Bitmap bitmap) {
        // Built with the output size and queued; waitInit returns after the render thread inits
        // the sprite in applySpriteChanges, so the call blocks until the loop next reaches that
        // point.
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
     * width and height are the added video's size; once active, the sprite is decoded each pass
     * like the main one and is removed when it reaches its end.
     */
    public VideoSprite obtainVideoSprite(String path, int width, int height) {
        VideoSprite sprite = new VideoSprite(null, path, width, height, mWidth, mHeight);
        synchronized (pendingSprites) {
            pendingSprites.add(sprite);
        }
        sprite.waitInit();
        return sprite;
    }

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
     * 当updateFps和初始化时的fps不同时, 只打印警告, 设置不生效.
     * @param mode mode
     * @param updateFps fps
     */
    @Override
    public void setUpdateMode(MediaPoolUpdateMode mode, int updateFps) {
        // The mode applies whether or not the warning is logged; updateFps changes no timing.
        synchronized (this) {
            updateMode = mode;
            this.updateFps = updateFps;
            if(this.frameRate!=this.updateFps){
                Log.w(TAG,"set update mode  fps is:"+updateFps +"but init frame rate is:"+this.frameRate +" setting not used");
            }
        }
    }


    /**
     * 设置MediaPool刷新模式, 这里是指定主视频的帧率进行控制,
     *    设置为true, 那么以主视频的帧率进行控制, 编码时的帧率也为主视频帧率刷新时的帧率.
     *    设置为false, 那么编码时的帧率为 初始化mediapool时的fps值..
     */
    public void setUseMainVideoPts(boolean useMainVideoPts) {
        // A change while running is refused with a log, so set it before startMediaPool.
        if(running){
            Log.e(TAG,"set use main Video pts ERROR!!!, mediapool is using...");
        }else{
            this.useMainVideoPts = useMainVideoPts;
        }
    }

    @Override
    public void startMediaPool() {
        // Each call made while not running starts a new render thread and returns once it signals;
        // if setup was refused, running stays false.
        if (!running) {
            Thread rThread = new Thread(this);
            rThread.start();
            awaitReady();
        }
    }


    /**
     * Stops the loop and blocks until the render thread has torn down; with running false it
     * returns at once.
     */
    public void release() {
        if (running) {
            running = false;
            awaitFinished();
        }
        running = false;
    }
}
