package com.elranor.pad.util;

import android.os.Environment;

import java.security.MessageDigest;

public class HttpUtils {
	/** SD卡上的图片缓存目录 */
	public static String getCacheImgPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/elranor/imgcache/";
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
