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
 * 选择出生年月，确定时返回年和两位的月，如 "1994"、"05"
 */
public class SelectBirthDialog extends Dialog {

	private static final int START_YEAR = 1950;

	private Context context;
	private int year = 1994;
	private int month = 5;
	private WheelView yearWheel, monthWheel;
	private NumericWheelAdapter yearAdapter, monthAdapter;
	private OnBirthListener birthListener;

	public SelectBirthDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_dialog);
		((TextView) findViewById(R.id.picker_title)).setText("选择出生年月");
		yearWheel = (WheelView) findViewById(R.id.picker_wheel1);
		monthWheel = (WheelView) findViewById(R.id.picker_wheel2);
		findViewById(R.id.picker_wheel3).setVisibility(View.GONE);

		yearAdapter = new NumericWheelAdapter(context, START_YEAR,
				Calendar.getInstance().get(Calendar.YEAR), "年");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(year - START_YEAR);
		monthAdapter = new NumericWheelAdapter(context, 1, 12, "月");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(month - 1);

		findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.picker_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				birthListener.onClick(yearAdapter.getValue(yearWheel.getCurrentItem()),
						monthAdapter.getValue(monthWheel.getCurrentItem()));
				dismiss();
			}
		});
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
