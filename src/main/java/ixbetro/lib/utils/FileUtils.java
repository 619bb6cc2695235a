/*
 * File helpers built on plain java.io: copy one file, total the size of a directory tree, format a
 * byte count, and delete a tree depth first.
 */
package ixbetro.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

	/**
	 * 复制文件, 目标所在目录须已存在
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			InputStream in = new FileInputStream(oldPath);
			OutputStream out = new FileOutputStream(newPath);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end, and only the len bytes read in this round are written,
			// since the last chunk is usually shorter than 8192.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文件夹(含子文件夹)中所有文件的大小, 不存在时为 0
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles is null for a plain file or a missing path, so this returns the file's own
			// length, which is 0 when the path is missing.
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 格式化大小: 不足 1MB 为 KB(一位小数, 空为 "0.0KB"), 再按 MB、GB 两位小数
	 */
	public static String getFormatSize(double size) {
		double kb = size / 1024;
		// Example: 1536 bytes gives 1.5KB, and 5242880 bytes gives kb 5120, so the result is
		// 5.00MB.
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.2fMB", mb);
		}
		return String.format(Locale.US, "%.2fGB", mb / 1024);
	}

	/**
	 * 删除文件夹中的所有内容, deleteThisPath 为 true 时连同文件夹一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are deleted first because File.delete does not remove a directory that
				// still has entries.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
