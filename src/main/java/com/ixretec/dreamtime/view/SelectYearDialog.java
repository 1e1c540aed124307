package com.ixretec.dreamtime.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixretec.dreamtime.R;

import java.util.Calendar;

/**
 * 选择入学年份，确定时返回年份，如 "2016"
 */
public class SelectYearDialog extends WheelDialog {

	private static final int START_YEAR = 1990;

	private int year = 2016;
	private WheelView yearWheel;
	private NumericWheelAdapter yearAdapter;
	private OnBirthListener birthListener;

	public SelectYearDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("选择入学年份");
		yearWheel = (WheelView) findViewById(R.id.picker_wheel1);
		findViewById(R.id.picker_wheel2).setVisibility(View.GONE);
		findViewById(R.id.picker_wheel3).setVisibility(View.GONE);
		yearAdapter = setWheel(yearWheel, START_YEAR, Calendar.getInstance().get(Calendar.YEAR), "年", year - START_YEAR);
	}

	@Override
	protected void onSureClick() {
		birthListener.onClick(yearAdapter.getValue(yearWheel.getCurrentItem()));
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setBirthdayListener(OnBirthListener birthListener) {
		this.birthListener = birthListener;
	}

	public interface OnBirthListener {
		public void onClick(String year);
	}

}
