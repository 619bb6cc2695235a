/*
 * Turns the video named by the "path" intent extra into an animated GIF. A worker thread reads the
 * video length, clears a scratch folder, extracts every frame into it as numbered JPEGs and picks
 * five thumbnails for the ClipView range slider. Results and progress come back to the main thread
 * as Handler messages keyed by what. Slider moves preview single frames, the play button steps
 * through the chosen range, and the right title-bar button encodes the range into a GIF and opens
 * the share screen with its path. The fields start, end, len and index are shared by the
 * listeners, the handler and the worker threads.
 */
package com.norvetro.make;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lansongeditordemo.FFmpegRunTools;
import com.lansosdk.videoeditor.MediaInfo;
import com.norvetro.BaseActivity;
import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.share.GifShareActivity;
import com.norvetro.utils.AnimatedGifEncoder;
import com.norvetro.widget.ClipView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.utils.StringUtils;
import ixbetro.lib.widget.BitmapImageView;

public class GifEditActivity extends BaseActivity {

	private Context context = this;
	/**
	 * Slider position handed to ClipView once frames load; nothing here changes it from 0.
	 */
	private long curr = 0;
	/**
	 * start and end are 1-based frame numbers of the chosen range and len is the frame count; the
	 * 47 defaults hold only until loading sets len and end to the extracted file count.
	 */
	private int start = 1;
	private int end =47;
	private int len = 47;
	/**
	 * Next frame to show during playback; handler case 1 advances it.
	 */
	private int index = 1;
	/**
	 * Read on a worker thread in startPlay to decide whether another frame tick is queued.
	 */
	private boolean isPlay = false;
	private FFmpegRunTools ffmpeg_tools = new FFmpegRunTools();
	boolean is_rotate_path = false ;
	/**
	 * Folder of extracted frames, each named by a four-digit zero-padded number plus ".jpeg", such
	 * as 0007.jpeg.
	 */
	private String the_path = "";
	private String myPath;
	/** 关闭 */
	private BroadcastReceiver closeReceiver;
	private ClipView clip;
	private ImageView play;
	private BitmapImageView show;
	private TextView dutime;
	private TextView endtime;
	List<Bitmap> list ;
	/**
	 * Video length in milliseconds, used to turn frame numbers into time labels.
	 */
	private long durationMs;
	private ProgressDialog dialog;
	private EditText titleEdit;
	private String starstr;
	private String endstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_make_layout);
		setTitleBarStyle(true, "生成GIF表情", true);
		setLeftIcon(R.drawable.back_icon);
		setRightIcon(0, "继续");
		initUI();
		addEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initUI, so the receiver is released with the activity.
		unregisterReceiver(closeReceiver);
	}
	private void initUI() {
		myPath = getIntent().getStringExtra("path");
		/** 关闭 */
		closeReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		registerReceiver(closeReceiver, filter); 
		clip = (ClipView) findViewById(R.id.gif_show_fps_control);
		show = (BitmapImageView) findViewById(R.id.detail_video_show);
		play = (ImageView) findViewById(R.id.detail_video_bt);
		titleEdit = (EditText) findViewById(R.id.gif_title_flag);
		dutime = (TextView) findViewById(R.id.time_bettewn);
		endtime = (TextView) findViewById(R.id.time_end);
		// Runs last because its handler messages write to the views found above.
		loaddata();
	}

	private void addEvent() {
		play.setOnClickListener(clickListener);
		clip.setOnChangePositionListener(listener);
	}

	
	/**
	 * The dialog cannot be cancelled and stays until message 0 or -1 dismisses it.
	 */
	private void loaddata() {
		the_path = getDirPath() + "/gifrecycle/";
		dialog = new ProgressDialog(context);
		dialog.setMessage("视频初始化中...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				
				MediaInfo mInfo = new MediaInfo(myPath);
				if(mInfo.prepare()){
			        // vDuration is scaled by 1000, so a 4.7 second video gives 4700.
			        durationMs = (long) (mInfo.vDuration * 1000f);
			        // Message 3 fills both time labels before the slower frame extraction begins.
			        handler.sendEmptyMessage(3);
					File file = new File(getDirPath() + "/gifrecycle");
					File[] childFile;
					// Old frames are deleted first so the file count after extraction matches this
					// video alone.
					if (file.exists() && file != null && file.isDirectory()) {
						childFile = file.listFiles();
						if (childFile != null && childFile.length != 0) {
							for (File f : childFile) {
								f.delete();
							}
						}
					}
					// Only a return of 0 counts as success; any other value sends -1, which closes
					// the screen.
					int isok = ffmpeg_tools.executeGetAllFramesNoName(myPath,
							getDirPath() + "/gifrecycle/");
					if (isok == 0) {
						File mfile = new File(getDirPath() + "/gifrecycle");
						if (mfile.exists() && mfile != null && file.isDirectory()) {
							childFile = file.listFiles();
							if (childFile != null && childFile.length != 0) {
								the_path = getDirPath() + "/gifrecycle/";
								len=childFile.length;
								end = len;
								list = new ArrayList<Bitmap>();
								// Thumbnails are frame 1, frame len-1 and three frames at 1+i*dis;
								// with len=47, dis=9 and the frames are 1, 10, 19, 28 and 46.
								int dis = len/5;
								for(int i=0;i<5;i++){
									Bitmap bitmap;
									if(i==0){
										bitmap = BitmapFactory.decodeFile(the_path + String.format("%04d.jpeg", 1));
									}else if(i==4){
										bitmap = BitmapFactory.decodeFile(the_path + String.format("%04d.jpeg", len-1));
									}else{
										bitmap = BitmapFactory.decodeFile(the_path + String.format("%04d.jpeg", (1+i*dis)));
									}
									list.add(bitmap);
								}
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(-1);
							}
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} else {
					handler.sendEmptyMessage(-1);
				}
				
			}
		}).start();
	}

	private void createGif(String file_name,int delay,String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage("gif生成中...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				AnimatedGifEncoder encoder = new AnimatedGifEncoder(context);
				// setRepeat(0) and setFrameRate(10) are passed as given, and every frame is sized
				// to 480 by 320.
				encoder.start(baos);
				encoder.setRepeat(0);
				encoder.setFrameRate(10);
				encoder.setSize(480, 320);
				encoder.setMessage(message);
				// With i=i+4 below, each pass moves five frames ahead, so start=1 and end=47
				// encode frames 1, 6, 11 up to 46, ten frames in all.
				for (int i = start; i <= end; i++) {
					// No file is numbered 0, so frame 0 maps to 0001.jpeg, as in the handler.
					if(i==0){
						encoder.addFrame(BitmapFactory.decodeFile(the_path + String.format("%04d.jpeg", 1)));
					}else{
						encoder.addFrame(BitmapFactory.decodeFile(the_path + String.format("%04d.jpeg", i)));
					}
					i=i+4;
					android.os.Message msg = new android.os.Message();
					msg.what=4;
					// arg1 holds i after the jump; the first pass from start=1 sends 5, which case
					// 4 shows as 5*100/47 = 10%.
					msg.arg1=i;
					handler.sendMessage(msg);
				}
				encoder.finish();
				
				// The GIF goes into a gifcache subfolder named by the stored USER_PHONE
				// preference, created when absent.
				String dir = getDirPath()+"/gifcache/"+getModleSharedPreferences().getString("USER_PHONE", "");
				File file1 = new File(dir);
				if(!file1.exists()){
					file1.mkdirs();
				}
				String path = dir+"/"+file_name+".gif";
				try {
					
					FileOutputStream fos = new FileOutputStream(path);
					baos.writeTo(fos);
					android.os.Message msg = new android.os.Message();
					msg.what=4;
					// Sending end makes case 4 show min(99, 100) = 99% once the bytes are written.
					msg.arg1=end;
					handler.sendMessage(msg);
					baos.flush();
					fos.flush();
					baos.close();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent whether or not the write threw, so the dialog is dismissed in both cases.
				android.os.Message msg1 = new android.os.Message();
				msg1.what=2;
				msg1.obj=path;
				handler.sendMessage(msg1);
			}
		}).start();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_video_bt:
				start = (int) clip.getStart();
				end = (int) clip.getEnd();
				// Playback always restarts from the left edge of the current slider range.
				index = start;
				if (isPlay) {
					isPlay = false;
				} else {
					play.setVisibility(View.GONE);
					isPlay = true;

					startPlay();
				}
				break;
			}
		}
	};
	private int push_index = 0;
	
	
	/**
	 * Each edge move stores the new bound, shows its time and queues message 5 after 20 ms to
	 * preview the frame at that edge.
	 */
	private ClipView.OnChangePositionListener listener = new ClipView.OnChangePositionListener() {
		
		@Override
		public void startChange(long mstart) {
			start = (int) mstart;
			// Frame index maps linearly to time: frame*durationMs/len. With durationMs=4700 and len=47,
			// frame 10 gives 1000.
			starstr = StringUtils.time2String(start*durationMs/len);
			dutime.setText(starstr);
			push_index=start;
			handler.sendEmptyMessageDelayed(5, 20);
		}
		
		@Override
		public void endChange(long mend) {
			end = (int) mend;
			// Frame to time uses frame*durationMs/len; with durationMs=4700 and len=47, frame 30
			// gives 3000.
			endstr = StringUtils.time2String(end*durationMs/len);
			dutime.setText(endstr);
			push_index=end;
			handler.sendEmptyMessageDelayed(5, 20);
		}
	};
	/**
	 * Created with no looper argument, so it binds to the thread building the activity and every
	 * view update below runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Load failure: the dialog closes, a toast shows and the screen finishes.
			case -1:
				dialog.dismiss();
				showToast("初始化失败!", Gravity.TOP);
				finish();
				break;
			// Frames are ready, so the slider gets its length, position and thumbnails and the
			// preview shows the first frame.
			case 0:
				dialog.dismiss();
				clip.setLength(len);
				clip.setCurrentPosition(curr);
				clip.setImageData(list,durationMs);
				show.setImagePath(the_path + String.format("%04d.jpeg", 1));
				break;
			case 1:
				if(index==0){
					show.setImagePath(the_path + String.format("%04d.jpeg", 1));
				}else{
					show.setImagePath(the_path + String.format("%04d.jpeg", index));
				}
				dutime.setText(StringUtils.time2String(index*durationMs/len));
				index++;
				clip.setCurrentPosition(index);

				// Once index passes end, playback stops, the play button returns and the position
				// bar hides; otherwise the next tick is queued.
				if (index > end) {
					isPlay = false;
					play.setVisibility(View.VISIBLE);
					clip.setCurrentBarVisible(false);
				} else {
					startPlay();
					clip.setCurrentBarVisible(true);
				}
				break;
			case 2:
				dialog.dismiss();
				String path = (String) msg.obj;
				startActivity(new Intent(context, GifShareActivity.class).putExtra("path", path));
				break;
			case 3:
				starstr = "00:00";
				endstr = StringUtils.time2String(durationMs);
				endtime.setText(endstr);
				dutime.setText(starstr);
				break;
			case 4:
				int pre = Math.min(99, msg.arg1*100/end);
				dialog.setMessage("gif生成中..."+pre+"%");
				break;
			case 5:
				// Positions outside 0..len are ignored, so no missing file is requested.
				if(push_index<0 || push_index>len){
					return;
				}
				if(push_index==0){
					show.setImagePath(the_path + String.format("%04d.jpeg", 1));
				}else{
					show.setImagePath(the_path + String.format("%04d.jpeg", push_index));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}
	
	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		// The current time in milliseconds names the output file, so each save gets a new name.
		String name = System.currentTimeMillis()+"";
		String title = titleEdit.getText().toString().trim();
		start = (int) clip.getStart();
		end = (int) clip.getEnd();
		createGif(name, 15, title);
	}

	/**
	 * Each call queues one frame tick 50 ms later, and case 1 calls this again, so frames follow
	 * each other at about 50 ms until isPlay turns false.
	 */
	private void startPlay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isPlay) {
					handler.sendEmptyMessageDelayed(1, 50);
				}
			}
		}).start();
	}

}
