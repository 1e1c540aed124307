package com.ixretec.dreamtime.viewtool;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = inflater.inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象，convertView为空时新建，否则复用
	 */
	static ViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(inflater, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setText(int viewId, int stringRes) {
		TextView view = getView(viewId);
		view.setText(stringRes);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableRes) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableRes);
		return this;
	}
}
