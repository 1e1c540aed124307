package com.ixretec.dreamtime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws a vertical line through its center plus a dot of radius 8 at the center.
 * style picks which part of the line is drawn.
 */
public class VerticalLineLineLayout extends TextView {

	private int height;
	private int width;
	private int style=2;
	private Paint paint;
	private float content_Y;
	private float content_X;
	/**
	 * ALL draws the full height, UP the top half and DOWN the bottom half. Any other value draws
	 * only the dot.
	 */
	private static final int ALL=2;
 	private static final int UP=1;
 	private static final int DOWN=3;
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
		content_X=width/2f;
		content_Y=height/2f;
		switch (style) {
		case ALL:
			canvas.drawLine(content_X,0,content_X,2*content_Y, paint);
			break;
		case UP:
			canvas.drawLine(content_X, content_Y, content_X, 0, paint);
			break;
		case DOWN:
			canvas.drawLine(content_X, content_Y, content_X, 2*content_Y, paint);
			break;
		default:
			break;
		}
		// The dot uses the color from setLinestyle, while the line always uses RingColor.
		paint.setColor(colorCricle);
		canvas.drawCircle(content_X,content_Y, 8, paint);
	}
	/**
	 * style should be UP, ALL or DOWN. invalidate makes the change show on the next draw.
	 */
	public void setLinestyle(int style,int color){
		this.style=style;
		colorCricle=color;
		invalidate();
	}

}
