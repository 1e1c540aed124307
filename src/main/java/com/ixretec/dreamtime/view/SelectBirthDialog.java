/*
 * Wheel dialog picking a year from 1950 through the current year and a month 1 to 12, third wheel
 * hidden, reporting both as strings to the listener on confirm.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixretec.dreamtime.R;

import java.util.Calendar;

/**
 * 选择出生年月，确定时返回年和两位的月，如 "1994"、"05"
 */
public class SelectBirthDialog extends WheelDialog {

	private static final int START_YEAR = 1950;

	private int year = 1994;
	private int month = 5;
	private WheelView yearWheel, monthWheel;
	private NumericWheelAdapter yearAdapter, monthAdapter;
	private OnBirthListener birthListener;

	public SelectBirthDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("选择出生年月");
		yearWheel = (WheelView) findViewById(R.id.picker_wheel1);
		monthWheel = (WheelView) findViewById(R.id.picker_wheel2);
		findViewById(R.id.picker_wheel3).setVisibility(View.GONE);
		// Starting indexes are offsets from each range's start, e.g. the default 1994 and 5 give
		// indexes 44 and 4; setDate takes effect only if called before the dialog is first shown.
		yearAdapter = setWheel(yearWheel, START_YEAR, Calendar.getInstance().get(Calendar.YEAR), "年", year - START_YEAR);
		monthAdapter = setWheel(monthWheel, 1, 12, "月", month - 1);
	}

	@Override
	protected void onSureClick() {
		// birthListener must be set before confirm is pressed.
		birthListener.onClick(yearAdapter.getValue(yearWheel.getCurrentItem()),
				monthAdapter.getValue(monthWheel.getCurrentItem()));
	}

	public void setDate(int year, int month) {
		this.year = year;
		this.month = month;
	}

	public void setBirthdayListener(OnBirthListener birthListener) {
		this.birthListener = birthListener;
	}

	public interface OnBirthListener {
		public void onClick(String year, String month);
	}

}
