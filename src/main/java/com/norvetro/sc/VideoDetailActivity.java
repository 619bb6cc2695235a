/*
 * Shows one item's detail screen, fetched by the id in the launching intent, with its roles in a
 * gallery and its video playing from a cached file if one exists or else from the remote URL.
 * Background threads fetch the detail, download the video and each role's headwear image, empty
 * the frame caches, then split frames and audio with the ffmpeg tools. They report back through
 * the handler: 3 after the detail loads, 6 to set the video path, 2 after downloads, 4 when
 * splitting is done and 5 when frame splitting fails. A ticker thread advances the simulated play
 * bar every 50 ms while playback is running. The filming screen can only start once a role is
 * chosen.
 */
package com.norvetro.sc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.example.lansongeditordemo.FFmpegRunTools;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.norvetro.BaseActivity;
import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.adapter.RoleAdapter;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.Role;
import com.norvetro.been.YpEntry;
import com.norvetro.make.FilmingActivity_test;
import com.norvetro.utils.FlagHelper;
import com.norvetro.utils.Logg;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.widget.CircleProgressView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.utils.NetHelper;
import ixbetro.lib.utils.StringUtils;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class VideoDetailActivity extends BaseActivity{

	// Holds the activity itself, so anonymous listeners can pass a Context where `this` would be
	// the listener.
	private Context context=this;
	private CircleProgressView load_progress;
	private LinearLayout load_progress_layout;
	private ImageView pause;
	private String name;
	private VideoView surface;
	private ProgressBar yl_progress;
	private RelativeLayout cz_layout;
	private Gallery rolegy;
	private RoleAdapter rAdapter;
	// -1 means no role is chosen; the filming button refuses to start while it stays below 0.
	private int roleIndex=-1;
	private ImageView contrl_bt;
	private String id;
	private String path;
	private String voicePath;
	List<Role> al_role;
	private String image_path;
	boolean is_frist=false;
	private CloseReceiver br;
	private boolean isPlaying;
	// While true, the next prepared or first-render event configures playback (start, looping, bar
	// maximum); the setup clears it and onPause sets it again.
	private boolean isfirstBuffer;
	private MediaPlayer mediaPlayer;

	private ScaleAnimation aa_3;

	private ImageView iv_video1,iv_video2,iv_video3;

	
	private YpEntry yp;
	
	private TextView tv_video_name;
	// Cleared while the stream is buffering so the ticker stops counting; both this and isPlaying
	// must be true for the bar to move.
	private boolean isPlayBySys;
	// True when the video was already in the cache directory: setup then runs in onPrepared,
	// otherwise on the first rendered frame.
	private boolean inLoca;
	private String locaVideoPath;
	private final String TAG=this.getClass().getSimpleName();
	/*控制图片播放*/
	private int current,progressMax;
	private boolean isCanBack;
	private String type_id="";
	// Filled in the same order as al_role, so roleIndex selects the matching headwear file.
	private ArrayList<String> al_hair_path;
	private String new_image_path;
	private ImageView video_pause;
	private FFmpegRunTools ffmpeg_tools=new FFmpegRunTools();//图像音频缓存
	private boolean isRunning;
	private int fileCount;
	private boolean isPermissionOk=false;
	private int Scene_Status=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be true before initUI starts the ticker thread, or its loop would exit at once.
		isRunning=true;
		fileCount=1;
		/*权限检查*/
		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
		    @Override
		    public void onGranted() {
		    	isPermissionOk=true;
		    }

		    @Override
		    public void onDenied(String permission) {
		    	isPermissionOk=false;
		    }
		});
		isfirstBuffer=true;
		setContentView(R.layout.video_detail_layout);
		al_hair_path=new ArrayList<String>();
		setTitleBarStyle(true,"选择角色",false);
		setLeftIcon(R.drawable.back_icon);
		id=getIntent().getStringExtra("id");
		try {
			type_id=getIntent().getStringExtra("type_id");
		} catch (Exception e) {
		}
		initUI();
		addEvent();
		// A percent of 0 sets the circle to half the gap between its maximum and current value,
		// e.g. max 100 and current 40 give 30; any other percent fills the circle.
		ffmpeg_tools.setOnProgessListener(new onVideoEditorProgressListener(){
			@Override
			public void onProgress(VideoEditor v, int percent) {
				Log.e(TAG, "current percent is:"+percent);
				switch (percent) {
				case 0:
					load_progress.setProgress((load_progress.getMaxProgress()-load_progress.getCurrentprogress())/2);
					break;
				default:
					load_progress.setProgress360();
					cz_layout.setBackgroundResource(R.drawable.move_next_selector);
					break;
				}
			}
		});
		
	}


	protected void onDestroy() {
		super.onDestroy();
		// Ends the ticker loop within one 50 ms sleep and releases the receiver registered in
		// initUI.
		isRunning=false;
		unregisterReceiver(br);
		
	}

	private void initUI() {
		br=new CloseReceiver();
		IntentFilter filter=new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		load_progress=(CircleProgressView) findViewById(R.id.load_progress);
		load_progress.setColorDetail(Color.argb(51, 255, 205, 71));//33FFCD47
		load_progress_layout=(LinearLayout) findViewById(R.id.load_progress_layout);
		load_progress.setMaxProgress(100);
		load_progress.setProgressColor(Color.argb(128, 255, 205, 71));//#80FFCD47
		registerReceiver(br, filter);
		pause=(ImageView) findViewById(R.id.yl_video_pause);
		video_pause = (ImageView) findViewById(R.id.video_pause);
		surface=(VideoView) findViewById(R.id.detail_video);
		yl_progress=(ProgressBar) findViewById(R.id.yl_progress);
		cz_layout=(RelativeLayout) findViewById(R.id.cz_layout);
		rolegy=(Gallery) findViewById(R.id.detail_role_gy);
		contrl_bt=(ImageView) findViewById(R.id.contrl_bt);
		contrl_bt.setSelected(false);
		iv_video1=(ImageView) findViewById(R.id.iv_video1);
		iv_video2=(ImageView) findViewById(R.id.iv_video2);
		iv_video3=(ImageView) findViewById(R.id.iv_video3);
		tv_video_name=(TextView) findViewById(R.id.tv_video_name);		
		setUI(0, "");
		// Runs off the UI thread, so it only bumps current and posts message 14; the handler
		// updates the bar on the UI thread.
		new Thread(new Runnable() {//模拟进度条
			@Override
			public void run() {
				while(isRunning){
					if(isPlaying&&isPlayBySys){
						current++;
						handler.sendEmptyMessage(14);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		loaddata();
	}
	@Override
	protected void onRestart() {
		// Resets the bar to zero and marks playback as paused when the screen comes back from
		// being stopped.
		current=0;
		handler.sendEmptyMessage(14);
		isPlaying=false;
		video_pause.setSelected(isPlaying);
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		surface.start();

		/*动画步骤*/
		doAnimation();
	}

	// Plays a hint once per install: the preference is written false before the animation runs, so
	// later visits just hide both images.
	private void doAnimation() {
		is_frist=getModleSharedPreferences().getBoolean("IS_FRIST_USE_VIDEO_DETAIL", true);
		if(is_frist){
			iv_video2.setVisibility(View.VISIBLE);
			iv_video3.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor1= getModleSharedPreferences().edit();
			editor1.putBoolean("IS_FRIST_USE_VIDEO_DETAIL", false);
			editor1.commit();
			// Shrinks to 80% around the bottom centre (pivot x 0.5, y 1.0); 2000 ms with 2
			// reversed repeats gives three runs, 6 seconds in all, before the images are hidden.
			ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					1.0f);
			scaleAni.setDuration(2000);
			scaleAni.setRepeatCount(2);
			scaleAni.setRepeatMode(Animation.REVERSE);

			iv_video2.startAnimation(scaleAni);
			iv_video3.startAnimation(scaleAni);

			scaleAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					iv_video2.setVisibility(View.GONE);
					iv_video3.setVisibility(View.GONE);
				}
			});	
		}else{
			iv_video2.setVisibility(View.GONE);
			iv_video3.setVisibility(View.GONE);
		}
	}



	private void addEvent() {
		pause.setOnClickListener(clickListener);
		contrl_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Also reads al_hair_path at roleIndex, which is only filled once loadVideo's
				// headwear downloads have run.
				if(roleIndex>-1){
					startActivityForResult(new Intent(context,FilmingActivity_test.class)
					.putExtra("yp", yp)
					.putExtra("image_path", image_path)
					.putExtra("new_image_path", new_image_path)
					.putExtra("hair_path", al_hair_path.get(roleIndex))
					.putExtra("role_data", al_role.get(roleIndex))
					.putExtra("role", roleIndex),0);
				}else{
					showToast("请选择扮演角色", Gravity.BOTTOM);
				}
			}
		});

		rolegy.setOnItemClickListener(itemlistener);
		surface.setOnPreparedListener(prelistener);
		surface.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Logg.e("what = "+what, "extra = "+extra);
				switch(what){
				// Clearing isPlayBySys freezes the simulated bar while the stream stalls.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START: 
					load_progress_layout.setVisibility(View.VISIBLE);
					isPlayBySys=false;
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					load_progress_layout.setVisibility(View.GONE);
					isPlayBySys=true;
					break;
				// Only streamed video is set up here; for a cached file onPrepared has already
				// done it and cleared isfirstBuffer.
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					/*第一帧渲染完成*/
					if(isfirstBuffer){
						if(!inLoca){
							isPlayBySys=true;
							mediaPlayer=mp;
							mediaPlayer.start();
							mediaPlayer.setLooping(true);
							Logg.e("video", "video has readly");
							isPlaying=true;
							video_pause.setSelected(isPlaying);
							load_progress_layout.setVisibility(View.GONE);

							// Integer maths: a 12000 ms video gives progressMax 240, and a
							// 1080-pixel-wide screen gives screenWidth 1080*10/240 = 45.
							progressMax=surface.getDuration()/50;
							yl_progress.setMax(progressMax);
							screenWidth=getResources().getDisplayMetrics().widthPixels*10/progressMax;
							isfirstBuffer=false;
						}
					}
					break;
				}
				return false;
			}
		});
	}
	// Fetches on a background thread; message 3 is only sent for a non-null result, and the
	// handler is passed on so the helper can report through it.
	private void loaddata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				yp = NetDataHelper.getInstance(getModleSharedPreferences()).getYpdetail(handler, id);
				if(yp!=null){
					al_role = yp.getList();
					handler.sendEmptyMessage(3);
				}
			
			}
		}).start();
	}
	// Returns the Content-Length of the URL, which URLConnection gives as -1 when the header is
	// absent, or 0 after any exception.
	private int getFileSize(String url) {
		int fileSize = 0;
		try {
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			conn.getInputStream();
			fileSize = conn.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}
	private void loadVideo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logg.e("video", "path= "+FlagHelper.VIDEO_URL_HEAD+name);
				File videoFile=new File(getDirPath()+ "/cache",
						name+".mp4");
				// Message 6 sets this path on the UI thread, so playback can begin from the stream
				// before the download below finishes.
				inLoca=videoFile.exists();
				if(inLoca){
					locaVideoPath=videoFile.getAbsolutePath();
				}else{
					locaVideoPath=FlagHelper.VIDEO_URL_HEAD+name;
				}
				handler.sendEmptyMessage(6);
				
				// The download runs even when the file was cached, and its returned path replaces
				// locaVideoPath and becomes the source for frame splitting.
				path =NetHelper.downLoad(FlagHelper.VIDEO_URL_HEAD+name, getDirPath()+ "/cache", name+".mp4", handler);
				
				locaVideoPath=path;
				voicePath=getDirPath()+ "/voicecache";
				File file=new File(voicePath);
				if(!file.exists()){
					file.mkdirs();
				}
				// Target file for the audio track that VideoSplitFrame extracts; its existence
				// marks the audio as already split.
				voicePath = getDirPath()+ "/voicecache/"+name+".aac";
				
				//下载头饰图片
				for(int i=0;i<al_role.size();i++){
					String hair_path=NetHelper.downLoad(FlagHelper.VIDEO_URL_HEAD+al_role.get(i).getHeadware(), getDirPath()+ "/headdresscache", al_role.get(i).getHeadware()+".png", handler);
					al_hair_path.add(hair_path);
				}
				
				// Creates the per-video output folder and deletes the files left in it;
				// File.delete does not remove a subfolder that still holds files.
				new_image_path=getDirPath()+"/fjcache/"+name+"newpath/";
				File fjfile=new File(new_image_path);
				if(!fjfile.exists()){
					fjfile.mkdirs();
				}
				
				if(fjfile.exists()){
				    if(fjfile!=null){
				        if(fjfile.isDirectory()){
				            File[] childFile = fjfile.listFiles();
				            if(childFile == null || childFile.length == 0){
				               
				            }else{
				                for(File f :childFile) {
				                   f.delete();
				                } 
				            }
				        }
				    }
				}
				
				// The face cache is emptied the same way before each new session.
				String facecache=getDirPath()+ "/facecache/";
				File facefile=new File(facecache);
				if(!facefile.exists()){
					facefile.mkdirs();
				}
				if(facefile.exists()){
				    if(facefile!=null){
				        if(facefile.isDirectory()){
				            File[] facechildFile = facefile.listFiles();
				            if(facechildFile == null || facechildFile.length == 0){
				               
				            }else{
				                for(File f :facechildFile) {
				                   f.delete();
				                } 
				            }
				        }
				    }
				}
				
				
				// Tells the handler the downloads are done so it can start splitting.
				handler.sendEmptyMessage(2);
				
			
			}
		}).start();
		
	}
	private float  screenWidth=0;
	// Total download size from message 0, the divisor for the percentage in message 1.
	private int max=0;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case 0:
				// The circle keeps a maximum of 100 because message 1 reports progress as a
				// percentage of this total.
				max=(Integer) msg.obj;
				load_progress.setMaxProgress(100);
				break;
			case 1://进度
				int progress=(Integer) msg.obj;
				float done = progress;
				float total = max;
				// Float division avoids integer truncation to 0; e.g. 250 of 1000 gives 25.
				allCount = (int) (done / total * 100);
				load_progress.setProgress(allCount);
				break;
			case 14://进度
				// At the end of the bar, current is clamped and a pause click is simulated;
				// isPlaying is true then, so the video pauses and the ticker stops.
				if(current>=yl_progress.getMax()){//进度结束
					current=yl_progress.getMax();
					pause.callOnClick();
				}
				yl_progress.setProgress(current);

				break;
				
			case 6:
				surface.setVideoPath(locaVideoPath);
				break;
			case 3:
				setUI(1,"");
				isCanBack=false;
				// name must be set before loadVideo, which builds every cache path and URL from
				// it.
				name=yp.getUrl();
				String video_name = yp.getName();
				tv_video_name.setText(video_name);
				
				contrl_bt.setClickable(false);
				loadVideo();
				rAdapter=new RoleAdapter(context, yp.getList());
				rolegy.setAdapter(rAdapter);
				
				int roleCount = yp.getList() == null ? 0:yp.getList().size();
				if(roleCount>0){
					// Centres the gallery on roleCount/2 while roleIndex starts at 0; with 5 roles
					// item 2 is centred and roleIndex stays 0 until a tap.
					rolegy.setSelection(roleCount/2);
					roleIndex=0;
				}
				break;
			case 4:
				// Processing finished: the filming button becomes usable and an EventBus event of
				// type 7 carries this item's id and type_id.
				cz_layout.setBackgroundResource(R.drawable.move_next_selector);
				contrl_bt.setClickable(true);
				load_progress.setProgress360();
				contrl_bt.setClickable(true);
				contrl_bt.setSelected(true);
				
				EventBusMode ebm=new EventBusMode();
				ebm.setType(7);
				ebm.setUpload_id(id);
				ebm.setType_id(type_id);
				EventBus.getDefault().post(ebm);
				break;
			case -1:
				// Shows the error state and allows leaving; onLoadAgain retries the fetch.
				setUI(-1, "网络异常,请重试!");
				isCanBack=true;
				break;
			case 5:
				showToast("数据缓存失败,请稍后再试!拆帧失败", Gravity.TOP);
				finish();
				break;
			case 2:
				// Splitting needs both the downloaded video path and the audio target; back
				// navigation is allowed from here on, even while the split thread still runs.
				if(StringUtils.notEmpty(path)&&StringUtils.notEmpty(voicePath)){
					Logg.i("下载完成发送", "下载完成发送");
					VideoSplitFrame(path);
				}else{
					showToast("数据缓存失败,请稍后再试!!", Gravity.TOP);
					finish();
				}
				isCanBack=true;
				break;
			}
		};
	};
	private AdapterView.OnItemClickListener itemlistener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// Marks the tapped item in the adapter and makes it the role passed to the filming
			// screen.
			rAdapter.setChoice(position);
			roleIndex=position;
		}
	};
	private int allCount;
	private View.OnClickListener clickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.yl_video_pause:
					Logg.e("video", "isPlaying = "+isPlaying);
					if(isPlaying){
						surface.pause();
					
					}else{
						// When the bar has reached its end, playback restarts from zero by
						// resetting current and redrawing the bar first.
						if(current==yl_progress.getMax()){
							current=0;
							handler.sendEmptyMessage(14);
							surface.start();
						}else{
							surface.start();
						}
					}
					isPlaying=!isPlaying;
					video_pause.setSelected(isPlaying);
					break;

				default:
					break;
				}
				
			}
	};
	// Handles the cached-file case of first-time setup; streamed video waits for the first
	// rendered frame instead.
	private MediaPlayer.OnPreparedListener prelistener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			if(isfirstBuffer){
				if(inLoca){
					isPlayBySys=true;
					mediaPlayer=mp;
					mediaPlayer.start();
					mediaPlayer.setLooping(true);
					Logg.e("video", "video has readly");
					isPlaying=true;
					video_pause.setSelected(isPlaying);
					load_progress_layout.setVisibility(View.GONE);

					progressMax=surface.getDuration()/50;
					yl_progress.setMax(progressMax);
					screenWidth=getResources().getDisplayMetrics().widthPixels*10/progressMax;
					isfirstBuffer=false;
				}
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		surface.pause();
		isPlaying=false;
		// Makes the next prepared or first-render event after resuming redo playback setup.
		isfirstBuffer=true;
		
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		// Back is blocked with a notice until the downloads end or a network error occurs.
		if(isCanBack){
			finish();
		}else{
			showToast("正在处理视频，请稍后", Gravity.TOP);
		}
	}

	@Override
	public void onBackPressed() {
		if(isCanBack){
			finish();
		}else{
			showToast("正在处理视频，请稍后", Gravity.TOP);
		}
	}

	@Override
	protected void onLoadAgain(View v) {
		super.onLoadAgain(v);
		setUI(0, "");
		loaddata();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Reuses earlier results: a non-empty fjcache/<name> folder counts as frames done and an
	// existing audio file as audio done, and if both exist it goes straight to message 4.
	private void VideoSplitFrame(final String videopath){
		Scene_Status=1;
		new Thread(new Runnable(){
			@Override
			public void run() {
				/*检查视频是否已经拆分过;*/
				boolean video_scene=false;
				String fjCache_num=getDirPath()+ "/fjcache/"+name;
				File fjfile=new File(fjCache_num);
				if(!fjfile.exists()){
					fjfile.mkdirs();
				}
				else{
					if(fjfile.isDirectory()){
						File[] childFile = fjfile.listFiles();
						if(childFile == null || childFile.length == 0){
							video_scene=false;
						}
						else{
							video_scene=true;
							fjCache_num=fjCache_num+"/";
							image_path=fjCache_num;
						}
					}
				}
				

				/*检查音频是否已经拆分过*/
				boolean voice_scene=false;
				File voiceFile=new File(voicePath);
				if(voiceFile.exists()){
					voice_scene=true;
				}
				else{
					voice_scene=false;
				}
				
				if(video_scene&&voice_scene){
					handler.sendEmptyMessage(4);
				}else{
					
					/*拆分图像部分*/
					if(!video_scene){
						//将视频文件根据帧分开
						int isok=ffmpeg_tools.executeGetAllFramesNoName(videopath,fjCache_num+"/");
						Logg.e("拆帧", "isok="+isok);
						if(isok==0){
							image_path=fjCache_num+"/";
						}else{//失败
							handler.sendEmptyMessage(5);
							return;
						}
					}
					if(!voice_scene){
						/*拆分音频部分*/
						//一、将视频的声音取下来，去掉视频通道
						int voice_isok=ffmpeg_tools.executeDeleteVideoCVN(videopath, voicePath);
						if(voice_isok==0){
							Logg.e(TAG, "音频拆分成功"+voicePath);
						}else{
							Logg.e(TAG, "音频拆分失败！");
						}
					}
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	// Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless;
	// each failing step is only logged.
	private void saveSyBitmap(String bitName,Bitmap mBitmap) { 
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			Logg.e(TAG+"saveSyBitmap", TAG+"保存图片错误");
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
}
