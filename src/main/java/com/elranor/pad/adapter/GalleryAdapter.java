/*
 * Feeds BannelVo images to a Gallery as full-size, stretched ImageViews, loaded through the shared
 * ImageLoader with the same placeholder and error images as the grids. getView gets its banner
 * through getItem, so the modulo wrap lives in one place.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranor.pad.R;
import com.elranor.pad.domain.BannelVo;

import java.util.List;

/**
 * Endless home banners: the count is Integer.MAX_VALUE (0 for no banners) and position % size
 * picks the banner.
 */
public class GalleryAdapter extends BaseAdapter
{
	private Activity context;
	private List<BannelVo> bannelVos;
	/**图片加载*/
	private ImageLoader imageLoader;
	/**图片显示配置*/
	private DisplayImageOptions options;

	public GalleryAdapter(Activity context, List<BannelVo> bannelVos)
	{
		this.context = context;
		this.bannelVos = bannelVos;
		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_default)
				.showImageForEmptyUri(R.drawable.image_error)
				.showImageOnFail(R.drawable.image_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public int getCount()
	{
		return bannelVos == null || bannelVos.isEmpty() ? 0 : Integer.MAX_VALUE;
	}
	@Override
	public Object getItem(int position)
	{
		// Example: with 3 banners, position 7 gives 7 % 3 = 1, the second banner. With an empty
		// list getCount is 0, so the Gallery asks for no positions and a size of 0 is not reached
		// here.
		return bannelVos.get(position % bannelVos.size());
	}
	@Override
	public long getItemId(int position)
	{
		// This is the raw position, not the banner index, so repeated banners get distinct ids.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast holds because this adapter only ever creates ImageViews for convertView.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null)
		{
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		imageLoader.displayImage(((BannelVo) getItem(position)).getImageUrl(), imageView, options);
		return imageView;
	}
}
