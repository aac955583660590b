/*
 * Assembles a FirstPageVo from a reply whose "data" object holds several lists, a user
 * subscription object, two counts and a map of movie lists. On status "200" each part is parsed
 * with fastjson and set on a FirstPageVo created up front. Blank input or any other status sets
 * the result back to null, and the non-"200" case first posts the "error" text as a toast.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.BannelVo;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.UserSubVo;
import com.elranor.pad.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeParser extends BaseParser<FirstPageVo> {

	private Context context = null;
	private Handler handler;

	public HomeParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public FirstPageVo parseJSON(String responseString) throws JSONException {
		// Created eagerly and filled only on success; both failure paths reset it to null, so a
		// failed parse returns null rather than an empty object.
		FirstPageVo firstPageVo = new FirstPageVo();
		if (responseString == null || "".equals(responseString.trim())) {
			firstPageVo = null;
		} else {
			JSONObject jsonObject = new JSONObject(responseString);

			String status = jsonObject.getString("status");

			if ("200".equals(status)) {

				String data = jsonObject.getString("data");
				JSONObject jsonData = new JSONObject(data);

				// Each key read from jsonData is required; a missing one throws JSONException
				// before any setter below runs.
				List<OneSortVo> oneSortVos = JSON.parseArray(
						jsonData.getString("oneSortVos"), OneSortVo.class);

				UserSubVo userSubVo = JSON.parseObject(jsonData.getString("userSubVo"), UserSubVo.class);

				String minUserSubCount = jsonData.getString("minUserSubCount");

				String maxUserSubCount = jsonData.getString("maxUserSubCount");

				List<BannelVo> bannelVos = JSON.parseArray(
						jsonData.getString("bannelVos"), BannelVo.class);
				
				List<MovieVo> userLikeMovieVos = JSON.parseArray(
						jsonData.getString("userLikeMovieVos"), MovieVo.class);

				// Each key of this object maps to a JSON array of movies, e.g.
				// {"a":[...],"b":[...]} becomes a HashMap with keys "a" and "b", each holding its
				// parsed MovieVo list.
				String userSubMovieVoMap_string = jsonData.getString("userSubMovieVoMap");
				JSONObject jsonO = new JSONObject(userSubMovieVoMap_string);
				
				Iterator<?> keys = jsonO.keys();
				HashMap<String, List<MovieVo>> map = new HashMap<String, List<MovieVo>>();
				while (keys.hasNext()) {
					String next = (String) keys.next();
					String next_string = jsonO.getString(next);
					List<MovieVo> movieVos = JSON.parseArray(next_string, MovieVo.class);
					map.put(next, movieVos);
				}

				if (minUserSubCount != null) {
					// Counts arrive as text; a non-integer value makes parseInt throw
					// NumberFormatException.
					firstPageVo.setMinUserSubCount(Integer
							.parseInt(minUserSubCount));
				}

				if (maxUserSubCount != null) {
					firstPageVo.setMaxUserSubCount(Integer
							.parseInt(maxUserSubCount));
				}

				firstPageVo.setBannelVos(bannelVos);
				firstPageVo.setOneSortVos(oneSortVos);
				firstPageVo.setUserSubVo(userSubVo);
				firstPageVo.setUsrLikeMovieVos(userLikeMovieVos);
				firstPageVo.setUsrSubMovieVoMap(map);
			} else {

				final String error = jsonObject.getString("error");
				if (error != null) {
					handler.post(new Runnable() {
						public void run() {
							CommonUtil.showToast(context, error,
									Toast.LENGTH_SHORT);
						}
					});
				}
				firstPageVo = null;
			}
		}
		return firstPageVo;
	}
}
