/*
 * Feeds a list of movie posters and titles, showing at most ten of the given movies. Posters are
 * loaded through Universal Image Loader with one shared set of display options. Touching a poster
 * darkens it, and releasing opens the movie detail screen with the whole list and the touched
 * position.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranor.pad.R;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.logic.OpenMovieDetailActivity;
import com.elranor.pad.util.Constant;

import java.util.List;

public class HomeHlistviewAdapter extends BaseAdapter
{
	/**数据源**/
	private List<MovieVo> pageItems;
	/**上下文**/
	private Activity context;
	private LayoutInflater from;
	/**图片加载*/
	private ImageLoader imageLoader;
	/**图片显示配置*/
	private DisplayImageOptions options;
	private int size;

	public HomeHlistviewAdapter(Activity context, List<MovieVo> pageItems)
	{
		this.pageItems=pageItems;
		this.context = context;
		this.from = LayoutInflater.from(this.context);
		this.imageLoader=ImageLoader.getInstance();
		// Shows pic_default while loading and image_error for an empty URL or a failed load,
		// caches in memory and on disk, and decodes as RGB_565, two bytes per pixel with no alpha.
		options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_default)
				.showImageForEmptyUri(R.drawable.image_error)
				.showImageOnFail(R.drawable.image_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The size is fixed here, so later changes to the list do not change getCount.
		this.size=pageItems.size();
	}
	@Override
	public int getCount()
	{
		// More than 10 items shows 10, fewer than 5 shows all of them, and 5 through 10 shows 5;
		// e.g. 12 gives 10, 7 gives 5, 3 gives 3.
		int count = 0;
		if (pageItems != null)
		{
    		if (size>10)
    		{
    			count = 10;
    		}
    		else if (size<5)
    		{
    			count = size;
    		}
    		else
    		{
    			count=5;
    		}
		}
		
		return count;
	}
	@Override
	public Object getItem(int position) 
	{
		return null;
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
		if(convertView==null)
		{
			convertView=from.inflate(R.layout.item_home_hlistview_pic, parent, false);
			holder=new Holder();
			holder.item_home_gallery_image=(ImageView) convertView.findViewById(R.id.item_home_gallery_image);
			holder.item_home_gallery_text=(TextView) convertView.findViewById(R.id.item_home_gallery_text);
			convertView.setTag(holder);
		}
		else 
		{
			holder=(Holder) convertView.getTag();
		}
		final List<MovieVo> pageItems = this.pageItems;
		final MovieVo movieVo = pageItems.get(position);
		if(movieVo!=null)
		{
			// Position stays below the list size, so position % size equals position.
			holder.item_home_gallery_text.setText(pageItems.get(position % pageItems.size()).getName().toString());
			String imageUrl=null;
			// Items of DANG_JIANG_TYPE use the thumbnail1 poster and others the 155_210 one.
			if (Constant.DANG_JIANG_TYPE == movieVo.getOneSortType())
			{
				imageUrl = pageItems.get(position % pageItems.size()).getPosterMap().get("thumbnail1");
			}
			else
			{
				imageUrl = pageItems.get(position % pageItems.size()).getPosterMap().get("155_210");
			}
			final ImageView view = holder.item_home_gallery_image;
			imageLoader.displayImage(imageUrl, holder.item_home_gallery_image, options);
			// Returning true consumes the touch; release restores brightness and opens the detail
			// screen with the full list and this position, while cancel only restores brightness.
			view.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							changeLight(view, -80);
							break;
						case MotionEvent.ACTION_UP:
							changeLight(view, 0);
							OpenMovieDetailActivity.Open(context, pageItems, position);
							break;
						case MotionEvent.ACTION_CANCEL:
							changeLight(view, 0);
							break;
					}
					return true;
				}
			});
		}
		return convertView;
	}
	/***
	 * 图片变色
	 * @param imageview
	 * @param brightness
	 */
	private void changeLight(ImageView imageview, int brightness) {
		// Adds brightness to red, green and blue; -80 darkens the poster while pressed and 0
		// restores it.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 
				                 0, 1, 0, 0, brightness,
				                 0, 0, 1, 0, brightness, 
				                 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	class Holder{
		public ImageView item_home_gallery_image;
		public TextView item_home_gallery_text;
	}
}
