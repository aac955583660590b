/*
 * Reuses AppGridAdapter's cell binding, then puts a click listener on each cell that calls
 * DetailActivity.updateByLike with that cell's movie.
 */
package com.elranor.pad.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.domain.MovieVo;

import java.util.List;

/**
 * The detail screen's "其他" grid of liked movies. A null list shows nothing, and a tap reloads
 * the detail in place with the tapped movie.
 */
public class UserLikeGridAdapter extends AppGridAdapter
{
	private DetailActivity activity;

	public UserLikeGridAdapter(DetailActivity activity, List<MovieVo> likeList, PullToRefreshGridView gridView)
	{
		super(activity, likeList, gridView);
		this.activity = activity;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		// Set on every bind, not only for new cells, so a recycled cell's listener always uses its
		// current position.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.updateByLike((MovieVo) getItem(position));
			}
		});
		return view;
	}
}
