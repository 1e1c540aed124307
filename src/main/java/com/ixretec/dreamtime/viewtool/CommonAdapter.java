package com.ixretec.dreamtime.viewtool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器，子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<T> mDatas;
	private int mItemLayoutId;
	public int nowId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this(LayoutInflater.from(context), mDatas, itemLayoutId);
	}

	public CommonAdapter(LayoutInflater inflater, List<T> mDatas, int itemLayoutId) {
		this.mInflater = inflater;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mInflater, convertView, parent, mItemLayoutId);
		nowId = position;
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
