package com.norvetro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.norvetro.R;

import java.io.File;

/**
 * 头像: 拍照(请求码 2, 写入 dir/fileName)或相册选图(请求码 1), 再裁剪(请求码 3, 图片在 extras "data")
 */
public class ImageCrop {

	private Activity activity;
	private Dialog dialog;
	private File dir;
	private String fileName;

	public ImageCrop(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 选择拍摄或相册
	 */
	public void showPicDialog(File dir, String fileName) {
		this.dir = dir;
		this.fileName = fileName;
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.crop_dialog_layout);
		dialog.findViewById(R.id.crop_ps_bt).setOnClickListener(l);
		dialog.findViewById(R.id.crop_xc_bt).setOnClickListener(l);
		dialog.findViewById(R.id.crop_no_bt).setOnClickListener(l);
		dialog.show();
	}

	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			switch (v.getId()) {
			case R.id.crop_ps_bt:
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, fileName)));
				activity.startActivityForResult(camera, 2);
				break;
			case R.id.crop_xc_bt:
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(pick, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 裁剪图片, 结果以 Bitmap 放在 extras "data"
	 */
	public void startPhotoZoom(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}
}
