/*
 * Edits a bank account as three fields and submits it in upDate once every field passes
 * validation; a positive Result sets result code 150 and closes the screen. In view mode the
 * account field holds a masked copy from maskAccount, and the 修改 listener puts the full number
 * back before the save button is shown.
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

/**
 * Adds a bank account, or shows the existing one from date.bankAccount read-only until 修改 is
 * tapped.
 */
public class YinlianActivity extends BaseMainActivity {

	private EditText stypeEdit, nameEdit, accountEdit;
	private Button button;
	private JSONObject yhkJson;

	@Override
	public void setOnCreate() {
		setMainTitle("添加银行卡账号");
		// A null bankAccount leaves the form empty and editable, with the save button visible.
		yhkJson = date.bankAccount;
		setBaseMainContentView(R.layout.activity_yinlian);
		stypeEdit = (EditText) findBaseMainViewById(R.id.textView_stype);
		nameEdit = (EditText) findBaseMainViewById(R.id.textView_name);
		accountEdit = (EditText) findBaseMainViewById(R.id.textView_account);
		button = (Button) findBaseMainViewById(R.id.button1);
		try {
			if (yhkJson != null) {
				setViewText(yhkJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setViewText(final JSONObject jsonObject) throws JSONException {

		stypeEdit.setText(jsonObject.getString("openBank"));
		nameEdit.setText(jsonObject.getString("accountName"));
		accountEdit.setText(maskAccount(jsonObject));
		// Hiding the button keeps sure from being reached until 修改 shows it again.
		button.setVisibility(View.GONE);
		stypeEdit.setEnabled(false);
		nameEdit.setEnabled(false);
		accountEdit.setEnabled(false);
		setMainTitle("查看银行卡");
		setRight("修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMainTitle("修改银行卡");
				button.setVisibility(View.VISIBLE);
				button.setText("确认修改");
				stypeEdit.setEnabled(true);
				nameEdit.setEnabled(true);
				accountEdit.setEnabled(true);
				// optString gives "" when account is missing instead of throwing.
				accountEdit.setText(jsonObject.optString("account"));
				setRightVisibility(View.GONE);
			}
		});
	}

	public void upDate() {
		// Checks run in the order bank, account, name, and only the first failure is toasted. The
		// account must also pass StaticTool.checkBankCard.
		if (StaticTool.isEditTextNotEmpty(stypeEdit)) {
			if (StaticTool.isEditTextNotEmpty(accountEdit)
					&& StaticTool.checkBankCard(accountEdit.getText()
							.toString())) {
				if (StaticTool.isEditTextNotEmpty(nameEdit)) {
					JSONObject jsonObject = new JSONObject();
					try {
						// accountId is sent only for a stored account with a positive id, so
						// adding a new account leaves it out.
						if (yhkJson != null
								&& yhkJson.getInt("accountId") > 0) {
							jsonObject.put("accountId",
									yhkJson.getInt("accountId"));
						}
						jsonObject.put("UserId", date.getUseId());
						jsonObject.put("openBank", stypeEdit.getText()
								.toString());
						jsonObject.put("account", accountEdit.getText()
								.toString());
						jsonObject.put("accountName", nameEdit.getText()
								.toString());
						jsonObject.put("accountType", 2);
						jsonObject.put("Command", 158);
						volley.request(jsonObject,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										volley.dialog.dismiss();
										try {
											// ErrorMsg is toasted on success or failure alike.
											setToast(response
													.getString("ErrorMsg"));
											if (response.getInt("Result") > 0) {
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
				UtilsTool.setToast(this, "输入规范的账户号");
			}
		} else {
			UtilsTool.setToast(this, "输入开户行");
		}
	}

	/**
	 * 修改添加
	 * 
	 * @param v
	 */
	public void sure(View v) {
		upDate();
	}

	/**
	 * Accounts shorter than 4 characters give null. Type 1 keeps the first 3 and last 3
	 * characters, and other types keep the first 4 and last 3, so a 16-digit account
	 * 1234567890123456 becomes 1234******456.
	 */
	private String maskAccount(JSONObject jsonObject) throws JSONException {
		String toStr = null;
		String account = jsonObject.getString("account");
		if (account.length() < 4) {
			return toStr;
		}
		if (jsonObject.getInt("accountType") == 1) {
			toStr = account.substring(0, 3);
			toStr += "******";
			toStr += account.substring(account.length() - 3, account.length());
		} else {
			toStr = account.substring(0, 4);
			toStr += "******";
			toStr += account.substring(account.length() - 3, account.length());
		}
		return toStr;
	}
}
