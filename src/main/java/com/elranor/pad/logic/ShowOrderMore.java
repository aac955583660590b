/*
 * Shows a popup's paged list of sub-orders, loads it from the server and lets the user delete,
 * pause or continue selected entries. The constructor only stores the inputs; findViewById must
 * run next to bind the header views and register this object as their click listener and as the
 * list's refresh listener, and then processLogic starts the first load. processLogic builds or
 * reuses reqVo and starts LoadData, whose result showDataforScreen merges into oneList, the list
 * the adapter displays. The edit buttons send the adapter's selected ids through OperateTask,
 * which removes those items from oneList when the server reports success.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elranor.pad.R;
import com.elranor.pad.adapter.OrderListMoreAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.domain.UserOrderVo;
import com.elranor.pad.parser.OrderAdjudtParser;
import com.elranor.pad.parser.OrderLookParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 更多订单的二级列表 */
public class ShowOrderMore implements OnClickListener {

	public Activity context;
	private SharedPreferences settings;
	private OrderListMoreAdapter adapter;
	/**
	 * When true, the complete button only shows a toast and stays in edit mode.
	 */
	private boolean noBack;
	/**
	 * Set when a page is empty or adds fewer items than pageSize; cleared by a pull refresh.
	 */
	public boolean isLast;
	/**
	 * Selects processLogic's load-more branch, which reuses reqVo and only rewrites its page
	 * fields.
	 */
	protected boolean isLoadMore;
	/**
	 * Set by the refresh listener; processLogic then restarts at page 0 and LoadData clears
	 * oneList before merging the new page.
	 */
	public boolean isPull;
	/**
	 * Ids taken from adjustString; their order sets the order in which showDataforScreen places
	 * matching results.
	 */
	private String[] splits;
	/**
	 * Dash-separated order ids; must be assigned before processLogic, which splits it on every
	 * call.
	 */
	public String adjustString = "";

	private TextView order_headerPic_back, order_header_text,
			order_header_adjust, order_header_complete, order_header_delete,
			order_header_pause, order_header_restart;
	private PullToRefreshListView order_list_more;
	private String stringExtra, subContentId, orderStatus, downStatus;
	private View order_cancel_delete_frame;
	public Integer totalResult;
	public Integer totalPage = 0;
	/**
	 * Holds the page being requested, then the page number the server returns.
	 */
	public Integer pageNo = 0;
	/**
	 * Built only by processLogic's initial branch; the pull and load-more branches depend on it
	 * already existing.
	 */
	private RequestVo reqVo;
	/**
	 * The same list object the adapter shows; it is changed in place so notifyDataSetChanged is
	 * enough to refresh the view.
	 */
	public ArrayList<UserOrderVo> oneList;
	public boolean hasLoading = false;
	/**
	 * 1 shows restart and 0 shows pause in edit mode, -1 hides the adjust button, and any value up
	 * to 1 applies the splits ordering.
	 */
	private int ORDERSCREEN;
	// 设备标识
	private Integer deviceSign;
	private Integer pageSize = 20;
	/**
	 * Next page to request; each load reads it into pageNo and then increments it, so the first
	 * request asks for page 0 and leaves pageNum at 1.
	 */
	private Integer pageNum = 0;
	private PopupWindow pop;
	public boolean isFirst = true;

	public ShowOrderMore(Activity context, SharedPreferences settings,
			String stringExtra, String subContentId, String orderStatus,
			String downStatus, Integer orderScreen, PopupWindow pop) {
		this.context = context;
		this.settings = settings;
		this.stringExtra = stringExtra;
		this.subContentId = subContentId;
		this.downStatus = downStatus;
		this.orderStatus = orderStatus;
		this.ORDERSCREEN = orderScreen;
		this.pop = pop;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_header_adjust:
			// oneList is null until processLogic's initial branch has run.
			if (oneList == null) {
				CommonUtil.showToast(context, "暂无数据，请刷新！", Toast.LENGTH_SHORT);
			} else {
				if (oneList != null && oneList.size() == 0) {
					CommonUtil.showToast(context, "没有内容，还不能编辑！",
							Toast.LENGTH_LONG);
				} else {
					if (ORDERSCREEN == 1) {
						order_header_restart.setVisibility(View.VISIBLE);
						order_header_pause.setVisibility(View.GONE);
					} else if (ORDERSCREEN == 0) {
						order_header_restart.setVisibility(View.GONE);
						order_header_pause.setVisibility(View.VISIBLE);
					}
					// Enters edit mode: the action frame appears, the adapter allows selection,
					// and pull-to-refresh is disabled so a refresh cannot clear oneList while
					// items are selected.
					order_header_adjust.setVisibility(View.GONE);
					order_cancel_delete_frame.setVisibility(View.VISIBLE);
					adapter.setSub(true);
					order_list_more.setMode(Mode.DISABLED);
				}
			}
			break;
		case R.id.order_header_complete:
			if (noBack) {
				CommonUtil.showToast(context, "正在返回数据，请等待！", Toast.LENGTH_SHORT);
			} else {
				// Leaves edit mode and turns pull-to-refresh back on.
				order_list_more.setMode(Mode.PULL_FROM_START);
				order_header_adjust.setVisibility(View.VISIBLE);
				order_cancel_delete_frame.setVisibility(View.GONE);
				adapter.setSub(false);
			}
			break;
		case R.id.order_header_delete:
			List<UserOrderVo> mySelectDelete = adapter.getMySelect();
			// With nothing selected, no request is sent.
			if (mySelectDelete != null && !mySelectDelete.isEmpty()) {
				int deleteSize = mySelectDelete.size();
				if (deleteSize != 0) {
					RequestVo reqVo = new RequestVo();
					reqVo.context = context;
					reqVo.jsonParser = new OrderAdjudtParser(context,
							new Handler(), deviceSign);
					// The first id is appended with "?" and each later one with "&"; for selected
					// ids 5 and 9 the URL becomes /UserOrder/cancleSubAccepts?ids=5&ids=9.
					String deleteUrl = "/UserOrder/cancleSubAccepts";
					for (int i = 0; i < deleteSize; i++) {
						if (i == 0) {
							deleteUrl = deleteUrl.concat("?ids="
									+ mySelectDelete.get(i).getId());
						} else {
							deleteUrl = deleteUrl.concat("&ids="
									+ mySelectDelete.get(i).getId());
						}
					}
					reqVo.requestUrl = deleteUrl;
					new OperateTask().execute(reqVo);
				}
			}
			break;
		case R.id.order_header_pause:
			List<UserOrderVo> mySelectPause = adapter.getMySelect();
			if (mySelectPause != null && !mySelectPause.isEmpty()) {
				int pauseSize = mySelectPause.size();
				if (pauseSize != 0) {
					RequestVo reqVo = new RequestVo();
					reqVo.context = context;
					reqVo.jsonParser = new OrderAdjudtParser(context,
							new Handler(), deviceSign);
					// Same id-list URL as delete, sent to the pause endpoint.
					String pauseUrl = "/UserOrder/pauseSubAccepts";
					for (int i = 0; i < pauseSize; i++) {
						if (i == 0) {
							pauseUrl = pauseUrl.concat("?ids="
									+ mySelectPause.get(i).getId());
						} else {
							pauseUrl = pauseUrl.concat("&ids="
									+ mySelectPause.get(i).getId());
						}
					}
					reqVo.requestUrl = pauseUrl;
					new OperateTask().execute(reqVo);
				}
			}
			break;
		case R.id.order_header_restart:
			List<UserOrderVo> mySelectRestart = adapter.getMySelect();
			if (mySelectRestart != null && !mySelectRestart.isEmpty()) {
				int restartSize = mySelectRestart.size();
				if (restartSize != 0) {
					RequestVo reqVo = new RequestVo();
					reqVo.context = context;
					reqVo.jsonParser = new OrderAdjudtParser(context,
							new Handler(), deviceSign);
					// Same id-list URL as delete, sent to the continue endpoint.
					String restartUrl = "/UserOrder/continueSubAccepts";
					for (int i = 0; i < restartSize; i++) {
						if (i == 0) {
							restartUrl = restartUrl.concat("?ids="
									+ mySelectRestart.get(i).getId());
						} else {
							restartUrl = restartUrl.concat("&ids="
									+ mySelectRestart.get(i).getId());
						}
					}
					reqVo.requestUrl = restartUrl;
					new OperateTask().execute(reqVo);
				}
			}
			break;
		case R.id.order_headerPic_back:
			CommonUtil.log(ShowOrderMore.class, "onClick    order_headerPic_back");
			pop.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before processLogic, which writes to these views; it also attaches the listeners.
	 */
	public void findViewById(View layout) {
		order_cancel_delete_frame = layout
				.findViewById(R.id.order_cancel_delete_frame);
		order_headerPic_back = (TextView) layout
				.findViewById(R.id.order_headerPic_back);
		order_list_more = (PullToRefreshListView) layout
				.findViewById(R.id.order_list_more);
		order_header_text = (TextView) layout
				.findViewById(R.id.order_header_text);
		order_header_adjust = (TextView) layout
				.findViewById(R.id.order_header_adjust);
		order_header_complete = (TextView) layout
				.findViewById(R.id.order_header_complete);
		order_header_delete = (TextView) layout
				.findViewById(R.id.order_header_delete);
		order_header_pause = (TextView) layout
				.findViewById(R.id.order_header_pause);
		order_header_restart = (TextView) layout
				.findViewById(R.id.order_header_restart);
		setListener();
	}

	public void processLogic() {
		deviceSign = ElranorApplication_Pad.getInstance().getDeviceSign();
		// Split again on every call, so a change to adjustString takes effect on the next load.
		splits = adjustString.split("-");
		if (isPull) {
			// A pull restarts paging: pageNo becomes 0, pageNum becomes 1 and totalPage is sent as
			// "0".
			pageNum = 0;
			pageNo = pageNum++;
			reqVo.requestDataMap.put("totalPage", "0");
			reqVo.requestDataMap.put("pageNo", pageNo + "");
			new LoadData().execute(reqVo);
		} else if (isLoadMore) {
			// Requests the next page: if pageNum is 3, the request asks page 3 and pageNum becomes
			// 4.
			pageNo = pageNum++;
			reqVo.requestDataMap.put("totalPage", totalPage + "");
			reqVo.requestDataMap.put("pageNo", pageNo + "");
			new LoadData().execute(reqVo);
		} else {
			// Initial load: puts the header back in its non-edit state before the request is
			// built.
			order_cancel_delete_frame.setVisibility(View.GONE);
			order_header_adjust.setVisibility(View.VISIBLE);
			order_header_text.setText(stringExtra);
			itemUnSelect();
			order_list_more.setMode(Mode.PULL_FROM_START);
			reqVo = new RequestVo();
			reqVo.context = context;
			reqVo.jsonParser = new OrderLookParser(context, new Handler(),
					deviceSign);

			HashMap<String, String> requestDataMap = new HashMap<String, String>();
			pageNo = pageNum++;
			requestDataMap.put("subContentId", subContentId);
			requestDataMap.put("orderStatus", orderStatus);
			requestDataMap.put("downStatus", downStatus);
			requestDataMap.put("pageNo", pageNo + "");
			if (ORDERSCREEN == -1) {
				// Hides the adjust button, so edit mode cannot be entered for this screen value.
				order_header_adjust.setVisibility(View.INVISIBLE);
				pageSize = 400;
				requestDataMap.put("pageSize", pageSize + "");
			} else {
				pageSize = 400;
				requestDataMap.put("pageSize", pageSize + "");
			}
			requestDataMap.put("totalPage", totalPage + "");
			// The user's systemId from preferences, or "" when the key is absent.
			requestDataMap.put("userSystemId", settings.getString("systemId", ""));
			reqVo.requestDataMap = requestDataMap;
			reqVo.requestUrl = "/UserOrder/findSubUserOrders";
			new LoadData().execute(reqVo);
			// Created after the task starts, but LoadData.onPostExecute runs on the main thread
			// after this method returns, so the list and adapter exist before results are merged.
			oneList = new ArrayList<UserOrderVo>();
			adapter = new OrderListMoreAdapter(context, oneList, false, null,
					order_header_restart, order_header_pause, order_header_delete);
			order_list_more.setAdapter(adapter);
		}
	}

	private void itemUnSelect() {
		// Resets the three action labels to black; OperateTask calls this after a successful
		// operation.
		order_header_delete.setTextColor(context.getResources().getColor(R.color.black));
		order_header_pause.setTextColor(context.getResources().getColor(R.color.black));
		order_header_restart.setTextColor(context.getResources().getColor(R.color.black));
	}

	private void itemSelect() {
		// Colours the three action labels blue_onesort.
		order_header_delete.setTextColor(context.getResources().getColor(R.color.blue_onesort));
		order_header_pause.setTextColor(context.getResources().getColor(R.color.blue_onesort));
		order_header_restart.setTextColor(context.getResources().getColor(R.color.blue_onesort));
	}

	/**
	 *  判断 正在执行/排队中 的数据位置, 置顶
	 */
	private void showDataforScreen(List<UserOrderVo> userOrderDtos) {
		// 原集合  和 原集合大小
		ArrayList<UserOrderVo> oneList = this.oneList;
		// Used at the end to count how many items this page added.
		int sizeBefore = oneList.size();
		
		if (ORDERSCREEN <= 1) 
		{
			int length = splits.length;
			// 按照 adjustString 的顺序，将对应加载结果加入到集合中
			for (int i = 0; i < length; i++) {
				int size = userOrderDtos.size();
				// 判断返回的数据结果中 是否有 在设置顺序的结果
				for (int j = 0; j < size; j++) {
					// The first result whose id matches is moved to oneList and removed from the
					// input list so the remainder loop does not add it twice. For example, splits
					// ["7","3"] with results [3,5,7] gives 7, 3, then 5.
					if (splits[i].equals(userOrderDtos.get(j).getId())) {
						oneList.add(userOrderDtos.get(j));
						userOrderDtos.remove(j);
						break;
					}
				}
			}
			// 将剩余的结果也加进去
			int resultSize = userOrderDtos.size();
			for (int i = 0; i < resultSize; i++) {
				oneList.add(userOrderDtos.get(i));
			}

			// 检查正在执行的数据在哪, 置顶
			for (int i = 0; i < oneList.size(); i++) {
				if ("2".equals(oneList.get(i)
						.getDownStatus())) {
					UserOrderVo userOrderVo = oneList.get(i);
					hasLoading = true;
					oneList.remove(i);
					oneList.add(0, userOrderVo);
					break;
				}
			}
		}
		else 
		{
			// Every downStatus "2" item is inserted at index 0, so several of them end up in
			// reverse arrival order ahead of all existing items.
			int size = userOrderDtos.size();
			for (int i = 0; i < size; i++) {
				if ("2"
						.equals(userOrderDtos.get(i).getDownStatus())) {
					hasLoading = true;
					oneList.add(0, userOrderDtos.get(i));
				} else {
					oneList.add(userOrderDtos.get(i));
				}
			}
		}
		adapter.notifyDataSetChanged();
		// With pageSize 400, a page that adds 120 items marks the list as last.
		if (oneList.size() - sizeBefore < pageSize) {
			isLast = true;
		}
	}

	/**
	 * 设置监听
	 */
	protected void setListener() {
		order_header_restart.setOnClickListener(this);
		order_headerPic_back.setOnClickListener(this);
		order_header_adjust.setOnClickListener(this);
		order_header_complete.setOnClickListener(this);
		order_header_delete.setOnClickListener(this);
		order_header_pause.setOnClickListener(this);
		/**
		 * 刷新，获取数据列表
		 */
		order_list_more.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isPull = true;
				processLogic();
			}
		});
	}

	/**
	 * 加载数据
	 */
	class LoadData extends
			AsyncTask<RequestVo, Void, PageVo<UserOrderVo>> {
		private PageVo<UserOrderVo> object;
		private CustomProgressDialog showProgressDialog;

		@Override
		protected PageVo<UserOrderVo> doInBackground(RequestVo... params) {
			// Returns null when there is no network or the post throws; onPostExecute shows the
			// timeout toast in both cases.
			PageVo<UserOrderVo> object = null;
			try {
				if (NetUtil.hasNetwork(context)) {
					object = (PageVo<UserOrderVo>) NetUtil.post(
							params[0], 6000);
				}
			} catch (Exception e) {
				return null;
			}
			return this.object = object;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(context, "加载中...");
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PageVo<UserOrderVo> result) {
			// Stops the pull-to-refresh animation whether or not the request succeeded.
			order_list_more.onRefreshComplete();
			showProgressDialog.dismiss();
			if (result != null) {
				if (isPull) {
					oneList.clear();
					isLast = false;
					isPull = false;
				}
				// 页码的更新
				totalPage = result.getTotalPage();
				totalResult = result.getTotalResult();
				pageNo = result.getPageNo();
				// 最后一页，获取上拉加载
				List<UserOrderVo> userOrderDtos = result.getPageItems();
				int size = userOrderDtos.size();
				// An empty first page only sets isLast, while an empty later page also shows a
				// last-page toast.
				if (size == 0 && pageNo == 0) {
					isLast = true;
				} else if (size == 0 && pageNo != 0) {
					CommonUtil.showToast(context, "已经是最后一页了", Toast.LENGTH_SHORT);
					isLast = true;
				} else {
					showDataforScreen(userOrderDtos);
				}
			} else {
				CommonUtil.showToast(context, "请求超时，请重试！", Toast.LENGTH_SHORT);
			}
			if (isFirst) {
				isFirst = true;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 重启，删除，暂停的操作
	 */
	class OperateTask extends AsyncTask<RequestVo, Void, StatusCode> {
		private CustomProgressDialog showProgressDialog;

		@Override
		protected StatusCode doInBackground(RequestVo... params) {
			StatusCode statusCode = null;
			// 检查网络是否可用
			if (NetUtil.hasNetwork(context)) {
				// Returns null when there is no network, which leaves the list unchanged.
				statusCode = (StatusCode) NetUtil.get(params[0], 6000);
			}
			return statusCode;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(context, "加载中...");
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(StatusCode result) {
			showProgressDialog.dismiss();
			// The selected items are removed from oneList only on a successful status; the
			// selection is then cleared and the labels reset.
			if (result != null && result.isSuccess()) {
				@SuppressWarnings("unchecked")
				ArrayList<UserOrderVo> mySelect = (ArrayList<UserOrderVo>) adapter
						.getMySelect();
				oneList.removeAll(mySelect);
				adapter.setMySelect(null);
				adapter.notifyDataSetChanged();
				itemUnSelect();
			}
			super.onPostExecute(result);
		}
	}

}
