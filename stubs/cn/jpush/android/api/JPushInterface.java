// Stand-in for the Android push SDK (served by no registry here): it keeps the alias and tags it
// is given and whether push is stopped; it connects to no push service and delivers no messages.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static boolean stopped;
	private static String alias;
	private static Set<String> tags;

	public static void init(Context context) {
		stopped = false;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (alias != null)
			JPushInterface.alias = alias;
		if (tags != null)
			JPushInterface.tags = tags;
		if (callback != null)
			callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
	}
}
