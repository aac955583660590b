/*
 * List adapter that shows each string of a fixed array as one text row, reusing inflated rows
 * through a Holder kept in the view tag.
 */
package com.elranor.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranor.pad.R;

public class AccountPauseAdapter extends BaseAdapter {

	private Context context;
	private String[] vo;

	/**
	 * Only the context and the array are kept; the array length fixes the row count.
	 */
	public AccountPauseAdapter(Context context, String[] vo,ImageView image_avatar, PopupWindow popup) {
		this.context = context;
		this.vo = vo;
	}

	@Override
	public int getCount() {
		return vo.length;
	}

	@Override
	public Object getItem(int position) {
		return vo[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView != null) {
			// A recycled row already carries its Holder from setTag, so findViewById runs only
			// once per inflated row.
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account_pause_list,parent, false);
			holder.item_movie_comment_information = (TextView)convertView.findViewById(R.id.item_movie_comment_information);
			convertView.setTag(holder);
		}
		int length =vo.length;
		holder.item_movie_comment_information.setText(vo[position]);
		// A single-item list gets its own background drawable; with two or more items, every row
		// uses the other one.
		if(length==1){
			convertView.setBackgroundResource(R.drawable.background_updown_more__selecter);
		}else if(length>1){
			convertView.setBackgroundResource(R.drawable.background_updown__selecter);
		}
		return convertView;
	}
	
	class Holder {
	private TextView item_movie_comment_information;
	}
}
