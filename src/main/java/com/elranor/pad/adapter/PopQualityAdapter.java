/*
 * Shows quality choices from a fixed string array as reusable TextView buttons and highlights the
 * entry equal to CurQuality. setCurQuality changes the choice and redraws the rows. getItem
 * returns the label itself, and getItemId returns the position.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.util.CommonUtil;

public class PopQualityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts as 不限, so an entry with exactly that text is highlighted first. It must never become
	 * null, since getView calls equals on it.
	 */
	private String CurQuality="不限";
	private  String[] qualities;
	public PopQualityAdapter(Activity activity,String[] qualities) {
		inflater= LayoutInflater.from(activity);
		this.qualities=qualities;
	}
	@Override
	public int getCount() {
		return qualities.length;
	}

	public String getCurQuality() {
		return CurQuality;
	}

	public void setCurQuality(String curQuality) {
		CurQuality = curQuality;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return qualities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			holder.item_secondsort_button=(TextView) inflater.inflate(R.layout.item_secondsort_button, null, false);
			holder.item_secondsort_button.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
			// Logs the position each time a recycled row is rebound.
			CommonUtil.log(PopQualityAdapter.class, "重用="+position);
		}
		String quality=qualities[position];
		holder.item_secondsort_button.setText(quality);
		// Exact, case-sensitive string match; a value that is not in the array highlights no row.
		if (CurQuality.equals(quality)) {
			holder.item_secondsort_button.setBackgroundResource(R.drawable.filter_button_background);
		}else{
			holder.item_secondsort_button.setBackgroundColor(Color.TRANSPARENT);
		}
		// Re-applied after the background, which can reset the view's padding.
		holder.item_secondsort_button.setPadding(23, 0, 23, 0);
		return holder.item_secondsort_button;
	}

	class Holder{
		TextView item_secondsort_button;
	}
}
