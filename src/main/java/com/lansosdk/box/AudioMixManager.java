/*
 * Mixes several audio clips into one main track and encodes the result as an AAC file. A main
 * sprite must be pushed before any sub sprite, and each sub sprite carries the time at which it is
 * inserted into the main track. executeAudioMix walks the sub sprites in the order they were
 * pushed. For each one it cuts the matching span out of the main pcm, mixes the sub's pcm into it,
 * and splices the mix back into a new main pcm file that replaces the old one. Later subs
 * therefore mix over the result of earlier ones. The final main pcm is then encoded to AAC, and
 * release frees every sprite.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * 混音管理类.
 * 
 */
public class AudioMixManager {

	/**
	 * Set only by a successful pushMainAudioSprite; its pcmPath is repointed each time a sub is
	 * merged.
	 */
	private AudioMixSprite mainSprite;
	/**
	 * Raw list of AudioMixSprite, so every read casts.
	 */
	private ArrayList subSprites = new ArrayList();

	public AudioMixManager(Context ctx) {

	}

	/**
	 * 职责:对pcm进行混音
	 * 
	 * @return 混音后的aac文件路径;如果没有主音频或子音频,返回null.
	 */

	public String executeAudioMix() {

		// Without a main sprite or at least one sub, nothing is mixed and null is returned.
		if (subSprites.size() > 0 && mainSprite != null) {
			AudioMixSprite subSprite;
			for (int i = 0; i < subSprites.size(); i++) {
				
				//每次都从列表中获取.
				subSprite = (AudioMixSprite) subSprites.get(i);
				
				// A sub at least as long as the main track is skipped with no log.
				if (mainSprite.durationMs > subSprite.durationMs) {
					long fragment_start_time = subSprite.insertTimeMs;// startTime;
					// Example: insertTimeMs 2000 and durationMs 3000 give the span 2000 to 5000,
					// which needs a main track of at least 5000 ms.
					long fragment_stop_time = (subSprite.insertTimeMs + subSprite.durationMs);

					String fragPath = null;
					
					//如果主声音小于音频的播放时间,则目前不混音.
					if (mainSprite.pcmPath != null && mainSprite.durationMs >= fragment_stop_time 
							&& mainSprite.sampleRate > 0 && mainSprite.channels > 0) {

						// 获取音频的pcm片段;并混合.
						fragPath = BoxFileUtils.createFile("/sdcard/mediaCache/", ".pcm");
						// A negative result deletes the fragment and leaves fragPath null, so this
						// sub is skipped.
						int retval = BoxVideoEditor.audioPcmCut(
								mainSprite.pcmPath, mainSprite.sampleRate, mainSprite.channels, 2, 
								(int) fragment_start_time, (int) fragment_stop_time,
								fragPath);
						if (retval < 0) {
							BoxFileUtils.deleteFile(fragPath);
							fragPath = null;
						}
					}else{
						Log.e("AudioSprite", "get pcm fragment is error!");
					}

						
					if (fragPath != null) {
						String mixPath = BoxFileUtils.createFile(
								"/sdcard/mediaCache/", ".pcm");
						BoxVideoEditor editor = new BoxVideoEditor();
						// Each side passes its own sample rate and channel count, so the two
						// inputs may differ in format.
						editor.executePcmMix(fragPath, mainSprite.sampleRate,mainSprite.channels,
								subSprite.pcmPath,subSprite.sampleRate,subSprite.channels,
								1.0f,1.0f, mixPath);
						// The cut fragment is only the mix's input.
						BoxFileUtils.deleteFile(fragPath);
						
						
						//1)如果成功,接下来应该把这段混合过的,替换掉主音轨.如果失败,应该返回;
						if( BoxFileUtils.fileExist(mixPath) ){
							
							// The mix is written at insertTimeMs into a new file, leaving the
							// current main pcm untouched until the size check passes.
							String newAudioPath = BoxFileUtils.createFile("/sdcard/mediaCache/", ".pcm");
							BoxVideoEditor.audioPcmReplace(mainSprite.pcmPath , mixPath, mainSprite.sampleRate,mainSprite.channels,
												2, (int)subSprite.insertTimeMs, newAudioPath );
							
							
							BoxFileUtils.deleteFile(mixPath);
						
						//2)替换完成后,应该对该文件和原始文件进行长度检测,如果ok,应该替换. 如果不ok，要退出.
						
							if( BoxFileUtils.equalSize(mainSprite.pcmPath, newAudioPath)  ){
						
								// The new file becomes the main track only when its size equals
								// the old one; otherwise the main track stays unchanged and the
								// loop goes on.
								BoxFileUtils.deleteFile(mainSprite.pcmPath);
								mainSprite.pcmPath = newAudioPath;
								Log.i("MediaPoolView", "subPcm mix success .....pcm:"+subSprite.pcmPath);
							}else{
								Log.e("MediaPoolView", "two Audio mix is failed, size is not equal!!!"+new File(newAudioPath).length());
							}
						
						}else{
							Log.e("MediaPoolView", "mix pcm error. file not exist!");
						}
					}else{
						Log.e("MediaPoolView", "main pcm get pcm fragment is failed!");
					}
				
				
				}
			}// 至此,能混音的subsprite已经合并到mainSprite中了.

			
			
			
			
			// Runs whether or not any sub was merged.
			String aacPath = BoxFileUtils.createFile("/sdcard/mediaCache/", ".aac");
			
			//最后,合成到一个AAC文件中.
			AudioEncodeDecode.encodePcmData(mainSprite.pcmPath, aacPath, 0,mainSprite.durationMs/1000,
					mainSprite.sampleRate, mainSprite.channels, 64000);	//AAC编码
			

			return aacPath;
		}

		return null;
	}

	/**
	 * On a failed prepare the sprite is released, null is returned, and any earlier main sprite is
	 * kept.
	 */
	public AudioMixSprite pushMainAudioSprite(String audioPath, int startTime,int stopTime, int percent,boolean deleteOnRelease) {

		AudioMixSprite sprite = new AudioMixSprite(audioPath, startTime,
				stopTime, percent, true,deleteOnRelease);
		boolean result = sprite.prepare();// 准备音频;
		if (result) {
			mainSprite = sprite;
		} else {
			sprite.release();
			sprite = null;
		}

		return sprite;

	}

	public AudioMixSprite pushSubAudioSprite(String audioPath, int startTime,
			int stopTime, int percent,boolean deleteOnRelease,int insertTimeMs) {
		// The main sprite must be pushed first, or no sub is accepted.
		if (mainSprite == null) {
			Log.e("MediaPoolView", "main pcm sprite is null. cannot push sub sprite");
			return null;
		}

		AudioMixSprite sprite = new AudioMixSprite(
				audioPath, startTime, stopTime,percent,false, deleteOnRelease);
		sprite.insertTimeMs = insertTimeMs;//需要插入到主sprite中的时间;

		boolean result = sprite.prepare();// 准备音频;
		if (result) {
			// Only failed prepares skip the add, so list order is push order and sets the mix
			// order.
			synchronized (subSprites) {
				subSprites.add(sprite);
			}

		} else {
			sprite.release();
			sprite = null;
		}

		return sprite;
	}

	public void release() {
		
		AudioMixSprite subSprite;
		// Sub sprites are released first, then the main sprite, which is cleared to null.
		for (int i = 0; i < subSprites.size(); i++) {
			subSprite = (AudioMixSprite) subSprites.get(i);
			subSprite.release();
		}
		if(mainSprite!=null){
			mainSprite.release();
			mainSprite=null;
		}
		
	}
}
