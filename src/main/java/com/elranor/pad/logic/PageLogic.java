/*
 * Drives a paged, filterable movie grid by keeping one request parameter map and sending it
 * through a RequestDataByPull helper, which calls back into disposeData with a PageVo. Pull-down
 * resets to page 0 and replaces the list; pull-up asks for the next page and appends to it.
 * Category, filter and sort changes reset paging, clear the list and reload. The list
 * toAdapterPageItems is shared by the grid adapter, onItemClick and the image URL adapter, so a
 * position means the same entry in all three. setLoading_bottom must be called before the first
 * response arrives, because disposeData hides that view without a null check.
 */
package com.elranor.pad.logic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.adapter.AppGridAdapter;
import com.elranor.pad.adapter.AppListAdapter;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.image.ImageCache;
import com.elranor.pad.image.ImageFetcher;
import com.elranor.pad.image.ImageWorker;
import com.elranor.pad.image.Utils;
import com.elranor.pad.parser.ShopMovieDisplay;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageLogic implements RequestDataByPull.RequestDataCallBack<MovieVo> {

	private final static String IMAGE_CACHE_DIR = "thumbs";
	// pull里网络请求逻辑层
	private RequestVo reqVo;
	/**
	 * One map is reused for every request. pageNo and totalPage are overwritten before each send,
	 * and filter keys are removed rather than left blank when a filter is empty.
	 */
	private HashMap<String, String> requestMap;
	/**
	 * Built with a null list view and the grid as its grid view, so only the grid's refresh
	 * indicator is completed after each request.
	 */
	private RequestDataByPull pull;
	// 区分是上拉还是下拉刷新
	private boolean isPull;
	// 参数列表顺序：二级分类；开始时间；结束时间；地区；清晰度
	private String[] filterParams = { "", "", "", "", "" };
	// 总页数
	private int totalPage = 0;
	// 查询参数
	private String orderBy = "startTime";
	private String order = "desc";
	// 查询每页显示条数
	private int pageSize = 51;
	// 当前页是不是最后一页
	private boolean isLast = false;
	// 当前页码
	private Integer pageNo = 0;
	private String groupCode;
	// 单一页面数据存储集合
	protected List<MovieVo> toAdapterPageItems = new ArrayList<MovieVo>();;
	// 用户选择的一级分类参数
	private String oneSortIdStr = "-1";
	// 排序方式
	protected String orderByTemp = "startTime";
	// 当前位置
	protected int currentPosition = -1;
	/**
	 * The page counter that pull-up advances. pageNo is the value actually sent, and the server's
	 * page number in each response overwrites it.
	 */
	private int pageNum = 0;
	// 判断是否为touchList,切换为false
	private boolean isRelease = true;

	// 声明适配器
	private AppListAdapter appListAdapter;
	private AppGridAdapter shopGridAdapter;
	// 上拉，显示菊花
	private LinearLayout loading_bottom;
	// 是否正在加载
	private boolean isLoading;

	private int mImageThumbSize = 140;
	private int mImageThumbSpacing = 25;

	private LayoutInflater inflater;
	private FragmentActivity activity;
	private PullToRefreshGridView pull_refresh_grid;
	private ImageFetcher mImageWorker;

		
	/**
	 * Reads groupCode from settings, with an empty string when it is absent, and seeds the map
	 * with paging and sort keys. No requestUrl is set here; onesortToLoad is the only method in
	 * this class that sets it.
	 */
	public PageLogic(FragmentActivity activity, SharedPreferences settings,PullToRefreshGridView pull_refresh_grid, LayoutInflater inflater) {
		super();
		this.inflater = inflater;
		this.activity = activity;
		this.pull_refresh_grid = pull_refresh_grid;
		this.groupCode = settings.getString("groupCode", "");
		this.pageNo=0;
		this.totalPage=0;
		// 实例化请求对象
		this.requestMap = new HashMap<String, String>();
		requestMap.put("pageNo", "" + pageNo);
		requestMap.put("pageSize",pageSize+"");
		requestMap.put("totalPage",totalPage+"");
		requestMap.put("groupCode", groupCode);
		requestMap.put("orderBy", orderBy);
		requestMap.put("order", order);
		this.reqVo = new RequestVo();
		reqVo.context = activity;
		reqVo.requestDataMap = requestMap;
		reqVo.jsonParser = new ShopMovieDisplay(activity, new Handler());

		this.pull = new RequestDataByPull<MovieVo>(activity, null, pull_refresh_grid,this);
	}
	public String[] getFilterParams() {
		return filterParams;
	}
	/**
	 * Expects a five-element array in the order given on the field, and reloads at once. The
	 * caller's array is kept by reference.
	 */
	public void setFilterParams(String[] filterParams) {
		this.filterParams = filterParams;
		//请求新的数据
		selectToLoad();
	}
	public String getOneSortIdStr() {
		return oneSortIdStr;
	}
	/**
	 * Only stores the field. The oneSortId in requestMap stays whatever onesortToLoad last put
	 * there.
	 */
	public void setOneSortIdStr(String oneSortIdStr) {
		this.oneSortIdStr = oneSortIdStr;
	}

	public LinearLayout getLoading_bottom() {
		return loading_bottom;
	}
	public void setLoading_bottom(LinearLayout loading_bottom) {
		this.loading_bottom = loading_bottom;
	}
	/**
	 * 恢复按开播时间排序并重新加载
	 */
	public void onRelease() {
		// Reloads only when switching from the other sort order, so repeated calls do not send
		// duplicate requests.
		if (!this.isRelease) {
			isRelease = true;
			this.orderByTemp = "startTime";
			orderBy ="startTime";
			//请求新的数据
			selectToLoad();
		}
	}
	/**
	 * 切换为按出品日期排序并重新加载
	 */
	public void onShow() {
		if (this.isRelease) {
			isRelease = false;
			this.orderByTemp = "dateProduce";
			orderBy ="dateProduce";
			//请求新的数据
			selectToLoad();
		}
	}
	/**
	 * 下拉刷新
	 */
	public void requestDataByPullDown() {
		this.isPull = true;
		isLast=false;
		requestDataByPull();
	}
	/**
	 * 上拉加载
	 */
	public void requestDataByPullUp() {
		// A pull-up is dropped while an earlier load is still running and has not been cancelled.
		// disposeData clears isLoading.
		if (isLoading && pull != null && !pull.isCancel()) {// 正在加载中
			return;
		} else {
			isLoading =  true;
		}
		// At the last page, only the refresh indicator is closed and no request is sent.
		if (isLast) {// 已经到了最后一页，拒绝刷新
			if (pull_refresh_grid != null) {
				pull_refresh_grid.onRefreshComplete();
			}
		} else {
			this.isPull = false;
			requestDataByPull();
		}
	}
	/**
	 * 发送分页请求
	 */
	private void requestDataByPull() {
		// Example: after two pull-ups pageNum is 2. If that request was cancelled by dismissing
		// its dialog, the next pull-up sends pageNo 2 again instead of 3.
		if (isPull) {// 进行是否为下拉刷新的判断
			pageNo = 0;
			pageNum = 0;
		} else {
			if (pull.isCancel()) {// 上次请求被取消，重新请求同一页
				pageNo = pageNum;
			} else {// 真的是上拉操作
				pageNo = ++pageNum;
			}
		}
		//发起请求
		requestMap.put("pageNo", ""+pageNo);
		// Sends the total last reported by the server, or 0 before any response.
		requestMap.put("totalPage", totalPage+"");
		reqVo.requestDataMap = requestMap;
		pull.RequestData(reqVo);
	}
	/**
	 * 按一级分类加载数据
	 */
	public void onesortToLoad(OneSortVo oneSortVo) {
		// The request path depends on the category type: the party type goes to the PartyMovie
		// endpoint, and every other type goes to Movie.
		if(oneSortVo.getType()==Constant.DANG_JIANG_TYPE){
			reqVo.requestUrl = "/PartyMovie/findBySearchCond"; 
		}else{
			reqVo.requestUrl = "Movie/findBySearchCond"; 
		}
		//控制变量
		oneSortIdStr = oneSortVo.getSortId();
		isLast = false;// 当前页是不是最后一页
		pageNum=0;
		pageNo = 0;
		totalPage = 0;
		//清空查询参数
		filterParams = new String[] {"", "", "", "", ""};
		requestMap.remove("secondSortId");
		requestMap.remove("startDateProduce");
		requestMap.remove("endDateProduce");
		requestMap.remove("areaId");
		requestMap.remove("definitionId");
		//将分类参数添加到MAP中
		requestMap.put("oneSortId", oneSortIdStr);
		requestMap.put("pageNo", ""+pageNo);
		requestMap.put("totalPage", totalPage+"");
		//请求
		reqVo.requestDataMap = requestMap;
		// The list is emptied and both adapters are notified before the request, so the previous
		// category's items disappear immediately.
		toAdapterPageItems.clear();
		if (appListAdapter != null) {
			appListAdapter.notifyDataSetChanged();
		}
		if (shopGridAdapter != null) {
			shopGridAdapter.notifyDataSetChanged();
		}
		pull.RequestData(reqVo);
	}
	/**
	 * 处理查询出来的数据(分页查询)
	 * @param pageVo
	 */
	private void disposeDataForGrid(PageVo<MovieVo> pageVo) {
		// A null page only shows a timeout toast, and only while the activity is not finishing.
		if (pageVo == null && !activity.isFinishing()) {// 这就是一个客户端问题
			CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
		}
		else if (pageVo != null) {
			// The server's orderBy, order and pageNo replace the local values, so the next
			// selectToLoad sends the orderBy the server returned.
			this.orderBy=pageVo.getOrderBy();
			this.order=pageVo.getOrder();
			this.totalPage=pageVo.getTotalPage();
			this.pageNo=pageVo.getPageNo();
			List<MovieVo> pageItems = pageVo.getPageItems();
			int size = pageItems.size();
			// An empty page sets isLast. On page 0 it means no results at all; on a later page it
			// means the end was reached. Further pull-ups then stop.
			if (size == 0 && pageNo == 0) {
				CommonUtil.showToast(activity, "抱歉，没有您搜索的节目！", Toast.LENGTH_SHORT);
				isLast=true;//告诉程序已经为最后一页了
			}else if(size == 0 && pageNo != 0){
				CommonUtil.showToast(activity, "已经是最后一页了", Toast.LENGTH_SHORT);
				isLast=true;//告诉程序已经为最后一页了
			}else {
				//单一页面数据存储集合
				if (isPull) {//下拉刷新需要先清空list
					toAdapterPageItems.clear();
					isLast = false;
					for (int i = 0; i < size; i++) {
						toAdapterPageItems.add(pageItems.get(i));
					}
				} else {//上拉加载不需要清空list
					for (int i = 0; i < size; i++) {
						toAdapterPageItems.add(pageItems.get(i));
					}
				}
				// Page 0 (a first load, pull-down or reload) builds a new adapter over the shared
				// list and sets it on the grid. Later pages only notify the existing adapter.
				if (pageNo == 0) {//从0开始的页面
					// With 51 items per page, a first page of 7 items is below 10 and marks the
					// last page. Ten or more leaves pull-up enabled.
					if (toAdapterPageItems.size() < 10) {
						isLast = true;
					}
					//图片加载
					ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
					// One tenth of the memory class, converted from megabytes to bytes. For
					// example, a memory class of 64 gives 1024*1024*64/10 = 6710886.
					cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(activity) / 10;
					
					inflater.inflate(R.layout.item_page_bottom, null, false);
					//布局显示
					shopGridAdapter = new AppGridAdapter(activity,toAdapterPageItems,pull_refresh_grid);
					pull_refresh_grid.setAdapter(shopGridAdapter);
				}else {
					//局部更新数据
					shopGridAdapter.notifyDataSetChanged();
				}				
			}
		}
	}

	/**
	 * Resets paging and rebuilds the filter keys from filterParams. The start and end dates are both
	 * controlled by filterParams[1] being non-empty.
	 */
	public void selectToLoad() {
		//控制变量
		isLast = false;// 当前页是不是最后一页
		pageNum=0;
		pageNo = 0;
		//将筛选参数添加到MAP中
		if (filterParams[0].equals("")) {
			requestMap.remove("secondSortId");
		} else {
			requestMap.put("secondSortId", filterParams[0]);
		}
		if (filterParams[1].equals("")) {
			requestMap.remove("endDateProduce");
			requestMap.remove("startDateProduce");
		} else {
			requestMap.put("startDateProduce", filterParams[1]);
			requestMap.put("endDateProduce", filterParams[2]);
		}
		if (filterParams[3].equals("")) {
			requestMap.remove("areaId");
		} else {
			requestMap.put("areaId", filterParams[3]);
		}
		if (filterParams[4].equals("")) {
			requestMap.remove("definitionId");
		} else {
			requestMap.put("definitionId", filterParams[4]);
			if ("0".equals(filterParams[4])){

			}else if ("1".equals(filterParams[4])){

			}else if("2".equals(filterParams[4])){

			}
		}
		//排序方式
		requestMap.put("orderBy", orderBy);
		requestMap.put("pageNo", ""+pageNo);
		// totalPage is not reset here, unlike in onesortToLoad, so the last known total is sent.
		requestMap.put("totalPage", totalPage+"");
		//请求
		reqVo.requestDataMap = requestMap;
		toAdapterPageItems.clear();
		if (appListAdapter != null) {
			appListAdapter.notifyDataSetChanged();
		}
		if (shopGridAdapter != null) {
			shopGridAdapter.notifyDataSetChanged();
		}
		pull.RequestData(reqVo);
	}
	/**
	 * Clears the loading flag and hides the bottom spinner before handling the page, even when the
	 * page is null.
	 */
	@Override
	public void disposeData(PageVo<MovieVo> vos) {
		isLoading =  false;
		loading_bottom.setVisibility(View.GONE);
		disposeDataForGrid(vos);
	}
	@Override
	public void disposeData(List<MovieVo> vos) {
		
	}
	
	/**
	 * position indexes the shared list. The "movieVo" extra carries only the content id string.
	 */
	public void onItemClick(int position) {
		String contentId = toAdapterPageItems.get(position).getContentId();
		// 定义意图，页面跳转
		Intent intent = new Intent();
		intent.setClass(activity, DetailActivity.class);
		intent.putExtra("movieVo", contentId);
		activity.startActivity(intent);
	}

	/**
	 * 点击菜单对级分类显示
	 *
	 */
	public interface ShowSelectPopW{
		public void showSelectPopW(boolean type);
	}
	/**
	 * 加载图片提供接口
	 */
	public final ImageWorker.ImageWorkerAdapter imageThumbWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {

		// Picks the thumbnail1 poster for party items and the 155_210 poster for all others. Only
		// the file name after the last slash is URL-encoded, so the path separators stay intact:
		// "a/b c.jpg" becomes "a/b+c.jpg". It returns null when the chosen key has no URL.
		@Override
		public Object getItem(int num) {
			MovieVo movieVo = toAdapterPageItems.get(num);
			String url = "";
			if(Constant.DANG_JIANG_TYPE== movieVo.getOneSortType()){
				url = movieVo.getPosterMap().get("thumbnail1");
			}else{
				url = movieVo.getPosterMap().get("155_210");
			}
			if (null != url) {
				int index = url.lastIndexOf("/");
				String url2 = url.substring(index + 1);
				url2 = URLEncoder.encode(url2);
				return url.substring(0, index + 1) + url2;
			} else {
				return null;
			}
		}

		@Override
		public int getSize() {
			// Tracks the shared list, so the size changes with every clear and append.
			return toAdapterPageItems.size();
		}
	};
}
