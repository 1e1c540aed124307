/*
 * Changes either the login password or the payment password, chosen by the "type" extra. The
 * default type 1 sends Command 102 with oldPass and newPass; any other type sends Command 181 with
 * payPwd and newPayPwd. tijiao first requires the new and repeated passwords to match, then
 * isavailable builds the request or returns null after a toast. The server's Result is shown as a
 * message, and success closes the screen.
 */
package com.ixretec.dreamtime.activity;

import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class LandPasswordActivity extends BaseMainActivity {

	private EditText oldpwd;// 原密码
	private EditText newpwd;// 新密码
	private EditText renewpwd;// 重复新密码
	private int Type = 1;// 默认是登陆密码

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_landpassworld);
		Type = getIntent().getIntExtra("type", 1);
		if (Type == 1) {
			setMainTitle("修改登陆密码");
			// The layout is replaced according to the type; both layouts must provide the three
			// password field ids looked up below.
			setBaseMainContentView(R.layout.activity_landpassworld);
		} else {
			setMainTitle("修改支付密码");
			setBaseMainContentView(R.layout.activity_landpaypassworld);
		}
		oldpwd = (EditText) findBaseMainViewById(R.id.edt_al_oldpassworld);
		newpwd = (EditText) findBaseMainViewById(R.id.edt_al_newpassworld);
		renewpwd = (EditText) findBaseMainViewById(R.id.edt_al_renewpassworld);
	}

	/**
	 * The checks run in order (old password present, new password present, new password at least
	 * six characters) and stop at the first failure with a toast and a null return.
	 */
	public JSONObject isavailable() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if (StaticTool.isEditTextNotEmpty(oldpwd)) {
			if (StaticTool.isEditTextNotEmpty(newpwd)) {
				if (newpwd.getText().toString().length() > 5) {
					if (Type == 1) {
						jsonObject.put("oldPass", oldpwd.getText().toString());
						jsonObject.put("newPass", newpwd.getText().toString());
						jsonObject.put("UserId", date.getUseId());
						jsonObject.put("Command", 102);
					} else {
						jsonObject.put("payPwd", oldpwd.getText().toString());
						jsonObject.put("newPayPwd", newpwd.getText()
								.toString());
						jsonObject.put("UserId", date.getUseId());
						jsonObject.put("Command", 181);
					}
				} else {
					setToat("请输入不少于六位的新密码");
					jsonObject = null;
					return jsonObject;
				}
			} else {
				setToat("请输入新密码");
				jsonObject = null;
				return jsonObject;
			}
		} else {
			setToat("请输入原密码");
			jsonObject = null;
			return jsonObject;
		}
		return jsonObject;
	}

	private void setToat(String text) {
		StaticTool.setToast(getApplicationContext(), text);
	}

	public void tijiao(View v) {
		// The match check runs first, so two blank new fields count as equal and are then caught
		// by isavailable as a missing password.
		if (newpwd.getText().toString().equals(renewpwd.getText().toString()))
		{
			try {
				JSONObject jsonObject = isavailable();
				if (jsonObject != null) {
					volley.request(jsonObject,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									volley.dialog.dismiss();
									try {
										// Result 1 closes the screen, while -1 and -2 have fixed
										// messages. Other codes show ErrorMsg, or the literal
										// "ErrorMsg" when that key is absent.
										switch (response.getInt("Result")) {
										case -1:
											setToat("用户Id有误");
											break;
										case 1:
											setToat("密码修改成功！");
											finish();
											break;
										case -2:
											setToat("原密码输入错误");
											break;
										default:
											setToat(response.optString("ErrorMsg", "ErrorMsg"));
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			setToat("重复密码不一致");
		}
	}
}
