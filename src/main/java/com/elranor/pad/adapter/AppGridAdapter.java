/*
 * Binds a list of MovieVo to a grid of poster-and-name cells, reusing cells through a Holder and
 * loading posters asynchronously with the shared ImageLoader. The constructor may also make the
 * adapter the grid's item-click handler, in which case a tap hands the whole list and the tapped
 * index to OpenMovieDetailActivity.Open.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranor.pad.R;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.logic.OpenMovieDetailActivity;
import com.elranor.pad.util.Constant;

import java.util.List;

/**
 * Poster-and-name grid of category pages, rankings and search results. The list is kept as given:
 * callers change it in place and call notifyDataSetChanged.
 */
public class AppGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	/**数据源**/
	private List<MovieVo> pageItems;
	/**上下文**/
	private Activity context;
	/**
	 * Created once from the activity and reused for every new cell.
	 */
	private LayoutInflater from;
	/**图片加载*/
	private ImageLoader imageLoader;
	/**图片显示配置*/
	private DisplayImageOptions options;

	public AppGridAdapter(Activity context, List<MovieVo> pageItems, PullToRefreshGridView gridView)
	{
		this.pageItems = pageItems;
		this.context = context;
		this.from = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// Shared display settings: pic_default while loading, image_error for a missing URL or a
		// failed load, cached in memory and on disc, and decoded as RGB_565, which takes 2 bytes
		// per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_default)
				.showImageForEmptyUri(R.drawable.image_error)
				.showImageOnFail(R.drawable.image_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// A screen with its own item listener keeps it (the category page). Otherwise a tap opens
		// the detail of the tapped movie (rankings, search results).
		if (gridView != null)
		{
			AdapterView.OnItemClickListener listener = gridView.getRefreshableView().getOnItemClickListener();
			// An existing AppGridAdapter listener is replaced, so taps resolve against this
			// adapter's list rather than an older one.
			if (listener == null || listener instanceof AppGridAdapter)
			{
				gridView.setOnItemClickListener(this);
			}
		}
	}
	@Override
	public int getCount()
	{
		// A null list shows an empty grid instead of failing.
		return pageItems == null ? 0 : pageItems.size();
	}
	@Override
	public Object getItem(int position)
	{
		return pageItems.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// convertView is null only for a new cell; recycled cells keep their Holder in the tag, so
		// the findViewById lookups run once per cell.
		if (convertView == null)
		{
			convertView = from.inflate(R.layout.item_app_grid, parent, false);
			holder = new Holder();
			holder.item_app_grid_image = (ImageView) convertView.findViewById(R.id.item_app_grid_image);
			holder.item_app_grid_text = (TextView) convertView.findViewById(R.id.item_app_grid_text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		MovieVo movieVo = pageItems.get(position);
		holder.item_app_grid_text.setText(movieVo.getName());
		// Sort type 21 uses the "thumbnail1" poster and all others use "155_210".
		String imageUrl = movieVo.getPosterMap().get(Constant.DANG_JIANG_TYPE == movieVo.getOneSortType() ? "thumbnail1" : "155_210");
		// A null URL from a missing poster key shows image_error, through showImageForEmptyUri.
		imageLoader.displayImage(imageUrl, holder.item_app_grid_image, options);
		return convertView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		OpenMovieDetailActivity.Open(context, pageItems, position);
	}
	class Holder
	{
		public ImageView item_app_grid_image;
		public TextView item_app_grid_text;
	}
}
