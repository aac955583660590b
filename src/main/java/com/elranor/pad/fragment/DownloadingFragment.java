/*
 * Lists the downloads that are still unfinished and keeps each row in step with its running
 * transfer. The adapter reads the shared downloading list, which initData, remove and onSuccess
 * each reload from the DownloadManager. Each row's view holder binds one DownloadInfo and handles
 * its stop/resume and remove buttons. getView connects the row to its transfer by giving the
 * handler's callback a weak reference to the holder; a DownloadRequestCallBack then redraws that
 * row on each progress event. When a download succeeds, the list is reloaded and the registered
 * UpdateLoadedInterface listener is told.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranor.pad.R;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.download.DownloadManager;
import com.elranor.pad.service.DownloadService;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.NotificationUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadingFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private DownloadManager downloadManager;
    private List<DownloadInfo> downloading;
    private AbsListView download_list;
    private DownloadListAdapter loadingAdapter;
    private View down_null;
    /**
     * Static, so it is shared by all instances and set through setUpdateLoaded; onSuccess calls it
     * without a null check, so it must be set before any download completes.
     */
    static private UpdateLoadedInterface updateLoaded;

	public interface UpdateLoadedInterface {

		public void update();
	}

	public static void setUpdateLoaded(UpdateLoadedInterface listener) {
		updateLoaded = listener;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_list, container, false);
        download_list = (AbsListView) view.findViewById(R.id.download_list);
        
        // Placeholder view that is shown whenever there are no unfinished downloads.
        down_null = view.findViewById(R.id.down_null);
        initData();
        CommonUtil.log(DownLoadFragment.class, "DownloadingFragment    onCreateView");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        CommonUtil.log(DownLoadFragment.class, "DownloadingFragment    onAttach");
        super.onAttach(activity);
    }

    public void initData() {
        // Runs from onCreateView, so activity must already be set by onAttach and download_list
        // must already be found.
        downloadManager = DownloadService.getDownloadManager(activity);
        downloading = downloadManager.getDownloading();

        // With no unfinished downloads, no adapter is created at all, which is why update() and
        // other callers must allow loadingAdapter to be null.
        if (downloading == null || downloading.size() == 0) {
            download_list.setVisibility(View.INVISIBLE);
            down_null.setVisibility(View.VISIBLE);
        } else {
        	loadingAdapter = new DownloadListAdapter(activity);
            download_list.setAdapter(loadingAdapter);
		}
    }

    public void update() {
        if (loadingAdapter != null) {
            loadingAdapter.notifyDataSetChanged();
        }
    }

    private class DownloadListAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private DisplayImageOptions options;
	    private ImageLoader imageLoader;
        private DownloadListAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
            imageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_default)
    				.showImageForEmptyUri(R.drawable.image_error)
    				.showImageOnFail(R.drawable.image_error).cacheInMemory(true)
    				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
    				.build();
        }

        @Override
        public int getCount() {
            // An empty list and size() both give 0, so this always returns downloading.size().
            return downloading.isEmpty() ? 0 : downloading.size();
        }

        @Override
        public Object getItem(int position) {
            return downloading.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder itemHolder = null;
            DownloadInfo downloadInfo = downloading.get(position);
            // A new row inflates the layout, injects the annotated views and calls refresh itself;
            // a reused row gets its new DownloadInfo through update, which also calls refresh.
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.download_item, parent, false);
                itemHolder = new DownloadItemViewHolder(downloadInfo);
                ViewUtils.inject(itemHolder, convertView);
                convertView.setTag(itemHolder);
                itemHolder.refresh();
                CommonUtil.log(DownloadingFragment.class, "view   create    position =  " + position);
            } else {
                CommonUtil.log(DownloadingFragment.class, "view   reuse   position =  " + position);
                itemHolder = (DownloadItemViewHolder) convertView.getTag();
                itemHolder.update(downloadInfo);
            }
            
            // The remove button is shown only while DownLoadFragment.isAdjust is true; its
            // visibility is set again on every bind, so reused rows do not keep the old state.
            if(DownLoadFragment.isAdjust==true){
            	itemHolder.removeBtn.setVisibility(View.VISIBLE);
            }else{
            	itemHolder.removeBtn.setVisibility(View.INVISIBLE);
            }
            CommonUtil.log(DownloadingFragment.class, position+"       "+parent.getChildCount());
            imageLoader.displayImage(downloadInfo.getIconName(), itemHolder.item_download_left_image, options);
            // 更新界面
            HttpHandler<File> handler = downloadInfo.getHandler();
            // A download with no handler gets no live updates, so its row only changes when the
            // list is redrawn.
            if (handler != null) {
            	RequestCallBack<File> callBack = handler.getRequestCallBack();
            	// Putting a DownloadRequestCallBack in as the manager callback's base callback
            	// sends progress events for this download to this fragment's rows.
            	if (callBack instanceof DownloadManager.ManagerCallBack) {
            		DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
            		managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
            	}
            	// The callback's tag is set on every bind, so after a row is reused, events from
            	// this download redraw the holder that now shows it. The weak reference lets a
            	// discarded holder be collected.
            	callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(itemHolder));
            }
            return convertView;
        }
    }

	public class DownloadItemViewHolder {

		@ViewInject(R.id.item_download_left_image)
		public ImageView item_download_left_image;
		@ViewInject(R.id.download_label)
		TextView label;
		@ViewInject(R.id.download_state)
		TextView state;
		@ViewInject(R.id.download_pb)
		ProgressBar progressBar;
		@ViewInject(R.id.download_stop_btn)
		Button stopBtn;

		@ViewInject(R.id.download_remove_btn)
		public Button removeBtn;

		/**
		 * Replaced whenever the recycled row is rebound, so the button handlers always act on the
		 * download now shown.
		 */
		private DownloadInfo downloadInfo;

		public DownloadItemViewHolder(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@OnClick(R.id.download_stop_btn)
		public void stop(View view) {
			// WAITING, STARTED and LOADING stop the download; STOPPED and FAILURE resume it;
			// SUCCESS and any other state do nothing.
			HttpHandler.State state = downloadInfo.getState();

			CommonUtil.log(DownLoadFragment.class, "state  " + state);

			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				CommonUtil.log(DownLoadFragment.class, "暂停  ");
				try {
					downloadManager.stopDownload(downloadInfo);
					NotificationUtil.DeleteMyDownLoadNotification(getActivity());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			case STOPPED:
			case FAILURE:
				CommonUtil.log(DownLoadFragment.class, "继续  ");
				try {
					downloadManager.resumeDownload(downloadInfo,
							new DownloadRequestCallBack());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				// Redrawing the list runs getView again, so the resumed download's new handler
				// receives this row as its tag.
				loadingAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		@OnClick(R.id.download_remove_btn)
		public void remove(View view) {
			try {
				downloadManager.removeDownload(downloadInfo);
				// The manager's list is fetched again after the removal, so the adapter counts and
				// shows the updated downloads.
				downloading = downloadManager.getDownloading();
				String fileSavePath = downloadInfo.getFileSavePath();
				// The partly downloaded file is deleted only if it exists.
				File file = new File(fileSavePath);
				if(file.exists()){
					file.delete();
				}
				NotificationUtil.DeleteMyDownLoadNotification(getActivity());
				loadingAdapter.notifyDataSetChanged();
				// Once the last download is removed, the empty placeholder is shown.
				if (loadingAdapter.getCount() == 0) {
					down_null.setVisibility(View.VISIBLE);
				}
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * 列表项被复用时绑定新的下载信息并刷新显示。
		 * 
		 * @param downloadInfo
		 */
		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}

		/**
		 * Redraws the label, the status text and colour, the progress bar and the button label
		 * from the current DownloadInfo. It is also called from the download callbacks.
		 */
		public void refresh() {
			label.setText(downloadInfo.getFileName());

			String stateName = downloadInfo.getState().toString();
			long fileLength = downloadInfo.getFileLength();
			long progress = downloadInfo.getProgress();
			
			// percent is worked out before fileLength is checked, but the text is used only in the
			// fileLength > 0 branches. For example, progress 512 and fileLength 2048 give "
			// 25.00%".
			double percent = progress * 100.00 / fileLength;
			String percent_str = String.format("%.2f", percent);
			percent_str = "      " + percent_str + "%";
			if("STOPPED".equals(stateName)){
				if (fileLength > 0) {
					state.setText("下载停止" + percent_str);
				} else {
					state.setText("下载停止");
				}
				state.setTextColor(0xFFFFFFFF);
			}else if("FAILURE".equals(stateName)){
				if (fileLength > 0) {
					state.setText("下载失败" + percent_str);
				} else {
					state.setText("下载失败");
				}
				state.setTextColor(0xFFFF0000);
			}else if("LOADING".equals(stateName)){
				if (fileLength > 0) {
					state.setText("下载中..." + percent_str);
				} else {
					state.setText("下载中...");
				}
				state.setTextColor(0xFF00FF00);
			}else{
				if (fileLength > 0) {
					state.setText("下载等待" + percent_str);
				} else {
					state.setText("下载等待");
				}
				state.setTextColor(0xFFFFFFFF);
			}
				

			if (fileLength > 0) {
				// Uses long integer division, so 512 * 100 / 2048 gives 25, and any fraction is
				// dropped.
				progressBar.setProgress((int) (progress * 100 / fileLength));
			} else {
				progressBar.setProgress(0);
			}

			HttpHandler.State stateEnum = downloadInfo.getState();

			switch (stateEnum) {
			case WAITING:
				stopBtn.setText(activity.getString(R.string.stop));
				break;
			case STARTED:
				stopBtn.setText(activity.getString(R.string.stop));
				break;
			case LOADING:
				stopBtn.setText(activity.getString(R.string.stop));
				break;
			case STOPPED:
				stopBtn.setText(activity.getString(R.string.resume));
				break;
			case SUCCESS:
				// A finished download hides the button, and nothing in this method makes it
				// visible again.
				stopBtn.setVisibility(View.INVISIBLE);
				break;
			case FAILURE:
				stopBtn.setText(activity.getString(R.string.retry));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新item的回调逻辑
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			// The tag is null until getView has bound this callback to a row.
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// Reloads the list so the finished download drops out, then tells the listener so the
			// other list can refresh.
			downloading = downloadManager.getDownloading();
			loadingAdapter.notifyDataSetChanged();
			if (loadingAdapter.getCount() == 0) {
				down_null.setVisibility(View.VISIBLE);
			}
			updateLoaded.update();
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onStopped() {
			refreshListItem();
		}
	}

	@Override
	public void onClick(View v) {
	}

}
