/*
 * Shows a four-page swipe guide on first launch, and otherwise sends the user on to another screen
 * after a version check. onCreate builds the pager and sends a job-type lookup, and every onResume
 * sends a version request. A matching version, a read failure, a network error or a declined
 * update all lead to goView. goView reads a local flag. When the flag is set, land either opens
 * DreamActivity directly or, for a known user id, registers a push tag, loads the student center
 * and then the dream alarm. The handler and two callbacks retry push tag or alias registration a
 * minute later after code 6002.
 */
package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.dreamtime.activity.DreamActivity;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.receiver.DreamTime;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.ExampleUtil;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.UpdateAppManager;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.tool.UtilsVolley;
import com.ixretec.dreamtime.viewtool.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Created only when the server version differs from the installed one; the dialog's download
	 * button relies on it, and the dialog is shown only after it is set.
	 */
	private UpdateAppManager updateManager;

	/**
	 * Guide container; goView makes it visible only when the first-run flag is not 1.
	 */
	private FrameLayout frameLayout;

	// 显示图片的资源数组
	private int iamgeid[] = { R.drawable.dream1, R.drawable.dream2,
			R.drawable.dream3, R.drawable.dream4 };

	// 因为viewPager 需要一个layout 的集合，所以这里定义一个view的集合
	private List<View> views = new ArrayList<View>();

	private ViewPager viewPager;
	/**
	 * Page indicator dots, one slot per image entry; initView fills exactly four, matching the
	 * four-entry image array.
	 */
	private ImageView[] viewdot;
	private ImageView inturn;
	/**
	 * Application object cast in onCreate; it holds the user id, the activity list and the data
	 * shared with other screens.
	 */
	private DreamDate date;
	/**
	 * Sends every JSON command of this screen; results come back through Volley listeners.
	 */
	private UtilsVolley volley;
	private Calendar calendar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置标题栏隐藏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before setContentView, because window features cannot be
		// requested once content has been set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化
		date = (DreamDate) getApplicationContext();
		volley = new UtilsVolley(this,false);
		// Registering here lets date.finishActivity close this screen when navigation moves on.
		date.addActivity(this);
		frameLayout = (FrameLayout) findViewById(R.id.yingdao);
		initView();
		try {
			// Runs in the background; the job-type list is stored only when the response's Result
			// is positive.
			requestDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 初始化 VIEW Pager
		viewPager = (ViewPager) findViewById(R.id.guit_viewpager);

		// The array is sized from the image array, but the lookups below assume exactly four
		// entries.
		viewdot = new ImageView[iamgeid.length];
		viewdot[0] = (ImageView) findViewById(R.id.guit_dot1);
		viewdot[1] = (ImageView) findViewById(R.id.guit_dot2);
		viewdot[2] = (ImageView) findViewById(R.id.guit_dot3);
		viewdot[3] = (ImageView) findViewById(R.id.guit_dot4);

		// 通过 imageChangeToview 这个方法，把数字图片，改造成view
		views.add(imageChangeToview(iamgeid[0]));
		views.add(imageChangeToview(iamgeid[1]));
		views.add(imageChangeToview(iamgeid[2]));

		// 最后一页使用布局 image4
		View layout4 = LayoutInflater.from(this).inflate(R.layout.image4, null);
		// The fourth page is an inflated layout rather than a plain image, so it can carry the
		// enter button looked up below.
		views.add(layout4);

		// new一个VierPagerAdatper，把views 放进入
		ViewPagerAdapter adapters = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapters);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Recolors the dots on each scroll-state change: the current item turns white and
				// the rest black. For example, at index 2, dot 2 is white and dots 0, 1 and 3 are
				// black.
				int id = viewPager.getCurrentItem();
				for (int j = 0; j < iamgeid.length; j++) {
					if (j == id) {
						viewdot[j]
								.setImageResource(R.drawable.profile_indicator_white);
					} else {
						viewdot[j]
								.setImageResource(R.drawable.profile_indicator_black);
					}
				}
			}
		});
		viewPager.setClickable(false);
		inturn = (ImageView) layout4.findViewById(R.id.inturn_main);
		inturn.setOnClickListener(enterListener);
	}
	
	/**
	 * Stores 1 under DREAM_NEWS so that goView skips the guide on later launches, then opens
	 * LandActivity and closes the registered activities.
	 */
	private View.OnClickListener enterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SharedPreferencesTool.getInstance(getApplicationContext()).setLocalInt(DreamKeys.DREAM_NEWS, 1);
			startActivity(new Intent(getApplicationContext(), LandActivity.class));
			date.finishActivity();
		}
	};

	// 把数字图片给封装成view
	public View imageChangeToview(int id) {
		// The image is set as the background, so it stretches over the whole MATCH_PARENT page.
		View view = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		view.setBackgroundResource(id);
		return view;
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		try {
			// The version check runs on every resume, so returning to this screen repeats the
			// request and the routing.
			ChechApp();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void ChechApp() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 169);
		jsonObject.put("application", 0);// application 1 老师APP,0 学生APP
		jsonObject.put("deviceType", 0);// deviceType安卓与IOS 0 安卓 1IOS
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				PackageManager packageManager = getApplicationContext().getPackageManager();
				try {
					PackageInfo pinfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
					// Exact string comparison, so any difference, older or newer, shows the
					// dialog. For example, installed "1.0.2" against server "1.0.3" leads to
					// showNoticeDialog.
					if (pinfo.versionName.equals(response.getString("versions"))) {
						goView();
					} else {
						updateManager = new UpdateAppManager(MainActivity.this,
								response.getString("downloadLink"));
						// Builds the message from the version and release time, then the
						// description on its own lines.
						String information = "";
						information += "最新版本：" + response.getString("versions")
								+ "\n发布于：" + response.getString("addtime") + "\n";
						information += "更新描述：\n" + response.getString("remark");
						showNoticeDialog(information);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// When the package info or a response field cannot be read, the code still
					// moves on to the normal routing, so the user is not left on this screen.
					goView();
				}catch (NumberFormatException e) {
					e.printStackTrace();
					goView();
				}catch (JSONException e) {
					e.printStackTrace();
					goView();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure also moves on to routing before the toast is shown.
				goView();
				UtilsTool.setToast(getApplicationContext(),"网络请求失败");
			}
		});
	}

	private void showNoticeDialog(String information) {
		// 构建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage(information);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download path does not call goView, so the user stays here while the update
				// manager runs.
				updateManager.startUpdateInfo();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goView();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void goView() {
		// The flag becomes 1 only after the enter button is tapped; the default of 0 shows the
		// guide.
		if(SharedPreferencesTool.getInstance(getApplicationContext()).getLocalInt(DreamKeys.DREAM_NEWS, 0)==1){
			land();
		}else{
			frameLayout.setVisibility(View.VISIBLE);
		}
	}

	private void land() {
		// -1 means no user id is stored, and such users go straight to DreamActivity.
		if (date.getUseId() != -1) {
			// The user id, as a string, becomes the single push tag.
			setTag(date.getUseId()+"");
			try {
				resquestStudentCenter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(getApplicationContext(),DreamActivity.class);
			startActivity(intent);
			date.finishActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request code 100 with result code 1024, registers the tag and loads the alarm,
		// skipping the student-center request.
		if(requestCode==100 && resultCode==1024){
			setTag(date.getUseId()+"");
			try {
				requestAndStartAlarmre();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void resquestStudentCenter() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 136);
		jsonObject.put("UserId", date.getUseId());// 用户ID
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {// 查询基本信息
					// A Result of 1 caches the raw response text in date and chains the alarm
					// request; any other value opens DreamActivity without caching.
					if (response.getInt("Result") == 1) {
						date.setCenter(response.toString());
						requestAndStartAlarmre();
					}else{
						startActivity(new Intent(getApplicationContext(),DreamActivity.class));
						date.finishActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void requestAndStartAlarmre() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 150);
		jsonObject.put("UserId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// With org.json, a JSON null comes back as JSONObject.NULL, whose equals(null)
					// is true, so a null entity skips the alarm handling but navigation still
					// follows.
					if (!response.get("DreamEntity").equals(null)) {
						JSONObject dreamEntity = response
								.getJSONObject("DreamEntity");
						// State 0 starts the DreamTime service with the clock string and stores
						// it; any other state stores null under the same key.
						if (dreamEntity.getInt("d_state") == 0) {
							String time = dreamEntity.getString("d_clock");
							Intent timerIntent = new Intent(
									getApplicationContext(), DreamTime.class);
							timerIntent.putExtra(DreamKeys.DREAM_CLOCK, time);
							startService(timerIntent);
							SharedPreferencesTool
									.getInstance(getApplicationContext())
									.setLocalString(DreamKeys.DREAM_CLOCK, time);
						} else {
							SharedPreferencesTool.getInstance(
									getApplicationContext()).setLocalString(
									DreamKeys.DREAM_CLOCK, null);
						}
					}
					// DreamActivity opens whether or not an entity was present; only a
					// JSONException stops the navigation.
					startActivity(new Intent(getApplicationContext(),
							DreamActivity.class));
					date.finishActivity();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void requestDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 129);
		jsonObject.put("evCode", "jobType");
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("Result") > 0) {
						date.workArray = response.getJSONArray("ListEnumValues");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Message codes that let the handler tell alias retries from tag retries.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// 6002 is the only code handled. A retry is queued after 1000 * 60 ms (60 s) only when
			// the device is connected, and the toast shows either way.
			case 6002:
				String logs = "推送事件注册失败";
				// 延迟 60 秒来调用 Handler 设置别名
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_ALIAS, alias), 1000 * 60);
				}
				ExampleUtil.showToast(logs, getApplicationContext());
				break;
			default:
				break;
			}
		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				String logs = "推送事件注册失败";
				// 延迟 60 秒来调用 Handler 设置标签
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				ExampleUtil.showToast(logs, getApplicationContext());
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Makes the push registration calls: the alias message passes a null tag set, and the tag
	 * message passes a null alias, each with its own retry callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};

	private void setTag(String tags) {
		// The input is split on commas, and one invalid item aborts the whole call with a toast,
		// sending nothing. For example, "42" yields the set {"42"}. The LinkedHashSet drops
		// duplicates and keeps their order.
		String[] sArray = tags.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			tagSet.add(sTagItme);
		}
		// Tags go through the handler, so the first attempt and the 60-second retries take the
		// same path.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}
}
