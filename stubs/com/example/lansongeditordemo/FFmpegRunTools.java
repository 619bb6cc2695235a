/*
 * Stand-in for FFmpegRunTools of the LanSo editor demo (com.example.lansongeditordemo, not served),
 * which ran ffmpeg command lines through the native LanSo library. Here each job is a command line
 * for Debian's ffmpeg, run as an external process through VideoEditor. The decoder names the app
 * passes are not needed by that ffmpeg. Every job returns ffmpeg's exit code: 0 for success.
 */
package com.example.lansongeditordemo;

import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;

public class FFmpegRunTools extends VideoEditor {

	/** Every frame of the video as dstDir/0001.jpeg, 0002.jpeg, ... (dstDir ends with '/'). */
	public int executeGetAllFramesNoName(String videoPath, String dstDir) {
		return executeVideoEditor(duration(videoPath), "-i", videoPath, "-q:v", "2", "-fps_mode",
				"passthrough", "-start_number", "1", "-y", dstDir + "%04d.jpeg");
	}

	/** The audio track of the video alone, copied into dstAudio. */
	public int executeDeleteVideoCVN(String videoPath, String dstAudio) {
		return executeVideoEditor(duration(videoPath), "-i", videoPath, "-vn", "-c:a", "copy", "-y",
				dstAudio);
	}

	/** picDir + prefix + 0001.jpeg, 0002.jpeg, ... at fps into a video without sound. */
	public int executeConvertPictureToVideoNoVoice(String picDir, String prefix, int fps, String dstPath,
			int bitrate) {
		String[] files = new File(picDir).list();
		float seconds = files == null ? 0 : files.length / (float) fps;
		return executeVideoEditor(seconds, "-framerate", String.valueOf(fps), "-start_number", "1", "-i",
				picDir + prefix + "%04d.jpeg", "-c:v", "libx264", "-b:v", String.valueOf(bitrate),
				"-pix_fmt", "yuv420p", "-an", "-y", dstPath);
	}

	/** The video's picture with the audio file's sound, cut to the video's length. */
	public int executeVideoMergeAudio(String videoPath, String audioPath, String dstPath) {
		float seconds = duration(videoPath);
		return executeVideoEditor(seconds, "-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map",
				"1:a:0", "-c", "copy", "-t", String.valueOf(seconds), "-y", dstPath);
	}

	/** The frame at the given second as an image. */
	public int executeGetOneFrame(String videoPath, String decoderName, float seconds, String dstImage) {
		return executeVideoEditor(0, "-ss", String.valueOf(seconds), "-i", videoPath, "-frames:v", "1",
				"-q:v", "2", "-y", dstImage);
	}

	/** The video mirrored left to right, sound kept; a rotation is turned into the pixels first. */
	public int executeVideoRotateHorizontally(String videoPath, String decoderName, int bitrate,
			String dstPath) {
		return executeVideoEditor(duration(videoPath), "-i", videoPath, "-vf", "hflip", "-c:v", "libx264",
				"-b:v", String.valueOf(bitrate), "-pix_fmt", "yuv420p", "-c:a", "copy", "-y", dstPath);
	}

	/** The video with its rotation turned into the pixels, so it plays upright at angle 0. */
	public int executeVideoZeroAngle(String videoPath, String decoderName, int bitrate, String dstPath) {
		return executeVideoEditor(duration(videoPath), "-i", videoPath, "-c:v", "libx264", "-b:v",
				String.valueOf(bitrate), "-pix_fmt", "yuv420p", "-c:a", "copy", "-y", dstPath);
	}

	/**
	 * The picture of newVideo with the sound of srcVideo, cut to newVideo's length, into dstPath.
	 * False when srcVideo has no sound or ffmpeg fails. tmpDir is not needed.
	 */
	public static boolean encoderAddAudio(String srcVideo, String newVideo, String tmpDir, String dstPath) {
		MediaInfo src = new MediaInfo(srcVideo);
		if (!src.prepare() || src.aDuration == 0) {
			return false;
		}
		float seconds = duration(newVideo);
		return new FFmpegRunTools().executeVideoEditor(seconds, "-i", newVideo, "-i", srcVideo, "-map",
				"0:v:0", "-map", "1:a:0", "-c", "copy", "-t", String.valueOf(seconds), "-y", dstPath) == 0;
	}

	private static float duration(String videoPath) {
		MediaInfo info = new MediaInfo(videoPath);
		return info.prepare() ? info.vDuration : 0;
	}
}
