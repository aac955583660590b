/*
 * Parses a reply into a PushPauseDto in the same steps as the device-info parser. A "200" status
 * deserializes "data" with fastjson; any other status posts the "errorMsg" text found inside
 * "error" as a toast and leaves the result null.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.PushPauseDto;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPauseParser extends BaseParser<PushPauseDto> {

	private Context context = null;
	private Handler handler;

	public AccountPauseParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public PushPauseDto parseJSON(String responseString) throws JSONException {
		// Null is returned for blank input and for a non-"200" status; otherwise it holds whatever
		// fastjson builds from "data".
		PushPauseDto dto = null;
		if (responseString == null || "".equals(responseString.trim())) {

		} else {
			JSONObject jsonObject = new JSONObject(responseString);

			String data = jsonObject.getString("data");
			String status = jsonObject.getString("status");

			if ("200".equals(status)) {
				dto = JSON.parseObject(data, PushPauseDto.class);
			} else {

				// "error" must itself hold a JSON object with an "errorMsg" key; getString returns
				// a nested object as its JSON text, which the next line parses again.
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
			}
		}
		return dto;
	}
}
