/*
 * Runs one network request per call as an AsyncTask, showing a progress dialog while it runs and
 * completing the refresh state of any attached pull-to-refresh views afterwards. The parsed result
 * goes back through RequestDataCallBack, as a movie list when Ranking equals Constant.RANKING and
 * as a PageVo otherwise. Each RequestData call replaces the tracked task, so isCancel reports only
 * on the newest request. Dismissing the dialog while a load is running cancels the task, and
 * callers use isCancel to decide whether to repeat a page.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.util.List;

public class RequestDataByPull<T> {
	private RequestDataCallBack<T> requestDataCallBack;
	/**
	 * True from onPreExecute until onPostExecute. The dismiss listener cancels the task only
	 * while this is true.
	 */
	private boolean isLoadData;
	// 基本属性：activity,listview
	private Activity activity;
	private PullToRefreshBase listview;
	private PullToRefreshBase gridView;
	/**
	 * Compared with Constant.RANKING both in doInBackground and in onPostExecute, so changing it
	 * while a task runs can store one result type and deliver the other.
	 */
	private int Ranking=-1;

	public RequestDataByPull(Activity activity, PullToRefreshBase listview,PullToRefreshBase gridView, RequestDataCallBack<T> requestDataCallBack) {
		super();
		this.activity = activity;
		this.listview = listview;
		this.gridView = gridView;
		this.requestDataCallBack=requestDataCallBack;
	}

	/**
	 * 当前的请求任务
	 */
	private GetDataFromServer getDataFromServer;

	public void RequestData(RequestVo reqVo) {
		getDataFromServer = new GetDataFromServer();
		getDataFromServer.execute(reqVo);
	}
    /**
     * Returns false before any request has been made.
     */
    public boolean isCancel(){
		if(getDataFromServer!=null){
			return getDataFromServer.isCancelled();
		}else{
			return false;
		}
    }
	/**
	 * 内部类，处理数据请求，内类做请求与数据转换解析
	 */
	public class GetDataFromServer extends AsyncTask<RequestVo, Void, Integer> {
		private CustomProgressDialog showProgressDialog;
		// 请求返回结果
		private PageVo<T> pageVo;
		private List<MovieVo> movieVos;
		@Override
		protected Integer doInBackground(RequestVo... params) {
			Integer result;
			try {
				CommonUtil.log(RequestDataByPull.class,"1");
				if (NetUtil.hasNetwork(activity)) {
					if(Ranking==Constant.RANKING){
						CommonUtil.log(RequestDataByPull.class,"params[0]= "+params[0]);
						movieVos =(List<MovieVo>) NetUtil.post(params[0], 15000);
					}else{
						CommonUtil.log(RequestDataByPull.class,"2");
						pageVo = (PageVo<T>) NetUtil.post(params[0], 15000);
						CommonUtil.log(RequestDataByPull.class,"3");
					}
					result = Constant.SUCCESSFORDATA;
				} else {
					result = Constant.NETERRORFORDATA;
				}
			} catch (Exception e) {
				result = Constant.SERVERERRORFORDATA;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the flag is already set when the
			// dialog appears.
			isLoadData = true;
			showProgressDialog = CommonUtil.showProgressDialog(activity, "加载中...");
			showProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (isLoadData) {
						// Cancels the task of this dialog. A cancelled AsyncTask skips
						// onPostExecute, so no callback fires.
						GetDataFromServer.this.cancel(true);
					}
					if (listview != null) {
						listview.onRefreshComplete();
					}
					if(gridView !=null){
						gridView.onRefreshComplete();
					}
				}
			});
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared before dismiss, so the dismiss listener that fires next does not cancel a
			// task that has already finished.
			isLoadData = false;
			showProgressDialog.dismiss();
			if (listview != null) {
				listview.onRefreshComplete();
			}
			if(gridView !=null){
				gridView.onRefreshComplete();
			}
			// Codes other than these three produce neither a callback nor a message.
			switch (result) {
			case Constant.NETERRORFORDATA:
				CommonUtil.showInfoDialogNoNetwork(activity, null, null);
				break;
			case Constant.SUCCESSFORDATA:
				if(Ranking==Constant.RANKING){
					requestDataCallBack.disposeData(movieVos);
				}else{
					requestDataCallBack.disposeData(pageVo);
				}
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(activity, "无法连接服务器，请稍后再试", Toast.LENGTH_LONG);
				break;
			}
			super.onPostExecute(result);
		}
	}

	public interface RequestDataCallBack<T> {

		void disposeData(PageVo<T> pageVo);
		void disposeData(List<MovieVo> movieVos);

	}

	public int getRanking() {
		return Ranking;
	}

	public void setRanking(int ranking) {
		Ranking = ranking;
	}

}
