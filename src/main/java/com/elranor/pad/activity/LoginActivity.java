/*
 * Signs a user in from two text fields and, on success, moves on to the home screen. A tap on the
 * login view or the keyboard action on the password field runs loginApp. loginApp checks both
 * fields and hands a request to LoginTask, which posts it off the main thread. Its onPostExecute
 * saves the returned user to settings, stores the device sign on the application, then asks
 * RequestOnesort for data. Only when that callback delivers a non-null list does HomeActivity
 * start and this screen close; every failure path swaps the progress bar back for the login view.
 */
package com.elranor.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.R;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.UserVo;
import com.elranor.pad.logic.RequestOnesort;
import com.elranor.pad.parser.LoginParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements RequestOnesort.RequestDataByOnesort {

	private TextView activity_login_textview;
	private EditText activity_login_name;
	private EditText activity_login_password;
	private ProgressBar progressbar1; 
	/**
	 * Written by LoginTask on its worker thread and read in onPostExecute, where AsyncTask makes
	 * the write visible; null when the post returned nothing.
	 */
	private UserVo userDto;
	/**
	 * Created in processLogic with this activity as the callback, so its result arrives in
	 * disposeOnesortDataCallback.
	 */
	private RequestOnesort request;
	
	/**
	 * Reset to 0 before each login request and raised by one after each post that returns without
	 * throwing.
	 */
	public int prompt=0;

	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟页面统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected Boolean isLoadHeaderTab() {
		return false;
	}

	@Override
	protected void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.activity_login_textview:
			loginApp();
			break;
		default:
			break;
		}

	}
	
	// 请求登录
	private void loginApp() {
		// The keyboard is hidden before either branch, so the invalid-input branch has to bring it
		// back through showInputkey.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(activity_login_password.getWindowToken(), 0);
		String username = activity_login_name.getText().toString();
		String password = activity_login_password.getText().toString();
		// Blank means empty after trimming, so a password of only spaces is rejected, while valid
		// input is sent untrimmed.
		if (username != null && !"".equals(username.trim()) && password != null && !"".equals(password.trim())) {// 用户名密码不为空请求网络
			prompt=0;
			requestLogin(username, password);
		} else {
			CommonUtil.showToast(mContext, R.string.login_note,Toast.LENGTH_SHORT);
			showInputkey();
			// When either field is blank the name field takes focus with a visible cursor,
			// including the case where only the password is missing.
			if (username != null && !"".equals(username.trim())) {// 用户名不为空，密码为空
				if (password == null || "".equals(password.trim())) {
					activity_login_name.requestFocus();
					activity_login_name.setCursorVisible(true);
				}
			} else {
				activity_login_name.requestFocus();
				activity_login_name.setCursorVisible(true);
			}
		}
	}

	//登录网络请求
	private void requestLogin(String userName,String password){
		RequestVo requestVo=new RequestVo() ;
		
		// Besides the credentials, every login request carries the same three fixed string fields.
		HashMap<String, String> requestLoginDataMap=new HashMap<String, String>();
		requestLoginDataMap.put("userId", userName);
		requestLoginDataMap.put("password",password);
		requestLoginDataMap.put("operSource","3");
		requestLoginDataMap.put("clientFrameType","1");
		requestLoginDataMap.put("mobileSystem","0");
		

		requestVo.context= this ;
		requestVo.requestDataMap = requestLoginDataMap;
		requestVo.requestUrl = "/User/login";
		// new Handler() binds to the current thread's looper, which is the main thread here
		// because requestLogin is only reached from click and editor-action callbacks.
		requestVo.jsonParser = new LoginParser(this.getApplicationContext(),new Handler());
		
		new LoginTask().execute(requestVo);
	}
	
	@Override
	protected void findViewById() {
		activity_login_textview = (TextView) this.findViewById(R.id.activity_login_textview);
		activity_login_name = (EditText) this.findViewById(R.id.activity_login_name);
		activity_login_password = (EditText) this.findViewById(R.id.activity_login_password);
		progressbar1 = (ProgressBar) this.findViewById(R.id.progressbar_login);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void processLogic() {
		// Built before the intent is read, so it exists before any login can complete and call
		// getOnesort.
		request=new RequestOnesort(LoginActivity.this,null,this);
		Intent intent = this.getIntent() ;
		String userName = intent.getStringExtra("userId") ;
		String password = intent.getStringExtra("password") ;
		// Fields are prefilled only when both extras are present; nothing logs in automatically,
		// so the user still has to press login.
		if(userName!=null && password!=null) {
			activity_login_name.setText(userName);
			activity_login_password.setText(password);
		}else {
			showInputkey();
		}
	}
	private void showInputkey() {
		// The keyboard is requested 300 ms later from the timer's own thread, and the timer
		// cancels itself after that single run.
		final Timer timer=new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				InputMethodManager inputManager =   
				 (InputMethodManager)activity_login_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputManager.showSoftInput(activity_login_name, 0);  
				timer.cancel();
			}
		}, 300);
	}

	@Override
	protected void setListener() {
		activity_login_textview.setOnClickListener(this);
		activity_login_password.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter comes as a down and an up event: only the down one logs in.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				loginApp();
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after loginApp.
				return false;
			}
			
		});
	}

	class LoginTask extends AsyncTask<RequestVo, Void, Integer> {
		@Override
		protected Integer doInBackground(RequestVo... params) {
			try {
				// With no network the post is never attempted; any exception thrown by the post
				// maps to the server-error code instead.
				if (NetUtil.hasNetwork(mContext)) {
					userDto = (UserVo) NetUtil.post(params[0],15000);
					prompt++;
					// Success is returned even when the post yielded null; onPostExecute checks
					// userDto for that case.
					return Constant.SUCCESS_RESULT;// 登录

				} else {
					return Constant.NETERROR_RESULT;// 无网络
				}
			} catch (Exception e) {
				return Constant.SERVERERRORFORDATA;// 无法连接服务器
			}
		}

		@Override
		protected void onPreExecute() {
			// Hiding the login view blocks a second tap while the request runs, though the
			// keyboard action on the password field can still start one.
			progressbar1.setVisibility(View.VISIBLE);
			activity_login_textview.setVisibility(View.GONE);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case Constant.SUCCESS_RESULT://登录成功返回码
				// A null user only restores the login view, with no message shown.
				if(userDto == null) {
					progressbar1.setVisibility(View.GONE);
					activity_login_textview.setVisibility(View.VISIBLE);
					
					return;
				}
				// 保存登录信息
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("userId", userDto.getUserId());
				editor.putString("password", userDto.getPassword());
				editor.putString("systemId", userDto.getUserSystemId());
				editor.putString("groupCode", userDto.getGroupCode());
				editor.putInt("chargeType", userDto.getChargeType());
				editor.commit();

				Integer deviceSign=userDto.getDeviceSign();
				ElranorApplication_Pad application_pad = ElranorApplication_Pad.getInstance();
				if(application_pad != null){
					application_pad.setDeviceSign(deviceSign);
				}else{
					CommonUtil.log(LoginActivity.class, "ElranorApplication_Pad对象为："+application_pad);
				}
				
				// The progress bar stays visible here; the outcome is handled in
				// disposeOnesortDataCallback.
				request.getOnesort(settings);
				break;
			case Constant.NETERROR_RESULT:// 无网络
				CommonUtil.showInfoDialogNoNetwork(LoginActivity.this,null,null);
				progressbar1.setVisibility(View.GONE);
				activity_login_textview.setVisibility(View.VISIBLE);
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(getApplicationContext(),
						"无法连接服务器，请稍后再试", Toast.LENGTH_LONG);
				progressbar1.setVisibility(View.GONE);
				activity_login_textview.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 返回键：发送结束广播
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Back sets Constant.defaultIndex to 1 and broadcasts the custom action before super
			// handles the key.
			Constant.defaultIndex = 1;
			Intent intent = new Intent();
			intent.setAction("yingxtfinish");
			mContext.sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void disposeOnesortDataCallback(ArrayList<OneSortVo> oneSortList) {
		CommonUtil.log(LoginActivity.class, "paramObject= "+oneSortList);
		// A null list keeps the user on this screen with the login view restored.
		if(oneSortList == null){
			progressbar1.setVisibility(View.GONE);
			activity_login_textview.setVisibility(View.VISIBLE);
		}else{
			// HomeActivity is started and this activity finished, so going back from home does not
			// return here.
			Intent intent = new Intent(mContext,HomeActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

}
