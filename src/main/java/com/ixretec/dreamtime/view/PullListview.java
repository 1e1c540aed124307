/*
 * Extends ListView into a list with a hidden header and a footer that the user drags to ask for a
 * refresh. Touch events feed onMove, which moves the state field through NONE, PULL, release and
 * refreshing. reflashByState turns each state into padding, tip text and progress-bar changes on
 * whichever end is active. onScroll decides which end that is: a first visible row of 0 arms the
 * header, and reaching the last row arms the footer. The registered IReflashListener is told when
 * a refresh starts, and the host calls reflashComplete afterwards to collapse the ends and clear
 * both flags.
 */
package com.ixretec.dreamtime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixretec.dreamtime.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class PullListview extends ListView implements AbsListView.OnScrollListener {

	private android.view.View header;
	private android.view.View footer;
	/**
	 * Measured heights; headerHeight also sets the drag thresholds and the padding used to
	 * collapse the footer.
	 */
	private int headerHeight;
	private int footerHeight;
	/*
	 * 0表示正常状态，1表示显示状态，2表示释放状态，3表示刷新状态
	 */
	private int state = 0;
	private final int NONE = 0;
	private final int PULL = 1;
	private final int PELESE = 2;
	private final int PELESEING = 3;
	/**
	 * Which end a drag acts on; both stay set through a refresh and are cleared by
	 * reflashComplete.
	 */
	private boolean isHeader;
	private boolean isfooter;
	/**
	 * Y of the touch that the drag distance is counted from.
	 */
	private int starty;
	private int firstVisibleItem;
	private int scrollState;
	private TextView header_tip;
	private ProgressBar header_proBar;
	private TextView footer_tip;
	private ProgressBar footer_proBar;
	private IReflashListener reflashListener;
	private boolean resetStarty;

	public PullListview(Context context) {
		super(context);
		initView(context);
	}

	public PullListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates both ends and measures them. It hides the header with a top padding of minus its
	 * height and pads the footer below by its own height, then adds both and listens to its own
	 * scrolling. The footer layout uses the header's view ids, so the same ids are looked up in
	 * each.
	 */
	public void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_header, null);
		footer = inflater.inflate(R.layout.pull_footer, null);
		header_tip=(TextView)header.findViewById(R.id.Header_tip);
		header_proBar=(ProgressBar) header.findViewById(R.id.Header_progress);
		footer_tip=(TextView)footer.findViewById(R.id.Header_tip);
		footer_proBar=(ProgressBar) footer.findViewById(R.id.Header_progress);
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
		measureView(footer);
		footerHeight = footer.getMeasuredHeight();
		bottomPadding(footerHeight);
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	/**
	 * Measures a view that has no parent yet, so its height is known before layout. Width comes
	 * from a zero, unspecified parent spec. Height is exact only for a positive fixed height;
	 * otherwise it is unspecified, so the view reports its natural height.
	 */
	private void measureView(View v) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		int tempHeight = params.height;
		int heightSpec;
		if (tempHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(tempHeight,MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		v.measure(widthSpec, heightSpec);
	}

	/**
	 * While footer mode is on, this moves the footer's bottom padding instead, which lets onMove
	 * and reflashByState use one call for either end.
	 */
	private void topPadding(int topPadding) {
		if (isfooter) {
			bottomPadding(topPadding);
		} else {
			header.setPadding(header.getPaddingLeft(), topPadding,
					header.getPaddingRight(), header.getPaddingBottom());
			header.invalidate();
		}
	}

	private void bottomPadding(int bottomPadding) {
		footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(),
				footer.getPaddingRight(), bottomPadding);
		footer.invalidate();
	}

	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept so onMove only enters the release state while the finger is still scrolling the
		// list.
		this.scrollState = scrollState;
	}

	

	/**
	 * Reaching the last row turns footer mode on only once. resetStarty asks the next move to re-take
	 * starty, so the upward drag is counted from there.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// 滑到最后一项时进入上拉状态
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!isfooter) {
				isfooter = true;
				resetStarty=true;
			}
		}
		// Reaching row 2 shows the host's title, so setInterface must have been called before the
		// list scrolls.
		if (firstVisibleItem==2) {
			reflashListener.setTitleVivilble(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts with the header row at the top arms header mode.
			if (firstVisibleItem == 0) {
				isHeader = true;
			}
			starty = (int) ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			if (state == PELESE) {
				state = PELESEING;
				reflashByState();
				reflashListener.onReflash(isHeader,isfooter);
			} else if (state == PULL) {
				state = NONE;
				reflashByState();
			}
			// Unless a refresh runs, header mode ends with the touch.
			if (state == NONE) {
				isHeader = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// When the list reaches the top mid-drag, starty is taken here, so the pull is
			// measured from that point and not from the original down.
			if (firstVisibleItem == 0) {
				if (!isHeader) {
					isHeader = true;
					starty = (int) ev.getY();
				}
			} else {
				if (resetStarty) {
					starty = (int) ev.getY();
					resetStarty = false;
				}
			}
			onMove(ev);
			break;
		}
		// Always passes the event on, so the list keeps scrolling under the pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * drag is the pull toward the active end: downward for the header, upward for the footer. The
	 * footer wins when both flags are set.
	 */
	public void onMove(MotionEvent ev) {
		int drag = 0;
		if (!isHeader && !isfooter)
			return;

		if (isHeader) {
			drag = (int) (ev.getY() - starty);
		}
		if (isfooter) {
			drag = (int) (starty - ev.getY());
		}
		
		// Worked: headerHeight 60, starty 100 and y 200 give drag 100 and padding 40, so the
		// header shows 40px beyond its own height; at drag 0 the padding is -60 and the header is
		// hidden.
		int toPadding = drag - headerHeight;
		switch (state) {
		// The first positive drag only switches to PULL; the padding follows from the next move.
		case NONE:
			if (drag > 0) {
				state = PULL;
				reflashByState();
			}
			break;
		case PULL:
			topPadding(toPadding);
			// Release needs a pull 30 past the header height, which is 90 in the example above.
			if (drag > headerHeight + 30 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				state = PELESE;
				reflashByState();
			}
			break;
		case PELESE:
			topPadding(toPadding);
			// Sliding back under the threshold returns to PULL without resetting starty.
			if (drag < headerHeight + 30) {
				state = PULL;
				reflashByState();
			} else if (drag <= 0) {
				state = NONE;
				reflashByState();

				isHeader = false;
			}
			break;
		
		}
	}

	/**
	 * Applies the current state to the active end or ends. Collapsing the footer uses the header's
	 * height, and the refreshing state pins the padding at 50.
	 */
	private void reflashByState() {

		switch (state) {
		case NONE:
			if (isHeader) {
				topPadding(-headerHeight);
			}
			if (isfooter) {
				bottomPadding(-headerHeight);
			}
			break;
		case PULL:
			if (isHeader) {
				header_proBar.setVisibility(View.GONE);
				header_tip.setText("下拉可刷新");
			}
			if (isfooter) {
				footer_proBar.setVisibility(View.GONE);
				footer_tip.setText("下拉可刷新");
			}

			break;
		case PELESE:
			if (isHeader) {
				header_proBar.setVisibility(View.GONE);
				header_tip.setText("松开可刷新");
			}
			if (isfooter) {
				footer_proBar.setVisibility(View.GONE);
				footer_tip.setText("松开可刷新");
			}
			break;
		case PELESEING:
			if (isHeader) {
				topPadding(50);
				header_proBar.setVisibility(View.VISIBLE);
				header_tip.setText("正在刷新······");
			}
			if (isfooter) {
				bottomPadding(50);
				footer_proBar.setVisibility(View.VISIBLE);
				footer_tip.setText("正在刷新······");
			}
			break;
		}
	}

	/**
	 * Called by the host when its refresh is done. state is reset first so that reflashByState
	 * inside reComplete collapses the end. Each flag is cleared only after reComplete, because
	 * reflashByState reads it.
	 */
	public void reflashComplete() {
		state = NONE;
		if (isHeader) {
			reComplete(header);
			
			isHeader=false;
		}
		if (isfooter) {
			reComplete(footer);
			
			isfooter=false;
		}
	}
	/**
	 * Collapses the given end and writes the current time, formatted yyyy-MM-dd HH:mm:ss, into its
	 * Header_time view.
	 */
	private void reComplete(View v){
		reflashByState();
		TextView lasttime=(TextView) v.findViewById(R.id.Header_time);
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=new Date(System.currentTimeMillis());
		String time=format.format(date);
		lasttime.setText(time);
	}

	public void setInterface(IReflashListener reflashListener) {
		this.reflashListener = reflashListener;
	}

	/**
	 * onReflash receives isHeader and isfooter, telling which end started the refresh;
	 * setTitleVivilble is called from onScroll.
	 */
	public interface IReflashListener {
		public void onReflash(boolean top,boolean buttom);
		public void setTitleVivilble(boolean vivilble);
	}

}
