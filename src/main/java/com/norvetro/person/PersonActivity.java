/*
 * Shows and edits the user's profile: nickname, sex, signature and avatar are read from shared
 * preferences, and the avatar is downloaded on a worker thread and posted back as message 5.
 * Tapping the nickname or signature opens XgpersonActivity for a result whose "content" extra
 * fills the field, while sex is picked in a bottom wheel dialog and sent with
 * NetDataHelper.uptSex. A new avatar goes from gallery or camera through ImageCrop to
 * setPicToView, which gets an upload token; handler message 0 then uploads the bytes, and
 * uptHeadimg reports the key. Fields key, data, token and bitmap carry state between these worker
 * threads and the handler.
 */
package com.norvetro.person;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.utils.FlagHelper;
import com.norvetro.utils.ImageCrop;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.utils.PicUtils;
import com.norvetro.widget.mtimepicker.OnWheelScrollListener;
import com.norvetro.widget.mtimepicker.WheelView;
import com.norvetro.widget.mtimepicker.adapter.AbstractWheelTextAdapter;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixbetro.lib.utils.NetHelper;
import ixbetro.lib.utils.StringUtils;
import ixbetro.lib.widget.CircleImageView;

import org.json.JSONObject;

/**
 * 个人设置
 */
public class PersonActivity extends BaseActivity {
	/**
	 * Kept so the anonymous listeners can build intents and dialogs without naming the outer
	 * class.
	 */
	private Context context = this;

	/**
	 * Upload payload, written by the worker thread in setPicToView and read by handler case 0.
	 */
	private byte[] data;
	private String key, token;
	private Configuration config;
	private String content = "";
	private SharedPreferences shared;
	private ProgressDialog mDialog;
	private View pop_view;
	Button popview_cancel, popview_compelet;
	private List<String> sex_al;
	Dialog mydialog = null;
	WheelViewAdapter sex_adapter;

	/**
	 * Wheel position: 0 男, 1 女, 2 其它. It maps to stored USER_SEX 1, 0 and 2 in initUI, in the
	 * submit thread and in handler case 2.
	 */
	int sexIndex = 0;
	WheelView mWheelView;
	private ImageCrop crop;
	private CircleImageView xgImg;
	private TextView xgImgbt;
	private EditText xgnc, xgsex, xgqm;
	/**
	 * Camera file name, set on each avatar tap and read back when request 2 returns.
	 */
	String current_path = "";
	private String userimg;
	/**
	 * Cropped avatar, kept so handler case 4 can show it and savePic can write it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_layout);
		setLeftIcon(R.drawable.off_icon);
		setTitleBarStyle(true, "个人设置", false);
		// initUI must run before addEvent, because addEvent attaches listeners to the views that
		// initUI looks up.
		initUI();
		addEvent();
		init_sex_layout();
	}

	/**
	 * 初始化性别弹出来的布局
	 */
	private void init_sex_layout() {
		pop_view = LayoutInflater.from(this).inflate(R.layout.sex_pop_layout,
				null);
		popview_cancel = (Button) pop_view.findViewById(R.id.popview_cancel);
		popview_cancel.setOnClickListener(clickListener);
		popview_compelet = (Button) pop_view
				.findViewById(R.id.popview_compelet);
		popview_compelet.setOnClickListener(clickListener);
		mWheelView = (WheelView) pop_view.findViewById(R.id.mWheelView);
		// The order of this list is what gives sexIndex its meaning.
		sex_al = new ArrayList<String>();
		sex_al.add("男");
		sex_al.add("女");
		sex_al.add("其它");
		sex_adapter = new WheelViewAdapter(this, sex_al);
		mWheelView.setViewAdapter(sex_adapter);

		// Built once and reused; only a tap on xg_sex shows it.
		mydialog = new Dialog(this, R.style.Custom_Dialog);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.setCanceledOnTouchOutside(true);
		mydialog.setCancelable(true);
		mydialog.setContentView(pop_view);
		Window startWindow = mydialog.getWindow();
		startWindow.setGravity(Gravity.BOTTOM);
		startWindow.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		startWindow.setWindowAnimations(R.style.view_animation);
		// sexIndex changes only when a scroll finishes, and it keeps that value even if the dialog
		// is then cancelled.
		mWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				sexIndex = wheel.getCurrentItem();
			}
		});

	}

	/**
	 * 初始化性别适配器
	 * 
	 */
	private class WheelViewAdapter extends AbstractWheelTextAdapter {
		/**
		 * Item text resource is 0, so getItem sets wheelview_item_tv itself from the list.
		 */
		public List<String> list;

		protected WheelViewAdapter(Context context, List<String> list) {
			super(context, R.layout.wheelview_item_layout, 0);
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView itemTv = (TextView) view
					.findViewById(R.id.wheelview_item_tv);
			itemTv.setText(list.get(index));
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker, camera, crop or edit screen changes
		// nothing. Request codes: 1 gallery pick, 2 camera shot, 3 crop result, 4 nickname edit, 6
		// signature edit.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Gallery result: the picked URI goes to the cropper with arguments 1, 1, 200,
				// 200.
				crop.startPhotoZoom(data.getData(), 1, 1, 200, 200);
				break;
			case 2:
				// Rebuilds the same cache directory and file name that were passed to
				// showPicDialog, so the camera output can be found.
				File temp = new File(getDirPath() + "/cache/" + current_path);
				crop.startPhotoZoom(Uri.fromFile(temp), 1, 1, 200, 200);
				break;
			case 3:
				Log.e("3", "data.getData()=" + (data != null ? data.getData() : null));
				if (data != null) {
					setPicToView(data);
				}
				break;
			case 4:
				// XgpersonActivity puts the new text under "content" before finishing with
				// RESULT_OK.
				content = data.getStringExtra("content");
				xgnc.setText(content);
				break;
			case 6:
				content = data.getStringExtra("content");
				xgqm.setText(content);
				break;
			default:
				break;
			}
		}
	}

	private void initUI() {
		crop = new ImageCrop(this);
		shared = getModleSharedPreferences();
		xgImg = (CircleImageView) findViewById(R.id.photo_img);
		xgImgbt = (TextView) findViewById(R.id.photo_tv);
		xgnc = (EditText) findViewById(R.id.xg_nc);
		xgsex = (EditText) findViewById(R.id.xg_sex);
		xgqm = (EditText) findViewById(R.id.xg_sign);

		xgnc.setText(shared.getString("USER_NAME", ""));
		// A missing value defaults to 2 (其它). Any value outside 0 to 2 leaves sexIndex at 0 and
		// the field untouched.
		int sex = shared.getInt("USER_SEX", 2);

		userimg = shared.getString("USER_IMG", "");
		// Starts the download in the background, so the rest of initUI does not wait for the
		// network.
		showPhoto();
		if (sex == 1) {
			sexIndex = 0;
			xgsex.setText("男");
		} else if (sex == 0) {
			sexIndex = 1;
			xgsex.setText("女");
		} else if (sex == 2) {
			sexIndex = 2;
			xgsex.setText("其它");
		}
		xgqm.setText(shared.getString("USER_SIGN", ""));
	}

	private void addEvent() {
		xgImg.setOnClickListener(clickListener);
		xgImgbt.setOnClickListener(clickListener);
		xgnc.setOnClickListener(clickListener);
		xgsex.setOnClickListener(clickListener);
		xgqm.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xg_nc:
				// Type 1 selects nickname editing. Request 4 routes the reply to xgnc.
				startActivityForResult(
						new Intent(context, XgpersonActivity.class)
								.putExtra("type", 1), 4);
				break;
			case R.id.xg_sex:
				// Reopens at sexIndex, the last scrolled position.
				mWheelView.setCurrentItem(sexIndex);
				mydialog.show();
				break;
			case R.id.xg_sign:
				startActivityForResult(
						new Intent(context, XgpersonActivity.class).putExtra(
								"type", 3), 6);
				break;
			case R.id.photo_img:
			case R.id.photo_tv:
				Date currentdate = new Date();
				// The timestamp makes each shot unique; for example, getTime() 12345 gives
				// temp12345.jpg.
				current_path = "temp" + currentdate.getTime() + ".jpg";
				crop.showPicDialog(new File(getDirPath() + "/cache"),
						current_path);
				break;
			case R.id.popview_cancel:
				mydialog.dismiss();
				break;
			case R.id.popview_compelet:
				// Not cancelable, so it stays until handler case 2 or -1 dismisses it.
				mDialog = new ProgressDialog(context);
				mDialog.setMessage("正在提交修改...");
				mDialog.setCancelable(false);
				mDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Maps the wheel position to the server value; for example, sexIndex 1
						// sends "0".
						String sexValue = "";
						if (sexIndex == 0) {
							sexValue="1";
						} else if (sexIndex == 1) {
							sexValue="0";
						} else if (sexIndex == 2) {
							sexValue="2";
						}
						NetDataHelper.getInstance(getModleSharedPreferences())
								.uptSex(handler, sexValue);
					}
				}).start();
				break;
			default:
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Uses data, key and token that setPicToView's thread filled in before it sent
				// message 0.
				config = new Configuration.Builder().build();
				UploadManager uploadManager = new UploadManager(config);
				uploadManager.put(data, key, token,
						new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo respInfo,
									JSONObject jsonData) {
								// On success, the uploaded key is reported to the server on
								// another thread; otherwise message -2 closes the progress dialog.
								if (respInfo.isOK()) {// 上传成功
									uptHeadimg();
								} else {
									handler.sendEmptyMessage(-2);
								}
							}
						}, null);
				break;
			case 2:
				// Closes both the progress dialog and the wheel dialog.
				mDialog.dismiss();
				mydialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				SharedPreferences.Editor editor = getModleSharedPreferences().edit();
				if (sexIndex == 0) {
					editor.putInt("USER_SEX", 1);
					xgsex.setText("男");
				} else if (sexIndex == 1) {
					editor.putInt("USER_SEX", 0);
					xgsex.setText("女");
				} else if (sexIndex == 2) {
					editor.putInt("USER_SEX", 2);
					xgsex.setText("其它");
				}
				editor.commit();
				break;
			case 4:
				// Writes the bitmap to cache/key in the background, the same directory that
				// showPhoto downloads into.
				savePic();
				mDialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				xgImg.setImageBitmap(bitmap);
				SharedPreferences.Editor img = shared.edit();
				// The next launch shows the avatar by passing this key as userimg to showPhoto.
				img.putString("USER_IMG", key);
				img.commit();
				break;
			case -1:
				mDialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				break;
			case -2:
				mDialog.dismiss();
				showToast("上传失败", Gravity.TOP);
				break;
			case 5:
				String path = (String) msg.obj;
				// Decodes on the main thread from the file the download returned.
				Bitmap bm = BitmapFactory.decodeFile(path);
				xgImg.setImageBitmap(bm);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取头像
	 */
	private void showPhoto() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL is FlagHelper.VIDEO_URL_HEAD followed by the stored image name. Only a
				// non-empty result path is posted.
				String path = NetHelper.downLoad(FlagHelper.VIDEO_URL_HEAD
						+ userimg, getDirPath() + "/cache", userimg);
				if (StringUtils.notEmpty(path)) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = path;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	/**
	 * 把选择的图片展示在imageview中,并通过网络上传到服务器
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped image comes back as the "data" parcelable extra. Missing extras skip the
			// upload.
			bitmap = (Bitmap) extras.getParcelable("data");
			mDialog = new ProgressDialog(context);
			mDialog.setMessage("正在上传图片,请稍等...");
			mDialog.setCancelable(false);
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Millisecond-based object name; for example, 12345 gives 12345.jpg. Handler
					// case 4 later stores it as USER_IMG.
					key = System.currentTimeMillis() + ".jpg";
					data = PicUtils.bitmap2byte(bitmap);
					token = NetDataHelper.getInstance(shared).getQiniuKey(handler);
					// Upload starts only when a non-empty token was returned.
					if (StringUtils.notEmpty(token)) {
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * 通知服务器刚刚上传成功的图片
	 */
	private void uptHeadimg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the uploaded key; handler case 4 finishes the flow.
				NetDataHelper.getInstance(shared).uptHeadimg(handler, key);
			}
		}).start();
	}

	/**
	 * 保存刚刚上传成功的图片
	 */
	private void savePic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PicUtils.saveBitmap(getDirPath() + "/cache/" + key, bitmap);
			}
		}).start();
	}
}
