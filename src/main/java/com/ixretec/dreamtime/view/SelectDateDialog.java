/*
 * Shows a dialog with a calendar grid of the given dates and returns the ones the user picks. The
 * constructor turns the date strings and a JSON array into SelectDate cells, each with a statue
 * code, and pads the start and end with blank cells so the dates fall into Monday-first weekday
 * columns. onCreate builds the title's month range, binds the cells to a GridView and lets taps
 * toggle the selectable cells. The sure button joins the picked dates with semicolons and hands
 * them to the listener set through setselectDateDialogLisnner. The calendar and sdf fields are
 * shared by preparDate and onCreate.
 */
package com.ixretec.dreamtime.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectDateDialog extends Dialog {

	private Context context;
	private SelectDateDialogLisnner dialogLisnner;

	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat sdf = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
	private TextView cancel, title, sure;
	private GridView gridView;
	private LinearLayout.LayoutParams params;
	private JSONArray array;
	// 需要显示的时间
	private List<String> dates, list;
	/**
	 * Grid cells in display order; a position from the GridView indexes this list directly.
	 */
	private List<SelectDate> SelectDates = new ArrayList<SelectDate>();

	/**
	 * dates must be non-empty "yyyy-MM-dd" strings; the first is taken as the grid's start and the
	 * last as its end. A parse or JSON error leaves SelectDates empty.
	 */
	public SelectDateDialog(Context context, List<String> dates, JSONArray jsons) {
		super(context);
		this.list = dates;
		try {
			SelectDates = preparDate(dates, jsons);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_calendar);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Worked: picked cells A and B give "A;B;", which is trimmed to "A;B". With
				// nothing picked the listener is not called but the dialog still closes; otherwise
				// dialogLisnner must already be set.
				String selected = "";
				for (SelectDate date : SelectDates) {
					if (date.statue == 3) {
						selected += date.date + ";";
					}
				}
				if (selected.length() > 1) {
					selected = selected.substring(0, selected.length() - 1);
					dialogLisnner.selectDate(selected);
				}
				dismiss();
			}
		});
		title = (TextView) findViewById(R.id.title);

		// The title suffix comes from the months of the first and last dates: the same month gives
		// "(3月)" and different months give "(3月~4月)". Calendar months start at 0, hence the +1.
		int count = list.size();
		if (count > 0) {

			try {
				calendar.setTime(sdf.parse(list.get(0)));
				int startMonth = calendar.get(Calendar.MONTH) + 1;
				calendar.setTime(sdf.parse(list.get(count - 1)));
				int endMonth = calendar.get(Calendar.MONTH) + 1;
				String buffer = title.getText().toString();
				if (startMonth == endMonth) {
					buffer += "(" + startMonth + "月)";
				} else {
					buffer += "(" + startMonth + "月~" + endMonth + "月)";
				}
				title.setText(buffer);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		gridView = (GridView) findViewById(R.id.gridview);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40);

		// When preparation failed, SelectDates is empty and the grid gets no adapter.
		if (SelectDates.size() > 0) {
			gridView.setAdapter(new CommonAdapter<SelectDate>(context,
					SelectDates, R.layout.item_week) {

				@SuppressLint("ResourceAsColor")
				@Override
				public void convert(ViewHolder helper, SelectDate item) {
					// Blank cells show no text; codes 0 to 3 each show the day number with their
					// own text color or background.
					if (item.statue == -1) {
						helper.setText(R.id.week, "");
					} else if (item.statue == 0) {
						TextView textView = (TextView) helper.getView(R.id.week);
						textView.setText(item.day + "");
						textView.setTextColor(Color.parseColor("#8E8E93"));
					} else if (item.statue == 1) {
						TextView textView = (TextView) helper.getView(R.id.week);
						textView.setText(item.day + "");
						textView.setTextColor(Color.parseColor("#2A2930"));
						textView.setBackgroundColor(Color
								.parseColor("#FFFFFF"));
					} else if (item.statue == 2) {
						TextView textView = (TextView) helper.getView(R.id.week);
						textView.setText(item.day + "");
						textView.setTextColor(Color.parseColor("#8E8E93"));
						textView.setBackgroundResource(R.drawable.bg_xzg);
					} else if (item.statue == 3) {
						TextView textView = (TextView) helper.getView(R.id.week);
						textView.setText(item.day + "");
						textView.setTextColor(Color.parseColor("#2A2930"));
						textView.setBackgroundColor(Color.parseColor("#FF9933"));
					}
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("ResourceAsColor")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Only selectable (1) and picked (3) cells toggle. The view is recolored at
					// once, and the model is updated so convert draws the same state when the row
					// is rebound.
					if (SelectDates.get(position).statue == 1) {
						LinearLayout layout = (LinearLayout) view;
						TextView textView = (TextView) layout
								.findViewById(R.id.week);
						textView.setBackgroundColor(Color.parseColor("#FF9933"));
						SelectDates.get(position).statue = 3;
					} else if (SelectDates.get(position).statue == 3) {
						LinearLayout layout = (LinearLayout) view;
						TextView textView = (TextView) layout
								.findViewById(R.id.week);
						textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						SelectDates.get(position).statue = 1;
					}
				}
			});
		}

	}

	/*
	 * -1，日历格子空格 0，已过期时间，不能选择 1，可以选择的时间 2，已与企业合作的时间选择 3，已选中的时间
	 */
	private List<SelectDate> preparDate(List<String> dates, JSONArray jsons)
			throws ParseException, JSONException {
		List<SelectDate> listDate = new ArrayList<SelectDate>();
		// 今天的时间
		Date today = sdf.parse(sdf.format(new Date()));
		// 获取信息到日历中
		Date curday = sdf.parse(dates.get(0));
		calendar.setTime(curday);
		int dayForWeek = 0;
		// Maps Calendar's Sunday-first weekdays to Monday 1 through Sunday 7. Worked: a first date
		// on a Wednesday gives 3, so two blank cells go before it.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayForWeek = 7;
		} else {
			dayForWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		if (dayForWeek != 1) {
			for (int i = dayForWeek; i > 1; i--) {
				listDate.add(new SelectDate("", 0, -1));
			}
		}
		int dateCount = dates.size();

		// Each date takes the next cell, so the weekday columns only line up when the dates are
		// consecutive days.
		for (int i = 0; i < dateCount; i++) {
			curday = sdf.parse(dates.get(i));
			calendar.setTime(curday);
			if (curday.before(today)) {
				// 正常显示，但不能选择
				listDate.add(new SelectDate(dates.get(i), calendar
						.get(Calendar.DAY_OF_MONTH), 0));
			} else {
				// 可以选择的时间
				listDate.add(new SelectDate(dates.get(i), calendar
						.get(Calendar.DAY_OF_MONTH), 1));
			}
		}
		// Any cell whose date matches an entry's jobdate becomes statue 2, whether it is past or
		// not; blank cells are included in the scan.
		dateCount = listDate.size();
		int jsonCount = jsons.length();
		for (int i = 0; i < dateCount; i++) {
			for (int j = 0; j < jsonCount; j++) {
				if (jsons.getJSONObject(j).getString("jobdate")
						.equals(listDate.get(i).date)) {
					listDate.get(i).statue = 2;
				}
			}
		}
		curday = sdf.parse(dates.get(dates.size() - 1));
		calendar.setTime(curday);
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayForWeek = 7;
		} else {
			dayForWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		// Trailing blanks fill the last row up to Sunday. Worked: a last date on a Friday gives 5,
		// so two blanks follow.
		if (dayForWeek != 7) {
			for (int i = dayForWeek; i < 7; i++) {
				listDate.add(new SelectDate("", -1, -1));
			}
		}
		return listDate;
	}

	public void setselectDateDialogLisnner(
			SelectDateDialogLisnner selectDateDialogLisnner) {
		this.dialogLisnner = selectDateDialogLisnner;
	}

	// 点击确认时，把选择的日期，用分号隔开传回到页面中
	public interface SelectDateDialogLisnner {
		public void selectDate(String dates);
	}

	/**
	 * One grid cell. date is the source string, or "" for blanks; day is the day of the month, 0
	 * for leading blanks and -1 for trailing ones.
	 */
	private class SelectDate {
		public String date;
		public int day;
		/*
		 * -1，日历格子空格 0，已过期时间，不能选择 1，可以选择的时间 2，已与企业合作的时间选择 3，已选中的时间
		 */
		public int statue;

		public SelectDate(String date, int day, int statue) {
			this.date = date;
			this.day = day;
			this.statue = statue;
		}
	}

	public SelectDateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectDateDialog(Context context, int theme) {
		super(context, theme);
	}

}
