/*
 * Lets the user withdraw their balance to a bound Alipay or bank account. setOnCreate builds the
 * form from cached account data and the locally stored balance, limits what can be typed, and asks
 * the server (Command 179) whether a pay password exists. onResume then calls requestDate, whose
 * callbacks refresh zfbJson, yhkJson, baseMoney, maxMoney and minMoney. onClick puts the chosen
 * account into resultJson. withdraw checks the certification status and the min/max range before
 * opening the password dialog, and requestWithdraw sends Command 162 and updates the stored
 * balance when it succeeds.
 */
package com.ixretec.dreamtime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.CheckPayPwdDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseMainActivity implements View.OnClickListener {

	private LinearLayout zhifubaoLayout;
	private TextView zhfText;
	private TextView yhkText;
	private JSONObject zfbJson=null;
	private JSONObject yhkJson=null;
	/**
	 * The account chosen for the withdrawal is the same object as zfbJson or yhkJson, with
	 * drawType 1 or 2 written into it, and it is null when nothing is selected.
	 */
	private JSONObject resultJson=null;
	private EditText editText;
	private double money=0;
	private double minMoney=0;
	private double maxMoney=0;
	/**
	 * The full balance reported by the server; maxMoney is this value capped by Max_draw, and
	 * after a successful withdrawal the balance left is computed from it.
	 */
	private double baseMoney=0;
	private final int REQUESTCODE = 101;
	private ImageView zfb;
	private ImageView yhk;
	private TextView tishi1;
	private TextView tishi2;
	private LinearLayout yinghangkalayout;
	/**
	 * Both flags are set false when requestDate starts. isRequesty turns true when the accountType
	 * 2 response arrives, and isRequestz when the accountType 1 response arrives; until then,
	 * tapping an unbound account only shows a wait toast.
	 */
	private boolean isRequesty;
	private boolean isRequestz;

	@Override
	public void setOnCreate() {	
		setMainTitle("提现");
		double extraBalance=getIntent().getDoubleExtra("blance", 0.0);
		if(extraBalance>0){
			maxMoney=extraBalance;
			baseMoney=extraBalance;
		}
		zfbJson=date.alipayAccount;
		yhkJson=date.bankAccount;
		setBaseMainContentView(R.layout.activity_withdraw);	
		editText=(EditText)findBaseMainViewById(R.id.edt_money);
		zhifubaoLayout=(LinearLayout)findBaseMainViewById(R.id.llayout_alipay);
		zhifubaoLayout.setOnClickListener(this);
		yinghangkalayout=(LinearLayout)findBaseMainViewById(R.id.llayout_yinlian);
		yinghangkalayout.setOnClickListener(this);	
		zfb=(ImageView) findBaseMainViewById(R.id.img_alipay);
		yhk=(ImageView)findBaseMainViewById(R.id.img_yinlian);
		zhfText=(TextView)findBaseMainViewById(R.id.text_alipay);
		yhkText=(TextView)findBaseMainViewById(R.id.text_yinlian);
		if(zfbJson==null){
			zhfText.setText("未绑定");
		}else{
			try {
				zhfText.setText(maskAccount(zfbJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(yhkJson==null){
			yhkText.setText("未绑定");
		}else{
			try {
				yhkText.setText(maskAccount(yhkJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tishi1=(TextView)findBaseMainViewById(R.id.tv_tishi1);
		tishi2=(TextView)findBaseMainViewById(R.id.tv_tishi2);
		
		// The balance saved in preferences (default "0") sets both the ceiling and the base until
		// the server answers.
		String blance=SharedPreferencesTool.getInstance(this).getLocalString(DreamKeys.DREAM_WELLATMONEY, "0");
		double savedBalance=Double.parseDouble(blance);
		maxMoney=savedBalance;
		baseMoney=savedBalance;
		setTishi(maxMoney, minMoney);		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			// Calling setText inside this callback fires the watcher again with the trimmed text,
			// so each pass removes at most one character.
			@Override
			public void afterTextChanged(Editable s) {
				String string=s.toString();
				// A lone dot is turned into "0." and the cursor is placed after it.
				if(string.equals(".")){
					editText.setText("0.");
					editText.setSelection(2);
				}else if(!string.equals("")){
					if(string.contains(".")){
						if(string.indexOf(".")<string.length()){
							// This keeps at most two decimals: for "12.345" the dot is at index 2
							// and 6-2=4 > 3, so the last digit is dropped, giving "12.34".
							if((string.length()-string.indexOf("."))>3){
								string=string.substring(0, string.length()-1);
								editText.setText(string);
								editText.setSelection(string.length());
							}
						}
					}
					// If the amount is over the ceiling, the last typed character is removed; with
					// maxMoney 50, typing "500" leaves "50".
					if(Double.parseDouble(string)>maxMoney){
						string=string.substring(0, string.length()-1);
						editText.setText(string);
						editText.setSelection(string.length());
						setToast("提现金额不能大于可提现的最大值");
					}
				}
			}
		});
		//判断是否设置了支付密码
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("Command", 179);
			jsonObject.put("UserId", date.getUseId());
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// A result of -2 means no pay password is set; any other result leaves the
						// form usable.
						if(response.getInt("Result")==-2){
							surSetPay();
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
	//尚未设置支付密码时提示前往设置
	private void surSetPay() {
		// Cancel finishes the activity, so the user cannot stay on this screen without a pay
		// password; the positive button opens SetPaypwdActivity under REQUESTCODE.
		AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).
				setMessage("尚未设置支付密码，前往设置？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {			
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();				
		}
	}).setPositiveButton("前往", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(WithdrawActivity.this,
						SetPaypwdActivity.class), REQUESTCODE);
			}
		}).create().show();
	}
	/**
	 * Shows the ceiling in tishi1 and the floor in tishi2, each amount in red between gray text.
	 * If the floor exceeds the ceiling, both the hint and minMoney drop to the ceiling: a min of
	 * 100 with a max of 60 makes minMoney 60.
	 */
	private void setTishi(double max,double min) {		
		String tishistring="最多可提现金额"+max+"元";
		SpannableStringBuilder style=new SpannableStringBuilder(tishistring);
		ForegroundColorSpan redSpan=new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan graySpan=new ForegroundColorSpan(getResources().getColor(R.color.gray));    	
		ForegroundColorSpan grayEnd=new ForegroundColorSpan(getResources().getColor(R.color.gray));
		// The spans use fixed offsets into the seven-character prefix: gray on characters 0 to 5,
		// red from 7 up to just before the trailing 元, and gray on that last character.
		style.setSpan(graySpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(grayEnd, tishistring.length()-1, tishistring.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(redSpan, 7, tishistring.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tishi1.setText(style);
		if(min>max){//当最大值小于输入的最小值，那么，就是内部输入最大值
			minMoney=min=max;
		}
		tishistring="最少应提现金额"+min+"元";
		style=new SpannableStringBuilder(tishistring);
		style.setSpan(graySpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(grayEnd, tishistring.length()-1, tishistring.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(redSpan, 7, tishistring.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tishi2.setText(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping a bound account toggles it. Selecting one clears the other and writes drawType 1
		// into the account object itself.
		case R.id.llayout_alipay:
			if(zfbJson!=null){
				if(zfb.isSelected()){
					zfb.setSelected(false);
					resultJson=null;
				}else{
					zfb.setSelected(true);
					yhk.setSelected(false);
					resultJson=zfbJson;
					try {
						resultJson.put("drawType", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				// With no bound account, the add-account dialog is offered only after the
				// accountType 1 query has answered.
				date.alipayAccount=zfbJson;
				if(isRequestz){
					showTishi(200);
				}else{
					StaticTool.setToast(getApplicationContext(), "正在请求确认账户数据，该操作稍后再试");
				}
			}
			break;
		case R.id.llayout_yinlian:
			// This mirrors the Alipay case, writing drawType 2 and waiting on isRequesty instead.
			if(yhkJson!=null){
				if(yhk.isSelected()){
					yhk.setSelected(false);
					resultJson=null;
				}else{
					yhk.setSelected(true);
					zfb.setSelected(false);
					resultJson=yhkJson;
						try {
							resultJson.put("drawType", 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			}else{
				date.bankAccount=yhkJson;
				if(isRequesty){
					showTishi(100);
				}else{
					StaticTool.setToast(getApplicationContext(), "正在请求确认账户数据，该操作稍后再试");
				}
			}
			break;

		default:
			break;
		}
	}

	public void withdraw(View v){	  
		// Only a center status of 2 allows a withdrawal; any other status shows a toast and opens
		// AttestationActivity.
		if(date.getCenter().getStatus()==2){
			if(StaticTool.isEditTextNotEmpty(editText)){
				money=Double.valueOf(editText.getText().toString());
			}else{
				// An empty field becomes -1, which fails the range check whenever minMoney is zero
				// or more.
				money=-1;
			}
			if(money>=minMoney&&money<=maxMoney){		
				// The password entered in the dialog is passed straight to requestWithdraw, which
				// still refuses to send if no account is selected.
				CheckPayPwdDialog dialog=new CheckPayPwdDialog(this, new CheckPayPwdDialog.SurePayListener() {				
					@Override
					public void surePay(String pwd) {
						requestWithdraw(pwd);
					}
				});
				dialog.show();
			}else{
				UtilsTool.setToast(getApplicationContext(), "合理选择提现金额");
			}
		}else{
			StaticTool.setToast(getApplicationContext(), "通过认证才可以提现哦");
			startActivity(new Intent(this,AttestationActivity.class));
		}

	}

	/**
	 * Code 100 means bank card and any other code means Alipay. The same code becomes the request
	 * code of the add screen, so onActivityResult can tell the two apart.
	 */
	private void showTishi(final int code) {
		String message="";
		if(code==100){
			message="您还未添加银行卡账号";
		}else{
			message="您还未添加支付宝账号";
		} 
		AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("操作指导：").setIcon(getResources().getDrawable(R.drawable.ic_launcher)).
				setMessage(message);
		builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(code==100){
					startActivityForResult(new Intent(getApplicationContext(), YinlianActivity.class), 100);
				}else{
					startActivityForResult(new Intent(getApplicationContext(), AlipayActivity.class), 200);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 150 marks a newly added account. Request 100 selects the bank entry and any
		// other request selects Alipay, and the label is cleared. Android runs this before
		// onResume, so requestDate then refills the label and, because the image is now selected,
		// sets resultJson.
		if(resultCode==150){
			if(requestCode==100){
				yhk.setSelected(true);
				yhkText.setText("");
				zfb.setSelected(false);
			}else{
				yhk.setSelected(false);
				zfb.setSelected(true);
				zhfText.setText("");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void requestWithdraw(String pwd){
		// Nothing is sent without a selected account; otherwise Command 162 carries the amount,
		// drawType, account name and number, and the password.
		if(resultJson!=null){
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("Command", 162);
				jsonObject.put("UserId", date.getUseId());
				jsonObject.put("userType", 0);
				jsonObject.put("drawMoney", money);
				jsonObject.put("drawType", resultJson.getInt("drawType"));
				jsonObject.put("accountName", resultJson.getString("accountName"));
				jsonObject.put("account", resultJson.getString("account"));
				jsonObject.put("payPwd", pwd);
				volley.request(jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Any result above 0 counts as success: the locally stored balance
							// becomes baseMoney minus money (300 - 100 stores "200.0") and the
							// screen closes. A result of -6 means a wrong password; other results
							// leave the screen open.
							if(response.getInt("Result")>0){
								UtilsTool.setToast(getApplicationContext(), "提现成功,等待审核");
								SharedPreferencesTool.getInstance(getApplicationContext()).
								setLocalString(DreamKeys.DREAM_WELLATMONEY,""+(baseMoney-money));
								volley.dialog.dismiss();
								finish();
							}else if(response.getInt("Result")==-6){
								UtilsTool.setToast(getApplicationContext(), "支付密码不正确");
								volley.dialog.dismiss();
							}else{
								UtilsTool.setToast(getApplicationContext(), "数据异常提现未成功");
								volley.dialog.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							volley.dialog.dismiss();
						}
					}
				}, true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			UtilsTool.setToast(getApplicationContext(), "选择提现账户");
		}
	}
	/**
	 * Accounts shorter than four characters yield null. Alipay (accountType 1) keeps the first
	 * three and last three characters, so "13812345678" becomes "138******678"; other types keep
	 * the first four and last three, so "6222020200112233" becomes "6222******233".
	 */
	private String maskAccount(JSONObject jsonObject)
			throws JSONException {
		String masked=null;
		String string=jsonObject.getString("account");
		if(string.length()<4){
			return null;
		}else{
			if(jsonObject.getInt("accountType")==1){//支付宝
				masked=string.substring(0, 3);
				masked=masked+"******";
				masked=masked+string.substring(string.length()-3, string.length());
			}else{
				masked=string.substring(0, 4);
				masked=masked+"******";
				masked=masked+string.substring(string.length()-3, string.length());
			}
			return masked;
		}
	}
	@Override
	protected void onResume() {
		// This runs on every resume, including the return from an add-account or password screen,
		// so accounts and limits are fetched again each time.
		requestDate();
		super.onResume();
	}
	/**
	 * Sends three queries: the accounts of type 1 and type 2, each response also carrying the
	 * balance, and the withdrawal limits (Command 176). Each account response overwrites baseMoney
	 * and redraws both account labels.
	 */
	private void requestDate(){
		isRequesty=false;
		isRequestz=false;
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("Command", 159);
			jsonObject.put("UserId", date.getUseId());
			jsonObject.put("accountType", 1);
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					isRequestz=true;
					try {
						baseMoney=response.getDouble("balance");
						JSONArray jsonArray=response.getJSONArray("ListAccountEntit");
						// Only the first listed account is used; an empty list sets zfbJson to
						// null and the label shows 未绑定.
						if(jsonArray.length()>0){
							zfbJson=jsonArray.getJSONObject(0);
							date.alipayAccount=zfbJson;
							// When Alipay is already selected, this keeps resultJson pointing at
							// the fresh object and restores its drawType.
							if(zfb.isSelected()){
								resultJson=zfbJson;
								resultJson.put("drawType", 1);
							}
							SharedPreferencesTool.getInstance(getApplicationContext()).
							setLocalString(DreamKeys.DREAM_WELLATMONEY, String.valueOf(baseMoney));
						}else{
							zfbJson=null;
						}
						if(zfbJson==null){
							zhfText.setText("未绑定");
						}else{
							try {
								zhfText.setText(maskAccount(zfbJson));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(yhkJson==null){
							yhkText.setText("未绑定");
						}else{
							try {
								yhkText.setText(maskAccount(yhkJson));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTool.setToast(getApplicationContext(), "获取账户信息失败！");
				}
			});
			jsonObject.put("accountType", 2);
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					volley.dialog.dismiss();
					isRequesty=true;
					try {
						baseMoney=response.getDouble("balance");
						JSONArray jsonArray=response.getJSONArray("ListAccountEntit");
						// The same handling as for Alipay: the first bank account becomes yhkJson,
						// or yhkJson becomes null when the list is empty.
						if(jsonArray.length()>0){
							yhkJson=jsonArray.getJSONObject(0);
							date.bankAccount=yhkJson;
							if(yhk.isSelected()){
								resultJson=yhkJson;
								resultJson.put("drawType", 2);
							}
							SharedPreferencesTool.getInstance(getApplicationContext()).
							setLocalString(DreamKeys.DREAM_WELLATMONEY, String.valueOf(baseMoney));
						}else{
							yhkJson=null;
						}
						if(zfbJson==null){
							zhfText.setText("未绑定");
						}else{
							try {
								zhfText.setText(maskAccount(zfbJson));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(yhkJson==null){
							yhkText.setText("未绑定");
						}else{
							try {
								yhkText.setText(maskAccount(yhkJson));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			},true);
			JSONObject jsonObject2=new JSONObject();
			jsonObject2.put("Command", 176);
			jsonObject2.put("userType", 0);
			volley.request(jsonObject2, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					volley.dialog.dismiss();
					try {						
						if(response.getInt("Result")==1){
							// The ceiling is the smaller of the balance and Max_draw: a balance of
							// 300 with a Max_draw of 200 gives 200.
							if(baseMoney>response.getDouble("Max_draw")){
								maxMoney=response.getDouble("Max_draw");
							}else{
								maxMoney=baseMoney;
							}
							// Min_draw is passed through setTishi, which lowers minMoney to the
							// ceiling if needed.
							minMoney=response.getDouble("Min_draw");
							setTishi(maxMoney,minMoney);
						}else{
							UtilsTool.setToast(getApplicationContext(), "获取账户信息失败！继续提现可能操作失败");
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
}
