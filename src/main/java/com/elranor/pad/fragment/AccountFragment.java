/*
 * Shows the signed-in user's account and terminal status inside a MeActivity and lets the user
 * pause or resume receiving. When the view is created, two requests start. AccountTask reads the
 * pause state, and GetDataFromServer loads the device info behind a progress dialog. After that
 * load succeeds, AccountDeviceInfoVoTask refreshes the device info every 6 s by re-executing
 * itself. The pause button opens an hour picker or sends a resume request through OperateTask,
 * whose reply updates isLoad and the pause row. The shared flag cancelled stops the polling chains
 * and the delayed pause-state retry, and start, show or resume clears it again.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.adapter.AccountPauseAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.DeviceInfoVo;
import com.elranor.pad.domain.PushPauseDto;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.parser.AccountParser;
import com.elranor.pad.parser.AccountPauseParser;
import com.elranor.pad.parser.AccountStartParser;
import com.elranor.pad.parser.AccountStopParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * "我的"账户信息页面
 */
public class AccountFragment extends Fragment implements View.OnClickListener 
{

	private TextView account_username_content;
	private TextView account_terminal_content;
	private TextView account_receive_content;
	private TextView account_speed_content;
	private TextView account_lasttime_content;
	private TextView account_onpouse_content;
	private TextView account_resumetime_content;
	private ProgressBar progressBar1;
	private View account_back;
	private RelativeLayout account_terminal_rel;
	private RelativeLayout account__receive_rel;
	private RelativeLayout account_speed_rel;
	private RelativeLayout account_lasttime_rel;
	private RelativeLayout account_onpouse_rel;
	private RelativeLayout account_resumetime_rel;
	private ImageView account_receive_pic;
	private ImageView account_onpouse_pic;

	/**
	 * Only the newest instance is held here; a pending delayed retry is stopped by the cancelled
	 * flag, not through this reference.
	 */
	private AccountTask accountTask;

	/**
	 * Switches the pause row between receiving (status 0) and paused (status 1). Its execute
	 * params are ignored because the request is built inside doInBackground.
	 */
	class AccountTask extends AsyncTask<RequestVo, Void, PushPauseDto> 
	{
		/**
		 * Set to -1 only when no network was found, so onPostExecute can tell that case apart from
		 * a failed or empty reply; each new task starts at 0.
		 */
		private int NET_ERROR = 0;

		@Override
		protected PushPauseDto doInBackground(RequestVo... params) 
		{
			PushPauseDto dto = null;
			// Any exception leaves dto null, which with the network present leads to the delayed
			// retry in onPostExecute.
			try 
			{
				RequestVo vo = new RequestVo();
				vo.context = context;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userSystemId", settings.getString("systemId", ""));
				vo.requestDataMap = map;
				vo.requestUrl = "/PushPause/findBySystemId";
				vo.jsonParser = new AccountPauseParser(context, mHandler);
				if (NetUtil.hasNetwork(context)) {
					dto = (PushPauseDto) NetUtil.post(vo, 8000);
				} else {
					NET_ERROR = -1;
					dto = null;
				}
			} catch (Exception e) {
			}
			return dto;

		}

		@Override
		protected void onPreExecute() 
		{
			// Hides the detail rows and swaps the pause button for the spinner until the reply
			// decides which rows to show.
			account_onpouse_pic.setVisibility(View.INVISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			account_resumetime_rel.setVisibility(View.GONE);
			account__receive_rel.setVisibility(View.GONE);
			account_speed_rel.setVisibility(View.GONE);
			account_lasttime_rel.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PushPauseDto result) 
		{
			// A status other than 0 or 1 only restores the button and the spinner, leaving isLoad
			// and the rows as they were.
			if (result != null) 
			{
				progressBar1.setVisibility(View.INVISIBLE);
				account_onpouse_pic.setVisibility(View.VISIBLE);
				pushPauseDto = result;
				int status = result.getStatus();
				// isLoad true makes the pause button open the hour picker and lets
				// updateDeviceInfoVo show the detail rows.
				if (status == 0) {

					account_onpouse_content.setText("正在接收");
					account_onpouse_content.setTextColor(Color.GREEN);
					isLoad = true;
					account_onpouse_rel
							.setBackgroundResource(R.drawable.background_updown_more__selecter);
					account_onpouse_pic.setBackgroundResource(R.drawable.account_button_suspend);
					account__receive_rel.setVisibility(View.VISIBLE);
					account_speed_rel.setVisibility(View.VISIBLE);
					account_lasttime_rel.setVisibility(View.VISIBLE);
					account_onpouse_rel
							.setBackgroundResource(R.drawable.background_updown_more__selecter);

				} else if (status == 1) 
				{
					// In the paused state, the resume time is the server's hour field shown as
					// given; nothing is computed here.
					account_onpouse_pic.setBackgroundResource(R.drawable.account_onpouse_selecter);;
					isLoad = false;
					account_onpouse_content.setText("暂停接收");
					account_onpouse_content.setTextColor(Color.RED);
					account_resumetime_rel.setVisibility(View.VISIBLE);
					account_resumetime_content
							.setText(result.getHour());
					account_terminal_rel
							.setBackgroundResource(R.drawable.background_updown_more__selecter);
				}
				super.onPostExecute(result);
			}
			 else if (NET_ERROR == -1) 
			 {
				 progressBar1.setVisibility(View.INVISIBLE);
				 account_onpouse_pic.setVisibility(View.VISIBLE);
				 // The dialog appears only while the fragment is resumed and shown, because
				 // onPause and hiding clear isResume.
				 if (AccountFragment.this.isResume) 
				 {
					 CommonUtil.showInfoDialogNoNetwork(context, null, null);
				 }
			} else {
				// A null result with the network present starts a new AccountTask after 6 s, the
				// polling interval, unless the page was hidden or destroyed meanwhile. It is stored
				// in accountTask so that onHiddenChanged and onDestroy cancel the newest one.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							accountTask = new AccountTask();
							accountTask.execute();
						}
					}
				}, 6000);
			}
		}
	}

	private ScrollView account_body;
	private TextView account_cost;
	private TextView account_cost_content_blank;
	private TextView account_cost_content;
	/**
	 * Posts the delayed pause-state retry and is handed to every parser built in this class.
	 */
	private Handler mHandler = new Handler();

	private RequestVo reqVo;
	private SharedPreferences settings;
	private MeActivity context;
	private PushPauseDto pushPauseDto;
	/**
	 * 是否处于进行接收状态
	 */
	public boolean isLoad;
	
	private ImageView account_resumetime_pic;

	/**
	 * 网络请求开启子线程
	 */
	class GetDataFromServer extends
			AsyncTask<RequestVo, Void, Integer> 
	{
		/**
		 * Filled in the background and read in onPostExecute; it stays null if the post returned
		 * null.
		 */
		private DeviceInfoVo deviceInfoVo;
		private CustomProgressDialog showProgressDialog;

		@Override
		protected Integer doInBackground(RequestVo... params) 
		{
			Integer integer;
			try 
			{
				if (NetUtil.hasNetwork(context)) 
				{
					// An exception gives code 404, which shows the toast. Code 200 with a null
					// deviceInfoVo shows nothing and does not start polling.
					deviceInfoVo = (DeviceInfoVo) NetUtil.post(params[0], 6000);
					integer = Constant.SUCCESSFORDATA;
				} else 
				{
					integer = Constant.NETERRORFORDATA;
				}
			} catch (Exception e) 
			{
				integer = Constant.SERVERERRORFORDATA;
			}
			return integer;
		}

		@Override
		protected void onPreExecute() 
		{
			// Dismissing the dialog, for example with the back key, cancels this task through the
			// getDataFromServer field, and a cancelled AsyncTask skips onPostExecute, so no result
			// is applied.
			showProgressDialog = CommonUtil.showProgressDialog(context, "加载中...");
			showProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() 
					{
						@Override
						public void onDismiss(DialogInterface dialog) {
							getDataFromServer.cancel(true);
						}
					});
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			showProgressDialog.dismiss();
			// Each of the three result codes gets its own outcome; any other value does nothing.
			switch (result) 
			{
				case Constant.NETERRORFORDATA:
					CommonUtil.showInfoDialogNoNetwork(context, null, null);
					break;
				case Constant.SERVERERRORFORDATA:
					CommonUtil.showToast(context,
							"无法连接服务器，请稍后再试", Toast.LENGTH_LONG);
					break;
				case Constant.SUCCESSFORDATA:
					if (deviceInfoVo != null) 
					{
						// The account body becomes visible only here, after the first successful
						// device-info load, and this is also where the 6 s polling chain first
						// starts.
						account_body.setVisibility(View.VISIBLE);
						updateDeviceInfoVo(deviceInfoVo);
						new AccountDeviceInfoVoTask().execute();
					}
					break;
			}// switch
			super.onPostExecute(result);
		}// onpost
	}

	@Override
	public void onAttach(Activity activity) 
	{
		// The host activity must be a MeActivity; the cast fails otherwise. The context is later
		// used for logout and for every request.
		context = (MeActivity) activity;
		// systemId, the lookup key for every request, and userId, shown as the user name and sent
		// with pause requests, are both read from this preference file.
		settings = context.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad",
				Context.MODE_PRIVATE);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_account, container,
				false);
		// The order matters: views must be bound before listeners are set and before the tasks
		// started by processLogic touch them in onPreExecute.
		findViewById(view);
		setListener(); 
		processLogic();

		return view;
	};

	/**
	 * 加载资源组件
	 * 
	 * @param view
	 */
	protected void findViewById(View view) 
	{
		account_terminal_rel = (RelativeLayout) view.findViewById(R.id.account_terminal_rel);
		account__receive_rel = (RelativeLayout) view.findViewById(R.id.account__receive_rel);
		account_speed_rel = (RelativeLayout) view.findViewById(R.id.account_speed_rel);
		account_lasttime_rel = (RelativeLayout) view.findViewById(R.id.account_lasttime_rel);
		account_onpouse_rel = (RelativeLayout) view.findViewById(R.id.account_onpouse_rel);
		account_resumetime_rel = (RelativeLayout) view.findViewById(R.id.account_resumetime_rel);
		account_receive_pic = (ImageView) view.findViewById(R.id.account_receive_pic);
		account_onpouse_pic = (ImageView) view.findViewById(R.id.account_onpouse_pic);
		account_body = (ScrollView) view.findViewById(R.id.account_body);
		account_cost = (TextView) view.findViewById(R.id.account_cost);
		account_cost_content_blank = (TextView) view.findViewById(R.id.account_cost_content_blank);
		account_username_content = (TextView) view.findViewById(R.id.account_username_content);
		account_cost_content = (TextView) view.findViewById(R.id.account_cost_content);
		account_terminal_content = (TextView) view.findViewById(R.id.account_terminal_content);
		account_receive_content = (TextView) view.findViewById(R.id.account_receive_content);
		account_speed_content = (TextView) view.findViewById(R.id.account_speed_content);
		account_lasttime_content = (TextView) view.findViewById(R.id.account_lasttime_content);
		account_onpouse_content = (TextView) view.findViewById(R.id.account_onpouse_content);
		account_resumetime_content = (TextView) view.findViewById(R.id.account_resumetime_content);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		account_back = view.findViewById(R.id.account_back);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) 
	{

		Intent intent = new Intent();
		switch (v.getId()) 
		{
			case R.id.account_onpouse_pic:
				setPauseOrResume();
				break;
			case R.id.account_back:
				context.logout();
				break;
			default:
				break;
		}

	}

	/**
	 * 设置监听事件
	 */
	protected void setListener() 
	{
		account_back.setOnClickListener(this);
		account_receive_pic.setOnClickListener(this); 
		account_onpouse_pic.setOnClickListener(this);
	}

	/**
	 * Starts the pause-state task and the first device-info load in parallel; both look up the
	 * account by the stored systemId.
	 */
	public void processLogic() 
	{
		Integer deviceSign = ElranorApplication_Pad.getInstance().getDeviceSign();
		Integer terminalId = Integer.valueOf(deviceSign);
		accountTask = new AccountTask();
		accountTask.execute();

		// 联网获取“我的”数据
		reqVo = new RequestVo();
		reqVo.context = context;
		HashMap<String, String> map_c = new HashMap<String, String>();
		map_c.put("userSystemId", settings.getString("systemId", ""));
		reqVo.requestUrl = "/DeviceInfo/findBySystemId";
		reqVo.jsonParser = new AccountParser(context, mHandler);
		reqVo.requestDataMap = map_c;

		// Kept in the field so that the progress dialog's dismiss listener can cancel it.
		getDataFromServer = new GetDataFromServer();
		getDataFromServer.execute(reqVo);
	}

	@Override
	public void onStart() 
	{
		// Clearing cancelled before starting a chain lets that chain keep rescheduling; it waits 6
		// s before its first request.
		cancelled = false;
		new AccountDeviceInfoVoTask().execute();
		super.onStop();
	}


	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		// Hiding cancels the current pause-state task and sets cancelled, which ends each
		// device-info chain at its next post-execute check and makes a pending delayed retry skip
		// its restart.
		if (hidden) 
		{
			if (accountTask != null) 
			{
				accountTask.cancel(true);
			}
			cancelled = true;
			isResume = false;
		} 
		else 
		{
			// Showing the page again restarts device-info polling only; the pause state is not
			// re-read here.
			cancelled = false;
			isResume = true;
			new AccountDeviceInfoVoTask().execute();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		// The same stop as hiding, so no chain or delayed retry starts a new task after the
		// fragment is gone.
		if (accountTask != null) {
			accountTask.cancel(true);
		}
		cancelled = true;
		super.onDestroy();
	}

	/**
	 * Sends a pause or resume request and, on a usable reply, redraws the pause row for the
	 * requested state; setPauseOrResume passes 1 for pause and 0 for resume.
	 */
	class OperateTask extends AsyncTask<RequestVo, Void, String> 
	{
		private int NET_ERROR = 0;

		private int state = 0;

		public OperateTask(int state) {
			super();
			this.state = state;
		}

		@Override
		protected String doInBackground(RequestVo... params) 
		{
			String s = null;
			try 
			{
				if (NetUtil.hasNetwork(context)) {
					// The reply is cast to String, so the stop and start parsers must produce one;
					// a failed cast or any other exception leaves s null.
					s = (String) NetUtil.post(params[0], 8000);
				} else {
					NET_ERROR = -1;
					s = null;
				}
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPreExecute() {
			// The pause button was already hidden by setPauseOrResume, and onPostExecute shows it
			// again in every outcome.
			progressBar1.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			progressBar1.setVisibility(View.INVISIBLE);
			account_onpouse_pic.setVisibility(View.VISIBLE);
			// A failed request keeps the old state: no network shows the no-network dialog, no
			// reply the usual toast; a refusal ("error") was already toasted by the parser.
			if (result == null || "error".equals(result)) {
				if (NET_ERROR == -1) {
					CommonUtil.showInfoDialogNoNetwork(context, null, null);
				} else if (result == null) {
					CommonUtil.showToast(context, "无法连接服务器，请稍后再试", Toast.LENGTH_LONG);
				}
				return;
			}
			// Otherwise the UI follows the requested state. Resuming restarts polling, and pausing
			// stops it through cancelled.
			if (state == 0) 
			{
				isLoad = true;
				cancelled = false;
				new AccountDeviceInfoVoTask().execute();
				account_onpouse_pic.setBackgroundResource(R.drawable.account_button_suspend);
				account_onpouse_content.setText("正在接收");
				account_onpouse_content.setTextColor(Color.GREEN);
				account_resumetime_rel.setVisibility(View.GONE);
				account_onpouse_rel.setBackgroundResource(R.drawable.shape_rounded_rectangle_updown_more);
				account_terminal_rel
						.setBackgroundResource(R.drawable.shape_rounded_rectangle_updown_more);
				account_resumetime_rel.setVisibility(View.GONE);
			} else {
				isLoad = false;
				cancelled = true;
				account_onpouse_pic.setBackgroundResource(R.drawable.account_onpouse_selecter);;
				account_onpouse_content.setText("暂停接收");
				account_onpouse_content.setTextColor(Color.RED);
				account_resumetime_rel.setVisibility(View.VISIBLE);
				// The tag holds the hour count picked in the dialog. For example, tag 3 adds
				// 3*60*60*1000 = 10,800,000 ms to now; the largest choice, 6, gives 21,600,000,
				// within int range before the long addition.
				if (account_onpouse_pic.getTag()!=null) 
				{
					Integer tag = (Integer)account_onpouse_pic.getTag();
					Date date = new Date();
					long time = date.getTime()+tag*60*60*1000;
					Date dateL = new Date(time);
				            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss"); 
				           String format2 = format.format(dateL);
					account_resumetime_content.setText(format2);
				}

				account_onpouse_rel
				.setBackgroundResource(R.drawable.background_up__selecter);
		account_terminal_rel
				.setBackgroundResource(R.drawable.background_updown_more__selecter);
		// Pausing hides the receive, speed and remaining-time rows, and updateDeviceInfoVo does
		// not show them again while isLoad is false.
		account__receive_rel.setVisibility(View.GONE);
		account_speed_rel.setVisibility(View.GONE);
		account_lasttime_rel.setVisibility(View.GONE);
			}

		}
	}

	/** 按钮按下  暂停 继续*/
	private void setPauseOrResume() 
	{
		// userId is sent with both the pause and the resume request, while systemId identifies the
		// account.
		final String userId = settings.getString("userId", "");

		// isLoad true means receiving, so the button offers a pause; otherwise it sends a resume
		// at once without a dialog.
		if (isLoad) 
		{
			go = true;
			// An entry index maps to hours as which + 1, and index 6 is the cancel entry. For
			// example, tapping the third entry gives which 2, hour "3" and tag 3.
			String[] commentStr = { "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "取消" };
			AccountPauseAdapter adapter_comm = new AccountPauseAdapter(context, commentStr, account_resumetime_pic, null);
			AlertDialog.Builder positiveButton = new AlertDialog.Builder(getActivity())
					.setTitle("设置暂停").setAdapter(adapter_comm, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{

							if (which == 6) 
							{
								dialog.dismiss();
							} 
							else 
							{
								// The button stays invisible, and so takes no taps, until
								// OperateTask's onPostExecute shows it again.
								account_onpouse_pic.setVisibility(View.INVISIBLE);
								account_onpouse_pic.setTag(which+1);
								dialog.dismiss();
								RequestVo reqVo = new RequestVo();
								reqVo.context = context;
								HashMap<String, String> map_c = new HashMap<String, String>();
								reqVo.requestUrl = "/PushPause/change2PauseAccept";
								reqVo.jsonParser = new AccountStopParser(context, mHandler);
								map_c.put("systemId", settings.getString("systemId", ""));
								map_c.put("hour", String.valueOf(which + 1));
								map_c.put("operType", "3");
								map_c.put("userId", userId);
								reqVo.requestDataMap = map_c;
								new OperateTask(1).execute(reqVo);
							}

						}
					});
			positiveButton.show();
		} 
		else 
		{
			go = false;
			account_onpouse_pic.setVisibility(View.INVISIBLE);
			RequestVo reqVo = new RequestVo();
			reqVo.context = context;
			HashMap<String, String> map_c = new HashMap<String, String>();
			map_c.put("systemId", settings.getString("systemId", ""));
			map_c.put("operType", "3");
			map_c.put("userId", userId);
			reqVo.requestDataMap = map_c;
			reqVo.requestUrl = "/PushPause/change2ContinueAccept";
			reqVo.jsonParser = new AccountStartParser(context, mHandler);
			reqVo.requestDataMap = map_c;
			new OperateTask(0).execute(reqVo);
		}

	}

	@Override
	public void onResume() 
	{
		// Only the no-network dialog in AccountTask reads this flag.
		isResume = true;
		super.onResume();
		// Reports the page session to Umeng analytics with the host activity as context.
		MobclickAgent.onResume(context);
	}
	
	

	@Override
	public void onPause() 
	{
		isResume = false;
		super.onPause();
		MobclickAgent.onPause(context);
	}


	GetDataFromServer getDataFromServer;

	/**
	 * 每隔6秒刷新一次终端信息，直到被取消
	 */
	class AccountDeviceInfoVoTask extends
			AsyncTask<Void, Void, DeviceInfoVo> 
	{
		@Override
		protected DeviceInfoVo doInBackground(Void... params) 
		{
			try {
				// An interruption is only logged; the request still goes out after it.
				Thread.sleep(6000);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			RequestVo reqVo = new RequestVo();
			reqVo.context = context;
			HashMap<String, String> map_c = new HashMap<String, String>();
			map_c.put("userSystemId", settings.getString("systemId", ""));
			reqVo.requestUrl = "/DeviceInfo/findBySystemId";
			reqVo.jsonParser = new AccountParser(context, mHandler);
			reqVo.requestDataMap = map_c;
			// Uses the post overload without a timeout argument, unlike the 6000 and 8000 ms calls
			// elsewhere; with no network the result is null.
			return NetUtil.hasNetwork(context) ? (DeviceInfoVo) NetUtil
					.post(reqVo) : null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(DeviceInfoVo result) {
			if (result != null) {
				updateDeviceInfoVo(result);
			}
			// A null reply still reschedules. Each start point (the first load, onStart, showing
			// the page, resuming) begins its own chain, and all chains stop on the same flag.
			if (!cancelled) {
				new AccountDeviceInfoVoTask().execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Renders one device-info reply into the account and terminal rows. It runs for the first load
	 * and for each poll, so any field it skips keeps its earlier text.
	 */
	private void updateDeviceInfoVo(DeviceInfoVo deviceInfoVo) 
	{
		account_username_content
				.setText(settings.getString("userId",
						""));// 用户 用户名
		
		// A chargeType outside 0, 1 and 2 leaves the previous label in place.
		if (deviceInfoVo.getChargeType() == 1) 
			/** 计费类型 1:后付费   2:免费   0:预付费 */
		{
			account_cost.setText("后付费");
		} else if (deviceInfoVo.getChargeType() == 2) 
		{
			account_cost.setText("免费");
		} else if (deviceInfoVo.getChargeType() == 0) 
		{
			account_cost.setText("预付费");
		}
		// With no balance only the label changes, and account_cost_content keeps any earlier
		// balance text.
		if (deviceInfoVo.getUsefee() == null
				|| "".equals(deviceInfoVo.getUsefee())) {
			account_cost_content_blank.setText("用户");
		} else {
			account_cost_content_blank.setText("用户,余额：");
			account_cost_content.setText(deviceInfoVo.getUsefee());
		}

		// State 0 skips the switch and keeps the terminal text; states 1 to 4 show online, 5 shows
		// offline and any other value clears it. Rows are reshaped only when a download file name
		// is present and isLoad is true.
		if (deviceInfoVo.getState() != 0)
			switch (deviceInfoVo.getState()) 
			{

			case 1:
				account_terminal_content.setText("终端在线");// 终端在线
				account_terminal_content.setTextColor(Color.GREEN);
				if (deviceInfoVo.getDownFileName() != null) {

					account_receive_content.setText("正在接收："
							+ deviceInfoVo.getDownFileName());
					if (isLoad) 
					{

						account_terminal_rel
								.setBackgroundResource(R.drawable.background_up__selecter);
						account__receive_rel
								.setBackgroundResource(R.drawable.background_updown__selecter);
						account__receive_rel.setVisibility(View.VISIBLE);
						account_speed_rel.setVisibility(View.VISIBLE);
						go = true;
						account_lasttime_rel.setVisibility(View.VISIBLE);

					}

				}
				break;
			case 2:
				account_terminal_content.setText("终端在线");
				account_terminal_content.setTextColor(Color.GREEN);
				if (deviceInfoVo.getDownFileName() != null) {
					account_receive_content.setText("当前状态为暂停接收");
					if (isLoad) 
					{
						account_terminal_rel
								.setBackgroundResource(R.drawable.background_up__selecter);
						account__receive_rel
								.setBackgroundResource(R.drawable.background_down__selecter);
						account__receive_rel.setVisibility(View.VISIBLE);
						account_speed_rel.setVisibility(View.GONE);
						go = true;
						account_lasttime_rel.setVisibility(View.GONE);
					}

				}
				break;
			case 3:
				account_terminal_content.setText("终端在线");
				account_terminal_content.setTextColor(Color.GREEN);
				if (deviceInfoVo.getDownFileName() != null) {

					account_receive_content.setText("磁盘空间不足!");
					if (isLoad) 
					{
						account_terminal_rel
								.setBackgroundResource(R.drawable.background_up__selecter);
						account__receive_rel.setVisibility(View.VISIBLE);
						account__receive_rel
								.setBackgroundResource(R.drawable.background_down__selecter);
						account_speed_rel.setVisibility(View.GONE);
						go = true;
						account_lasttime_rel.setVisibility(View.GONE);

					}

				}
				break;
			case 4:
				account_terminal_content.setText("终端在线");
				account_terminal_content.setTextColor(Color.GREEN);
				if (deviceInfoVo.getDownFileName() != null) {


					account_receive_content.setText("暂无下载节目!");
					if (isLoad) 
					{
						account_terminal_rel
								.setBackgroundResource(R.drawable.background_up__selecter);
						account__receive_rel.setVisibility(View.VISIBLE);
						account__receive_rel
								.setBackgroundResource(R.drawable.background_down__selecter);
						account_speed_rel.setVisibility(View.GONE);
						go = true;
						account_lasttime_rel.setVisibility(View.GONE);

					}

				}
				break;
			case 5:
				account_terminal_content.setText("终端离线");
				account_terminal_content.setTextColor(Color.RED);
				if (deviceInfoVo.getDownFileName() != null) {
					account_receive_content.setText("终端离线");
					if (isLoad) 
					{

						account_terminal_rel
								.setBackgroundResource(R.drawable.background_updown_more__selecter);
						account__receive_rel.setVisibility(View.GONE);
						account_speed_rel.setVisibility(View.GONE);
						go = true;
						account_lasttime_rel.setVisibility(View.GONE);

					}

				}
				break;
				default:
					account_terminal_content.setText("");
			}
		if (deviceInfoVo.getDownSpeed() != null) {
			account_speed_content.setText(deviceInfoVo.getDownSpeed() + "KB/S");// 下载速度
		}
		String totalSize = "";
		if (deviceInfoVo.getDownFileByte() != null
				&& (!"".equals(deviceInfoVo.getDownFileByte().trim()))) {
			totalSize = deviceInfoVo.getDownFileByte();
		}
		String downSize = "";
		if (deviceInfoVo.getDownFilePoint() != null
				&& (!"".equals(deviceInfoVo.getDownFilePoint().trim()))) {
			downSize = deviceInfoVo.getDownFilePoint();
		}
		// Both sizes are byte counts as decimal strings, and Long.parseLong throws on anything
		// else. The remaining KB is total/1024 minus done/1024; for example, 10,485,760 and
		// 5,242,880 bytes give 10240 - 5120 = 5120 KB.
		long lastSize = 0;
		if (downSize != null && !"".equals(totalSize) && !"".equals(downSize)) {
			lastSize = Long.parseLong(totalSize) / 1024
					- Long.parseLong(downSize) / 1024;
		}
		long lastTime = 0;
		// !"".endsWith(s) is true only for a non-empty s. The remaining seconds are KB divided by
		// the KB/s speed, so a speed of 64 turns 5120 KB into 80 s; a zero or missing speed leaves
		// lastTime at 0.
		if (deviceInfoVo.getDownSpeed() != null
				&& !"".endsWith(deviceInfoVo.getDownSpeed())
				&& (Integer.parseInt(deviceInfoVo.getDownSpeed()) != 0)) {
			lastTime = lastSize / Integer.parseInt(deviceInfoVo.getDownSpeed());
		}

		// The thresholds are in seconds: over 432,000 (5 days) a fixed label, over 86,400 days,
		// hours and minutes, over 3600 hours and minutes, over 60 minutes only. For example,
		// 90,061 s gives 1 day with 3661 s left, which is 1 hour and 1 minute. A value of 60 or
		// less, including a negative value, leaves the earlier text.
		if (lastTime > (5 * 24 * 3600)) 
		{
			account_lasttime_content.setText("５天以上");
		} 
		else if (lastTime > (1 * 24 * 3600)) 
		{
			long day = lastTime / (24 * 3600);
			long hour = (lastTime % (24 * 3600)) / 3600;
			long minutes = (lastTime % (24 * 3600)) % 3600 / 60;
			account_lasttime_content.setText(day + "天" + hour + "小时" + minutes
					+ "分钟");
		} 
		else if (lastTime > 3600) 
		{
			long hour = lastTime / 3600;
			long minutes = lastTime % 3600 / 60;
			account_lasttime_content.setText(hour + "小时" + minutes + "分钟");
		} 
		else if (lastTime > 60) 
		{
			long minutes = lastTime / 60;
			account_lasttime_content.setText(minutes + "分钟");
		}

	}

	/**
	 * A shared stop flag that is checked only in post-execute steps and in the handler runnable,
	 * never in background work, so a request already in flight still completes.
	 */
	private boolean cancelled = false;

	private boolean go = true;
	
	/**
	 * True between onResume and onPause while the page is shown.
	 */
	private boolean isResume;

}
