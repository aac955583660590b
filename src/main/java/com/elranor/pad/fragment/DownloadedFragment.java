/*
 * Lists finished downloads, opens a detail screen when one is tapped, and deletes entries. In
 * delete mode each row's button removes that entry at once, while deleteDownloadTask removes
 * everything collected in deletePageItems. initData registers this fragment as
 * DownloadingFragment's update target, fetches the finished list from the DownloadManager and
 * binds the adapter. The inner adapter reads the outer downloadFinish and deletePageItems fields
 * directly, so when update assigns a new list it appears on the next redraw. Each deletion removes
 * the file if it exists and the record through the manager, printing database errors and carrying
 * on.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.download.DownloadManager;
import com.elranor.pad.service.DownloadService;
import com.elranor.pad.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends Fragment implements View.OnClickListener, DownloadingFragment.UpdateLoadedInterface {
	private List<DownloadInfo> downloadFinish;
	/**
	 * Selection for bulk deletion, shared with the adapter. It is cleared when delete mode is
	 * turned off and after a bulk delete.
	 */
	private final ArrayList<DownloadInfo> deletePageItems = new ArrayList<DownloadInfo>();
    private AbsListView download_list;
	private DownloadListAdapter downloadListAdapter;
	private DownloadManager downloadManager;
	private Activity activity;
	@Override
	public void onAttach(Activity activity) {
		CommonUtil.log(DownloadedFragment.class, "DownloadedFragment    onAttach");
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CommonUtil.log(DownloadedFragment.class, "DownloadedFragment    onCreate");
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CommonUtil.log(DownloadedFragment.class, "DownloadedFragment    onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommonUtil.log(DownloadedFragment.class, "DownloadedFragment    onCreateView");
		View inflate = inflater.inflate(R.layout.download_list, container, false);
		download_list = (AbsListView)inflate.findViewById(R.id.download_list);
		initData();
		return inflate;
	}
	
	@Override
	public void onResume() {
		CommonUtil.log(DownloadedFragment.class, "DownloadedFragment    onResume");
		super.onResume();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
	}
	/**
	 * Needs download_list already found and activity set by onAttach, which is why it runs from
	 * onCreateView.
	 */
	public void initData(){
		DownloadingFragment.setUpdateLoaded(this);
		downloadManager = DownloadService.getDownloadManager(activity);
		downloadFinish = downloadManager.getDownloadFinish();
		CommonUtil.log(DownloadedFragment.class, "downloadFinish = " + downloadFinish);
		downloadListAdapter = new DownloadListAdapter(activity);
		download_list.setAdapter(downloadListAdapter);
		download_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes downloadFinish directly, the same list getView draws
				// from.
				DownloadInfo downloadInfo = downloadFinish.get(position);
				Intent intent = new Intent();
				intent.setClass(activity, DetailActivity.class);
				intent.putExtra("nativePath", downloadInfo.getFileSavePath());
				intent.putExtra("unlocation", true);
				intent.putExtra("name", downloadInfo.getFileName());
				activity.startActivity(intent);
			}
			
		});
	}
	
	@Override
	public void update() {
		// Assigns a fresh list rather than changing the old one; the adapter reads the field, so
		// the redraw uses the new data.
		downloadFinish = downloadManager.getDownloadFinish();
		downloadListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Turning delete mode off also drops any selection. The null check lets DownLoadFragment call
	 * this before this fragment's view exists.
	 */
	public void updateByDelete(Boolean isDelete) {
		if (!isDelete) {
			deletePageItems.clear();
		}
		if(downloadListAdapter != null) {
			downloadListAdapter.isDelete(isDelete);
			downloadListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 删除下载任务
	 */
	public void deleteDownloadTask() {
		// For each selected item, the file is deleted only if present. A DbException from the
		// manager is printed and the loop goes on to the next item. Afterwards the selection is
		// emptied and the list reloaded.
		int size = deletePageItems.size();
		for (int i = 0; i < size; i++) {
			DownloadInfo downloadInfo = deletePageItems.get(i);
			String fileSavePath = downloadInfo.getFileSavePath();
			File file = new File(fileSavePath);
			if(file.exists()) {
				file.delete();
			}
			try {
				downloadManager.removeDownload(downloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
		deletePageItems.clear();
		update();
	}
	private class DownloadListAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private boolean isDelete;


		private DownloadListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_default) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.image_error) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.image_error) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.build();// 构建完成
			
		}
		/**
		 * A null argument clears the selection; otherwise items are added without duplicates,
		 * judged by contains. For example, a selection of [a, b] given [b, c] becomes [a, b, c].
		 */
		public void SetDeletePageItems(List<DownloadInfo> pageItems) {
			if (pageItems == null) {
				deletePageItems.clear();
			} else {
				int size = pageItems.size();
				for (int i = 0; i < size; i++) {
					DownloadInfo downloadInfo = pageItems.get(i);				
					if (!deletePageItems.contains(downloadInfo)) {
						deletePageItems.add(downloadInfo);
					}
				}
			}
		}
		
		/**
		 * 添加或移除指定的Vo
		 * 
		 * @param vo
		 */
		void addOrRemoveFeedbackVo(DownloadInfo vo) {
			// Toggles membership: a second call with the same item removes it. The redraw follows
			// so rows reflect the change.
			if (!deletePageItems.contains(vo)) {
				deletePageItems.add(vo);
			} else {
				deletePageItems.remove(vo);
			}
			notifyDataSetChanged();
		}
		public void isDelete(boolean isDelete) {
			this.isDelete = isDelete;
		}

		@Override
		public int getCount() {
			return (downloadFinish.isEmpty() ? 0 : downloadFinish.size());
		}

		@Override
		public Object getItem(int i) {
			return downloadFinish.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			holder holder;
			View shop_view;
			if (view == null) {
				holder = new holder();
				shop_view = mInflater
						.inflate(R.layout.item_download_finish, viewgroup, false);
				holder.item_shop_left_image = (ImageView) shop_view.findViewById(R.id.item_shop_left_image);

				holder.movie_item_name = (TextView) shop_view.findViewById(R.id.movie_item_name);

				holder.movie_item_leadingRole = (TextView) shop_view.findViewById(R.id.movie_item_leadingRole);
				holder.item_download_check_image = (Button) shop_view.findViewById(R.id.item_download_check_image);
				
			
				shop_view.setTag(holder);
				CommonUtil.log(DownloadedFragment.class, "view   create    position =  "+i);
			} else {
				shop_view = view;
				holder = (holder) shop_view.getTag();
				CommonUtil.log(DownloadedFragment.class, "view   reuse    position =  "+i);
			}
			
			final DownloadInfo downloadInfo = downloadFinish.get(i);
			imageLoader.displayImage(downloadInfo.getIconName(), holder.item_shop_left_image , options);
			String name = downloadInfo.getFileName();
			
			if (name!=null) {
				holder.movie_item_name.setText(name);
			}
			if (isDelete) {
				holder.item_download_check_image.setVisibility(View.VISIBLE);
				// The listener is set on every bind so it captures this row's item. The item is
				// taken out of the in-memory list before the manager call. The file is deleted
				// even if that call throws.
				holder.item_download_check_image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							downloadFinish.remove(downloadInfo);
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						String fileSavePath = downloadInfo.getFileSavePath();
						File file = new File(fileSavePath);
						if(file.exists()) {
							file.delete();
						}
						notifyDataSetChanged();
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so rows keep the same
				// layout in both modes.
				holder.item_download_check_image.setVisibility(View.INVISIBLE);
			}
			double length = downloadInfo.getFileLength();
			// Uses 1000, not 1024, per step. For example, 52,428,800 bytes shows as 52.43 MB.
			holder.movie_item_leadingRole.setText((String.format("%.2f", length /1000/ 1000))+" MB");
						
		return shop_view;
		}

		
		
	}
	/**
	 * Caches one row's child views.
	 */
	static class holder{
		private ImageView item_shop_left_image;
		private TextView movie_item_name;
		private TextView movie_item_leadingRole;
		private Button item_download_check_image;
		
	}
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Returns the field itself, so a caller changing it changes what the adapter draws.
	 */
	public List<DownloadInfo> getDownloadFinish() {
		return downloadFinish;
	}
	

}
