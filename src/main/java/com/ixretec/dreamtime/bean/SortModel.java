/*
 * Plain holder for one city entry: an integer id, a display name and the letter string used for
 * grouping, filled by setters while parsing and read back by getters when drawing rows.
 */
package com.ixretec.dreamtime.bean;

/**
 * 城市列表的一项：城市id、名称和首字母
 */
public class SortModel {
	private int cityId;
	private String cityName;
	private String cityLetters;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityLetters() {
		return cityLetters;
	}

	public void setCityLetters(String cityLetters) {
		this.cityLetters = cityLetters;
	}
}
