/*
 * Sets up process-wide state at launch. It creates the app's folder tree under the external
 * storage root, records that root for getFilePath, and initializes the shared ImageLoader. It also
 * tracks activities that register through addActivity and removes each one when the system
 * destroys it. exit can then finish those still open before it ends the process.
 */
package ixbetro.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	private List<Activity> activityList;
	private String filePath;

	@Override
	public void onCreate() {
		super.onCreate();
		activityList = new ArrayList<Activity>();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
		creatFile();
		initImageLoader(getApplicationContext());
	}

	/**
	 * Duplicates are allowed, and List.remove on destroy drops only the first match, so an
	 * activity added twice stays listed once after it is destroyed.
	 */
	public void addActivity(Activity activity) {
		// Each one stays listed until it is destroyed.
		activityList.add(activity);
	}

	/**
	 * finish only asks each activity to close; System.exit(0) then ends the process without
	 * waiting for their destroy callbacks.
	 */
	@SuppressWarnings("deprecation")
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

	/**
	 * Builds each path from the external storage root plus "/ayfile" and a subfolder. mkdirs also
	 * makes any missing parents, and its result is not checked, so a folder that can't be made
	 * raises no error. filePath is set to the root before any folder is made, so getFilePath
	 * returns it either way.
	 */
	private void creatFile() {
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile";
		setFilePath(dir);
		File dirfile = new File(dir);
		if (!dirfile.exists()) {
			dirfile.mkdirs();
		}
		String cache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/cache";
		File cachefile = new File(cache);
		if (!cachefile.exists()) {
			cachefile.mkdirs();
		}
		String normalvideo = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/normalvideo";
		File normalvideocachefile = new File(normalvideo);
		if (!normalvideocachefile.exists()) {
			normalvideocachefile.mkdirs();
		}
		String fjCache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/fjcache";
		File fjfile = new File(fjCache);
		if (!fjfile.exists()) {
			fjfile.mkdirs();
		}
		String lzCache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/lzcache";
		File lzfile = new File(lzCache);
		if (!lzfile.exists()) {
			lzfile.mkdirs();
		}
		String hcCache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/hccache";
		File hcfile = new File(hcCache);
		if (!hcfile.exists()) {
			hcfile.mkdirs();
		}
		String gifcache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/gifcache";
		File gifile = new File(gifcache);
		if (!gifile.exists()) {
			gifile.mkdirs();
		}
		String voicecache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/voicecache";
		File voicefile = new File(voicecache);
		if (!voicefile.exists()) {
			voicefile.mkdirs();
		} 
		String peoplevoicecache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/peoplevoicecache";
		File peoplevoicefile = new File(peoplevoicecache);
		if (!peoplevoicefile.exists()) {
			peoplevoicefile.mkdirs();
		}
		String headdresscache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/headdresscache";
		File headdressfile = new File(headdresscache);
		if (!headdressfile.exists()) {
			headdressfile.mkdirs();
		}
		String facecache = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/facecache";
		File facefile = new File(facecache);
		if (!facefile.exists()) {
			facefile.mkdirs();
		}
		String gifrecycle = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ayfile/gifrecycle";
		File gifrecyclefile = new File(gifrecycle);
		if (!gifrecyclefile.exists()) {
			gifrecyclefile.mkdirs();
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Static, so it can run with any context; it configures the process-wide ImageLoader
	 * singleton. Images are cached in a directory the library resolves from the name
	 * "ayfile/images". Sizes in the builder are bytes: 2 * 1024 * 1024 is 2097152 for memory and
	 * 50 * 1024 * 1024 is 52428800 for disk. Thread priority NORM_PRIORITY - 2 is 5 - 2 = 3.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "ayfile/images");
		// memoryCacheExtraOptions caps the size of decoded images kept in memory at 480 by 800
		// pixels.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)					// 加载图片的线程数
		.threadPriority(Thread.NORM_PRIORITY - 2)// 设置线程的优先级
		.denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，但缓存一个。默认会缓存多个不同大小的相同图片
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())	// 设置磁盘缓存文件名称
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))					// 缓存策略
		.memoryCacheSize(2 * 1024 * 1024)			// 设置内存缓存的大小
		.diskCacheSize(50 * 1024 * 1024)// 磁盘缓存大小
		.tasksProcessingOrder(QueueProcessingType.LIFO)	// 设置加载图片的顺序
		.diskCache(new UnlimitedDiskCache(cacheDir))				// 设置磁盘缓存目录
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
	}
}
