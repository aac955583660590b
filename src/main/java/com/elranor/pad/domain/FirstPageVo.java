/*
 * Serializable home page payload: minimum and maximum user subscription counts, banners,
 * first-level sorts, a UserSubVo, liked movies and a map from string keys to movie lists.
 */
package com.elranor.pad.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FirstPageVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Two plain ints kept as received; nothing here checks min against max.
	 */
	private int minUserSubCount;
	private int maxUserSubCount;
	/**
	 * Serializing this object also serializes these lists and the map, so their implementations
	 * and elements must be Serializable as well.
	 */
	private List<BannelVo> bannelVos;
	private List<OneSortVo> oneSortVos;
	private UserSubVo userSubVo;
	private List<MovieVo> usrLikeMovieVos;
	/**
	 * Each key maps to its own MovieVo list; a key that is absent gives null from the map.
	 */
	private Map<String, List<MovieVo>> usrSubMovieVoMap;

	public int getMinUserSubCount() {
		return minUserSubCount;
	}

	public void setMinUserSubCount(int minUserSubCount) {
		this.minUserSubCount = minUserSubCount;
	}

	public int getMaxUserSubCount() {
		return maxUserSubCount;
	}

	public void setMaxUserSubCount(int maxUserSubCount) {
		this.maxUserSubCount = maxUserSubCount;
	}

	public List<BannelVo> getBannelVos() {
		return bannelVos;
	}

	public void setBannelVos(List<BannelVo> bannelVos) {
		this.bannelVos = bannelVos;
	}

	public List<OneSortVo> getOneSortVos() {
		return oneSortVos;
	}

	public void setOneSortVos(List<OneSortVo> oneSortVos) {
		this.oneSortVos = oneSortVos;
	}

	public UserSubVo getUserSubVo() {
		return userSubVo;
	}

	public void setUserSubVo(UserSubVo userSubVo) {
		this.userSubVo = userSubVo;
	}

	public List<MovieVo> getUsrLikeMovieVos() {
		return usrLikeMovieVos;
	}

	public void setUsrLikeMovieVos(List<MovieVo> usrLikeMovieVos) {
		this.usrLikeMovieVos = usrLikeMovieVos;
	}

	public Map<String, List<MovieVo>> getUsrSubMovieVoMap() {
		return usrSubMovieVoMap;
	}

	public void setUsrSubMovieVoMap(Map<String, List<MovieVo>> usrSubMovieVoMap) {
		this.usrSubMovieVoMap = usrSubMovieVoMap;
	}
}
