/*
 * Draws category header cells, each an icon over a label built from one OneSortVo. The cell at the
 * selected position gets blue text and the _select variant of its icon. Other cells get gray text
 * and the plain icon. A fixed chain of sort id comparisons picks the icon pair, with
 * chart_menu_default as the fallback for unlisted ids. The selection is fixed in the constructor
 * and there is no setter, so moving it means building a new adapter.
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
import com.elranor.pad.domain.OneSortVo;

import java.util.List;

public class RankingHeadAdapter extends BaseAdapter{
	private List<OneSortVo> vo;
	private LayoutInflater from;
	/**
	 * The initializer is always replaced by the constructor argument. A value outside 0 to
	 * getCount()-1 leaves every cell unselected.
	 */
	private int selected=100;
	/**
	 * Kept to resolve the blue_onesort color each time a selected cell is bound.
	 */
	private Context context;
	public RankingHeadAdapter(Context context,List<OneSortVo> vo,int selected){
		this.vo=vo;
		this.selected=selected;
		this.context=context;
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

	@Override
	public long getItemId(int position) {
		// The position is the id, the same index that is compared against selected.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			// Inflated against parent without attaching, so the grid's layout params apply. The
			// Holder caches both child lookups on the cell's tag, so recycled cells skip
			// findViewById.
			convertView=from.inflate(R.layout.item_onesort_gridview, parent,false);
			holder.header_text=(TextView)convertView.findViewById(R.id.header_text);
			holder.header_image=(ImageView)convertView.findViewById(R.id.header_image);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// If the list, the item or its sort id is null, the cell is returned without rebinding and
		// shows whatever a recycled view last held.
		if(vo!=null){
			OneSortVo oneSortVo = vo.get(position);
			if(oneSortVo!=null){
				String sortId = oneSortVo.getSortId();
				if(sortId!=null){
					// Resets the color first because a recycled cell may still be blue. Most
					// unselected branches below rely on this and set no color themselves.
					holder.header_text.setTextColor(Color.GRAY);
					// Ids are tested in order as exact strings and the first match wins. Each
					// branch sets only the icon and, when selected, the blue color.
					if("首页".equals(sortId)){
						if(selected==position){
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c1_select);
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							// This branch also sets the label itself; the shared setText after the
							// chain sets the same text again.
							holder.header_text.setText(oneSortVo.getSortName().toString());
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c1);
							holder.header_text.setTextColor(Color.GRAY);
							holder.header_text.setText(oneSortVo.getSortName().toString());
						}
					}else if("25".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c3_select);
						}else{
							holder.header_text.setTextColor(Color.GRAY);
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c3);
						}
					}else if("11".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c5_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c5);
						}
					}else if("63".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c9_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c9);
						}
					}else if("41".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c7_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c7);
						}
					}else if("43".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c13_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c13);
						}
					}else if("45".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c1_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c1);
						}
					}else if("49".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c6_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c6);
						}
					}else if("51".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c11_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c11);
						}
					}else if("53".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c13_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c13);
						}
					}else if("55".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c24_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c24);
						}
					}else if("57".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c18_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r1_c18);
						}
					}else if("59".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r3_c1_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r3_c1);
						}
					}else if("31".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r3_c7_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r3_c7);
						}
					}else if("95".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r3_c14_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r3_c14);
						}
					}else if("10".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r5_c8_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r5_c8);
						}
					}else if("131".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r5_c8_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r2_r5_c8);
						}
					}else if("TV003".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.chart_menu_default_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.chart_menu_default);
						}
					}else if("YY1".equals(sortId)){
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.chart_menu_default_select); 
						}else{
							holder.header_image.setBackgroundResource(R.drawable.chart_menu_default);
						}
					}else if("排行".equals(sortId)){//排行
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c15_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c15);
						}
					}else if("更多".equals(sortId)){//更多
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c17_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.tab__r1_c17);
						}
					}else{
						if(selected==position){
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image.setBackgroundResource(R.drawable.chart_menu_default_select);
						}else{
							holder.header_image.setBackgroundResource(R.drawable.chart_menu_default);
						}
					}
					// Labels every cell that reached the chain. getSortName must not return null
					// here, since toString is called on it.
					holder.header_text.setText(oneSortVo.getSortName().toString());
				}
			}
		}
		// Returns the convertView, new or recycled, whose tag holds the Holder for later reuse.
		return convertView;
	}

	class Holder{
		TextView header_text;
		ImageView header_image;
	}
}
