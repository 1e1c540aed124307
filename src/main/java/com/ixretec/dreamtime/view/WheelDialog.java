package com.ixretec.dreamtime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

/**
 * 滚轮选择对话框的公共部分：没有系统标题栏，自己的标题、滚轮、取消和确定
 */
public abstract class WheelDialog extends Dialog {

	protected Context context;
	protected TextView titleText;

	public WheelDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_dialog);
		titleText = (TextView) findViewById(R.id.picker_title);
		findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelClick();
				dismiss();
			}
		});
		findViewById(R.id.picker_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSureClick();
				dismiss();
			}
		});
	}

	/**
	 * 滚轮显示 min 到 max 的数字并停在 current，返回它的适配器
	 */
	protected NumericWheelAdapter setWheel(WheelView wheel, int min, int max, String label, int current) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, min, max, label);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(current);
		return adapter;
	}

	protected void onCancelClick() {
	}

	protected abstract void onSureClick();

}
