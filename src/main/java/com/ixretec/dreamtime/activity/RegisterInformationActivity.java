/*
 * After registration, collects name, sex and birth month and posts them with the stored user id,
 * or skips to MainActivity from the right title button. The sex and birth fields are filled only
 * through dialogs. showSex sets the text and sexId, and showBirthdaySelect writes "year-month"
 * text that it later parses to preset the picker. gotomain requires all three fields before
 * sending.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.MainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.view.SelectBirthDialog;

import org.json.JSONException;
import org.json.JSONObject;

// 用户信息，完善或者编辑
public class RegisterInformationActivity extends BaseMainActivity implements View.OnClickListener {

	private EditText nameEdit, sexEdit, birthEdit;
	/**
	 * Stays 0 until a choice is made; showSex sets 1 for male and 2 for female.
	 */
	private int sexId;

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_register_infor);
		nameEdit = (EditText) findBaseMainViewById(R.id.edit_name);
		sexEdit = (EditText) findBaseMainViewById(R.id.edit_sex);
		birthEdit = (EditText) findBaseMainViewById(R.id.edit_birth);
		sexEdit.setOnClickListener(this);
		birthEdit.setOnClickListener(this);
		setRight("跳过", this);
		setMainTitle("完善个人资料");
	}

	/**
	 * Opens the home screen without finishing this activity.
	 */
	private void goMain() {
		startActivity(new Intent(this, MainActivity.class));
	}

	public void gotomain(View v) {
		// The fields are checked in order, and the method returns at the first empty one with its
		// matching hint.
		if (!StaticTool.isEditTextNotEmpty(nameEdit)) {
			setToast(R.string.infor_namehint);
			return;
		}
		if (!StaticTool.isEditTextNotEmpty(sexEdit)) {
			setToast(R.string.infor_sexhint);
			return;
		}
		if (!StaticTool.isEditTextNotEmpty(birthEdit)) {
			setToast(R.string.infor_birthhint);
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 178);
			jsonObject.put("UserId", date.getUseId());
			jsonObject.put("StuName", nameEdit.getText().toString());
			jsonObject.put("StuSex", sexId);
			jsonObject.put("birthday", birthEdit.getText().toString());
			System.out.println(jsonObject.toString());
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (volley.dialog.isShowing()) {
						volley.dialog.dismiss();
					}
					try {
						setToast(response.getString("ErrorMsg"));
						// Moves on only when Result is 1; any other result only shows the message.
						if (response.getInt("Result") == 1) {
							goMain();// 前往首页
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right title button was registered through setRight with this activity as its
		// listener.
		case R.id.id_base_right:
			goMain();// 前往首页
			break;
		case R.id.edit_sex:
			showSex();
			break;
		case R.id.edit_birth:
			showBirthdaySelect();
			break;

		default:
			break;
		}
	}

	// 选择性别
	private void showSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("操作指导：").setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setMessage("选择个人性别哦");
		builder.setPositiveButton("男", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sexEdit.setText("男");
				sexId = 1;
			}
		});
		builder.setNegativeButton("女", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sexEdit.setText("女");
				sexId = 2;
			}
		}).create().show();
	}

	@SuppressLint("NewApi")
	private void showBirthdaySelect() {
		SelectBirthDialog mChangeBirthDialog = new SelectBirthDialog(this);

		// 默认起始日期1994.5
		String str = birthEdit.getText().toString();
		// The text comes from the picker as "year-month", so "1994-5" presets the dialog with
		// setDate(1994, 5).
		if (str != null && !str.isEmpty()) {
			String[] s = str.split("-");
			mChangeBirthDialog.setDate(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
		} else {
			mChangeBirthDialog.setDate(1994, 5);
		}
		mChangeBirthDialog.show();

		// The listener is attached after show; its callback either fills the field or clears it.
		mChangeBirthDialog.setBirthdayListener(new SelectBirthDialog.OnBirthListener() {

			@Override
			public void onClick(String year, String month) {

				// If year or month is null the field is cleared, and gotomain then stops at the
				// birth hint.
				if (year != null && month != null) {
					birthEdit.setText(year + "-" + month);
					return;
				} else {
					birthEdit.setText("");
				}
			}
		});

	}

}
