/*
 * Wheel adapter for an inclusive integer range: position index maps to minValue + index, each row
 * is a freshly built centered TextView showing the number and unit, and observers are kept in a
 * DataSetObservable.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixretec.dreamtime.viewtool.WheelViewAdapter;

/**
 * 显示 minValue 到 maxValue 的数字，不足两位补零，后面跟单位（可为空串）
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String label;
	private DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String label) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = label;
	}

	/**
	 * 第 index 项的数字，如 7 返回 "07"
	 */
	public String getValue(int index) {
		int value = minValue + index;
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	@Override
	public int getItemsCount() {
		// Inclusive range, e.g. 0 to 23 gives 24 items.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// convertView is not reused; a new TextView is made on every call.
		TextView textView = createTextView();
		textView.setText(getValue(index) + label);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Blank rows share the same padding and text size so their height matches real rows.
		return createTextView();
	}

	private TextView createTextView() {
		TextView textView = new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		textView.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setSingleLine();
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

}
