/*
 * Reads a reply whose "data" is a message string. On status "200" that message is toasted through
 * the handler and returned; on any other status the nested "errorMsg" is toasted instead and the
 * literal "error" is returned. Blank input yields null without a toast.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStartParser extends BaseParser<String> {

	private Context context = null;
	private Handler handler;

	public AccountStartParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public String parseJSON(String responseString) throws JSONException {
		String data = null;
		if (responseString == null || "".equals(responseString.trim())) {
		} else {
			JSONObject jsonObject = new JSONObject(responseString);

			data = jsonObject.getString("data");
			String status = jsonObject.getString("status");

			if ("200".equals(status)) {
				// A final copy is needed so the anonymous Runnable can capture the message,
				// because data itself is not final and may be reassigned below.
				final String message = data;
				handler.post(new Runnable() {
					public void run() {
						CommonUtil
								.showToast(context, message, Toast.LENGTH_SHORT);
					}
				});
			} else {

				String error = jsonObject.getString("error");
				JSONObject errorsJsonObject = new JSONObject(error);
				final String errorStr = errorsJsonObject.getString("errorMsg");

				if (error != null) {
					handler.post(new Runnable() {
						public void run() {
							CommonUtil.showToast(context, errorStr,
									Toast.LENGTH_SHORT);
						}
					});
				}
				data = "error";
			}
		}
		return data;
	}
}
