/*
 * Adapter that binds a list of MovieVo records to movie rows showing name, leading role, duration
 * and episode count. A row layout is inflated only when no recycled view is offered, and its child
 * views are kept in a static holder stored as the view tag. The constructor sets up image display
 * options and takes the shared ImageLoader.
 */
package com.elranor.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranor.pad.R;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

public class AppListAdapter extends BaseAdapter{
	private List<MovieVo> pageItems;
	private LayoutInflater from;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public AppListAdapter(Context context,List<MovieVo> pageItems,boolean in){
		// The list is kept as passed, not copied, so later changes to it appear on the next
		// notifyDataSetChanged.
		this.pageItems = pageItems;
		from = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.pic_default)//设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.image_error)//设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory()//设置下载的图片是否缓存在内存中
		.cacheOnDisc()//设置下载的图片是否缓存在SD卡中
		.build();//创建配置过得DisplayImageOption对象
		// ImageLoader.getInstance returns the shared loader, which must be initialised with a
		// configuration before it can display images.
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return pageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return pageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder viewHolder = null;
		if(convertView!=null){
			viewHolder = (holder) convertView.getTag();
		}else{
			viewHolder = new holder();
			convertView = from.inflate(R.layout.item_page_list, null,false);
			viewHolder.item_shop_left_image = (ImageView) convertView.findViewById(R.id.item_shop_left_image);
			viewHolder.movie_item_name = (TextView) convertView.findViewById(R.id.movie_item_name);
			viewHolder.movie_item_leadingRole = (TextView) convertView.findViewById(R.id.movie_item_leadingRole);
			viewHolder.movie_item_information = (TextView) convertView.findViewById(R.id.movie_item_information);
			viewHolder.item_shop_right_qualty_image = (ImageView) convertView.findViewById(R.id.item_shop_right_qualty_image);
			viewHolder.movie_item_allcoll = (TextView) convertView.findViewById(R.id.movie_item_allcoll);
			convertView.setTag(viewHolder);
			// Logged only when a new row is inflated, which shows how many rows the list really
			// creates.
			CommonUtil.log(AppListAdapter.class, "convertView  .......   create  ..."+position);
		}
		if(pageItems!=null){
			MovieVo page = pageItems.get(position);
			if(page!=null){
				String leadingRole = page.getLeadingRole();
				if(leadingRole!=null){
					viewHolder.movie_item_leadingRole.setText(leadingRole);
				}
				String name = page.getName();
				if(name!=null){
					viewHolder.movie_item_name.setText(name);
				}
				String playTime = page.getPlayTime();
				// A missing duration shows the unknown label instead of an empty field, giving
				// 时长：未知.
				if(playTime!=null){
					viewHolder.movie_item_information.setText("时长："+playTime);
				}else{
					viewHolder.movie_item_information.setText("时长："+"未知");
				}
				
				String allColl = page.getAllColl();
				// An episode count of "1" is handled like a missing one and clears the label; for
				// example, "24" shows 集数：24 and "1" shows nothing.
				if(allColl!=null && !allColl.equals("1")){
					viewHolder.movie_item_allcoll.setText("集数："+allColl);
				}else{
					viewHolder.movie_item_allcoll.setText("");
				}
				// position is always below the list size here, so the modulo returns position
				// itself; the poster map entry keyed 155_210 is read, and a null poster map
				// throws.
				String imageUrl = pageItems.get(position % pageItems.size()).getPosterMap().get("155_210");
				ImageView view = viewHolder.item_shop_left_image;
			}
		}
		return convertView;
	}
	//ListView定义的内部容器
	static class holder {
		private ImageView item_shop_left_image;
		private TextView movie_item_name;
		private TextView movie_item_leadingRole;
		private TextView movie_item_information;
		private ImageView item_shop_right_qualty_image;
		private TextView movie_item_allcoll;
	}
}
