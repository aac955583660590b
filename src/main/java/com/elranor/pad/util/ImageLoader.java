/*
 * Loads bitmaps on a three-thread pool, first from an optional disk file and otherwise from the
 * URL, saving the download to that file. Results come back through a callback posted to the main
 * thread. That thread also puts them in a static URL-keyed map of soft references shared by all
 * instances.
 */
package com.elranor.pad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 异步加载图片，内存缓存加SD卡缓存，回调在主线程 */
public class ImageLoader {
	/** 只在主线程读写 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	private static Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, int position);
	}

	/** 不使用SD卡缓存，回调的position为-1 */
	public Bitmap loadDrawable(String url, ImageCallback callback) {
		return loadForDrawable(-1, url, null, null, callback);
	}

	/** 内存中有则直接返回，否则返回null并异步加载后回调 */
	public Bitmap loadForDrawable(final int position, final String url, final String dirPath,
			final String fileName, final ImageCallback callback) {
		// A hit needs a bitmap the soft reference still holds; a cleared reference falls through
		// to a fresh load. Calling this from the main thread keeps the map's one-thread rule.
		SoftReference<Bitmap> ref = imageCache.get(url);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, dirPath == null ? null : new File(dirPath, fileName));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						}
						// The callback runs even when loading failed, with a null bitmap. Failures
						// are not cached, so the next request tries again.
						callback.imageLoaded(bitmap, position);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap load(String url, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			if (file != null && file.exists()) {
				return BitmapFactory.decodeFile(file.getPath(), options);
			}
			byte[] data = HttpUtils.readAll(new URL(url).openStream());
			if (file != null) {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
