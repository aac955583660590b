/*
 * Wraps a status-"200" reply as a StatusCode of true plus the "data" text. Any other status posts
 * the top-level "error" string to the handler as a toast and returns null, and blank input returns
 * null with no toast.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailOrderDJParser extends BaseParser<StatusCode> {

	private Context context = null;
	private Handler handler;

	public MovieDetailOrderDJParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public StatusCode parseJSON(String responseString) throws JSONException {
		StatusCode statusCode = null;
		if (responseString == null || "".equals(responseString.trim())) {

		} else {
			JSONObject jsonObject = new JSONObject(responseString);

			String status = jsonObject.getString("status");

			if ("200".equals(status)) {

				// "data" is read only on success, so error replies need not contain it, but a
				// successful reply without it throws JSONException.
				String data = jsonObject.getString("data");

				statusCode = new StatusCode(true, data);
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
		return statusCode;
	}
}
