/*
 * Shows a row of text headers and highlights the one at index select with blue text and
 * user_right_bg. select starts at 0, so the first header is highlighted until setSelect changes
 * it; setSelect also refreshes the list.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranor.pad.R;

import java.util.List;

/**
 * 存储节目一级菜单适配器
 */

public class OrderSortAdapter extends BaseAdapter {
	private List<String> vo;
	private Activity activity;
	private int select;
	
	
	public OrderSortAdapter(Activity activity, List<String> vo) {
		super();
		this.activity = activity;
		this.vo = vo;
	}

	public int getCount() {
		return vo.size();
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
		this.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return vo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		
		// A fresh view is inflated on every call and convertView is not reused. The layout root
		// must be a TextView, or the cast fails.
		TextView textView = (TextView)LayoutInflater.from(activity).inflate(R.layout.item_order_headers, parent, false);
		textView.setText(vo.get(position).toString());
		if(position == select){
			
			textView.setTextColor(activity.getResources().getColor(R.color.blue_onesort));
			textView.setBackgroundResource(R.drawable.user_right_bg);
		}else{
			
			textView.setTextColor(activity.getResources().getColor(R.color.black));
			textView.setBackgroundDrawable(null);
		}
		
		return textView;
	}

	
}
