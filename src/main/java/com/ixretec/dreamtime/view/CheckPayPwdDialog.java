/*
 * Shows an untitled password-entry dialog with cancel and confirm buttons. Confirm closes the
 * dialog and hands the typed text to the SurePayListener given at construction. Both buttons call
 * dismiss first, so the listener runs while the dialog is already closing.
 */
package com.ixretec.dreamtime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

public class CheckPayPwdDialog extends Dialog {
	
	private EditText editText;						//支付密码编辑框
	private TextView cancelText;					//取消按键
	private TextView sureText;						//确认支付
	/**
	 * Called once per confirm tap with the raw field text, which may be empty; nothing here checks
	 * its length or content.
	 */
	private SurePayListener listener;				//确认支付监听器
	
	public CheckPayPwdDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
	}
	
	// 带参数和监听器的构造方法
	public CheckPayPwdDialog(Context context, int theme, SurePayListener listener) {
		super(context, theme);
		this.listener=listener;
	}

	// 带监听器的构造方法
	public CheckPayPwdDialog(Context context, SurePayListener listener) {
		super(context);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, which is why this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkpaypwd);
		//初始化控件
		editText=(EditText) findViewById(R.id.dialog_paypwd);
		cancelText=(TextView) findViewById(R.id.dialog_cancel);
		sureText=(TextView) findViewById(R.id.dialog_sure);
		//添加事件监听器
		//取消按键
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//确认支付
		sureText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				//支付密码交由服务器核对
				listener.surePay(editText.getText().toString());
			}
		});
		
	}

	/**
	 * Callback for the confirm button; pwd is the field's text at the moment of the tap.
	 */
	public interface SurePayListener {
		public void surePay(String pwd);
	}
}
