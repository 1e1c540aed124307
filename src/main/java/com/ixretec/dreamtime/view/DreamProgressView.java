/*
 * Shows a percentage in a round progress bar and a text label, plus a separate day text.
 * setProgress scales its input by max (100 unless setMax changes it) into a percent capped at 100.
 * It then writes the two-decimal text and the whole-number bar value. setMax must be called before
 * setProgress to have any effect, since changing max redraws nothing.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

import java.text.DecimalFormat;

/**
 * 自定义梦想进度显示view
 * 
 */
public class DreamProgressView extends FrameLayout {

	private RoundProgressBar progressBar;// 自定义的圆形的进度条
	private TextView scheduletTextView;// 显示进度的控件
	private TextView dayTextView;
	/**
	 * Always two decimals, so 42.5 shows as "42.50%".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private int max = 100;

	public DreamProgressView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_dreamprogress, this);
		progressBar = (RoundProgressBar) findViewById(R.id.id_myprogress);
		scheduletTextView = (TextView) findViewById(R.id.id_schedulet);
		dayTextView = (TextView) findViewById(R.id.id_day);
	}

	public DreamProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_dreamprogress, this);
		progressBar = (RoundProgressBar) findViewById(R.id.id_myprogressBar);
		scheduletTextView = (TextView) findViewById(R.id.id_schedulet);
		dayTextView = (TextView) findViewById(R.id.id_day);
	}

	public DreamProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_dreamprogress, this);
		progressBar = (RoundProgressBar) findViewById(R.id.id_myprogress);
		scheduletTextView = (TextView) findViewById(R.id.id_schedulet);
		dayTextView = (TextView) findViewById(R.id.id_day);
	}

	/**
	 * 设置进度，最大值为100
	 * 
	 * @param progress
	 */
	public void setProgress(double progress) {
		// With max 200 and progress 50, count is 50*100/200 = 25, shown as "25.00%" with the bar
		// at 25; the float cast keeps only float precision.
		double count = (float) progress * 100 / max;
		// Values above 100 are capped and negatives pass through unchanged; a max of 0 with
		// positive progress gives infinity, which this cap turns into 100.
		if (count > 100) {
			count = 100;
			scheduletTextView.setText(df.format(count) + "%");
			progressBar.setProgress((int) count);
		} else {
			scheduletTextView.setText(df.format(count) + "%");
			// The int cast truncates, so 99.99 draws the bar at 99 while the text reads "99.99%".
			progressBar.setProgress((int) count);
		}

	}

	/**
	 * 设置进度显示的天数
	 * 
	 * @param day
	 */
	public void setDay(String day) {
		dayTextView.setText(day);
	}

	/**
	 * 设置最大值
	 * 
	 * @param max
	 */
	public void setMax(int max) {
		this.max = max;
	}

}
