/*
 * Opens DetailActivity for a clicked item. Each Open overload takes the item at position, switches
 * on its oneSortType, and starts the activity with a MovieDetailList built from the clicked
 * contentId and the whole list, plus the contentId itself as "movieVo". The three-argument Open
 * also handles DJ_COMMON_TYPE by adding a "party" extra, while the four-argument one handles only
 * YXT_TYPE and YXT_MUSIC_TYPE. Other types open nothing. OpenBannel starts the same activity from
 * a banner and records an analytics event.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.domain.BannelVo;
import com.elranor.pad.domain.MovieDetailList;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

public class OpenMovieDetailActivity {

	public static final int YXT_TYPE = 0;
	public static final int YXT_MUSIC_TYPE = 12;
	public static final int DJ_COMMON_TYPE = 21;
	/**
	 * 打开视频详情页面
	 * @param toAdapterPageItems  点击时的列表
	 * @param position  列表的具体的某一项
	 */
	public static void Open(Activity activity,List<MovieVo> toAdapterPageItems,int position){
		// position must be a valid index into the list, otherwise get throws before anything
		// opens.
		MovieVo movieVo = toAdapterPageItems.get(position);
		String contentId = movieVo.getContentId();
		CommonUtil.log(OpenMovieDetailActivity.class, "oneSortType="+movieVo.getOneSortType()+"   position="+position+"    movieVo="+movieVo);
		switch (movieVo.getOneSortType()) {
		case YXT_MUSIC_TYPE:
			openActivity(activity, toAdapterPageItems, contentId, DetailActivity.class);
			break;
		// Only this type adds the party extra; YXT_MUSIC_TYPE and YXT_TYPE take the same plain
		// path.
		case DJ_COMMON_TYPE:
			openDJActivity(activity, toAdapterPageItems, contentId, DetailActivity.class);
			break;
		case YXT_TYPE:
			openActivity(activity, toAdapterPageItems, contentId, DetailActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开视频列表，进入视频详情页面
	 * @param toAdapterPageItems 点击时的列表
	 * @param position 列表的具体的某一项
	 */
	public static void Open(Activity activity,List<MovieVo> toAdapterPageItems,int position,int catlog){
		MovieVo movieVo = toAdapterPageItems.get(position);
		String contentId = movieVo.getContentId();
		CommonUtil.log(OpenMovieDetailActivity.class, "oneSortType="+movieVo.getOneSortType()+"   position="+position+"    movieVo="+movieVo);
		// DJ_COMMON_TYPE (21) has no case here and falls to default, so such items open nothing
		// through this overload.
		switch (movieVo.getOneSortType()) {
		case YXT_TYPE:
			openActivity(activity, toAdapterPageItems, contentId, DetailActivity.class,catlog);
			break;
		case YXT_MUSIC_TYPE:
			openActivity(activity, toAdapterPageItems, contentId, DetailActivity.class,catlog);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开DJ派对视频详情页面
	 */
	private static void openDJActivity(Activity activity,
			List<MovieVo> toAdapterPageItems, String contentId, Class activityClass) {
		// The whole list travels with the intent, so the detail screen receives the list together
		// with the clicked id.
		MovieDetailList list = new MovieDetailList(contentId,toAdapterPageItems);
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		intent.putExtra("movieDetailList", list);
		intent.putExtra("party", DJ_COMMON_TYPE);
		intent.putExtra("movieVo", contentId);
		activity.startActivity(intent);
	}

	private static void openActivity(Activity activity,List<MovieVo> toAdapterPageItems,String contentId, Class activityClass){
		MovieDetailList list = new MovieDetailList(contentId,toAdapterPageItems);
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		intent.putExtra("movieDetailList", list);
		intent.putExtra("movieVo", contentId);
		activity.startActivity(intent);
	}

	/**
	 * 传递当前视频列表进入详情界面
	 */
	private static void openActivity(Activity activity,List<MovieVo> toAdapterPageItems,String contentId, Class activityClass,int catlog){
		MovieDetailList list = new MovieDetailList(contentId,toAdapterPageItems);
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		intent.putExtra("movieDetailList", list);
		intent.putExtra("movieVo", contentId);
		activity.startActivity(intent);
	}

	/**
	 * 打开广告条相关的详情页面
	 */
	public static void OpenBannel(Activity activity,BannelVo bannelVo){
		// Banners whose type is 21, the same value as DJ_COMMON_TYPE, return before any intent is
		// started or event is sent.
		Integer type = bannelVo.getType();
		switch (type) {
		case 21:
			return;
		default:
			break;
		}
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is set only on the banner path, not on the list paths.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(activity, DetailActivity.class);
		intent.putExtra("BannelVo", bannelVo);
		activity.startActivity(intent);
		// The Umeng event is sent after startActivity and labels the click as name(contentId).
		MobclickAgent.onEvent(activity, "Home_banner_clickedCount", bannelVo.getName()+"("+bannelVo.getContentId()+")");
	}
	
}
