package com.lansosdk.box;

import android.util.Log;

/**
 * 负责对音频的处理.将音频解码成pcm;然后截取出pcm片段. 特别注意,需要把音频编码成44100 16bit stereo
 */
public class AudioSprite {

	final String sourcePath;

	private final int sampleRate;
	private final int channels;
	private final boolean deleteOnRelease;
	String pcmPath;
	int status;// 0表示刚刚new出来
	private Thread decodeThread;

	/**
	 * Sample rate and channels are read from the source here. The pcm file path is only allocated,
	 * and decoding starts in prepareAsync.
	 */
	public AudioSprite(String audioPath, boolean delete) {
		
		this.sourcePath = audioPath;
		BoxMediaInfo info = new BoxMediaInfo(audioPath, false);
		info.prepare();
		sampleRate = info.aSampleRate;
		channels = info.aChannels;

		pcmPath = BoxFileUtils.createFile("/sdcard/mediaCache/", ".pcm");
	   
		status = 0;
		this.deleteOnRelease = delete;
	}

	public static boolean isSupport(String audio) {
		BoxMediaInfo info = new BoxMediaInfo(audio);

		// Accepts only 44100 Hz stereo audio with a positive bit rate, longer than 3 seconds.
		if (info.prepare() && info.aBitRate > 0 && info.aChannels == 2
				&& info.aDuration > 3.0f && info.aSampleRate == 44100) {
			return true;
		} else {
			return false;
		}
	}

	// 获取音频片段的文件路径.
	// 返回该音频,dst_start_time--dst_stop_time时间段内的音频;如果是null,表示出错;
	public String getPcmFragment(int dst_start_time, int dst_stop_time) {
		// 如果出错,返回.
		String pcmFragment = null;
		// status is 1 only after prepareAsync, so fragments are refused before decoding has been
		// started.
		if (pcmPath == null || status !=1 || sampleRate <=0||channels<=0) {
			Log.e("AudioSprite", "get pcm fragment is error!");
			return null;
		}

		// The fragment is cut only from the whole pcm, so a decode still running is waited for.
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			return null;
		}
		pcmFragment = BoxFileUtils.createFile("/sdcard/mediaCache/", ".pcm");

		int retval = BoxVideoEditor.audioPcmCut(pcmPath, sampleRate,channels, 2,
				dst_start_time, dst_stop_time, pcmFragment);

		if(retval<0){
			BoxFileUtils.deleteFile(pcmFragment);
			pcmFragment=null;
		}
		return pcmFragment;
	}

	public String getPcmPath() {
		return pcmPath;
	}

	/**
	 * 启动线程,解码工作.
	 */
	public void prepareAsync() {
		// status becomes 1 before the decode thread runs, so a fragment can be requested while
		// decoding is still in progress; getPcmFragment waits for it to end.
		status = 1;

		decodeThread = new Thread(new PcmDecodeRunnable(this));
        decodeThread.start();
	}

	public void release() {

		if (deleteOnRelease) {
			if (BoxFileUtils.fileExist(sourcePath)) {
				BoxFileUtils.deleteFile(sourcePath);
			}
		}
		// The decoded pcm is always removed. The source is removed only when deleteOnRelease.
		if (BoxFileUtils.fileExist(pcmPath)) {
			BoxFileUtils.deleteFile(pcmPath);
		}
	}
}
