/*
 * Subclass of the systembartint library's manager under this package, passing the activity
 * straight to the library constructor.
 */
package com.ixretec.dreamtime.util;

import android.app.Activity;

/**
 * 状态栏着色，沿用 systembartint 1.0.3
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
