/*
 * Builds a screen for filling in and submitting a student's personal profile. On creation it gets
 * the list of job types (cached on date.workArray, or fetched with Command 129), turns it into
 * selectable chips, then asks for the saved profile (Command 138) and copies it into the form.
 * Sex, birthday, entry year and city are chosen through dialogs or another activity, and the
 * fourteen half-day free-time buttons toggle their selected state. Pressing submit checks the
 * fields in a fixed order, builds requestJson and sends it as Command 137, closing the screen when
 * the server reports success.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.view.FixGridLayout;
import com.ixretec.dreamtime.view.SelectBirthDialog;
import com.ixretec.dreamtime.view.SelectBirthDialog.OnBirthListener;
import com.ixretec.dreamtime.view.SelectYearDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *    
 * 类名称：InformationActivity      
 * 类描述：完善个人资料
 *    
 */
public class InformationActivity extends BaseMainActivity implements OnClickListener {

	private EditText nameText,//名字
					heightText,//身高
					schoolText,//学校
					professText,//专业
					inforText,//自我介绍
					citySelect,//城市
					sexSelect,//性别选择
					yearSelect,//入校年份选择
					daySelect;//出生日期选择
	private FixGridLayout gridLayout;//意向工作类型
	/**
	 * Slot 0 is never filled; slots 1 to 14 hold the half-day buttons, odd for mornings and even
	 * for afternoons, with 1 and 2 for Sunday, 3 and 4 for Monday, up to 13 and 14 for Saturday,
	 * the same numbers used by weekStringToNumber and weekNumberToString.
	 */
	private ImageView[] weekView =new ImageView[15];//空闲时间选择
	/**
	 * sexId is 1 for 男 and 2 for 女, set by showSex or by the loaded profile; cityId comes from the
	 * loaded profile or from the city picker's result.
	 */
	private int sexId ,//性别ID值
				cityId ;//城市ID值
	private int[] week;
	/**
	 * Shared by setInformationView, which stores stuId in it, and checkViewDate, which adds the
	 * other fields, so a submit after a load also carries stuId.
	 */
	private JSONObject requestJson;//请求体json对象
	/**
	 * Starts empty so the selection loop in checkViewDate does nothing until setWorkStyleView has
	 * built the chips.
	 */
	private TextView[] workstlye =new TextView[0];//职业类型
	private String workIds ,
					weekStrings ;
	private int stayId =-1 ;
	@SuppressWarnings("unused")
	private boolean code =false;
	/* (non-Javadoc)
	 * @see com.ixretec.dreamtime.BaseMainActivity#setOnCreate()
	 */
	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_studentinformation);
		setMainTitle("填写基本资料");
		
		nameText =(EditText) findBaseMainViewById(R.id.et_name);
		heightText =(EditText) findBaseMainViewById(R.id.et_height);
		schoolText =(EditText) findBaseMainViewById(R.id.et_school);
		professText =(EditText) findBaseMainViewById(R.id.et_profession);
		inforText =(EditText) findBaseMainViewById(R.id.et_information);
		citySelect =(EditText) findBaseMainViewById(R.id.et_city);
		sexSelect =(EditText) findBaseMainViewById(R.id.et_sex);

		yearSelect =(EditText) findBaseMainViewById(R.id.et_enteryear);
		daySelect =(EditText) findBaseMainViewById(R.id.et_birthday);
		gridLayout =(FixGridLayout) findBaseMainViewById(R.id.llayout_jopstly);
		
		weekView[3] =(ImageView) findBaseMainViewById(R.id.tab_a1);
		weekView[5] =(ImageView) findBaseMainViewById(R.id.tab_a2);
		weekView[7] =(ImageView) findBaseMainViewById(R.id.tab_a3);
		weekView[9] =(ImageView) findBaseMainViewById(R.id.tab_a4);
		weekView[11] =(ImageView) findBaseMainViewById(R.id.tab_a5);
		weekView[13] =(ImageView) findBaseMainViewById(R.id.tab_a6);
		weekView[1] =(ImageView) findBaseMainViewById(R.id.tab_a7);
		weekView[4] =(ImageView) findBaseMainViewById(R.id.tab_p1);
		weekView[6] =(ImageView) findBaseMainViewById(R.id.tab_p2);
		weekView[8] =(ImageView) findBaseMainViewById(R.id.tab_p3);
		weekView[10] =(ImageView) findBaseMainViewById(R.id.tab_p4);
		weekView[12] =(ImageView) findBaseMainViewById(R.id.tab_p5);
		weekView[14] =(ImageView) findBaseMainViewById(R.id.tab_p6);
		weekView[2] =(ImageView) findBaseMainViewById(R.id.tab_p7);
		// The chips must be built before requestDateinfor runs, because setInformationView marks
		// saved job types by indexing workstlye with positions in date.workArray.
		try {
			if(date.workArray!=null){
				setWorkStyleView(date.workArray);
				requestDateinfor();
			}else{
				JSONObject jsonObject =new JSONObject() ;
				jsonObject.put("Command", 129);
				jsonObject.put("evCode", "jobType");
				volley.request(jsonObject, new Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a Result of 0 or more is taken as success; the list is then
							// cached on date.workArray so a later visit skips this request.
							if(response.getInt("Result")>-1){
								date.workArray = response.getJSONArray("ListEnumValues");
								setWorkStyleView(date.workArray);
								requestDateinfor();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}});
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setLinner();
		
	}
	/**
	 * 请求学生个人相关信息
	 */
	private void requestDateinfor() {
		JSONObject jsonObject =new JSONObject() ;
		try {
			jsonObject.put("Command", 138);
			jsonObject.put("UserId", date.getUseId());
			volley.request(jsonObject, new Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try {
						// The saved profile is applied only when Result is 0 or more; otherwise
						// the form stays blank.
						if(response.getInt("Result")>-1){
							if(response.getJSONObject("StudentInfo")!=null){
								setInformationView(response.getJSONObject("StudentInfo"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}});
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 绑定监听
	 */
	private void setLinner() {
		citySelect.setOnClickListener(this);
		sexSelect.setOnClickListener(this);
		yearSelect.setOnClickListener(this);
		daySelect.setOnClickListener(this);
		// Starts at 1 because slot 0 holds no view. Each button's tag is its own index, so the one
		// shared toggle logic finds the button that was tapped.
		for(int i=1;i<weekView.length;i++){
			weekView[i].setTag(i);
			weekView[i].setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(weekView[(Integer)v.getTag()].isSelected()){
						weekView[(Integer)v.getTag()].setSelected(false);
					}else{
						weekView[(Integer)v.getTag()].setSelected(true);
					}
				}});
		}
		
	}
	/**
	 * 校验填写的资料并提交
	 * @throws JSONException 
	 */
	private void checkViewDate() throws JSONException {
		// May already exist and hold stuId from setInformationView; it is reused rather than
		// replaced.
		if(requestJson ==null){
			requestJson =new JSONObject();
		}
		// Checks run in order and stop at the first failure with a toast: name present, name
		// Chinese, sex chosen, height in range, birthday present, at least one job type, at least
		// one free slot.
		if(!StaticTool.isEditTextNotEmpty(nameText)){
			StaticTool.setToast(getApplicationContext(), "填写个人姓名");
		}else if(!StaticTool.checkNameChese(nameText.getText().toString())){
			StaticTool.setToast(getApplicationContext(), "请填写中文名字");
		}else if(!StaticTool.isEditTextNotEmpty(sexSelect)){
			StaticTool.setToast(getApplicationContext(), "选择性别");
		}else{
			// A blank height is sent as 0, and setInformationView shows a stored 0 as blank again;
			// a filled height must lie between 120 and 250 inclusive.
			if(StaticTool.isEditTextNotEmpty(heightText)){
				int heigh =Integer.parseInt((heightText.getText().toString()));
				if(heigh <120||heigh >250){
					StaticTool.setToast(getApplicationContext(), "身高不规范");
					return;
				}
				requestJson.put("StuHeight",Integer.parseInt((heightText.getText().toString())));
			}else{
				requestJson.put("StuHeight",0);
			}
			if(StaticTool.isEditTextNotEmpty(daySelect)){
				workIds ="";
				// Chip position i lines up with entry i of date.workArray, so choosing the chips
				// at positions 0 and 2 whose ids are 3 and 7 gives "3,7," with a trailing comma.
				for(int i =0;i<workstlye.length;i++){
					if(workstlye[i].isSelected()){
						System.out.println(date.workArray.getJSONObject(i).toString());
						workIds +=date.workArray.getJSONObject(i).getInt("id")+",";
					}
				}
				if(!StaticTool.isTextNotEmpty(workIds)){
					StaticTool.setToast(getApplicationContext(), "请选择求职意向");
					return;
				}
				weekStrings ="";
				for(int i=1;i<weekView.length;i++){
					if(weekView[i].isSelected()){
						weekStrings +=i+",";
					}
				}
				// Each selected slot adds at least two characters, such as "1,", so a length above
				// 1 means at least one slot was picked.
				if(weekStrings.length()>1){
					weekStrings =weekNumberToString(weekStrings);
				}else{
					StaticTool.setToast(getApplicationContext(), "选择空闲时间");
					return ;
				}
				requestJson.put("Command", 137);
				requestJson.put("UserId", date.getUseId());
				requestJson.put("StuName", nameText.getText().toString());
				requestJson.put("StuSex", sexId);
				requestJson.put("birthday", daySelect.getText().toString());
				requestJson.put("stuCity", cityId);
				requestJson.put("stuScholl", schoolText.getText().toString());
				requestJson.put("profession", professText.getText().toString());
				requestJson.put("isstudent", 0);
				if(StaticTool.isEditTextNotEmpty(yearSelect)){
					requestJson.put("enterYear", Integer.parseInt(yearSelect.getText().toString()));
				}else{
					requestJson.put("enterYear", 0);
				}
				requestJson.put("selfIntro", inforText.getText().toString());
				requestJson.put("positionTypes", workIds);
				requestJson.put("freeTime", weekStrings);
				
				volley.request(requestJson, new Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						// The reply first closes volley.dialog, then shows ErrorMsg whatever the
						// outcome; only a Result above 0 saves the name to date.center and closes
						// the screen.
						volley.dialog.dismiss();
						try {
							StaticTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
							if(response.getInt("Result")>0){
								date.center.setStuName(requestJson.getString("StuName"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}},true);
			}else{
				StaticTool.setToast(getApplicationContext(), "填写生日");
			}
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_sex://选择性别
			showSex();
			break;
		case R.id.et_birthday://选择生日
			showBirthdaySelect();
			break;
		case R.id.et_city://选择城市
			startActivityForResult(new Intent(getApplicationContext(), SelectCityActivity.class) , 201);
			break;
		case R.id.et_enteryear://显示学校年份选择
			showyearSelect();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 显示生日月年
	 */
	@SuppressLint("NewApi")
	private void showBirthdaySelect() {
		SelectBirthDialog mChangeBirthDialog = new SelectBirthDialog(this);
		// The field holds "year-month", such as "1994-05", which is split to open the picker at
		// that month; an empty field opens at 1994 and month 5.
		String string =daySelect.getText().toString();
		if(string !=null&&!string.isEmpty()){
			String[] strings =string.split("-");
			mChangeBirthDialog.setDate(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
		}else{
			mChangeBirthDialog.setDate(1994, 5);
		}
		mChangeBirthDialog.show();
		mChangeBirthDialog.setBirthdayListener(new OnBirthListener() {
			@Override
			public void onClick(String year, String month) {
				// A null year or month clears the field, which then fails the birthday check on
				// submit.
				if(year!=null&&month!=null){
					daySelect.setText(year+"-"+month);
				}else{
					daySelect.setText("");
				}
				
			}
		});
		
	}
	/**
	 * 显示入学年月
	 */
	@SuppressLint("NewApi")
	private void showyearSelect() {
		SelectYearDialog mChangeBirthDialog = new SelectYearDialog(this);
		String string =yearSelect.getText().toString();
		// The picker opens at the year already in the field, or at 2016 when it is empty.
		if(string !=null&&!string.isEmpty()){
			mChangeBirthDialog.setYear(Integer.parseInt(string));
		}else{
			mChangeBirthDialog.setYear(2016);
		}
		mChangeBirthDialog.show();
		mChangeBirthDialog.setBirthdayListener(new com.ixretec.dreamtime.view.SelectYearDialog.OnBirthListener() {
			@Override
				public void onClick(String year) {
					yearSelect.setText(year);
				}
		});
	}
	/**
	 * 显示性别对话框
	 */
	private void showSex() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle("操作指导：")
        .setIcon(getResources().getDrawable(R.drawable.ic_launcher))
        .setMessage("选择个人性别哦");
        // The positive button means 男 (sexId 1) and the negative means 女 (sexId 2), the same codes
        // setInformationView reads back.
        builder.setPositiveButton("男", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		sexSelect.setText("男");
        		sexId =1;
            }
        });
        builder.setNegativeButton("女", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	sexSelect.setText("女");
            	sexId =2;
            }
        }).create().show();
	}
	/**
	 *  设置职业偏好view
	 * @throws JSONException
	 */
	private void setWorkStyleView(JSONArray arry) throws JSONException{
		 // Replaces workstlye with one TextView per array entry. All chips share one 30 by 25
		 // LayoutParams, and a chip's tag is its position, which its click handler uses to toggle
		 // it: selected chips get white text, unselected ones yellow.
		 workstlye =new TextView[arry.length()];
		 LinearLayout.LayoutParams params =new LayoutParams(30,25);
		 for(int i=0;i<arry.length();i++){
			 JSONObject object =arry.getJSONObject(i);
			 workstlye[i] =new TextView(InformationActivity.this);
			 workstlye[i].setLayoutParams(params);
			 workstlye[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_yellow_background));
			 workstlye[i].setText(object.getString("ev_title"));
			 workstlye[i].setGravity(Gravity.CENTER);
			 workstlye[i].setTag(i);
			 workstlye[i].setTextColor(getResources().getColor(R.color.yellow));
			 workstlye[i].setPadding(5, 5, 5, 5);
			 workstlye[i].setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(workstlye[(Integer)v.getTag()].isSelected()){
						workstlye[(Integer)v.getTag()].setSelected(false);
						workstlye[(Integer)v.getTag()].setTextColor(getResources().getColor(R.color.yellow));
					}else{
						workstlye[(Integer)v.getTag()].setSelected(true);
						workstlye[(Integer)v.getTag()].setTextColor(getResources().getColor(R.color.white));
					}
					
					
				}});
			 gridLayout.addView(workstlye[i]);
		 }
	}
	/**
	 * 设置已经填写的资料
	 * @param json
	 * @throws JSONException
	 */
	private void setInformationView(JSONObject json) throws JSONException {
		if(requestJson==null){
			requestJson =new JSONObject();
		}
		// Kept in requestJson so the later Command 137 submit includes it.
		requestJson.put("stuId", json.getInt("stuId"));
		nameText.setText(json.getString("StuName"));
		if(json.getInt("StuHeight")==0){
			heightText.setText("");
		}else{
			heightText.setText(String.valueOf(json.getInt("StuHeight")));
		}
		schoolText.setText(json.getString("stuScholl"));
		professText.setText(json.getString("profession"));
		inforText.setText(json.getString("selfIntro"));
		// A JSON null in CityName is JSONObject.NULL, whose equals(null) returns true, so a
		// missing city shows as blank rather than as the text "null".
		if(json.get("CityName").equals(null)){
			citySelect.setText("");
		}else{
			citySelect.setText(json.getString("CityName"));
		}
		
		cityId =json.getInt("stuCity");
		sexId =json.getInt("StuSex");
		// Any code other than 1 or 2 still shows 男, while sexId keeps the raw value and is sent
		// back as it is.
		switch (sexId) {
		case 1:
			sexSelect.setText("男");
			break;
		case 2:
			sexSelect.setText("女");
			break;

		default:
			sexSelect.setText("男");
			break;
		}
		if(json.getInt("enterYear")==0){
			yearSelect.setText("");
		}else{
			yearSelect.setText(String.valueOf(json.getInt("enterYear")));
		}
		
		// Parsing and then formatting trims the birthday to year and month: "1994-05-12" parses
		// from its start and comes back as "1994-05". If parsing fails, the field keeps its old
		// text.
		SimpleDateFormat sdf =  new SimpleDateFormat( "yyyy-MM");
		try {
			daySelect.setText(sdf.format(sdf.parse(json.getString("birthday"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Each number from freeTime marks the button at that index; an empty freeTime gives null
		// and leaves every button unselected.
		if((week =weekStringToNumber(json.getString("freeTime")))!=null){
			for(int i=0;i<week.length;i++){
				weekView[week[i]].setSelected(true);
			}
		
		}
		// Marks each chip whose job type id appears in ListResume, comparing every pair of
		// entries.
		JSONArray array =json.getJSONArray("ListResume");
		for(int i=0;i<date.workArray.length();i++){
			for(int j=0;j<array.length();j++){
				if(date.workArray.getJSONObject(i).getInt("id")==array.getJSONObject(j).getInt("id")){
					workstlye[i].setSelected(true);
					workstlye[i].setTextColor(getResources().getColor(R.color.white));
				}
			}
		}
	}
	/**
	 * 字符串数字
	 * @param str
	 * @return
	 */
	private int[] weekStringToNumber(String str){
		
		if(StaticTool.isTextNotEmpty(str)){
			// Turns a label list such as "周一上午, 周日下午" into "3,2": each label becomes its slot
			// number, spaces are dropped and the result is split on commas. Any piece that is not
			// one of these labels makes parseInt throw.
			String[] weekString =str.replace("周一上午", "3")
									.replace("周一下午", "4")
									.replace("周二上午", "5")
									.replace("周二下午", "6")
									.replace("周三上午", "7")
									.replace("周三下午", "8")
									.replace("周四上午", "9")
									.replace("周四下午", "10")
									.replace("周五上午", "11")
									.replace("周五下午", "12")
									.replace("周六上午", "13")
									.replace("周六下午", "14")
									.replace("周日上午", "1")
									.replace("周日下午", "2")
									.replace(" ", "").split(",");
			int week[] =new int[weekString.length];
			for(int i=0;i<weekString.length;i++){
				week[i] =Integer.parseInt(weekString[i]);
			}
			return week;
		}else{
			return null;
		}
		
	}
	/**
	 * 数字字符串
	 * @param weekstring
	 * @return
	 */
	private String weekNumberToString(String weekstring){
		// Two-digit codes must be replaced before the single digits they contain, so "11" through
		// "14" are done before "1" through "4". The labels themselves hold no digits, so later
		// replacements never touch them. For example "3,10,14," becomes "周一上午,周四下午,周六下午," and the
		// trailing comma is then cut off.
		String s =weekstring.replace("5", "周二上午")
							.replace("6", "周二下午")
							.replace("7", "周三上午")
							.replace("8", "周三下午")
							.replace("9", "周四上午")
							.replace("10", "周四下午")
							.replace("11", "周五上午")
							.replace("12", "周五下午")
							.replace("13", "周六上午")
							.replace("14", "周六下午")
							.replace("1", "周日上午")
							.replace("2", "周日下午")
							.replace("4", "周一下午")
							.replace("3", "周一上午")
							.replace(" ", "");
		return s.substring(0, s.length()-1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201 is the request code used when the city picker is opened in onClick; only a result
		// code of 200 is read, and cityId falls back to 0 when the extra is missing.
		if(requestCode==201&&resultCode==200){
			String cityName =data.getStringExtra("cityName");
			cityId =data.getIntExtra("cityId", 0);
			citySelect.setText(cityName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs the checks and submit in checkViewDate; a JSONException while building the request is
	 * only printed, and the screen stays open.
	 */
	public void sure(View v){
		try {
			checkViewDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	
}
