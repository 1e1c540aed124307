/*
 * Shows the details of one job application. It reads the application state, job id and page mode
 * from the launching Intent, picks one of two layouts, then sends a command request through the
 * inherited volley helper. Its response callback hands the returned object to initView, which
 * fills the job header and a list of work dates. Tapping the job row opens WorkInforActivity with
 * the same job id. An isEnter value of 1 switches both the layout and which per-date flag the list
 * rows show.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名详情
 * */
public class AtendInforActivity extends BaseMainActivity {
	
	private ListView listView;
	private int applyState;
	private int jopId;
	/**
	 * Only 1 selects the hiring-results layout and rows; any other value, including the default -1
	 * when the extra is absent, selects the attendance layout and rows.
	 */
	private int isEnter;//1入用页面
	
	@Override
	public void setOnCreate() {
		setMainTitle("报名详情");
		// Missing extras fall back to -100, and that value is still sent to the server as is.
		applyState = getIntent().getIntExtra("applyState", -100);
		jopId = getIntent().getIntExtra("jopId", -100);
		isEnter = getIntent().getIntExtra("isEnter", -1);
		if(isEnter == 1){//入息页面
			setBaseMainContentView(R.layout.activity_enter_infor);
		}else{
			setBaseMainContentView(R.layout.activity_attend_infor);
		}
		LinearLayout layout = (LinearLayout) findBaseMainViewById(R.id.llayout_jop);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AtendInforActivity.this,WorkInforActivity.class);
				intent.putExtra("id", jopId);
				startActivity(intent);
				
			}
		});
		
		listView = (ListView) findBaseMainViewById(R.id.listView);
		try {
			requestDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestDate() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 185);
		jsonObject.put("s_userId", date.getUseId());
		jsonObject.put("applyState", applyState);
		jsonObject.put("jobId", jopId);
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only a Result of exactly 1 counts as success; any other value shows ErrorMsg
					// as a toast.
					if(response.getInt("Result")==1){
						JSONObject jsonObject = response.getJSONObject("GetJobApplyList");
						initView(jsonObject);
					}else{
						setToast(response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initView(JSONObject jsonObject) throws JSONException {
		TextView textView = (TextView) findBaseMainViewById(R.id.tv_joptitle);
		textView.setText(jsonObject.getString("jobTitle"));
		TextView moneyView = (TextView) findBaseMainViewById(R.id.tv_jopmoney);
		// getDouble prints a decimal, so money 150 with unit "h" and payment 1 gives "150.0/h
		// 日结"; a payment outside 1..4 leaves only the amount, unit and two trailing spaces.
		String moneyText = jsonObject.getDouble("money")+"/"+jsonObject.getString("moneyUnit")+"  ";
		switch (jsonObject.getInt("payment")) {
		case 1:moneyText+="日结";break;
		case 2:moneyText+="周结";break;
		case 3:moneyText+="月结";break;
		case 4:moneyText+="完工结";break;
		}
		moneyView.setText(moneyText);
		TextView dateView = (TextView) findBaseMainViewById(R.id.tv_jopdate);
		String beginDate = jsonObject.getString("beginDate");
		String endDate = jsonObject.getString("endDate");
		try {
			// If either date fails to parse, the exception is only logged and the date view keeps
			// its layout text.
			dateView.setText("工作时间："+StaticTool.formattoData(beginDate)+"~"+StaticTool.formattoData(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView statueView = (TextView) findBaseMainViewById(R.id.tv_jopmstatue);
		
		// moneyText is reused for the status label, so a jobState outside -2..3 matches no case
		// and the label receives the pay text built above.
		switch (jsonObject.getInt("jobState")) {
		case -2:moneyText="取消发布";break;
		case -1:moneyText="未通过";break;
		case 0:moneyText="待审核";break;
		case 1:moneyText="招聘中";break;
		case 2:moneyText="停招";break;
		case 3:moneyText="已结束";break;
		}
		statueView.setText(moneyText);//招聘状态
	
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		JSONArray jsonArray = jsonObject.getJSONArray("ListApplyJobDate");
		int size = jsonArray.length();
		for(int i=0;i<size;i++){
			jsonObjects.add(jsonArray.getJSONObject(i));
		}
		// With an empty ListApplyJobDate no adapter is set, so the list stays as it was.
		if(size>0)
			listView.setAdapter(new CommonAdapter<JSONObject>(this, jsonObjects, R.layout.item_time_statue) {
				@Override
				public void convert(ViewHolder helper, JSONObject item) {
					try {
						helper.setText(R.id.item_time,item.getString("jobdate"));
						TextView textView = helper.getView(R.id.item_statue);
						// In the hiring-results mode only applyState 1 shows as hired in yellow;
						// otherwise only signinState 1 shows as arrived. Every other value falls
						// to the gray label.
						if(isEnter == 1){//入息页面
							switch (item.getInt("applyState")) {
							case 1:
								textView.setText("已录用");
								textView.setTextColor(getResources().getColor(R.color.yellow));
								break;
							default:
								textView.setText("未录用");
								textView.setTextColor(getResources().getColor(R.color.gray));
								break;
							}
						}else{
							switch (item.getInt("signinState")) {
							case 1:
								textView.setText("已到岗");
								textView.setTextColor(getResources().getColor(R.color.yellow));
								break;
							default:
								textView.setText("未到岗");
								textView.setTextColor(getResources().getColor(R.color.gray));
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	

}
