/*
 * Lists year filter options from a fixed string array as reusable TextView buttons. It highlights
 * the option equal to curYear, which setCurYear changes before redrawing. Ranges whose two ends
 * match are shortened for display only; selection still uses the raw array entry.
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

public class PopYearAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Compared against the raw array entry, not the shortened display text, so callers must pass
	 * the full stored string.
	 */
	private String curYear="不限";
	private  String[] years;
	public PopYearAdapter(Activity activity,String[] years) {
		inflater= LayoutInflater.from(activity);
		this.years=years;
	}
	@Override
	public int getCount() {
		return years.length;
	}

	public String getCurYear() {
		return curYear;
	}

	public void setCurYear(String curYear) {
		this.curYear = curYear;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return years[position];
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
		}
		String year=years[position];
		// Entry 0 is shown unchanged. Every later entry must contain a tilde, or yearTemp[1]
		// throws ArrayIndexOutOfBoundsException.
		if (position!=0) {
			// a range with equal ends is shown as a single year
			String[] yearTemp=year.split("~");
			// For example, "2010~2010" displays as 2010, while "2000~2009" is shown unchanged.
			if (yearTemp[0].equals(yearTemp[1])) {
				holder.item_secondsort_button.setText(""+ yearTemp[0]);
			}else{
				holder.item_secondsort_button.setText(year);
			}
		}else{
			holder.item_secondsort_button.setText(year);
		}
		// Selecting the shortened 2010 row therefore needs curYear set to "2010~2010", not "2010".
		if (curYear.equals(year)) {
			holder.item_secondsort_button.setBackgroundResource(R.drawable.filter_button_background);
		}else{
			holder.item_secondsort_button.setBackgroundColor(Color.TRANSPARENT);
		}
		// Set after the background, since a background drawable can replace the padding.
		holder.item_secondsort_button.setPadding(23, 0, 23, 0);
		return holder.item_secondsort_button;
	}

	class Holder{
		TextView item_secondsort_button;
	}
}
