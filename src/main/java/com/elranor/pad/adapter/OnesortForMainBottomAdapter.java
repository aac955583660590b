/*
 * Renders the main screen's bottom row of first-level category tabs, with one icon and one label
 * for each OneSortVo. The caller passes the list and the position to highlight. For each row,
 * getView compares the row's position with selected. That choice picks either the normal drawable
 * or its "_select" variant, and either gray text or the blue_onesort color. Each known sortId
 * string has its own drawable pair, and unknown ids fall back to the chart_menu_default pair.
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

/**
 * 主页面一级菜单适配器
 */
public class OnesortForMainBottomAdapter extends BaseAdapter {
	/**
	 * Backing list. getCount reads it without a null check, so it must be non-null even though
	 * getView tests it.
	 */
	private List<OneSortVo> vo;
	// 默认不选中
	private int selected = 100;
	private LayoutInflater from;
	/**
	 * Used only to resolve R.color.blue_onesort for highlighted labels.
	 */
	private Context context;

	public OnesortForMainBottomAdapter(Context context, List<OneSortVo> bottom_sort_list, int selected) {
		this.vo = bottom_sort_list;
		this.selected = selected;
		this.context = context;
		// Inflater created once from the given context and reused for every new row.
		from = LayoutInflater.from(context);
	}

	public int getCount() {
		return vo.size();
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * Only stores the index and does not call notifyDataSetChanged. Rows already on screen keep
	 * their old highlight until the list binds them again.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public Object getItem(int position) {
		return vo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes if items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Child views are looked up only when a new row is inflated. A recycled row reuses the
		// Holder kept in its tag, so findViewById runs once per inflated view.
		if (convertView == null) {
			holder = new Holder();
			// Passing parent with attachToRoot false gives the row layout params from the parent
			// without adding it; the adapter view adds the row itself.
			convertView = from.inflate(R.layout.item_onesort_bottom, parent, false);
			holder.header_text = (TextView) convertView.findViewById(R.id.header_text);
			holder.header_image = (ImageView) convertView
					.findViewById(R.id.header_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rows whose list, item or sortId is null skip all binding and are returned as inflated or
		// recycled.
		if (vo != null) {
			OneSortVo oneSortVo = vo.get(position);
			if (oneSortVo != null) {
				String sortId = oneSortVo.getSortId();
				if (sortId != null) {
					
					// Resets the label to gray before the branch chain, so a recycled row that was
					// highlighted loses its blue. Branches whose else path sets no color rely on
					// this reset.
					holder.header_text.setTextColor(Color.GRAY);
					
					// Exact sortId match picks the icon pair. For example, sortId "25" at position
					// 2 with selected == 2 gets tab__r1_c3_select and blue text; at position 3 it
					// gets tab__r1_c3 and stays gray.
					if ("首页".equals(sortId)) {
						
						if (selected == position) {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c1_select);
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_text.setText(oneSortVo.getSortName().toString());
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c1);
							holder.header_text.setTextColor(Color.GRAY);
							holder.header_text.setText(oneSortVo.getSortName().toString());
						}
						
					} else if ("25".equals(sortId)) {
						
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c3_select);
						} else {
							holder.header_text.setTextColor(Color.GRAY);
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c3);
						}
						
					} else if ("11".equals(sortId)) {
						
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c5_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c5);
						}
						
					} else if ("63".equals(sortId)) {
						
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c9_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c9);
						}
						
					} else if ("41".equals(sortId)) {
						
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c7_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c7);
						}
						
					} else if ("43".equals(sortId)) {
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c13_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r1_c13);
						}
					} else if ("45".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r2_r1_c1_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r2_r1_c1);
						}
					} else if ("49".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c6_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c6);
						}
					} else if ("51".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c11_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c11);
						}
					} else if ("53".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r2_r1_c13_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c13);
						}

					} else if ("55".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c24_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c24);
						}
					} else if ("57".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c18_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r1_c18);
						}
					} else if ("59".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r3_c1_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r3_c1);
						}

					} else if ("31".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r3_c7_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r3_c7);
						}

					} else if ("95".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r3_c14_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r3_c14);
						}

					} else if ("10".equals(sortId)) {

						// Ids "10" and "131" share the tab__r2_r5_c8 pair, so both render the same
						// icon.
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.tab__r2_r5_c8_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r5_c8);
						}
					} else if ("131".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r5_c8_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r2_r5_c8);
						}
					}  else if ("TV003".equals(sortId)) {

						// "TV003", "YY1" and every id not listed here share the chart_menu_default
						// pair.
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.chart_menu_default_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.chart_menu_default);
						}
					}  else if ("YY1".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.chart_menu_default_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.chart_menu_default);
						}
					}  else if ("排行".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c15_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c15);
						}
					} else if ("更多".equals(sortId)) {

						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c17_select);
						} else {
							holder.header_image
									.setBackgroundResource(R.drawable.tab__r1_c17);
						}
					} else {
						// Fallback for unmatched ids, so any other category still gets an icon and
						// a working highlight.
						if (selected == position) {
							holder.header_text.setTextColor(context.getResources().getColor(R.color.blue_onesort));
							holder.header_image
							.setBackgroundResource(R.drawable.chart_menu_default_select);
						} else {
							holder.header_image
							.setBackgroundResource(R.drawable.chart_menu_default);
						}

					}
					// Runs for every row with a non-null sortId. getSortName() must be non-null,
					// or toString() throws NullPointerException.
					holder.header_text.setText(oneSortVo.getSortName().toString());
				}
			}
		}
		return convertView;
	}

	/**
	 * Per-row cache of the icon and label views, stored in the row's tag.
	 */
	class Holder {
		ImageView header_image;
		TextView header_text;
	}

}
