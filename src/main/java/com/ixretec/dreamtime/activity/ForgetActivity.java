/*
 * Drives a forgot-password screen. Tapping the send label checks the phone field, saves the number
 * in phonetext, asks the server for a verification code and starts a countdown on that label.
 * register then sends the saved number with the typed code and new password. A failure reply to
 * either request stops the countdown and makes the label tappable again, while a successful reset
 * closes the screen.
 */
package com.ixretec.dreamtime.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.viewtool.MyCountTimer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseMainActivity {
	private EditText phone,yanzhengma,passworld;
	private TextView yanzheng;
	private MyCountTimer countTimer;
	private JSONObject jsonObject;
	/**
	 * Set only when a code is requested, so register uses the number from that moment even if the
	 * field was edited later; empty means no code was requested yet.
	 */
	private String phonetext;
	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_forget);
		phone =(EditText) findBaseMainViewById(R.id.id_ar_phone);	
		yanzhengma=(EditText) findBaseMainViewById(R.id.id_ar_identifying);
		passworld=(EditText) findBaseMainViewById(R.id.id_ar_passworld);		
		yanzheng=(TextView) findBaseMainViewById(R.id.id_ar_send);
		countTimer=new MyCountTimer(yanzheng);
		yanzheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StaticTool.isMobileNumber(phone.getText()
						.toString())) {
					phonetext = phone.getText().toString();
					requestVerifyCode();
					// The countdown starts as soon as the request is sent, before any reply;
					// requestVerifyCode's listener undoes it if the server rejects the request.
					countTimer.start();
				} else {
					Toast.makeText(getApplicationContext(),
							"输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setMainTitle("忘记密码");
	}

	public void register(View v) {

		// Both fields are checked only for being non-empty, the code first, so a missing code is
		// reported before a missing password.
		if (StaticTool.isEditTextNotEmpty(yanzhengma)) {
			if (StaticTool.isEditTextNotEmpty(passworld)) {
				jsonObject = new JSONObject();
				
				if (!StaticTool.isTextNotEmpty(phonetext)) {
					StaticTool.setToast(getApplicationContext(), "请先获取验证码");
				} else {
					if (!StaticTool.isMobileNumber(phonetext)) {
						StaticTool.setToast(getApplicationContext(), "手机号不规范");
					} else {
						try {
							// Command 104 carries the reset; the phone comes from phonetext, not
							// from the phone field.
							jsonObject.put("Command", 104);
							jsonObject.put("phone", phonetext);
							jsonObject.put("newPass", passworld.getText().toString());
							jsonObject.put("verifyCode", yanzhengma.getText().toString());
							jsonObject.put("userType", 0);
							volley .request(jsonObject, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									volley.dialog.dismiss();
									try {
										Toast.makeText( getApplicationContext(), response.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
										// Result 1 means success and closes the screen. Any other
										// result shows the server's ErrorMsg, ends the countdown
										// at once and re-enables the send label so a new code can
										// be requested.
										if (response.getInt("Result") == 1) {
											finish();
										} else {
											countTimer.onFinish();
											countTimer.cancel();
											yanzheng.setClickable(true);
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}	
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入至少六位密码", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Expects phonetext to be set already; the click handler sets it just before calling this
	 * method.
	 */
	public void requestVerifyCode() {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 105);
			jsonObject.put("phone", phonetext);
			// Command 105 with verifyCodeType 2 asks for a code for this reset flow.
			jsonObject.put("verifyCodeType", 2);
			jsonObject.put("userType", 0);
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					volley.dialog.dismiss();
					try {
						Toast.makeText(getApplicationContext(), response.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
						// On success the countdown keeps running, which keeps the label from being
						// tapped again until it ends.
						if (response.getInt("Result") != 1) {
							countTimer.onFinish();
							countTimer.cancel();
							yanzheng.setClickable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	protected void onPause() { 
		super.onPause(); 
		// Forwards the pause and resume lifecycle to MobclickAgent so analytics can track time
		// spent on this screen.
		MobclickAgent.onPause(this); 
	}	
	protected void onResume() { 
		super.onResume(); 
		// umeng 
		MobclickAgent.onResume(this); 
	}


}
