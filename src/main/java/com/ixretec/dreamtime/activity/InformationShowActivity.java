/*
 * Shows a read-only preview of the logged-in student's profile. On creation it binds the form
 * fields and the fourteen free-time slot images, then requests the profile with Command 138. When
 * the reply arrives, setInformationView fills the text fields, marks the free-time slots decoded
 * by weekStringToNumber, and hands the resume list to setWorkStyleView, which adds one chip per
 * entry to gridLayout. The right-hand button leaves for InformationActivity and closes this
 * screen.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.view.FixGridLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationShowActivity extends BaseMainActivity {
	private EditText nameText, heightText, schoolText, professText;
	private EditText inforText, citySelect, sexSelect, yearSelect, daySelect;
	private FixGridLayout gridLayout;
	/**
	 * Indexed by slot number from weekStringToNumber, so index 0 stays unused; odd slots hold the
	 * morning images and even slots the afternoon images, with slots 1 and 2 for tab_a7 and
	 * tab_p7.
	 */
	private ImageView[] weekView = new ImageView[15];

	private int[] week;
	private String weekStrings;
	private TextView[] workstlye;
	private String workIds;
	private JSONObject requestJson;
	private int stayId = -1;
	private int cityId, sexId;
	private boolean code = false;

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_studentinformationshow);
		setMainTitle("基本资料预览");
		nameText = (EditText) findBaseMainViewById(R.id.et_name);
		heightText = (EditText) findBaseMainViewById(R.id.et_height);
		schoolText = (EditText) findBaseMainViewById(R.id.et_school);
		professText = (EditText) findBaseMainViewById(R.id.et_profession);
		inforText = (EditText) findBaseMainViewById(R.id.et_information);
		citySelect = (EditText) findBaseMainViewById(R.id.et_city);
		sexSelect = (EditText) findBaseMainViewById(R.id.et_sex);
		yearSelect = (EditText) findBaseMainViewById(R.id.et_enteryear);
		daySelect = (EditText) findBaseMainViewById(R.id.et_birthday);
		gridLayout = (FixGridLayout) findBaseMainViewById(R.id.llayout_jopstly);
		weekView[3] = (ImageView) findBaseMainViewById(R.id.tab_a1);
		weekView[5] = (ImageView) findBaseMainViewById(R.id.tab_a2);
		weekView[7] = (ImageView) findBaseMainViewById(R.id.tab_a3);
		weekView[9] = (ImageView) findBaseMainViewById(R.id.tab_a4);
		weekView[11] = (ImageView) findBaseMainViewById(R.id.tab_a5);
		weekView[13] = (ImageView) findBaseMainViewById(R.id.tab_a6);
		weekView[1] = (ImageView) findBaseMainViewById(R.id.tab_a7);
		weekView[4] = (ImageView) findBaseMainViewById(R.id.tab_p1);
		weekView[6] = (ImageView) findBaseMainViewById(R.id.tab_p2);
		weekView[8] = (ImageView) findBaseMainViewById(R.id.tab_p3);
		weekView[10] = (ImageView) findBaseMainViewById(R.id.tab_p4);
		weekView[12] = (ImageView) findBaseMainViewById(R.id.tab_p5);
		weekView[14] = (ImageView) findBaseMainViewById(R.id.tab_p6);
		weekView[2] = (ImageView) findBaseMainViewById(R.id.tab_p7);
		// Editing happens in InformationActivity; finishing here means returning from the editor
		// does not land back on a stale preview.
		setRight("修改", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						InformationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		requestDateinfor();
	}

	private void requestDateinfor() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 138);
			jsonObject.put("UserId", date.getUseId());
			System.out.println(jsonObject.toString());
			volley.request(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response.toString());
					try {
						// Any Result of 0 or above is handled as success, and the view is filled
						// only when StudentInfo is present.
						if (response.getInt("Result") > -1) {
							if (response.getJSONObject("StudentInfo") != null) {
								setInformationView(response
										.getJSONObject("StudentInfo"));
							}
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

	private void setInformationView(JSONObject json) throws JSONException {
		// Created lazily on the first fill; each later fill overwrites stuId in the same object.
		if (requestJson == null) {
			requestJson = new JSONObject();
		}
		requestJson.put("stuId", json.getInt("stuId"));
		nameText.setText(json.getString("StuName"));
		// A height of 0 means unset and shows as blank; otherwise the unit is appended, so 170
		// becomes "170cm".
		if (json.getInt("StuHeight") == 0) {
			heightText.setText("");
		} else {
			heightText.setText(json.getInt("StuHeight") + "cm");
		}
		schoolText.setText(json.getString("stuScholl"));
		professText.setText(json.getString("profession"));
		inforText.setText(json.getString("selfIntro"));
		// For a JSON null, get returns JSONObject.NULL, whose equals(null) is true, so a null city
		// shows as blank rather than the text "null".
		if (json.get("CityName").equals(null)) {
			citySelect.setText("");
		} else {
			citySelect.setText(json.getString("CityName"));
		}
		cityId = json.getInt("stuCity");
		sexId = json.getInt("StuSex");
		// Only 2 selects the second label; every other code, including 0, shows the first.
		switch (sexId) {
		case 2:
			sexSelect.setText("女");
			break;
		default:
			sexSelect.setText("男");
			break;
		}
		if (json.getInt("enterYear") == 0) {
			yearSelect.setText("");
		} else {
			yearSelect.setText(String.valueOf(json.getInt("enterYear")));
		}
		// The birthday is parsed and re-printed as year and month, and parse ignores trailing
		// text, so "1995-03-12" is shown as "1995-03". On ParseException the field keeps its
		// earlier text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		try {
			daySelect.setText(sdf.format(sdf.parse(json
					.getString("birthday"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Each decoded slot number selects the matching image, so a free time of "3,2" highlights
		// weekView[3] and weekView[2].
		if ((week = weekStringToNumber(json.getString("freeTime"))) != null) {
			for (int i = 0; i < week.length; i++) {
				weekView[week[i]].setSelected(true);
			}
		}
		JSONArray array = json.getJSONArray("ListResume");
		setWorkStyleView(array);
	}

	/**
	 * When code is false, as it is initialized, each chip is added already selected and takes no
	 * clicks. When it is true, a click toggles the chip, which is found through its tag index.
	 * Chips are appended to gridLayout without clearing it first.
	 */
	private void setWorkStyleView(JSONArray arry) throws JSONException {
		workstlye = new TextView[arry.length()];
		// One params instance with a fixed 30×25 size is shared by every chip.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 25);
		for (int i = 0; i < arry.length(); i++) {
			JSONObject object = arry.getJSONObject(i);
			workstlye[i] = new TextView(this);
			workstlye[i].setLayoutParams(params);
			workstlye[i].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.stroke_yellow));
			workstlye[i].setTextColor(getResources().getColor(R.color.yellow));
			workstlye[i].setText(object.getString("ev_title"));
			workstlye[i].setGravity(Gravity.CENTER);
			workstlye[i].setPadding(5, 5, 5, 5);
			// The tag stores the array index so the click listener can find its own chip in
			// workstlye.
			workstlye[i].setTag(i);
			if (code) {
				workstlye[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (workstlye[(Integer) v.getTag()].isSelected()) {
							workstlye[(Integer) v.getTag()].setSelected(false);
						} else {
							workstlye[(Integer) v.getTag()].setSelected(true);
						}
					}
				});
			} else {
				workstlye[i].setSelected(true);
			}
			gridLayout.addView(workstlye[i]);
		}
	}

	private int[] weekStringToNumber(String str) {
		// Conversion happens only when StaticTool.isTextNotEmpty returns true. Otherwise this returns
		// null.
		if (StaticTool.isTextNotEmpty(str)) {
			// Each weekday half-day label becomes its slot number. Mornings are odd and afternoons
			// even, running 3 to 14 from Monday to Saturday, with Sunday at 1 and 2.
			str = str.replace("周一上午", "3");
			str = str.replace("周一下午", "4");
			str = str.replace("周二上午", "5");
			str = str.replace("周二下午", "6");
			str = str.replace("周三上午", "7");
			str = str.replace("周三下午", "8");
			str = str.replace("周四上午", "9");
			str = str.replace("周四下午", "10");
			str = str.replace("周五上午", "11");
			str = str.replace("周五下午", "12");
			str = str.replace("周六上午", "13");
			str = str.replace("周六下午", "14");
			str = str.replace("周日上午", "1");
			str = str.replace("周日下午", "2");
			// Spaces are stripped before splitting, so "周一上午, 周日下午" becomes "3,2" and then {3, 2}.
			// Any token not in the table stays as text and makes Integer.parseInt throw a
			// NumberFormatException, which this method does not catch.
			str = str.replace(" ", "");
			String[] weekString = str.split(",");
			int[] week = new int[weekString.length];
			for (int i = 0; i < weekString.length; i++) {
				week[i] = Integer.parseInt(weekString[i]);
			}
			return week;
		}
		return null;
	}
}
