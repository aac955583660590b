/*
 * Fills a grid of movie posters with titles, and switches between opening a movie's detail screen
 * and picking movies for deletion. getView reuses row views through Holder, chooses the poster URL
 * by sort type, and passes it to requestPic, which either returns an image at once or applies one
 * later through a callback guarded by the position tag on the image view. changeLight darkens a
 * poster while it is pressed or selected. The selection lives in deletePageItems, which callers
 * read after turning delete mode on with isDelete(true) and redrawing the grid. The static helpers
 * turn drawables into bitmaps and round bitmap corners.
 */
package com.elranor.pad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.logic.OpenMovieDetailActivity;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.util.HttpUtils;
import com.elranor.pad.util.ImageLoader;
import com.elranor.pad.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionGridAdapter extends BaseAdapter 
{
	/** 上下文 */
	private Activity context;
	/** 数据源 */
	private List<MovieVo> pageItems;
	/** 用于加载图片 */
	private ImageLoader imageLoader;
	/** 用于加载布局 */
	private LayoutInflater inflater;
	/**屏幕密度*/
	private float density;
	/**默认圆角图片*/
	private Bitmap roundCorner;
	/**错误圆角图片*/
	private Bitmap roundCornerImageError;
	/**存放删除数据的集合**/
	private ArrayList<MovieVo> deletePageItems=new ArrayList<MovieVo>();
	/**是否为删除模式*/
	private boolean isDelete;

	/**
	 * Screen density is read once for logging, and both fallback bitmaps are decoded once here, so
	 * every row reuses the same instances instead of decoding on each getView.
	 */
	public CollectionGridAdapter(Activity context, List<MovieVo> pageItems, boolean istv) 
	{
		this.context = context;
		this.pageItems = pageItems;
		this.imageLoader = new ImageLoader();
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		
		roundCorner = BitmapFactory.decodeResource(context.getResources(),R.drawable.pic_default);
		roundCornerImageError = BitmapFactory.decodeResource(context.getResources(),R.drawable.image_error);
	}
	
	/**
	 * Returns the live selection list, not a copy, so later taps in delete mode keep changing what
	 * the caller holds.
	 */
	public List<MovieVo> getDeletePageItems()
	{
		return deletePageItems;
	}
	/**
	 * Only sets the flag; rows change look when getView runs again and reads it.
	 */
	public void isDelete(boolean isDelete)
	{
		this.isDelete=isDelete;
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
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder;
		if(convertView == null)
		{
			// Inflating with a null parent means the inflater applies no layout params from the
			// item's root.
			convertView = inflater.inflate(R.layout.item_collection_grid_pic,null);
			holder=new Holder();
			holder.item_collection_gallery_image = (RoundImageView) convertView.findViewById(R.id.item_collection_gallery_image);
			holder.item_collection_gallery_text = (TextView) convertView.findViewById(R.id.item_collection_gallery_text);
			holder.item_collection_delect_image = (ImageView) convertView.findViewById(R.id.item_collection_delect_image);
			CommonUtil.log(CollectionGridAdapter.class, "density===="+density);
			CommonUtil.log(CollectionGridAdapter.class, "view   create   position =  "+position);
			// The tag starts empty; further down it is replaced by the row position, which image
			// callbacks compare against.
			holder.item_collection_gallery_image.setTag(null);
			convertView.setTag(holder);
		}
		else
		{
			CommonUtil.log(CollectionGridAdapter.class, "view   reuse   position =  "+position);
			holder=(Holder) convertView.getTag();
		}
		// A final local copy so the touch listener created below can capture the list.
		final List<MovieVo> pageItems = this.pageItems;
		if(pageItems != null)
		{
			final MovieVo movieVo = pageItems.get(position);
			if (movieVo != null) 
			{
				final RoundImageView view = holder.item_collection_gallery_image;
				if (isDelete) 
				{
					holder.item_collection_delect_image.setVisibility(View.VISIBLE);
					// Membership uses equals, so a row counts as selected when an equal MovieVo is
					// in the selection; selected rows get the checked badge and a poster darkened
					// by 80.
					if (deletePageItems.contains(pageItems.get(position))) 
					{
						holder.item_collection_delect_image.setBackgroundResource(R.drawable.collect_selected_select);
						changeLight(view, -80);
					}
					else
					{
						holder.item_collection_delect_image.setBackgroundResource(R.drawable.collect_selected);
						changeLight(view, 0);
					}
				}
				else
				{
					holder.item_collection_delect_image.setVisibility(View.GONE);
					changeLight(view, 0);
				}
				// Tagging the image view with the position lets a late image callback detect that
				// this recycled view now shows another row, and drop its result.
				view.setTag(position);
				String imageUrl=null;
				Bitmap drawable=null;
				// Items of DANG_JIANG_TYPE use the thumbnail1 poster key and others the 155_210
				// key; since position is below the list size, position % size is just position,
				// e.g. 3 % 8 = 3.
				if (Constant.DANG_JIANG_TYPE == movieVo.getOneSortType()) 
				{
					imageUrl = pageItems.get(position % pageItems.size()).getPosterMap().get("thumbnail1");
				}
				else 
				{
					imageUrl = pageItems.get(position % pageItems.size()).getPosterMap().get("155_210");
				}
				// With no URL the error image is shown and no request is made.
				if(imageUrl!=null)
				{
					drawable=requestPic(position, view,imageUrl);
				}
				else
				{
					view.setImageBitmap(roundCornerImageError);
				}
				// A bitmap returned at once is shown directly; when the request returns null but a
				// URL exists, the default image holds the slot until the callback fills it.
				if(drawable!=null)
				{
					 view.setImageBitmap(drawable);
				}
				else if(imageUrl!=null)
				{
					view.setImageBitmap(roundCorner);
				}
				String name=movieVo.getName();
				if(name!=null)
				{
					holder.item_collection_gallery_text.setText(name);
				}
				final Holder holder1=holder;
				// The listener returns true for every event, so it consumes the whole touch
				// sequence and the image alone decides what a tap does.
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
							// On release outside delete mode, the movie is opened alone in a
							// one-element list at index 0; in delete mode the release toggles the
							// movie in the selection and updates badge and darkness through the
							// captured holder.
							case MotionEvent.ACTION_UP:
								changeLight(view, 0);
								if(!isDelete)
								{
									List<MovieVo> pages = new ArrayList<MovieVo>();
									pages.add(pageItems.get(position));
									OpenMovieDetailActivity.Open(context, pages, 0);
								}
								else
								{
									if(deletePageItems.contains(pageItems.get(position)))
									{
										deletePageItems.remove(pageItems.get(position));
										changeLight(view, 0);
										holder1.item_collection_delect_image.setBackgroundResource(R.drawable.collect_selected);
									}
									else
									{
										deletePageItems.add(pageItems.get(position));
										changeLight(view, -80);
										holder1.item_collection_delect_image.setBackgroundResource(R.drawable.collect_selected_select);
									}
								}
								break;
							// A cancelled gesture restores the look that matches the selection
							// state instead of always clearing the darkening.
							case MotionEvent.ACTION_CANCEL:
								if(deletePageItems.contains(pageItems.get(position)))
								{
									changeLight(view, -80);
								}
								else
								{
									changeLight(view, 0);
								}break;
						}
						return true;
					}
				});
			}
		}
		return convertView;
	}
	/**
	 * 请求图片  
	 * @param position
	 * @param view
	 * @param imageUrl
	 */
	private Bitmap requestPic(final int position, final RoundImageView view, final String imageUrl) 
	{
		// Returns whatever bitmap the loader hands back at once, which may be null; the cache file
		// name is the MD5 of the URL, under the cache folder from HttpUtils.
		Bitmap drawable;
		String imagePath=HttpUtils.getCacheImgPath();
		String fileName = HttpUtils.md5(imageUrl);
		// Without mounted external storage the loader is called with no cache path; otherwise
		// loadForDrawable gets the row position, the cache folder and the file name.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			drawable = imageLoader.loadDrawable(imageUrl,new ImageLoader.ImageCallback() 
			{
				@Override
				public void imageLoaded(Bitmap drawable, int position) 
				{
					if (drawable != null) 
					{
						// The callback's position argument shadows the method's; an image is
						// applied only when it matches the view's current tag, so a view recycled
						// for another row keeps its own image.
						Integer tag = (Integer) view.getTag();
						
						if (position == tag) 
						{
							view.setImageBitmap(drawable);
						}
					} 
					else 
					{
						Integer tag = (Integer) view.getTag();
						if (position == tag) 
						{
							view.setImageBitmap(roundCornerImageError);
						}
					}
				}
			});
		}
		else 
		{
			drawable = imageLoader.loadForDrawable(position, imageUrl,imagePath, fileName, 
					new ImageLoader.ImageCallback() 
					{
				@Override
				public void imageLoaded(Bitmap drawable, int position) 
				{
					CommonUtil.log(CollectionGridAdapter.class,"drawable="+drawable);
					// Same guard as the no-storage branch: a null bitmap shows the error image
					// only if the view still belongs to that position.
					if (drawable != null) 
					{
						Integer tag = (Integer) view.getTag();
						if (position == tag) 
						{
							view.setImageBitmap(drawable);
						}
					}
					else 
					{
						Integer tag = (Integer) view.getTag();
						if (position == tag) 
						{
							view.setImageBitmap(roundCornerImageError);
						}
					}
				}
			});
		}
		return drawable;
	}
	/***
	 * 图片变色
	 * @param imageview
	 * @param brightness
	 */
	private void changeLight(ImageView imageview, int brightness) 
	{
		// Red, green and blue each get brightness added as an offset while alpha is unchanged;
		// with -80 a channel of 200 becomes 120 and one of 50 clamps to 0, while 0 leaves colors
		// as they are.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 
				                 0, 1, 0, 0, brightness,
				                 0, 0, 1, 0, brightness, 
				                 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
    /**
     * Drawable转Bitmap
     * @param drawable
     * @return
     */
	public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) 
	{
		// Width and height come from the drawable's intrinsic size, so a drawable that reports
		// none (-1) makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), 
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable renders into whatever bounds it had
		// before.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 圆角图片
	 * @param bitmapDrawable
	 * @param pixels
	 * @return
	 */
	public static BitmapDrawable toRoundCorner(BitmapDrawable bitmapDrawable, int pixels)
	{
        // Rounds the wrapped bitmap and wraps the result in a new BitmapDrawable.
        Bitmap bitmap = bitmapDrawable.getBitmap();
        return new BitmapDrawable(toRoundCorner(bitmap, pixels));
    }
	/**
	 * 圆角图片
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) 
    {
      // The output is ARGB_8888 so the cut-away corners can be transparent.
      Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      RectF rectF = new RectF(rect);
      float roundPx = pixels;
      paint.setAntiAlias(true);
      // The canvas is cleared to transparent, then a rounded rectangle with radius pixels is
      // painted as a mask; its color only needs to be opaque.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(0xff424242);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
      // SRC_IN keeps source pixels only where the mask was drawn, so the bitmap is copied unscaled
      // into the rounded shape; e.g. pixels = 10 gives corners with a 10-pixel radius.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);
      return output;
  }
    /**
     * Caches the row's child views in the row's tag so reused rows skip findViewById.
     */
    class Holder
    {
    	public RoundImageView item_collection_gallery_image;
    	public ImageView item_collection_delect_image;
    	public TextView item_collection_gallery_text;

    }
}
