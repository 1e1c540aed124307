/*
 * Shows an untitled dialog with a red-packet title, an amount, and a close button that dismisses
 * it. The title text is chosen in onCreate from the tilte passed to the constructor. tilte and
 * money must therefore come through one of the two value-taking constructors before the dialog is
 * shown.
 */
package com.ixretec.dreamtime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

public class OpenPacketDialog extends Dialog {
	
	/**
	 * Only tested for containing 注册; its own text is never displayed.
	 */
	private String tilte;							//标题
	private TextView titleText;						//标题显示控件
	private TextView moneyText;						//红包金额显示
	private double money;							//金额
	private TextView close;							//关闭按钮
	
	
	public OpenPacketDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
	}
	
	// 带主题的构造方法
	public OpenPacketDialog(Context context, int theme, String tilte,double money) {
		super(context, theme);
		this.tilte=tilte;
		this.money=money;
	}

	// 默认主题的构造方法
	public OpenPacketDialog(Context context,String tilte,double money) {
		super(context);
		this.tilte=tilte;
		this.money=money;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_packet);
		//初始化控件
		close=(TextView) findViewById(R.id.close);
		titleText=(TextView) findViewById(R.id.packet_title);
		moneyText=(TextView) findViewById(R.id.packet_money);
		//添加事件监听器	
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
		//显示标题
		if (tilte.contains("注册")) {
			// Any tilte containing 注册 gets 注册红包; every other tilte gets 邀请红包.
			titleText.setText("注册红包");
		}else {
			titleText.setText("邀请红包");
		}
		//显示金额
		moneyText.setText(String.valueOf(money));
	}

	
}
