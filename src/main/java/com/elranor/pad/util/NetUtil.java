/*
 * Connectivity checks plus POST and GET requests whose UTF-8 reply is handed to the request's own
 * JSON parser. Both go through open, which resolves the URL and applies one timeout to connecting
 * and reading. The one-argument overloads use 15 s and turn any failure into null, while post with
 * a timeout lets exceptions through.
 */
package com.elranor.pad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elranor.pad.domain.RequestVo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtil {
	private static final int TIMEOUT = 15000;

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Checks only the active network's type, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 失败返回null */
	public static Object post(RequestVo vo) {
		try {
			return post(vo, TIMEOUT);
		} catch (Exception e) {
			return null;
		}
	}

	/** 请求、超时或解析失败时抛出异常 */
	public static Object post(RequestVo vo, int timeout) throws Exception {
		StringBuilder data = new StringBuilder();
		// Entries with null values are left out; the rest are URL-encoded as UTF-8 and joined by
		// '&' in map iteration order, so {q:"a b", p:null} becomes "q=a+b".
		if (vo.requestDataMap != null) {
			for (Map.Entry<String, String> entry : vo.requestDataMap.entrySet()) {
				if (entry.getValue() != null) {
					if (data.length() > 0) {
						data.append('&');
					}
					data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		HttpURLConnection conn = open(vo, timeout);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.toString().getBytes("UTF-8"));
			out.close();
			return vo.jsonParser.parseJSON(read(conn));
		} finally {
			conn.disconnect();
		}
	}

	/** 失败返回null */
	public static Object get(RequestVo vo) {
		return get(vo, TIMEOUT);
	}

	/** 失败返回null */
	public static Object get(RequestVo vo, int timeout) {
		try {
			HttpURLConnection conn = open(vo, timeout);
			try {
				return vo.jsonParser.parseJSON(read(conn));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** http开头的地址直接使用，其余拼在APP_HOST后 */
	private static HttpURLConnection open(RequestVo vo, int timeout) throws Exception {
		String url = vo.requestUrl;
		// Any URL starting with "http" is used as is, https included. One leading slash is dropped
		// from a relative path, so "/list" and "list" both become APP_HOST + "list".
		if (!url.startsWith("http")) {
			url = Constant.APP_HOST + (url.startsWith("/") ? url.substring(1) : url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// HttpURLConnection throws an IOException here for status 400 and up, so an error reply
		// never reaches the parser.
		return new String(HttpUtils.readAll(conn.getInputStream()), "UTF-8");
	}
}
