/*
 * Lists keyword strings as TextViews inflated from item_search_keyword and reuses a recycled
 * TextView when it is given one. getView takes its text from getItem, so the reversed order is
 * applied in one place.
 */
package com.elranor.pad.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranor.pad.R;

import java.util.ArrayList;

/**
 * Hot-word and history chips, newest (last stored) first: position p shows list.get(size-1-p), as
 * SearchFragment's click handlers read it. A list holding only "" shows nothing.
 */
public class SearchKeywordAdapter extends BaseAdapter
{
	private FragmentActivity context;
	private ArrayList<String> list;

	public SearchKeywordAdapter(FragmentActivity context, ArrayList<String> list)
	{
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount()
	{
		return list.size() == 1 && "".equals(list.get(0)) ? 0 : list.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Example: for [a, b, c], position 0 reads index 2 (c) and position 2 reads index 0 (a).
		return list.get(list.size() - 1 - position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView = (TextView) convertView;
		if (textView == null)
		{
			// The cast requires the root view of the layout to be a TextView.
			textView = (TextView) context.getLayoutInflater().inflate(R.layout.item_search_keyword, parent, false);
		}
		textView.setText((String) getItem(position));
		return textView;
	}
}
