package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.*;
import com.ixretec.dreamtime.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job library, job detail and apply, company, follow and favourites. */
public class WorkJobsTest extends AppTestBase {

	// ---- job library

	@Test
	public void jobLibraryShowsPagesStatsAndBanner() throws Exception {
		app().setUseId(1);
		RealizeDreamActivity a = open(RealizeDreamActivity.class);
		ListView list = (ListView) a.findViewById(R.id.id_ad_listView);
		awaitTitles(list, 20);
		assertEquals("当前有4商家入住，49人在实现梦想", text(a, R.id.word));
		// the banner turns by itself and its dot follows
		final ViewPager banner = (ViewPager) a.findViewById(R.id.vp_viewpager);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getCurrentItem() == 1;
			}
		});
		View dot = ((ViewGroup) a.findViewById(R.id.vp_viewGroup)).getChildAt(1);
		assertEquals(R.drawable.profile_indicator_white, shadowOf(dot.getBackground()).getCreatedFromResId());
		// open jobs first, newest first: job 21 heads page 1
		View first = row(list, "商圈客流量统计");
		assertEquals("商圈客流量统计\n100元/天\n招聘人数：10\n报名人数：5\n录用人数：5\n工作时间：" + day(1) + "~" + day(3) + "\n",
				shown(first));
		final ImageView image = (ImageView) first.findViewById(R.id.iv_work_image);
		// the stand-in's job type image (32 px; the loading and failure pictures are 48 px)
		await(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32;
			}
		});
		// dragging to the end loads page 2 (3 more), then an empty page 3 that keeps the rows
		server.received.clear();
		drag(list, 10);
		awaitTitles(list, 23);
		assertEquals(Arrays.asList("地铁口传单派发", "新店开业派单", "年会活动礼仪"), titles(list).subList(20, 23));
		drag(list, 10);
		awaitToast("已无更多操作记录");
		assertEquals(23, titles(list).size());
		assertEquals(Arrays.asList(143, 143), server.received);
		// pull to refresh, at the top, goes back to page 1 and stops its indicator
		scroll(list, 0);
		SwipeRefreshLayout swipe = refresh(a);
		awaitTitles(list, 20);
		assertEquals("已是最新数据", toast());
		assertFalse(swipe.isRefreshing());
		// a failed reply (a broken job row makes the stand-in answer -1) stops the indicator too
		synchronized (server) {
			server.table("jobs").add(new JsonParser().parse("0"));
		}
		final SwipeRefreshLayout failed = refresh(a);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !failed.isRefreshing();
			}
		});
	}

	@Test
	public void filtersReloadPageOneWithTheirValue() throws Exception {
		app().setUseId(1);
		app().workArray = reply("{\"Command\":129,\"evCode\":\"jobType\"}").getJSONArray("ListEnumValues");
		RealizeDreamActivity a = open(RealizeDreamActivity.class);
		ListView list = (ListView) a.findViewById(R.id.id_ad_listView);
		awaitTitles(list, 20);
		Spinner work1 = (Spinner) a.findViewById(R.id.sp_work), work2 = (Spinner) a.findViewById(R.id.sp2_work);
		Spinner pay1 = (Spinner) a.findViewById(R.id.sp_paystyle), pay2 = (Spinner) a.findViewById(R.id.sp2_paystyle);
		assertEquals("全部职位\n不限\n全部日期\n", shown(work1) + shown(pay1) + text(a, R.id.sp_date) + "\n");
		// dragged down, a pick in the pinned bar sends one request and lists each job once
		drag(list, 5);
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_con).getVisibility());
		server.received.clear();
		pay2.setSelection(1);
		awaitTitles(list, "商圈客流量统计", "音乐节检票引导", "婚宴临时传菜员", "楼盘宣传单派发", "双十一快递分拣", "商场顾客问卷调研",
				"车展活动礼仪", "地铁口传单派发", "新店开业派单", "年会活动礼仪");
		scroll(list, 0);
		// the banner dragged off, both bars show: a job type picked in the pinned one moves the header's
		list.scrollListBy(list.getChildAt(0).getHeight() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_con).getVisibility());
		work2.setSelection(4);
		awaitTitles(list, "婚宴临时传菜员");
		assertEquals("餐饮服务\n", shown(work1));
		pay1.setSelection(2);
		awaitTitles(list, "咖啡店周末兼职", "周末餐厅服务员");
		assertEquals(Arrays.asList(143, 143, 143), server.received);
		// at the top, the header date: confirm filters by that day, cancel goes back to all dates
		scroll(list, 0);
		click(a, R.id.sp_date);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 17);
		Dialog d = dialog();
		((WheelView) d.findViewById(R.id.picker_wheel1)).setCurrentItem(c.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 10);
		((WheelView) d.findViewById(R.id.picker_wheel2)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) d.findViewById(R.id.picker_wheel3)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		d.findViewById(R.id.picker_sure).performClick();
		awaitTitles(list, "周末餐厅服务员");
		assertEquals(day(17) + "\n" + day(17) + "\n", texts(a, R.id.sp_date, R.id.sp2_date));
		click(a, R.id.sp_date);
		dialog().findViewById(R.id.picker_cancel).performClick();
		awaitTitles(list, "咖啡店周末兼职", "周末餐厅服务员");
		assertEquals("全部日期\n全部日期\n", texts(a, R.id.sp_date, R.id.sp2_date));
		// back to all job types ("" to the stand-in)
		work1.setSelection(0);
		awaitTitles(list, "咖啡店周末兼职", "手机卖场促销", "外卖打包分拣员", "校园App地推调研", "周末餐厅服务员", "超市饮料促销员");
		assertEquals(0, work2.getSelectedItemPosition());
	}

	@Test
	public void loggedOutLibraryStillRefreshesAndLoadsMore() throws Exception {
		RealizeDreamActivity a = open(RealizeDreamActivity.class);
		ListView list = (ListView) a.findViewById(R.id.id_ad_listView);
		awaitTitles(list, 20);
		server.received.clear();
		SwipeRefreshLayout swipe = refresh(a);
		awaitTitles(list, 20);
		assertEquals(Arrays.asList(143), server.received);
		assertFalse(swipe.isRefreshing());
		drag(list, 10);
		awaitTitles(list, 23);
	}

	@Test
	public void leftLibraryStopsItsTimerAndReplies() throws Exception {
		awaitTitles((ListView) open(RealizeDreamActivity.class).findViewById(R.id.id_ad_listView), 20);
		server.received.clear();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<RealizeDreamActivity> left = Robolectric.buildActivity(RealizeDreamActivity.class).create();
		// the screens share one request queue: no new dispatcher threads, only the banner's timer
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t)) {
				assertFalse(t instanceof NetworkDispatcher);
				if (t.getName().startsWith("Timer-"))
					timers.add(t);
			}
		assertEquals(1, timers.size());
		left.destroy();
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
		// the list's reply, asked before leaving, is dropped
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.received.contains(143);
			}
		});
		settle();
		assertNull(((ListView) left.get().findViewById(R.id.id_ad_listView)).getAdapter());
	}

	// ---- job detail and apply

	@Test
	public void applyFromJobDetailShowsInMyWork() throws Exception {
		login(1);
		RealizeDreamActivity library = open(RealizeDreamActivity.class);
		ListView list = (ListView) library.findViewById(R.id.id_ad_listView);
		awaitTitles(list, 20);
		row(list, "商圈客流量统计").findViewById(R.id.id_pm_parent).performClick();
		final WorkInforActivity detail = follow(library, WorkInforActivity.class);
		awaitText(detail, R.id.tv_phone, "13900001011");
		assertEquals("返回\n职位详情\n商圈客流量统计\n100.0/天\n日结\n职位信息\n职位类型\n问卷调研\n招聘人数\n10\n已录用\n5\n工作地点\n"
				+ "杭州市西湖区/杭州市西湖区文三路90号\n工作日期\n" + day(1) + "~" + day(3) + "\n工作时间\n09:00-17:00\n集合地点\n"
				+ "杭州市西湖区文三路90号门口\n集合时间\n无\n福利\n工资日结\n工作要求\n工作内容\n负责商圈客流量统计相关工作，服从现场安排，认真负责，按时到岗。\n"
				+ "性别要求\n不限\n身高要求\n不限\n面试时间\n无\n面试地点\n无\n联系方式\n公司名称\n杭州星梦文化传媒有限公司\n联系人\n王经理\n联系电话\n"
				+ "13900001011\n查看公司\n我要报名\n", shown(detail));
		click(detail, R.id.enterfor);
		Dialog dates = dialog();
		pickDay(dates, 1);
		pickDay(dates, 2);
		server.received.clear();
		dates.findViewById(R.id.sure).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(Arrays.asList(114, 132), server.received);
		assertEquals("报名成功，请等待商家审核", toast());
		assertEquals(Arrays.asList(day(1), day(2)), appliedDays(21, 0));
		JsonObject notice = lastMessage();
		assertEquals("报名通知", notice.get("msg_title").getAsString());
		assertEquals("学生张晓梦报名了您发布的职位“商圈客流量统计”，请及时处理。", notice.get("msg_content").getAsString());
		assertEquals(101, notice.get("msg_receiver").getAsInt());
		assertEquals("13900001011", notice.get("msg_phone").getAsString());
		WorkActivity work = open(WorkActivity.class);
		final PullToRefreshListView applied = (PullToRefreshListView) work.findViewById(R.id.lv_work);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(applied.getRefreshableView(), R.id.tv_work_jop).contains("商圈客流量统计");
			}
		});
	}

	@Test
	public void dateGridAndApplyRules() throws Exception {
		login(1);
		// job 3: the two days already applied for are taken; picking nothing sends nothing
		WorkInforActivity detail = openJob(3);
		click(detail, R.id.enterfor);
		Dialog dates = dialog();
		assertEquals("#8E8E93", color(cell(dates, day(2))));
		pickDay(dates, 2);
		pickDay(dates, 3);
		assertEquals("#8E8E93", color(cell(dates, day(3))));
		server.received.clear();
		dates.findViewById(R.id.sure).performClick();
		settle();
		assertFalse(dates.isShowing());
		assertTrue(server.received.isEmpty());
		// job 23 is over: its days are past (grey) and cannot be picked
		detail = openJob(23);
		click(detail, R.id.enterfor);
		dates = dialog();
		assertEquals("#8E8E93", color(cell(dates, day(-19))));
		pickDay(dates, -19);
		server.received.clear();
		dates.findViewById(R.id.sure).performClick();
		settle();
		assertTrue(server.received.isEmpty());
		// job 22 stopped hiring: the stand-in answers -3 and the apply button goes
		detail = openJob(22);
		click(detail, R.id.enterfor);
		dates = dialog();
		pickDay(dates, 1);
		server.received.clear();
		dates.findViewById(R.id.sure).performClick();
		awaitToast("该职位已停止招聘");
		assertEquals(View.GONE, detail.findViewById(R.id.enterfor).getVisibility());
		assertEquals(Arrays.asList(114), server.received);
		// without a name the student is sent to the basic information first
		app().setCenter(reply("{\"Command\":136,\"UserId\":1}").put("stuName", "").toString());
		detail = openJob(1);
		server.received.clear();
		click(detail, R.id.enterfor);
		assertEquals("请先完成基本资料哦", toast());
		assertEquals(InformationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.received.isEmpty());
	}

	@Test
	@Config(qualifiers = "h320dp")
	public void dateGridScrolledKeepsTheTappedDay() throws Exception {
		login(1);
		WorkInforActivity detail = openJob(19);
		click(detail, R.id.enterfor);
		Dialog dates = dialog();
		GridView grid = (GridView) dates.findViewById(R.id.gridview);
		scroll(grid, grid.getCount() - 1);
		assertTrue(grid.getFirstVisiblePosition() > 0);
		View last = (View) cell(dates, day(40)).getParent();
		int position = grid.getFirstVisiblePosition() + grid.indexOfChild(last);
		grid.performItemClick(last, position, position);
		// rebound onto another day's recycled cell, as scrolling does, it still shows picked
		TextView rebound = (TextView) grid.getAdapter().getView(position, grid.getChildAt(0), grid).findViewById(R.id.week);
		assertEquals(String.valueOf(Integer.parseInt(day(40).substring(8))), rebound.getText().toString());
		assertEquals(0xFFFF9933, ((ColorDrawable) rebound.getBackground()).getColor());
		dates.findViewById(R.id.sure).performClick();
		awaitToast("报名成功，请等待商家审核");
		assertEquals(Arrays.asList(day(40)), appliedDays(19, 0));
	}

	@Test
	public void loggedOutApplyLogsInAndReloadsDetail() throws Exception {
		WorkInforActivity detail = openJob(2);
		assertEquals("登陆后可查看", text(detail, R.id.tv_phone));
		assertEquals(day(1) + " 14:00", text(detail, R.id.tv_workmeet));
		assertEquals("女\n160\n", texts(detail, R.id.tv_worksex, R.id.tv_workheight));
		assertEquals("包工作餐\n交通补贴\n", shown(detail.findViewById(R.id.llayout_worldwalf)));
		click(detail, R.id.btn_company);
		assertEquals(LandActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		click(detail, R.id.enterfor);
		Intent login = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals(1, login.getIntExtra("dream_lands", 0));
		assertEquals(100, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
		final LandActivity land = follow(detail, LandActivity.class);
		login(land, "13800000001", "123456");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return land.isFinishing();
			}
		});
		assertEquals(200, shadowOf(land).getResultCode());
		shadowOf(detail).receiveResult(login, 200, null);
		awaitText(detail, R.id.tv_phone, "13900001012");
		assertEquals("包工作餐\n交通补贴\n", shown(detail.findViewById(R.id.llayout_worldwalf)));
		// logged in, the company button opens the company
		click(detail, R.id.btn_company);
		Intent company = shadowOf(detail).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(101, company.getIntExtra("ID", -1));
	}

	// ---- company, follow, favourites

	@Test
	public void followCompanyThenUnfollowInFavourites() throws Exception {
		login(1);
		WorkInforActivity detail = openJob(3);
		click(detail, R.id.btn_company);
		CompanyActivity company = follow(detail, CompanyActivity.class);
		awaitText(company, R.id.tv_companyname, "上海乐购商贸有限公司");
		assertEquals("4分\n关注\n李主管\n上海市徐汇区漕溪北路18号\n6\n51\n", texts(company, R.id.tv_grade, R.id.tv_attention, R.id.tv_name,
				R.id.tv_address, R.id.tv_worknumber, R.id.tv_personnumber));
		assertEquals(View.VISIBLE, company.findViewById(R.id.img_v).getVisibility());
		ListView jobs = (ListView) company.findViewById(R.id.lv_listview);
		assertEquals(Arrays.asList("手机卖场促销", "校园App地推调研", "化妆品专柜促销", "商场顾客问卷调研", "超市饮料促销员", "新店开业派单"),
				texts(jobs, R.id.tv_work_jop));
		server.received.clear();
		click(company, R.id.tv_attention);
		awaitToast("关注成功");
		assertEquals("已关注", text(company, R.id.tv_attention));
		assertEquals(Arrays.asList(146), server.received);
		assertEquals(Arrays.asList(101, 102), favourites(1));
		// in 我的收藏, after a pull past the last page, 取消 removes the row
		FavoriteCompanyActivity favs = open(FavoriteCompanyActivity.class);
		final ListView rows = ((PullToRefreshListView) favs.findViewById(R.id.id_ad_listView)).getRefreshableView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(rows, R.id.tv_companyname).size() == 2;
			}
		});
		assertEquals(Arrays.asList("上海乐购商贸有限公司", "杭州星梦文化传媒有限公司"), texts(rows, R.id.tv_companyname));
		pull((PullToRefreshListView) favs.findViewById(R.id.id_ad_listView), false);
		awaitToast("已无更多操作记录");
		row(rows, "上海乐购商贸有限公司").findViewById(R.id.btn_nice).performClick();
		server.received.clear();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(rows, R.id.tv_companyname).equals(Arrays.asList("杭州星梦文化传媒有限公司"));
			}
		});
		assertEquals(Arrays.asList(147, 148), server.received);
		assertEquals(Arrays.asList(101), favourites(1));
		// a row opens its company
		row(rows, "杭州星梦文化传媒有限公司").findViewById(R.id.llayout_parent).performClick();
		assertEquals(101, shadowOf(favs).getNextStartedActivity().getIntExtra("ID", -1));
	}

	@Test
	public void companyFollowedUnverifiedAndEmptyFavourites() throws Exception {
		login(1);
		// already followed: 已关注 and a tap sends nothing
		CompanyActivity followed = openCompany(101);
		assertEquals("已关注", text(followed, R.id.tv_attention));
		server.received.clear();
		followed.findViewById(R.id.tv_attention).performClick();
		settle();
		assertTrue(server.received.isEmpty());
		// not verified: no badge; a job row opens the job
		CompanyActivity unverified = openCompany(103);
		assertEquals(View.GONE, unverified.findViewById(R.id.img_v).getVisibility());
		ListView jobs = (ListView) unverified.findViewById(R.id.lv_listview);
		row(jobs, "高中物理家教").findViewById(R.id.id_pm_parent).performClick();
		assertEquals(19, shadowOf(unverified).getNextStartedActivity().getIntExtra("id", -1));
		// a student with no favourites sees the empty text
		app().setUseId(2);
		final FavoriteCompanyActivity favs = open(FavoriteCompanyActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return favs.findViewById(R.id.tv_nomol).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(texts(((PullToRefreshListView) favs.findViewById(R.id.id_ad_listView)).getRefreshableView(), R.id.tv_companyname).isEmpty());
	}

	@Test
	public void favouritesLoadMoreOfflineEndsAndRetriesThePage() throws Exception {
		synchronized (server) {
			for (int i = 0; i < 10; i++)
				server.table("favourites").add(new JsonParser().parse("{\"s_userId\":1,\"c_userId\":103}"));
		}
		app().setUseId(1);
		PullToRefreshListView ptr = (PullToRefreshListView) open(FavoriteCompanyActivity.class).findViewById(R.id.id_ad_listView);
		final ListView rows = ptr.getRefreshableView();
		awaitRows(rows, R.id.tv_companyname, 10);
		pullOffline(ptr, false);
		pull(ptr, false);
		awaitRows(rows, R.id.tv_companyname, 11);
	}

	// ---- helpers

	WorkInforActivity openJob(int id) {
		return openWith(WorkInforActivity.class, "id", id, R.id.tv_companyname);
	}

	CompanyActivity openCompany(int id) {
		return openWith(CompanyActivity.class, "ID", id, R.id.tv_companyname);
	}

	/** Opens the screen with that id extra and waits for its reply to fill the view. */
	<T extends Activity> T openWith(Class<T> type, String key, int id, final int filled) {
		final T a = open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, id));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, filled).length() > 0;
			}
		});
		return a;
	}

	/** The texts of these views, one a line. */
	static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(text(a, id)).append('\n');
		return b.toString();
	}

	/** The texts of the views with this id in every row of the list (rows without it left out). */
	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(id) != null)
				texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	static List<String> titles(ListView list) {
		return texts(list, R.id.tv_work_jop);
	}

	/** Waits for the rows, then lets any reply still on its way land, so the list is the final one. */
	static void awaitTitles(final ListView list, final String... expected) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).equals(Arrays.asList(expected));
			}
		});
		settle();
		assertEquals(Arrays.asList(expected), titles(list));
	}

	static void awaitTitles(final ListView list, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() == count;
			}
		});
		settle();
		assertEquals(count, titles(list).size());
	}

	/** Scrolls the list to the row that starts with this text and returns the row on screen. */
	static View row(ListView list, String title) {
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (shown(list.getAdapter().getView(i, null, list)).startsWith(title + "\n"))
				position = i;
		scroll(list, position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags the list towards its end, a screen at a time, as a user's swipes scroll it (the screen in touch mode). */
	static void drag(ListView list, int screens) {
		list.getViewRootImpl().touchModeChanged(true);
		for (int i = 0; i < screens; i++)
			list.scrollListBy(list.getHeight() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void awaitRows(final ListView list, final int id, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list, id).size() == count;
			}
		});
	}

	static void scroll(AbsListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pull-down refresh: the support layout calls its OnRefreshListener when the pull's animation
	 * ends, which Robolectric does not run, so this does what that end does.
	 */
	static SwipeRefreshLayout refresh(Activity a) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swiperefreshlayout);
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		return swipe;
	}

	/** The date grid's cell of that day. */
	static TextView cell(Dialog dates, String day) {
		GridView grid = (GridView) dates.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.week);
			if (cell.getText().toString().equals(String.valueOf(Integer.parseInt(day.substring(8)))))
				return cell;
		}
		throw new AssertionError("no cell for " + day);
	}

	/** Taps the cell of the day so many days from today in the date grid. */
	static void pickDay(Dialog dates, int fromToday) {
		GridView grid = (GridView) dates.findViewById(R.id.gridview);
		int position = grid.indexOfChild((View) cell(dates, day(fromToday)).getParent());
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	static String color(TextView cell) {
		return String.format("#%06X", cell.getCurrentTextColor() & 0xFFFFFF);
	}

	static List<JsonObject> stored(String table) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (server) {
			for (JsonElement e : server.table(table))
				rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	static List<String> appliedDays(int jobId, int state) {
		List<String> days = new ArrayList<String>();
		for (JsonObject a : stored("applications"))
			if (a.get("s_userId").getAsInt() == 1 && a.get("jobId").getAsInt() == jobId && a.get("applyState").getAsInt() == state)
				days.add(a.get("jobdate").getAsString());
		return days;
	}

	static JsonObject lastMessage() {
		List<JsonObject> messages = stored("messages");
		return messages.get(messages.size() - 1);
	}

	static List<Integer> favourites(int userId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonObject f : stored("favourites"))
			if (f.get("s_userId").getAsInt() == userId)
				ids.add(f.get("c_userId").getAsInt());
		return ids;
	}
}
