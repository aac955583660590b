/*
 * Builds a filter popup for a shop page with four horizontal choice rows (second-level category,
 * area, year, quality) and shows it as a drop-down beside an anchor view. The constructor starts a
 * silent background fetch that fills selectMap with category and area lists keyed by first-level
 * sort id. init either fetches again with a progress dialog and is replayed by the task when data
 * arrives, or rebuilds the rows for a new sort id, or restores the saved choices for the same one.
 * A click on a new item updates that row's adapter, then requestSelectData copies all four choices
 * into curState and builds the parameter array handed to PageLogic.setFilterParams.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elranor.pad.R;
import com.elranor.pad.adapter.PopAeraAdapter;
import com.elranor.pad.adapter.PopQualityAdapter;
import com.elranor.pad.adapter.PopSecondSortAdapter;
import com.elranor.pad.adapter.PopYearAdapter;
import com.elranor.pad.domain.ItemAreaVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.domain.SecondSortVo;
import com.elranor.pad.parser.ShopSecondParser;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.NetUtil;
import com.elranor.pad.view.CustomProgressDialog;
import com.elranor.pad.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowSecondPopw {
	private Activity activity;
	private RelativeLayout popView;
	private HorizontalListView list_classcify;
	private HorizontalListView list_location;
	private HorizontalListView list_quality;
	private HorizontalListView list_year;
	
	private LinearLayout shop_classcify;
	private LinearLayout shop_location;
	private ImageView shop_body_front_list_classcify_line;
	private ImageView shop_body_front_list_location_line;
	private PopYearAdapter year_adapter;
	private PopQualityAdapter quality_adapter;
	private PopAeraAdapter location_adapter;
	private PopSecondSortAdapter classcify_adapter;
	private View shop_body_front_list_background;
	private PopupWindow pop_select;
	private PageLogic logic;
	private boolean isShowProgress;
//	默认选中不限的状态
	private String[] curState={"","不限","","不限"};
	/**
	 * Each entry after the first is "later~earlier" and is split on "~" in requestSelectData; year
	 * row positions index straight into this array, so its order must match the adapter built from
	 * it.
	 */
	private String[] years={"不限","2013~2013","2012~2012","2011~2000","1999~1990","1989~1980","1979~1970","1969~1900"};
	private String[] qualities={"不限","普清","标清","高清"};
	private ArrayList<ItemAreaVo> itemAreaList;
	
	private ArrayList<SecondSortVo> secondSortList;
	private String CurOnesortId="";
	/**
	 * Set by the background task from NetUtil.post and null until then; init reads key
	 * onesortId+"secondSort" or onesortId+"itemArea", then looks up onesortId again inside that
	 * inner map to get the list.
	 */
	private HashMap<String, Map> selectMap;
	/**
	 * Sort id that init was called with while selectMap was still null, so onPostExecute can
	 * replay init with it.
	 */
	private String onesortIdTemp;
	private View viewByShowPosition;
	public ShowSecondPopw(Activity activity,PageLogic logic) {
		this.activity=activity;
		this.logic=logic;
		LayoutInflater inflater = LayoutInflater.from(activity);
		popView =(RelativeLayout) inflater.inflate(R.layout.pop_shop, null,false);
		
		list_classcify = (HorizontalListView)popView.findViewById(R.id.list_classcify);
		list_location = (HorizontalListView)popView.findViewById(R.id.list_location);
		list_quality = (HorizontalListView)popView.findViewById(R.id.list_quality);
		list_year = (HorizontalListView)popView.findViewById(R.id.list_year);
		
		shop_classcify = (LinearLayout)popView.findViewById(R.id.shop_body_front_list_classcify);
		shop_location=(LinearLayout)popView.findViewById(R.id.shop_body_front_list_location);
		shop_body_front_list_classcify_line=(ImageView)popView.findViewById(R.id.shop_body_front_list_classcify_line);
		shop_body_front_list_location_line=(ImageView)popView.findViewById(R.id.shop_body_front_list_location_line);
		
		list_classcify = (HorizontalListView)popView.findViewById(R.id.list_classcify);
		list_location = (HorizontalListView)popView.findViewById(R.id.list_location);
		list_quality = (HorizontalListView)popView.findViewById(R.id.list_quality);
		list_year = (HorizontalListView)popView.findViewById(R.id.list_year);
		
		// Listeners read the adapters only on click, so they can be attached before init creates
		// any adapter.
		setListener();
		
		// Prefetch without a dialog; onesortIdTemp is still null here, so a successful result does
		// not open the popup.
		requestSecondSort(false);
	}
//	请求二级分类的数据
	private void requestSecondSort(boolean showProgress) {
		// Must be set before execute, because the task's onPreExecute reads it to decide whether
		// to show the dialog.
		isShowProgress=showProgress;
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences settings = activity.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		String groupCode = settings.getString("groupCode", "");
		map.put("groupCode", groupCode);
		RequestVo reqVo = new RequestVo();
		reqVo.jsonParser = new ShopSecondParser(activity, new Handler());
		reqVo.context = activity;
		reqVo.requestUrl="Category/findCategory";
		reqVo.requestDataMap=map;
		// doInBackground runs on a worker thread and assigns selectMap there; onPostExecute then
		// runs on the UI thread.
		new GetSecondSortTask().execute(reqVo);
	}

	public void init(String onesortId,View pad_top,View pad_background){
		shop_body_front_list_background = pad_background;
		viewByShowPosition =pad_top ;
		// Without data, the anchors are stored first so the replayed init from onPostExecute still
		// has them, and the popup only appears after the fetch succeeds.
		if(selectMap==null){
			onesortIdTemp=onesortId;
			requestSecondSort(true);
		}else{
			if (!onesortId.equals(CurOnesortId)) {
				// The lists are the objects cached in selectMap, so clearCurState must strip the
				// placeholder added on the last visit; otherwise [A,B] would grow to [不限,不限,A,B]
				// on a return visit instead of [不限,A,B].
				clearCurState();
//				设置默认品质
				quality_adapter = new PopQualityAdapter(activity, qualities);
				list_quality.setAdapter(quality_adapter);
//				设置默认年份
				year_adapter = new PopYearAdapter(activity, years);
				list_year.setAdapter(year_adapter);
				
				secondSortList = (ArrayList<SecondSortVo>) selectMap.get(onesortId+"secondSort").get(onesortId);
				itemAreaList =(ArrayList<ItemAreaVo>) selectMap.get(onesortId+"itemArea").get(onesortId);
				
				CommonUtil.log(ShowSecondPopw.class, "secondSortList="+onesortId+secondSortList);
				if (secondSortList.size() != 0) {
					// Placeholder with an empty id at position 0 keeps click positions aligned
					// with adapter rows and makes picking it send "" as the category filter.
					SecondSortVo vo = new  SecondSortVo("", "不限");
					secondSortList.add(0, vo);
					CommonUtil.log(ShowSecondPopw.class, "secondSortList="+secondSortList);
					classcify_adapter = new PopSecondSortAdapter(activity, secondSortList);
					list_classcify.setAdapter(classcify_adapter);
					shop_classcify.setVisibility(View.VISIBLE);
					shop_body_front_list_classcify_line.setVisibility(View.VISIBLE);
				} else {
					// The hidden row still gets an adapter, so its choice is "" and not the last category's.
					classcify_adapter = new PopSecondSortAdapter(activity, secondSortList);
					shop_classcify.setVisibility(View.GONE);
					shop_body_front_list_classcify_line.setVisibility(View.GONE);
				}

				CommonUtil.log(ShowSecondPopw.class, "itemAreaList="+itemAreaList);
				if (itemAreaList.size() != 0) {
					ItemAreaVo vo = new ItemAreaVo("", "不限");
					itemAreaList.add(0, vo);
					CommonUtil.log(ShowSecondPopw.class, "itemAreaList="+itemAreaList);
					location_adapter = new PopAeraAdapter(activity, itemAreaList);
					list_location.setAdapter(location_adapter);
					shop_location.setVisibility(View.VISIBLE);

					shop_body_front_list_location_line.setVisibility(View.VISIBLE);
				} else {
					location_adapter = new PopAeraAdapter(activity, itemAreaList);
					shop_location.setVisibility(View.GONE);
					shop_body_front_list_location_line.setVisibility(View.GONE);
				}

				// Recording the id sends the next init for the same sort into the restore branch
				// below.
				CurOnesortId =onesortId;
			}else{
				// Same sort id: the adapters are kept and the choices saved in curState are put
				// back, with null checks covering adapters not yet created.
				if(classcify_adapter!=null){
					classcify_adapter.setCurSecondSortId(curState[0]);
				}
//				设置默认年份
				if(year_adapter!=null){
					year_adapter.setCurYear(curState[1]);
				}
//				设置默认区域
				if(location_adapter!=null){
					location_adapter.setCurAreaId(curState[2]);
				}
				if(quality_adapter!=null){
					quality_adapter.setCurQuality(curState[3]);
				}
			}
			showPopW();
		}
	}
/**
 * 显示选择框
 */
	
	private void showPopW() {
		// Created once; its width comes from the anchor at first show and is not updated on later
		// shows.
		if (pop_select == null) {
			pop_select = new PopupWindow(popView,
					viewByShowPosition.getWidth(), LayoutParams.WRAP_CONTENT, true);
			pop_select.setAnimationStyle(R.style.PopupAnimation_shop);
			// A background drawable lets the focusable popup close on outside touches and the back
			// key.
			pop_select.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop_select.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Hides the backdrop view that showPopW made visible, whatever way the popup
					// is closed.
					if (shop_body_front_list_background != null) {
						shop_body_front_list_background
								.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		// The x offset of one anchor width puts the popup below the anchor and to its right.
		pop_select.showAsDropDown(viewByShowPosition, viewByShowPosition.getWidth(), 0);
		if (shop_body_front_list_background != null) {
			shop_body_front_list_background.setVisibility(View.VISIBLE);
		}
	}
	/*
	 * 清楚缓存数据
	 */
	public void clearCurState(){
		// Removes index 0 only from a non-empty list, which is exactly when init added the
		// placeholder; the field is then nulled while the stripped list stays cached in selectMap.
		if (itemAreaList != null && !itemAreaList.isEmpty()) {
			itemAreaList.remove(0);
			 itemAreaList=null;
		}

		if (secondSortList != null && !secondSortList.isEmpty()) {
			secondSortList.remove(0);
			secondSortList=null;
		}	
		// Clearing the id makes the next init take the rebuild branch even for the same sort id.
		CurOnesortId = "";
		curState[0] = "";
		curState[1] = "不限";
		curState[2] = "";
		curState[3] = "不限";
	}
	

	
/**
 * 构造请求其他页面需要用到的参数
 */
	
	private String[] requestSelectData(){
		// All four adapters must exist; the rebuild branch of init creates them, even for hidden
		// rows.
		String curSecondSortId = classcify_adapter.getCurSecondSortId();
		String curYear = year_adapter.getCurYear();
		String curAreaId = location_adapter.getCurAreaId();
		String curQuality = quality_adapter.getCurQuality();
//		更新curState缓存数据
		  curState[0]=curSecondSortId;
		  curState[1]=curYear;
		  curState[2]=curAreaId;
		  curState[3]=curQuality;
		// Slot 0 sort id, 1 and 2 the year bounds, 3 area id, 4 quality code.
		String[] filterParams=new String[5];
//		将id放到第一个位置
		  filterParams[0] = curSecondSortId;
		  if(curYear.equals("不限")){
			  filterParams[1] = "";
			  filterParams[2] = "";
		  }else{
			  // A year range "2011~2000" gives filterParams[1]="2000" and filterParams[2]="2011", so the
			  // later year goes second.
			  String[] split = curYear.split("~");
			  filterParams[1] = split[1];
			  filterParams[2] = split[0];
		  }
		  filterParams[3] = curAreaId;
		  // Maps 高清 to "0", 标清 to "1", 普清 to "2" and 不限 to ""; any other text leaves slot 4 null.
		  if(curQuality.equals("不限")){
			  filterParams[4]="";
		  }else if(curQuality.equals("高清")){
			  filterParams[4]="0";
		  }else if(curQuality.equals("标清")){
			  filterParams[4]="1";
		  }else if(curQuality.equals("普清")){
			  filterParams[4]="2";
		  }
	return filterParams;
	}
	/**
	 * 设置二级选项的监听
	 */
	private void setListener() {
		//ListView ---分类监听
		list_classcify.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position indexes secondSortList including the placeholder, matching the adapter;
				// clicking the already-chosen item sends nothing.
				if (!secondSortList.get(position).getSortId().equals(classcify_adapter.getCurSecondSortId())) {
					classcify_adapter.setCurSecondSortId(secondSortList.get(position).getSortId());
					String[] filterParams = requestSelectData();
					if(filterParams!=null){
						logic.setFilterParams(filterParams);
					}
				}
			}
		});
		//ListView ---区产监听
		list_location.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Same pattern as the category row, comparing area ids.
				if (!itemAreaList.get(position).getAreaId().equals(location_adapter.getCurAreaId())) {
					location_adapter.setCurAreaId(itemAreaList.get(position).getAreaId());	
					String[] filterParams = requestSelectData();
					if(filterParams!=null){
						logic.setFilterParams(filterParams);
					}
				}
			}
		});
		//ListView ---年份监听
		list_year.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares year text against the adapter's current choice, so only a new range
				// triggers a filter update.
				if (!years[position].equals(year_adapter.getCurYear())) {
					year_adapter.setCurYear(years[position]);
					String[] filterParams = requestSelectData();
					if(filterParams!=null){
						logic.setFilterParams(filterParams);
					}
				}
			}
		});
		//ListView ---画质级别监听
		list_quality.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Quality texts are compared as shown in the row; requestSelectData converts them
				// to codes.
				if (!qualities[position].equals(quality_adapter.getCurQuality())) {
					quality_adapter.setCurQuality(qualities[position]);
					String[] filterParams = requestSelectData();
					logic.setFilterParams(filterParams);
				}
			}
		});
		
	}
	//图片颜色处理
		private void changeLight(ImageView imageview, int brightness) {
			// Adds brightness to red and green only, leaving blue and alpha alone: with brightness
			// 30 a pixel (100,100,100) becomes (130,130,100).
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
					brightness, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
/**
 * 内部类实现获取二级分类数据
 */
		class GetSecondSortTask extends AsyncTask<RequestVo, Void, Integer> {
			private CustomProgressDialog showProgressDialog;

			@Override
			protected void onPreExecute() {
				// The dialog is always created and dismissed, but only shown when isShowProgress
				// is true.
				showProgressDialog = CommonUtil.showProgressDialog(activity,
						"加载中...");
				if(isShowProgress){
					showProgressDialog.show();
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer result) {
				showProgressDialog.dismiss();

				switch (result) {
				case Constant.NETERRORFORDATA:
					CommonUtil.showInfoDialogNoNetwork(activity, null, null);
					break;
				case Constant.SUCCESSFORDATA:
//					如果数据已经请求到了，那么直接显示，否则提示用户请求超时
					if(selectMap == null){
						CommonUtil.showToast(activity, "请求超时，请重试！", Toast.LENGTH_SHORT);
					}else{
						// Only a request started from init has set onesortIdTemp, so the
						// constructor's prefetch never opens the popup.
						if(onesortIdTemp!=null){
							init(onesortIdTemp,viewByShowPosition,shop_body_front_list_background);
						}
					}
					break;
				case Constant.SERVERERRORFORDATA:
					CommonUtil.showToast(activity, "无法连接服务器，请稍后再试",
							Toast.LENGTH_SHORT);

					break;

				}
				super.onPostExecute(result);
			}

			@Override
			protected Integer doInBackground(RequestVo... params) {

				Integer result;
				try {
					// No network gives NETERRORFORDATA without a request; any exception from the
					// post, including a failed cast, gives SERVERERRORFORDATA.
					if (NetUtil.hasNetwork(activity)) {
						selectMap=(HashMap<String, Map>) NetUtil.post(params[0],
								15000);
						result = Constant.SUCCESSFORDATA;

					} else {
						result = Constant.NETERRORFORDATA;
					}

				} catch (Exception e) {
					result = Constant.SERVERERRORFORDATA;
				}
				return result;
			}

		}
	
}
