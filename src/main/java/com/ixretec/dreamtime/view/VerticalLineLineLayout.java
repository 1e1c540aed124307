/*
 * Draws a vertical line through the horizontal center and a filled circle of radius 8 at the
 * center, on top of the normal TextView content. setLinestyle picks which part of the line is
 * drawn and the circle's color, then redraws.
 */
package com.ixretec.dreamtime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalLineLineLayout extends TextView {

	private int height;
	private int width;
	/**
	 * Defaults to ALL.
	 */
	private int style=2;
	private Paint paint;
	private float centerY;
	private float centerX;
	public static final int ALL=2;
 	public static final int UP=1;
 	public static final int DOWN=3;
 	private static final int RingColor = Color.parseColor("#55FFFFFF");
 	private int colorCricle=RingColor;
	public VerticalLineLineLayout(Context context) {
		super(context);
	
	}
	public VerticalLineLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}
	public VerticalLineLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@SuppressLint("NewApi")
	public VerticalLineLineLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint=new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(RingColor);
		width=this.getMeasuredWidth();
		height=this.getMeasuredHeight();
		centerX=width/2f;
		centerY=height/2f;
		// ALL spans the full height, UP runs from the center to the top and DOWN from the center
		// to the bottom; any other style draws only the circle. The line always uses RingColor,
		// whatever circle color is set.
		switch (style) {
		case ALL:
			canvas.drawLine(centerX,0,centerX,2*centerY, paint);
			break;
		case UP:
			canvas.drawLine(centerX, centerY, centerX, 0, paint);
			break;
		case DOWN:
			canvas.drawLine(centerX, centerY, centerX, 2*centerY, paint);
			break;
		default:
			break;
		}
		paint.setColor(colorCricle);
		canvas.drawCircle(centerX,centerY, 8, paint);
	}
	public void setLinestyle(int style,int color){
		this.style=style;
		colorCricle=color;
		invalidate();
	}

}
