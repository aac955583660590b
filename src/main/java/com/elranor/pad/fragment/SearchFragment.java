/*
 * Runs a keyword search over movies for the tablet UI: before any search it shows hot keywords and
 * the search history, and afterwards it shows a paged result grid with pull-down and pull-up
 * refresh. The search box belongs to the host activity, and taps on hot or history keywords, the
 * keyboard send action and both pull gestures all end in processLogicSearch. That method sends a
 * paged request through RequestDataByPull, which calls back into disposeData, and then records the
 * keyword. The paging counters pageNum, totalPage, isLast and isPull are shared between the
 * request side and the callback side.
 */
package com.elranor.pad.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.R;
import com.elranor.pad.adapter.AppGridAdapter;
import com.elranor.pad.adapter.SearchKeywordAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.logic.RequestDataByPull;
import com.elranor.pad.parser.SearchMovieDisplay;
import com.elranor.pad.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索fragment
 * 
 */
public class SearchFragment extends Fragment implements
		RequestDataByPull.RequestDataCallBack<MovieVo> {

	/** 整个搜索fragment集合布局 */
	private PullToRefreshGridView search_body_grid;
	/**
	 * Backing list for the result grid adapter: replaced on a new search and appended to on
	 * pull-up in disposeDataForGrid, so the adapter must keep this same instance.
	 */
	protected List<MovieVo> toAdapterPageItems;
	private List<MovieVo> pageItems;
	/** 共享参数 */
	private SharedPreferences settings;
	/** 共享参数编辑器 */
	private SharedPreferences.Editor edit;
	/** 热门搜索关键字集合 */
	private ArrayList<String> hotList;
	/** 搜索历史关键字集合 */
	private ArrayList<String> historyList;
	/** 整个热门搜索布局 */
	private View hot_lin;
	/** 热门搜索的gridview */
	private GridView hot_gridview;
	/** 搜索历史的gridview */
	private GridView history_gridview;
	/** 热门搜索的adapter */
	private SearchKeywordAdapter adapterHot;
	/** 搜索历史的adapter */
	private SearchKeywordAdapter adapterHistory;
	/** 清除整个历史信息button */
	private Button clear_button;
	/** 清除搜索记录view */
	private View search_delete;

	/** 活动标签 */
	private FragmentActivity context;
	/** 热门关键字个数 */
	private int lengthKeyWord;
	/**
	 * Stays null until a first page with items arrives; a new one is built each time a page
	 * numbered 0 is shown.
	 */
	private AppGridAdapter shopGridAdapter;
	/** 分页参数 */
	private Integer pageNum = 0, totalPage = 0, pageNo, pageSize,searchType = 0;
	/** 用户的某个code */
	private String groupCode, systemId;
	/**
	 * Boxed, so it must be set by processLogic before the switch in processLogicSearch unboxes it.
	 */
	private Integer deviceSign;
	/** 内容库类 */
	private RequestDataByPull<MovieVo> pull;

	/** 搜索关键字的编辑框 */
	private EditText search_search_edit;

	/** 是否是最后一项 */
	protected boolean isLast;
	/** 指示是否是下拉请求数据 */
	protected boolean isPull;
	/** 集团通用排序 */
	protected String orderBy, order;
	/** 是否首次加载数据 */
	public boolean isLoadData;

	/** 相关推荐pageTotal */
	protected Integer totalResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity and preferences are taken before findViewById and setListener, which use
		// them.
		context = getActivity();
		settings = context.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		// Views are looked up before listeners are attached to them.
		findViewById(view);
		setListener();
		CommonUtil.log(SearchFragment.class, "onCreateView    onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CommonUtil.log(SearchFragment.class,
				"onActivityCreated    onActivityCreated");
		// The data is loaded here, after the activity exists, because the search box is looked up
		// in the activity's own layout.
		processLogic();
	}

	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.search_delete:
			// An empty history leaves the stored value and the grid untouched.
			if (historyList == null || historyList.isEmpty()) {

			} else {
				historyList.clear();
				edit = settings.edit();
				// The stored history is cleared as well as the in-memory list, so the next
				// recordHistory does not bring it back.
				edit.putString("search_history", "");
				edit.commit();
				SearchKeywordAdapter adapter_history = new SearchKeywordAdapter(
						context, historyList);
				history_gridview.setAdapter(adapter_history);
				CommonUtil.log(SearchFragment.class, "historyList.clear()");
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void setListener() {
		// 设置热门listview的点击事件
		hot_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is mapped from the end of the list, so position 0 picks the
				// last element; with 3 hot keywords, position 0 reads index 2.
				search_search_edit.setText(hotList.get(hotList.size() - position
						- 1));
				pageNum = 0;
				totalPage = 0;
				isLast = false;
				// isPull true makes disposeDataForGrid replace the grid contents instead of
				// appending, and the counters are reset so the request starts at page 0.
				isPull = true;
				processLogicSearch();
			}
		});
		// 设置历史listview的点击事件
		history_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// As with the hot keywords, position 0 is the last and most recently recorded
				// history entry.
				search_search_edit.setText(historyList.get(historyList.size()
						- 1 - position));
				pageNum = 0;
				totalPage = 0;
				isLast = false;
				isPull = true;
				processLogicSearch();
			}
		});
		// 搜索框字符改变的事件监听
		search_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 设置布局条目2D展位布局数据上拉下拉刷新
		search_body_grid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						requestContent();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Once a page has shown there is nothing more, pull-up only closes the
						// refresh indicator so that no further page is requested.
						if (isLast) {
							search_body_grid.onRefreshComplete();
							return;
						} else if ("".equals(search_search_edit.getText()
								.toString().trim())) {
							CommonUtil.showToast(context, "请输入您要查询的内容",
									Toast.LENGTH_SHORT);
							search_body_grid.onRefreshComplete();
							return;
						} else {
							// isPull false makes the next page append to the current results.
							isPull = false;
							processLogicSearch();
						}
					}
				});
		search_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				// Only the send action starts a search; returning true consumes every editor
				// action, including the ones that are ignored.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEND:
					if (search_search_edit.getText().toString() == null
							|| "".equals(search_search_edit.getText()
									.toString().trim())) {
						CommonUtil.showToast(context, "请输入您要查询的内容",
								Toast.LENGTH_SHORT);
					} else {// 去填充搜索的数据
						pageNum = 0;
						totalPage = 0;
						isLast = false;
						isPull = true;
						MobclickAgent.onEvent(context, "App_searchContent_clickedCount");
						processLogicSearch();
					}

					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 下来刷新请求第一页的内容
	 */
	public void requestContent() {
		if ("".equals(search_search_edit.getText().toString().trim())) {
			CommonUtil.showToast(context, "请输入您要查询的内容",
					Toast.LENGTH_SHORT);
			// The refresh indicator must be closed here because no request will be made to close
			// it.
			search_body_grid.onRefreshComplete();
			return;
		} else {
			isPull = true;
			pageNum = 0;
			totalPage = 0;
			isLast = false;
			processLogicSearch();
		}
	}

	/**
	 * 初始化页面所有的控件
	 * 
	 * @param view
	 */
	protected void findViewById(View view) {
		// The search box is in the activity's layout, not the fragment's view, so it is found
		// through the activity.
		search_search_edit = (EditText) context
				.findViewById(R.id.search_header_edit);
		// 整个内容布局
		search_body_grid = (PullToRefreshGridView) view
				.findViewById(R.id.search_body_grid);
		hot_lin = view.findViewById(R.id.hot_lin);
		hot_gridview = (GridView) view.findViewById(R.id.hot_gridview);

		search_delete = view.findViewById(R.id.search_delete);
		// This listener reads history_gridview only when clicked, so it may be attached before
		// that view is assigned below.
		search_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (historyList == null || historyList.isEmpty()) {

				} else {
					historyList.clear();
					edit = settings.edit();
					edit.putString("search_history", "");
					edit.commit();
					SearchKeywordAdapter adapter_history = new SearchKeywordAdapter(
							context, historyList);
					history_gridview.setAdapter(adapter_history);
					CommonUtil.log(SearchFragment.class, "historyList.clear()");
				}
			}
		});

		history_gridview = (GridView) view.findViewById(R.id.history_gridview);

	}

	/**
	 * 点击搜索的时候调用改方法 存搜索记录 存储搜索记录的struct格式 ~字符隔开 1~2~3~4~5 最多保存搜索记录的十条数据
	 */
	private void recordHistory() {
		StringBuilder sb = new StringBuilder();
		// 之前的搜索记录
		ArrayList<String> savedHistory = new ArrayList<String>();
		String oldString = settings.getString("search_history", "");
		// 转换成集合的形式

		String[] oldSearch = oldString.split("~");
		// Splitting an empty stored string yields one empty element, which is skipped, so the list
		// is empty when nothing was saved.
		for (int i = 0, len = oldSearch.length; i < len; i++) {
			if (!"".equals(oldSearch[i])) {
				savedHistory.add(oldSearch[i]);
			}
		}
		// Stored history is a "~"-joined string capped at 10 entries with the newest last.
		// Searching "a" with "a~b" stored gives [b, a], saved as "b~a". With 10 entries stored, a
		// new keyword drops the first (oldest) one. edit must already hold an editor, which
		// processLogic sets up before its first call.
		if (!"".equals(search_search_edit.getText().toString())) {

			if (savedHistory.size() == 0
					|| !savedHistory.contains(search_search_edit.getText()
							.toString())) {
				if (savedHistory.size() >= 10) {
					// 移除第一个位置的数值
					savedHistory.remove(0);
					savedHistory.add(search_search_edit.getText().toString());
					for (int i = 0, len = savedHistory.size(); i < len; i++) {
						sb.append(savedHistory.get(i));
						if (i != savedHistory.size() - 1) {
							sb.append("~");
						}
					}
					edit.putString("search_history", sb.toString());
					edit.commit();
				} else {
					// Below the cap, the new keyword is appended to the raw stored string rather
					// than rebuilt from the list.
					if ("".equals(oldString)) {
						sb.append(search_search_edit.getText().toString());
					} else {
						sb.append(oldString)
								.append("~")
								.append(search_search_edit.getText().toString());
					}
					edit.putString("search_history", sb.toString());
					edit.commit();
					savedHistory.add(search_search_edit.getText().toString());
				}
			} else {
				// 已有的关键字移到末尾
				savedHistory.remove(search_search_edit.getText().toString());
				savedHistory.add(search_search_edit.getText().toString());
				for (int i = 0, len = savedHistory.size(); i < len; i++) {
					sb.append(savedHistory.get(i));
					if (i != savedHistory.size() - 1) {
						sb.append("~");
					}
				}
				edit.putString("search_history", sb.toString());
				edit.commit();
			}
		} else {

		}
		// The grid shows the list as it is now stored.
		historyList = savedHistory;
		adapterHistory = new SearchKeywordAdapter(context, historyList);
		history_gridview.setAdapter(adapterHistory);
	}

	/**
	 * 请求服务器数据
	 */
	protected void processLogicSearch() {
		// The hot keyword panel is hidden as soon as any search starts.
		hot_lin.setVisibility(View.INVISIBLE);
		search_body_grid.setVisibility(View.VISIBLE);
		// If the previous request was cancelled, the page before the current counter is sent again
		// without advancing, unless a new search has reset the counter to 0. Otherwise pageNum is
		// sent and then incremented; from 0 this sends page 0 and leaves pageNum at 1.
		if (null != pull && pull.isCancel() && pageNum > 0) {
			pageNo = pageNum - 1;
		} else {
			pageNo = pageNum++;
		}
		// The server is asked for 31 items per page.
		pageSize = 31;

		RequestVo reqVo = new RequestVo();
		// 状态包参数
		HashMap<String, String> hash = new HashMap<String, String>();
		// systemId
		hash.put("userSystemId", systemId);
		hash.put("pageNo", pageNo.toString());
		hash.put("pageSize", pageSize.toString());
		hash.put("totalPage", totalPage.toString());
		hash.put("searchType", searchType.toString());
		hash.put("groupCode", groupCode);
		hash.put("keyWord", search_search_edit.getText().toString());

		reqVo.requestDataMap = hash;
		reqVo.context = context;
		// Device signs 1 and 2 use the Movie endpoint and 6 uses the PartyMovie one; other values
		// leave requestUrl unassigned here.
		switch (deviceSign) {
		case 1:
			reqVo.requestUrl = "/Movie/findByKeyWord";
			break;
		case 2:
			reqVo.requestUrl = "/Movie/findByKeyWord";
			break;
		case 6:
			reqVo.requestUrl = "/PartyMovie/findByKeyWord";
			break;
		}
		reqVo.jsonParser = new SearchMovieDisplay(context, new Handler());
		// A fresh requester is made for every search and passed this fragment as the callback, so
		// its result arrives in disposeData; the previous one stays readable above only until this
		// assignment.
		pull = new RequestDataByPull<MovieVo>(context, null, search_body_grid,
				this);
		// The keyword is recorded after the request is sent, whether or not the request succeeds.
		pull.RequestData(reqVo);
		// 点击搜索的时候存搜索记录
		recordHistory();
	}

	/**
	 * 处理界面逻辑
	 */
	private void processLogic() {
		//初始化搜索结果布局与隐藏
		search_body_grid.setVisibility(View.INVISIBLE);
		// The editor is made before recordHistory runs at the end of this method, because that
		// method writes through it.
		edit = settings.edit();
		toAdapterPageItems = new ArrayList<MovieVo>();
		// 集团编号
		groupCode = settings.getString("groupCode", "");
		// 用户2D/3D
		deviceSign = ElranorApplication_Pad.getInstance().getDeviceSign();
		// 用户systemId
		systemId = settings.getString("systemId", "");

		// 获取热门关键字
		String keywordString = settings.getString("search_keyword", "");
		// Splitting an empty stored string yields one empty element, so with nothing stored the
		// hot list holds a single empty keyword.
		String[] keyword = keywordString.split("~");
		lengthKeyWord = keyword.length;
		hotList = new ArrayList<String>();
		for (int i = 0; i < lengthKeyWord; i++) {
			hotList.add(keyword[i]);
		}

		// 获取搜索历史关键字

		String historyString = settings.getString("search_history", "");
		// The history list built here is replaced by recordHistory below, which drops empty
		// entries and also records any text already in the search box.
		String[] historyArray = historyString.split("~");
		historyList = new ArrayList<String>();
		for (int i = 0, len = historyArray.length; i < len; i++) {
			historyList.add(historyArray[i]);
		}

		// 数据适配
		adapterHot = new SearchKeywordAdapter(context, hotList);
		adapterHistory = new SearchKeywordAdapter(context, historyList);
		hot_gridview.setAdapter(adapterHot);
		history_gridview.setAdapter(adapterHistory);
		recordHistory();
	}

	private void showInputSoft() {
		// The keyboard is shown 500 ms later on the Timer's background thread, which gives the
		// search box time to become ready.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) search_search_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_search_edit, 0);
			}
		}, 500);
	}

	@Override
	public void disposeData(PageVo<MovieVo> pageVo) {
		disposeDataForGrid(pageVo);
	}

	private void disposeDataForGrid(PageVo<MovieVo> pageVo) {
		search_body_grid.setVisibility(View.VISIBLE);
		// A null page is taken as a timeout, and the toast is skipped while the fragment is being
		// removed.
		if (null == pageVo && !isRemoving()) {
			CommonUtil.showToast(context, "请求超时，请重试！", Toast.LENGTH_SHORT);
		} else {
			if (null != pageVo) {
				orderBy = pageVo.getOrderBy();
				order = pageVo.getOrder();
				// totalPage and pageNo are overwritten with the server's values, so pageNo
				// afterwards is the page that actually came back.
				totalPage = pageVo.getTotalPage();
				pageNo = pageVo.getPageNo();
				List<MovieVo> pageItems = pageVo.getPageItems();
				int size = pageItems.size();
				// An empty page 0 means no results at all: any earlier grid contents are cleared
				// and further pull-ups are blocked.
				if (size == 0 && pageNo == 0) {
					// 这表明当前集团没有这些内容
					// 判断是否切换集团来的
					if (null != shopGridAdapter) {
						toAdapterPageItems.clear();
						shopGridAdapter.notifyDataSetChanged();
					}
					CommonUtil.showToast(context, "抱歉，没有您搜索的节目！",
							Toast.LENGTH_SHORT);
					isLast = true;
				} else if (size == 0 && pageNo != 0) {
					CommonUtil.showToast(context, "已经是最后一页了",
							Toast.LENGTH_SHORT);
					isLast = true;
				} else {
					if (isPull) {
						toAdapterPageItems.clear();
						isLast = false;
						for (int i = 0; i < size; i++) {
							toAdapterPageItems.add(pageItems.get(i));
						}
					} else {
						for (int i = 0; i < size; i++) {
							toAdapterPageItems.add(pageItems.get(i));
						}
					}
					if (pageNo == 0) {
						// When page 0 holds fewer than 5 items, pull-up is stopped; with 3
						// results, isLast becomes true.
						if (toAdapterPageItems.size() < 5) {
							isLast = true;
						}
						shopGridAdapter = new AppGridAdapter(context,
								toAdapterPageItems, search_body_grid);
						search_body_grid.setAdapter(shopGridAdapter);
					} else {
						// Later pages reuse the adapter made for page 0, since the items were
						// added to its backing list above.
						shopGridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * List results are ignored; only paged results fill the grid.
	 */
	@Override
	public void disposeData(List<MovieVo> list) {
		
	}
}
