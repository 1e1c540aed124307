/*
 * Dream home screen that shows either the user's current dream with its saving progress or a
 * prompt to add one. onResume decides which: a logged-in user (id not -1) triggers a command 153
 * request, whose response picks the layout, and otherwise the add prompt is shown.
 * setOnCreateHearder sets up the window, content view, volley and date. setOnCreateView registers
 * a broadcast receiver that onDestroy unregisters. The static isForeground flag tracks whether the
 * screen is between onResume and onPause.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.ixretec.dreamtime.DreamBaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.ExampleUtil;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsVolley;
import com.ixretec.dreamtime.util.SystemBarTintManager;
import com.ixretec.dreamtime.view.DreamProgressView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamActivity extends DreamBaseMainActivity {
	/**
	 * Static, so code outside this class can read it. It is true from onResume until onPause.
	 */
	public static boolean isForeground = false;
	private TextView dreamContent;
	private TextView zanText;
	private TextView myDreamMoney;
	private TextView dreamMoney;
	private ImageView imageZan;
	private LinearLayout zanLayout;
	private DreamProgressView dreamProgress;
	private LinearLayout showDreamLayout;
	private FrameLayout addDreamLayout;
	private JSONObject dreamJson;
	private int d_state = -1;
	private int dreamId;
	@Override
	protected void setOnCreateView() {
		this.setTitleText("让梦不止是想");
		showDreamLayout=(LinearLayout)this.findViewById(R.id.llayout_showdream);
		addDreamLayout=(FrameLayout)this.findViewById(R.id.llayout_adddream);
		registerMessageReceiver();
		JPushInterface.resumePush(getApplicationContext());
	}
	/**
	 * The views are looked up on each call, so they exist only after this has run once. Missing
	 * keys in dreamJson throw JSONException to the caller.
	 */
	private void setshowDreamLayoutView() throws JSONException, ParseException {
	    setTitleText("我的梦想");
		showDreamLayout.setVisibility(View.VISIBLE);
		addDreamLayout.setVisibility(View.GONE);
		dreamContent = (TextView) this.findViewById(R.id.tv_dream_content);
		zanLayout = (LinearLayout) this.findViewById(R.id.llayout_zan);
		imageZan = (ImageView) this.findViewById(R.id.img_zan);
		zanText = (TextView) this.findViewById(R.id.tv_zan);
		dreamMoney = (TextView) this.findViewById(R.id.tv_dreammoney);
		myDreamMoney = (TextView) this.findViewById(R.id.tv_mydreammoney);
		d_state=dreamJson.getInt("d_state");
		// State 0 shows a right-side image that opens AddDreamActivity with code false. Any other
		// state shows a left "添加梦想" button that opens it with code true.
		if (d_state==0) {
			this.setRightImage(1, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), AddDreamActivity.class);
					intent.putExtra("code", false);
					startActivity(intent);
				}
			});
		} else {	
			this.setLeftButton("添加梦想", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), AddDreamActivity.class);
					intent.putExtra("code", true);
					startActivity(intent);
				}
			});
		}
		dreamProgress = (DreamProgressView) this.findViewById(R.id.id_myprogress);
		// The goal is cast to int, so 999.9 becomes a maximum of 999. The progress values below
		// are truncated the same way.
		dreamProgress.setMax((int) (dreamJson.getDouble("d_value")));
		// 0 shows the saved amount, 1 fills the bar to the goal and shows the completed text, and
		// 2 shows the saved amount with the uncompleted text. Any other state leaves the bar and
		// text unchanged.
		switch (d_state) {
		case 0:
			dreamProgress.setProgress((int) dreamJson.getDouble("dreamMoney"));
			// df always keeps two decimals, so 12.5 shows "12.50元".
			myDreamMoney.setText(df.format(dreamJson.getDouble("dreamMoney")) + "元");
			break;
		case 1:
			dreamProgress.setProgress((int) dreamJson.getDouble("d_value"));
			myDreamMoney.setText("已完成");
			break;
		case 2:
			dreamProgress.setProgress((int) dreamJson.getDouble("dreamMoney"));
			myDreamMoney.setText("未完成");
			break;
		default:
			break;
		}
		dreamProgress.setDay(countDate(dreamJson.getString("d_beginDate"), dreamJson.getString("d_endDate")) + "天");
		dreamContent.setText(dreamJson.getString("d_content"));
		dreamMoney.setText((int) dreamJson.getDouble("d_value") + "元");
	    imageZan.setSelected(true);
	    zanText.setText(String.valueOf(dreamJson.getInt("d_likeCount"))); 
	    imageZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), WebServiceActivity.class);
				String str = "http://m.app.example/dreamIntroduce/index.html";
				intent.putExtra("http",str);
				intent.putExtra("dialog", 11);
				startActivity(intent);
			}
		});
	}
	/**
	 * Returns the whole days left until the end date, counted from the begin date or from today,
	 * whichever is later. Slashes are turned into dashes before parsing with DREAM_STANDARD_DATE.
	 * For example, a begin date three days ago and an end date ten days ahead give 10. An end date
	 * already past gives 0.
	 */
	private int countDate(String d_beginDate,String d_endDate) throws ParseException {
		String date1=d_beginDate.replace("/", "-");
		String date2=d_endDate.replace("/", "-");
		SimpleDateFormat sdf=new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
		Date begin=sdf.parse(date1);
		Date now=new Date();
		// Formatting and re-parsing drops today's time of day, so only whole dates are compared.
		now=sdf.parse(sdf.format(now));
		if(begin.before(now)){
			begin=now;
		}
		Date end=sdf.parse(date2);
		Calendar cal=Calendar.getInstance();
		cal.setTime(begin);
		long time1=cal.getTimeInMillis();
		cal.setTime(end);
		long time2=cal.getTimeInMillis();
		// 86,400,000 ms make one day; integer division drops any partial day.
		long between_days=(time2-time1)/(1000*3600*24);
		if(Integer.parseInt(String.valueOf(between_days)) < 0){
			return 0;
		}
		return Integer.parseInt(String.valueOf(between_days));
	}
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	/**
	 * When Result is zero or above, a non-null DreamEntity is kept in dreamJson. State 0 shows the
	 * dream; any other state, or a null entity, shows the add prompt. A negative Result shows
	 * ErrorMsg as a toast and leaves the layout as it was.
	 */
	private void requestDream(){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("Command", 153);
			jsonObject.put("UserId", date.getUseId());
			volley.request(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if(response.getInt("Result")>-1){
							// A JSON null comes back as JSONObject.NULL, whose equals(null)
							// returns true, so this detects a null entity.
							if(!response.get("DreamEntity").equals(null)){
							dreamJson=response.getJSONObject("DreamEntity");
							if(dreamJson.getInt("d_state")==0){
								setshowDreamLayoutView();
							}else{
								setaddDreamLayout();
							}
							}else{
								setaddDreamLayout();
							}
							}else {
								StaticTool.setToast(getApplicationContext(),response.getString("ErrorMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The click check uses the id at tap time, not at layout time. A logged-out user is sent to
	 * LandActivity and this screen finishes; a logged-in user goes to AddDreamActivity with code
	 * true.
	 */
	private void setaddDreamLayout(){
		showDreamLayout.setVisibility(View.GONE);
		addDreamLayout.setVisibility(View.VISIBLE);
		TextView textView=(TextView)this.findViewById(R.id.tv_adddream);
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(date.getUseId()==-1){
					Intent intent = new Intent(getApplicationContext(), LandActivity.class);
					startActivity(intent);
					DreamActivity.this.finish();
				}else{
				Intent intent = new Intent(getApplicationContext(), AddDreamActivity.class);
				intent.putExtra("code", true);
				startActivity(intent);
				}
			}
		});
	}
	@Override
	public void setClickView(View v) {
	}
	/**
	 * Runs on every return to the screen, so the dream is fetched again after AddDreamActivity
	 * closes.
	 */
	@Override
	protected void onResume() {
		if(date.getUseId()!=-1){
		   this.requestDream();
		}else{
		    setaddDreamLayout();
		}
		this.setDefaultpage();
		isForeground = true;
		super.onResume();
	}
	/**
	 * The public method with a single View parameter has the form android:onClick handlers use.
	 */
	public void ranking(View v) {
		Intent intent = new Intent(this, DreamWallActivity.class);
		startActivity(intent);
	}

	public void realize(View v) {
		Intent intent = new Intent(this, RealizeDreamActivity.class);
		startActivity(intent);
	}
	
	@SuppressLint("NewApi")
	private void addNotificaction(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this,DreamActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentIntent(contentIntent)
			   .setSmallIcon(R.drawable.ic_launcher)
			   .setWhen(System.currentTimeMillis())
			   .setAutoCancel(false)
			   .setContentTitle("梦想管家：")
			   .setContentText("要加油实现梦想哦")
			   .setOngoing(true);
		Notification notification=builder.build();
		notification.defaults|=Notification.DEFAULT_SOUND;
		notification.defaults|=Notification.DEFAULT_VIBRATE;
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1, notification);
	}
	/**
	 * Reacts only to MESSAGE_RECEIVED_ACTION. It builds a message text from the broadcast, adding
	 * the extras line only when ExampleUtil.isEmpty reports they are present.
	 */
	public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                	showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority affects the order in which this receiver gets ordered broadcasts
		// relative to others.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	private DecimalFormat df=new DecimalFormat("0.00");
	@Override
	protected void onDestroy() {
		// Pairs with the single registration in setOnCreateView. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	@Override
	public boolean setOnCreateHearder() {
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}
		setContentView(R.layout.activity_dream);
		volley = new UtilsVolley(this, false);
		// The application object is cast to DreamDate, so any other Application class would throw
		// ClassCastException here.
		date = (DreamDate) getApplicationContext();
		date.addActivity(this);
		return false;
	}
	@Override
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.dream_title));
        tintManager.setStatusBarTintEnabled(true);
    } 
}
