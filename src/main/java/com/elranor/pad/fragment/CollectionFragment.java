/*
 * Shows the user's favorite movies in a pull-to-refresh grid, 21 per page, and lets the user
 * select some and remove them. processLogic or a pull-down requests page 0 through
 * RequestDataByPull, a pull-up requests the next page, and each result comes back in disposeData,
 * which replaces or extends toAdapterPageItems and builds the adapter when page 0 arrives. A long
 * press or the adjust button switches to delete mode (isDetails false), which turns pulling off;
 * the delete button sends the selected content ids in DeleteTask, which on success drops them
 * locally and moves pageNum back. Every request sends the user id read from shared preferences in
 * onActivityCreated, so that step must run before any request.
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
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elranor.pad.R;
import com.elranor.pad.adapter.CollectionGridAdapter;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.logic.RequestDataByPull;
import com.elranor.pad.parser.MovieDetailCollectParser;
import com.elranor.pad.parser.ShopMovieDisplay;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 我的收藏的Fragment */
public class CollectionFragment extends Fragment implements View.OnClickListener ,RequestDataByPull.RequestDataCallBack<MovieVo> {

	/**
	 * pageNo and totalPage are overwritten from each PageVo received; pageSize is set to 21 before
	 * every request and is also used to line up load-more pages after a deletion.
	 */
	private Integer pageNo;
	private Integer pageSize;
	private Integer totalPage;
	private Integer totalResult;
	// 判断数据是否进入最后一页
	private boolean isLast;
	// 用于保存需要展示的所有节目
	private ArrayList<MovieVo> toAdapterPageItems = new ArrayList<MovieVo>();
	// 用于保存需要删除的节目
	private ArrayList<MovieVo> deletePageItems;
	private FragmentActivity activity;
	/**
	 * The page a load-more will ask for next. It is set to pageNo + 1 when a non-empty page
	 * arrives and recomputed after a deletion.
	 */
	private int pageNum = 0;
	private PullToRefreshGridView collection_refresh_grid;
	private ImageView collection_null_image;
	private TextView collection_adjust;
	/**
	 * True while browsing. False in delete mode, where both pull gestures only stop the refresh
	 * animation and request nothing.
	 */
	private boolean isDetails = true;
	public boolean isLoadData = false;

	private CollectionGridAdapter collectionGridAdapter;
	
	private DeleteTask deleteTask;
	
	private RequestDataByPull<MovieVo> pull;
	
	private TextView collection_delete;
	private TextView collection_cancel;
	private boolean isAll = false;
	
	private LinearLayout collection_cancel_delete_frame;
	// 储存用户标识
	private SharedPreferences settings;
	protected boolean isPull;
	/**
	 * Static, so it is shared by every instance. Any arriving page clears it, and onHiddenChanged
	 * reloads only while it is true.
	 */
	public static boolean isChange = true;
	
	/**
	 * It is never reassigned in this class, so every guarded adapter call runs.
	 */
	private boolean isPostMode = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public boolean isDetails() {
		return isDetails;
	}

	public void setDetails(boolean isDetails) {
		this.isDetails = isDetails;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_collection, container, false);
		activity = getActivity();
		findViewById(view);
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The preferences must be loaded before processLogic because each request reads systemId
		// from them; a missing value is sent as an empty string.
		settings=activity.getSharedPreferences("ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		processLogic();
	}

	private void findViewById(View view) {
		collection_null_image = (ImageView) view.findViewById(R.id.collection_null_image);
		collection_delete = (TextView) view.findViewById(R.id.collection_delete);
		collection_cancel_delete_frame = (LinearLayout) view.findViewById(R.id.collection_cancel_delete_frame);
        collection_cancel = (TextView) view.findViewById(R.id.collection_cancel);
        collection_adjust = (TextView)view.findViewById(R.id.collection_adjust);
		collection_refresh_grid = (PullToRefreshGridView) view.findViewById(R.id.collection_refresh_grid);
	} 

	protected void setListener() {
		collection_delete.setOnClickListener(this);
		collection_adjust.setOnClickListener(this);
		collection_cancel.setOnClickListener(this);
		collection_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (isDetails) {
					isPull = true;
					processLogicByPull();
				} else {
					collection_refresh_grid.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (isDetails) {
					// Once the last page is known, a pull-up sends no request and only ends the
					// spinner.
					if (isLast) {
						collection_refresh_grid.onRefreshComplete();
					} else {
						isPull = false;
						processLogicByPull();
					}
				} else {
					collection_refresh_grid.onRefreshComplete();
				}
			}
		});
		collection_refresh_grid.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				goIntoDeleteMode();
				return false;
			}
		});
	}
	/**
	 * Pull-down resets the counter and requests page 0. Pull-up requests the current counter, which
	 * moves past a page only once its items arrive. For example, after a refresh pageNum is 1, so
	 * the first load-more asks for page 1, and pageNum is 2 once page 1 is shown.
	 */
	private void processLogicByPull() {
		// 如果isPull为true则说明当前是刷新操作，反之则说明当前是上拉加载操作。
		if (isPull) {
			// 当前是刷新操作，则当前需要请求的操作为：0
			pageNum = 0;
			// 设置当前需要请求数据为第几页：0
			pageNo = pageNum++;
		} else {
			// 当前是加载更多的操作，请求第pageNum页，数据到达后pageNum加一
			pageNo = pageNum;
		}
		pageSize = 21;
		totalPage = 0;
		RequestVo reqVo = new RequestVo();
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("userSystemId", settings.getString("systemId",""));
		map.put("pageNo", pageNo.toString());
		map.put("pageSize", pageSize.toString());
		map.put("totalPage", totalPage.toString());
		reqVo.requestDataMap=map;
		reqVo.context = activity;
		reqVo.requestUrl = "/Favorites/findUserFavoritesMovies";
		// A new RequestDataByPull is created for each request, with this fragment as the callback,
		// so the response is delivered to disposeData.
		reqVo.jsonParser = new ShopMovieDisplay(activity, new Handler());
		pull = new RequestDataByPull<MovieVo>(activity, null, collection_refresh_grid, this);
		pull.RequestData(reqVo);
	}

	public void processLogic() {
		isPull = true;
		processLogicByPull();
	}
	
	private void goIntoDeleteMode() {
		// With nothing loaded there is nothing to delete, so only a hint is shown and delete mode
		// is not entered.
		if (toAdapterPageItems!=null&&toAdapterPageItems.size() == 0) {
			CommonUtil.showToast(activity, "您还没有收藏节目", Toast.LENGTH_SHORT);
		} else {
			isDetails = false;
			// 改变删除模式下的状态
			collection_adjust.setVisibility(View.GONE);
			collection_cancel_delete_frame.setVisibility(View.VISIBLE);
			if (isPostMode) {
				// The adapter's selection list is kept here so that the delete button and
				// hintDeleteView can work on it; pulling is disabled so the list can't be reloaded
				// while items are being selected.
				deletePageItems = (ArrayList<MovieVo>) collectionGridAdapter.getDeletePageItems();
				collectionGridAdapter.isDelete(true);
				collection_refresh_grid.setMode(PullToRefreshBase.Mode.DISABLED);
				collectionGridAdapter.notifyDataSetChanged();
			}
		}
	}

	public  void hintDeleteView() {
		// deletePageItems must already have been taken from the adapter by goIntoDeleteMode or the
		// delete button.
		deletePageItems.clear();
		isDetails = true;
		if (isPostMode) {
			collectionGridAdapter.isDelete(false);
			// Turns back on both pull directions that goIntoDeleteMode disabled.
			collection_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
			collectionGridAdapter.notifyDataSetChanged();
		}
		isAll = false;
		collection_adjust.setVisibility(View.VISIBLE);
		collection_cancel_delete_frame.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection_cancel:
		    hintDeleteView();
			break;
		// 得到adatper中删除集合
		case R.id.collection_delete:
			deletePageItems = (ArrayList<MovieVo>) collectionGridAdapter.getDeletePageItems();
			int num = deletePageItems.size();
			if (num == 0) {
				CommonUtil.showToast(activity, "请先选择节目", Toast.LENGTH_SHORT);
			}else{
				String url = Constant.COLLECT_REMOVE_MOVIE;
				// Builds the query with userSystemId once, then one contentIds parameter per
				// selected item; two selections give ?userSystemId=U&contentIds=a&contentIds=b.
				StringBuffer sb = new StringBuffer(url);
				sb.append("?userSystemId="+settings.getString("systemId", ""));
				for (int i = 0; i < num; i++) {
					sb.append("&contentIds="+ deletePageItems.get(i).getContentId());
				}
				RequestVo reqVo = new RequestVo();
				reqVo.context = activity;
				reqVo.requestUrl = sb.toString();
				reqVo.jsonParser = new MovieDetailCollectParser(activity, new Handler());
				CommonUtil.log(CollectionFragment.class, sb.toString());
				deleteTask = new DeleteTask();
				deleteTask.execute(reqVo);
			}
			break;
		case R.id.collection_adjust:
			goIntoDeleteMode();
			break;
		default:
			break;
		}
	}

	@Override
	public void disposeData(PageVo<MovieVo> vo) {
		if (isPostMode) {
			disposeDataForGrid(vo);  
		}
	}

	@Override
	public void disposeData(List<MovieVo> item) {}
	// 处理数据的方法
	private void disposeDataForGrid(PageVo<MovieVo> pageVo) {
		// isChange is cleared before the null check, so a failed response also stops the reload
		// the next time the fragment is shown.
		isChange = false;
		collection_refresh_grid.setVisibility(View.VISIBLE);
		// A null page means the request failed; no toast is shown if the activity is already
		// finishing.
		if (pageVo == null && !activity.isFinishing()) {
			CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
		} else if (pageVo != null) {
			totalPage = pageVo.getTotalPage();
			pageNo = pageVo.getPageNo();
			List<MovieVo> pageItems = pageVo.getPageItems();
			int size = pageItems.size();
			CommonUtil.log(CollectionFragment.class, "disposeDataForGrid + pageItems" + pageItems);

			// An empty first page means there are no favorites, so the placeholder image takes the
			// grid's place and paging stops.
			if (size == 0 && pageNo == 0) {
				toAdapterPageItems.clear();
				collection_null_image.setVisibility(View.VISIBLE);
				collection_refresh_grid.setVisibility(View.INVISIBLE);
				isLast = true;
			} else if (size == 0 && pageNo != 0) {

				CommonUtil.showToast(activity, "已经是最后一页了", Toast.LENGTH_SHORT);
				isLast = true;
			} else {
				collection_null_image.setVisibility(View.GONE);
				// For example, receiving page 2 sets pageNum to 3, which the next pull-up
				// requests.
				pageNum = pageNo + 1;
				// 首先进行数据集合存储
				// isPull 为true 则说明是下拉刷新操作
				if (isPull) {
					// A refresh replaces the whole list and allows paging again.
					toAdapterPageItems.clear();
					isLast = false;
					for (int i = 0; i < size; i++) {
						toAdapterPageItems.add(pageItems.get(i));
					}
				} else {
					// 上拉加载更多的数据存储. After a deletion the page starts with items already shown.
					for (int i = toAdapterPageItems.size() - pageNo * pageSize; i < size; i++) {
						toAdapterPageItems.add(pageItems.get(i));
					}
				}
				// 判断当前数据集和适配器的关系
				if (pageNo == 0) {
					// 当前为第一页的数据，不足5个节目时视为最后一页
					if (toAdapterPageItems.size() < 5) {
						isLast = true;
					}
					// 为表格设置新的适配器
					collectionGridAdapter = new CollectionGridAdapter(activity,
							toAdapterPageItems, true);
					// Only page 0 builds a new adapter. Later pages only notify the existing
					// adapter, which must therefore already exist from an earlier page 0.
					collection_refresh_grid.setAdapter(collectionGridAdapter);
				} else {
					collectionGridAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		pageNo = 0;
		CommonUtil.log(CollectionFragment.class, "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		CommonUtil.log(CollectionFragment.class, "onPause");
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// 改变状态，则从新加载
			if (isChange) {
				processLogic();
			}
		}
		CommonUtil.log(CollectionFragment.class, "onHiddenChanged=" + hidden);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		CommonUtil.log(CollectionFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		CommonUtil.log(CollectionFragment.class, "onStop");
		super.onStop();
	}
	/**
	 * Sends the removal request off the main thread and reduces the outcome to one of three
	 * Constant codes for onPostExecute. The code is SUCCESSFORDATA when the post returns,
	 * NETERRORFORDATA when there is no network, and SERVERERRORFORDATA when the post throws.
	 */
	class DeleteTask extends AsyncTask<RequestVo,Void,Integer> {
		
		private String response;
		
		private CustomProgressDialog showProgressDialog;

		@Override
		protected Integer doInBackground(RequestVo... params) {
			int httpCode;
	        try{
	            if(NetUtil.hasNetwork(activity)){
	            	response = (String) NetUtil.post(params[0],6000);
	                httpCode=Constant.SUCCESSFORDATA;
	            }else{
	                httpCode=Constant.NETERRORFORDATA;
	            }
	        }catch(Exception e){
	            httpCode=Constant.SERVERERRORFORDATA;
	        }
			return httpCode;
			
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog = CommonUtil.showProgressDialog(activity, "加载中...");
			showProgressDialog.setCancelable(false);
			
			// Dismissing the dialog cancels this task through the outer deleteTask field. Because
			// the dialog isn't cancelable, this normally happens only through the dismiss call in
			// onPostExecute.
			showProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					deleteTask.cancel(true);
				}
			}); 
			showProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			showProgressDialog.dismiss();
			switch (result) {
			case Constant.SUCCESSFORDATA:
				if (response == null && !activity.isFinishing()) {
					CommonUtil.showToast(activity, "删除失败，请重试！", Toast.LENGTH_SHORT);
					return;
				}
				if (response == null) {
					CommonUtil.showToast(activity, response, Toast.LENGTH_SHORT);
					return;
				}
				// removeAll matches items with MovieVo.equals, so the selected objects must equal
				// entries in the shown list.
				toAdapterPageItems.removeAll(deletePageItems);
				// The server's pages move up by the deleted items, so the next load-more asks again
				// for the page that holds the first item not shown yet.
				pageNum = toAdapterPageItems.size() / pageSize;
				// hintDeleteView clears deletePageItems, so the local removal above has to happen
				// before this call.
				hintDeleteView();
				if (toAdapterPageItems.size() == 0) {
					collection_null_image.setVisibility(View.VISIBLE);
					collection_refresh_grid.setVisibility(View.INVISIBLE);
				}
				if (isPostMode) {
					collectionGridAdapter.notifyDataSetChanged();
				}
				break;
			case Constant.NETERRORFORDATA:
		        CommonUtil.showInfoDialogNoNetwork(activity, null,null);
				
				break;
			case Constant.SERVERERRORFORDATA:
				CommonUtil.showToast(activity,"无法连接服务器，请稍后再试",Toast.LENGTH_LONG);
				break;
			}
			super.onPostExecute(result);
		}
	}
}
