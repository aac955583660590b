/*
 * Supplies comment rows for a movie detail list, showing each comment's author, text and time. A
 * null comment list is treated as empty. Rows are recycled through a holder that caches the views
 * found in each inflated layout.
 */
package com.elranor.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.domain.CommentVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

public class MovieDetailCommentListAdapter extends BaseAdapter {
	private Context context;
	private List<CommentVo> tempList;

	public MovieDetailCommentListAdapter(Context context,
			List<CommentVo> cv) {
		this.context = context;
		this.tempList = cv;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position in that case.
		return tempList == null ? 0 : tempList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed integer 0 rather than a comment.
		return tempList == null ? 0 : tempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			// No parent is passed to inflate, so the layout parameters declared on the layout's
			// root are not applied.
			convertView = View.inflate(context, R.layout.item_comment_list,
					null);

			holder.item_movie_detail_comment_content = (TextView) convertView
					.findViewById(R.id.item_movie_detail_comment_content);

			holder.item_movie_detail_comment_time = (TextView) convertView
					.findViewById(R.id.item_movie_detail_comment_time);

			holder.item_movie_detail_comment_img = (ImageView) convertView
					.findViewById(R.id.item_movie_detail_comment_img);

			holder.item_movie_detail_comment_title = (TextView) convertView
					.findViewById(R.id.item_movie_detail_comment_title);

			convertView.setTag(holder);
		}

		if (tempList != null) {

			CommentVo commentVo = tempList.get(position);

			// A null entry sets nothing, so the recycled view keeps showing whatever the previous
			// row set.
			if(commentVo!=null){
				String userName = commentVo.getUserName();
				String comment = commentVo.getComment();
				String commentTime = commentVo.getCommentTime();
				CommonUtil.log(MovieDetailCommentListAdapter.class,"userName="+userName+"   comment="+comment);
				// Empty or null fields are still assigned text rather than skipped, so a recycled
				// row never keeps an older comment's author, text or time.
				if (!TextUtils.isEmpty(userName)) {
					holder.item_movie_detail_comment_title.setText(userName);
				} else {
					holder.item_movie_detail_comment_title.setText("");
				}

				if (!TextUtils.isEmpty(comment)) {
					holder.item_movie_detail_comment_content.setText(comment);
				} else {
					holder.item_movie_detail_comment_content.setText("");
				}

				if (!TextUtils.isEmpty(commentTime)) {
					holder.item_movie_detail_comment_time.setText(commentTime);
				} else {
					holder.item_movie_detail_comment_time.setText("");
				}
				
				Integer rating = commentVo.getRating();

				if(rating!=null){
					switch (rating) {
					case 1:
						
						break;
					case 2:
						
						break;
					case 3:
						
						break;
					case 4:
						
						break;
					case 5:
						
						break;

					}
				}
				
				tempList.size();
			}
		}
		return convertView;
	}

	/**
	 * Caches the four views of one comment row, found once when the row is inflated.
	 */
	class Holder {
		private TextView item_movie_detail_comment_title;
		private ImageView item_movie_detail_comment_img;
		private TextView item_movie_detail_comment_time;
		private TextView item_movie_detail_comment_content;
	}
}
