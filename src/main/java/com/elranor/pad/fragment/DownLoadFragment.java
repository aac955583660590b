/*
 * Hosts a two-page ViewPager that switches between the downloading list (page 0) and the
 * downloaded list (page 1). It shows external storage usage in a bottom bar and runs an edit mode
 * held in the static isAdjust flag. The child fragments and FragmentManager come in through the
 * constructor. onCreateView then looks up views, wires listeners, resets edit mode and builds the
 * pager. Tab clicks and swipes both go through the pager, whose page-change callback records
 * pageposition and restyles the tabs. The edit button toggles isAdjust and tells the current
 * page's fragment to refresh, and onDetach removes both child fragments from the supplied manager.
 */
package com.elranor.pad.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.util.AnimationUtil;
import com.elranor.pad.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private TextView download_adjust;
	/**
	 * Static, so the flag is shared across instances and outlives the view; init sets it back to
	 * false every time the view is created.
	 */
	public static boolean isAdjust = false;   //是否是编辑状态
	private TextView button_loading;
	private TextView button_loaded;
	private ViewPager download_viewpager;
	private FragmentManager fragmentManager;
	private DownloadedFragment downloadedFragment; 
	private DownloadingFragment downloadingFragment;
	/**
	 * Starts at 1 so the pager first opens on the downloaded page; onPageSelected overwrites it
	 * with the page actually shown.
	 */
	private int pageposition=1;
	private ImageView download_header_adjust, download_header_complete;
	private ProgressBar download_bottom_progress;
	private TextView download_bottom_text;
	private LinearLayout download_bottom_lin;
	private LinearLayout download_bottom_delete_lin;
	private TextView download_bottom_delete;

	/**
	 * The manager given here is used both by the pager adapter and by onDetach, so it must be the
	 * one that holds the two child fragments.
	 */
	public DownLoadFragment(FragmentManager fragmentManager, DownloadedFragment downloadedFragment, DownloadingFragment downloadingFragment) {
		this.fragmentManager=fragmentManager;
		this.downloadedFragment=downloadedFragment;
		this.downloadingFragment=downloadingFragment;
		
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onAttach");
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=  inflater.inflate(R.layout.fragment_download, container, false);
		// Must run first: setListener, init and processLogic all dereference the view fields this
		// assigns.
		findViewById(view);
		setListener();
		init();
		processLogic();
		
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onCreateView");
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
	}

	@Override
	public void onStart() {
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onStart");
		super.onStart();
	}

	private void init() {

		isAdjust=false;
		download_adjust.setText("编辑");
	}

	@Override
	public void onResume() {
		CommonUtil.log(DownloadedFragment.class, "DownLoadFragment    onResume");
		super.onResume();
	}
	protected void findViewById(View view) {
		download_adjust = (TextView) view.findViewById(R.id.download_adjust);
		download_viewpager = (ViewPager) view.findViewById(R.id.download_viewpager);
		
		button_loading = (TextView) view.findViewById(R.id.button_loading);
		button_loaded = (TextView) view.findViewById(R.id.button_loaded);
		download_bottom_progress = (ProgressBar) view.findViewById(R.id.download_bottom_progress);
		download_bottom_text = (TextView) view.findViewById(R.id.download_bottom_text);
		download_bottom_lin = (LinearLayout) view.findViewById(R.id.download_bottom_lin);
		download_bottom_delete_lin = (LinearLayout) view.findViewById(R.id.download_bottom_delete_lin);
		download_bottom_delete = (TextView) view.findViewById(R.id.download_bottom_delete);
		
	}
	
	/**
	 * Fills the storage bar, then builds the pager. Example: block size 4096 and 2,621,440 blocks
	 * give 2,621,440 × 4096 / 1024³ = 10.00GB total.
	 */
	protected void processLogic() {
		button_loaded.setBackgroundResource(R.drawable.user_right_bg);
		String sdStatus = Environment.getExternalStorageState();  
        if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {  
            //获取内存卡路径  
        	File sdcardDir = Environment.getExternalStorageDirectory();  
        	StatFs sf = new StatFs(sdcardDir.getPath());  
            //获取单个数据块的大小(Byte)  
            double blockSize = sf.getBlockSize();  
            //获取所有数据块数  
            double allBlocks = sf.getBlockCount();  
            //计算  
            double allSpare = allBlocks * blockSize / 1024 /1024 / 1024;
            //计算  
            String availableSpare = (double)sf.getAvailableBlocks() * blockSize / 1024 /1024 / 1024+"";  
            String allSpareText = (String.format("%.2f", allSpare))+"GB";
			String availableSpareText = (String.format("%.2f", Double.parseDouble(availableSpare)))+"GB";
			download_bottom_text.setText("手机 总空间"+allSpareText+"/剩余"+availableSpareText);
			// The bar counts blocks, not bytes. With 2,621,440 blocks of which 655,360 are free,
			// progress is 1,966,080 of 2,621,440, shown as 75% used.
			download_bottom_progress.setMax((int) allBlocks );
			download_bottom_progress.setProgress((int) (allBlocks  - sf.getAvailableBlocks()));
        }else {
       	 // Without mounted external storage there is nothing to measure, so the whole bottom bar
       	 // is hidden.
       	 download_bottom_lin.setVisibility(View.GONE);
       }
        // List order fixes the page indices: 0 is downloading, 1 is downloaded. onClick and both
        // updateUI methods rely on this.
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(downloadingFragment);
        fragmentsList.add(downloadedFragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(fragmentManager, fragmentsList);  
        //先给ViewPager设置Adapter  
        download_viewpager.setAdapter(adapter);  
        download_viewpager.setCurrentItem(pageposition, true);
        CommonUtil.log(DownLoadFragment.class, "pageposition = "+pageposition);
        
	}


	@Override
	public void onDestroy() {
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onDestroy");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		CommonUtil.log(DownLoadFragment.class, "DownLoadFragment    onDetach");
		// Removes both children from the shared manager when this fragment leaves.
		// commitAllowingStateLoss avoids the exception a plain commit throws after the activity
		// state has been saved.
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		beginTransaction.remove(downloadedFragment);
		beginTransaction.remove(downloadingFragment);
		beginTransaction.commitAllowingStateLoss();
		super.onDetach();
	}
	protected void setListener() {
		download_adjust.setOnClickListener(this);
		download_bottom_delete.setOnClickListener(this);
		button_loading.setOnClickListener(this);
		button_loaded.setOnClickListener(this);
		// Both tab buttons and swipes reach this callback, so tab styling and leaving edit mode
		// live in one place.
		download_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageposition = position;
				updateUI(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}

	/**
	 * Restyles the tab buttons for the selected page, leaves edit mode and resets the header
	 * label. Page 0 also takes the downloaded list out of delete mode.
	 */
	private void updateUI(int pageposition) {

		if(pageposition==0){
			button_loading.setTextColor(Color.BLUE);
			button_loaded.setTextColor(Color.BLACK);
			button_loading.setBackgroundResource(R.drawable.user_right_bg);
			button_loaded.setBackgroundDrawable(null);
			downloadedFragment.updateByDelete(false);
		}else {
			downloadingFragment.update();
			button_loaded.setTextColor(Color.BLUE);
			button_loading.setTextColor(Color.BLACK);
			button_loaded.setBackgroundResource(R.drawable.user_right_bg);
			button_loading.setBackgroundDrawable(null);
		}
		// Leaves edit mode on every page switch, refreshing the list that was in it. For example,
		// going to page 0 with isAdjust true runs updateByDelete(false) twice: once above and once
		// here. isAdjust always ends false, matching the reset label.
		if (pageposition==0&&isAdjust) {
			isAdjust=!isAdjust;
			downloadedFragment.updateByDelete(false);
		}else {
			if (isAdjust) {
				isAdjust=!isAdjust;
				downloadingFragment.update();
			}
		}
		download_adjust.setText("编辑");
	
	}




	/**
	 * Restyles the tabs from the stored pageposition rather than an argument. On page 0 it also
	 * slides the delete bar away if it is showing, restores the header icons and turns off delete
	 * mode in the downloaded list.
	 */
	public void updateUI(List<DownloadInfo> downloadFinish) {
	
		if (pageposition==0) {
			button_loading.setTextColor(Color.BLUE);
			button_loaded.setTextColor(Color.BLACK);
			button_loading.setBackgroundResource(R.drawable.user_right_bg);
			button_loaded.setBackgroundDrawable(null);
			if(download_bottom_delete_lin.getVisibility()==View.VISIBLE){
				AnimationUtil.translateToBelow(download_bottom_delete_lin, null);
			}
			download_header_adjust.setVisibility(View.VISIBLE);
			download_header_complete.setVisibility(View.GONE);
			downloadedFragment.updateByDelete(false);
		}else {
			button_loaded.setTextColor(Color.BLUE);
			button_loading.setTextColor(Color.BLACK);
			button_loaded.setBackgroundResource(R.drawable.user_right_bg);
			button_loading.setBackgroundDrawable(null);
		}
		
		
	}

	@Override
	public void onClick(View v) {
	
		// The tab buttons only move the pager; styling follows through onPageSelected.
		switch (v.getId()) {
		case R.id.button_loading:
			download_viewpager.setCurrentItem(0);
			break;

		case R.id.button_loaded:
			download_viewpager.setCurrentItem(1);
			break;
		case R.id.download_adjust:
			// Toggles edit mode and the button label together. On page 0 the downloading list is
			// just refreshed. On page 1 the downloaded list's delete mode is switched to the new
			// state.
			if(isAdjust){
				isAdjust=!isAdjust;
				download_adjust.setText("编辑");
				if (pageposition==0) {
					downloadingFragment.update();
				}else {
					downloadedFragment.updateByDelete(false);
				}
				
			}else {
				isAdjust=!isAdjust;
				download_adjust.setText("取消");
				if (pageposition==0) {
					downloadingFragment.update();
				}else {
					CommonUtil.log(DownLoadFragment.class, "pageposition   "+pageposition);
					downloadedFragment.updateByDelete(true);
				}	
			}
			break;
		case R.id.download_bottom_delete:
			// Deletes every item selected in the downloaded list, then reloads it.
			downloadedFragment.deleteDownloadTask();
			break;
		default:
			break;
		}
	}

	/**隐藏删除页面 **/
	public void hintDeleteView(){
		// The delete bar and the storage bar are both handed to AnimationUtil so it can swap them.
		AnimationUtil.translateToBelow(download_bottom_delete_lin, download_bottom_lin);
		download_header_adjust.setVisibility(View.VISIBLE);
		download_header_complete.setVisibility(View.GONE);
		downloadedFragment.updateByDelete(false);
	}

	/**删除页面 **/
	private void goIntoDeleteMode(){
		// Counterpart of hintDeleteView: brings up the delete bar, shows the finish icon instead
		// of the edit icon and turns on delete mode.
		AnimationUtil.translateToUp(download_bottom_delete_lin, null);
		download_header_adjust.setVisibility(View.GONE);
		download_header_complete.setVisibility(View.VISIBLE);
		downloadedFragment.updateByDelete(true);

	}
 /**
  * Serves the fixed fragment list by index. getCount and getItem read fragmentsList, so it must be
  * built with the two-argument constructor.
  */
 public class MyFragmentPagerAdapter extends FragmentPagerAdapter {  
        private ArrayList<Fragment> fragmentsList;  
        
        public MyFragmentPagerAdapter(FragmentManager fm) {  
            super(fm);  
        }  
        
        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {  
            super(fm); 
            this.fragmentsList = fragments;  
        }  

        @Override  
        public int getCount() {  
            return fragmentsList.size();  
        }  

        @Override  
        public Fragment getItem(int position) {  
            return fragmentsList.get(position);  
        }  
        
        @Override  
        public int getItemPosition(Object object) {  
            // Keeps the default result, so existing pages are not recreated when the adapter is
            // notified of changes.
            return super.getItemPosition(object);  
        }  
    }  

	
}
