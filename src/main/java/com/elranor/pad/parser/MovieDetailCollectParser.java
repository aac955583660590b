/*
 * Returns the "data" text of a reply with status "200". For other statuses it toasts the top-level
 * "error" through the handler and returns null, so null covers both blank input and failures.
 */
package com.elranor.pad.parser;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailCollectParser extends BaseParser<String> {

	private Context context = null;
	private Handler handler;

	/**
	 * The constructor requires an Activity, unlike the other parsers that accept any Context,
	 * though the value is kept in a Context field.
	 */
	public MovieDetailCollectParser(Activity context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public String parseJSON(String responseString) throws JSONException {
		String data = null;
		if (responseString == null || "".equals(responseString.trim())) {

		} else {
			JSONObject jsonObject = new JSONObject(responseString);

			String status = jsonObject.getString("status");

			if ("200".equals(status)) {

				 data = jsonObject.getString("data");	 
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
			}
		}
		return data;
	}
}
