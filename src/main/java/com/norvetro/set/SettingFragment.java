/*
 * Shows the settings page: a cache size label, a feedback entry and the app version. Each onResume
 * starts a background sum of nine cache folders under the host's getDirPath(); clearing, after a
 * confirmation dialog, deletes the same nine folders on another thread. Both threads report to one
 * main-thread handler: what 0 carries the formatted size for the label, and what 1 marks the end
 * of a clear, which triggers a fresh count. The host activity must be a KModelActivity, since the
 * paths and toasts are reached by casting getActivity().
 */
package com.norvetro.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetro.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import ixbetro.lib.KModelActivity;
import ixbetro.lib.utils.FileUtils;

public class SettingFragment extends Fragment
{
	private TextView hc, fk, version_code_tv;
	private ProgressDialog dialog_progress;
	private String id;

	/**
	 * Keeps the id in the arguments bundle so it survives the fragment being recreated by its
	 * manager.
	 */
	public static SettingFragment newInstance(String id)
	{
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.setting_layout, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		addEvent();

	}

	/**
	 * Toggles the root view between VISIBLE and GONE along with menu visibility; until
	 * onCreateView has returned a view there is nothing to change.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	@SuppressLint("InflateParams")
	private void initUI(View view)
	{
		hc = (TextView) view.findViewById(R.id.hc);
		fk = (TextView) view.findViewById(R.id.fk);
		version_code_tv = (TextView) view.findViewById(R.id.version_code_tv);

		hc.setText("0MB");
		// For versionName 1.2 and versionCode 5 this reads V1.2-5.
		version_code_tv.setText("V" + getAppVersionName(getContext(), true) + "-"
				+ getAppVersionName(getContext(), false));

	}

	/**
	 * Reads this package's PackageInfo and returns versionName when show_name is true, otherwise
	 * versionCode as decimal text. A null or empty versionName gives an empty string, and a failed
	 * lookup is logged and also returns an empty string.
	 */
	public static String getAppVersionName(Context context, boolean show_name)
	{
		String versionName = "";
		String versioncode = "";
		try
		{
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			versioncode = String.valueOf(pi.versionCode);

			if (show_name)
			{
				if (versionName == null || versionName.length() <= 0)
				{
					return "";
				}
			} else
			{
				if (versioncode == null || versioncode.length() <= 0)
				{
					return "";
				}
			}

		} catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
			versionName = "";
		}

		if (show_name)
		{
			return versionName;
		} else
		{
			return versioncode;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Recounts on every resume, so the label reflects files written while the screen was away.
		getFilesSize();
		MobclickAgent.onPageStart("SettingFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}

	private void addEvent()
	{
		hc.setOnClickListener(clickListener);
		fk.setOnClickListener(clickListener);

	}

	/**
	 * Sizes are summed on a worker thread and only the formatted text crosses to the handler,
	 * since views may be touched only on the main thread. The folder list must match the one in
	 * clearCache, or the shown size would include folders that clearing leaves untouched.
	 */
	private void getFilesSize()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				long size = 0;
				File fjcache = new File(((KModelActivity) getActivity()).getDirPath() + "/fjcache");

				File facecache = new File(((KModelActivity) getActivity()).getDirPath() + "/facecache");
				File hccache = new File(((KModelActivity) getActivity()).getDirPath() + "/hccache");
				File voicecache = new File(((KModelActivity) getActivity()).getDirPath() + "/voicecache");
				File cache = new File(((KModelActivity) getActivity()).getDirPath() + "/cache");
				File headdresscache = new File(((KModelActivity) getActivity()).getDirPath() + "/headdresscache");
				File gifrecycle = new File(((KModelActivity) getActivity()).getDirPath() + "/gifrecycle");
				File images = new File(((KModelActivity) getActivity()).getDirPath() + "/images");
				File normalvideo = new File(((KModelActivity) getActivity()).getDirPath() + "/normalvideo");
				size = FileUtils.getFolderSize(fjcache) + FileUtils.getFolderSize(facecache)
						+ FileUtils.getFolderSize(hccache) + FileUtils.getFolderSize(voicecache)
						+ FileUtils.getFolderSize(cache) + FileUtils.getFolderSize(headdresscache)
						+ FileUtils.getFolderSize(gifrecycle) + FileUtils.getFolderSize(images)
						+ FileUtils.getFolderSize(normalvideo);
				String fileSizeString = FileUtils.getFormatSize(size);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = fileSizeString;
				handler.sendMessage(msg);
			}

		}).start();

	}

	/**
	 * Shows a non-cancelable progress dialog, then deletes each of the nine folders in turn on a
	 * worker thread; what 1 is sent only after the last deletion call returns, so the handler's
	 * recount sees the cleared state.
	 */
	private void clearCache()
	{
		dialog_progress = new ProgressDialog(getActivity());
		dialog_progress.setMessage("正在清除缓存...");
		dialog_progress.setCancelable(false);
		dialog_progress.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/fjcache", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/hccache", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/facecache", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/voicecache", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/cache", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/headdresscache", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/gifrecycle", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/images", false);
				FileUtils.deleteFolderFile(((KModelActivity) getActivity()).getDirPath() + "/normalvideo", false);
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	private void clearCacheDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否清除缓存?");
		// The positive button closes the confirmation before clearCache shows its own progress
		// dialog.
		builder.setPositiveButton("清除", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				clearCache();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent cintent;
			switch (v.getId())
			{
			case R.id.hc:
				// Only the exact label 0.0KB counts as nothing to clear; any other text, including
				// the initial 0MB set in initUI, opens the confirmation dialog.
				if (hc.getText().toString().equals("0.0KB"))
				{
					((KModelActivity) getActivity()).showToast("无缓存可清理!", Gravity.BOTTOM);
				} else
				{
					clearCacheDialog();
				}
				break;
			case R.id.fk:
				// Feedback is entered in FkActivity, which closes itself when the submission
				// reports what 0.
				cintent = new Intent(getActivity(), FkActivity.class);
				startActivity(cintent);
				break;

			default:
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Replaces the label with the size text from getFilesSize.
			case 0:
				hc.setText((String) msg.obj);
				break;
			case 1:
				// Assumes clearCache created dialog_progress. Recomputing afterwards replaces the
				// old size text. A fragment detached meanwhile (its activity closed or recreated)
				// has no activity left to show this on.
				if (!isAdded())
				{
					break;
				}
				dialog_progress.dismiss();
				((KModelActivity) getActivity()).showToast("缓存已清除!", Gravity.BOTTOM);
				getFilesSize();
				break;
			default:
				break;
			}
		}

	};
}
