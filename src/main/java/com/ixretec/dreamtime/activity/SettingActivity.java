/*
 * Settings screen with rows for changing the login password and the payment password, an about
 * page, a version check, and a logout confirmation. setOnCreate reads the installed version name,
 * then sends two requests: command 179 reports whether a payment password exists, and command 169
 * fetches the latest published package. Their replies set isNewPayPwd and ishasNew and cache
 * packAgeJson, and onClick later reads these to pick a screen or dialog. Until the replies arrive,
 * the flags stay false and packAgeJson stays null. onActivityResult clears isNewPayPwd once
 * SetPaypwdActivity reports success.
 */
package com.ixretec.dreamtime.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.UpdateAppManager;
import com.ixretec.dreamtime.view.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseMainActivity implements View.OnClickListener {
	/**
	 * Filled in setOnCreate. Its versionName is shown in the update row and compared with the
	 * server's "versions" string.
	 */
	private PackageInfo info;//获取安装包信息
	private TextView update;//版本更新
	private TextView payPwdText;//修改支付密码
	/**
	 * The whole command 169 response when its Result was 1. It stays null otherwise, and onClick
	 * treats null as a failed fetch.
	 */
	private JSONObject packAgeJson;//接口获取的包信息
	/**
	 * True only when the server version string differs from the installed one. It decides which
	 * dialog opens and is set in the same step that builds updateManager.
	 */
	private boolean ishasNew;
	private BadgeView badgeView;
	/**
	 * Set when command 179 returns -2. It routes the payment-password row to SetPaypwdActivity
	 * instead of the change screen.
	 */
	private boolean isNewPayPwd;
	private UpdateAppManager updateManager;
	/**
	 * Matched in onActivityResult together with result code 200.
	 */
	private final int REQUESTCODE = 101;//跳转设置支付密码
	@Override
	public void setOnCreate() {
		this.setBaseMainContentView(R.layout.activity_setting);
		LinearLayout  about= (LinearLayout) this.findBaseMainViewById(R.id.llayout_about);
		about.setOnClickListener(this);
		LinearLayout revisepwd = (LinearLayout) this.findBaseMainViewById(R.id.llayout_revisepwd);
		revisepwd.setOnClickListener(this);
		this.setMainTitle("设置");
		payPwdText = (TextView) findBaseMainViewById(R.id.tv_revisepaypwd);
		LinearLayout revisepaypwd = (LinearLayout) this.findBaseMainViewById(R.id.llayout_revisepaypwd);
		revisepaypwd.setOnClickListener(this);
		update = (TextView) findBaseMainViewById(R.id.tv_update);
		LinearLayout llayout_update = (LinearLayout) this.findBaseMainViewById(R.id.llayout_update);
		llayout_update.setOnClickListener(this);
		PackageManager packageManager = getApplicationContext().getPackageManager();
		try {
			info = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			update.setText("当前版本："+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		JSONObject requestjson = new JSONObject();
		try {
			requestjson.put("Command", 179);
			requestjson.put("UserId", date.getUseId());
			volley.request(requestjson, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					//-2 表示尚未设置支付密码
					try {
						final int responseint = response.getInt("Result");
						// Only -2 changes state. Any other Result leaves the label and the routing
						// as the layout set them.
						if(responseint==-2){
							isNewPayPwd = true;
							payPwdText.setText("设置支付密码");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}			
			});

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Command", 169);
			jsonObject.put("application", 0);
			jsonObject.put("deviceType", 0);
			volley.request(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						final int responseint = response.getInt("Result");
						if(responseint==1){
							packAgeJson = response;
							final String versions = response.getString("versions");
							// This is plain string inequality, not an ordering, so a server "1.0"
							// against an installed "1.1" still counts as a new version.
							if (!versions.equals(info.versionName)) {
								badgeView = new BadgeView(SettingActivity.this);
								badgeView.setTargetView(update);
								badgeView.setText("有新版本");
								ishasNew = true;
								// The download link is kept now so the dialog's download button
								// can start the update without another request.
								updateManager = new UpdateAppManager(SettingActivity.this,
										response.getString("downloadLink"));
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llayout_revisepwd:
			Intent intent = new Intent(this,LandPasswordActivity.class);
			// LandPasswordActivity gets type 1 from this row and type 2 from the payment-password
			// row.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.llayout_revisepaypwd:
			// If command 179 has not answered yet, the flag is still false and the user is sent to
			// the change screen.
			if(isNewPayPwd){
				Intent intent1 = new Intent(SettingActivity.this,SetPaypwdActivity.class);
				startActivityForResult(intent1,REQUESTCODE);
				return;
			}
			Intent intent2 = new Intent(this,LandPasswordActivity.class);
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		case R.id.llayout_about:
			Intent i = new Intent(getApplicationContext(),WebServiceActivity.class);
			String http = "file:///android_asset/about_us.html";
			i.putExtra("http", http);
			// 20 is the code that WebServiceActivity maps to the about-us title.
			i.putExtra("dialog", 20);
			startActivity(i);
			break;

		case R.id.llayout_update:
			if(packAgeJson == null){
				setToast("联网获取失败");
				return;
			}
			String updatestr = "";
			try {
				// For versions "2.0", addtime "X" and remark "Y", this builds
				// "最新版本：2.0\n发布于：X\n更新描述：\nY".
				updatestr = updatestr+"最新版本："+packAgeJson.getString("versions")+"\n"+"发布于："+packAgeJson.getString("addtime")+"\n";
				updatestr = updatestr+"更新描述：\n"+packAgeJson.getString("remark");
				if (ishasNew) {	
					showNoticeDialog(updatestr);
				}else {
					showCurDialog(updatestr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	//更新的对话框  
	private void showNoticeDialog(String information) {     
		AlertDialog.Builder builder = new AlertDialog.Builder(this);     
		builder.setTitle("软件版本更新");     
		builder.setMessage(information);     
		//更新     
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {                   
			// updateManager is non-null here, because this dialog opens only when ishasNew is
			// true, and both are set in the same branch.
			@Override         
			public void onClick(DialogInterface dialog, int which) {  
				//关闭对话框
				dialog.dismiss();  
				//更新软件         
				updateManager.startUpdateInfo();  
			}     
		});            
		//稍后更新  
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {   
			@Override   
			public void onClick(DialogInterface dialog, int which) {
				//关闭对话框
				dialog.dismiss();  
			}                               
		});       
		Dialog noticeDialog = builder.create();         
		noticeDialog.show();     
	}  
	//不更新对话框
	private void showCurDialog(String information) {     
		AlertDialog.Builder builder = new AlertDialog.Builder(this);     
		builder.setTitle("当前版本介绍");     
		builder.setMessage(information);     
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
			@Override   
			public void onClick(DialogInterface dialog, int which) {
				//关闭对话框
				dialog.dismiss();  
			}                               
		});       	
		Dialog noticeDialog = builder.create();         
		noticeDialog.show();     
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//设置支付密码成功
		if (requestCode == REQUESTCODE && resultCode == 200) {
			// Only request REQUESTCODE returning 200 switches the row back to change mode.
			// SetPaypwdActivity sends 200 when the server's Result is 1.
			isNewPayPwd = false;
			payPwdText.setText("修改支付密码");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 账户安全退出确认
	 */
	private void surOut() {
		// Logout confirmation. The cancel button does nothing beyond closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("业务提示：")
				.setIcon(this.getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("退出之后无法实时接受推送消息，确定退出？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {


				// User id -1 is the value WalletActivity.onResume checks to skip loading account
				// data.
				date.setCenter("");
				date.setUseId(-1);

				date.alipayAccount = null;
				date.bankAccount = null;
				//极光停止工作
				JPushInterface.stopPush(getApplicationContext());

				// The login screen is started before date.AppExit runs.
				Intent intent = new Intent(getApplicationContext(), LandActivity.class );
				startActivity(intent);
				date.AppExit();
			}
		}).create().show();
	}

	/**
	 * 退出登录
	 * @param v
	 */
	public void tuichu(View v){
		// Takes a View argument, the signature Android requires for click handlers named in layout
		// XML.
		surOut();
	}

}
