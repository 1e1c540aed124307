package com.ixretec.dreamtime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 下拉刷新之外加上拉加载：里面的列表滑到最后一项时回调 OnLoadListener，直到 setLoading(false)
 * 前不再回调。列表自己的 OnScrollListener 留给页面使用，这里不占用。
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	private Mode mode = Mode.PULL_FROM_START;
	private OnLoadListener loadListener;
	private AbsListView listView;
	private boolean isLoading;
	private boolean isBottom;
	private int touchSlop;
	private float downY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (listView == null) {
			listView = findListView(this);
			if (listView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				listenListScroll();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void listenListScroll() {
		listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
					int oldScrollY) {
				// 列表滚动或重新布局时都会回调；只在滑动中刚到底时加载一次，
				// 重新布局（如数据变少）后到底不算
				boolean bottom = isListBottom() && listView.canScrollVertically(-1);
				if (bottom && !isBottom && !listView.isInLayout()) {
					load();
				}
				isBottom = bottom;
			}
		});
	}

	private AbsListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			} else if (child instanceof ViewGroup) {
				AbsListView view = findListView((ViewGroup) child);
				if (view != null) {
					return view;
				}
			}
		}
		return null;
	}

	@Override
	public boolean canChildScrollUp() {
		if (listView != null) {
			return listView.canScrollVertically(-1);
		}
		return super.canChildScrollUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 列表内容不满一屏或系统低于 6.0 时，靠在底部上拉一下来加载
			if (downY - ev.getY() > touchSlop && isListBottom()) {
				load();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isListBottom() {
		return listView != null && listView.getCount() > 0
				&& listView.getLastVisiblePosition() == listView.getCount() - 1;
	}

	private void load() {
		if (loadListener != null && !isLoading && !isRefreshing()
				&& (mode == Mode.BOTH || mode == Mode.PULL_FROM_END)) {
			isLoading = true;
			loadListener.onLoad();
		}
	}

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	public interface OnLoadListener {
		public void onLoad();
	}

}
