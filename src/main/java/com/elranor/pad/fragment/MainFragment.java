/*
 * Shows the home page: a pull-to-refresh list with a gallery header that slides by itself and a
 * grid built from one FirstPageVo. requestData builds a RequestVo with the user's systemId and
 * groupCode taken from shared preferences, and GetDataFromServer posts it in the background and
 * hands the parsed page to fillView. fillView saves the page in the fragment, the activity and the
 * application, adds the gallery header once per created view and replaces the grid adapter. When
 * the fragment is resumed or shown again, it reads two application flags: it redraws from the
 * cached page or fetches it again, and then clears both flags.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elranor.pad.R;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.adapter.GalleryAdapter;
import com.elranor.pad.adapter.MainGridAdapter;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.BannelVo;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.logic.OpenMovieDetailActivity;
import com.elranor.pad.parser.HomeParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;
import com.elranor.pad.view.MyGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFragment extends Fragment {

	private PullToRefreshListView listView;
	private FirstPageVo firstPageVo;
	private HomeActivity activity;
	private GetDataFromServer getDataFromServer;
	private RequestVo reqVo;
	private SharedPreferences settings;
	/**
	 * The gallery header is added only on the first fillView with data after each onCreateView.
	 * Later loads replace only the grid adapter.
	 */
	private boolean addHeader = true;
	private List<BannelVo> bannelVos;
	private MyGallery gallery;
	private View view;
	/**
	 * Stops startAutoSlide from starting the gallery more than once after each onCreateView.
	 * onResume and onHiddenChanged call gallery.startAutoSlide directly.
	 */
	private boolean isFirst=true;

	@Override
	public void onAttach(Activity activity) {
		this.activity = (HomeActivity) activity;
		CommonUtil.log(MainFragment.class, "MainFragment      onAttach");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommonUtil.log(MainFragment.class, "MainFragment      onCreateView");
		isFirst=true;
		addHeader = true;
		listView = (PullToRefreshListView) inflater.inflate(
				R.layout.fragment_main, container, false);
		// The gallery header is inflated separately here and added to the list only in fillView.
		view = inflater.inflate(R.layout.item_home_gallery, null, false);
		gallery = (MyGallery) view.findViewById(R.id.home_gallery);
		setListener();
		return listView;
	}

	private void setListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			/* 默认下拉刷新事件 */
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDataFromServer = new GetDataFromServer();
				// A pull to refresh reuses the RequestVo that requestData built last, so it
				// depends on onActivityCreated having already run requestData.
				getDataFromServer.execute(reqVo);
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is wrapped by the list size, so with 4 banners, position 6 opens
				// banner 2.
				OpenMovieDetailActivity
						.OpenBannel(activity,
								bannelVos.get(position % bannelVos.size()));
			}
		});

	}

	@Override
	public void onPause() {
		stopAutoSlide();
		super.onPause();
	}

	public void startAutoSlide() {
		if(isFirst){
		     gallery.startAutoSlide();
		     isFirst=false;
	    }
	}
	
	public void stopAutoSlide(){
		 gallery.stopAutoSlide();
	}

	@Override
	public void onResume() {
		boolean isHidden = isHidden();
		if (!isHidden) {
			ElranorApplication_Pad app = ElranorApplication_Pad.getInstance();
			boolean isUpdateHome = app.isUpdateHome();
			boolean isUpdateHomeByS = app.isUpdateHomeByS();
			// A cached redraw takes priority over a fresh request if both flags are set. Both
			// flags are cleared either way.
			if (isUpdateHome) {
				fillView(firstPageVo);
			} else if (isUpdateHomeByS) {
				requestData();
			}
			app.setUpdateHome(false);
			app.setUpdateHomeByS(false);
			gallery.startAutoSlide();
		}
		CommonUtil.log(MainFragment.class, "onResume   ");
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		CommonUtil.log(MainFragment.class, "onHiddenChanged   " + hidden);
		if (hidden) {
			gallery.stopAutoSlide();
		} else {
			ElranorApplication_Pad app = ElranorApplication_Pad.getInstance();
			boolean isUpdateHome = app.isUpdateHome();
			boolean isUpdateHomeByS = app.isUpdateHomeByS();
			if (isUpdateHome) {
				fillView(firstPageVo);
			} else if (isUpdateHomeByS) {
				requestData();
			}
			app.setUpdateHome(false);
			app.setUpdateHomeByS(false);
			gallery.startAutoSlide();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		gallery.stopAutoSlide();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CommonUtil.log(MainFragment.class, "MainFragment      onCreateView");
		// settings has to be set before requestData, which reads systemId and groupCode from it. A
		// missing key becomes "".
		settings = this.activity.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		requestData();
		super.onActivityCreated(savedInstanceState);
	}

	private void requestData() {
		reqVo = new RequestVo();
		reqVo.context = activity;
		reqVo.requestUrl = "FirstPage/findFirstPageVo";
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("userSystemId", settings.getString("systemId", ""));
		CommonUtil.log(HomeActivity.class,
				"systemId     " + settings.getString("systemId", ""));
		dataMap.put("groupCode", settings.getString("groupCode", ""));
		reqVo.requestDataMap = dataMap;
		reqVo.jsonParser = new HomeParser(activity, new Handler());
		getDataFromServer = new GetDataFromServer();
		getDataFromServer.execute(reqVo);
	}

	public void fillView(final FirstPageVo pageVo) {
		firstPageVo = pageVo;
		activity.setFirstPageVo(pageVo);
		// A null page is still stored in the fragment and the activity, but the views are left
		// unchanged.
		if (pageVo != null) {
			List<MovieVo> usrLikeMovieVos = firstPageVo.getUsrLikeMovieVos();
			List<OneSortVo> oneSortVos = firstPageVo.getOneSortVos();
			ElranorApplication_Pad app = ElranorApplication_Pad.getInstance();
			app.setLikeList(usrLikeMovieVos);
			app.setOneSortVos((ArrayList<OneSortVo>) oneSortVos);
			if (addHeader) {
				bannelVos = pageVo.getBannelVos();
				GalleryAdapter gAdapter = new GalleryAdapter(activity,
						bannelVos);
				gallery.setAdapter(gAdapter);
				// Starts the gallery at item 2 instead of 0.
				gallery.setSelection(2);
				startAutoSlide();
				listView.getRefreshableView().addHeaderView(view);
				// Later loads leave the header and banner list alone and only swap in a new grid
				// adapter.
				addHeader = false;
			}

			MainGridAdapter adapter = new MainGridAdapter(activity, pageVo);
			// The grid adapter is wrapped with no header or footer lists.
			HeaderViewListAdapter adapterWrap = new HeaderViewListAdapter(null,
					null, adapter);
			listView.setAdapter(adapterWrap);
		}
	}

	public class GetDataFromServer extends
			AsyncTask<RequestVo, Void, Integer> {

		private CustomProgressDialog showProgressDialog;
		private FirstPageVo pageVo;

		@Override
		protected Integer doInBackground(RequestVo... params) {
			// Network problems and errors give status codes instead of exceptions: no network
			// gives NETERRORFORDATA, and any exception from the post or the cast gives
			// SERVERERRORFORDATA.
			Integer resultInteger = null;
			try {
				boolean hasNetwork = NetUtil.hasNetwork(activity);
				if (hasNetwork) {
					pageVo = (FirstPageVo) NetUtil.post(params[0], 15 * 1000);
					resultInteger = Constant.SUCCESSFORDATA;
				} else {
					resultInteger = Constant.NETERRORFORDATA;
				}
			} catch (Exception e) {
				resultInteger = Constant.SERVERERRORFORDATA;
			}
			return resultInteger;
		}

		@Override
		protected void onPreExecute() {
			/* 显示加载对话框 */
			this.showProgressDialog = CommonUtil.showProgressDialog(activity,
					"加载中...");
			// Dismissing the dialog cancels this task and ends the refresh indicator. The dismiss in
			// onPostExecute also reaches here after the task has finished.
			showProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetDataFromServer.this.cancel(true);
					listView.onRefreshComplete();
				}
			});
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			showProgressDialog.dismiss();
			listView.onRefreshComplete();

			// For SUCCESSFORDATA, the page parsed in the background is handed to fillView; the
			// other results show a dialog or a long toast, and the list stays as it was.
			switch (result) {
			case Constant.NETERRORFORDATA:
				CommonUtil.showInfoDialogNoNetwork(activity, null, null);
				break;
			case Constant.SUCCESSFORDATA:
				fillView(pageVo);
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(activity, "无法连接服务器，请稍后再试",
						Toast.LENGTH_LONG);
				break;
			}
			super.onPostExecute(result);
		}
	}

}
