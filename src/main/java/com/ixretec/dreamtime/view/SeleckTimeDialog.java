package com.ixretec.dreamtime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

/**
 * 选择时间，确定时返回两位的时和分，如 "07"、"05"
 */
public class SeleckTimeDialog extends Dialog {

	private Context context;
	private int hour;
	private int minute;
	private TextView titleText;
	private WheelView hourWheel, minuteWheel;
	private NumericWheelAdapter hourAdapter, minuteAdapter;
	private OnBirthListener birthListener;

	public SeleckTimeDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_dialog);
		titleText = (TextView) findViewById(R.id.picker_title);
		titleText.setText("选择时间");
		hourWheel = (WheelView) findViewById(R.id.picker_wheel1);
		minuteWheel = (WheelView) findViewById(R.id.picker_wheel2);
		findViewById(R.id.picker_wheel3).setVisibility(View.GONE);

		hourAdapter = new NumericWheelAdapter(context, 0, 23, "时");
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCurrentItem(hour);
		minuteAdapter = new NumericWheelAdapter(context, 0, 59, "分");
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(minute);

		findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.picker_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				birthListener.onClick(hourAdapter.getValue(hourWheel.getCurrentItem()),
						minuteAdapter.getValue(minuteWheel.getCurrentItem()));
				dismiss();
			}
		});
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
