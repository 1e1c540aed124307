/*
 * Three radio buttons, each paired with a line view below it, act as a tab bar. A click checks the
 * button, reports its index 0, 1 or 2 to the listener and marks only that index's line as
 * selected. The first button and the first line start out selected.
 */
package com.ixretec.dreamtime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

/**
 * 顶部三个切换按钮，选中项下方显示线条
 */
public class TopThirdButton extends LinearLayout implements View.OnClickListener
{
/**
 * Buttons and lines share indexes, which setLineSelect relies on.
 */
private RadioButton[] radioButtons=new RadioButton[3];
private TextView[] lineButtons=new TextView[3];
private Context context;
private TobThirdButtonListener listener;
	public TopThirdButton(Context context)
	{
		super(context);
		finView(context);
	}
	public TopThirdButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		finView(context);
	}
	public TopThirdButton(Context context,AttributeSet attrs,int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		finView(context);
	}
	@SuppressLint("NewApi")
	public TopThirdButton(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes)
	{
		super(context,attrs,defStyleAttr,defStyleRes);
		finView(context);
	}
	/**
	 * Inflates the layout into this view itself, so findViewById resolves the children directly.
	 */
	private void finView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.view_topbutton,this);
		radioButtons[0]=(RadioButton) findViewById(R.id.id_pm_now);
		radioButtons[0].setOnClickListener(this);
		radioButtons[0].setChecked(true);
		radioButtons[1]=(RadioButton) findViewById(R.id.id_pm_indeterminate);
		radioButtons[1].setOnClickListener(this);
		radioButtons[2]=(RadioButton) findViewById(R.id.id_pm_unsanctioned);
		radioButtons[2].setOnClickListener(this);
		lineButtons[0]=(TextView) findViewById(R.id.tv_line1);
		lineButtons[0].setSelected(true);
		lineButtons[1]=(TextView) findViewById(R.id.tv_line2);
		lineButtons[2]=(TextView) findViewById(R.id.tv_line3);
		this.context=context;
	}
	//设置默认选择哪一个
	public void setselect(int select)
	{
		// select must be 0 to 2; unlike a click, this does not notify the listener.
		radioButtons[select].setChecked(true);
		setLineSelect(select);
	}
	//设置分别是什么
	public void setButtonText(String top,String center,String bottom)
	{
		radioButtons[0].setText(top);
		radioButtons[1].setText(center);
		radioButtons[2].setText(bottom);
	}
	public void setTobThirdButtonListener(TobThirdButtonListener listener)
	{
		this.listener=listener;
	}
	@Override
	public void onClick(View v) {
		// A listener must be set before any button is clicked, and it is told before the line
		// moves.
		switch (v.getId()) {
		case R.id.id_pm_now:
			radioButtons[0].setChecked(true);
			listener.clickResult(0);
			setLineSelect(0);
			break;
		case R.id.id_pm_indeterminate:
			radioButtons[1].setChecked(true);
			listener.clickResult(1);
			setLineSelect(1);
			break;
		case R.id.id_pm_unsanctioned:
			radioButtons[2].setChecked(true);
			listener.clickResult(2);
			setLineSelect(2);
			break;		
		default:
			break;
		}
	}
	public interface TobThirdButtonListener
	{
		public void clickResult(int select);
	}
	/**
	 * 设置线的选中状态
	 */
	private void setLineSelect(int i)
	{
		for (int j = 0; j < lineButtons.length; j++) {
			if(j==i)
			{
				lineButtons[j].setSelected(true);
			}else
			{
				lineButtons[j].setSelected(false);
			}
		}
	}
}
