package com.norvetro.make;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lansongeditordemo.FFmpegRunTools;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.norvetro.BaseFullActivity;
import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.FrameFace;
import com.norvetro.been.RecodeBeen;
import com.norvetro.been.Role;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.AudioRecordUtils;
import com.norvetro.utils.Logg;
import com.norvetro.utils.PicUtils;
import com.norvetro.utils.ThreadPool;
import com.norvetro.widget.CircleProgressView;
import com.norvetro.widget.LyricView;
import com.norvetro.widget.st.Accelerometer;
import com.norvetro.widget.videoview.TZVideoView;
import com.sensetime.stmobileapi.STMobile106;
import com.sensetime.stmobileapi.STMobileMultiTrack106;
import com.sensetime.stmobileapi.STUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ixbetro.lib.utils.FileUtils;
import ixbetro.lib.utils.TimerMeter;

/**
 * 视频录制段
 */
public class FilmingActivity_test extends BaseFullActivity {
    private static final String TAG = "FilmingActivity_test";
    /**
     * Message what codes for mhandler, posted by the tracking loop, the worker tasks, the ffmpeg
     * progress listener and the stop path; START_VIDEO_COMPOSE is also the event type that
     * SaveFace posts through EventBus.
     */
    public static final int VIDEO_FRAME_FAIL = -1;
    public static final int VIDEO_FRAME_SUCCESS = 0;
    public static final int UPDATE_INDEX = 1;
    public static final int COMPLET_ALL = 2;
    public static final int FINAL_FAIL = 3;
    public static final int NO_FACE = 4;
    public static final int START_VIDEO_COMPOSE = 5;
    public static final int START_VIDEO_COMPOSE2 = 6;
    public static final int HAVE_FACE = 7;
    public static final int NO_FACE_AT_TIME = 8;
    public static final int START_VIDEO_COMPOSE3 = 9;
    public static final int START_VIDEO_COMPOSE1 = 10;
    public static final int START_VIDEO_COMPOSE4 = 11;

    // view
    private Context context = this;
    protected SurfaceHolder mSurfaceHolder = null;
    private FrameLayout record_framelayout;
    private LyricView audio_lrc;
    private SurfaceView mSurfaceview;
    private ImageView face_view;
    private ImageView contrl_bt;
    /**
     * Its maximum is set in initVoiceRecorder to ten steps per whole second of video, and the
     * recorder listener moves it.
     */
    CircleProgressView circle_progress;
    private ImageView timer;
    /**
     * Created only in videohcDialog, and only while isOnWindow is true, so the progress cases
     * check it for null before they touch it.
     */
    private ProgressDialog dialog;
    /**
     * Holding this button down mutes the reference video; it is made unclickable whenever
     * recording is paused.
     */
    Button bt_hold_on;
    Button bt_pause;
    private ImageView iv_click_3_sec_camera;
    private ImageView iv_is_screen_text;
    private TextView is_screen_text;
    TZVideoView mtzvideo_view;

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_FRAME_FAIL:
                    dialog.dismiss();
                    showToast("视频初始化失败,请重试", Gravity.TOP);
                    finish();
                    break;
                case VIDEO_FRAME_SUCCESS:
                    dialog.dismiss();
                    break;
                // The meaning of this code depends on Scene_Status. The tracking loop sends it for
                // every captured frame while Scene_Status is still 0, so nothing changes then. In
                // face compose, each message adds one to face_compose_count: with lenth 200, the
                // 50th message shows 50 / 200 * 80 = 20%.
                case UPDATE_INDEX:
                    if (Scene_Status == 1) {
                        face_compose_count += 1.0F;
                        float percentage = face_compose_count / lenth * 80.0F;
                        if (dialog != null) {
                            dialog.setMessage("正在合成视频..." + String.valueOf((int) percentage) + "%");
                        }
                    } else if (Scene_Status == 2) {
                        // The ffmpeg percent is mapped into 80 to 98: percent 50 gives 50 / 100 *
                        // 18 = 9, shown as 89%.
                        float current = msg.arg1;
                        float percentage = current / 100.0F * 18.0F;
                        if (dialog != null) {
                            Logg.e("正在合成视频...", "" + ((int) percentage + 80));
                            dialog.setMessage("正在合成视频..." + String.valueOf((int) percentage + 80) + "%");
                        }
                    } else if (Scene_Status == 3) {
                        // The audio merge percent is mapped into 98 to 100: percent 50 gives 1,
                        // shown as 99%.
                        float current = msg.arg1;
                        float percentage = current / 100.0F * 2.0F;
                        if (dialog != null) {
                            Logg.e("正在合成音频...", "" + ((int) percentage + 98));
                            dialog.setMessage("正在合成音频..." + String.valueOf((int) percentage + 98) + "%");
                            if (90.0F + percentage >= 100.0F) {
                                dialog.dismiss();
                            }
                        }
                    }
                    break;
                case COMPLET_ALL:
                    isRunning = false;
                    Logg.e("FilmingActivity_testdebug", "FilmingActivity_test******合成完成*****");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Passes the frame rate, frame count, entry and the final file that has the
                    // voice; whatever result comes back, onActivityResult finishes this activity.
                    startActivityForResult(new Intent(context, VideoYlActivity.class)
                            .putExtra("fps", fps)
                            .putExtra("video_type", "ChangeFaceVideo")
                            .putExtra("length", lenth)
                            .putExtra("yp", yp).putExtra("path", path_uservoice), 0);
                    break;
                case FINAL_FAIL:
                    Logg.e("FilmingActivity_testdebug", "FilmingActivity_test******合成失败*****");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showToast("视频合成失败", Gravity.TOP, FilmingActivity_test.this);
                    break;
                // Sent when a frame taken during recording has no face. Playback and the voice
                // recorder pause and the buttons switch to the paused look, so the user has to tap
                // bt_pause again once a face is back.
                case NO_FACE:
                    hasFace = false;
                    face_view.setVisibility(View.VISIBLE);
                    mtzvideo_view.setPause();
                    isRunning = false;
                    bt_hold_on.setBackgroundResource(R.drawable.mic_holdon_falsetouch);
                    bt_hold_on.setClickable(false);
                    bt_pause.setBackgroundResource(R.drawable.recorder_go_start);
                    tv_pause.setText("点击开始");
                    mRecordUtils.pauseRecord();
                    break;
                // Sent by the tracking loop after lenth frames have been queued; here the recorder
                // is stopped with false, while START_VIDEO_COMPOSE1 and onLeftClick pass true.
                case START_VIDEO_COMPOSE:
                    Logg.e("FilmingActivity_testdebug", "FilmingActivity_test******开始合成音频*****");
                    if (mtzvideo_view != null) {
                    }
                    isRunning = false;
                    Logg.e("3音频录制", "结束" + peoplevoicepath);
                    mRecordUtils.stopRecord(false);
                    break;
                case START_VIDEO_COMPOSE2:
                    // A new pool is built only after the previous one has been cleared. This pool
                    // reports START_VIDEO_COMPOSE3, which starts hbsp. ReplaceFaceRun reads the
                    // frame index from each RecodeBeen, not from its list position i.
                    if (pool == null) {
                        Scene_Status = 1;
                        pool = ThreadPool.getThreadPool(3, mhandler, START_VIDEO_COMPOSE3);
                        for (int i = 0; i < face_al.size(); i++) {
                            RecodeBeen been = face_al.get(i);
                            pool.addTask(new ReplaceFaceRun(been, i));
                        }
                    }
                    stopPool(false);
                    break;
                // HAVE_FACE and NO_FACE_AT_TIME arrive for every tracked frame, recording or not,
                // and only set hasFace and the hint overlay; taps on contrl_bt are ignored while
                // that overlay is shown.
                case HAVE_FACE:
                    hasFace = true;
                    face_view.setVisibility(View.GONE);
                    break;
                case NO_FACE_AT_TIME:
                    hasFace = false;
                    face_view.setVisibility(View.VISIBLE);
                    break;
                case START_VIDEO_COMPOSE3:
                    Logg.e("开始ffmpeg", "START_VIDEO_COMPOSE3");
                    hbsp();
                    break;
                // Stops before the video ends: playback pauses, the recorder is stopped with true
                // and then told to complete.
                case START_VIDEO_COMPOSE1:
                    isRunning = false;
                    mtzvideo_view.setPause();
                    Logg.e("3音频录制提前", "结束" + peoplevoicepath);
                    mRecordUtils.stopRecord(true);
                    mRecordUtils.onComplete();
                    break;
                // msg.obj carries a voice file path that replaces the default peoplevoicepath;
                // hbsp later reads that field when it picks the audio source.
                case START_VIDEO_COMPOSE4:
                    Logg.e("FilmingActivity_testdebug", "FilmingActivity_test******音频已完成 开始视频逻辑*****");
                    peoplevoicepath = (String) msg.obj;
                    videohcDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered in initUI for the AY_CLOSE_RECEIVER_FLAG action and unregistered in onDestroy.
     */
    private CloseReceiver br;

    // data
    private YpEntry yp;//记录yp数据
    private Role role_data;
    /**
     * Countdown value: reset to 4 when the meter starts and decremented on each tick, so the ticks
     * show the images for 3, 2 and 1.
     */
    private int second = 4;
    private String videopath;//视频路径
    private int roleIndex = 0;
    private String lrc;//歌词
    private String voice;//配音
    /**
     * Keyed by the same frame number used in the NNNN.jpeg names; a frame with no entry is copied
     * unchanged instead of getting a face.
     */
    private Map<Integer, FrameFace> faceMap;//帧数于需要更换人脸的映射
    private String image_path;//原视频对应的帧存储路径
    private String hair_path;//最终使用的头发图片
    private String new_image_path;//被合成好人脸的存放路径
    private int fps = 0;//视频帧数
    /**
     * Used as the total number of frames: it is compared with Controlframe_Count, drives the
     * compose percentage, and lenth / fps gives whole seconds.
     */
    private int lenth = 0;//视频总长度
    /**
     * Holds the capture pool while recording and then the face replacement pool. stopPool clears
     * it on another thread, and START_VIDEO_COMPOSE2 builds a new one only when it is null.
     */
    private ThreadPool pool = null;
    private String path_uservoice;//带人声最终视频
    /**
     * Duration value returned by setUrl; the shown code only logs it.
     */
    private int msec = 0;
    /**
     * True from onStart until onPause; the progress dialog is only created while it is true.
     */
    private boolean isOnWindow;
    private Accelerometer acc;
    /**
     * Preview size requested in initCamera and passed to the tracker and the point rotations. The
     * buffers are width * height * 2 = 614400 bytes, more than the 460800 bytes a 640x480 NV21
     * frame takes.
     */
    final int PREVIEW_WIDTH = 640;
    final int PREVIEW_HEIGHT = 480;
    /**
     * Written by the preview callback and read by the tracking loop, both while locked on this
     * array; isNV21ready marks a frame not yet taken.
     */
    private byte[] nv21;
    private volatile boolean isNV21ready = false;
    private STMobileMultiTrack106 tracker = null;
    protected Camera mCamera = null;
    protected Camera.CameraInfo mCameraInfo = null;
    protected int mCameraInit = 0;//0=未初始化,1=初始化完成
    /**
     * Read by the tracking loop to choose the front camera direction handling, and stored with
     * every captured frame.
     */
    int CameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set in surfaceChanged to scale the rotated 480x640 preview to the surface size.
     */
    Matrix matrix = new Matrix();
    private Display currDisplay;
    /**
     * Cleared on the first release of bt_hold_on. hbsp uses the track's own audio only while it is
     * still true and all frames were captured.
     */
    boolean no_user_voice = true;//true = 当前没说话,false=当前说话了

    //录声
    AudioRecordUtils mRecordUtils;
    FFmpegRunTools ffmpeg_tools = new FFmpegRunTools();
    /**
     * Chooses how UPDATE_INDEX is shown and whether ffmpeg progress is forwarded;
     * START_VIDEO_COMPOSE2 sets it to 1, hbsp to 2 and hbyp to 3.
     */
    private int Scene_Status = 0;//0=未知场景,1=人脸合成,2=视频合成,3=配音合成
    private TimerMeter meter;

    String peoplevoicepath = "";//人声路径
    int voice_count = 0;
    TextView tv_hold_on;
    TextView tv_pause;
    private boolean hasFace;
    /**
     * Every click is ignored while the countdown is running.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!meter.isRun()) {
                switch (v.getId()) {
                    // Only the first tap, made while a face is visible, starts a session. It makes
                    // the capture pool, whose report code START_VIDEO_COMPOSE2 later starts face
                    // replacement, and it starts the lyrics and the countdown; recording itself
                    // starts in onTimerMeterEnd.
                    case R.id.contrl_bt:
                        if (!face_view.isShown()) {
                            record_framelayout.setVisibility(View.VISIBLE);//显示歌词
                            if (isFirstStart && !isRunning) {
                                isFirstStart = false;
                                pool = ThreadPool.getThreadPool(3, mhandler, START_VIDEO_COMPOSE2);
                                audio_lrc.setVisibility(View.VISIBLE);//显示歌词
                                audio_lrc.init(lrc);
                                audio_lrc.smoothScrollBy_init();
                                contrl_bt.setImageResource(R.drawable.ad_record_icon_red);
                                meter.start();
                                //显示暂停按钮
                                bt_hold_on.setVisibility(View.VISIBLE);
                                tv_hold_on.setVisibility(View.VISIBLE);
                                bt_pause.setVisibility(View.VISIBLE);
                                tv_pause.setVisibility(View.VISIBLE);
                                tv_pause.setText("暂停录制");

                            }
                        }
                        break;
                    // Acts only while a face is visible. If the recorder is not playing, the tap
                    // resumes by restarting the countdown, after lowering Controlframe_Count by
                    // one. If the recorder is playing, the tap pauses the video and the recorder.
                    case R.id.bt_pause:
                        if (hasFace) {
                            if (!isFirstStart && !mRecordUtils.isPlaying()) {
                                Controlframe_Count--;
//                                红色按钮
                                bt_pause.setBackgroundResource(R.drawable.recorder_go_stop);
                                tv_pause.setText("暂停录制");
                                bt_hold_on.setBackgroundResource(R.drawable.mic_holdon);
                                bt_hold_on.setClickable(true);
                                meter.start();
                            } else if (!isFirstStart && mRecordUtils.isPlaying()) {
                                isRunning = false;
                                mtzvideo_view.setPause();
//                                绿色按钮
                                bt_pause.setBackgroundResource(R.drawable.recorder_go_start);
                                tv_pause.setText("点击开始");
                                bt_hold_on.setBackgroundResource(R.drawable.mic_holdon_falsetouch);
                                bt_hold_on.setClickable(false);
                                showToast("已暂停录制!", Gravity.TOP);
                                mRecordUtils.pauseRecord();
                            }
                        }
                        break;
                    // Toggles the lyric view; the selected state of the label is the opposite of
                    // the lyrics being visible.
                    case R.id.is_screen_text:
                        if (isScreenText_flag) {
                            isScreenText_flag = false;
                            audio_lrc.setVisibility(View.INVISIBLE);
                            is_screen_text.setSelected(true);
                        } else {
                            isScreenText_flag = true;
                            audio_lrc.setVisibility(View.VISIBLE);
                            is_screen_text.setSelected(false);
                        }
                        break;
                }
            }
        }
    };
    private boolean isScreenText_flag = true;

    /**
     * Runs on the camera callback thread and only copies the frame into nv21; a newer frame
     * overwrites one the tracking loop has not taken yet.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {//拿视频帧回调
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (nv21) {

                System.arraycopy(data, 0, nv21, 0, data.length);
                isNV21ready = true;

            }
        }
    };
    /**
     * Number of frames queued while recording, which is also the 1-based index of the last one;
     * hbsp uses it as the number of frames to check when recording ended early.
     */
    int Controlframe_Count = 0;
    /**
     * True only while recording: set in onTimerMeterEnd and cleared by pause, no face, stop paths
     * and stopPool.
     */
    boolean isRunning = false;
    boolean exit_activity = false;
    boolean isFirstStart = true;
    /**
     * Filled from the recorder listener as whole seconds; hbsp compares it with lenth / fps.
     */
    private int mCurrentTime = 0;//已完成录制时长，s为单位
    /**
     * Frames finished in face compose, counted from UPDATE_INDEX while Scene_Status is 1.
     */
    float face_compose_count = 0.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filming_layout_test);

        // Entries are added from EventBus background threads and read by pool threads, so the list
        // is wrapped for synchronized access.
        face_al = Collections.synchronizedList(new ArrayList<RecodeBeen>());
        acc = new Accelerometer(this);
        acc.start();
        // Preview bytes are copied here by the camera callback, so the buffer must exist before
        // the camera opens.
        nv21 = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 2];

        // The tracker is created once per activity and may report up to 40 faces; the loop uses
        // only the first.
        if (tracker == null) {
            int config = STMobileMultiTrack106.ST_MOBILE_TRACKING_DEFAULT_CONFIG;

            tracker = new STMobileMultiTrack106(this, config);
            int max = 40;
            tracker.setMaxDetectableFaces(max);
        }

        // Registration lets onEventAsync receive the events that SaveFace posts.
        EventBus.getDefault().register(this);
        setTitleBarStyle(true, "", true);
        setRightIcon(R.drawable.pip_front_camera_icon, "");
        initUI();
        addEvent();

        // The tracking loop does nothing until the camera fills nv21, so it can start before the
        // surface exists.
        startLz();

        // Scenes 1 and 2 forward the same UPDATE_INDEX message; any other scene, including the
        // audio merge, drops the progress here.
        ffmpeg_tools.setOnProgessListener(new onVideoEditorProgressListener() {

            @Override
            public void onProgress(VideoEditor v, int percent) {
                switch (Scene_Status) {
                    case 1:
                        Message msg01 = new Message();
                        msg01.what = UPDATE_INDEX;
                        msg01.arg1 = percent;
                        mhandler.sendMessage(msg01);
                        break;
                    case 2:
                        Message msg02 = new Message();
                        msg02.what = UPDATE_INDEX;
                        msg02.arg1 = percent;
                        mhandler.sendMessage(msg02);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isOnWindow = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is released before the loop and the pool are stopped.
        mtzvideo_view.unregisterVideoView();
        // exit_activity ends the tracking loop, and stopPool(true) destroys the pool with
        // only_exit true. br was registered in initUI, acc started in onCreate.
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(acc);
        exit_activity = true;
        stopPool(true);
        if (meter != null) {
            meter.stop();
            meter = null;
        }
        EventBus.getDefault().unregister(this);
        unregisterReceiver(br);
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        // Back is ignored during the countdown. Otherwise playback and the voice recorder stop
        // and result 1 is returned.
        if (!meter.isRun()) {
            isRunning = false;
            if (mtzvideo_view != null && mtzvideo_view.isPlaying()) {
                mtzvideo_view.setPause();
            }
            mRecordUtils.stopRecord(true);
            setResult(1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {// 用户按物理返回键
        // The hardware back key takes the same path, so it is also ignored during the countdown.
        onLeftClick(null);
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        if (isRunning) {
            showToast("正在录制中,不能切换摄像头!", Gravity.TOP);
        } else {
            // Switching is refused while recording.
            if (CameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                CameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                setRightIcon(R.drawable.pip_rear_camera_icon, "");
            } else {
                CameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                setRightIcon(R.drawable.pip_front_camera_icon, "");
            }
            openCamera(CameraFacing);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initUI() {
        record_framelayout = (FrameLayout) findViewById(R.id.record_framelayout);
        iv_click_3_sec_camera = (ImageView) findViewById(R.id.iv_click_3_sec_camera);

        iv_is_screen_text = (ImageView) findViewById(R.id.iv_is_screen_text);
        is_screen_text = (TextView) findViewById(R.id.is_screen_text);

        currDisplay = getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
        br = new CloseReceiver();
        // The receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
        this.registerReceiver(br, filter);

        // get message from lastactivity 角色数据
        yp = (YpEntry) getIntent().getSerializableExtra("yp");
        fps = yp.getZs();
        lenth = yp.getLenth();
        Logg.e("FilmingActivity_testlenth", "FilmingActivity_testlenth=" + lenth);
        roleIndex = getIntent().getIntExtra("role", 0);
        role_data = (Role) getIntent().getSerializableExtra("role_data");
        image_path = getIntent().getStringExtra("image_path");
        hair_path = getIntent().getStringExtra("hair_path");
        new_image_path = getIntent().getStringExtra("new_image_path");
        // roleIndex picks the role entry whose lyric and face map are used.
        lrc = yp.getList().get(roleIndex).getLyric();
        faceMap = yp.getList().get(roleIndex).getMap();

        // The reference video is expected at cache/<url>.mp4 under the app folder.
        videopath = getDirPath() + "/cache/" + yp.getUrl() + ".mp4";
        mSurfaceview = (SurfaceView) findViewById(R.id.surfaceview_camera);
        mSurfaceHolder = mSurfaceview.getHolder();
        mSurfaceHolder.setFixedSize(currDisplay.getWidth(), currDisplay.getHeight());
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceCreated opens the camera, surfaceChanged sets the matrix and reapplies the
        // parameters, and surfaceDestroyed releases the camera and resets mCameraInit so onResume
        // does not reopen it before the surface exists.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // Width is divided by the preview height because the preview is turned to
                // portrait: a 1080x1920 surface gives 1080 / 480 = 2.25 and 1920 / 640 = 3.0.
                matrix.setScale((float) width / PREVIEW_HEIGHT, (float) height / PREVIEW_WIDTH);
                initCamera();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mCamera = null;
                openCamera(CameraFacing);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logg.i(TAG, "FilmingActivity_testSurfaceHolder.Callback?Surface Destroyed");
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
                mCameraInit = 0;
            }
        });
        audio_lrc = (LyricView) findViewById(R.id.audio_lrc);
        contrl_bt = (ImageView) findViewById(R.id.contrl_bt);
        timer = (ImageView) findViewById(R.id.record_time_img);
        face_view = (ImageView) findViewById(R.id.face_view);
        circle_progress = (CircleProgressView) findViewById(R.id.circle_progress);


        mSurfaceview.setCameraDistance(20);
        // The view is made 3:4 at full screen height and centred by a negative margin: a 1920
        // high, 1080 wide screen gives width 1920 / 4 * 3 = 1440 and margin -(1440 - 1080) / 2 =
        // -180.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(currDisplay.getHeight() / 4 * 3, currDisplay.getHeight());
        lp.leftMargin = -Math.abs((currDisplay.getHeight() / 4 * 3 - currDisplay.getWidth()) / 2);
        mSurfaceview.setLayoutParams(lp);
        mtzvideo_view = (TZVideoView) findViewById(R.id.mtzvideo_view);
        // When the reference video finishes, the recorder is stopped with false, the same as
        // START_VIDEO_COMPOSE.
        mtzvideo_view.setOncompletListener(new TZVideoView.TZvideoViewListener() {
            @Override
            public void OncompletListener(MediaPlayer mp) {
                Logg.e("1音频录制", "结束" + peoplevoicepath);
                mRecordUtils.stopRecord(false);
            }
        });
        bt_hold_on = (Button) findViewById(R.id.bt_hold_on);
        tv_hold_on = (TextView) findViewById(R.id.tv_hold_on);
        // The video is muted while the button is held and restored on release; returning false
        // lets the button handle the touch as usual.
        bt_hold_on.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mtzvideo_view.setTVolume(0f, 0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        mtzvideo_view.setTVolume(1f, 1f);
                        no_user_voice = false;
                        break;
                }

                return false;
            }
        });
        bt_pause = (Button) findViewById(R.id.bt_pause);
        tv_pause = (TextView) findViewById(R.id.tv_pause);
        bt_pause.setOnClickListener(clickListener);

        mtzvideo_view.registerVideoView(this, false);
        mtzvideo_view.setVideoClick(true);
        Logg.e("videopath", "videopath=" + videopath);
        // The video URL is set one second later with the value 500, and the returned duration goes
        // into msec.
        contrl_bt.postDelayed(new Runnable() {

            @Override
            public void run() {
                msec = mtzvideo_view.setUrl(videopath, 500);
                Logg.e("总时长", "msec=" + msec);
            }
        }, 1000);

        // The countdown meter is built with 4, matching the reset value of second.
        meter = new TimerMeter(second);
        // Needs lenth and fps, so it runs only after they are read above.
        initVoiceRecorder();

    }

    /**
     * Shows the two hint images on first use only: the flag is stored as false at once, then each
     * image pulses, shrinking to 80% about its bottom centre, three times in all (repeat count 2
     * with reverse, 2000 ms each), and hides when the animation ends.
     */
    private void doAnimation() {
        is_frist2 = getModleSharedPreferences().getBoolean("IS_FRIST_USE_FILMING_TEST", true);
        if (is_frist2) {
            iv_click_3_sec_camera.setVisibility(View.VISIBLE);
            iv_is_screen_text.setVisibility(View.VISIBLE);
            SharedPreferences.Editor ed = getModleSharedPreferences().edit();
            ed.putBoolean("IS_FRIST_USE_FILMING_TEST", false);
            ed.commit();
            ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAni.setDuration(2000);
            scaleAni.setRepeatCount(2);
            scaleAni.setRepeatMode(Animation.REVERSE);
            iv_click_3_sec_camera.startAnimation(scaleAni);
            iv_is_screen_text.startAnimation(scaleAni);
            scaleAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_click_3_sec_camera.setVisibility(View.GONE);
                    iv_is_screen_text.setVisibility(View.GONE);
                }
            });
        } else {
            iv_click_3_sec_camera.setVisibility(View.GONE);
            iv_is_screen_text.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initUI, because meter and the views it wires are created there.
     */
    private void addEvent() {
        contrl_bt.setOnClickListener(clickListener);
        is_screen_text.setOnClickListener(clickListener);
        meter.setOnTimeChangeListener(new TimerMeter.OnTimeChangeListener() {
            @Override
            public void onTimerMeterStart() {
                second = 4;
            }

            @Override
            public void onTimerMeterEnd() {
                // Recording begins only if a face is present when the countdown ends; otherwise
                // nothing starts and a new bt_pause tap with a face present is needed.
                timer.setVisibility(View.GONE);
                if (hasFace) {
                    isRunning = true;
                    mRecordUtils.startRecord();
                    //播放视频
                    mtzvideo_view.setSeekToPlay(mRecordUtils.getCurrentPosition(), videopath);
                }
            }

            @Override
            public void onTimerMeterChange(int time) {
                timer.setVisibility(View.VISIBLE);
                second--;
                if (second == 3) {
                    // 倒计时3
                    timer.setBackgroundResource(R.drawable.time_3);
                } else if (second == 2) {
                    // 倒计时2
                    timer.setBackgroundResource(R.drawable.time_2);
                } else if (second == 1) {
                    // 倒计时1
                    timer.setBackgroundResource(R.drawable.time_1);
                }
            }
        });
    }

    /**
     * time uses integer division before it becomes a float: lenth 250 and fps 25 give 10.0 and a
     * maximum progress of 100, and lenth 260 also gives 10.0.
     */
    private void initVoiceRecorder() {
        peoplevoicepath = getDirPath() + "/peoplevoicecache/peoplevoice";
        float time = lenth / fps;
        Logg.e("time时间", time + "");
        circle_progress.setMaxProgress((int) (time * 10));
        circle_progress.setProgress(0);
        // The recorder reports to mhandler and is given the length in whole seconds.
        mRecordUtils = new AudioRecordUtils(peoplevoicepath, mhandler, (int) time);
        mRecordUtils.setOnRecordVoiceTimeChangeListener(new AudioRecordUtils.OnRecordVoiceTimeChangeListener() {

            @Override
            public void OnTimeChangeListener(int current_time_s, int current_time_ms, int current_position, int max_position) {
                circle_progress.setProgress(current_position);
                audio_lrc.updateIndex(current_time_ms);
                // Integer division again: 2750 ms gives 2 seconds.
                float a = current_time_ms / 1000;
                mCurrentTime = (int) (a);
            }
        });
    }

    /**
     * Starts the tracking thread, which runs until exit_activity is set or the last frame has been
     * queued.
     */
    private void startLz() {

        exit_activity = false;
        // One working copy is reused for every frame; SaveFace gets tmp.clone() so later frames do
        // not overwrite data that is still queued.
        final byte[] tmp = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 2];
        new Thread(new Runnable() {
            public void run() {
                List<STMobileMultiTrack106> cur_arr = new ArrayList<STMobileMultiTrack106>();

                STMobile106[] faces = null;

                while (!exit_activity) {
                    if (isNV21ready) {
                        synchronized (nv21) {
                            // 获取检测器
                            System.arraycopy(nv21, 0, tmp, 0, nv21.length);
                            isNV21ready = false;
                        }
                        // For the front camera the direction value has its 2 bit flipped when a
                        // sensor orientation of 270 meets an odd value or 90 meets an even value;
                        // orientation 270 with dir 1 gives 3.
                        boolean frontCamera = false;
                        if (CameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            frontCamera = true;
                        }
                        int dir = Accelerometer.getDirection();

                        if (frontCamera) {
                            if ((mCameraInfo.orientation == 270 && (dir & 1) == 1) || (mCameraInfo.orientation == 90 && (dir & 1) == 0)) {
                                dir = dir ^ 2;
                            }
                        }
                        faces = tracker.track(tmp, dir, PREVIEW_WIDTH, PREVIEW_HEIGHT);

                        // Face presence is reported for every frame; while not recording, the
                        // frame ends here.
                        if (faces == null
                                || (faces != null && (faces.length <= 0
                                || faces[0].getPointsArray() == null
                                || faces[0].getPointsArray().length <= 0))) {
                            mhandler.sendEmptyMessage(NO_FACE_AT_TIME);
                            if (!isRunning) {
                                continue;
                            }
                        } else {
                            mhandler.sendEmptyMessage(HAVE_FACE);
                        }
                        if (!isRunning) {
                            continue;
                        }
                        // During recording a frame without a face sends NO_FACE, which pauses
                        // everything, and that frame is not saved.
                        if (faces == null
                                || (faces != null && (faces.length <= 0
                                || faces[0].getPointsArray() == null
                                || faces[0].getPointsArray().length <= 0))) {
                            mhandler.sendEmptyMessage(NO_FACE);
                            continue;
                        }

                        boolean rotate270 = false;
                        if (mCameraInfo.orientation == 270) {
                            rotate270 = true;
                        }
                        STMobile106 stmoblie106_r = faces[0];
                        Rect mrect = stmoblie106_r.getRect();
                        int w = mrect.bottom - mrect.top;
                        float inc_x = (float) w / 8.0F;
                        PointF[] faces_points = stmoblie106_r.getPointsArray();//未旋转 左上角（0，0）

                        // The points are rotated in place from the 640x480 landscape frame to
                        // portrait, by 270 or 90 degrees following the sensor orientation,
                        // matching the bitmap rotation in decodeToBitMap; roll gets 90 for the
                        // same turn.
                        for (int i = 0; i < faces_points.length; i++) {
                            if (rotate270)
                                faces_points[i] = STUtils.RotateDeg270(faces_points[i], PREVIEW_WIDTH, PREVIEW_HEIGHT);
                            else
                                faces_points[i] = STUtils.RotateDeg90(faces_points[i], PREVIEW_WIDTH, PREVIEW_HEIGHT);
                        }
                        stmoblie106_r.roll = stmoblie106_r.roll + 90;

                        // Frame indices start at 1 to match names like 0001.jpeg, so the last queued
                        // index is lenth. The frame after that sends START_VIDEO_COMPOSE and leaves
                        // the loop.
                        if (Controlframe_Count >= lenth) {
                            mhandler.sendEmptyMessage(START_VIDEO_COMPOSE);
                            Logg.e("FilmingActivity_test处理完成", "FilmingActivity_testabc 最后一帧=" + Controlframe_Count);
                            break;
                        } else {
                            // The index rises before queueing, so the first frame is 1. If pool is
                            // null after stopPool, the frame is counted but not saved.
                            Controlframe_Count++;
                            mhandler.sendEmptyMessage(UPDATE_INDEX);
                            if (pool != null) {
                                pool.addTask(new SaveFace(Controlframe_Count, tmp.clone(), CameraFacing, faces_points, stmoblie106_r));
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Carries one frame's copied bytes, camera facing and rotated landmarks to the EventBus
     * handler.
     */
    class SaveFace implements Runnable {
        byte[] data;
        int index;
        int dir;
        int camera;
        PointF[] faces_points;
        STMobile106 stmoblie106_r;

        public SaveFace(int index, byte[] data, int camera, PointF[] faces_points,
                        STMobile106 stmoblie106_r) {
            this.index = index;
            this.data = data;
            this.camera = camera;
            this.faces_points = faces_points;
            this.stmoblie106_r = stmoblie106_r;
        }

        @Override
        public void run() {
            EventBusMode event_data = new EventBusMode(START_VIDEO_COMPOSE);
            event_data.setmIndex(index);
            event_data.setmCamera(camera);
            event_data.setNv21_data(data);
            event_data.setFaces_points(faces_points);
            event_data.setStmoblie106_r(stmoblie106_r);
            EventBus.getDefault().post(event_data);

        }
    }


    /**
     * Handles only START_VIDEO_COMPOSE events; the onEventAsync name makes this EventBus call it
     * off the posting thread.
     */
    public void onEventAsync(EventBusMode mode) {
        switch (mode.getType()) {
            case START_VIDEO_COMPOSE:
                decodeToBitMap(mode.getNv21_data(), mode.getmIndex(), mode.getmCamera(), mode.getFaces_points(), mode.getStmoblie106_r());
                break;

            default:
                break;
        }
    }

    /**
     * Each entry describes one saved frame; the order follows when async decoding finished, not
     * the frame index.
     */
    List<RecodeBeen> face_al;//盛放RecodeBeen的集合

    /**
     * Reads the live camera parameters to choose a decoder, so mCamera must be open when the event
     * runs; any exception, such as a released camera, drops that frame with a code006 log.
     */
    public void decodeToBitMap(byte[] data, int mindex, int camera, PointF[] faces_points,
                               STMobile106 stmoblie106_r) {
        try {


            Bitmap mBitmap = null;
            Camera.Parameters parameters = mCamera.getParameters();
            int format = parameters.getPreviewFormat();
            Logg.e("format", "format=" + format);
            Logg.e("format", "PixelFormat.YCbCr_420_SP=17;PixelFormat.YCbCr_422_I=20"
                    + "PixelFormat.JPEG=256;PixelFormat.RGB_565=4");

            // NV21 and YUY2 go through the STUtils conversion at the preview size, and JPEG or
            // RGB_565 through BitmapFactory. Any other format leaves mBitmap null and logs
            // code005; initCamera asks for NV21.
            if (format == ImageFormat.NV21 || format == ImageFormat.YUY2) {
                int w = parameters.getPreviewSize().width;
                int h = parameters.getPreviewSize().height;
                mBitmap = STUtils.NV21ToRGBABitmap(data, w, h);
                Logg.e("NV21ToRGBABitmap", "NV21ToRGBABitmap");
            } else if (format == ImageFormat.JPEG || format == ImageFormat.RGB_565) {
                Logg.e("JPEG", "RGB_565");
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (mBitmap != null) {
                try {
                    // The image is turned into portrait the way the sensor orientation says, as
                    // the landmarks are in startLz.
                    Bitmap mbitmap = STUtils.getRotateBitmap(mBitmap, mCameraInfo.orientation == 270 ? -90 : 90);

                    // The role values are parsed from strings; a non-numeric value throws and the
                    // inner catch drops the frame.
                    float centerx = Float.valueOf(role_data.getFacecenterpointx());
                    float centery = Float.valueOf(role_data.getFacecenterpointy());
                    float facewidth = Float.valueOf(role_data.getFacewidth());

                    // Frame 7, for example, is saved as facecache/0007.jpeg.
                    String face_path = getDirPath() + "/facecache/" + String.format("%04d.jpeg", mindex);
                    RecodeBeen obj = new RecodeBeen();
                    obj.setCamera(camera);
                    obj.setCenterx((int) centerx);
                    obj.setCentery((int) centery);
                    obj.setFaces_points(faces_points);
                    obj.setFacewidth((int) facewidth);
                    obj.setHair_bt(hair_path);
                    obj.setindex(mindex);
                    obj.setStmoblie106_r(stmoblie106_r);

                    // Every frame is saved, but only frames in faceMap get face_path, which
                    // ReplaceFaceRun later uses to choose face replacement over a plain copy.
                    FrameFace face_data = faceMap.get(mindex);
                    //存在cnfig文件中
                    if (face_data != null) {
                        obj.setFace_path(face_path);
                        PicUtils.saveBitmap(face_path, mbitmap);
                    } else {
                        obj.setFace_path("");
                        PicUtils.saveBitmap(face_path, mbitmap);
                    }

                    face_al.add(obj);

                    mbitmap.recycle();

                } catch (Exception e) {
                    Logg.e("发生丢帧错误-code004:", "code004,未知异常");
                    e.printStackTrace();
                }

                mBitmap.recycle();
            } else {
                Logg.e("发生丢帧错误-code005:", "code005,人脸的bitmap为null");
            }
        } catch (Exception ex) {
            Logg.e("发生丢帧错误-code006:", "code006,未知异常");
            Logg.e(TAG, "FilmingActivity_testdecodeToBitMap Error:" + ex.getMessage());
        }
    }

    /**
     * Builds the face-with-hair bitmap from the captured frame and writes it onto the source image
     * NNNN from image_path at the faceMap position, size and rotation, saving the result under
     * new_image_path; frames outside faceMap are left alone here.
     */
    private void replaceFace(Bitmap mbitmap, int mindex, int camera, PointF[] faces_points,
                             STMobile106 stmoblie106_r, String hair_bt, int centerx, int centery, int facewidth) {
        FrameFace face_data = faceMap.get(mindex);
        if (face_data != null) {
            Bitmap face_bitmap = PicUtils.getFaceBitmap_test(context, mbitmap, faces_points, stmoblie106_r, hair_bt, centerx,
                    centery, facewidth, mindex);
            String oldpath = image_path + String.format("%04d.jpeg", mindex);
            String newpath = new_image_path + String.format("%04d.jpeg", mindex);
            File file = new File(oldpath);
            if (!file.exists()) {
                Logg.e("发生丢帧错误-code002:", "code002,原帧图文件不存在");
            } else if (face_bitmap != null) {
                PicUtils.writePictrue(newpath, oldpath, face_bitmap, face_data.getX(), face_data.getY(), face_data.getWidth(), face_data.getHeight(), face_data.getRotation(), camera);
                face_bitmap.recycle();
            } else {
                Logg.e("发生丢帧错误-code003:", "code003,人脸与发饰合成失败");
            }
        }
    }

    /**
     * Hides the lyric area, shows a dialog that cannot be cancelled if the screen is visible, then
     * ends the capture pool, whose report code START_VIDEO_COMPOSE2 starts face replacement.
     */
    private void videohcDialog() {
        record_framelayout.setVisibility(View.GONE);
        if (isOnWindow) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("视频处理中...");
            dialog.setCancelable(false);
            dialog.show();
        }
        stopPool(false);
    }

    private void stopPool(final boolean only_exit) {
        // isRunning is cleared at once. On a separate thread the pool is set to null and then
        // destroyed, so its result message never finds the old pool still set.
        isRunning = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pool != null) {
                    ThreadPool p = pool;
                    pool = null;
                    p.destroy(only_exit);
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread because both ffmpeg calls block until they finish.
     */
    private void hbsp() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                float time = lenth / fps;
                Logg.e("先检测漏帧", "START_VIDEO_COMPOSE3:" + mCurrentTime + ";" + time);
                // Whole seconds recorded are compared with whole seconds of video: with lenth 250
                // and fps 25 the video is 10 seconds, so 10 recorded seconds check all 250 frames,
                // while fewer check only the first Controlframe_Count.
                if (mCurrentTime >= (int) time) {
                    handleMissFrame(true, lenth);
                } else {
                    handleMissFrame(false, Controlframe_Count);
                }
                //合并视频
                path = getDirPath() + "/hccache/" + yp.getUrl() + "_" + System.currentTimeMillis() + ".mp4";
                Logg.e("结束1", "hbsp=" + new_image_path);
                Scene_Status = 2;
                // The images in new_image_path become a silent video at fps and a bitrate of
                // 1500000; only a return of 0 goes on to the audio step.
                int isok_video = ffmpeg_tools.executeConvertPictureToVideoNoVoice(new_image_path, "", fps, path, 1500000);
                if (isok_video == 0) {
                    Logg.e("合成成功", "isok=" + isok_video);
                    path_uservoice = getDirPath() + "/hccache/" + yp.getUrl() + "_" + System.currentTimeMillis() + "hasvoice.mp4";
                    String path_voice = getDirPath() + "/voicecache/" + yp.getUrl() + ".aac";
                    // The track's own audio from voicecache is used only when all frames were
                    // captured and bt_hold_on was never released; otherwise the recorded voice is
                    // used.
                    if (Controlframe_Count >= lenth && no_user_voice) {
                        //合成音频
                        hbyp(path_voice, path, path_uservoice);
                    } else {
                        //合成音频
                        hbyp(peoplevoicepath, path, path_uservoice);
                    }
                } else {
                    mhandler.sendEmptyMessage(FINAL_FAIL);
                }
            }
        }).start();
    }

    /**
     * On success the silent intermediate at path is deleted and COMPLET_ALL is sent; any other
     * return sends FINAL_FAIL and keeps the intermediate.
     */
    private void hbyp(String inputmp3, String inputmp4, String outmp4) {
        Logg.e("开始合成音频", "执行ffmpeg");
        Scene_Status = 3;
        int isok_video_voice = ffmpeg_tools.executeVideoMergeAudio(inputmp4, inputmp3, outmp4);
        if (isok_video_voice == 0) {
            File file = new File(path);
            deleteFile(file);
            mhandler.sendEmptyMessage(COMPLET_ALL);
            Logg.e("音频", "合成完毕");
        } else {
            mhandler.sendEmptyMessage(FINAL_FAIL);
            Logg.e("-音频", "合成失败" + isok_video_voice);
        }

    }

    /**
     * Silent intermediate video written by hbsp and deleted by hbyp once audio has been merged.
     */
    private String path;

    /**
     * Deletes the folder tree on a new thread and then recreates the empty folder, so the caller
     * returns before the folder is ready.
     */
    private void rundele(final String mpath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(mpath);
                deleteFile(file);
                //清理完毕，重新创建
                File nfile = new File(mpath);
                if (!nfile.exists())
                    nfile.mkdirs();
            }
        }).start();
    }

    /**
     * 删除文件或目录（递归删除目录下所有文件）
     *
     * @param file 要删除的文件或目录
     */
    private void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];

                // Children go first because File.delete only removes empty directories; for a
                // plain file the final delete finds nothing left and returns false.
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        }
    }

    /**
     * 保存图片
     */
    private void saveBitmap(String bitName, Bitmap mBitmap) {
        // Writes a PNG at quality 100; PNG is lossless, so the quality value has no effect.
        File f = new File(bitName);
        try {
            f.createNewFile();
        } catch (IOException e) {
            Logg.e("FilmingActivity_testsaveSyBitmap", "FilmingActivity_test保存图片错误");
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For frames 1 to current, any output missing under new_image_path is rebuilt: frames in
     * faceMap redo face replacement from the cached capture, and other frames copy the source
     * image. For example, current 3 checks 0001 to 0003.
     */
    private void handleMissFrame(boolean is_all, int current) {
        for (int i = 0; i < current; i++) {
            //判断照片是否存在
            String oldpath = image_path + String.format("%04d.jpeg", i + 1);
            String newpath = new_image_path + String.format("%04d.jpeg", i + 1);
            File file = new File(newpath);
            if (!file.exists()) {
                Logg.e("发生丢帧错误-code0011:", "code0011,文件不存在,第" + (i + 1));
                FrameFace face_data = faceMap.get(i + 1);
                if (face_data != null) {
                    RecodeBeen mdata = null;
                    // The landmarks come from the face_al entry at list position i + 1, or from
                    // the last entry when the list is shorter; the entry is chosen by position,
                    // not by its stored index.
                    if ((i + 1) < face_al.size()) {
                        mdata = face_al.get(i + 1);
                    } else {
                        mdata = face_al.get(face_al.size() - 1);
                    }
                    Bitmap big_face_bitmap = BitmapFactory.decodeFile(getDirPath() + "/facecache/" + String.format("%04d.jpeg", i + 1));
                    Bitmap face_bitmap = PicUtils.getFaceBitmap_test(context, big_face_bitmap, mdata.getFaces_points(), mdata.getStmoblie106_r(), mdata.getHair_bt(), mdata.getCenterx(),
                            mdata.getCentery(), mdata.getFacewidth(), i + 1);
                    PicUtils.writePictrue(newpath, oldpath, face_bitmap, face_data.getX(), face_data.getY(), face_data.getWidth(), face_data.getHeight(), face_data.getRotation(), CameraFacing);
                } else {
                    FileUtils.copyFile(oldpath, newpath);
                }
            }
        }
    }

    /**
     * Copies one RecodeBeen's fields so the task works on its own values; the index comes from the
     * entry, and the constructor's second argument is not used.
     */
    class ReplaceFaceRun implements Runnable {
        private int mindex;
        private String hair_bt;
        private int centerx;
        private int centery;
        private int facewidth;
        private int camera;
        private STMobile106 stmoblie106_r;
        private PointF[] faces_points;
        private String face_path;

        public ReplaceFaceRun(RecodeBeen mdata, int mindex) {
            this.mindex = mdata.getindex();
            this.camera = mdata.getCamera();
            this.faces_points = mdata.getFaces_points();
            this.stmoblie106_r = mdata.getStmoblie106_r();
            this.centerx = mdata.getCenterx();
            this.centery = mdata.getCentery();
            this.facewidth = mdata.getFacewidth();
            this.hair_bt = mdata.getHair_bt();
            this.face_path = mdata.getFace_path();

        }

        @Override
        public void run() {
            String oldpath = image_path + String.format("%04d.jpeg", mindex);
            String newpath = new_image_path + String.format("%04d.jpeg", mindex);
            if (!face_path.equals("")) {
                Bitmap mbitmap = BitmapFactory.decodeFile(face_path);
                if (mbitmap != null) {
                    replaceFace(mbitmap, mindex, camera, faces_points, stmoblie106_r, hair_bt, centerx,
                            centery, facewidth);
                } else {
                    FileUtils.copyFile(oldpath, newpath);
                    Logg.e("发生丢帧错误-code001:", "code001,已采用oldpath代替");
                }
            } else {
                FileUtils.copyFile(oldpath, newpath);
            }
            Message msg = new Message();
            msg.what = UPDATE_INDEX;
            msg.arg1 = mindex;
            mhandler.sendMessage(msg);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }


    /**
     * Converts YUV420 NV21 to ARGB8888.
     *
     * @param rgb      output for decoded ARGB pixels.
     * @param yuv420sp input framebuffer.
     * @param width    image width.
     * @param height   image height.
     */
    public void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;
        int yp = 0;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;

                if (y < 0) y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // Each channel is clamped to 18 bits, 0 to 262143, and the shifts move bits 10 to
                // 17 into place: r << 6 into bits 16 to 23, g >> 2 into 8 to 15, b >> 10 into 0 to
                // 7.
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

                yp++;
            }
        }
    }

    /**
     * Replaces the callback and applies it to an open camera; initCamera reads this field, so a
     * reopened camera keeps it too.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(previewCallback);
        }
    }

    private boolean is_frist2 = false;

    @Override
    public void onResume() {
        super.onResume();
        //调用抖动
        doAnimation();
        if (mCameraInit == 1 && mCamera == null) {
            Logg.e("onResume", "onResume");
            openCamera(CameraFacing);
        }
        // Until recording first starts, each resume empties and recreates the voice cache and the
        // output frame folder on background threads, so that work may finish after onResume
        // returns. Later resumes keep the recorded voice and frames.
        if (isFirstStart) {
            rundele(getDirPath() + "/peoplevoicecache");
            rundele(new_image_path);
        }
    }

    @Override
    public void onPause() {
        isOnWindow = false;
        Logg.i(TAG, "SurfaceHolder.Callback?Surface Destroyed");
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    //删除录制的人声音频
    private void deletePeopleVioce() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PicUtils.dele_file(peoplevoicepath);
            }
        }).start();
    }

    /**
     * Releases any open camera, then opens the first one with the wanted facing and keeps its
     * info. If none opens, mCamera stays null, the call on it throws, and the catch swallows it;
     * mCameraInfo changes only on success.
     */
    private void openCamera(int CameraFacing) {
        Logg.i("openCamera", "进入openCamera");
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraFacing) {
                try {
                    mCamera = Camera.open(i);
                    mCameraInfo = info;
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    mCamera = null;
                }
            }
        }
        try {
            Logg.i(TAG, "SurfaceHolder.Callback?surface Created");
            mCamera.setPreviewDisplay(mSurfaceHolder);
            initCamera();
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Reads the parameters and writes them back unchanged.
     */
    private void setParameter(Camera camera) {
        Camera.Parameters para = camera.getParameters();
        camera.setParameters(para);
    }

    /**
     * mCameraInit is set to 1 even if no camera is open. Before Lollipop only the display is
     * turned 90 degrees and the default preview size stays. From Lollipop on, the preview is set
     * to 640x480, a picture size and the orientation are chosen, then the parameters are applied,
     * the callback attached and the preview started; any exception is only printed.
     */
    private void initCamera() {
        mCameraInit = 1;
        Camera mCamera = this.mCamera;
        try {
            if (mCamera != null) {

                Camera.Parameters parameters = this.mCamera.getParameters();

                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPreviewFormat(ImageFormat.NV21);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        try {
                            this.mCamera.setDisplayOrientation(90);
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    List<Camera.Size> previewSizes = this.mCamera.getParameters()
                            .getSupportedPreviewSizes();
                    List<Camera.Size> pictureSizes = this.mCamera.getParameters()
                            .getSupportedPictureSizes();


                    for (int i = 0; i < previewSizes.size(); i++) {
                        Camera.Size psize = previewSizes.get(i);
                        Logg.i(TAG + "initCamera", "PreviewSize,width: " + psize.width
                                + " height: " + psize.height);
                    }
                    parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
                    Camera.Size fs = null;
                    for (int i = 0; i < pictureSizes.size(); i++) {
                        Camera.Size psize = pictureSizes.get(i);
                        // Takes the first listed size that is at least 1280 wide, in list order.
                        if (fs == null && psize.width >= 1280)
                            fs = psize;
                        Logg.i(TAG + "initCamera", "PictrueSize,width: " + psize.width
                                + " height" + psize.height);
                    }

                    if (fs != null) {
                        parameters.setPictureSize(fs.width, fs.height);
                    }

                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        parameters.set("orientation", "portrait");
                        parameters.set("rotation", 90);
                        int orientation = 0;
                        // The front camera uses 360 minus the sensor orientation, so 270 gives 90;
                        // the back camera uses the orientation as it is, for example 90.
                        if (CameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            orientation = 360 - mCameraInfo.orientation;
                        } else {
                            orientation = mCameraInfo.orientation;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            try {
                                this.mCamera.setDisplayOrientation(orientation);
                            } catch (NoSuchMethodError e) {
                                e.printStackTrace();
                            }
                        }
                        Logg.d(TAG, "orientation: portrait");
                    } else {
                        parameters.set("orientation", "landscape");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            try {
                                this.mCamera.setDisplayOrientation(0);
                            } catch (NoSuchMethodError e) {
                                e.printStackTrace();
                            }
                        }
                        Logg.d(TAG, "orientation: landscape");
                    }
                }
                this.mCamera.setParameters(parameters);
                this.mCamera.setPreviewCallback(previewCallback);
                this.mCamera.startPreview();

                Camera.Size csize = this.mCamera.getParameters().getPreviewSize();
                Logg.i(TAG + "initCamera", "after setting, previewSize:width: " + csize.width
                        + " height: " + csize.height);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
