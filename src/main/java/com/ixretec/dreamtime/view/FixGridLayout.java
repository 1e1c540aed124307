/*
 * Lays out children left to right at their content size with fixed spacing, starting a new row
 * when the next child would pass the available width. onMeasure and onLayout repeat the same
 * wrapping arithmetic, so a change to one must be made in the other or children will be placed
 * outside the measured area.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子控件按自身内容大小从左到右排列，一行放不下时换到下一行
 */
public class FixGridLayout extends ViewGroup {

	/**
	 * 8 dp, used both between items in a row and between rows.
	 */
	private int spacing;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width imposes no limit, so all children end up in one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// 子控件的 LayoutParams 不用，按内容测量
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			// A child at x = 0 never wraps, so one wider than the row still gets a row of its own.
			// E.g. with maxWidth 300 and spacing 16, widths 120, 120, 100: x goes to 136, then
			// 272, and 272 + 100 > 300 moves the third child to the next row.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += w + spacing;
			// x minus the trailing spacing is the right edge of the last child, so usedWidth
			// tracks the widest row.
			usedWidth = Math.max(usedWidth, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

}
