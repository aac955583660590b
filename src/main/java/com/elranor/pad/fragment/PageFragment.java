/*
 * Shows one top-level category in a pull-to-refresh grid and passes nearly all data work to a
 * PageLogic. onCreateView binds the views, wires the listeners, then builds the PageLogic from the
 * grid, the inflater and the app's private preferences. Grid events (pulling down, reaching the
 * last item, tapping an item) are forwarded to that logic. LoadPageData only does its work once
 * the view exists, because logic is null before that. It also builds the second-level popup a
 * single time; the filter button later opens that popup, and the release/show buttons swap their
 * images and notify the logic.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.elranor.pad.R;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.logic.PageLogic;
import com.elranor.pad.logic.ShowSecondPopw;
import com.elranor.pad.util.CommonUtil;

/**
 * 一级分类页面
 */
public class PageFragment extends Fragment implements View.OnClickListener{
	private PageLogic logic;

	private PullToRefreshGridView pull_refresh_grid;

	private SharedPreferences settings;
	/**
	 * Shared loader singleton; onResume hands it to the grid's scroll listener.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private FragmentActivity activity;
	private LinearLayout loading_bottom;
	private ShowSecondPopw secondPop;
	/**
	 * Kept so showSelectPopw can pass its sort id to the popup.
	 */
	private OneSortVo CurOneSortVo;
	private ImageView onesort_button_screen;
	private RelativeLayout onesort_select_search;
	private ImageView shop_button_release;
	private ImageView shop_button_show;
	/**
	 * 根据一级分类，调出父容器activity
	 *
	 */
	public interface pageInterface{
	}

	public PageFragment() {
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_page, container,false);

		// Views must be bound before listeners attach to them, and initData needs the bound grid
		// and loading view to build PageLogic.
		findViewById(rootView);
		setListener();
		initData(inflater);

		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-attached on every resume; with these flags the image loader pauses only while the
		// grid is flung, not during a normal scroll.
		pull_refresh_grid.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	}

	private void initData(LayoutInflater inflater) {
		activity = getActivity();
		settings = activity.getSharedPreferences("ElranorAndroidUserPreferences_pad",activity.MODE_PRIVATE);
		logic = new PageLogic(activity, settings, pull_refresh_grid,inflater);
		//这么设置 是为 logic 刷新 loadingview
		logic.setLoading_bottom(loading_bottom);
	}

	private void findViewById(View rootView) {
		pull_refresh_grid = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);
		loading_bottom=(LinearLayout)rootView.findViewById(R.id.loading_bottom);
		onesort_button_screen = (ImageView)rootView.findViewById(R.id.onesort_button_screen);
		onesort_select_search = (RelativeLayout) rootView.findViewById(R.id.onesort_select_search);
		shop_button_release = (ImageView) rootView.findViewById(R.id.shop_button_release);
		shop_button_show = (ImageView) rootView.findViewById(R.id.shop_button_show);
	}
	/**
	 * 隐藏顶部的搜索框
	 */
	public void hintSelect(){
		onesort_select_search.setVisibility(View.GONE);
	}
	/**
	 * 显示顶部的搜索框
	 */
	public void showSelect(){
		onesort_select_search.setVisibility(View.VISIBLE);
	}
	
	private void setListener() {
		shop_button_show.setOnClickListener(this);
		shop_button_release.setOnClickListener(this);
		onesort_button_screen.setOnClickListener(this);
		pull_refresh_grid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				logic.requestDataByPullUp();
			}
		});
		pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				logic.requestDataByPullDown();
			}
		});
		pull_refresh_grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				logic.onItemClick(position);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Stores the sort before any check, so a call made before the view exists keeps the sort, but
	 * nothing is loaded and no popup is built until a later call finds logic set.
	 */
	public void LoadPageData(OneSortVo oneSortVo) {
		this.CurOneSortVo = oneSortVo;
		if(logic==null){
			CommonUtil.log(PageFragment.class, "logic = "+logic);
			return;
		}
		if(oneSortVo==null){
			CommonUtil.log(PageFragment.class, "oneSortVo = "+oneSortVo);
			return;
		}
		logic.onesortToLoad(oneSortVo);
		// Built on the first successful call and then reused; later sorts reach it only through
		// the id passed in showSelectPopw.
		if(secondPop==null){
			secondPop = new ShowSecondPopw(activity,logic);
		}
	}

	/**
	 * Does nothing until LoadPageData has stored a sort and built secondPop.
	 */
	public void showSelectPopw(View main_pad_top, View main_pad_background) {
		if(secondPop==null || CurOneSortVo==null){
			return;
		}
		// Called from onClick with a null background view.
		secondPop.init(CurOneSortVo.getSortId(),main_pad_top, main_pad_background);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_button_release:
			// Both buttons are reset to their selector images first, then the tapped one gets its
			// selected image, so only one looks active at a time.
			shop_button_release.setImageResource(R.drawable.shop_release_selecter);
			shop_button_show.setImageResource(R.drawable.shop_show_selecter);

			shop_button_release.setImageResource(R.drawable.movie_button_release_select);

			logic.onRelease();
			break;
		case R.id.shop_button_show:
			shop_button_release.setImageResource(R.drawable.shop_release_selecter);
			shop_button_show.setImageResource(R.drawable.shop_show_selecter);

			shop_button_show.setImageResource(R.drawable.movie_button_show_select);
			logic.onShow();
			break;
		case R.id.onesort_button_screen:
			showSelectPopw(onesort_select_search, null);
			break;
		default:
			break;
		}
	}


}
