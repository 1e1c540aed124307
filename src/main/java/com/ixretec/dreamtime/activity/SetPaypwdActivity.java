/*
 * Collects a new payment password twice, checks it on the device, and sends it to the server as
 * command 180 with the current user id. Each check stops at the first failure with a toast. Only a
 * response whose Result is 1 closes the screen with result code 200, which SettingActivity uses to
 * mark the password as set.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class SetPaypwdActivity extends BaseMainActivity {

	/**
	 * The first entry and its confirmation. Both are bound in setOnCreate, so tijiao depends on
	 * that having run first.
	 */
	private EditText newpwd,renewpwd;
	@Override
	public void setOnCreate(){
		setBaseMainContentView(R.layout.activity_setpaypwd);
		newpwd = (EditText) findBaseMainViewById(R.id.edt_al_newpassworld);
		renewpwd = (EditText) findBaseMainViewById(R.id.edt_al_renewpassworld);
		this.setMainTitle("设置支付密码");
	}

	public void tijiao(View v){
		if(!StaticTool.isEditTextNotEmpty(newpwd)){
			setToast(R.string.error_pwdempty);
			return;
		}
		final String newpwd_s = newpwd.getText().toString();
		// Length is counted in characters, so "12345" (5) is rejected and "123456" passes.
		if(newpwd_s.length()<6){
			setToast(R.string.error_pwdshot);
			return;
		}
		if(!StaticTool.isEditTextNotEmpty(renewpwd)){
			setToast(R.string.error_repwdempty);
			return;
		}
		final String renewpwd_s = renewpwd.getText().toString();
		if(!renewpwd_s.equals(newpwd_s)){
			setToast(R.string.error_repwddiff);
			return;
		}

		JSONObject requestjson = new JSONObject();
		try {
			requestjson.put("Command", 180);
			requestjson.put("UserId", date.getUseId());
			// The confirmation is sent rather than the first entry, since by this point the two
			// are equal.
			requestjson.put("newPayPwd", renewpwd_s);
			volley.request(requestjson, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (volley.dialog.isShowing()) {
						volley.dialog.dismiss();
					}
					try {
						// ErrorMsg is shown whether or not the call succeeded. Any Result other
						// than 1 keeps the screen open so the user can retry.
						setToast(response.getString("ErrorMsg"));
						final int responseint = response.getInt("Result");
						if(responseint==1){
							Intent data = new Intent();
							setResult(200,data);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			},true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
