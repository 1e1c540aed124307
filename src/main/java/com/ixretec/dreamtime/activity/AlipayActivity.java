/*
 * Shows, adds or edits the user's payout account held in date.alipayAccount. With an existing
 * account the screen opens read-only with a masked number and a right-hand action that unlocks the
 * fields, shows the submit button and restores the full number; without one it opens straight for
 * input. sure validates the account and name and sends command 158, closing with result code 150
 * when the server reports success.
 */
package com.ixretec.dreamtime.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayActivity extends BaseMainActivity {

		private EditText nameEdit;
		private EditText accountEdit;
		private Button button;
		/**
		 * Stored account record from date; when null, no accountId is sent on submit.
		 */
		private JSONObject zfbJson;

		@Override
		public void setOnCreate() {
				setBaseMainContentView(R.layout.activity_alipay);
				zfbJson = date.alipayAccount;

				nameEdit = (EditText) findBaseMainViewById(R.id.textView_name);
				accountEdit = (EditText) findBaseMainViewById(R.id.textView_account);
				button = (Button) findBaseMainViewById(R.id.button1);
				setMainTitle("添加支付宝账号");
				if (zfbJson != null) {
						try {
								if (zfbJson != null) {
										setViewText(zfbJson);
								}
						} catch (JSONException e) {
								e.printStackTrace();
						}
				}
		}

		/**
		 * Preview mode. The right action switches to edit mode and then hides itself, so it can
		 * fire only once.
		 */
		public void setViewText(final JSONObject jsonObject) throws JSONException {
				nameEdit.setText(jsonObject.getString("accountName"));
				accountEdit.setText(maskAccount(jsonObject));
				button.setVisibility(View.GONE);
				setMainTitle("预览支付宝");
				nameEdit.setEnabled(false);
				accountEdit.setEnabled(false);
				setRight("修改", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								setMainTitle("修改支付宝");
								button.setVisibility(View.VISIBLE);
								button.setText("确认修改");
								nameEdit.setEnabled(true);
								accountEdit.setEnabled(true);
								accountEdit.setText(jsonObject.optString("account"));
								setRightVisibility(View.GONE);
						}
				});
		}

		/**
		 * The account format is checked first, then the name, and the first failure shows a toast.
		 * accountId is sent only when the stored one is positive, and accountType is always 1.
		 */
		public void upDate() {
				if (StaticTool.isAlipayNumber(accountEdit.getText().toString())) {
						if (StaticTool.isEditTextNotEmpty(nameEdit)) {
								JSONObject jsonObject = new JSONObject();
								try {
										if (zfbJson != null
														&& zfbJson.getInt("accountId") > 0) {
												jsonObject.put("accountId",
																zfbJson.getInt("accountId"));
										}
										jsonObject.put("Command", 158);
										jsonObject.put("UserId",
														date.getUseId());
										jsonObject.put("account", accountEdit
														.getText().toString());
										jsonObject.put("accountName", nameEdit
														.getText().toString());
										jsonObject.put("accountType", 1);
										volley.request(jsonObject,
														new Response.Listener<JSONObject>() {

																@Override
																public void onResponse(
																				JSONObject response) {
																		volley.dialog
																						.dismiss();
																		try {
																				setToast(response
																								.getString("ErrorMsg"));

																				// Unlike the other requests here, success needs a
																				// Result above 0; ErrorMsg is toasted whatever the
																				// outcome.
																				if (response
																								.getInt("Result") > 0) {
																						setResult(150);
																						finish();
																				}

																		} catch (JSONException e) {
																				e.printStackTrace();
																		}
																}
														}, true);
								} catch (JSONException e) {
										e.printStackTrace();
								}
						} else {
								UtilsTool.setToast(this, "输入真实姓名");
						}
				} else {
						UtilsTool.setToast(this, "输入账户号不规则");
				}
		}

		public void sure(View v) {
				upDate();
		}

		/**
		 * Keeps the first three characters for type 1 and four otherwise, then six asterisks and
		 * the last three; type 1 "abcdefgh" gives "abc******fgh". Accounts shorter than four
		 * characters give null, and short ones overlap, e.g. "abcd" gives "abc******bcd".
		 */
		private String maskAccount(JSONObject json) throws JSONException {
				String account = json.getString("account");
				String result = null;
				if (account.length() < 4) {
						result = null;
				} else {
						if (json.getInt("accountType") == 1) {
								result = account.substring(0, 3);
								result += "******";
								result += account.substring(account.length() - 3,
												account.length());
						} else {
								result = account.substring(0, 4);
								result += "******";
								result += account.substring(account.length() - 3,
												account.length());
						}
				}
				return result;
		}
}
