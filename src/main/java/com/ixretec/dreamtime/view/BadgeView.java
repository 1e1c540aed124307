/*
 * Small red rounded TextView with white text, overlaid on the top-right corner of another view by
 * placing both in the same FrameLayout.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色小角标，setTargetView 后显示在目标控件的右上角
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// Sizes are in dp scaled by screen density, e.g. at density 2 the 8 dp radius is 16
		// pixels.
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), (int) (1 * density), (int) (5 * density), (int) (1 * density));
		// Top and right gravity takes effect only inside a FrameLayout, which setTargetView
		// provides.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * 目标的父控件是 FrameLayout 时直接加入；否则在原位置用一个 FrameLayout 包住目标再加入
	 */
	public void setTargetView(View target) {
		// target must already have a parent.
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this);
		} else {
			// The container takes the target's index and layout params so the surrounding layout
			// is unchanged; the target then fills the container and the badge, added last, draws
			// over it.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

}
