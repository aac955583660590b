/*
 * Splash screen that decides where the app goes at launch. onCreate copies the display density and
 * two saved flags from the private preferences into the application singleton. Each onResume then
 * runs VersionLoadTask when a network exists, which compares the installed version with the
 * server's. An older client gets an update dialog; otherwise toNextScreen posts a delayed message
 * whose handler opens LoginActivity on a first run, or logs in with the saved account through
 * LoginTask. A successful login rewrites the saved account and requests the category list, whose
 * callback opens HomeActivity.
 */
package com.elranor.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.elranor.pad.R;
import com.elranor.pad.application.VersionUpdateTask;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.ClientVersion;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.UserVo;
import com.elranor.pad.logic.RequestOnesort;
import com.elranor.pad.parser.ClientVersionParser;
import com.elranor.pad.parser.LoginParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

//启动页面
public class WelcomeActivity extends Activity implements RequestOnesort.RequestDataByOnesort{
	/**
	 * Held so onDestroy can cancel a login that is still running.
	 */
	private LoginTask loginTask;
	/**
	 * An empty string means no saved login; toNextScreen reloads it from preferences before it is
	 * tested.
	 */
	private  String systemId = "";
	/**
	 * Shared by every step: read at start, rewritten after a login, and handed to the category
	 * request.
	 */
	private SharedPreferences settings;
	private RequestOnesort request;
	/**
	 * Written by VersionLoadTask on its worker thread just before the comparison with the server
	 * version.
	 */
	private String curVersion;
	private VersionLoadTask versionLoadTask;
	/**
	 * Filled by toNextScreen on the saved-login path, sent by loadMessage, and passed on to
	 * LoginActivity when the login reply has no user.
	 */
	private String userId;
	private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.welcome_activity);
		CommonUtil.log(WelcomeActivity.class, "onCreate ");
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//以要素为单位
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		float density = dm.density;
		// Used only for logging; for example, 800 px at density 1.5 logs 1200.
		int screenWidth = (int) (widthPixels *density);
		int screenHeight = (int) (heightPixels *density);
		CommonUtil.log(WelcomeActivity.class, "widthPixels  =  "+widthPixels);
		CommonUtil.log(WelcomeActivity.class, "heightPixels  =  "+heightPixels);
		CommonUtil.log(WelcomeActivity.class, "density  =  "+density);
		CommonUtil.log(WelcomeActivity.class, "screenWidth  =  "+screenWidth);
		CommonUtil.log(WelcomeActivity.class, "screenHeight  =  "+screenHeight);
		// This activity is also the callback that receives the category list.
		request = new RequestOnesort(this, null, this);
		settings = getBaseContext().getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		// These defaults apply before anything has been saved: notifications on, loading over the
		// mobile network off.
		boolean shownotifation = settings.getBoolean(
				"shownotifation", true);
		boolean loadbymobilenetwork = settings.getBoolean(
				"loadbymobilenetwork", false);
		ElranorApplication_Pad elranorApplication_Pad =  ElranorApplication_Pad.getInstance();
		elranorApplication_Pad.setShownotifation(shownotifation);
		elranorApplication_Pad.setLoadbymobilenetwork(loadbymobilenetwork);
		elranorApplication_Pad.setDensity(density);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		CommonUtil.log(WelcomeActivity.class, "WelcomeActivity     onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onStart() {
		CommonUtil.log(WelcomeActivity.class, "onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.log(WelcomeActivity.class, "onResume");
		// Runs on every resume, so coming back to this screen starts a new version check; with no
		// network it only shows the dialog and does not navigate.
		if(NetUtil.hasNetwork(getApplicationContext())){
			CommonUtil.log(WelcomeActivity.class, "是");
			versionLoadTask = new VersionLoadTask(this);
			versionLoadTask.execute();
		}else{
			CommonUtil.showInfoDialogNoNetwork(this, null, null);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		CommonUtil.log(WelcomeActivity.class, "WelcomeActivity     onPause");
	}
	
	//进行下一个屏幕
		public void toNextScreen(){
			// msg.what selects the handler branch: 3 means auto-login with the saved account, 2
			// means the login screen.
			Message msg = new Message();
			if(settings != null){
				systemId = settings.getString("systemId","");
			}
			// LoginTask stores systemId after a successful login, so a non-empty value marks a
			// returning user.
			if(!"".equals(systemId)){//不为空
				msg.what = 3;
				userId = settings.getString("userId", "");
				password= settings.getString("password", "");
			}else{//是第一次进入
				msg.what = 2;
			}
			// The one-second delay keeps the splash visible; onDestroy removes this message if the
			// activity goes away first.
			handler.sendMessageDelayed(msg, 1000);
		}
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
				// Case 1 falls through to the same login-screen path; finish removes the splash
				// from the back stack.
				case 2:
				{
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 3:
					loadMessage();
					break;
				}
				super.handleMessage(msg);
			};
		};
		//立刻写入
		public void setFirstStart(Context context) {
			// commit writes synchronously and returns only after the values are stored.
			SharedPreferences.Editor mSharedPrefs  = settings.edit();
			mSharedPrefs.putBoolean("isFirst", false);
			mSharedPrefs.putString("version", ElranorApplication_Pad.getInstance().getVersion());
			mSharedPrefs.commit();
		}
	@Override
	protected void onDestroy() {
		CommonUtil.log(WelcomeActivity.class, "WelcomeActivity     onDestroy");
		// Cancelling with true interrupts the worker, and AsyncTask skips onPostExecute for a
		// cancelled task, so no navigation follows destruction.
		if(loginTask!=null){
			loginTask.cancel(true);
		}
		if(versionLoadTask!=null){
			versionLoadTask.cancel(true);
		}
		if(handler!=null){
			// Drops any pending message with one of the three codes the handler reacts to.
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
		}
		super.onDestroy();
	}
	//使用保存的账号自动登录
	private void loadMessage() { 
		RequestVo vo = new RequestVo();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("password", password);
			map.put("operSource", "3");
			map.put("clientFrameType", "1");
			map.put("mobileSystem", "0");
			vo.context = this;
			vo.requestDataMap = map;
			vo.requestUrl = "/User/login";
			// LoginParser receives the same handler that drives navigation here.
			vo.jsonParser = new LoginParser(getApplicationContext(), handler);
			loginTask = new LoginTask();
		
			loginTask.execute(vo);
	}
	/********************应用程序登录************************/
	class LoginTask extends AsyncTask<RequestVo, Void, Integer> {
		/**
		 * Set on the worker thread and read in onPostExecute on the main thread; AsyncTask orders
		 * these two steps.
		 */
		private UserVo userDto;
		@Override
		protected Integer doInBackground(RequestVo... params) {
			Integer code;
			try {
				if (NetUtil.hasNetwork(getApplicationContext())) {
				// Any exception here, including a failed cast of the parsed result, becomes
				// SERVERERRORFORDATA.
				userDto = (UserVo) NetUtil.post(params[0],6000);
				code = Constant.SUCCESS_RESULT;
				} else {
					code = Constant.NETERROR_RESULT;
				}
			} catch (Exception e) {
				code = Constant.SERVERERRORFORDATA;
			}
			return code;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			
			switch (result) {
			case Constant.SUCCESS_RESULT:
				// A success code with a null user sends the saved userId and password as extras to
				// LoginActivity instead.
				if (userDto != null) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("userId",
							userDto.getUserId());
					editor.putString("password",
							userDto.getPassword());
					editor.putString("systemId",
							userDto.getUserSystemId());
					editor.putString("groupCode",
							userDto.getGroupCode());
					editor.putInt("chargeType",
							userDto.getChargeType());
					// commit completes before getOnesort receives the same settings object.
					editor.commit();
					Integer deviceSign = userDto.getDeviceSign();
					ElranorApplication_Pad elranorApplication_Pad =  ElranorApplication_Pad.getInstance();
					elranorApplication_Pad.setDeviceSign(deviceSign);
					// The result comes back through disposeOnesortDataCallback, since this
					// activity is the request's callback.
					request.getOnesort(settings);
				} else {
					Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("password", password);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();
				}
				break;
			// Both error cases leave the user on the splash screen with a dialog or a toast;
			// nothing runs again until the next onResume.
			case Constant.NETERROR_RESULT:
				CommonUtil.showInfoDialogNoNetwork(WelcomeActivity.this, null, null);
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(getApplicationContext(),"无法连接服务器，请稍后再试",Toast.LENGTH_LONG);
				break;
			}
			super.onPostExecute(result);
		}
	}
	private class VersionLoadTask extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * These private result codes are separate from the Constant codes that LoginTask uses.
		 */
		private static final int VERSION_NEW = 1;
		private static final int VERSION_NOT_UPDATE = 2;
		private static final int SERVER_ERROR = 3;
		private static final int NET_ERROR = 4;
		private ClientVersion post;
		private Activity activity;
		
		public VersionLoadTask(Activity activity){
			this.activity = activity;
		}
		@Override
		protected void onPreExecute() {
		}
	
		

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				curVersion = ElranorApplication_Pad.getInstance().getVersion();
				RequestVo reqVo = new RequestVo();
				reqVo.context = getApplicationContext();
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("clientType", "4");
				reqVo.requestUrl = "/ClientVersion/findByClientType";

				reqVo.jsonParser = new ClientVersionParser();
				reqVo.requestDataMap = map;
				CommonUtil.log(WelcomeActivity.class, "请求版本---qian");
				if(NetUtil.hasNetwork(getApplicationContext())){
					CommonUtil.log(WelcomeActivity.class, "请求版本");
					// A null reply, or one without a version, counts as no update, so startup
					// continues.
					post = (ClientVersion)NetUtil.post(reqVo,2000);
					if(post!=null&&post.getVersion()!=null){
							// Compared part by part as numbers (1.10 is newer than 1.9); only digits count,
							// and a missing part is 0.
							String[] cur = curVersion.split("\\."), last = post.getVersion().split("\\.");
							int diff = 0;
							// The loop stops at the first part that differs. Example: current 1.9
							// against server 1.10 gives 9 - 10 = -1, so VERSION_NEW. For 2.0.1
							// against 2.0 the parts give 0, 0, then 1 - 0 = 1, so no update. The
							// leading "0" lets an empty or letters-only part parse as 0, while a
							// part too long for an int throws and ends as SERVER_ERROR.
							for (int i = 0; diff == 0 && i < Math.max(cur.length, last.length); i++) {
								diff = Integer.parseInt("0" + (i < cur.length ? cur[i] : "").replaceAll("\\D", ""))
										- Integer.parseInt("0" + (i < last.length ? last[i] : "").replaceAll("\\D", ""));
							}
							if(diff < 0){
								return VERSION_NEW;
							}else{
								return VERSION_NOT_UPDATE;
							}
						}else{
							return VERSION_NOT_UPDATE;
						}
				}else{
					return NET_ERROR;
				}
			} catch (Exception e) {
				return SERVER_ERROR;
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			switch(result){
			case VERSION_NEW:
				// The update dialog takes over; this path does not call toNextScreen.
				new VersionUpdateTask(WelcomeActivity.this).showUpdateDialog(post);
				break;
			case VERSION_NOT_UPDATE:
				toNextScreen();
				break;
			case NET_ERROR:
				// With no network at check time, startup still goes on, so a saved login is
				// attempted and LoginTask then reports the network error.
				toNextScreen();
				break;
			// A server failure stops startup on the splash screen with a toast.
			case SERVER_ERROR:
				CommonUtil.showToast(getApplicationContext(),"无法连接服务器，请稍后再试",Toast.LENGTH_LONG);
				break;
			}
		}
	}
	@Override
	public void disposeOnesortDataCallback(ArrayList<OneSortVo> oneSortList) {
		CommonUtil.log(LoginActivity.class, "paramObject= " + oneSortList);
		// A null list triggers another request with the same settings, repeating until a list
		// arrives; an empty but non-null list still opens HomeActivity.
		if(oneSortList==null){
			//获取一级分类
			request.getOnesort(settings);
		}else{
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
