/*
 * Lets a user publish a new dream or, in edit mode, change the reminder clock of an existing one,
 * talking to the server through volley JSON commands. setOnCreate reads the boolean "code" extra,
 * sends command 150 to fetch the user's current dream, and wires click listeners for the chosen
 * mode. In edit mode the reply fills the form through setDreamView, which also primes the shared
 * jsonObject with dreamId and command 151. sure then sends that object via checkViewClock, and the
 * right-hand action can abandon the dream with command 154. In publish mode sure validates the
 * whole form in checkViewAll and sends command 149, while date and time fields are filled from
 * picker dialogs opened in onClick.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.receiver.DreamTime;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.view.SeleckTimeDialog;
import com.ixretec.dreamtime.view.SelectSiginDateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDreamActivity extends BaseMainActivity implements View.OnClickListener {

		private EditText bigenDate;
		private EditText endDate;
		private EditText dayTime;
		private EditText reclickTime;
		/**
		 * True selects publish mode, with every field editable and command 149 on submit; false
		 * selects edit-clock mode. It defaults to false when the extra is absent.
		 */
		private boolean code;
		private LinearLayout bigenLayout;
		private LinearLayout endLayout;
		private EditText dreamWarth;
		private EditText dreamText;
		/**
		 * Shared formatter built from DreamKeys.DREAM_STANDARD_DATE; it produces today and parses
		 * the picked dates, so field text must match this pattern to be compared.
		 */
		private SimpleDateFormat sdf;
		/**
		 * Today's date as text, reparsed in checkViewAll; formatting drops the time of day, so a
		 * begin date equal to today passes the check there.
		 */
		private String today;
		private String begintime;
		private String endtime;
		/**
		 * Request body shared between loading and submitting. In edit mode setDreamView creates it
		 * with dreamId and command 151, so checkViewClock only adds the clock fields; in publish
		 * mode checkViewAll creates it. In edit mode it stays null until a dream arrives.
		 */
		private JSONObject jsonObject;
		private Calendar calendar;
		private TextView[] workstlye;

		@Override
		public void setOnCreate() {
				setBaseMainContentView(R.layout.activity_adddream);
				Intent intent = getIntent();
				code = intent.getBooleanExtra("code", false);

				dreamText = (EditText) findBaseMainViewById(R.id.edt_dream);
				dreamWarth = (EditText) findBaseMainViewById(R.id.edt_money);
				bigenDate = (EditText) findBaseMainViewById(R.id.edt_bigendate);
				endDate = (EditText) findBaseMainViewById(R.id.edt_enddate);
				dayTime = (EditText) findBaseMainViewById(R.id.edt_daytime);
				reclickTime = (EditText) findBaseMainViewById(R.id.edt_dayreclick);

				reclickTime.setOnClickListener(this);
				dayTime.setOnClickListener(this);
				sdf = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
				today = sdf.format(new Date());
				try {

						// The fetch runs in both modes but its reply only changes the form when
						// code is false; the mode setup below runs at once without waiting for the
						// reply.
						requestDreaminfor();
						if (code) {
								setMainTitle("发布梦想");
								setTrueLinner();
						} else {
								setMainTitle("修改闹钟");
								setFalseLinner();
						}

				} catch (JSONException e) {
						e.printStackTrace();
				}

		}

		/**
		 * Asks for the user's dream with command 150; a Result of -1 or lower is ignored silently,
		 * and a JSONException is only logged.
		 */
		private void requestDreaminfor() throws JSONException {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Command", 150);
				jsonObject.put("UserId", date.getUseId());
				volley.request(jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
								try {
										if (response.getInt("Result") > -1) {
												// getJSONObject throws rather than returning null
												// when DreamEntity is missing, so that case ends in
												// the catch below.
												JSONObject dream = response
																.getJSONObject("DreamEntity");
												if (!code) {
														if (dream != null) {
																setDreamView(dream);
														}

												}
										}
								} catch (JSONException e) {
										e.printStackTrace();
								}
						}
				});
		}

		/**
		 * Copies the server dream into the form and readies jsonObject for an update: dreamId is
		 * copied as a string and Command becomes 151, which checkViewClock later sends unchanged
		 * apart from the clock fields.
		 */
		private void setDreamView(JSONObject object) throws JSONException {
				if (jsonObject == null) {
						jsonObject = new JSONObject();
				}
				jsonObject.put("dreamId", object.getString("dreamId"));
				jsonObject.put("Command", 151);
				dreamText.setText(object.getString("d_content"));
				dreamWarth.setText(String.valueOf(object.getDouble("d_value")));
				// Parsing then reformatting normalises the server dates to the standard pattern;
				// an unparseable date leaves its field empty and is only logged.
				SimpleDateFormat sdf = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
				try {
						bigenDate.setText(sdf.format(sdf.parse(object
										.getString("d_beginDate"))));
						endDate.setText(sdf.format(sdf.parse(object
										.getString("d_endDate"))));
				} catch (ParseException e) {
						e.printStackTrace();
				}
				dayTime.setText(object.getString("d_clock"));
				// An empty repeat value is shown as the first repeat choice offered by
				// howReclickDialog.
				if (StaticTool.isTextNotEmpty(object.getString("d_repeat"))) {
						reclickTime.setText(object.getString("d_repeat"));
				} else {
						reclickTime.setText("每天");
				}

		}

		/**
		 * Publish mode: only here do the date fields open pickers; in edit mode they stay plain
		 * text fields.
		 */
		private void setTrueLinner() {
				bigenDate.setOnClickListener(this);
				endDate.setOnClickListener(this);
		}

		/**
		 * Edit mode: content and value are locked, and a right-hand action lets the user abandon
		 * the dream after a confirmation dialog.
		 */
		private void setFalseLinner() {
				dreamText.setEnabled(false);
				dreamWarth.setEnabled(false);
				((Button) findBaseMainViewById(R.id.button)).setText("确认修改闹钟");
				setRight("放弃梦想", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
								try {
										// dreamId comes from the field filled by setDreamView, which
										// runs only once a command 150 reply with a dream arrived.
										if (jsonObject == null) {
												StaticTool.setToast(getApplicationContext(), "数据错误");
												return;
										}
										// getInt accepts the numeric string stored by
										// setDreamView; a non-numeric id throws and is only
										// logged.
										showfailDreamDialog(jsonObject
														.getInt("dreamId"));
								} catch (JSONException e) {
										e.printStackTrace();
								}
						}
				});

		}

		private void showfailDreamDialog(final int dreamId) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
								.setTitle("业务提示：")
								.setIcon(getResources().getDrawable(
												R.drawable.ic_launcher))
								.setMessage("放弃过后，没有任何梦想奖励，确定放弃？");
				builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
														DialogInterface dialog,
														int which) {
												try {
														failDream(dreamId);
												} catch (JSONException e) {
														e.printStackTrace();
												}
										}
								});

				builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
														DialogInterface dialog,
														int which) {

										}
								}).create().show();
		}

		/**
		 * Sends command 154 for the given dream; a Result above -1 closes the screen, otherwise
		 * the server's ErrorMsg is toasted.
		 */
		private void failDream(int dreamId) throws JSONException {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Command", 154);
				jsonObject.put("dreamId", dreamId);
				volley.request(jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

								try {
										if (response.getInt("Result") > -1) {
												finish();
										} else {

												StaticTool.setToast(getApplicationContext(),
																response.getString("ErrorMsg"));
										}
								} catch (JSONException e) {
										e.printStackTrace();
								}
						}
				}, true);
		}

		/**
		 * Offers repeat modes in a single-choice list. The field is preset to the first item
		 * before the dialog shows, each tap writes its choice at once, confirm keeps it and cancel
		 * clears the field to empty.
		 */
		private void howReclickDialog() {

				final String[] items = { "每天", "每周", "每月" };
				reclickTime.setText(items[0]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
								.setTitle("闹钟提醒方式：")
								.setIcon(R.drawable.ic_launcher)
								.setSingleChoiceItems(items, 0,
												new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																		DialogInterface dialog,
																		int which) {
																reclickTime.setText(items[which]);
														}
												});

				builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
														DialogInterface dialog,
														int which) {
										}
								});

				builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
														DialogInterface dialog,
														int which) {
												reclickTime.setText("");

										}
								}).create().show();

		}

		/**
		 * 发布梦想，或更新梦想闹钟
		 */
		public void sure(View v) {
				try {
						// A NumberFormatException can only come from the value check in
						// checkViewAll, for example a value of "abc", hence the value toast below.
						if (code) {
								checkViewAll();
						} else {
								checkViewClock();
						}
				} catch (JSONException e) {
						e.printStackTrace();
				} catch (NumberFormatException e) {
						StaticTool.setToast(getApplicationContext(), "请填写梦想价值");
				}
		}

		/**
		 * Checks run in order, and the first failure shows a toast and returns without sending.
		 * isEditTextNotEmpty returning false means the field has no text.
		 */
		private void checkViewAll() throws JSONException {
				if (jsonObject == null) {
						jsonObject = new JSONObject();
				}
				if (!StaticTool.isEditTextNotEmpty(dreamText)) {
						StaticTool.setToast(getApplicationContext(), "请填写梦想内容");
						return;
				} else if (!StaticTool.isEditTextNotEmpty(dreamWarth)) {
						StaticTool.setToast(getApplicationContext(), "请填写梦想价值");
						return;
				} else if (Double.parseDouble(dreamWarth.getText().toString()) <= 0) {
						StaticTool.setToast(getApplicationContext(), "梦想价值不能为零");
						return;
				} else if (!StaticTool.isEditTextNotEmpty(bigenDate)) {
						StaticTool.setToast(getApplicationContext(), "请选择开始日期");
						return;
				} else if (!StaticTool.isEditTextNotEmpty(endDate)) {
						StaticTool.setToast(getApplicationContext(), "请选择结束日期");
						return;
				} else {

						try {
								begintime = bigenDate.getText().toString();
								endtime = endDate.getText().toString();
								// after() is strict, so a begin date equal to the end date passes,
								// allowing a one-day dream.
								if (sdf.parse(begintime)
												.after(sdf.parse(endtime))) {
										StaticTool.setToast(getApplicationContext(),
														"结束时间一定要在开始时间之后");
										return;
								}

								if (sdf.parse(today).after(sdf.parse(begintime))) {
										StaticTool.setToast(getApplicationContext(),
														"开始时间一定要在今天之后哦");
										return;
								}
						} catch (ParseException e1) {
								// A date that fails to parse skips both comparisons, and the
								// request below is still sent.
								e1.printStackTrace();

						}
						jsonObject.put("Command", 149);
						jsonObject.put("UserId", date.getUseId());
						jsonObject.put("d_content", dreamText.getText()
										.toString());
						// d_value goes out as the raw field text, not as the parsed number.
						jsonObject.put("d_value", dreamWarth.getText()
										.toString());
						jsonObject.put("d_beginDate", bigenDate.getText()
										.toString());
						jsonObject.put("d_endDate", endDate.getText()
										.toString());
						jsonObject.put("d_clock", dayTime.getText().toString());
						jsonObject.put("d_repeat", reclickTime.getText()
										.toString());
						volley.request(jsonObject,
										new Response.Listener<JSONObject>() {
												@Override
												public void onResponse(
																JSONObject response) {
														// Dismisses volley's progress dialog before acting
														// on the reply.
														if (volley.dialog
																		.isShowing()) {
																volley.dialog
																				.dismiss();
														}
														try {
																if (response.getInt("Result") > -1) {
																		StaticTool.setToast(getApplicationContext(),
																						"梦想发布成功");
																		finish();
																} else {

																		StaticTool.setToast(getApplicationContext(),
																						response.getString("ErrorMsg"));
																}
														} catch (JSONException e) {
																e.printStackTrace();
														}

												}
										}, true);
				}

		}

		/**
		 * Edit-mode submit: it needs jsonObject already filled by setDreamView, then adds d_clock
		 * and d_repeat and sends it with command 151 and the loaded dreamId.
		 */
		private void checkViewClock() throws JSONException {
				if (jsonObject == null) {
						StaticTool.setToast(getApplicationContext(), "数据错误");
						return;
				} else if (!StaticTool.isEditTextNotEmpty(dayTime)) {
						StaticTool.setToast(getApplicationContext(), "请选择提醒时间");
						return;

				} else {
						jsonObject.put("d_clock", dayTime.getText().toString());
						jsonObject.put("d_repeat", reclickTime.getText()
										.toString());
						volley.request(jsonObject,
										new Response.Listener<JSONObject>() {
												@Override
												public void onResponse(
																JSONObject response) {
														if (volley.dialog
																		.isShowing()) {
																volley.dialog
																				.dismiss();
														}
														try {
																if (response.getInt("Result") > -1) {
																		StaticTool.setToast(getApplicationContext(),
																						"梦想提醒更新成功");
																		// On success the new clock string is passed to the
																		// DreamTime service under DreamKeys.DREAM_CLOCK and
																		// stored locally under the same key, so both hold
																		// the same value before the screen closes.
																		String time = jsonObject
																						.getString("d_clock");
																		Intent intent = new Intent(
																						getApplicationContext(),
																						DreamTime.class);
																		intent.putExtra(
																						DreamKeys.DREAM_CLOCK,
																						time);
																		startService(intent);
																		SharedPreferencesTool
																						.getInstance(
																										getApplicationContext())
																						.setLocalString(
																										DreamKeys.DREAM_CLOCK,
																										time);
																		finish();
																} else {

																		StaticTool.setToast(getApplicationContext(),
																						response.getString("ErrorMsg"));
																}
														} catch (JSONException e) {
																e.printStackTrace();
														}

												}
										}, true);

				}
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
				// Routes taps on the four picker fields; the two date cases only fire in publish
				// mode, where their listeners are registered.
				switch (v.getId()) {
						case R.id.edt_bigendate:
								// An empty field opens the picker at today, otherwise at the
								// field's current date.
								if (!StaticTool.isEditTextNotEmpty(bigenDate)) {
										begintime = sdf.format(new Date());
								} else {
										begintime = bigenDate.getText()
														.toString();
								}
								showDate(begintime, bigenDate, false, "请选择开始日期");
								break;
						case R.id.edt_enddate:
								if (!StaticTool.isEditTextNotEmpty(endDate)) {
										endtime = sdf.format(new Date());
								} else {
										endtime = endDate.getText().toString();
								}
								showDate(endtime, endDate, false, "请选择结束日期");
								break;
						case R.id.edt_daytime:
								showTime(dayTime.getText().toString(), dayTime);
								break;
						case R.id.edt_dayreclick:
								howReclickDialog();
								break;

				}
		}

		/**
		 * Opens a date picker preset from oldDate, which must split on dashes into three integers
		 * for year, month and day, so the standard date pattern must use dashes. The chosen date
		 * is written back as year-month-day joined by dashes; a null or empty oldDate keeps the
		 * dialog's own default.
		 */
		@SuppressLint("NewApi")
		private void showDate(String oldDate, final TextView view,
						boolean isTime, String title) {
				SelectSiginDateDialog dateDialog = new SelectSiginDateDialog(
								this, isTime);
				if (oldDate != null && !oldDate.isEmpty()) {
						String[] strings = oldDate.split("-");
						dateDialog.setDate(Integer.parseInt(strings[0]),
										Integer.parseInt(strings[1]),
										Integer.parseInt(strings[2]));
				}
				dateDialog.show();

				dateDialog
								.setBirthdayListener(new SelectSiginDateDialog.OnBirthListener() {
										@Override
										public void onClick(String year, String month,
														String day) {
												view.setText(year + "-" + month + "-"
																+ day);
										}

										@Override
										public void onClickCancel() {
										}
								});
				dateDialog.setDialogTitle(title);
		}

		/**
		 * Opens a time picker preset from oldTime split on a colon into hour and minute, or from
		 * the current hour and minute when the field is empty; the choice is written back as
		 * hour:minute.
		 */
		@SuppressLint("NewApi")
		private void showTime(String oldTime, final TextView view) {
				SeleckTimeDialog timeDialog = new SeleckTimeDialog(this);
				if (oldTime != null && !oldTime.isEmpty()) {
						String[] strings = oldTime.split(":");
						timeDialog.setTime(Integer.parseInt(strings[0]),
										Integer.parseInt(strings[1]));
				} else {
						Calendar c = Calendar.getInstance();
						timeDialog.setTime(c
										.get(Calendar.HOUR_OF_DAY), c
										.get(Calendar.MINUTE));
				}
				timeDialog.show();

				timeDialog
								.setBirthdayListener(new SeleckTimeDialog.OnBirthListener() {
										@Override
										public void onClick(String hour,
														String minute) {
												// A null part falls back, so two nulls give
												// "02:00".
												if (hour == null) {
														hour = "02";
												}
												if (minute == null) {
														minute = "00";
												}
												view.setText(hour + ":" + minute);
										}
								});
				timeDialog.setTitle("设置提醒闹钟");

		}

}
