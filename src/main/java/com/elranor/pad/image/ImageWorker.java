/*
 * Contains an abstract adapter that returns items by position and reports their count.
 */
package com.elranor.pad.image;

public class ImageWorker {
	/** 按位置提供图片地址 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
