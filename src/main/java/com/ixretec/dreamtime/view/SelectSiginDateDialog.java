/*
 * Wheel dialog for a year, month and day, defaulting to today, with years from ten before to ten
 * after the current one. Whenever the year or month wheel changes, the day wheel is rebuilt to
 * that month's length, and confirm or cancel is forwarded to the listener.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.os.Bundle;

import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.viewtool.OnWheelChangedListener;

import java.util.Calendar;

/**
 * 选择年月日，确定时返回年和两位的月、日，如 "2016"、"03"、"07"；日的范围随所选年月变化
 */
public class SelectSiginDateDialog extends WheelDialog {

	/**
	 * Used first for today's date in the constructor, then cleared and reused by initDay to find
	 * month lengths.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int startYear;
	private int year, month, day;
	private WheelView yearWheel, monthWheel, dayWheel;
	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;
	private OnBirthListener birthListener;

	public SelectSiginDateDialog(Context context, boolean isTime) {
		super(context);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		startYear = year - 10;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("选择日期");
		yearWheel = (WheelView) findViewById(R.id.picker_wheel1);
		monthWheel = (WheelView) findViewById(R.id.picker_wheel2);
		dayWheel = (WheelView) findViewById(R.id.picker_wheel3);
		yearAdapter = setWheel(yearWheel, startYear, startYear + 20, "年", year - startYear);
		monthAdapter = setWheel(monthWheel, 1, 12, "月", month - 1);
		// initDay reads the year and month wheels, so they must be set up first; the day index is
		// applied afterwards because initDay keeps the wheel's current index.
		initDay();
		dayWheel.setCurrentItem(day - 1);

		OnWheelChangedListener changedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initDay();
			}
		};
		yearWheel.addChangingListener(changedListener);
		monthWheel.addChangingListener(changedListener);
	}

	@Override
	protected void onCancelClick() {
		birthListener.onClickCancel();
	}

	@Override
	protected void onSureClick() {
		birthListener.onClick(yearAdapter.getValue(yearWheel.getCurrentItem()),
				monthAdapter.getValue(monthWheel.getCurrentItem()),
				dayAdapter.getValue(dayWheel.getCurrentItem()));
	}

	/**
	 * 按所选年月重设日的范围，原来的日超出时取当月最后一天
	 */
	private void initDay() {
		calendar.clear();
		calendar.set(Calendar.YEAR, startYear + yearWheel.getCurrentItem());
		// Calendar months are zero-based, matching the month wheel's index, which is 0 for month
		// 1.
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The current day index is capped at the last day, e.g. day 31 (index 30) on switching to
		// February 2016 gives min(30, 28) = 28, the 29th.
		dayAdapter = setWheel(dayWheel, 1, maxDay, "日", Math.min(dayWheel.getCurrentItem(), maxDay - 1));
	}

	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public void setDialogTitle(String title) {
		titleText.setText(title);
	}

	public void setBirthdayListener(OnBirthListener birthListener) {
		this.birthListener = birthListener;
	}

	public interface OnBirthListener {
		public void onClick(String year, String month, String day);

		public void onClickCancel();
	}

}
