/*
 * Binds stored-program rows in a list that can switch into a multi-select edit mode. While isSub
 * is on, each row shows a check icon. Clicking a row then adds or removes its UserOrderVo in
 * mySelect and recolors the caller's restart, pause and delete buttons. The buttons turn
 * blue_onesort once anything is chosen and go back to black when the selection empties.
 * setMySelect(null) resets everything, and getMySelect returns the live selection list.
 */
package com.elranor.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.domain.UserOrderVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储节目适配器
 */

public class OrderListMoreAdapter extends BaseAdapter {
	private List<UserOrderVo> userOrders;

	/**
	 * Action buttons owned by the caller. The adapter only changes their text color to reflect
	 * whether anything is selected.
	 */
	TextView restart, pause, delete;

	private boolean isSub = false;

	/**
	 * Selected items. Membership goes through List.contains, so it follows UserOrderVo.equals.
	 * getMySelect hands out this same list.
	 */
	private List<UserOrderVo> mySelect =new ArrayList<UserOrderVo>();
	private Context context;
	private View order_bottom_edit_background;
	
	public OrderListMoreAdapter(Context context, ArrayList<UserOrderVo> userOrderDtos,
			boolean isSub,
			View order_bottom_edit_background, TextView restart,
			TextView pause,TextView delete) {
		
		this.context = context;
		this.order_bottom_edit_background = order_bottom_edit_background;
		this.isSub = isSub;
		this.userOrders = userOrderDtos;
		this.restart = restart;
		this.pause = pause;
		this.delete = delete;
	}

	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean isSub) {
		// Refreshes so every visible row shows or hides its check icon for the new mode.
		this.isSub = isSub;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return userOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return userOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	public List<UserOrderVo> getMySelect() {
		return mySelect;
	}

	/**
	 * 传入null时清空选中项
	 * @param mySelect
	 */
	public void setMySelect(List<UserOrderVo> mySelect) {
		// A non-null argument is ignored. The list is cleared in place, never replaced, so
		// references obtained from getMySelect stay valid.
		if(mySelect == null){
			restart.setTextColor(context.getResources().getColor(R.color.black));
			delete.setTextColor(context.getResources().getColor(R.color.black));
			pause.setTextColor(context.getResources().getColor(R.color.black));
			if(order_bottom_edit_background!=null)
				order_bottom_edit_background.setVisibility(View.VISIBLE);
			this.mySelect.clear();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final holder viewHolder;
		if (convertView != null) {
			viewHolder = (holder) convertView.getTag();
		} else {
			viewHolder = new holder();
			convertView = View.inflate(context, R.layout.item_order_list_more, null);
			// Row height is 24dp in pixels, doubled. At density 2.0 that is 48px, giving a 96px
			// row; the int cast drops any fraction.
			int pxH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,pxH * 2));
			viewHolder.order_movie_name = (TextView) convertView.findViewById(R.id.order_movie_name);
			viewHolder.order_movie_qualty = (ImageView) convertView.findViewById(R.id.order_movie_qualty);
			viewHolder.order_movie_edit = (ImageView) convertView.findViewById(R.id.order_movie_edit);
			convertView.setTag(viewHolder);
		}
		if (userOrders != null) {
			final UserOrderVo userOrderVo = userOrders.get(position);
			if (userOrderVo != null) {
				String name = userOrderVo.getName();
				viewHolder.order_movie_name.setText(name);
				viewHolder.order_movie_name.setTag(userOrderVo);
				
				//设置标题颜色
				if("2".equals(userOrderVo.getDownStatus())){
					viewHolder.order_movie_name.setTextColor(Color.RED);
				}else{
					viewHolder.order_movie_name.setTextColor(Color.BLACK);
				}
				
				String contentId = userOrderVo.getContentId();
				// Same badge rule as the order list, keyed on contentId index 15. contentId must
				// have at least 16 characters, or substring throws.
				if ("1".equals(contentId.substring(15, 16))) {
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_sd);
				} else if ("0".equals(contentId.substring(15, 16))) {
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_hd);
				} else {
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_common);
				}
				//预告
				if(contentId.startsWith("PH")){
					viewHolder.order_movie_qualty.setBackgroundResource(R.drawable.shop_main_teaser);
				}
				int size = userOrders.size();
				// Background shape depends on position. With 3 rows, row 0 gets
				// background_up__selecter, row 1 background_updown__selecter and row 2
				// background_down__selecter; a single row gets background_updown_more__selecter.
				if (1 == size) {
					convertView.setBackgroundResource(R.drawable.background_updown_more__selecter);
				} else if (size > 1) {
					if (position == 0) {
						convertView.setBackgroundResource(R.drawable.background_up__selecter);
					} else if (position == size - 1) {
						convertView.setBackgroundResource(R.drawable.background_down__selecter);
					} else {
						convertView.setBackgroundResource(R.drawable.background_updown__selecter);
					}
				}
				if (this.isSub) {
					viewHolder.order_movie_edit.setVisibility(View.VISIBLE);
					// The check mark is worked out again from mySelect on each bind, so recycled
					// rows show the mark for the item they now hold.
					if(mySelect.contains(userOrderVo)){
						viewHolder.order_movie_edit.setBackgroundResource(R.drawable.collect_selected_select);
					}else{
						viewHolder.order_movie_edit.setBackgroundResource(R.drawable.collect_selected);
					}
				} else {
					viewHolder.order_movie_edit.setVisibility(View.GONE);
				}
				
				// A new listener is set on each bind and captures this row's item and holder. That
				// way a recycled view toggles the item it currently displays.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isSub is read at click time, so clicks do nothing once edit mode is off,
						// even on rows bound while it was on.
						if (isSub()) {
							if(mySelect.contains(userOrderVo)){
								mySelect.remove(userOrderVo);
								viewHolder.order_movie_edit.setBackgroundResource(R.drawable.collect_selected);
								//没有选中东西
								if(mySelect.isEmpty()){
									// Removing the last selected item turns all three buttons back
									// to black.
									restart.setTextColor(context.getResources().getColor(R.color.black));
									delete.setTextColor(context.getResources().getColor(R.color.black));
									pause.setTextColor(context.getResources().getColor(R.color.black));
									if(order_bottom_edit_background!=null)
										order_bottom_edit_background.setVisibility(View.VISIBLE);
								}
							}else{
								// contains is checked first, so an item is never added twice. Any
								// selection turns all three buttons blue.
								restart.setTextColor(context.getResources().getColor(R.color.blue_onesort));
								delete.setTextColor(context.getResources().getColor(R.color.blue_onesort));
								pause.setTextColor(context.getResources().getColor(R.color.blue_onesort));
								if(order_bottom_edit_background!=null)
									order_bottom_edit_background.setVisibility(View.VISIBLE);
								viewHolder.order_movie_edit.setBackgroundResource(R.drawable.collect_selected_select);
								mySelect.add(userOrderVo);
							}
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Per-row view cache, kept in the row's tag.
	 */
	class holder {
		private TextView order_movie_name;
		private ImageView order_movie_qualty;
		private ImageView order_movie_edit;
	}
}
