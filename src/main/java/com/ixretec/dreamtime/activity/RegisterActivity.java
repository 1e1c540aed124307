/*
 * Registers a new account by phone number. Tapping send validates the number, stores it in
 * phonetext, starts the countdown and asks the server to text a code. register checks the stored
 * number, the agreement box, the code and the password in that order, then posts the registration.
 * Both requests go through this activity's own Volley queue to UtilsTool.mxgjUrl plus a digest of
 * the JSON body. A failure ends the countdown so a code can be requested again, and success stores
 * the returned UserId and opens RegisterInformationActivity.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.viewtool.MyCountTimer;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 主要实现用户注册功能
 * */
public class RegisterActivity extends BaseMainActivity {

	/**
	 * phone, code, password and invite-code inputs, followed by the send button and the agreement
	 * link.
	 */
	private EditText phone, yanzhengma, passworld, yaoqing;
	private TextView yanzheng, xieyi;
	private RequestQueue requestQueue; // 使用的是volley的队列管理请求，可以管理多个请求
	private JSONObject jsonObject;
	private String phonetext; // 手机号的内容，验证码由服务器在注册时比对
	/**
	 * Shown while the registration request is in flight, and dismissed in both its success and
	 * error listeners.
	 */
	private ProgressDialog dialog;
	private MyCountTimer countTimer; // 自定义的计时器
	private ImageView checkbox;
	private LinearLayout box;
	private RadioGroup radioGroup;
	private int userType = 1; // 获取注册用户的类型
	
	@Override
	public void setOnCreate() {
		setMainTitle("注册"); // 设置标题
		setBaseMainContentView(R.layout.activity_register); // 引用自定义的titlebar（标题）以及显示注册功能的界面
		// This queue belongs to the activity and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		dialog = UtilsTool.newdowndialog(this);

		phone = (EditText) findBaseMainViewById(R.id.id_ar_phone);// 注册时的手机号码
		yanzhengma = (EditText) findBaseMainViewById(R.id.id_ar_identifying);// 验证码
		passworld = (EditText) findBaseMainViewById(R.id.id_ar_passworld);// 密码
		yanzheng = (TextView) findBaseMainViewById(R.id.id_ar_send);
		yaoqing = (EditText) findBaseMainViewById(R.id.id_ar_yaoqing);
		// The timer is bound to the send button; the listeners end it early through onFinish and
		// cancel.
		countTimer = new MyCountTimer(yanzheng);

		// 验证码被点击后
		yanzheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (StaticTool.isMobileNumber(phone.getText().toString())) {
					// phonetext is set only here, so register uses the number the code was sent
					// to, not whatever the field holds later.
					phonetext = phone.getText().toString();
					countTimer.start(); // 开始倒计时
					requestVerifyCode(); // 请求验证码
				} else {
					Toast.makeText(getApplicationContext(), "输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		xieyi = (TextView) findBaseMainViewById(R.id.id_ar_xieyi);

		xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WebServiceActivity.class);
				// Opens the agreement page from the app assets in WebServiceActivity, passing it
				// the "http" and "dialog" extras.
				String http = "file:///android_asset/xieyi.html";
				intent.putExtra("http", http);
				intent.putExtra("dialog", 10);

				startActivity(intent);

			}
		});

		// 注册协议的选择
		checkbox = (ImageView) findBaseMainViewById(R.id.id_ar_checkbox);
		// The agreement box starts checked, and each tap on its row flips it.
		checkbox.setSelected(true);
		box = (LinearLayout) findBaseMainViewById(R.id.id_ar_box);
		box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkbox.isSelected()) {
					checkbox.setSelected(false);
				} else {
					checkbox.setSelected(true);
				}
			}
		});
	}

	/**
	 * 请求服务器向用户手机发送验证码
	 */
	public void requestVerifyCode() {

		jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 105);
			jsonObject.put("phone", phonetext);
			jsonObject.put("verifyCodeType", 1);// 1注册
			jsonObject.put("userType", 0);

			// The URL ends with a digest of this exact serialized body, so the body must not
			// change after this line.
			URL url = new URL(UtilsTool.mxgjUrl
					+ UtilsTool.getDigest(jsonObject.toString(), true));
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					url.toString(), jsonObject,
					new Response.Listener<JSONObject>() { // 监听

						@Override
						public void onResponse(JSONObject response) {

							try {
								// This first toast always shows ErrorMsg, and a missing key throws
								// JSONException and skips the rest.
								Toast.makeText(
										getApplicationContext(),
										"发送状态："
												+ response
														.getString("ErrorMsg"),
										Toast.LENGTH_SHORT).show();
								int result = response.getInt("Result");

								if (result == 1) {
									Toast.makeText(
											getApplicationContext(),
											"发送状态："
													+ response
															.getString("ErrorMsg")
													+ "！若长时间未收到短信，请查看短信是否被拦截。",
											Toast.LENGTH_SHORT).show();
								} else {
									// On a failed send the countdown is ended early and the button
									// re-enabled, so the user can ask for a code again.
									countTimer.onFinish();
									countTimer.cancel();
									yanzheng.setClickable(true);
									Toast.makeText(
											getApplicationContext(),
											"发送状态："
													+ response
															.getString("ErrorMsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or server error resets the send button the same way.
							Toast.makeText(getApplicationContext(), "系统异常",
									Toast.LENGTH_SHORT).show();
							countTimer.onFinish();
							countTimer.cancel();
							yanzheng.setClickable(true);
						}
					});
			requestQueue.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行注册功能，包括了输入的检查、规则等等
	 * */
	@SuppressLint("NewApi")
	public void register(View v) {

		// The checks run in this order and only the first failing one shows its toast. For
		// example, a number typed without ever tapping send gives "请先获取验证码".
		if (StaticTool.isTextNotEmpty(phonetext)) {// 是否已获取验证码
			if (StaticTool.isMobileNumber(phonetext)) {// 判断手机号码是否规范
				if (checkbox.isSelected()) {// 是否同意协议
					if (StaticTool.isEditTextNotEmpty(yanzhengma)) {// 验证码是否为空
						// The password is only checked for being non-empty here.
						if (StaticTool.isEditTextNotEmpty(passworld)) {
							jsonObject = new JSONObject();

							try {
								jsonObject.put("Command", 103);
								jsonObject.put("phone", phonetext);
								jsonObject.put("pwd", passworld.getText()
										.toString());
								jsonObject.put("verifyCode", yanzhengma
										.getText().toString());
								jsonObject.put("userType", 0);
								// userType and userFrom are fixed values, and presenter_Code comes
								// from the invite field, which may be empty.
								jsonObject.put("userFrom", 1);
								jsonObject.put("presenter_Code", yaoqing
										.getText().toString());
								// The URL is built the same way as for the code request, with a
								// digest of this body appended.
								URL url = new URL(UtilsTool.mxgjUrl
										+ UtilsTool.getDigest(
												jsonObject.toString(), true));
								// The dialog is shown before the request is queued, and both
								// listeners dismiss it.
								dialog.show();
								JsonObjectRequest jsonRequest = new JsonObjectRequest(
										url.toString(),
										jsonObject,
										new Response.Listener<JSONObject>() {

											@Override
											public void onResponse(
													JSONObject response) {
												dialog.dismiss();
												try {
													setToast(response
															.getString("ErrorMsg"));
													if (response.getInt("Result") == 1) {
														// The new id is stored on the shared date object,
														// which the next screen reads when it sends its
														// request. finish takes the registration screen off
														// the back stack.
														date.setUseId(response
																.getInt("UserId"));
														startActivity(new Intent(
																RegisterActivity.this,
																RegisterInformationActivity.class));
														finish();
													} else {
														// A rejected registration also resets the countdown
														// so a fresh code can be requested.
														countTimer.onFinish();
														countTimer.cancel();
														yanzheng
																.setClickable(true);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												Toast.makeText(
														getApplicationContext(),
														"系统异常",
														Toast.LENGTH_SHORT)
														.show();
												dialog.dismiss();
												countTimer.onFinish();
												countTimer.cancel();
												yanzheng.setClickable(true);
											}

										});
								requestQueue.add(jsonRequest);

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						} else {
							
							Toast.makeText(getApplicationContext(),
										"请输入至少六位密码", Toast.LENGTH_SHORT).show();	
						}

					} else {
						Toast.makeText(getApplicationContext(), "验证码不正确",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "请勾选并阅读注册协议",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "手机号不规范",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "请先获取验证码",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the queue so its requests are no longer dispatched once the activity is gone.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the Umeng analytics session in step with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
