/*
 * Process-wide holder for state that screens share: the Application instance is kept in a static
 * field at onCreate and reached through getInstance, and the rest are plain in-memory fields with
 * getters and setters. onCreate also reads the app's version name and initialises the shared
 * ImageLoader once. Nothing here persists; all values are lost when the process ends.
 */
package com.elranor.pad.application;

import android.app.Application;
import android.content.pm.PackageManager;

import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.OneSortVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ElranorApplication_Pad extends Application {
	/**
	 * Null until onCreate has run, and never reset afterwards.
	 */
	private static ElranorApplication_Pad instance;
	/** 屏幕密度 */
	private float density;
	/** 一级分类 */
	private ArrayList<OneSortVo> oneSortVos;
	/** 猜你喜欢 */
	private List<MovieVo> likeList;
	/** 终端类型，登录后才有 */
	private Integer deviceSign;
	private String version;
	private boolean shownotifation;
	private boolean loadbymobilenetwork;
	private boolean updateHome;
	private boolean updateHomeByS;
	/** 正在上传的视频名 */
	private String upLoadName;
	/**
	 * Current upload progress; read it together with max below.
	 */
	private int progress;
	/** -1表示大小未知 */
	private int max = -1;

	public static ElranorApplication_Pad getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first in onCreate, so later code in the process can already reach the instance.
		instance = this;
		try {
			// Read from PackageManager for this package; if the lookup fails, version becomes ""
			// instead of staying null.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		// Must run before any ImageLoader.getInstance().displayImage call; the adapters depend on
		// this default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public ArrayList<OneSortVo> getOneSortVos() {
		return oneSortVos;
	}

	public void setOneSortVos(ArrayList<OneSortVo> oneSortVos) {
		this.oneSortVos = oneSortVos;
	}

	public List<MovieVo> getLikeList() {
		return likeList;
	}

	public void setLikeList(List<MovieVo> likeList) {
		this.likeList = likeList;
	}

	public Integer getDeviceSign() {
		return deviceSign;
	}

	public void setDeviceSign(Integer deviceSign) {
		this.deviceSign = deviceSign;
	}

	public String getVersion() {
		return version;
	}

	public void setShownotifation(boolean shownotifation) {
		this.shownotifation = shownotifation;
	}

	public boolean isLoadbymobilenetwork() {
		return loadbymobilenetwork;
	}

	public void setLoadbymobilenetwork(boolean loadbymobilenetwork) {
		this.loadbymobilenetwork = loadbymobilenetwork;
	}

	public boolean isUpdateHome() {
		return updateHome;
	}

	public void setUpdateHome(boolean updateHome) {
		this.updateHome = updateHome;
	}

	public boolean isUpdateHomeByS() {
		return updateHomeByS;
	}

	public void setUpdateHomeByS(boolean updateHomeByS) {
		this.updateHomeByS = updateHomeByS;
	}

	public String getUpLoadName() {
		return upLoadName;
	}

	public void setUpLoadName(String upLoadName) {
		this.upLoadName = upLoadName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
