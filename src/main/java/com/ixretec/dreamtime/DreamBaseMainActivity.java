/*
 * Base for the main tab screens: it sets up a shared header (left text, title, right text or icon)
 * and three bottom radio tabs that open DreamActivity, WorkActivity or PersonActivity. When
 * setOnCreateHearder returns true, onCreate sets the layout, creates the network helper, registers
 * with DreamDate, and sends the user to login if no user id is set. If a user is set and no center
 * data is cached, one request stores its raw response. initView then binds the views and calls
 * setOnCreateView. Clicks not handled here go to setClickView, and leaving needs two back presses
 * within six seconds.
 */
package com.ixretec.dreamtime;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixretec.dreamtime.activity.DreamActivity;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.activity.PersonActivity;
import com.ixretec.dreamtime.activity.SettingActivity;
import com.ixretec.dreamtime.activity.WorkActivity;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsVolley;
import com.ixretec.dreamtime.util.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页面基类
 */
@SuppressLint("NewApi")
public abstract class DreamBaseMainActivity extends FragmentActivity implements
		View.OnClickListener {

	public DreamDate date;
	public UtilsVolley volley;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. 0 means there has
	 * been none yet.
	 */
	private long quitime = 0;
	private LinearLayout linearLayout;
	private View viewActivity;
	private TextView titleText;
	private TextView leftText;
	private TextView rightText;
	private RadioButton tap1;
	private RadioButton tap2;
	private RadioButton tap3;
	private FrameLayout rightLayout;
	private ImageView imageView;
	protected SystemBarTintManager tintManager;

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintColor(getResources().getColor(
				R.color.yellow));
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置是否有原生标题栏
		if (setOnCreateHearder()) {
			// Only when setOnCreateHearder returns true does this class drop the window title, set
			// activity_basemain, create volley and get date.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 设置系统标题栏背景颜色
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}
			setContentView(R.layout.activity_basemain);
			
			// 初始化网络访问框架
			volley = new UtilsVolley(this, false);

			// 获取全局对象user,添加该Activity
			date = (DreamDate) this.getApplicationContext();
			date.addActivity(this);
			// 判断此用户是否登录
			if (date.getUseId() == -1) {
				// Opens the login screen without finishing this activity, so it stays on the back
				// stack.
				setToast("登陆信息过期，重新登陆");
				startActivity(new Intent(this, LandActivity.class));
			}
		}

		// The center data is requested only while it is still null. A failed or rejected request
		// leaves it null, so the next onCreate tries again.
		if (date.getUseId() != -1 && date.getCenter() == null) {
			try {
				resquestStudentCenter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs in every case and looks up the header and tab views in whatever content is
		// currently set.
		initView();
		

		
	}

	// 定义标题栏结构
	protected void initView() {
		leftText = (TextView) findViewById(R.id.tv_adddream);
		titleText = (TextView) findViewById(R.id.tv_title);
		rightText =  (TextView) findViewById(R.id.tv_setting);
		imageView = (ImageView) findViewById(R.id.image_xiaoxi);
		rightLayout = (FrameLayout) findViewById(R.id.flay_right);
		linearLayout = (LinearLayout) findViewById(R.id.llayout_content);
		
		tap1 = (RadioButton) findViewById(R.id.rg_page1);
		tap1.setOnClickListener(this);
		tap2 = (RadioButton) findViewById(R.id.rg_page2);
		tap2.setOnClickListener(this);
		tap3 = (RadioButton) findViewById(R.id.rg_page3);
		tap3.setOnClickListener(this);

		// Subclass hook. It runs after every header and tab view has been found.
		setOnCreateView();
	}

	@Override
	public void onClick(View v) {

		// The three tabs are handled here, and tv_adddream is ignored on purpose. Any other id,
		// such as views a subclass registers with this listener, goes to setClickView.
		switch (v.getId()) {
		case R.id.tv_setting:
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			break;
		
		case R.id.tv_adddream:
			
			break;
		// The first tab opens without a login check and uses the enter and exit animation.
		case R.id.rg_page1:
			startActivity(new Intent(getApplicationContext(), DreamActivity.class));
			overridePendingTransition(R.anim.enter_screan,R.anim.out_screan);

			break;
		case R.id.rg_page2:

			// Tabs 2 and 3 require a user id. Without one the login screen opens with no custom
			// animation.
			if (date.getUseId() == -1) {			
				Intent intent = new Intent(getApplicationContext(),LandActivity.class);
				startActivity(intent);
			} else {
				
				Intent intent = new Intent(getApplicationContext(),WorkActivity.class);

				startActivity(intent);
				
				overridePendingTransition(R.anim.enter_screan,R.anim.out_screan);
				
			}
			
			break;
		case R.id.rg_page3:

			if (date.getUseId() == -1) {			
				Intent intent = new Intent(getApplicationContext(),LandActivity.class);
				startActivity(intent);
			} else {
				
				Intent intent = new Intent(getApplicationContext(),PersonActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_screan,R.anim.out_screan);
			}
			break;
		default:
			setClickView(v);
			break;
		}

	}

	// 设置名字显示
	public void setTitleText(String str) {

		titleText.setText(str);
	}

	// 设置默认页面选择
	public void setDefaultpage() {

		// setChecked only marks the tab. It does not fire onClick, so this does not navigate.
		tap1.setChecked(true);
	}

	// 设置第二个页面
	public void setSecondpage() {
		tap2.setChecked(true);
	}

	// 设置第三个页面
	public void setThirdpage() {
		tap3.setChecked(true);
	}

	// 设置左选择
	public void setLeftButton(String text, View.OnClickListener oc) {
		// The left and right text buttons are exclusive: showing one hides the other.
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(text);
		leftText.setOnClickListener(oc);
		rightText.setVisibility(View.GONE);
		
	}

	// 设置左选择消失
	public void setLeftButtonGone() {
		
		leftText.setVisibility(View.GONE);
	}

	// 右选择和图片消失
	public void setRightButtonGone() {
		
		rightText.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
	}

	// 设置右选择
	public void setRightButton(String text, View.OnClickListener oc) {
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(text);
		rightText.setOnClickListener(oc);
		leftText.setVisibility(View.GONE);
		
	}

	// 设置右图片
	public void setRightImage(int page, View.OnClickListener oc) {
		// Page 1, 2 or 3 picks the clock, news or settings icon.
		switch (page) {
		case 1:
			imageView.setBackgroundResource(R.drawable.icon_clock);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.icon_news);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.icon_set);
			break;
		default:
			imageView.setVisibility(View.GONE);
			break;
		}
		
		imageView.setVisibility(View.VISIBLE);
		// The listener goes on the surrounding frame, not the icon, so the whole right area can be
		// tapped.
		rightLayout.setOnClickListener(oc);
		leftText.setVisibility(View.GONE);
		leftText.setVisibility(View.GONE);
	}

	public void setBaseContentView(int layoutResID) {

		// Inflated with no parent, so the root's layout_* attributes are dropped when it is added
		// to the LinearLayout.
		viewActivity = getLayoutInflater().inflate(layoutResID, null);

		setContentView();

	}

	/**
	 * 添加子类xml
	 */
	public void setContentView() {

		// Removes the previous subclass layout so that only one is shown.
		linearLayout.removeAllViews();

		linearLayout.addView(viewActivity);

	}

	public View findBaseViewById(int id) {

		return viewActivity.findViewById(id);
	}

	/**
	 * Returning true lets this class build the header layout, create volley and date, and check
	 * the login.
	 */
	public abstract boolean setOnCreateHearder();

	protected abstract void setOnCreateView();

	public abstract void setClickView(View v);

	@Override
	public void onBackPressed() {

		long time = System.currentTimeMillis();

		// A second press within 6000 ms exits. For example, a first press at 10000 shows the
		// toast, a press at 14000 (a gap of 4000) exits, and a press at 17000 (a gap of 7000)
		// shows the toast again and resets quitime.
		if (quitime == 0 || (time - quitime) > 6000) {
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
			quitime = time;

		} else {
			// The application's AppExit runs before the normal back handling finishes this
			// activity.
			date.AppExit();
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);// mobclick
	}

	protected void onResume() {

		super.onResume();
		
		MobclickAgent.onResume(this);// mobclick

	}

	public void setToast(String str) {
		StaticTool.setToast(getApplicationContext(), str);
		
	}
	public void showLandDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(DreamBaseMainActivity.this)
		.setTitle("业务提示：")
		.setIcon(
				getResources().getDrawable(R.drawable.ic_launcher))
		.setMessage("您当前尚未登录，继续操作需要登陆，是否前往登陆？");
		
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(),
								LandActivity.class);
						startActivity(intent);
						finish();
					}
				}).create().show();
		
	}

	/**
	 * Sends Command 136 with the current UserId. The response is handled asynchronously by the
	 * listener below.
	 */
	private void resquestStudentCenter() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 136);
		jsonObject.put("UserId", date.getUseId());

		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Closes the helper's progress dialog when it is being shown, before the response
				// is parsed.
				if (volley.isshow)
					volley.dialog.dismiss();
				try {
					// Only Result == 1 stores the whole response as a JSON string. Any other
					// result leaves center unchanged.
					if (response.getInt("Result") == 1) {
						date.setCenter(response.toString());
					}
				} catch (JSONException e) {

					// A missing or non-integer Result is only printed, and center keeps its
					// previous value.
					e.printStackTrace();
				}

			}
		});
	}
}
