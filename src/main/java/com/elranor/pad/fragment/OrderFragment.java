/*
 * Shows a user's receive orders in five tabs (waiting, paused, completed, cancelled, error),
 * fetched from the server, and lets tabs 0 and 1 be reordered by drag and acted on in bulk.
 * processLogic builds one RequestVo per tab in mapUrl and loads tab 0; onSortItemClick swaps reqVo
 * to another tab, and pull gestures refetch through processLogicByPull. Each GetDataFromServer
 * result goes through disposeData, which orders the items with showDataforScreen and copies them
 * into the drag list through createAdjustListView. In edit mode OperateTask removes paused,
 * restarted or deleted items and FinidhTask posts the new order. After that, adjustOrder saves the
 * order to SharedPreferences and returns to the plain list.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.adapter.OrderListAdapter;
import com.elranor.pad.adapter.OrderSortAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.domain.UserOrderVo;
import com.elranor.pad.logic.OperateOrderUrl;
import com.elranor.pad.logic.OrderLogic;
import com.elranor.pad.logic.ShowOrderMore;
import com.elranor.pad.parser.OrderAdjudtParser;
import com.elranor.pad.parser.OrderLookParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;
import com.elranor.pad.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state: oneList backs the plain list, tempt is the drag list's copy of it, and
 * userOperateList holds the rows checked in edit mode.
 */
public class OrderFragment extends Fragment implements OnClickListener {

	/**
	 * Set by onSortItemClick and cleared by disposeData; onHiddenChanged reloads everything only
	 * while it is true. It is static, so all instances share it.
	 */
	public static boolean isChange = true;
	/**
	 * True while a pull-down refresh is pending; disposeData then clears oneList before adding the
	 * new page. Static, so shared across instances.
	 */
	protected static boolean isPull;
	private View view;
	private MeActivity activity;
	private TextView order_header_adjust, order_header_complete;
	private PullToRefreshListView order_list_show;
	private DragSortListView order_list_edit;
	private OrderSortAdapter adapter_head;
	private HorizontalListView order_sort_list;
	private OrderListAdapter adapter_body;
	private MyAdapter adapter;
	private List<UserOrderVo> oneList;
	private View order_cancel_delete_frame;
	private TextView order_header_delete, order_header_pause,
			order_header_restart;
	private boolean isShowHeader = true;
	private View inflate_my_order_more;
	private SharedPreferences settings;
	/**
	 * Index of the shown tab, 0 to 4, matching the headList order in processLogic and the keys of
	 * mapUrl.
	 */
	private Integer ORDERSCREEN = 0;
	/**
	 * noBack is true while FinidhTask runs and blocks onClickAdjust and onClickComplete;
	 * hasLoading records that an item with download status "2" was seen.
	 */
	private boolean noBack = false, hasLoading = false;
	/**
	 * Set once a page comes back empty or the shown list has fewer than 20 rows; requestByPullup
	 * loads no more while it is true.
	 */
	protected boolean isLast;
	/**
	 * Copy of oneList that backs MyAdapter; drags, removals and OperateTask change it, and oneList
	 * follows only when adjustOrder copies it back.
	 */
	private List<UserOrderVo> tempt;
	/**
	 * Tab last chosen in the header; onSortItemClick ignores clicks on it, so picking tab 0 right
	 * after processLogic does nothing.
	 */
	private int tag = 0;
	private Integer deviceSign;
	/**
	 * One request per tab, keyed by the tab index as a string.
	 */
	private HashMap<String, RequestVo> mapUrl;
	/**
	 * pageNum is the next page to ask for and pageNo the page of the last request; after
	 * processLogic pageNo is 0 and pageNum is 1.
	 */
	private Integer totalPage = 0, pageSize = 20, pageNum = 0, pageNo;
	protected Integer totalResult;
	private RequestVo reqVo;
	private FrameLayout order_list_edit_up_all;
	private ImageView order_null_image;
	protected boolean isLoadMore;
	private GetDataFromServer getDataFromServer;
	private boolean isLoadData = false;
	private boolean isPush;

	/**
	 * Runs when a drag ends; ArrayAdapter.remove and insert change tempt and redraw the list. A
	 * move onto position 0 is refused while row 0 has download status "2", so a downloading item
	 * stays first.
	 */
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				UserOrderVo item = adapter.getItem(from);
				if (to==0&&"2".equals(adapter.getItem(0).getDownStatus())) {
					CommonUtil.showToast(activity, "正在下载的节目不支持调整顺序！", Toast.LENGTH_SHORT);
				}else{					
					adapter.remove(item);
					adapter.insert(item, to);
				}
			}
		}
	};

	/**
	 * Drops the row from tempt only; oneList keeps it until adjustOrder copies the edit list back.
	 */
	private RemoveListener onRemove = new RemoveListener() {
		@Override
		public void remove(int which) {
			UserOrderVo item = adapter.getItem(which);
			adapter.remove(item);
		}
	};
	/**
	 * Saved id orders for tab 1 and tab 0, split on "-"; they are read again from
	 * SharedPreferences before each fetch.
	 */
	private String[] pausesplits;
	private String[] wateplits;
	/**
	 * Items paused, restarted or deleted through OperateTask during one edit session;
	 * onClickComplete appends their ids to newIds. onClickAdjust creates it anew.
	 */
	private ArrayList<UserOrderVo> operateList;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host is a MeActivity, whose size getters
		// onItemClickAction uses.
		this.activity = (MeActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_order, container, false);
		// Inflated once without a parent and reused as the content of every detail popup.
		inflate_my_order_more = inflater.inflate(R.layout.inflate_my_order_more,
				null, false);
		findViewById(view);
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// settings must be loaded before processLogic, which reads the user id and the saved
		// orders from it.
		settings = activity.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		processLogic(settings);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Coming back into view reloads from scratch only when isChange is set; otherwise the old
		// list is kept.
		if (!hidden&&isChange) {
			processLogic(settings);
		}
		super.onHiddenChanged(hidden);
	}

	private void findViewById(View inflate) {
		order_header_adjust = (TextView) inflate
				.findViewById(R.id.order_header_adjust);
		order_list_show = (PullToRefreshListView) inflate
				.findViewById(R.id.order_list_show);
		order_list_edit = (DragSortListView) inflate
				.findViewById(R.id.order_list_edit);
		order_sort_list = (HorizontalListView) inflate
				.findViewById(R.id.order_sort_list);
		order_cancel_delete_frame = inflate
				.findViewById(R.id.order_cancel_delete_frame);
		order_header_delete = (TextView) inflate
				.findViewById(R.id.order_header_delete);
		order_header_pause = (TextView) inflate
				.findViewById(R.id.order_header_pause);
		order_header_restart = (TextView) inflate
				.findViewById(R.id.order_header_restart);
		order_header_complete = (TextView) inflate
				.findViewById(R.id.order_header_complete);
		order_list_edit_up_all = (FrameLayout) inflate
				.findViewById(R.id.order_list_edit_up_all);
		order_null_image = (ImageView) inflate.findViewById(R.id.order_null_image);
	}

	private void setListener() {
		order_header_complete.setOnClickListener(this);
		order_header_adjust.setOnClickListener(this);
		order_list_show
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						requestByPullDown();
					}
				});
		order_list_show.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				requestByPullup();
			}
		});
		order_sort_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onSortItemClick(position, adapter_head);
			}
		});
		order_list_show.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's name view is expected to carry its UserOrderVo as its tag; the cast
				// fails on any other tag.
				View findViewById = view.findViewById(R.id.order_movie_name);
				UserOrderVo tag = (UserOrderVo) findViewById.getTag();
				onItemClickAction(tag, OrderFragment.this.inflate_my_order_more,
						OrderFragment.this.view);
			}
		});
		order_header_delete.setOnClickListener(this);
		order_header_pause.setOnClickListener(this);
		order_header_restart.setOnClickListener(this);
		order_null_image.setOnClickListener(this);
	}

	private void processLogic(SharedPreferences sp) {
		// Resets to view mode on the first tab before the tab requests are rebuilt.
		order_cancel_delete_frame.setVisibility(View.GONE);
		order_header_adjust.setVisibility(View.VISIBLE);
		itemUnSelect();
		ArrayList<String> headList = new ArrayList<String>();
		headList.add("等待接收");
		headList.add("暂停接收");
		headList.add("完成接收");
		headList.add("取消接收");
		headList.add("接收出错");
		adapter_head = new OrderSortAdapter(activity, headList);
		order_sort_list.setAdapter(adapter_head);
		deviceSign = ElranorApplication_Pad.getInstance().getDeviceSign();
		// Reads the saved orders; it fetches only if isPull or isLoadMore is still set from
		// earlier.
		processLogicByPull();
		oneList = new ArrayList<UserOrderVo>();
		adapter_body = new OrderListAdapter(activity, oneList, false);
		order_list_show.setAdapter(adapter_body);
		// New, empty selection list for each reload.
		userOperateList = new ArrayList<UserOrderVo>();

		ORDERSCREEN = 0;
		tag = 0;
		pageNum = 0;
		isLast = false;
		// Leaves pageNo at 0 and pageNum at 1, so the next load-more asks for page 1.
		pageNo = pageNum++;
		totalPage = 0;
		pageSize = 20;
		mapUrl = new HashMap<String, RequestVo>();
		// map is shared by the requests for tabs 2, 3 and 4, so a pageNo written into one of them
		// is seen by all three; onSortItemClick rewrites pageNo and totalPage whenever it switches
		// tab.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageNo", pageNo + "");
		map.put("totalPage", totalPage + "");
		map.put("userSystemId", settings.getString("systemId", ""));
		map.put("pageSize", pageSize + "");
		OrderLookParser orderLookParser = new OrderLookParser(activity,
				new Handler(), deviceSign);
		reqVo = new RequestVo();
		reqVo.requestDataMap = map;
		reqVo.context = activity;
		String requestUrl = OperateOrderUrl.getRequestUrl(isPush, 2, reqVo);
		reqVo.requestUrl = requestUrl;
		reqVo.jsonParser = orderLookParser;
		mapUrl.put(2 + "", reqVo);
		reqVo = new RequestVo();
		reqVo.requestDataMap = map;
		reqVo.context = activity;
		requestUrl = OperateOrderUrl.getRequestUrl(isPush, 3, reqVo);
		reqVo.requestUrl = requestUrl;
		reqVo.jsonParser = orderLookParser;
		mapUrl.put(3 + "", reqVo);
		reqVo = new RequestVo();
		reqVo.requestDataMap = map;
		reqVo.context = activity;
		requestUrl = OperateOrderUrl.getRequestUrl(isPush, 4, reqVo);
		reqVo.requestUrl = requestUrl;
		reqVo.jsonParser = orderLookParser;
		mapUrl.put(4 + "", reqVo);
		// Tabs 0 and 1 share map1 with a page size of 200, against 20 for tabs 2 to 4, which are
		// the only tabs requestByPullup pages through.
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("pageNo", pageNo + "");
		map1.put("totalPage", totalPage + "");
		map1.put("userSystemId", settings.getString("systemId", ""));
		map1.put("pageSize", "200");
		reqVo = new RequestVo();
		map1.put("pageSize", "200");
		reqVo.requestDataMap = map1;
		reqVo.context = activity;
		requestUrl = OperateOrderUrl.getRequestUrl(isPush, 1, reqVo);
		reqVo.requestUrl = requestUrl;
		reqVo.jsonParser = orderLookParser;
		mapUrl.put(1 + "", reqVo);
		reqVo = new RequestVo();
		reqVo.requestDataMap = map1;
		reqVo.context = activity;
		requestUrl = OperateOrderUrl.getRequestUrl(isPush, 0, reqVo);
		reqVo.requestUrl = requestUrl;
		reqVo.jsonParser = orderLookParser;
		mapUrl.put(0 + "", reqVo);
		// reqVo is left pointing at tab 0's request. That request is fetched here and reused by
		// later pulls until onSortItemClick swaps it.
		getDataFromServer = new GetDataFromServer();
		getDataFromServer.execute(reqVo);
	}

	public void requestByPullDown() {
		isPull = true;
		// Starts again from page 0: processLogicByPull sets pageNo to 0 and pageNum to 1, and
		// disposeData clears the old rows because isPull is set.
		pageNum = 0;
		processLogicByPull();
	}

	public void requestByPullup() {
		// Only tabs 2 to 4 page through results; tabs 0 and 1 load one page of up to 200.
		if (!isLast&&ORDERSCREEN>1) {
			isLoadMore = true;
			isPull = false;
			processLogicByPull();
		}
	}

	/**
	 * Only tabs 0 and 1 keep a saved order; any other value of ORDERSCREEN writes nothing.
	 */
	private void storeUserAdjust(StringBuffer sb, int ORDERSCREEN) {
		if (ORDERSCREEN == 0) {
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("order-main-wate", sb.toString());
			edit.commit();
		} else if (ORDERSCREEN == 1) {
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("order-main-pause", sb.toString());
			edit.commit();
		}
	}

	private void processLogicByPull() {
		String wate = settings.getString("order-main-wate", "");
		String pause = settings.getString("order-main-pause", "");
		pausesplits = pause.split("-");
		wateplits = wate.split("-");
		if (isPull) {
			// Pull-down path: pageNo takes the reset pageNum of 0, and pageNum moves on to 1.
			pageNo = pageNum++;
			reqVo.requestDataMap.put("pageNo", pageNo + "");
			getDataFromServer = new GetDataFromServer();
			getDataFromServer.execute(reqVo);
		} else if (isLoadMore) {
			// If the last fetch was cancelled by dismissing its dialog, the same page is asked for
			// again. Example: after page 1 is requested pageNum is 2; if that task was cancelled,
			// the next scroll sends pageNo 2 - 1 = 1 and not 2.
			if (getDataFromServer != null && getDataFromServer.isCancelled()) {
				pageNo = pageNum - 1;
			} else {
				pageNo = pageNum++;
			}
			reqVo.requestDataMap.put("pageNo", pageNo + "");
			getDataFromServer = new GetDataFromServer();
			getDataFromServer.execute(reqVo);
			// Cleared after each load-more, so a later call that requestByPullup did not make
			// fetches nothing.
			isLoadMore = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_header_complete:
			onClickComplete();
			break;
		case R.id.order_header_restart:
			onClickOperate(R.id.order_header_restart);
			break;
		case R.id.order_header_pause:
			onClickOperate(R.id.order_header_pause);
			break;
		case R.id.order_header_delete:
			onClickOperate(R.id.order_header_delete);
			break;
		case R.id.order_header_adjust:
			onClickAdjust();
			break;
		}
	}

	public void releaseList() {
		// Stops the pull-to-refresh spinner; GetDataFromServer also does this in its dismiss
		// listener and in onPostExecute.
		order_list_show.onRefreshComplete();
	}

	public void updateUIByOperateTask() {
	}

	private void disposeData(PageVo<UserOrderVo> pageVo) {
		order_list_show.setVisibility(View.VISIBLE);
		// A null page counts as a timeout; no toast is shown once the activity is finishing.
		if (pageVo == null && !activity.isFinishing()) {
			CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
			return;
		} else if (pageVo != null) {
			isChange = false;
			// A pull-down replaces the list instead of adding to it, and resets isLast so paging
			// can resume.
			if (isPull) {
				oneList.clear();
				isLast = false;
				isPull = false;
			}
			totalPage = pageVo.getTotalPage();
			totalResult = pageVo.getTotalResult();
			pageNo = pageVo.getPageNo();
			List<UserOrderVo> userOrderDtos = pageVo.getPageItems();
			int size = userOrderDtos.size();
			// An empty first page means the tab has no records: tab 0 shows the empty image, and
			// other tabs toast, clear the rows and hide the list.
			if (size == 0&&pageNo==0) {
				if (ORDERSCREEN == 0) {
					order_list_edit_up_all.setVisibility(View.INVISIBLE);
					order_null_image.setVisibility(View.VISIBLE);
				}else{
					
					switch (ORDERSCREEN) {
					case 1:
						CommonUtil.showToast(activity, "暂无暂停记录！", Toast.LENGTH_SHORT);
						break;
					case 2:
						CommonUtil.showToast(activity, "暂无完成记录！", Toast.LENGTH_SHORT);
						break;
					case 3:
						CommonUtil.showToast(activity, "暂无取消记录！", Toast.LENGTH_SHORT);
						break;
					case 4:
						CommonUtil.showToast(activity, "暂无错误记录！", Toast.LENGTH_SHORT);
						break;

					}
					oneList.clear();
					adapter_body.notifyDataSetChanged();
					order_list_show.setVisibility(View.INVISIBLE);
				}
				isLast = true;
				return;
			}else if (userOrderDtos.size() == 0&&pageNo!=0) {
				CommonUtil
						.showToast(activity, "已经是最后一页了！", Toast.LENGTH_SHORT);
				isLast = true;
				return;
			} else {
				if (ORDERSCREEN == 0&&userOrderDtos.size()!=0) {
					order_list_edit_up_all.setVisibility(View.VISIBLE);
					order_null_image.setVisibility(View.INVISIBLE);
				}else{
					order_list_edit_up_all.setVisibility(View.VISIBLE);
					order_null_image.setVisibility(View.INVISIBLE);
				}
			}
			if (isChange) {
				oneList.clear();
				showDataforScreen(userOrderDtos);
				isChange = false;
			} else {
				showDataforScreen(userOrderDtos);
			}
			// Rebuilds the drag list from the new oneList so the edit view matches what is shown.
			createAdjustListView();
		}
	}

	/**
	 * Leaves edit mode: the edit list's order becomes oneList and is saved for the current tab as
	 * ids joined with "-", and the plain list returns. Example: edit rows with ids 7, 3 and 9 are
	 * saved as "7-3-9".
	 */
	public void adjustOrder() {
		isShowHeader = true;
		isPull = false;
		oneList.clear();
		StringBuffer sb = new StringBuffer();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			oneList.add(adapter.getItem(i));
			if (i == 0) {
				sb.append(adapter.getItem(i).getId());
			} else {
				sb.append("-" + adapter.getItem(i).getId());
			}
		}
		storeUserAdjust(sb, ORDERSCREEN);
		adapter_body.notifyDataSetChanged();
		int count2 = adapter_body.getCount();
		// Only tab 0 switches between the list frame and the empty image; the other branches only
		// leave edit mode.
		if (ORDERSCREEN == 0&&count2 == 0) {
			updateForShow();
			itemUnSelect();
			order_list_edit_up_all.setVisibility(View.INVISIBLE);
			order_null_image.setVisibility(View.VISIBLE);
		} else if(ORDERSCREEN == 0&&count2 != 0){
			updateForShow();
			itemUnSelect();
			order_list_edit_up_all.setVisibility(View.VISIBLE);
			order_null_image.setVisibility(View.INVISIBLE);
		}else if (ORDERSCREEN == 1 && count2 == 0) {
			updateForShow();
			itemUnSelect();
		} else {
			updateForShow();
			itemUnSelect();
		}
		// Nothing stays checked back in view mode; createAdjustListView then copies the new
		// oneList for the next edit.
		userOperateList.clear();
		createAdjustListView();
	}

	// 按用户保存的顺序排列，正在下载的节目置顶
	private void showDataforScreen(List<UserOrderVo> userOrderDtos) {
		// Items are appended to oneList, which already holds earlier pages on load-more.
		List<UserOrderVo> oneList = this.oneList;
		if (ORDERSCREEN == 0) {
			// Each saved id moves its matching item from the fetched list into oneList in saved
			// order, and leftovers follow in server order. Then the first item with status "2"
			// moves to the top. Example: saved "c-a" and fetched [a, b, c] give [c, a, b], or [b,
			// c, a] if b has status "2".
			for (int i = 0, length = wateplits.length; i < length; i++) {
				for (int k = 0; k < userOrderDtos.size(); k++) {
					if (wateplits[i].equals(userOrderDtos.get(k).getId())) {
						oneList.add(userOrderDtos.get(k));
						// Removing from userOrderDtos shrinks the list passed in, so later passes
						// and the leftover loop skip items already placed.
						userOrderDtos.remove(k);
						break;
					}
				}
			}
			for (int j = 0, size = userOrderDtos.size(); j < size; j++) {
				oneList.add(userOrderDtos.get(j));
			}
			for (int j = 0, size = oneList.size(); j < size; j++) {
				if ("2".equals(oneList.get(j).getDownStatus())) {
					UserOrderVo userOrderVo = oneList.get(j);
					hasLoading = true;
					oneList.remove(j);
					oneList.add(0, userOrderVo);
					// Only the first such item is moved; any others keep their place.
					break;
				}
			}
		} else if (ORDERSCREEN == 1) {
			for (int i = 0, length = pausesplits.length; i < length; i++) {
				for (int j = 0, size = userOrderDtos.size(); j < size; j++) {
					if (pausesplits[i].equals(userOrderDtos.get(j).getId())) {
						oneList.add(userOrderDtos.get(j));
						userOrderDtos.remove(j);
						break;
					}
				}
			}
			for (int j = 0, size = userOrderDtos.size(); j < size; j++) {
				oneList.add(userOrderDtos.get(j));
			}
			for (int j = 0, size = oneList.size(); j < size; j++) {
				if ("2".equals(oneList.get(j).getDownStatus())) {
					UserOrderVo userOrderVo = oneList.get(j);
					hasLoading = true;
					oneList.remove(j);
					oneList.add(0, userOrderVo);
					break;
				}
			}
		} else {

			// Tabs 2 to 4 keep no saved order: each item with status "2" goes to index 0, so with
			// several of them the last one found ends up first.
			for (int i = 0, size = userOrderDtos.size(); i < size; i++) {
				if ("2".equals(userOrderDtos.get(i).getDownStatus())) {
					hasLoading = true;
					oneList.add(0, userOrderDtos.get(i));
				} else {
					oneList.add(userOrderDtos.get(i));
				}

			}
		}
		adapter_body.notifyDataSetChanged();
		// Counts every row shown, not just this page: a first page of 15 rows sets isLast, so
		// scrolling loads no more.
		if (oneList.size()<20) {
			isLast = true;
		}
	}

	/**
	 * Choosing another tab resets paging, clears the rows, takes that tab's request from mapUrl
	 * and fetches page 0; it also leaves edit mode.
	 */
	public void onSortItemClick(int position, OrderSortAdapter adapter) {
		if (tag != position) {
			tag = position;
			adapter.setSelect(position);
			pageNum = 0;
			isLast = false;
			oneList.clear();
			adapter_body.notifyDataSetChanged();
			ORDERSCREEN = position;
			isChange = true;
			reqVo = mapUrl.get(position + "");
			// The saved orders are read again before the fetch, as processLogicByPull does.
			pausesplits = settings.getString("order-main-pause", "").split("-");
			wateplits = settings.getString("order-main-wate", "").split("-");
			pageNo = pageNum++;
			reqVo.requestDataMap.put("pageNo", pageNo + "");
			reqVo.requestDataMap.put("totalPage", "0");
			updateForShow();
			// Tabs 2 to 4 also hide the adjust button, so editing is offered only on tabs 0 and 1.
			if (position <= 1) {
				getDataFromServer = new GetDataFromServer();
				getDataFromServer.execute(reqVo);
			} else {
				order_header_adjust.setVisibility(View.INVISIBLE);
				getDataFromServer = new GetDataFromServer();
				getDataFromServer.execute(reqVo);
			}
		}
	}

	/**
	 * Fetches one page for a RequestVo off the main thread and hands the result to disposeData; a
	 * progress dialog shows while it runs.
	 */
	class GetDataFromServer extends
			AsyncTask<RequestVo, Void, Integer> {

		private CustomProgressDialog showProgressDialog;
		private PageVo<UserOrderVo> pageVo;

		// -1：无网络，200：成功，404：请求异常
		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(RequestVo... params) {
			// Stays at the no-network code unless a request is made; any exception from the post
			// becomes the server-error code.
			int code = Constant.NETERRORFORDATA;
			try {
				if (NetUtil.hasNetwork(activity)) {
					// 6000 is passed as NetUtil's timeout; a null result still gives the success
					// code and is handled in disposeData.
					pageVo = (PageVo<UserOrderVo>) NetUtil
							.post(params[0], 6000);
					code = Constant.SUCCESSFORDATA;
				}
			} catch (Exception e) {
				code = Constant.SERVERERRORFORDATA;
			}

			return code;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(
					OrderFragment.this.activity, "加载中...");
			// Dismissing the dialog before onPostExecute has run (isLoadData still false) cancels
			// the task, so its result is dropped. onPostExecute sets isLoadData first so its own
			// dismiss does not cancel, and the listener resets the flag for the next task.
			showProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isLoadData) {
						getDataFromServer.cancel(true);
					}
					order_list_show.onRefreshComplete();
					isLoadData = false;
				}
			});
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			isLoadData = true;
			showProgressDialog.dismiss();
			order_list_show.onRefreshComplete();
			// Branches on the code from doInBackground: no network shows a dialog and a server
			// error shows a long toast.
			switch (result) {
			case Constant.SUCCESSFORDATA:
				disposeData(pageVo);
				break;
			case Constant.NETERRORFORDATA:
				CommonUtil.showInfoDialogNoNetwork(activity, null, null);
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(OrderFragment.this.activity, "无法连接服务器，请稍后再试",
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Drag list adapter over tempt; each row is a checkable label whose check mark follows
	 * membership in userOperateList.
	 */
	public class MyAdapter extends ArrayAdapter<UserOrderVo> {

		private LayoutInflater inflater;

		/**
		 * Passes tempt as the backing list, so createAdjustListView must set tempt before it
		 * builds the adapter.
		 */
		MyAdapter() {
			super(activity, R.layout.list_item_checkable, tempt);
			inflater = activity.getLayoutInflater();
		}

		public ArrayList<UserOrderVo> getList() {
			return (ArrayList<UserOrderVo>) tempt;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is unused. The red text and
			// hidden handle of a downloading first row therefore never carry over to other rows.
			View row = null;
			if (null == row) {
				row = inflater
						.inflate(R.layout.list_item_checkable, parent, false);
			}
			final CheckedTextView label = (CheckedTextView) row
					.findViewById(R.id.text);
			ImageView drag_handle = (ImageView) row
					.findViewById(R.id.drag_handle);
			// A downloading item at position 0 shows no drag handle and is drawn in red.
			if (position==0&&"2".equals(tempt.get(position).getDownStatus())) {				
				drag_handle.setVisibility(View.GONE);
				label.setTextColor(Color.RED);
			}
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping toggles the item in userOperateList; the header buttons turn blue on
					// any selection and back to black once the last item is unchecked.
					if (label.isChecked()) {
						userOperateList.remove(tempt.get(position));
						label.setChecked(false);
						if (userOperateList.size() == 0) {
							itemUnSelect();
						}
					} else {
						label.setChecked(true);
						userOperateList.add(tempt.get(position));
						itemSelect();
					}
				}
			});
			// Restores the check mark from userOperateList, so a row drawn again keeps its
			// selection.
			for (int i = 0, size = tempt.size(); i < size; i++) {
				if (userOperateList.contains(tempt.get(position))) {
					label.setChecked(true);
				} else {
					label.setChecked(false);
				}
			}
			String name = tempt.get(position).getName();
			label.setText(name);
			return (row);
		}
	}

	/**
	 * Tabs 0 and 1 get a fresh copy of oneList, so a drag edit starts from the list as shown;
	 * other tabs only empty the edit list, if tab 0 or 1 has made one.
	 */
	public void createAdjustListView() {
		if (ORDERSCREEN<=1) {			
		List<UserOrderVo> oneList = this.oneList;
		int size = oneList.size();
		ArrayList<UserOrderVo> tempt = new ArrayList<UserOrderVo>();
		for (int i = 0; i < size; i++) {
			tempt.add(oneList.get(i));
		}
		this.tempt=tempt;
		adapter = new MyAdapter();
		itemUnSelect();
		order_list_edit.setAdapter(adapter);
		order_list_edit.setDropListener(onDrop);
		order_list_edit.setRemoveListener(onRemove);
		}else if (adapter != null) {
			this.tempt.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public void onClickShowHeaderPopW(RelativeLayout order_head_text_rel,
			TextView order_header_text) {
		if (!isShowHeader) {
			return;
		}
	}

	public void onClickAdjust() {
		// Edit mode needs loaded, non-empty rows and no order save in flight.
		if (noBack) {
			CommonUtil.showToast(activity, "正在返回数据，请等待！", Toast.LENGTH_SHORT);
		} else if (oneList == null) {
			CommonUtil.showToast(activity, "暂无数据，请刷新！", Toast.LENGTH_SHORT);
		} else if (oneList != null && oneList.size() == 0) {
			CommonUtil.showToast(activity, "没有内容，还不能编辑！", Toast.LENGTH_LONG);
		} else {
			// Starts a new record of the items operated on in this edit session.
			operateList = new ArrayList<UserOrderVo>();
			isShowHeader = false;
			// Paused items offer restart and waiting items offer pause; on other tabs both buttons
			// keep their last state.
			if (ORDERSCREEN==1) {
				order_header_restart.setVisibility(View.VISIBLE);
				order_header_pause.setVisibility(View.GONE);
			} else if(ORDERSCREEN==0) {
				order_header_restart.setVisibility(View.GONE);
				order_header_pause.setVisibility(View.VISIBLE);
			}
			updateForEdit();
		}
	}

	private void updateForShow() {
		order_list_edit.setVisibility(View.INVISIBLE);
		order_list_show.setVisibility(View.VISIBLE);
		order_header_adjust.setVisibility(View.VISIBLE);
		order_cancel_delete_frame.setVisibility(View.GONE);
	}

	private void updateForEdit() {
		order_list_edit.setVisibility(View.VISIBLE);
		order_list_show.setVisibility(View.INVISIBLE);
		order_header_adjust.setVisibility(View.GONE);
		order_cancel_delete_frame.setVisibility(View.VISIBLE);
	}

	private void itemUnSelect() {
		order_header_delete.setTextColor(activity.getResources().getColor(
				R.color.black));
		order_header_pause.setTextColor(activity.getResources().getColor(
				R.color.black));
		order_header_restart.setTextColor(activity.getResources().getColor(
				R.color.black));
	}

	private void itemSelect() {
		order_header_delete.setTextColor(activity.getResources().getColor(
				R.color.blue_onesort));
		order_header_pause.setTextColor(activity.getResources().getColor(
				R.color.blue_onesort));
		order_header_restart.setTextColor(activity.getResources().getColor(
				R.color.blue_onesort));
	}

	/**
	 * Ends editing. If the edit list matches oneList row by row by contentId, it only calls
	 * adjustOrder. Otherwise it posts oldIds and newIds through FinidhTask, which calls
	 * adjustOrder on success.
	 */
	public void onClickComplete() {
		if (noBack) {
			CommonUtil.showToast(activity, "正在返回数据，请等待！", Toast.LENGTH_SHORT);
		} else {
			List<UserOrderVo> oneList = this.oneList;
			MyAdapter adapter = this.adapter;
			int count = adapter.getCount();
			if (count == 0) {
				adjustOrder();
			} else {
				boolean isReturn = true;
				// Compares only the first count rows, the length of the edit list.
				for (int i = 0; i < count; i++) {
					if (!adapter.getItem(i).getContentId()
							.equals(oneList.get(i).getContentId())) {
						isReturn = false;
						break;
					}
				}

				// 判断两链表是否相等，再判断用户操作未完成部分；
				if (isReturn) {
					adjustOrder();
				} else {
					RequestVo reqVoOperate = new RequestVo();
					reqVoOperate.context = activity;
					reqVoOperate.jsonParser = new OrderAdjudtParser(activity, new Handler(), deviceSign);
					StringBuffer sb = new StringBuffer();
					HashMap<String, String> map_adjust = new HashMap<String, String>();
					map_adjust.put("userSystemId", settings.getString("systemId", ""));
					// oldIds is the ids of oneList joined with "-".
					for (int i = 0, size = oneList.size(); i < size; i++) {
						if (i == 0) {
							sb.append(oneList.get(i).getId());
						} else {
							sb.append("-").append(oneList.get(i).getId());
						}
					}
					map_adjust.put("oldIds", sb.toString());
					sb = new StringBuffer();
					if (count == 0) {
						sb.append("");
					} else {
						for (int i = 0; i < count; i++) {
							if (i == 0) {
								sb.append(adapter.getItem(i).getId());
							} else {
								sb.append("-").append(adapter.getItem(i).getId());
							}
						}
					}
					// newIds is the edit list's ids followed by the ids of items operated on this
					// session. Example: oneList [a, b, c] and edit order [b, a, c] after pausing d
					// give oldIds "a-b-c" and newIds "b-a-c-d".
					ArrayList<UserOrderVo> operateList = this.operateList;
					for (int i = 0, size = operateList.size(); i < size; i++) {
						
						if ("".equals(sb.toString().trim())&&i==0) {
							sb.append(operateList.get(i).getId());
						}else{							
							sb.append("-").append(operateList.get(i).getId());
						}
					}
					CommonUtil.log(OrderFragment.class, "&newIds="+sb);
					map_adjust.put("newIds", sb.toString());
					reqVoOperate.requestUrl = OperateOrderUrl
							.getUrlByOrderComplete(isPush);
					reqVoOperate.requestDataMap = map_adjust;
					new FinidhTask().execute(reqVoOperate);
				}
			}
		}
	}

	public void onItemClickAction(final UserOrderVo tag, final View inflate_my_order_more,
			final View view) {
		// Only items whose contentId is exactly 16 characters open the detail popup; a click on
		// any other item does nothing.
		if (tag.getContentId().length()==16) {			
			int width = activity.getWidth();
			int height = activity.getHeight();
			float density = ElranorApplication_Pad.getInstance().getDensity();
			// The popup takes half the width and the height less 65 scaled by density, and takes
			// focus. Example: 1280 by 800 at density 1.5 gives 640 by (int)(800 - 97.5) = 702,
			// shown at the right edge 97 pixels down.
			PopupWindow pop = new PopupWindow(inflate_my_order_more, width / 2,
					(int) (height - 65 * density), true);
			ShowOrderMore orderMoreTask = new ShowOrderMore(activity, settings,
					tag.getName(),
					tag.getContentId().substring(0, 16), tag.getOrderStatus(),
					tag.getDownStatus(), ORDERSCREEN, pop);
			// The shared popup layout is handed to ShowOrderMore before the popup shows and before
			// processLogic runs.
			orderMoreTask.findViewById(inflate_my_order_more);
			pop.setAnimationStyle(R.style.PopupAnimation_right);
			pop.setBackgroundDrawable(new ColorDrawable(0xee343434));
			CommonUtil.log(OrderLogic.class, "width= " + width + "  "
					+ (int) (165 * density));
			pop.showAtLocation(view, Gravity.RIGHT, 0,
					(int) (65 * density));
			orderMoreTask.processLogic();
			
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}
	}

	/**
	 * Items checked in the edit list; the header restart, pause and delete buttons act on them.
	 */
	private List<UserOrderVo> userOperateList;

	public void onClickOperate(int id) {
		String url;
		// Each header action picks its own URL and sends the same selection.
		switch (id) {
		case R.id.order_header_restart:
			url = OperateOrderUrl.getUrlByOrderRestart(isPush);
			operateOrderAction(userOperateList, url);
			break;
		case R.id.order_header_pause:
			url = OperateOrderUrl.getUrlByOrderPause(isPush);
			operateOrderAction(userOperateList, url);
			break;
		case R.id.order_header_delete:
			url = OperateOrderUrl.getUrlByOrderDelete(isPush);
			operateOrderAction(userOperateList, url);
			break;
		}
	}

	private void operateOrderAction(List<UserOrderVo> userOperateList, String url) {
		int size = userOperateList.size();
		// No request is made without a selection.
		if(size==0){
			return;
		}
		RequestVo reqVoOperate = new RequestVo();
		reqVoOperate.context = activity;
		reqVoOperate.jsonParser = new OrderAdjudtParser(activity, new Handler(), deviceSign);
		// Each id adds one ids parameter, so ids 5 and 8 give url?ids=5&ids=8. hasLoading marks
		// that a downloading item was among them.
		for (int i = 0; i < size; i++) {
			if("2".equals(userOperateList.get(i).getDownStatus())){
				hasLoading = true;
			}
			if(i==0){
				url = url.concat("?ids=" + userOperateList.get(i).getId());
			}else{
				url = url.concat("&ids=" + userOperateList.get(i).getId());
			}
		}
		reqVoOperate.requestUrl = url;
		new OperateTask().execute(reqVoOperate);
	}

	/**
	 * Sends one restart, pause or delete GET; a null result means no network or no response.
	 */
	public class OperateTask extends AsyncTask<RequestVo, Void, StatusCode> {

		private CustomProgressDialog showProgressDialog;

		@Override
		protected StatusCode doInBackground(RequestVo... params) {
			if (NetUtil.hasNetwork(activity)) {
				return (StatusCode) NetUtil.get(params[0], 6000);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(
					OrderFragment.this.activity, "加载中...");
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(StatusCode result) {
			showProgressDialog.dismiss();
			if (result == null) {
				CommonUtil.showToast(OrderFragment.this.activity, "数据处理异常，请重试！",
						Toast.LENGTH_SHORT);
			} else {
				// On success the operated items are recorded in operateList and removed from both
				// oneList and tempt, then the selection is cleared; a failed status changes
				// nothing.
				if (result.isSuccess()) {
					if (hasLoading) {
						hasLoading = false;
					}
					int size = userOperateList.size();
					for (int i = 0; i < size; i++) {
						operateList.add(userOperateList.get(i));
					}
					oneList.removeAll(userOperateList);
					tempt.removeAll(userOperateList);
					userOperateList.clear();
					// Only the edit list is redrawn; the plain list refreshes when adjustOrder
					// runs.
					adapter.notifyDataSetChanged();
					itemUnSelect();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Posts the changed order; noBack blocks adjust and complete clicks until the task returns.
	 */
	public class FinidhTask extends AsyncTask<RequestVo, Void, StatusCode> {

		private CustomProgressDialog showProgressDialog;
		private StatusCode object = null;

		@Override
		protected StatusCode doInBackground(RequestVo... params) {
			if (NetUtil.hasNetwork(activity)) {
				try {
					// 8000 is passed as the timeout; an exception or no network yields null, which
					// is reported as a timeout.
					object = (StatusCode) NetUtil.post(params[0], 8000);
				} catch (Exception e) {
					return null;
				}
			}
			return object;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(
					OrderFragment.this.activity, "加载中...");
			showProgressDialog.show();
			noBack = true;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(StatusCode result) {
			showProgressDialog.dismiss();
			noBack = false;
			if (result == null) {
				CommonUtil.showToast(activity, "请求超时，请重试！",
						Toast.LENGTH_LONG);
			} else {
				if (result.isSuccess()) {
					// adjustOrder also saves the new order locally and returns to view mode.
					adjustOrder();
				} else {
					CommonUtil.showToast(OrderFragment.this.activity,
							result.getMsg(), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		}
	}

}
