/*
 * Backs a second-level sort picker. Each SecondSortVo in the caller's list becomes a reusable
 * TextView button showing its sort name. The row whose sort id equals CurSecondSortId gets the
 * highlight background. setCurSecondSortId stores the new id and redraws all visible rows. The
 * list is read live, so edits to it show after notifyDataSetChanged.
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
import com.elranor.pad.domain.SecondSortVo;

import java.util.ArrayList;

public class PopSecondSortAdapter extends BaseAdapter {
	private ArrayList<SecondSortVo> dataList;
	private LayoutInflater inflater;
	/**
	 * Empty to start; a null id passes the null check in getView and highlights nothing.
	 */
	private String CurSecondSortId="";
	public PopSecondSortAdapter(Activity activity,ArrayList<SecondSortVo> dataListTemp) {
		this.dataList=dataListTemp;
		inflater= LayoutInflater.from(activity);
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	public String getCurSecondSortId() {
		return CurSecondSortId;
	}

	public void setCurSecondSortId(String curSecondSortId) {
		CurSecondSortId = curSecondSortId;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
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
		}
		SecondSortVo secondSortVo=dataList.get(position);
		String sortName=secondSortVo.getSortName();
		// A null name leaves whatever text the recycled view already had.
		if (sortName!=null) {
			holder.item_secondsort_button.setText(sortName);
		}
		// Sort ids are matched with exact String equals. Both branches must set a background,
		// since recycled rows keep their last one.
		if (CurSecondSortId!=null&&CurSecondSortId.equals(secondSortVo.getSortId())) {
			holder.item_secondsort_button.setBackgroundResource(R.drawable.filter_button_background);
		}else{
			holder.item_secondsort_button.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.item_secondsort_button.setPadding(23, 0, 23, 0);
		return holder.item_secondsort_button;
	}

	class Holder{
		TextView item_secondsort_button;
	}
}
