/*
 * Reports the outcome of a submit request as a StatusCode. Status "200" yields a StatusCode built
 * from true and the "data" text. Any other status toasts the top-level "error" through the handler
 * and returns null, and blank input also returns null.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCommitParser extends BaseParser<StatusCode>{
	
	private Context context = null;
	private Handler handler;
	
	public FeedbackCommitParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public StatusCode parseJSON(String responseString) throws JSONException {
		StatusCode statusCode = null;
		if(responseString == null || "".equals(responseString.trim())){
			
		} else {
			JSONObject jsonObject = new JSONObject(responseString);
			
			String status = jsonObject.getString("status");
			
			if("200".equals(status)){
				
				String data = jsonObject.getString("data");
				
				statusCode = new StatusCode(true, data);
			} else {
				
				// Declaring this final lets the Runnable capture the message; the toast shows
				// after this method returns, on the handler's thread.
				final String error = jsonObject.getString("error");
				if(error != null){
					handler.post(new Runnable() {
						public void run() {
							CommonUtil.showToast(context, error, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		}
		return statusCode;
	}
}
