package com.ixretec.dreamtime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

import java.util.Calendar;

/**
 * 选择入学年份，确定时返回年份，如 "2016"
 */
public class SelectYearDialog extends Dialog {

	private static final int START_YEAR = 1990;

	private Context context;
	private int year = 2016;
	private WheelView yearWheel;
	private NumericWheelAdapter yearAdapter;
	private OnBirthListener birthListener;

	public SelectYearDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_dialog);
		((TextView) findViewById(R.id.picker_title)).setText("选择入学年份");
		yearWheel = (WheelView) findViewById(R.id.picker_wheel1);
		findViewById(R.id.picker_wheel2).setVisibility(View.GONE);
		findViewById(R.id.picker_wheel3).setVisibility(View.GONE);

		yearAdapter = new NumericWheelAdapter(context, START_YEAR,
				Calendar.getInstance().get(Calendar.YEAR), "年");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(year - START_YEAR);

		findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.picker_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				birthListener.onClick(yearAdapter.getValue(yearWheel.getCurrentItem()));
				dismiss();
			}
		});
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
