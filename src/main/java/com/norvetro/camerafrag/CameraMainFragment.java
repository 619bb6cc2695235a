/*
 * Records short clips from a camera preview, under a row of category tabs that sit over a pager of
 * CameraItemFragment pages. onViewCreated binds the views, fetches the category list on a worker
 * thread and starts a ticker thread that fires about every 100 ms. Both threads report to the
 * main-thread handler, which builds the tabs and pages (message 0) or advances the progress ring
 * (Time_Update). onResume opens the camera and onPause releases it. A click on the record button
 * unlocks that camera into a MediaRecorder. The clip is handed to VideoYlActivity when the user
 * stops after more than 20 ticks or the ring passes 100 ticks. isRunning, isRecording and
 * time_count are the recording state shared by the button, the ticker and the handler.
 */
package com.norvetro.camerafrag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetro.MainActivity;
import com.norvetro.R;
import com.norvetro.adapter.FragmentAdapter;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.Type;
import com.norvetro.make.VideoYlActivity;
import com.norvetro.utils.Logg;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.utils.UtilTools;
import com.norvetro.widget.CircleProgressView;
import com.norvetro.widget.CtrViewPager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ixbetro.lib.KViewHelper;

/**
 * Description :录制主fragment
 */
public class CameraMainFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private Activity context;
    private SurfaceView cameraMain_surfaceview;
    private TextView[] item;
    private List<Fragment> mFragmentList;
    KViewHelper helper;
    private SharedPreferences mShared;
    private SurfaceHolder mSurfaceHolder;
    private FragmentAdapter mFragmentAdapter;
    private ArrayList<Type> list;
    private CtrViewPager cameraMain_vp;
    private int currentIndex = 0;
    private TextView tv_progress;
    /**
     * Lens that openCamera looks for. It starts as the front camera and is replaced by EventBus
     * type 6 events. It also picks the orientation hint written into the recording.
     */
    private int CameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private LinearLayout camera_frag_liner;
    private ImageView iv_click_choose_media_sc;
    private LinearLayout look_layout;
    /**
     * Height of look_layout captured in onStart; openCamera uses it to offset the preview's top
     * margin.
     */
    private int lookHeight;
    /**
     * Preview size picked by openCamera. It sizes the SurfaceView and is also the video size given
     * to the recorder, so recording needs openCamera to have succeeded first.
     */
    private android.hardware.Camera.Size bestSize;
    private List<android.hardware.Camera.Size> mSupportVideoSizes;
    private CircleProgressView cameraMain_progress;
    private SharedPreferences sharedPreferences;
    /**
     * Set only in onDestroy; the ticker thread's loop exits when it sees it.
     */
    volatile boolean isKill = false;
    private ImageView cameraMain_contrl_bt;
    /**
     * Path of the current or last recording. It is passed to VideoYlActivity after a stop and
     * deleted when a recording is abandoned.
     */
    private File mOutputFile;
    private MediaRecorder mMediaRecorder;
    /**
     * Locked to this fragment between recordings. initVideoRecorder unlocks it for mMediaRecorder,
     * and releaseMediaRecorder locks it back.
     */
    private Camera mCamera;

    /**
     * according the bundle set the bundle in this fragment
     *
     * @param id
     * @return CameraMainFragment
     */
    public static CameraMainFragment newInstance(String id) {
        // The id is kept under key "id" in the arguments bundle, which the framework restores when
        // the fragment is recreated.
        CameraMainFragment cm = new CameraMainFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        cm.setArguments(args);
        return cm;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first-use hint image is looked up here. Every other view is bound in initView
        // from onViewCreated, which runs after this returns.
        View rootview = inflater.inflate(R.layout.camera_main_layout, container, false);
        iv_click_choose_media_sc = (ImageView) rootview.findViewById(R.id.iv_click_choose_media_sc);
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // look_layout is bound in onViewCreated, which runs before onStart. On the first start the
        // view may not have been laid out yet, so this can read 0.
        lookHeight = look_layout.getHeight();
    }

    /*
     * (non-Javadoc) 在onCreateView之后执行
     *
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lets onEventMainThread receive camera-switch events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        this.context = getActivity();
        list = new ArrayList<Type>();
        mFragmentList = new ArrayList<>();
        helper = new KViewHelper(getActivity());
        // This preference store is the one loadData hands to NetDataHelper.
        mShared = helper.getModleSharedPreferences();
        // initView must run before loadData and initThreadTimer, because the handler messages they
        // trigger touch tv_progress, camera_frag_liner and cameraMain_progress.
        initView(view);
        loadData();
        initThreadTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // doAnimation runs on every resume but shows its hint only the first time ever, tracked in
        // shared preferences.
        doAnimation();
        Logg.i("onresume", "进入onresume");
        MobclickAgent.onPageStart("CameraMainFragment"); //统计页面
        // Reopens whichever lens was last chosen, since onPause released the camera.
        openCamera(CameraFacing);
    }

    /**
     * EventBus delivers posted EventBusMode objects here on the main thread. Only type 6 is
     * handled: it stores the requested facing and reopens the camera, and openCamera releases the
     * current camera first.
     */
    public void onEventMainThread(EventBusMode mdata) {
        switch (mdata.getType()) {
            case 6:  //切换摄像头
                CameraFacing = mdata.getMain_camera();
                openCamera(CameraFacing);
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CameraMainFragment");
        // The camera is released on every pause and reopened in onResume, leaving it free for
        // other apps meanwhile; a recording in progress is abandoned first, as in onDestroy.
        if (isRecording) {
            stopRecord(true);
            // stopRecord already cleared isRunning; these two lines reset the button state and the
            // tick count so the next resume starts idle.
            isRecording = false;
            time_count = 0;
        }
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 取消邮递
        // Ends the ticker thread's loop within about one 100 ms sleep.
        isKill = true;
        // A recording still running is stopped and its file deleted, the same as in onPause.
        if (isRecording) {
            stopRecord(true);
        }
        releaseCamera();
    }

    private void loadData() {
        // The list is fetched off the main thread, and only a non-null result posts message 0,
        // which builds the tabs. The handler is also passed to getTypeList. Message -1, which
        // shows the retry text, is not sent anywhere in this class.
        new Thread(new Runnable() {
            @Override
            public void run() {
                list = NetDataHelper.getInstance(mShared).getTypeList(mHandler);
                if (list != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Marks only the tab at index as selected and clears the rest; an index outside 0 to size-1
     * leaves every tab unselected.
     */
    private void choiceTab(int index) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            if (index == i) {
                item[i].setSelected(true);
            } else {
                item[i].setSelected(false);
            }
        }
    }


    // 初始化界面控件
    private void initView(View view) {
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        cameraMain_progress = (CircleProgressView) view.findViewById(R.id.cameraMain_progress);
        cameraMain_contrl_bt = (ImageView) view.findViewById(R.id.cameraMain_contrl_bt);
        cameraMain_contrl_bt.setOnClickListener(onclick);
        camera_frag_liner = (LinearLayout) view.findViewById(R.id.camera_frag_liner);
        look_layout = (LinearLayout) view.findViewById(R.id.look_layout);
        cameraMain_surfaceview = (SurfaceView) view.findViewById(R.id.cameraMain_surfaceview);
        cameraMain_surfaceview.setCameraDistance(20);
        cameraMain_vp = (CtrViewPager) view.findViewById(R.id.cameraMain_vp);
        cameraMain_vp.setCanScroll(false);  // 禁止左右滑动
        // Keeps up to two pages on each side of the current one alive.
        cameraMain_vp.setOffscreenPageLimit(2);
        mSurfaceHolder = cameraMain_surfaceview.getHolder();
        // setType必须设置，要不出错.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // These callbacks cover the case where openCamera ran before the surface existed: once the
        // surface is created, the already-open camera is attached and its preview started. When
        // the surface goes away the preview stops but the camera stays open; onPause releases it.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                if (null != mCamera) {
                    try {
                        mCamera.setPreviewDisplay(holder);
                        mCamera.startPreview();
                        mCamera.cancelAutoFocus();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != mCamera) {
                    mCamera.stopPreview();
                }
            }
        });


    }

    /**
     * Hides the whole root view with GONE whenever this fragment's menu is marked not visible, and
     * shows it again when it is. getView is null before onCreateView, so the visibility change is
     * skipped then.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes any open camera, opens the first camera whose facing matches the argument, picks a
     * preview size and resizes the SurfaceView to fit it. Any failure, including no matching
     * camera, ends in the outer catch, which logs and returns before the layout step, so bestSize
     * keeps its previous value.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void openCamera(int CameraFacing) {
        try {
            // Camera.open throws while the camera is still held, so any previous instance is
            // stopped and released first, including on a lens switch.
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            // The first matching id that opens wins; if open throws, the loop goes on to later ids
            // with the same facing.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraFacing) {
                    try {
                        Logg.i("for循环", "进入所谓的for循环");
                        mCamera = Camera.open(i);
                        break;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        mCamera = null;
                    }
                }
            }

            try {
                Logg.i(TAG, "SurfaceHolder.Callback?surface Created");
                // If attaching throws, the camera is released and set to null. The getParameters
                // call below then throws into the outer catch, ending the method.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (Exception e) {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
            Camera.Parameters parameters = mCamera.getParameters();
            mSupportVideoSizes = mCamera.getParameters().getSupportedPreviewSizes();
            // Each entry is (width - height) / screen height. The divisor is the same for every
            // entry, so the ranking depends on width minus height alone. Example: 1920x1080 gives
            // 840/h and 640x480 gives 160/h, so 640x480 ranks lower.
            float[] chazhis = new float[mSupportVideoSizes.size()];
            for (int i = 0; i < mSupportVideoSizes.size(); i++) {
                chazhis[i] = (float) mSupportVideoSizes.get(i).width / (float) (getScreenHeight(context)) - (float) mSupportVideoSizes.get(i).height / (float) (getScreenHeight(context));
            }

            // Takes the lowest value, keeping the earliest one on ties because the comparison is
            // strict. An empty size list makes chazhis[0] throw, which the outer catch handles.
            float zuixiaochazhi = chazhis[0];
            int xiabiao = 0;
            for (int i = 1; i < chazhis.length; i++) {
                if (zuixiaochazhi > chazhis[i]) {
                    zuixiaochazhi = chazhis[i];
                    xiabiao = i;
                }
            }

            bestSize = mSupportVideoSizes.get(xiabiao);
            parameters.setPreviewSize(bestSize.width, bestSize.height);
            mCamera.setParameters(parameters);
            // Rotates the preview 90 degrees for a portrait screen, so the camera's width runs
            // down the screen in the layout math below.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
            mCamera.cancelAutoFocus();
        } catch (Exception e) {
            Logg.e(TAG, "Open Camera error\n" + e.toString());
            return;
        }
        // Height is screen width * preview width / preview height in integer math, keeping the
        // rotated aspect ratio. Example: a screen width of 1080 and a 640x480 size give
        // 1080*640/480 = 1440 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, getScreenWidth(context) * bestSize.width / bestSize.height); // 设置长宽
        // The margin is a quarter of (lookHeight - preview height). With the 1440 px above and
        // lookHeight 0 it is -360, pulling the preview up by 360 px.
        lp.topMargin = (-getScreenWidth(context) * bestSize.width / bestSize.height + lookHeight) / 4;
        cameraMain_surfaceview.setLayoutParams(lp);
    }


    /**
     * True between a successful start and a stop. It is set from isRunning after startRecord, so
     * it stays false when the recorder failed to start.
     */
    boolean isRecording = false;

    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cameraMain_contrl_bt:
                    if (!isRecording) {  // 开始录制
                        startRecord();
                        isRecording = isRunning;
                    } else {  // 停止录制
                        // time_count rises by one per tick of about 100 ms, so more than 20 ticks
                        // is just over two seconds, matching the toast.
                        if (time_count > 20) {
                            stopRecord(false);
                            isRecording = false;
                            isRunning = false;
                            time_count = 0;
                            cameraMain_progress.setProgress(time_count);
                            // This manual stop path, unlike the automatic one in the handler, also
                            // passes filter=true.
                            startActivity(new Intent(context, VideoYlActivity.class).putExtra("video_type", "SpecialEffectsVideo").putExtra("path", mOutputFile.getAbsolutePath()).putExtra("filter", true));
                        } else {
                            ((MainActivity) context).showToast("最低录制2秒!", Gravity.TOP);
                        }
                    }
                    break;
            }
        }
    };
    volatile boolean isRunning = false; // 进度圈用的
    int time_count = 0; // 计时次数，每100毫秒加一
    /**
     * 100 ticks of about 100 ms is roughly ten seconds; this is also the progress ring's maximum.
     */
    int time_over = 100; // 总时间

    /**
     * Called once from onViewCreated. The thread it starts only posts messages; all counting and
     * stopping happen in the handler on the main thread.
     */
    private void initThreadTimer() {
        //进度条的初始化
        cameraMain_progress.setMaxProgress(time_over);
        cameraMain_progress.setProgress(0);

        // While isRunning, sends Time_Update about every 100 ms; the thread ends only when isKill
        // is set. Both flags are volatile so this thread sees the main thread's changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (isKill)
                        break;
                    if (isRunning) {
                        mHandler.sendEmptyMessage(Time_Update);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();

    }


    /**
     * Message id for ticks, distinct from 0 and -1, which carry the list-load results.
     */
    static final int Time_Update = 0x1006;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. Ticks
     * from the ticker thread and list results from loadData are handled there, one message at a
     * time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int lenth = 0;
            switch (msg.what) {
                case Time_Update:
                    // The ring shows the count before it is incremented. Recording ends when a
                    // tick arrives with time_count already past time_over, which is the 102nd tick
                    // after start, about ten seconds in.
                    cameraMain_progress.setProgress(time_count);
                    if (time_count > time_over) {
                        isRunning = false;
                        time_count = 0;
                        stopRecord(false);
                        isRecording = false;
                        Logg.i("录制完成", "录制完成");
                        startActivity(new Intent(context, VideoYlActivity.class).putExtra("video_type", "SpecialEffectsVideo").putExtra("path", mOutputFile.getAbsolutePath()));
                    } else {
                        time_count++;
                    }
                    break;
                // Builds one tab per category. The loading text is hidden only when the list is
                // non-empty; an empty list leaves it showing and creates no tabs or pages.
                case 0:
                    lenth = list == null ? 0 : list.size();
                    if (lenth != 0)
                        tv_progress.setVisibility(View.GONE);
                    item = new TextView[lenth];
                    for (int i = 0; i < lenth; i++) {
                        item[i] = (TextView) View.inflate(getActivity(), R.layout.title_item_layout, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.leftMargin = 20;
                        lp.topMargin = 20;
                        lp.bottomMargin = 15;
                        lp.rightMargin = 20;
                        item[i].setLayoutParams(lp);

                        item[i].setText(list.get(i).getName());
                        camera_frag_liner.addView(item[i]);
                        // j captures this tab's index for its click listener, which moves the
                        // pager and the selection together.
                        final int j = i;
                        item[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                choiceTab(j);
                                currentIndex = j;
                                cameraMain_vp.setCurrentItem(currentIndex);
                            }
                        });
                    }
                    // One CameraItemFragment per category, given the category id, in the same
                    // order as the tabs, so a tab index is also a page index.
                    for (int j = 0; j < lenth; j++) {
                        mFragmentList.add(CameraItemFragment.newInstance(list
                                .get(j).getId()));
                    }
                    // The child fragment manager owns the pages because they are nested inside
                    // this fragment.
                    mFragmentAdapter = new FragmentAdapter(
                            CameraMainFragment.this.getChildFragmentManager(),
                            mFragmentList);
                    cameraMain_vp.setAdapter(mFragmentAdapter);
                    cameraMain_vp.setCurrentItem(currentIndex);
                    choiceTab(currentIndex);

                    // Keeps the tab selection and currentIndex in step with pager changes,
                    // including setCurrentItem calls from tab clicks.
                    cameraMain_vp
                            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }

                                @Override
                                public void onPageScrolled(int position,
                                                           float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    choiceTab(position);
                                    currentIndex = position;
                                }
                            });
                    break;
                // Shows a tappable retry message; tapping reruns loadData, which posts 0 again on
                // success.
                case -1:
                    tv_progress.setVisibility(View.VISIBLE);
                    tv_progress.setText("网络不给力，请重新点击加载");
                    ((MainActivity) context).showToast("网络连接失败",Gravity.TOP);
                    tv_progress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            tv_progress.setText("正在加载，请稍等...");
                            loadData();
                        }
                    });
                    break;
            }
        }
    };


    /**
     * isRunning is set before start() so the ticker counts from the first moment. If preparation
     * fails or start() throws, it goes back to false, and the click handler copies that into
     * isRecording. Calling releaseMediaRecorder after initVideoRecorder already released it has no
     * effect, since it checks for null.
     */
    private void startRecord() {
        try {
            if (initVideoRecorder()) {
                // 先准备 ， 再开始
                isRunning = true;
                mMediaRecorder.start();
                cameraMain_contrl_bt.setImageResource(R.drawable.ad_record_icon_red);
            } else {
                isRunning = false;
                releaseMediaRecorder();
                cameraMain_contrl_bt.setImageResource(R.drawable.recoder_normal_selector);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logg.e(TAG, "该操作系统不支持此功能");
            isRunning = false;
            releaseMediaRecorder();
        }
    }

    /**
     * Builds and prepares mMediaRecorder on the current camera and returns whether prepare
     * succeeded. The camera must be open, with mCamera and bestSize set by openCamera. Exceptions
     * other than the two caught around prepare propagate to startRecord.
     */
    @SuppressLint("NewApi")
    private boolean initVideoRecorder() {

        int HD = 1500000;

        // unlock lets MediaRecorder.setCamera take over the camera; releaseMediaRecorder locks it
        // again.
        mCamera.unlock();

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);

        try {
            // 这两项需要放在setOutputFormat之前
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT); // 很多平板不支持此项，抛出异常
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        } catch (Exception e) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            e.printStackTrace();
        }

        int audiocodec = MediaRecorder.AudioEncoder.DEFAULT;
        int videocodec = MediaRecorder.VideoEncoder.DEFAULT;

        Logg.e("测试", "测试");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                // CamcorderProfile不稳定，可能与版本相关、与设备相关 (2.3及以上版本)
                CamcorderProfile lowProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                CamcorderProfile hightProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

                // The profile starts from QUALITY_LOW and caps values against QUALITY_HIGH. Audio
                // bit rate becomes the smallest of low, 128000 and high: for example, low 12200
                // with high 96000 gives 12200. Sample rate is min(48000, high) and video bit rate
                // is min(1500000, high); duration and frame rate are copied from high.
                if (lowProfile != null && hightProfile != null) {
                    // 音频码率配置：取低质量、128000和高质量中的最小值
                    int s = lowProfile.audioBitRate <= 128000 ? lowProfile.audioBitRate
                            : 128000;
                    lowProfile.audioBitRate = s > hightProfile.audioBitRate ? hightProfile.audioBitRate
                            : s;
                    lowProfile.audioSampleRate = 48000 > hightProfile.audioSampleRate ? hightProfile.audioSampleRate
                            : 48000;
                    lowProfile.duration = hightProfile.duration;// 时间

                    lowProfile.videoFrameRate = hightProfile.videoFrameRate;// 帧率
                    // 视频信息
                    lowProfile.videoBitRate = HD > hightProfile.videoBitRate ? hightProfile.videoBitRate
                            : HD;

                    Logg.e("测试0", "w=" + bestSize.width + ";h="
                            + bestSize.height, true);
                    // setProfile applies the output format, encoders and rates in one call. The
                    // size is then overridden with the preview size so recorded frames match the
                    // preview.
                    mMediaRecorder.setProfile(lowProfile);
                    mMediaRecorder.setVideoSize(bestSize.width, bestSize.height);
                }
            } catch (Exception e) {
                // If any profile step throws, encoders and size are set one by one, each in its
                // own try, so one failure does not skip the rest.
                try {
                    mMediaRecorder.setAudioEncoder(audiocodec); // 较好设备必须放在setOutputFormat之后
                } catch (Exception e2) {
                    e.printStackTrace();
                }

                try {
                    mMediaRecorder.setVideoEncoder(videocodec);
                } catch (Exception e2) {
                    e.printStackTrace();
                }

                try {
                    mMediaRecorder.setVideoSize(bestSize.width, bestSize.height);
                    // 有些设备不支持
                } catch (Exception e2) {
                    e.printStackTrace();
                }
                Logg.e("测试1", "w=" + bestSize.width + ";h=" + bestSize.height,
                        true);
                e.printStackTrace();
            }
        } else {
            try {
                mMediaRecorder.setAudioEncoder(audiocodec); // 较好设备必须放在setOutputFormat之后
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMediaRecorder.setVideoEncoder(videocodec);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMediaRecorder.setVideoSize(bestSize.width / 2, bestSize.height);
                // 有些设备不支持
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logg.e("测试3", "w=" + bestSize.width + ";h=" + bestSize.height,
                    true);
        }

        // The file name is the current time to the second, under normalvideo in the activity's
        // directory; the host activity must be MainActivity.
        mOutputFile = new File(((MainActivity) context).getDirPath() + "/normalvideo/" + UtilTools.getNowDateTime("yyyy_MM_dd_HHmmss") + ".mp4");

        // Set the preview output
        mMediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
        // Giving the recorder the same surface keeps the preview showing while recording.
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            try {
                // Stored in the file as a rotation hint for players; frames are not rotated. The
                // front camera's portrait frames need 270, the back camera's 90. The version check
                // is there because the method exists from Gingerbread on.
                mMediaRecorder.setOrientationHint(CameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        // Prepare configured MediaRecorder
        try {
            // prepare must follow all the setters. On failure the recorder is released and the
            // camera relocked, and returning false makes startRecord reset the button.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("VideoPreview",
                    "IllegalStateException preparing MediaRecorder: "
                            + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d("VideoPreview",
                    "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * reset then release frees the recorder, and lock retakes the camera so preview and the next
     * recording can use it. Nothing happens when no recorder exists.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    /**
     * 释放camara
     */
    private void releaseCamera() {
        // Called on pause and destroy; the null check lets it run after a failed open or a second
        // time.
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Stops the ticks, resets the button and ring, and ends the recording. recoding_onback true
     * throws the clip away (pause and destroy); false keeps it for the preview screen. stop() can
     * throw, for example when no data has been recorded yet; that is only logged, so the recorder
     * is still released.
     */
    private void stopRecord(boolean recoding_onback) {
        isRunning = false;
        cameraMain_contrl_bt.setImageResource(R.drawable.recoder_normal_selector);
        cameraMain_progress.setProgress(0);
        try {
            mMediaRecorder.stop();
        } catch (Exception e)
        {
            Logg.e(this.getClass().getSimpleName(), "stopRecord=" + e.getMessage());
        }
        if (recoding_onback) {
            deleteFile(mOutputFile); // 结束录制删除文件
        }
        releaseMediaRecorder();
        mCamera.lock();
        {
            Logg.e("停止录制", "stopRecord");
        }
    }

    /**
     * Deletes the file on a background thread after an existence check, so the caller does not
     * wait; a null file is ignored.
     */
    private void deleteFile(final File delFile) {
        if (delFile != null) {
            final File file = new File(delFile.getAbsolutePath());
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }.start();
        }
    }



    /**
     * Shows the hint image only on the first resume ever. The flag is read from the FIRST_COME
     * preferences, defaulting to true, and is written false with commit before the animation
     * starts, so later resumes hide the image.
     */
    private void doAnimation() {
        sharedPreferences = getActivity().getSharedPreferences("FIRST_COME", Context.MODE_PRIVATE);
        is_frist1 = sharedPreferences.getBoolean("IS_FRIST_USE_MAIN_TEST",
                true);
        if (is_frist1) {
            iv_click_choose_media_sc.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("IS_FRIST_USE_MAIN_TEST",false);
            editor.commit();
            // Shrinks to 80% around the bottom centre. 2000 ms with two reversing repeats makes
            // three passes, about 6 s, and the end listener then hides the image.
            ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAni.setDuration(2000);
            scaleAni.setRepeatCount(2);
            scaleAni.setRepeatMode(Animation.REVERSE);
            iv_click_choose_media_sc.startAnimation(scaleAni);
            scaleAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_click_choose_media_sc.setVisibility(View.GONE);
                }
            });
        }else{
            iv_click_choose_media_sc.setVisibility(View.GONE);
        }

    }


    /**
     * 比较大小
     */
    private class SizeComparator implements Comparator<Camera.Size> {
        /**
         * Orders sizes by width, widest first: with lhs 1920 wide and rhs 1280 wide it returns
         * 1280 - 1920, a negative number.
         */
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return rhs.width - lhs.width;
        }

    }

    /**
     * Both screen helpers read the current display metrics on each call. openCamera uses the width
     * for the preview height and the height only as a common divisor.
     */
    private int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();

        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    static final int YUNINFO_MAX_VIDEO_DURATION = 1000 * 60 * 10; // 一个视频的总时长 10分钟
    /**
     * Cached first-use flag; doAnimation overwrites it on every resume before reading it.
     */
    private boolean is_frist1 =false;

}
