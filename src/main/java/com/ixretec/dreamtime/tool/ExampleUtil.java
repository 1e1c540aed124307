/*
 * Static helpers for checking strings and network state and for showing a short toast from any
 * thread.
 */
package com.ixretec.dreamtime.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// 别名和标签只能是字母、数字、下划线、汉字和 @!#$&*+=.|
	public static boolean isValidTagAndAlias(String s) {
		// The trailing + rejects the empty string, so at least one allowed character is required.
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$").matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static void showToast(final String toast, final Context context) {
		// A Toast needs a Looper thread, so calls from other threads are posted to the main looper
		// instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
