/*
 * Builds the home grid: an optional first row of liked movies, then one row per subscribed
 * category, each row holding its own inner movie grid. The constructor settles the category order
 * once. It takes locally saved ids or the server's subscription ids, keeps only ids that match a
 * known category, and stores their names and ids in two parallel lists. getCount and getView share
 * the empty flag, so row positions shift by one whenever the liked row is present. Each row's
 * height depends on how many movies it holds.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.elranor.pad.domain.UserSubVo;
import com.elranor.pad.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainGridAdapter extends BaseAdapter {

	private Activity activity;
	private List<MovieVo> usrLikeMovieVos;
	private List<OneSortVo> oneSortVos;
	/**
	 * True when the liked-movie list has no items; then no leading row is shown and positions map
	 * straight onto the category lists.
	 */
	private boolean empty;
	private LayoutInflater from;
	private Map<String, List<MovieVo>> usrSubMovieVoMap;
	/**
	 * Number of categories that matched a known category; always equals the sizes of subName and
	 * subVoId.
	 */
	private int size;
	/**
	 * Parallel to subVoId: index i holds the display name for the id at index i.
	 */
	private List<String> subName;
	private List<String> subVoId;
	/**
	 * Full row height in pixels, read from a dimension resource in the constructor.
	 */
	private int height=0;
	private float density;

	public MainGridAdapter(Activity activity, FirstPageVo firstPageVo) {
		this.activity = activity;
		from = LayoutInflater.from(activity);
		this.usrLikeMovieVos = firstPageVo.getUsrLikeMovieVos();
		this.oneSortVos = firstPageVo.getOneSortVos();
		this.empty = usrLikeMovieVos.isEmpty();
		this.usrSubMovieVoMap = firstPageVo.getUsrSubMovieVoMap();

		SharedPreferences sp = activity.getSharedPreferences(
				"ElranorAndroidUserPreferences_pad", Context.MODE_PRIVATE);
		String onesortStrings = sp.getString("usersubsortIds", "");
		
		// Saved ids are stored as one string joined by "-".
		String[] nativeOrder = onesortStrings.split("-");
		List<String> oneSortIdsTemp = new ArrayList<String>();
		List<String> oneSortIdsName = new ArrayList<String>();
		List<String> oneSortIdsShown = new ArrayList<String>();

		for (String s : nativeOrder) {//判断用户订阅本地有没有
			oneSortIdsTemp.add(s);
		}

		UserSubVo userSubVo = firstPageVo.getUserSubVo();
		// The saved order is kept only when every saved id still appears among the server's ids;
		// otherwise the server list replaces it wholesale, order included.
		if (oneSortIdsTemp.isEmpty()) {
			oneSortIdsTemp = userSubVo.getOneSortIds();// 取后台数据
		} else {
			List<String> oneSortIdsByServer = userSubVo.getOneSortIds();
			if (!oneSortIdsByServer.containsAll(oneSortIdsTemp)) {
				oneSortIdsTemp = userSubVo.getOneSortIds();// 取后台数据
			}
		}

		// Names are collected in id order. An id with no matching OneSortVo adds no name and no row.
		int tempSize = oneSortIdsTemp.size();
		int oneSortCount = oneSortVos.size();
		// For example, ids [a, b, c] with categories known only for a and c give two names and two
		// shown ids, so size is 2, and getCount returns 3 when liked movies exist.
		for (int i = 0; i < tempSize; i++) {
			String sortId = oneSortIdsTemp.get(i);
			for (int j = 0; j < oneSortCount; j++) {
				OneSortVo oneSortVo = oneSortVos.get(j);
				String sortId2 = oneSortVo.getSortId();
				if (sortId.equals(sortId2)) {
					oneSortIdsName.add(oneSortVo.getSortName());
					oneSortIdsShown.add(sortId);
					break;
				}
			}
		}

		this.subName = oneSortIdsName;
		this.size = oneSortIdsShown.size();
		this.subVoId = oneSortIdsShown;
		
		density = ElranorApplication_Pad.getInstance().getDensity();
		
		height = (int) activity.getResources().getDimension(R.dimen.main_grid_hight);
		
	}

	@Override
	public int getCount() {

		// One extra row at position 0 holds the liked movies, but only when that list is not
		// empty.
		return !empty ? size + 1 : size + 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		holder holder;
		if (!empty && position == 0) {// 猜你喜欢

			if (convertView != null) {
				holder = (holder) convertView.getTag();
			} else {
				holder = new holder();
				
				convertView = from
						.inflate(R.layout.item_home_gridview, parent, false);
				holder.item_home_text = (TextView) convertView
						.findViewById(R.id.item_home_text);

				holder.item_home_listview = (GridView) convertView
						.findViewById(R.id.item_home_listview);

				convertView.setTag(holder);

				CommonUtil.log(MainGridAdapter.class, "convertView  .......   create  ..." + position);
			}
			
			// Rows with fewer than 10 movies get half the height plus 20 density-scaled pixels;
			// for example, height 400 and density 2 give 200 + 40 = 240 pixels.
			if(usrLikeMovieVos.size()<10){//改变Item的高度
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						height/2+(int)(density*20 )));
			}else{
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						height ));
			}
			
			// A new inner adapter is built on every bind, so a recycled view always shows this
			// row's movies and never the previous row's.
			HomeHlistviewAdapter adapter = new HomeHlistviewAdapter(activity,
					usrLikeMovieVos);
			holder.item_home_listview.setAdapter(adapter);
			holder.item_home_listview.setVisibility(View.VISIBLE);
			holder.item_home_text.setText("猜你喜欢");
		} else {

			if (convertView != null) {
				holder = (holder) convertView.getTag();
			} else {
				holder = new holder();
				// Both branches inflate the same layout and tag the same holder type, so a view
				// recycled from either kind of row can be rebound by the other.
				convertView = from.inflate(R.layout.item_home_gridview, null,false);

				holder.item_home_text = (TextView) convertView
						.findViewById(R.id.item_home_text);

				holder.item_home_listview = (GridView) convertView
						.findViewById(R.id.item_home_listview);
				convertView.setTag(holder);

				CommonUtil.log(MainGridAdapter.class,"convertView  .......   create  ..." + position);
			}
			// With the liked row present, position 3 maps to index 2 of subVoId and subName.
			int mPosition = !empty ? position - 1 : position;
			// The map is expected to hold a list for every shown id, since list.size() is called
			// on the result below.
			List<MovieVo> list = usrSubMovieVoMap.get(subVoId.get(mPosition));
			HomeHlistviewAdapter adapter = new HomeHlistviewAdapter(activity,
					list);
			holder.item_home_listview.setAdapter(adapter);
			holder.item_home_text.setText(subName.get(mPosition));
			holder.item_home_listview.setVisibility(View.VISIBLE);
			
			if(list.size()<10){//改变Item的高度
				CommonUtil.log(MainGridAdapter.class, "usrLikeMovieVos.size()<25");
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						height/2+(int)(density*20)));
			}else{
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						height ));
			}
			
		}
		return convertView;

	}

	/**
	 * Caches the title and inner grid views that are looked up once per inflated row.
	 */
	static class holder {
		private TextView item_home_text;
		private GridView item_home_listview;
	}
}
