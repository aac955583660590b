/*
 * Loads the first-level category list, either from the application-wide cache in
 * ElranorApplication_Pad or from the OneSort/findOneSorts endpoint, and passes it to a
 * RequestDataByOnesort callback. A successful server result is stored in that cache before the
 * callback runs, so later calls to the one-argument getOnesort skip the network. The request
 * carries only the groupCode read from preferences. No progress dialog is shown, and failures
 * surface only as a dialog or toast, with no callback.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.parser.ShopOneSort;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *         一级分类  网络请求类
 */
public class RequestOnesort {

	private RequestDataByOnesort requestData;
	/**
	 * 基本属性
	 */
	private Activity activity;
	private ListView gridView;
	/**
	 * 请求变量类
	 */
	private GetOneSortTask getOneSortTask;

	public RequestOnesort(Activity activity, ListView gridView,
			RequestDataByOnesort requestData) {
		super();
		this.activity = activity;
		this.gridView = gridView;
		this.requestData = requestData;
	}

	public RequestDataByOnesort getRequestData() {
		return requestData;
	}

	public void setRequestData(RequestDataByOnesort requestData) {
		this.requestData = requestData;
	}

	/**
	 * 获取一级分类的方法，优先使用已缓存的数据
	 * 
	 * @param setting
	 */
	public void getOnesort(SharedPreferences setting) {
		// A null or empty cache both trigger a request. On a cache hit the callback runs
		// synchronously, before this method returns; otherwise it runs later on the UI thread from
		// the task.
		ElranorApplication_Pad appState = ElranorApplication_Pad.getInstance();
		ArrayList<OneSortVo> oneSortVos = appState.getOneSortVos();
		if (oneSortVos == null || oneSortVos.isEmpty()) {
			requestOneSort(setting);
		} else {
			requestData.disposeOnesortDataCallback(oneSortVos);
		}
	}

	/**
	 * 从服务器获取一级分类的方法
	 * 
	 * @param setting
	 * @param isReturn
	 */
	public void getOnesort(SharedPreferences setting,boolean isReturn) {
		// Always goes to the server, bypassing the cache, and replaces the cache on success.
		requestOneSort(setting);
	}

	/**
	 * 去请求一级分类数据
	 * 
	 * @param setting
	 */
	private void requestOneSort(SharedPreferences setting) {
		// 定义请求变量
		HashMap<String, String> mapOneSort = new HashMap<String, String>();
		// 放入groupCode
		mapOneSort.put("groupCode", setting.getString("groupCode", ""));
		// A missing groupCode preference is sent as an empty string.
		RequestVo reqVo = new RequestVo();
		reqVo.context = activity;

		reqVo.jsonParser = new ShopOneSort();
		reqVo.requestUrl = "OneSort/findOneSorts";
		reqVo.requestDataMap = mapOneSort;
		getOneSortTask = new GetOneSortTask();
		getOneSortTask.execute(reqVo);
	}

	/**
	 * 请求一级分类详细数据
	 */
	class GetOneSortTask extends AsyncTask<RequestVo, Void, Integer> {

		private ArrayList<OneSortVo> oneSortVos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A success code with a null list is treated as a timeout: nothing is cached and the
			// callback is not called.
			switch (result) {
			case Constant.NETERRORFORDATA:
				CommonUtil.showInfoDialogNoNetwork(activity, null, null);
				break;
			case Constant.SUCCESSFORDATA:
				if (oneSortVos != null) {
					storeOneSort(oneSortVos);
					requestData.disposeOnesortDataCallback(oneSortVos);
				} else {
					CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
				}
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(activity, "无法连接服务器，请稍后再试", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(RequestVo... params) {
			Integer result;
			try {
				if (NetUtil.hasNetwork(activity)) {
					// The parser's result is cast to ArrayList, and a failing cast ends in the
					// catch below as a server error.
					oneSortVos = (ArrayList<OneSortVo>) NetUtil.post(params[0],
							15000);
					result = Constant.SUCCESSFORDATA;
				} else {
					result = Constant.NETERRORFORDATA;
				}
			} catch (Exception e) {
				result = Constant.SERVERERRORFORDATA;
			}
			return result;
		}

	}

	/**
	 * 存储一级分类
	 * 
	 * @param oneSortVos
	 */
	private void storeOneSort(ArrayList<OneSortVo> oneSortVos) {
		// Replaces the shared cache, which the one-argument getOnesort reads on later calls.
		ElranorApplication_Pad appState = ElranorApplication_Pad.getInstance();
		appState.setOneSortVos(oneSortVos);
	}

	/**
	 * 请求回调接口
	 *
	 */
	public interface RequestDataByOnesort {
		/**
		 * 处理一级分类数据
		 * 
		 * @param oneSortVos
		 */
		void disposeOnesortDataCallback(ArrayList<OneSortVo> oneSortVos);
	}

}
