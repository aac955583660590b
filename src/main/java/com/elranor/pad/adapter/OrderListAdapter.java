/*
 * Binds stored-program rows of UserOrderVo. Each row shows a name colored by download status, plus
 * a quality badge and a "more" icon that both depend on the contentId string. isSub is fixed at
 * construction; when true, it hides the badge on every row.
 */
package com.elranor.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.domain.UserOrderVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

/**
 * 存储节目适配器
 */

public class OrderListAdapter extends BaseAdapter {
	private List<UserOrderVo> pageItems;

	private boolean isSub = false;

	private LayoutInflater from;

	public OrderListAdapter(Context context, List<UserOrderVo> userOrderDtos, boolean isSub) {
		this.pageItems = userOrderDtos;
		this.isSub = isSub;
		from = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return pageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder viewHolder = null;
		if (convertView != null) {
			viewHolder = (holder) convertView.getTag();
		} else {
			viewHolder = new holder();
			convertView = from.inflate(R.layout.item_order_list, null, false);
			viewHolder.order_movie_name = (TextView) convertView.findViewById(R.id.order_movie_name);
			viewHolder.order_movie_qualty = (ImageView) convertView.findViewById(R.id.order_movie_qualty);
			viewHolder.order_movie_more = (ImageView) convertView.findViewById(R.id.order_movie_more);
			convertView.setTag(viewHolder);
			// Runs only when a row is inflated, so the log counts created rows, not recycled ones.
			CommonUtil.log(OrderListAdapter.class, "convertView  .......   create  ..." + position);
		}
		if (pageItems != null) {
			UserOrderVo userOrderVo = pageItems.get(position);
			if (userOrderVo != null) {
				String name = userOrderVo.getName();
				viewHolder.order_movie_name.setText(name);
				// Lets code that holds only the name view get the row's UserOrderVo back through
				// getTag().
				viewHolder.order_movie_name.setTag(userOrderVo);
				//设置标题颜色
				if("2".equals(userOrderVo.getDownStatus())){
					// Only a downStatus of exactly "2" turns the name red. Anything else,
					// including null, sets black, which also clears red from a recycled row.
					viewHolder.order_movie_name.setTextColor(Color.RED);
				}else{
					viewHolder.order_movie_name.setTextColor(Color.BLACK);
				}
				String contentId = userOrderVo.getContentId();
				// The more icon is visible only when contentId is exactly 16 characters long.
				if(contentId.length() == 16){
					viewHolder.order_movie_more.setVisibility(View.VISIBLE);
				}else{
					viewHolder.order_movie_more.setVisibility(View.GONE);
				}
				// The badge comes from index 15: "1" gives shop_main_sd, "0" gives shop_main_hd,
				// anything else gives common. contentId needs at least 16 characters, or substring
				// throws.
				if ("1".equals(contentId.substring(15, 16))) {
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_sd);
				} else if ("0".equals(contentId.substring(15, 16))) {
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_hd);
				} else {
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_common);
				}
				//预告
				if(contentId.startsWith("PH")){
					// Checked after the quality test, so a "PH" prefix replaces any badge chosen
					// above with the teaser badge.
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_teaser);
				}

				int size = pageItems.size();

				if (this.isSub) {
					viewHolder.order_movie_qualty.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	class holder {
		private TextView order_movie_name;
		private ImageView order_movie_qualty;
		private ImageView order_movie_more;
	}
}
