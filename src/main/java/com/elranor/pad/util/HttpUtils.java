/*
 * Helpers for network code: the image cache path on external storage, reading a whole stream into
 * memory, and MD5 as lowercase hex.
 */
package com.elranor.pad.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HttpUtils {
	/** SD卡上的图片缓存目录 */
	public static String getCacheImgPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/elranor/imgcache/";
	}

	/** 读完并关闭输入流 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Or-ing 0x100 forces three hex digits, so substring(1) keeps two with a leading
				// zero: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
