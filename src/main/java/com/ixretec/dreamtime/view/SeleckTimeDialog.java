/*
 * Wheel dialog with an hour wheel 0 to 23 and a minute wheel 0 to 59, the third wheel hidden; on
 * confirm it passes the two-digit values to the listener.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixretec.dreamtime.R;

/**
 * 选择时间，确定时返回两位的时和分，如 "07"、"05"
 */
public class SeleckTimeDialog extends WheelDialog {

	private int hour;
	private int minute;
	private WheelView hourWheel, minuteWheel;
	private NumericWheelAdapter hourAdapter, minuteAdapter;
	private OnBirthListener birthListener;

	public SeleckTimeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("选择时间");
		hourWheel = (WheelView) findViewById(R.id.picker_wheel1);
		minuteWheel = (WheelView) findViewById(R.id.picker_wheel2);
		findViewById(R.id.picker_wheel3).setVisibility(View.GONE);
		// Both ranges start at 0, so the stored hour and minute serve directly as starting
		// indexes; setTime therefore has to be called before the dialog is first shown.
		hourAdapter = setWheel(hourWheel, 0, 23, "时", hour);
		minuteAdapter = setWheel(minuteWheel, 0, 59, "分", minute);
	}

	@Override
	protected void onSureClick() {
		// The listener must be set before confirm is pressed.
		birthListener.onClick(hourAdapter.getValue(hourWheel.getCurrentItem()),
				minuteAdapter.getValue(minuteWheel.getCurrentItem()));
	}

	public void setTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	/**
	 * 对话框没有系统标题栏，标题显示在自己的标题控件上
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setBirthdayListener(OnBirthListener birthListener) {
		this.birthListener = birthListener;
	}

	public interface OnBirthListener {
		public void onClick(String hour, String minute);
	}

}
