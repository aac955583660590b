/*
 * Backs the "me" menu list: each string becomes a row with an icon and a label, and one row index
 * is marked as selected. setSelected stores a new index and asks the list to redraw. getView then
 * paints the selected row with a highlighted icon, blue text and the selected background, and the
 * other rows with the plain icon, black text and the plain background. Icons are defined only for
 * the first eight positions.
 */
package com.elranor.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.pad.R;

import java.util.List;

/**
 * 我  列表的Adapter
 *
 */
public class MeAdapter extends BaseAdapter {

	private List<String> vo;
	private LayoutInflater from;
	/**
	 * Index of the highlighted row; a value outside 0 to count-1 leaves no row highlighted.
	 */
	private int selected=0;
	private Context context;

	public MeAdapter(Context context,List<String> vo, int selected) {
		this.vo = vo;
		this.selected=selected;
		this.context = context;
		from = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return vo.size();
	}

	@Override
	public Object getItem(int position) {
		return vo.get(position);
	}
	
	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, so both the old and the new
	 * selected row repaint without building a new adapter.
	 */
	public void setSelected(int position){//设置当前选中
		this.selected=position;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = from.inflate(R.layout.item_onesort, parent, false);
			holder.header_text = (TextView) convertView
					.findViewById(R.id.header_text);
			holder.header_image = (ImageView) convertView
					.findViewById(R.id.header_image);
			convertView.setTag(holder);
		}
		// Positions 0 to 7 each have a fixed pair of plain and selected icons. A row at position 8
		// or later sets no icon and no text color, so a recycled view keeps whatever its previous
		// row had.
		switch (position) {
		case 0:
			// For example, with selected 2, row 2 gets the select icon and blue text, while rows 0
			// and 1 get plain icons and black text.
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r1_c2_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r1_c2);
			}
			break;
		case 1:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r3_c3_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r3_c3);
			}
			break;
		case 2:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r5_c3_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r5_c3);
			}
			break;
		case 3:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r7_c2_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r7_c2);
			}
			break;
		case 4:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r9_c1_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r9_c1);
			}
			break;
		case 5:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r11_c3_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r11_c3);
			}
			break;
		case 6:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r13_c3_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r13_c3);
			}
			break;
		case 7:
			if(selected==position){
				holder.header_image.setImageResource(R.drawable.user_r15_c2_select);
				holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
			}else{
				holder.header_text.setTextColor(context.getResources().getColor(R.color.black));
				holder.header_image.setImageResource(R.drawable.user_r15_c2);
			}
			break;

		default:
			break;
		}
		// The label text and background are set for every position, unlike the icon and text
		// color.
		String onesort = vo.get(position);
		holder.header_text.setText(onesort);
		if(position==selected){
			convertView.setBackgroundResource(R.drawable.user_little_bg_select);
		}else{
			convertView.setBackgroundResource(R.drawable.user_little_bg);
		}
		return convertView;
	}

	/**
	 * Holds the label and icon views that are looked up once per inflated row.
	 */
	class Holder {
		TextView header_text;
		ImageView header_image;
	}
}
