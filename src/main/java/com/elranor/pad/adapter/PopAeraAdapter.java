/*
 * Turns a caller-owned list of ItemAreaVo into reusable TextView buttons showing each area's name.
 * setCurAreaId stores the chosen id and redraws the visible rows. Every row whose area id matches
 * then gets the highlight background.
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
import com.elranor.pad.domain.ItemAreaVo;

import java.util.ArrayList;

/**
 * Shows each area as a text button and highlights the one whose area id equals CurAreaId. The
 * list is kept by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
public class PopAeraAdapter extends BaseAdapter {
	private ArrayList<ItemAreaVo> dataList;
	private LayoutInflater inflater;
	/**
	 * Starts empty. A null id is also accepted, because getView checks for null before comparing,
	 * and it highlights no row.
	 */
	private String CurAreaId="";
	public PopAeraAdapter(Activity activity,ArrayList<ItemAreaVo> data) {
		this.dataList=data;
		inflater= LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	public String getCurAreaId() {
		return CurAreaId;
	}

	public void setCurAreaId(String curAreaId) {
		CurAreaId = curAreaId;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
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
			// The inflated TextView is the whole row and holds its own Holder as tag, so a
			// recycled convertView is that same TextView and its tag gives the holder back.
			holder.item_secondsort_button=(TextView) inflater.inflate(R.layout.item_secondsort_button, null, false);
			holder.item_secondsort_button.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		ItemAreaVo itemAreaVo=dataList.get(position);
		String name=itemAreaVo.getName();
		// A null name leaves the text unchanged, so a recycled row keeps the label it showed
		// before.
		if (name!=null) {
			holder.item_secondsort_button.setText(name);
		}
		if (CurAreaId!=null&&CurAreaId.equals(itemAreaVo.getAreaId())) {
			holder.item_secondsort_button.setBackgroundResource(R.drawable.filter_button_background);
		}else{
			holder.item_secondsort_button.setBackgroundColor(Color.TRANSPARENT);
		}
		// Applied after the background because setting a background drawable can replace the
		// view's padding; this keeps 23 px left and right in both states.
		holder.item_secondsort_button.setPadding(23, 0, 23, 0);
		return holder.item_secondsort_button;
	}

	class Holder{
		TextView item_secondsort_button;
	}
}
