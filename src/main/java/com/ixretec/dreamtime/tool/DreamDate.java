/*
 * Application object that sets up the image loader and push service at startup, tracks open
 * activities on a stack so they can be finished one at a time or all at once, and carries data
 * shared between screens. The user id lives in shared preferences rather than in a field, so it
 * outlasts the process.
 */
package com.ixretec.dreamtime.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.google.gson.Gson;
import com.ixretec.dreamtime.bean.StudentCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Stack;

import cn.jpush.android.api.JPushInterface;

public class DreamDate extends Application {
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Public fields on the application object, so any screen holding it can read or replace them
	 * directly.
	 */
	public StudentCenter center;
	public JSONArray workArray;
	public JSONObject alipayAccount;
	public JSONObject bankAccount;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Finishes the topmost screen that is still open; entries already closed are dropped.
	 */
	public void finishActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// isDestroyed exists only from API 17, so older devices check isFinishing alone.
			if (!activity.isFinishing()
					&& !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
				activity.finish();
				return;
			}
		}
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	/**
	 * Finishes every tracked activity not already finishing, then empties the stack.
	 */
	public void AppExit() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * Returns -1 when no user id has been stored.
	 */
	public int getUseId() {
		return SharedPreferencesTool.getInstance(this).getLocalInt(DreamKeys.DREAM_USERID, -1);
	}

	public void setUseId(int useId) {
		SharedPreferencesTool.getInstance(this).setLocalInt(DreamKeys.DREAM_USERID, useId);
	}

	public StudentCenter getCenter() {
		return center;
	}

	public void setCenter(String json) {
		center = new Gson().fromJson(json, StudentCenter.class);
	}
}
