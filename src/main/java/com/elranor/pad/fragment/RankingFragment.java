/*
 * Shows ranked movies in a grid, filtered by a top-level sort and switched between most-downloaded
 * and most-watched lists. LoadData is the entry point. Its first call that finds sorts labels the
 * fixed sort buttons, builds the shared request, parser and puller, and loads the download
 * ranking. Until then, clicks and pulls do nothing. Every request reuses the one reqVo and
 * requestMap and changes only the URL and the "oneSortId" entry. Results return through
 * disposeData, which swaps in a new grid adapter. The fourth button opens a popup grid of the
 * sorts beyond the first three.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.R;
import com.elranor.pad.adapter.AppGridAdapter;
import com.elranor.pad.adapter.RankingHeadAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.logic.RequestDataByPull;
import com.elranor.pad.parser.RankingParser;
import com.elranor.pad.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排行版本
 *
 */
public class RankingFragment extends Fragment implements View.OnClickListener,RequestDataByPull.RequestDataCallBack<MovieVo>{
	/**
	 * Stays null until LoadData has succeeded; onClick and the refresh listener check it as the
	 * "ready" flag.
	 */
	private RequestDataByPull<MovieVo> pull;
	private PullToRefreshGridView pull_refresh_grid;
	private Button ranking_load;
	private Button ranking_look;
	/**
	 * Holds whichever ranking path was chosen last; pullByGridView reuses it.
	 */
	private String loadUrl;
	private Button rank_button1;
	private Button rank_button2;
	private Button rank_button3;
	private Button rank_button4;
	private RequestVo reqVo;
	private Activity activity;
	private PopupWindow pop;
	private RankingHeadAdapter adapter_head;
	private ArrayList<OneSortVo> vo;
	private View rank_onesort_bg;
	/**
	 * The same map object is set as reqVo.requestDataMap, so changing it here changes what the
	 * next request sends.
	 */
	private HashMap<String, String> requestMap = new HashMap<String, String>();
	
	/**
	 * Stays true while the application has no sorts, so later LoadData calls try again.
	 */
	private boolean isFirst = true;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
		findViewById(rootView);
		setListener();
		return rootView;
	}

	private void setListener() {
		//下载最多
		ranking_load.setOnClickListener(this);
		//观看最多
		ranking_look.setOnClickListener(this);
		
		rank_button1.setOnClickListener(this);
		rank_button3.setOnClickListener(this);
		rank_button2.setOnClickListener(this);
		rank_button4.setOnClickListener(this);
		pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Before LoadData has got through there is nothing to repeat.
				if(pull == null){
					pull_refresh_grid.onRefreshComplete();
					return;
				}
				pull.RequestData(reqVo);
			}
		});
		// Only pull-down refresh is enabled; this grid has no pull-up paging.
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	
	private void findViewById(View view) {
		ranking_load=(Button)view.findViewById(R.id.ranking_load);
		
		ranking_look=(Button)view.findViewById(R.id.ranking_look);
		
		rank_button1=(Button)view.findViewById(R.id.rank_button1);
		rank_button3=(Button)view.findViewById(R.id.rank_button3);
		rank_button2=(Button)view.findViewById(R.id.rank_button2);
		rank_button4=(Button)view.findViewById(R.id.rank_button4);
		
		pull_refresh_grid=(PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		rank_onesort_bg = view.findViewById(R.id.rank_onesort_bg);
	}
	@Override
	public void onClick(View v) {				
		// The buttons need the sorts and the request that LoadData sets up.
		if(pull == null){
			return;
		}
		switch (v.getId()) {
		case R.id.ranking_load:
			ranking_load.setBackgroundResource(R.drawable.rank_loadmost_selecter);
			ranking_look.setBackgroundResource(R.drawable.rank_watchmost_selecter);
			
			ranking_load.setBackgroundResource(R.drawable.ranking_button_download_select);
			onLoadMost();
			break;
		case R.id.ranking_look:
			ranking_load.setBackgroundResource(R.drawable.rank_loadmost_selecter);
			ranking_look.setBackgroundResource(R.drawable.rank_watchmost_selecter);
			
			ranking_look.setBackgroundResource(R.drawable.ranking_button_see_select);
			onWatchMost();
			break;
			
		case R.id.rank_button1:
			// -1 clears the popup's highlighted item; the adapter exists only once the popup has
			// been opened.
			positionForMore = -1;
			if(adapter_head != null){
				adapter_head.notifyDataSetChanged();
			}
			
			rank_button1.setBackgroundResource(R.drawable.rank_rounded_rectangle_color);
			rank_button2.setBackgroundResource(R.drawable.rank_onesort_selecter);
			rank_button3.setBackgroundResource(R.drawable.rank_onesort_selecter);
			rank_button4.setBackgroundResource(R.drawable.rank_onesort_selecter);
			
			// Safe here because pull is non-null only after LoadData found at least one sort;
			// buttons 2 and 3 are hidden when their index is missing.
			OneSortVo oneSortVo = vo.get(0);
			rank_button1.setText(oneSortVo.getSortName());
			onOneSortClick(oneSortVo);
			break;
		case R.id.rank_button2:
			positionForMore = -1;
			if(adapter_head != null){
				adapter_head.notifyDataSetChanged();
			}
			
			rank_button1.setBackgroundResource(R.drawable.rank_onesort_selecter);
			rank_button2.setBackgroundResource(R.drawable.rank_rounded_rectangle_color);
			rank_button3.setBackgroundResource(R.drawable.rank_onesort_selecter);
			rank_button4.setBackgroundResource(R.drawable.rank_onesort_selecter);
			
			OneSortVo oneSortVo_2 = vo.get(1);
			rank_button2.setText(oneSortVo_2.getSortName());
			onOneSortClick(oneSortVo_2);
			break;
		case R.id.rank_button3:
			positionForMore = -1;
			if(adapter_head != null){
				adapter_head.notifyDataSetChanged();
			}
			
			rank_button1.setBackgroundResource(R.drawable.rank_onesort_selecter);
			rank_button2.setBackgroundResource(R.drawable.rank_onesort_selecter);
			rank_button3.setBackgroundResource(R.drawable.rank_rounded_rectangle_color);
			rank_button4.setBackgroundResource(R.drawable.rank_onesort_selecter);
			
			OneSortVo oneSortVo_3 = vo.get(2);
			rank_button3.setText(oneSortVo_3.getSortName());
			onOneSortClick(oneSortVo_3);
			break;
		case R.id.rank_button4:
			oneSortMoreClick();
			break;
		default:
			break;
		}
	}
	/**
	 * Index into the popup's list, which starts at sort 3 of vo, so position 0 is vo.get(3); -1
	 * means none.
	 */
	protected int positionForMore = -1;
	private void oneSortMoreClick() {
		// Refreshes any earlier popup; a new PopupWindow replaces it below.
		if (pop != null) {
			pop.update();	
		}
		int size = vo.size();
		ArrayList<OneSortVo> list = new ArrayList<OneSortVo>();
		// Skips the three sorts that have fixed buttons; e.g. 10 sorts gives a popup list of 7.
		for(int i = 3; i < size; i ++){
			OneSortVo oneSortVo = vo.get(i);
			list.add(oneSortVo);
		}
		size = list.size();
		float density = ElranorApplication_Pad.getInstance().getDensity();
		int popHeight; 
		// One row of 68 dp per four items, rounded up: 7 items give 7/4 + 1 = 2 rows, so 136 ×
		// density (272 px at density 2.0); 8 items also give 2 rows, and 0 items give height 0.
		if(size%4 == 0){
			popHeight =(int)(68 * density * (size / 4));
		}else{
			popHeight =(int)(68 * density * (size/4 + 1));
		}
		GridView gridView = new GridView(activity);
		gridView.setCacheColorHint(0);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(4);
		
		// Read at click time, when the bar has been laid out, so the popup matches its width.
		int width = rank_onesort_bg.getWidth();
		pop = new PopupWindow(gridView, width, popHeight,true);
		// Translucent dark background (alpha 0xEE).
		pop.setBackgroundDrawable(new ColorDrawable(0xEE343434));
		// Dropped 10 px below the sort bar.
		pop.showAsDropDown(rank_onesort_bg, 0, 10);
		adapter_head = new RankingHeadAdapter(activity, list, positionForMore);
		gridView.setAdapter(adapter_head);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered so the next popup opened highlights the same item.
				positionForMore = position;
				adapter_head.notifyDataSetChanged();
				OneSortVo oneSortVo = list.get(position);
				onOneSortClick(oneSortVo);
				
				rank_button1.setBackgroundResource(R.drawable.rank_onesort_selecter);
				rank_button2.setBackgroundResource(R.drawable.rank_onesort_selecter);
				rank_button3.setBackgroundResource(R.drawable.rank_onesort_selecter);
				rank_button4.setBackgroundResource(R.drawable.rank_rounded_rectangle_color);
				pop.dismiss();
			}
		});
	}
	
	/**
	 * Empty until LoadData sets it to the first sort's id.
	 */
	private String currentOnesort = "";
	private void onOneSortClick(OneSortVo vo){
		String sortId = vo.getSortId();
		// Tapping the sort already shown sends no request; the current ranking URL is kept, so
		// only the sort filter changes.
		if(!currentOnesort.equals(sortId)){
			currentOnesort = vo.getSortId();
			requestMap.put("oneSortId", currentOnesort);
			pull.RequestData(reqVo);
		}
	}

	
	/**
	 * 首次调用时初始化一级分类按钮并加载下载排行
	 */
	public void LoadData() {
		if(isFirst){
			vo = ElranorApplication_Pad.getInstance().getOneSortVos();
			if(vo ==null || vo.isEmpty()){
				return;
			}
			rank_button1.setText(vo.get(0).getSortName());
			// A fixed button with no sort of its own is hidden.
			rank_button2.setText(vo.size() > 1 ? vo.get(1).getSortName() : "");
			rank_button2.setVisibility(vo.size() > 1 ? View.VISIBLE : View.GONE);
			rank_button3.setText(vo.size() > 2 ? vo.get(2).getSortName() : "");
			rank_button3.setVisibility(vo.size() > 2 ? View.VISIBLE : View.GONE);
			
			// The first sort is the default filter for the first load.
			currentOnesort = vo.get(0).getSortId();
			
			reqVo=new RequestVo();
			reqVo.context=activity;
			reqVo.jsonParser=new RankingParser(activity, new Handler());
			pull=new RequestDataByPull<MovieVo>(activity, null, pull_refresh_grid, this);
			pull.setRanking(Constant.RANKING);
			onLoadMost();
			// Cleared only after reqVo and pull exist, so a failed first call leaves everything
			// unbuilt.
			isFirst = false;
		}
		
	}
	
	/**
	 * 获取下载最多的视频
	 */
	public void onLoadMost() {
		loadUrl="/RankDownload/findRankDownMovies";
		// Afterwards the map holds oneSortId set to the current sort.
		if(requestMap.get("oneSortId") != null){
			requestMap.clear();
		}
		requestMap.put("oneSortId", currentOnesort);
		reqVo.requestDataMap=requestMap;
		reqVo.requestUrl=loadUrl;
		// Counts the tap as an analytics event.
		MobclickAgent.onEvent(activity, "Sort_mostDownload_clickedCount");
		pull.RequestData(reqVo);
		// The active ranking button can't be tapped again; the other one is re-enabled.
		ranking_load.setClickable(false);
		ranking_look.setClickable(true);
	}
	
	/**
	 * 获取观看最多的视频
	 */
	public void onWatchMost() {
		loadUrl="RankWatch/findRankWatchMovies";
		if(requestMap.get("oneSortId") != null){
			requestMap.clear();
		}
		requestMap.put("oneSortId", currentOnesort);
		reqVo.requestDataMap=requestMap;
		reqVo.requestUrl=loadUrl;
		MobclickAgent.onEvent(activity, "Sort_mostWatching_clickedCount");
		pull.RequestData(reqVo);
		ranking_look.setClickable(false);
		ranking_load.setClickable(true);
	}
	
	
	@Override
	public void disposeData(PageVo<MovieVo> pageVo) {
		
	}
	@Override
	public void disposeData(List<MovieVo> list) {
		disposeDataForGrid(list);
	}
	
	private void disposeDataForGrid(List<MovieVo> list) {
		// Called first so the refresh header stops even when the list is null.
		pull_refresh_grid.onRefreshComplete();
		if(list == null && activity.isFinishing()){
			return;
		}
		if(list == null){
			return;
		}
		int size = list.size();
		// A new adapter replaces the whole grid each time; results are never appended.
		AppGridAdapter adapter = new AppGridAdapter(activity, list,pull_refresh_grid);
		pull_refresh_grid.setAdapter(adapter);
	}
	

	/**
	 * Repeats the current ranking request for the current sort; it needs LoadData to have built
	 * reqVo and pull first.
	 */
	public void pullByGridView() {
		if(requestMap.get("oneSortId") != null){
			requestMap.clear();
		}
		requestMap.put("oneSortId", currentOnesort);
		reqVo.requestDataMap=requestMap;
		reqVo.requestUrl=loadUrl;
		pull.RequestData(reqVo);
	}
	
}
