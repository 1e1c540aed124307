/*
 * Base for secondary screens: it sets up a shared frame with a title bar, a right-side text action
 * and a content area, and then hands control to setOnCreate. Subclasses place their own layout
 * with setBaseMainContentView and find their views through findBaseMainViewById. It also registers
 * itself with the DreamDate application object and creates a UtilsVolley that is cancelled in
 * onDestroy. Pause and resume are reported to the analytics agent, and a login prompt dialog is
 * offered through showLandDialog.
 */
package com.ixretec.dreamtime;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsVolley;
import com.ixretec.dreamtime.util.SystemBarTintManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
public abstract class BaseMainActivity extends FragmentActivity {

	/**
	 * Formats numbers with exactly two decimals, so 3.5 becomes "3.50".
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	public DreamDate date;
	public UtilsVolley volley;
	public DisplayImageOptions options;
	private TextView title;
	private FrameLayout contentFrame;
	private View viewActivity;
	private TextView right;
	 protected SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before any content is set, because requestWindowFeature throws once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// If setOldView returns false, activity_base is not set. title, contentFrame and right are
		// then looked up in whatever content the subclass has already set.
		if (setOldView()) {

			// The translucent status and navigation flags exist only from API 19 (KITKAT).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}
			// Sets the shared frame layout. Its id_ab_content area is later filled by
			// setBaseMainContentView.
			super.setContentView(R.layout.activity_base);
		}

		date = (DreamDate) this.getApplicationContext();
		// Registers this activity with the application object, which toggleMenu later calls
		// through finishActivity.
		date.addActivity(this);

		// When setOldView returns false, these lookups search the content the subclass has set,
		// and they return null if the ids are not in it.
		title = (TextView) this.findViewById(R.id.id_base_title);
		contentFrame = (FrameLayout) this.findViewById(R.id.id_ab_content);

	
		 volley=new UtilsVolley(this, false);

		right = (TextView) this.findViewById(R.id.id_base_right);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Subclass hook. It runs last, so title, right, volley and options are all ready.
		setOnCreate();

	}

	protected boolean setOldView() {
		return true;
	}

	public abstract void setOnCreate();
	
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
	    
	    getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    // Paints a yellow view behind the now translucent status bar.
	    tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintColor(getResources().getColor(R.color.yellow));
	    // 激活状态栏设置
	    tintManager.setStatusBarTintEnabled(true);
	}
	
	
	public void setBaseMainContentView(int layoutResID) {

		// The layout is inflated with no parent, so the layout_* attributes on its root are
		// ignored and addView applies FrameLayout defaults.
		viewActivity = getLayoutInflater().inflate(layoutResID, null);

		setContentView();

	}

	private void setContentView() {

		// Clearing the frame first keeps only the latest subclass layout in it.
		contentFrame.removeAllViews();

		contentFrame.addView(viewActivity);

	}

	/**
	 * Searches only the subclass layout, so it works only after setBaseMainContentView.
	 */
	public View findBaseMainViewById(int id) {

		return viewActivity.findViewById(id);
	}
	
	public void setMainTitle(String text){
		title.setText(text);
	}
	public void setMainTitle(int text){
		title.setText(text);
	}
	
	
	/**
	 * Shows the right-side text and binds its click. Hide it again with
	 * setRightVisibility(View.GONE).
	 */
	public void setRight(String text,View.OnClickListener oc){
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(oc);
	}
	public void setRightVisibility(int visibility){
		right.setVisibility(visibility);
	}

	@Override
	protected void onDestroy() {
		// Cancels this activity's network requests before the activity is destroyed.
		volley.cancel();
		super.onDestroy();
	}

	/**
	 * The View parameter matches the android:onClick signature. The call is handed to the
	 * application object's finishActivity.
	 */
	public void toggleMenu(View v) {
		date.finishActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void setToast(String str){
		StaticTool.setToast(getApplicationContext(), str);
	}
	/**
	 * Unlike the String overload, this shows a string resource directly as a short toast.
	 */
	public void setToast(int res){
		Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Asks the user to log in. Cancel only closes the dialog, while confirm opens LandActivity and
	 * finishes this activity.
	 */
	public void showLandDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMainActivity.this).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setMessage(
						"您当前尚未登录，继续操作需要登陆，是否前往登陆？");

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(),LandActivity.class);
				startActivity(intent);
				finish();
			}
		}).create().show();
	}
	
}
