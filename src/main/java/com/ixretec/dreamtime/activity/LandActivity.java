/*
 * Handles phone-and-password login. It checks the input locally, sends Command 101, and on Result
 * 1 stores the user id and balance in the application-wide DreamDate and in shared preferences.
 * What happens next depends on the DREAM_LAND extra: LAND_BACK registers a push tag for the user
 * id and then loads the student centre (Command 136) before finishing with result 200. Any other
 * value opens DreamActivity. The push callbacks and mHandler form a loop that retries a failed tag
 * or alias registration after 60 seconds.
 */
package com.ixretec.dreamtime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.ExampleUtil;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.tool.UtilsVolley;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LandActivity extends Activity {

	private EditText phonenumber;
	private EditText passworld;
	private TextView register;
	private TextView forget;
	private DreamDate date;
	private UtilsVolley volley;
	/**
	 * 退出时间，毫秒
	 */
	private long quitime = 0; // 退出时间
	private int requestCode = -1;
	private int landstatue = -1;//是否跳转到学生中心

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and setContentView, because
		// content has to be set after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_land);
		requestCode = getIntent().getIntExtra("requestCode", -1);
		landstatue = getIntent().getIntExtra(DreamKeys.DREAM_LAND, -1);
		// The application object is cast to DreamDate, which holds the shared session state read
		// and written below.
		date = (DreamDate) getApplicationContext();
		phonenumber = (EditText) findViewById(R.id.id_al_phone);
		passworld = (EditText) findViewById(R.id.id_al_passworld);
		register = (TextView) findViewById(R.id.tv_register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		forget = (TextView) findViewById(R.id.tv_forget);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetview();
			}
		});
		date = (DreamDate) getApplicationContext();
		volley = new UtilsVolley(this, true);
	}

	private void landIfValid() {
		// The phone must pass isMobileNumber and the password needs at least six characters, so
		// "12345" is rejected and "123456" is accepted; each failure shows a toast and sends
		// nothing.
		if (StaticTool.isMobileNumber(phonenumber.getText().toString())) {
			if ((passworld.getText() != null)
					&& (passworld.getText().toString().length() > 5)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("Command", 101);
					jsonObject.put("phone", phonenumber.getText().toString());
					jsonObject.put("pwd", passworld.getText().toString());
					jsonObject.put("userType", 0);
					request(jsonObject);
					// The phone is saved as soon as the request is issued, before the server
					// answers, so it is kept even when the login fails.
					SharedPreferencesTool.getInstance(getApplicationContext())
							.setLocalString(DreamKeys.DREAM_PHONE,
									phonenumber.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "密码至少六位", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "手机号不规范", Toast.LENGTH_SHORT).show();
		}
	}

	private void request(JSONObject jsonObject) {
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (volley.isshow) {
					volley.dialog.dismiss();
				}
				JSONObject landJson;
				try {
					// Only Result 1 counts as success here; any other value shows the server's
					// ErrorMsg and the screen stays open.
					if (response.getInt("Result") == 1) {
						landJson = response.getJSONObject("UserLogin");
						MobclickAgent.onProfileSignIn(landJson
								.getString("phone"));
						date.setUseId(landJson.getInt("userId"));
						// The balance is stored as the string form of the double, so 12.5 is saved
						// as "12.5".
						SharedPreferencesTool
								.getInstance(getApplicationContext())
								.setLocalString(DreamKeys.DREAM_WELLATMONEY,
										String.valueOf(landJson
												.getDouble("balance")));
						switch (landstatue) {
						case DreamKeys.LAND_BACK:
							// The numeric user id becomes the single push tag, for example 42
							// becomes "42".
							setTag(date.getUseId() + "");
							resquestStudentCenter();
							break;
						default:
							startActivity(new Intent(getApplicationContext(),
									DreamActivity.class));
							date.finishActivity(LandActivity.this);
							break;
						}
					} else {
						UtilsTool.setToast(getApplicationContext(),
								response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void resquestStudentCenter() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 136);
		jsonObject.put("UserId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (volley.isshow) {
					volley.dialog.dismiss();
				}
				try {
					// Only on Result 1 is the whole response stored as the centre data and result
					// 200 returned to the caller; otherwise this screen stays open.
					if (response.getInt("Result") == 1) {
						date.setCenter(response.toString());
						LandActivity.this.setResult(200);
						date.finishActivity(LandActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void register() {
		startActivity(new Intent(LandActivity.this, RegisterActivity.class));
	}

	public void forgetview() {
		startActivity(new Intent(getApplicationContext(), ForgetActivity.class));
	}

	/**
	 * Clears the previous session (centre data, user id -1, both accounts) before validating, so a
	 * rejected login leaves no earlier user's state behind.
	 */
	public void land(View view) {
		date.setCenter("");
		date.setUseId(-1);
		date.alipayAccount = null;
		date.bankAccount = null;
		landIfValid();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Only code 6002 is handled: a retry is queued after 60,000 ms when a connection
			// exists, and the toast is shown either way. Every other code is ignored.
			switch (code) {
			case 6002:
				logs = "推送事件注册失败";
				// 延迟 60 秒来调用 Handler 设置别名
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				ExampleUtil.showToast(logs, getApplicationContext());
				break;
			default:
				break;
			}
		}

	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 6002:
				logs = "推送事件注册失败";
				// 延迟 60 秒来调用 Handler 设置 标签
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				ExampleUtil.showToast(logs, getApplicationContext());
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Performs the push registrations for both paths: an alias message passes a null tag set, and
	 * a tag message passes a null alias. msg.obj must hold the matching type, or the cast fails.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
			}
		}
	};

	/**
	 * One invalid item aborts the whole call with a toast and sends no tags. The LinkedHashSet
	 * keeps the input order and drops duplicates.
	 */
	private void setTag(String str) {
		// ","隔开的多个 转换成 Set
		String[] sArray = str.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			tagSet.add(sTagItme);
		}

		// 调用 Handler 来异步设置标签
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}
}
