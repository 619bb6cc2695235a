/*
 * Pages through the entries of a directory, in the order listFiles returns them, and wraps each
 * entry as a video or gif item that holds its absolute path and its last-modified time as text.
 * Both methods use the same arithmetic: a 1-based page number and a page size give an index
 * window, which is clipped to the array length.
 */
package com.norvetro.db;

import com.norvetro.been.GifEntry;
import com.norvetro.been.YpEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ixbetro.lib.utils.StringUtils;

/**
 * 用来获取本地分页文件
 */
public class LocalFiles {
	
	/**
	 * 获取本地视频
	 * @param page 页码
	 * @param page_size 每页条数
	 */
	public static List<YpEntry> getLocalVideo(String path,int page,int page_size){
		List<YpEntry> list = new ArrayList<YpEntry>();
		
		// For example, page 2 with page_size 10 gives start 10 and end 19.
		int start = (page - 1) * page_size;
		int end = page * page_size -1;
		
		File file = new File(path);
		// A missing path, or one that is not a directory, yields an empty list instead of an
		// error.
		if(file != null && file.exists() && file.isDirectory()){
			File[] childFile = file.listFiles();
			int len = childFile == null ? 0 : childFile.length;
			if(len != 0){
				//起始坐标一定要小于数组的最大坐标
				if((start <= (len-1))){
					//防止多显示多余的条数
					end = end <= (len-1) ? end : len-1;
					for(int index=start;index<=end;index++){
						File f = childFile[index];
						YpEntry y= new YpEntry();
						y.setUrl(f.getAbsolutePath());
						// The display name is the file's modification time, not its file name.
						y.setName(StringUtils.time2String(new Date(f.lastModified()), "yyyy.MM.dd HH:mm:ss"));
						list.add(y);
					}
				}
			}
		}
		return list;
	}
	
	
	/**
	 * 获取本地gif图片
	 */
	public static List<GifEntry> getLocalGif(String path, int page, int page_size) {
		List<GifEntry> list = new ArrayList<GifEntry>();
		
		int start = (page - 1) * page_size;
		int end = page * page_size -1;
		
		File file = new File(path);
		if(file != null && file.exists() && file.isDirectory()){
			File[] childFile = file.listFiles();
			int len = childFile == null ? 0 : childFile.length;
			if(len != 0){
				//起始坐标一定要小于数组的最大坐标
				if((start <= (len-1))){
					//防止多显示多余的条数
					end = end <= (len-1) ? end : len-1;
					for(int index=start;index<=end;index++){
						File f = childFile[index];
						GifEntry y= new GifEntry();
						y.setPath(f.getAbsolutePath());
						// Gif dates use dashes, while video names use dots.
						y.setDate(StringUtils.time2String(new Date(f.lastModified()), "yyyy-MM-dd HH:mm:ss"));
						list.add(y);
					}
				}
			}
		}
		return list;
	}
}
