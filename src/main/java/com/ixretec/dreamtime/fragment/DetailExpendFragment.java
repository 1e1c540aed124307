/*
 * Sends display type -1 for its records; creation starts no request.
 */
package com.ixretec.dreamtime.fragment;

/**
 * 存储记录支出
 */
public class DetailExpendFragment extends DetailFragment {

	@Override
	public void onBaseCreateView() {
	}

	@Override
	public int getDisplayType() {
		return -1;
	}

}
