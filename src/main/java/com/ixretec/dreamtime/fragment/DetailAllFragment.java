/*
 * Lists all wallet records (display type 0), and loads on creation only when the user id is not
 * -1.
 */
package com.ixretec.dreamtime.fragment;

/**
 * 所有收入和支出
 */
public class DetailAllFragment extends DetailFragment {

	@Override
	public void onBaseCreateView() {
		if (dreamDate.getUseId() != -1) {
			requestDateList();
			listView.setRefreshing();
		}

	}

	@Override
	public int getDisplayType() {
		return 0;
	}

}
