/*
 * Shows user feedback entries as list rows with time, text and a resolution status, and lets rows
 * be picked for deletion while delete mode is on. The delete flag and the deletePageItems
 * selection are shared by getView, the row click listener and callers. Callers can bulk-add
 * entries with SetDeletePageItems or clear the selection by passing null. Each row's check badge
 * mirrors whether its entry is in the selection.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.domain.FeedbackVo;
import com.elranor.pad.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter 
{
	private Activity context;
	private LayoutInflater layoutInflater;
	private List<FeedbackVo> pageItems;
	/**存放删除数据的集合**/
	private ArrayList<FeedbackVo> deletePageItems = new ArrayList<FeedbackVo>();
	/**是否删除**/
	private boolean delete = false;

	public FeedbackListAdapter(Activity context, List<FeedbackVo> pageItems) 
	{
		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.pageItems = pageItems;
	}
	
	/**
	 * Null clears the selection; otherwise the given entries are merged in without duplicates,
	 * e.g. a selection of [a] plus [a, b] gives [a, b].
	 */
	public void SetDeletePageItems(List<FeedbackVo> pageItems)
	{
		if(pageItems == null)
		{
			deletePageItems.clear();
		}
		else
		{
			int count = pageItems.size();
			for (int i = 0; i < count; i++) 
			{
				FeedbackVo feedbackVo = pageItems.get(i);
				if(!deletePageItems.contains(feedbackVo))
				{
					deletePageItems.add(feedbackVo);
				}
			}
		}
	}
	
	/**
	 * Returns the live selection list itself, so the caller sees later toggles.
	 */
	public ArrayList<FeedbackVo> getDeletePageItems()
	{
		return this.deletePageItems;
	}
	
	/**
	 * The Boolean is unboxed, so passing null throws NullPointerException.
	 */
	public void setDelete(Boolean be)
	{
		delete = be;
	}
	
	public boolean isDelete()
	{
		return delete;
	}

	@Override
	public int getCount() 
	{
		return pageItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return pageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		final Holder holder;
		if (convertView != null) 
		{
			holder = (Holder) convertView.getTag();
		} 
		else 
		{
			holder = new Holder();
			// Inflating against parent without attaching keeps the row's layout params from its
			// root.
			convertView = layoutInflater.inflate(R.layout.item_feedback_list, parent, false);
			holder.item_feedback_content_text = (TextView) convertView.findViewById(R.id.item_feedback_content_text);
			holder.item_feedback_delete_pic = (ImageView) convertView.findViewById(R.id.item_feedback_delete_pic);
			holder.item_feedback_result_pic = (ImageView) convertView.findViewById(R.id.item_feedback_result_pic);
			holder.item_feedback_result_text = (TextView) convertView.findViewById(R.id.item_feedback_result_text);
			holder.item_feedback_time_txt = (TextView) convertView.findViewById(R.id.item_feedback_time_txt);
			holder.item_feedback_check = (ImageView) convertView.findViewById(R.id.item_feedback_check);
			convertView.setTag(holder);
		}
		// A final local copy so the click listener below can use the list.
		final List<FeedbackVo> pageItems = this.pageItems;
		if (pageItems != null) 
		{
			final FeedbackVo feedbackVo = pageItems.get(position);
			if (feedbackVo != null) 
			{
				// In delete mode the badge shows selected or unselected from the selection;
				// otherwise it is hidden but still takes its space.
				if(delete)
				{
					holder.item_feedback_check.setVisibility(View.VISIBLE);
					if(deletePageItems.contains(feedbackVo))
					{
						holder.item_feedback_check.setBackgroundResource(R.drawable.collect_selected_select);
					}else
					{
						holder.item_feedback_check.setBackgroundResource(R.drawable.collect_selected);
					}
				}
				else
				{
					holder.item_feedback_check.setVisibility(View.INVISIBLE);
				}
				// The row listener toggles the selection only in delete mode; outside it a row
				// click does nothing but log. The captured holder makes the toggle update this
				// row's own badge.
				convertView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						CommonUtil.log(FeedbackListAdapter.class, "convertView.setOnClickListener");
						
						if(delete)
						{
							if(deletePageItems.contains(feedbackVo))
							{
								deletePageItems.remove(feedbackVo);
								holder.item_feedback_check.setBackgroundResource(R.drawable.collect_selected);
							}
							else
							{
								deletePageItems.add(feedbackVo);
								holder.item_feedback_check.setBackgroundResource(R.drawable.collect_selected_select);
								CommonUtil.log(FeedbackListAdapter.class, "convertView.setOnClickListener" + String.valueOf(deletePageItems));
							}
						}
					}
				});
				
				// Null fields are set to empty text so a reused row does not keep a previous
				// entry's values.
				if(feedbackVo.getFeedbackTime()!=null)
				{
					holder.item_feedback_time_txt.setText(feedbackVo.getFeedbackTime());
				}
				else
				{
					holder.item_feedback_time_txt.setText("");
				}
				if(feedbackVo.getFeedbackDescription()!=null)
				{
					holder.item_feedback_content_text.setText(feedbackVo.getFeedbackDescription());
				}
				else
				{
					holder.item_feedback_content_text.setText("");
				}
				// Status 0 and 2 hide the result icon; status 1 shows it only for feedback type 2,
				// storing the content id as the icon's tag.
				int state = feedbackVo.getResolutionState();
				if(state==0)
				{
					holder.item_feedback_result_text.setText("未处理");
					holder.item_feedback_result_pic.setVisibility(View.INVISIBLE);
				}
				else if(state==1)
				{
					holder.item_feedback_result_text.setText("已解决");
					if(feedbackVo.getFeedbackType()==2)
					{
						holder.item_feedback_result_pic.setVisibility(View.VISIBLE);
						String contentId = feedbackVo.getContentId();
						holder.item_feedback_result_pic.setTag(contentId);
						holder.item_feedback_result_pic.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
							}
						});
					}
					else
					{
						holder.item_feedback_result_pic.setVisibility(View.INVISIBLE);
					}
				}
				else if(state==2)
				{
					holder.item_feedback_result_text.setText("正在处理");
					holder.item_feedback_result_pic.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Row child views, cached in the row's tag.
	 */
	class Holder 
	{
		private TextView item_feedback_content_text;
		private ImageView item_feedback_delete_pic;
		private ImageView item_feedback_result_pic;
		private TextView item_feedback_result_text;
		private TextView item_feedback_time_txt;
		public ImageView item_feedback_check;
	}
}
