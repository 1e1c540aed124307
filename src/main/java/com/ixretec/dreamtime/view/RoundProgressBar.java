/*
 * Custom View that draws a grey full ring and an orange arc over it for progress out of max,
 * redrawn whenever either value is set.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从顶部顺时针画出 progress/max 的弧
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress;
	private float ringWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringWidth = 8 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke width is taken off the radius so the stroke stays inside the view's
		// bounds.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.parseColor("#FF9933"));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starting at -90 degrees puts zero at the top; the float multiply avoids integer
		// division, e.g. 25 of 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

}
