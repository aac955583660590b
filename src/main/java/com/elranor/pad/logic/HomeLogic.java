/*
 * Loads the home page data and draws it. The constructor builds one POST request to
 * FirstPage/findFirstPageVo with the saved systemId and groupCode, and loadHomeData runs it in an
 * AsyncTask while a progress dialog is shown. On success, disposeData decides whether the result
 * replaces the current page. showHomeViewTask then rebuilds the home column: a banner gallery with
 * indicator dots built once, a "猜你喜欢" row, and one row per first-level sort id. The handler fills
 * the sort rows later, one every 500 ms, and shares oneSortIds, usrSubMovieVoMap, the row cache
 * map and the ShowCurrentNum/ShowTotalNum counters with showHomeViewTask.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.elranor.pad.R;
import com.elranor.pad.adapter.GalleryAdapter;
import com.elranor.pad.adapter.HomeHlistviewAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.BannelVo;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.UserSubVo;
import com.elranor.pad.parser.HomeParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;
import com.elranor.pad.view.HorizontalListView;
import com.elranor.pad.view.MyGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 加载首页数据的类
 *
 */
public class HomeLogic {
	private Activity activity;
	private GalleryAdapter adapter;
	private UserSubVo userSubVo;
	private SharedPreferences sp;
	private RequestVo reqVo;//请求对象
	/**
	 * Index in dots of the dot currently shown as focused; it is only ever set to a position
	 * already reduced modulo the dot count.
	 */
	private int oldPosition = 0;//上次选中的Gallery项
	private List<BannelVo> bannelVos;//广告长图栏
	private Map<String, List<MovieVo>> usrSubMovieVoMap;
	private List<String> oneSortIds;
	private int maxUserSubCount;
	private int minUserSubCount;
	private FirstPageVo firstPageVo;
	private ArrayList<OneSortVo> oneSortVos;
	private ArrayList<View> dots;
	/**
	 * Row views already built, keyed by sort id; a cached row keeps its adapter and is added again
	 * on the next redraw instead of being inflated anew.
	 */
	private Map<String,View> map;
	/**
	 * When true, a refresh may redraw over a page already on screen and a failed load shows the
	 * longer toast; showHomeViewTask clears it after each redraw.
	 */
	private boolean fromSubscriptionToLoad = false;
	private PullToRefreshBase pullView;
	private MyGallery gallery;
	private LayoutInflater inflater;
	private LinearLayout home_linearlayout;
	private LinearLayout dot_container;
	/**
	 * When true, the next disposeData call treats the result as a pull-to-refresh and clears the
	 * flag.
	 */
	private boolean isRefresh;
	/**
	 * The request parameters are read from preferences once here, so later changes to systemId or
	 * groupCode are not sent by this instance. handler is declared further down but is already set
	 * when this body runs, because field initializers run before the constructor body.
	 */
	public HomeLogic(Activity activity, SharedPreferences sp,
			PullToRefreshBase pullView, DrawViewCallBack drawView,MyGallery gallery,LinearLayout home_linearlayout,LinearLayout dot_container) {
		this.dot_container = dot_container;
		this.gallery = gallery;
		this.activity = activity;
		this.pullView = pullView;
		this.sp = sp;
		this.home_linearlayout = home_linearlayout;
		inflater = LayoutInflater. from(activity);
		map = new HashMap<String, View>();
		reqVo = new RequestVo();
		reqVo.context = activity;
		reqVo.requestUrl = "FirstPage/findFirstPageVo";
		// This local map shadows the row cache field and only serves as the request parameters.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userSystemId", sp.getString("systemId", ""));
		map.put("groupCode",sp.getString("groupCode", ""));
		reqVo.requestDataMap = map;
		reqVo.jsonParser = new HomeParser(activity,handler);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setOnPageChangeListener(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public FirstPageVo getFirstPageVo() {
		return firstPageVo;
	}

	public void setFirstPageVo(FirstPageVo firstPageVo) {
		this.firstPageVo = firstPageVo;
	}

	public UserSubVo getUserSubVo() {
		return userSubVo;
	}

	public void setUserSubVo(UserSubVo userSubVo) {
		this.userSubVo = userSubVo;
	}

	public boolean isFromSubscriptionToLoad() {
		return fromSubscriptionToLoad;
	}

	public void setFromSubscriptionToLoad(boolean fromSubscriptionToLoad) {
		this.fromSubscriptionToLoad = fromSubscriptionToLoad;
	}

	public int getMaxUserSubCount() {
		return maxUserSubCount;
	}

	public void setMaxUserSubCount(int maxUserSubCount) {
		this.maxUserSubCount = maxUserSubCount;
	}

	public int getMinUserSubCount() {
		return minUserSubCount;
	}

	public void setMinUserSubCount(int minUserSubCount) {
		this.minUserSubCount = minUserSubCount;
	}

	public ArrayList<OneSortVo> getOneSortVos() {
		return oneSortVos;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	/**
	 * 更新界面的接口
	 */
	public interface DrawViewCallBack {
		void drawView(FirstPageVo firstPageVo);
	}

	/**
	 * 从服务器获取数据
	 *
	 *
	 */
	public void loadHomeData() {
		getDataFromServer= new GetDataFromServer();
		getDataFromServer.execute(reqVo);

	}
	/**
	 * Holds the task most recently started, which the dialog's dismiss listener cancels.
	 */
	private GetDataFromServer getDataFromServer;
	public class GetDataFromServer extends
	AsyncTask<RequestVo, Void, Integer> {
		private FirstPageVo loadedPageVo;
		private CustomProgressDialog showProgressDialog;
		@Override
		protected void onPostExecute(Integer result) {
			// Dismissing here also fires the dismiss listener, which calls cancel on a task that
			// has already finished; AsyncTask returns false and does nothing in that case.
			showProgressDialog.dismiss();
			pullView.onRefreshComplete();
			switch (result) {
			// SUCCESSFORDATA is also the result when the post returned null, so disposeData has to
			// handle a null page.
			case Constant.SUCCESSFORDATA:// success
				disposeData(loadedPageVo);
				break;
			case Constant.NETERRORFORDATA:// Network is not available
				CommonUtil.showInfoDialogNoNetwork(activity, null, null);
				break;
			case Constant.SERVERERRORFORDATA:// No connection service
				CommonUtil.showToast(activity, "无法连接服务器，请稍后再试",
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(activity, "加载中...");
			// If the user dismisses the dialog early the task is cancelled, so onPostExecute does
			// not run and the pull-to-refresh spinner must be stopped here instead.
			showProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					getDataFromServer.cancel(true);
					pullView.onRefreshComplete();
				}
			});
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(RequestVo... params) {
			// Starts as success; only the no-network branch or an exception thrown by the post
			// changes it.
			int back = Constant.SUCCESSFORDATA;// success
			try {
				if (NetUtil.hasNetwork(activity)) {
					loadedPageVo = (FirstPageVo) NetUtil.post(params[0],15 * 1000);
				}else{
					back = Constant.NETERRORFORDATA;// Network is not available
				}
			} catch (Exception e) {
				back = Constant.SERVERERRORFORDATA;// no connection service
			}
			return back;
		}
	}

	/**
	 * 处理数据-判断是否从服务器加载失败,本地是否有缓存数据，然后更新界面
	 *
	 * @param loadedPageVo
	 */
	private void disposeData(FirstPageVo loadedPageVo) {
		// Refresh case: with no page shown yet, a null result only shows a toast; with a page
		// already shown, the new data is dropped unless fromSubscriptionToLoad is set. For
		// example, a pull-to-refresh with a page on screen and the flag false returns here without
		// redrawing.
		if(isRefresh){
			isRefresh = false;
			if(null==firstPageVo){
				if(loadedPageVo==null){
					CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
					return;
				}
			}else{
				if(!fromSubscriptionToLoad){
					return;
				}
			}

		}
		// The longer toast is used when fromSubscriptionToLoad is set; either way the page
		// currently shown stays as it was.
		if (loadedPageVo == null) {
			if(fromSubscriptionToLoad){
				CommonUtil.showToast(activity, "请求超时,拖动刷新！", Toast.LENGTH_LONG);
			}else{
				CommonUtil.showToast(activity, "请求超时,拖动刷新！", Toast.LENGTH_SHORT);
			}

			return;
		}else{
			firstPageVo = loadedPageVo;
		}
		showHomeViewTask(firstPageVo,home_linearlayout,inflater,sp,dot_container);

	}


	/*
	 * 显示一级分类的gridview
	 */
	public void showHomeViewTask(FirstPageVo firstPageVo,LinearLayout home_linearlayout,LayoutInflater inflater,SharedPreferences sp,LinearLayout dot_container) {
		// i stays at 1 while the count drops, so each pass removes whatever child has moved to
		// index 1; with 5 children it removes four and keeps child 0.
		int homeLinearLayoutChildCount = home_linearlayout.getChildCount();
		// 只保留第一个子视图，其余都从下标1处依次移除
		for(int i=1;i<homeLinearLayoutChildCount;){
			home_linearlayout.removeViewAt(i);
			homeLinearLayoutChildCount -- ;
		}
		// Cleared here so that a later refresh without the flag set again keeps the page drawn
		// now.
		fromSubscriptionToLoad = false;
		RelativeLayout relativeLayout;
		oneSortVos = (ArrayList<OneSortVo>) firstPageVo.getOneSortVos();
		// The sort list is kept in oneSortVos and also handed to the application singleton.
		ElranorApplication_Pad.getInstance().setOneSortVos(oneSortVos);
		userSubVo = firstPageVo.getUserSubVo();
		maxUserSubCount = firstPageVo.getMaxUserSubCount();
		minUserSubCount = firstPageVo.getMinUserSubCount();
		showBannel(firstPageVo,dot_container);
		List<OneSortVo> oneSortVosList = firstPageVo.getOneSortVos();
		List<MovieVo> usrLikeMovieVos = firstPageVo.getUsrLikeMovieVos();
		usrSubMovieVoMap = firstPageVo.getUsrSubMovieVoMap();
		// The usersubsortIds preference is split on "-", so "3-7-9" gives the ids "3", "7" and
		// "9".
		String onesortIds = sp.getString("usersubsortIds", "");
		String[] onesortId = onesortIds.split("-");
		List<String> oneSortIdsTemp = new ArrayList<String>();
		for (String id : onesortId) {
			oneSortIdsTemp.add(id);
		}
		userSubVo = firstPageVo.getUserSubVo();
		// When every local id is also in the server's list, the local list and its order are kept;
		// otherwise the server's list replaces it.
		if (oneSortIdsTemp.isEmpty()) {
			oneSortIdsTemp = userSubVo.getOneSortIds();
		} else {
			List<String> oneSortIdsByServer = userSubVo.getOneSortIds();
			if (!oneSortIdsByServer.containsAll(oneSortIdsTemp)) {
				oneSortIdsTemp = userSubVo.getOneSortIds();
			}
		}
		// Drops cached rows whose sort id is no longer shown; the ids are collected first and
		// removed after the loop so the key set is not changed while it is being iterated.
		Set<String> keys = map.keySet();
		Iterator<String> iterator = keys.iterator();
		List<String> removeKeys = new ArrayList<String>();
		if(!keys.isEmpty()){
			while(iterator.hasNext()){
				String next = iterator.next();
				if(!oneSortIdsTemp.contains(next)){
					removeKeys.add(next);
				}
			}
		}
		int len = removeKeys.size();
		for (int i = 0; i < len; i++) {
			map.remove(removeKeys.get(i));
		}
		//		操作默认推荐栏目
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.item_home_listview, null, false);
		TextView item_home_textFav = (TextView) relativeLayout.findViewById(R.id.item_home_text);
		item_home_textFav.setText("猜你喜欢");
		relativeLayout.findViewById(R.id.item_home_all_text).setVisibility(View.GONE);
		relativeLayout.findViewById(R.id.item_home_button).setVisibility(View.GONE);
		// This row is always added as child 1 and is only hidden when empty, so the sort rows
		// start at child 2, which is where the handler looks for them.
		home_linearlayout.addView(relativeLayout);
		showGridView(relativeLayout, usrLikeMovieVos);
		if (usrLikeMovieVos.isEmpty()) {
			relativeLayout.setVisibility(View.GONE);
		}

		int size = oneSortIdsTemp.size();
		CommonUtil.log(HomeLogic.class, "size ="+size);
		for(int i=0;i<size;i++){
			String stringId = oneSortIdsTemp.get(i);
			// A sort with no cached row gets a fresh row titled from the matching OneSortVo; if no
			// OneSortVo has that id, the row is added with its layout's default title and no tags.
			if(null==map.get(stringId)){
				relativeLayout = (RelativeLayout) inflater.inflate(R.layout.item_home_listview, null, false);
				TextView item_home_text = (TextView) relativeLayout.findViewById(R.id.item_home_text);
				int size2 = oneSortVosList.size();
				for (int j = 0; j < size2; j++) {
					OneSortVo oneSortVo = oneSortVosList.get(j);
					String sortId = oneSortVo.getSortId();
					if (sortId.equals(stringId)) {
						String sortName = oneSortVo.getSortName();
						item_home_text.setText(sortName);
						ImageView item_home_button = (ImageView) relativeLayout.findViewById(R.id.item_home_button);
						TextView item_home_all_text = (TextView) relativeLayout.findViewById(R.id.item_home_all_text);
						// The sort id is stored as a tag on the button and on the all-text view so
						// it can be read back from either view.
						item_home_button.setTag(sortId);
						item_home_all_text.setTag(sortId);
						break;
					}
				}
				home_linearlayout.addView(relativeLayout);
			}else{

				// A cached row can be added again because the clearing loop above has already
				// detached it from home_linearlayout.
				relativeLayout = (RelativeLayout) map.get(stringId);
				home_linearlayout.addView(relativeLayout);
			}
		}
		// Starts the staggered fill: with 3 sort rows, messages at about 500, 1000 and 1500 ms
		// fill children 2, 3 and 4, and the fourth message resets ShowCurrentNum to 0.
		ShowTotalNum = size;
		oneSortIds = oneSortIdsTemp;
		handler.sendEmptyMessageDelayed(100, 500);
	}
	/**
	 * The body runs only while bannelVos is still null, so later redraws keep the first banners
	 * and dots. With 3 banners it adds 3 dots: the first keeps the dot layout's own background and
	 * the others get dot_normal.
	 */
	private void showBannel(FirstPageVo firstPageVo,LinearLayout dot_container) {
		if(null==bannelVos){
			dots = new ArrayList<View>();
			bannelVos = firstPageVo.getBannelVos();
			adapter = new GalleryAdapter(activity,bannelVos);
			gallery.setAdapter(adapter);
			int size = bannelVos.size();
			for (int i = 0; i < size; i++) {
				//			取一个布局
				View view = inflater.inflate(R.layout.dot, dot_container, false);
				if (i == 0) {
					dot_container.addView(view);
				} else {
					view.setBackgroundResource(R.drawable.dot_normal);
					dot_container.addView(view);
				}
				dots.add(view);
			}
			gallery.startAutoSlide();

		}

	}

	/*
	 * 显示二级分类的的gridview
	 */
	private void showGridView(RelativeLayout relativeLayout,List<MovieVo> usrMovieVos) {
		// The adapter is also stored as the row's tag, so code holding the row can reach its
		// adapter.
		HomeHlistviewAdapter homeMyGridViewAdapter = new HomeHlistviewAdapter(activity,usrMovieVos);
		relativeLayout.setTag(homeMyGridViewAdapter);
		HorizontalListView horizontalListView = (HorizontalListView)relativeLayout.findViewById(R.id.item_home_listview);
		horizontalListView.setAdapter(homeMyGridViewAdapter);
	}
	private int ShowCurrentNum = 0;
	private int ShowTotalNum = 1;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fills one sort row per message and posts the next message 500 ms later until
			// ShowTotalNum rows are done. It uses child ShowCurrentNum+2 because child 0 is the
			// kept first view and child 1 is the "猜你喜欢" row. Each handled row is stored in map, so
			// a later redraw reuses it without building a new adapter.
			case 100:
				if(ShowTotalNum>ShowCurrentNum){
					RelativeLayout itemLayout = (RelativeLayout)home_linearlayout.getChildAt(ShowCurrentNum+2);
					String sortId = oneSortIds.get(ShowCurrentNum);
					if (null == map.get(sortId)) {
						List<MovieVo> usrMovieVos = usrSubMovieVoMap.get(sortId);
						CommonUtil.log(HomeLogic.class, "我杯具了==   "+usrMovieVos);
						showGridView(itemLayout,usrMovieVos);
					}else{
						CommonUtil.log(HomeLogic.class, "我杯具了");
					}
					map.put(sortId, itemLayout);
					ShowCurrentNum++;
					handler.sendEmptyMessageDelayed(100, 500);
				}else{
					ShowCurrentNum = 0;
				}
				break;
			}
		}
	};
	/**
	 * Called when the selected Gallery item changes
	 *
	 * @param position
	 */
	public void setOnPageChangeListener(int position) {
		// setIndicator
		int size = dots.size();
		// With no dots there are no banners and nothing to mark.
		if(size != 0){
			View oldView = dots.get(oldPosition);
			oldView.setBackgroundResource(R.drawable.dot_normal);
			// Gallery positions are reduced modulo the dot count: position 7 with 3 dots focuses
			// dot 1 and stores 1 in oldPosition.
			View view = dots.get(position%size);
			view.setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position % dots.size();
		}

	}
}
