/*
 * Holds settings for an image cache: a unique name and an in-memory size.
 */
package com.elranor.pad.image;

public class ImageCache {
	public static class ImageCacheParams {
		public String uniqueName;
		/** 内存缓存大小，单位字节 */
		public int memCacheSize;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
