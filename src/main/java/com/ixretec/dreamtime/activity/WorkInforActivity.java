/*
 * Shows one job posting fetched from the server and lets a logged-in student apply for one of its
 * days. setOnCreate binds the views and then sends two independent requests. One stores an SMS
 * template in SMSTmpTitle and SMSTmpContent. The other fetches the job, and initView fills the
 * views from it, records companyId and dateArray, and rebuilds the day list. Applying runs
 * enterfor, showDateDialog, requestEnter and, on success, sendMessage, which posts the notice
 * built in requestEnter and closes the screen. A login opened by toLand returns through
 * onActivityResult, which reloads the job so login-dependent fields refresh.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.FixGridLayout;
import com.ixretec.dreamtime.view.RoundImageView;
import com.ixretec.dreamtime.view.SelectDateDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkInforActivity extends BaseMainActivity {

	private Button ent, company;
	/**
	 * Both ids start at -1. companyId stays -1 until a job response arrives, and the company
	 * button checks for that before opening CompanyActivity.
	 */
	private int jobId = -1, companyId = -1;
	private RoundImageView image;
	private TextView workTitle, workMoney, paystatue, numbering, numbered,
			workaddress, workdate, worktime, workcontent, worktegthe,
			worksex, workheight, workmeet, workmeetplace, name, phone,
			companyname;
	private FixGridLayout worlkWalf ;
	/**
	 * Day strings from listDays that SelectDateDialog offers; enterfor refuses to open the dialog
	 * while this list is empty.
	 */
	private List<String> data = new ArrayList<String>();
	private boolean[] selectResult ;
	/**
	 * Set by initView from ListApplyJobDate and handed to SelectDateDialog alongside data.
	 */
	private JSONArray dateArray ;
	private String[] selectDate ;
	/**
	 * Built in requestEnter before the apply request is sent and read later by sendMessage, so
	 * sendMessage must only run after requestEnter has filled it.
	 */
	private JSONObject messageJson ;
	private String SMSTmpTitle ;
	/**
	 * Starts as "" so getMessage yields "" if the template response has not arrived yet or came
	 * back with a Result of 0 or less.
	 */
	private String SMSTmpContent ="" ;

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_workinfor);
		setMainTitle("职位详情");
		jobId = getIntent().getIntExtra("id", -1);
		image = (RoundImageView) findBaseMainViewById(R.id.image_image);
		ent = (Button) findBaseMainViewById(R.id.enterfor);
		
		// Callers that pass code 100 get the details with no apply button.
		if (getIntent().getIntExtra("code", 0) == 100) {
			ent.setVisibility(View.GONE);
		}
		
		ent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A date.getUseId() of -1 means no logged-in user, so the tap goes to the login
				// screen instead of applying.
				if (date.getUseId() != -1) {
					enterfor();
				} else {
					toLand();
				}
			}
		});

		workTitle = (TextView) findBaseMainViewById(R.id.tv_title);
		workMoney = (TextView) findBaseMainViewById(R.id.tv_money);
		paystatue = (TextView) findBaseMainViewById(R.id.tv_paystatue);
		numbering = (TextView) findBaseMainViewById(R.id.tv_numbering);
		numbered = (TextView) findBaseMainViewById(R.id.tv_numbered);
		workaddress = (TextView) findBaseMainViewById(R.id.tv_workaddress);
		workdate = (TextView) findBaseMainViewById(R.id.tv_workdate);
		worktime = (TextView) findBaseMainViewById(R.id.tv_worktime);
		workcontent = (TextView) findBaseMainViewById(R.id.tv_workcontent);
		worktegthe = (TextView) findBaseMainViewById(R.id.tv_worktegthe);
		worksex = (TextView) findBaseMainViewById(R.id.tv_worksex);
		workheight = (TextView) findBaseMainViewById(R.id.tv_workheight);
		workmeet = (TextView) findBaseMainViewById(R.id.tv_workmeet);
		workmeetplace = (TextView) findBaseMainViewById(R.id.tv_workmeetplace);
		name = (TextView) findBaseMainViewById(R.id.tv_name);
		phone = (TextView) findBaseMainViewById(R.id.tv_phone);
		companyname = (TextView) findBaseMainViewById(R.id.tv_companyname);
		worlkWalf = (FixGridLayout) findBaseMainViewById(R.id.llayout_worldwalf) ;
		company = (Button) findBaseMainViewById(R.id.btn_company);
		// The two requests run independently, so the template may arrive after the job details. If
		// building the first request throws, the second is never sent.
		try {
			requestMessageMode();
			requestJobInforDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestMessageMode()throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 167);
		jsonObject.put("call_index", "studentApply");
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The template fields are overwritten only on a positive Result and otherwise
					// keep their earlier values.
					if (response.getInt("Result")>0) {
						SMSTmpContent = response.getString("SMSTmpContent");
						SMSTmpTitle = response.getString("SMSTmpTitle");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取指定格式的消息
	 * @param stuName 名字
	 * @param jobTitle 职位名称
	 * @return
	 */
	private String getMessage( String stuName ,String  jobTitle){
		// Returns "" unless StaticTool.isTextNotEmpty(SMSTmpContent) is true. Example: a template
		// "{#学生姓名}-{#职位名称名称}" with name "A" and title "B" gives "A-B".
		String message ="" ;
		if (StaticTool.isTextNotEmpty(SMSTmpContent)) {
			message = SMSTmpContent.replace("{#学生姓名}", stuName).replace("{#职位名称名称}", jobTitle);
		}
		return message ;
	}
	private void requestJobInforDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 144);
		jsonObject.put("jobId", jobId);
		// s_userId is -1 when nobody is logged in; onActivityResult resends this request after a
		// login so the response reflects the user.
		jsonObject.put("s_userId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				volley.dialog.dismiss();
				try {
					// Any Result of 0 or more counts as success, and a negative Result leaves the
					// views unchanged. An exception inside initView stops the filling partway,
					// leaving the later views unset.
					if (response.getInt("Result") > -1) {
						JSONObject jsonObject = response
								.getJSONObject("StudentJob");
						initView(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	private void initView(JSONObject jsonObject) throws JSONException,
			ParseException {
		// With no image path, the icon falls back to a bitmap rendered from the job type name.
		if (StaticTool.isTextNotEmpty(jsonObject.getString("jobTypeImage"))) {
			ImageLoader
					.getInstance()
					.displayImage(
							UtilsTool.publicImageUrl
									+ jsonObject.getString("jobTypeImage"),
							image, options);
		}else{
			image.setImageBitmap(StaticTool.TextViewToImage(jsonObject.getString("jobTypeName"),getApplicationContext()));
		}
		TextView textView = (TextView) findBaseMainViewById(R.id.tv_workstyle);
		textView.setText(jsonObject.getString("jobTypeName"));
		workTitle.setText(jsonObject.getString("jobTitle"));
		// getDouble renders whole amounts with a decimal, so money 120 shows as "120.0/" followed
		// by moneyUnit.
		String moneyText = jsonObject.getDouble("money") + "/"
				+ jsonObject.getString("moneyUnit");
		workMoney.setText(moneyText);
		// Payment codes outside 1 to 4 leave paystatue with whatever text it already had.
		switch (jsonObject.getInt("payment")) {
		case 1:
			paystatue.setText("日结");
			break;
		case 2:
			paystatue.setText("周结");
			break;
		case 3:
			paystatue.setText("月结");
			break;
		case 4:
			paystatue.setText("完工结");
			break;
		default:
			break;
		}
		numbering.setText(String.valueOf(jsonObject.getInt("personNum")));
		numbered.setText(String.valueOf(jsonObject.getInt("alreadyNum")));
		workaddress.setText(jsonObject.getString("areaName") + "/"
				+ jsonObject.getString("jobAddress"));
		String beg = StaticTool.formattoData(jsonObject.getString("beginDate"));
		String end = StaticTool.formattoData(jsonObject.getString("endDate"));
		workdate.setText(beg + "~" + end);
		worktime.setText(jsonObject.getString("jobtimes"));
		workcontent.setText(jsonObject.getString("jobDetails"));
		worktegthe.setText(jsonObject.getString("gatherAddress"));
		// Any code other than 1 or 2, including 0, shows 不限.
		switch (jsonObject.getInt("jobSex")) {
		case 1:
			worksex.setText("男");
			break;
		case 2:
			worksex.setText("女");
			break;
		default:
			worksex.setText("不限");
			break;
		}
		// A height of 0 means no requirement and shows 不限 instead of the number.
		if (jsonObject.getInt("jobHeight") ==0) {
			workheight.setText("不限");
		}else {
			workheight.setText(String.valueOf(jsonObject.getInt("jobHeight")));
		}
		if (jsonObject.getInt("isOral") == 0) {
			workmeet.setText("无");
			workmeetplace.setText("无");
			
		} else {
			workmeet.setText(jsonObject.getString("oralTime"));
			workmeetplace.setText(jsonObject.getString("oralAddress"));
		}
		name.setText(jsonObject.getString("jobLinkMan"));
		// Without a login the contact number is hidden. requestEnter later copies this view's text
		// into msg_phone.
		if (date.getUseId() == -1) {
			phone.setText("登陆后可查看");
		}else {
			phone.setText(jsonObject.getString("jobTel"));
		}
		TextView textView2 = (TextView) findBaseMainViewById(R.id.tv_tegthetime);
		// org.json's getString returns a JSON null as the text "null", which is what this
		// comparison catches.
		if (jsonObject.getString("oralTime").equals("null")) {
			textView2.setText("无");
		}else {
			textView2.setText(jsonObject.getString("oralTime"));
		}
		companyname.setText(jsonObject.getString("comName"));
		JSONArray walfarray = jsonObject.getJSONArray("Listwelfare");
		setWorkWalfView(walfarray);
		dateArray = jsonObject.getJSONArray("ListApplyJobDate");
		companyId = jsonObject.getInt("c_userId");
		// The listener is attached only once a job has loaded, so the button does nothing before
		// then; each reload replaces it.
		company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (date.getUseId() == -1) {
					toLand();
				}else {
					if (companyId != -1) {
						Intent intent = new Intent(getApplicationContext(),
								CompanyActivity.class);
						intent.putExtra("ID", companyId);
						startActivity(intent);
					}
				}
			}
		});
		// listDays throws ParseException for dates it cannot parse, which skips the rebuild below
		// and leaves the previous days in data.
		String [] days = listDays(jsonObject.getString("beginDate"), jsonObject.getString("endDate"));
		// 重新加载时先清空已有日期，避免重复
		data.clear();
		for (int i = 0; i < days.length; i++) {
			data.add(days[i]);
		}
	}

	/**
	 * 生成福利标签列表
	 * @param arry
	 * @throws JSONException
	 */
	private void setWorkWalfView(JSONArray arry) throws JSONException{
		// Clearing first keeps welfare tags from piling up when onActivityResult reloads the job.
		worlkWalf.removeAllViews();
		TextView[] workstlye = new TextView[arry.length()];
		TextView tv;
		// A single 30 by 20 params object is shared by every tag.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,20);
		for (int i = 0; i < arry.length(); i++) {
			JSONObject object = arry.getJSONObject(i);
			tv = workstlye[i] = new TextView(this);
			workstlye[i].setLayoutParams(params);
			workstlye[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_yellow));
			workstlye[i].setTextColor(getResources().getColor(R.color.yellow));
			workstlye[i].setText(object.getString("ev_title"));
			workstlye[i].setGravity(Gravity.CENTER);
			// Each tag stores its array index and is marked selected.
			tv.setTag(i);
			tv.setSelected(true);
			tv.setPadding(5, 5, 5, 5);
			worlkWalf.addView(tv);
		}
	}
	private void enterfor() {
		// Applying is allowed only when StaticTool.isTextNotEmpty on the student name is true.
		// Otherwise the user is sent to InformationActivity. An empty day list shows a toast
		// instead of the dialog.
		if (StaticTool.isTextNotEmpty(date.getCenter().getStuName())) {
			if (data.size()<=0) {
				StaticTool.setToast(getApplicationContext(), "目前尚无可选择日期");
			}else {
				showDateDialog();
			}
		} else {
			StaticTool.setToast(getApplicationContext(), "请先完成基本资料哦");
			Intent intent = new Intent(getApplicationContext(),
					InformationActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 显示日期选择对话框
	 */
	private void showDateDialog() {
		// The dialog gets both the day list and the raw ListApplyJobDate array, and the day it
		// reports is passed straight to requestEnter.
		SelectDateDialog dateDialog = new SelectDateDialog(this, data,dateArray);
		dateDialog.setselectDateDialogLisnner(new SelectDateDialog.SelectDateDialogLisnner() {
			
			@Override
			public void selectDate(String day) {
				try {
					requestEnter(day);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		dateDialog.show();
	}
	private void requestEnter(String jobDate) throws JSONException {
		
		// Two payloads are prepared here: the apply request, sent now, and messageJson, stored for
		// sendMessage. msg_content comes from getMessage with the profile name and the displayed
		// job title, so it is empty if the template never loaded.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 114);
		jsonObject.put("jobId", jobId);
		jsonObject.put("c_userId", companyId);
		jsonObject.put("s_userId", date.getUseId());
		jsonObject.put("jobdate", jobDate);
		jsonObject.put("applyState", 0);
		messageJson = new JSONObject();
		messageJson.put("Command", 132);
		messageJson.put("msg_title", SMSTmpTitle);
		messageJson.put("msg_content",getMessage( date.getCenter().getStuName() ,workTitle.getText().toString()));
		messageJson.put("msg_publisher", date.getUseId());
		messageJson.put("msg_receiver", companyId);
		messageJson.put("msg_type","通知消息");
		messageJson.put("msg_is_send", 1);
		messageJson.put("msg_phone", phone.getText().toString());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				volley.dialog.dismiss();
				try {
					// Result 1 triggers the notice and -3 hides the apply button; ErrorMsg is
					// toasted in every case where it parses.
					if (response.getInt("Result") == 1) {
						sendMessage();
					}else if (response.getInt("Result") == -3) {
						ent.setVisibility(View.GONE);
					}
					StaticTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
	/**
	 * Sends the messageJson from the latest requestEnter. A positive Result closes the screen, and
	 * any other Result toasts the server message.
	 */
	private void sendMessage(){
		volley.request(messageJson, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				volley.dialog.dismiss();
				try {
				if (response.getInt("Result")>0) {
					finish();
				}else{
					StaticTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}});
	}
	/**
	 * 列出起始日期与结束日期之间的每一天
	 * 
	 * @param beg
	 * @param en
	 * @return 日期数组
	 * @throws ParseException
	 */
	private String[] listDays(String beg, String en) throws ParseException {
		// Slashes become dashes before both strings are parsed with the
		// DreamKeys.DREAM_STANDARD_DATE pattern.
		String begin = beg.replace("/", "-");
		String end = en.replace("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
		String reStr = "";
		Calendar rightNow;
		String [] days;
		// Equal strings yield a single day. Otherwise each day from begin up to, but not
		// including, end is formatted and joined with ";", then end is appended as given, so a
		// three-day range gives begin, the next day, and end. If end comes before begin the loop
		// never runs and only end is returned.
		if (!begin.equals(end)) {
			Date beginDate = sdf.parse(begin);
			Date endDate = sdf.parse(end);
			while (beginDate.before(endDate)) {
				reStr = reStr + sdf.format(beginDate) + ";";
				// Adding Calendar.DATE steps one calendar day, rolling over month and year ends.
				rightNow = Calendar.getInstance();
				rightNow.setTime(beginDate);
				rightNow.add(Calendar.DATE, 1);
				beginDate = rightNow.getTime();
			}
			days = (reStr + end).split(";");
		}else{
			days = new String[]{end};
		}
		return days;
	}
	
	/**
	 * Request code 100 routes the login result back to onActivityResult.
	 */
	private void toLand() {
		Intent intent = new Intent(this, LandActivity.class);
		intent.putExtra(DreamKeys.DREAM_LAND, DreamKeys.LAND_BACK);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 100, even a cancelled login, reloads the job.
		switch (requestCode) {
		case 100:
			try {
				requestJobInforDate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
