/*
 * Tests the three-tab my-work pager (applied, hired, refused) and the message list, always as user
 * 1. openWork opens WorkActivity, and tab waits until a given job title appears in that page
 * fragment's list. Row lookup, text lists and application queries come from WorkJobsTest's static
 * helpers. Dialog actions go through confirm, which clicks the positive button and then idles the
 * main looper so the work posted by the click runs before the assertions. Tests change server
 * tables under synchronized (server), either before opening the screen or through setJobState to
 * steer how the server answers later requests.
 */
package com.ixretec.dreamtime;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static com.ixretec.dreamtime.WorkJobsTest.appliedDays;
import static com.ixretec.dreamtime.WorkJobsTest.lastMessage;
import static com.ixretec.dreamtime.WorkJobsTest.row;
import static com.ixretec.dreamtime.WorkJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My work (applied, hired, refused tabs) and messages. */
public class MyWorkTest extends AppTestBase {

	@Test
	public void appliedTabShowsDaysAndCancels() throws Exception {
		WorkActivity work = openWork();
		ListView applied = tab(work, 0, "超市饮料促销员");
		View row = row(applied, "超市饮料促销员");
		// The row's texts one per line: title, state, pay, work period, and the two actions this
		// tab offers.
		assertEquals("超市饮料促销员\n招聘中\n120元/天\n工作时间：" + day(1) + "~" + day(14) + "\n取消报名\n报名详情\n", shown(row));
		row.findViewById(R.id.tv_work_enter).performClick();
		final AtendInforActivity days = follow(work, AtendInforActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The detail screen loads its days asynchronously, so this waits until two day
				// rows are present.
				return texts((ListView) days.findViewById(R.id.listView), R.id.item_time).size() == 2;
			}
		});
		// The detail header formats pay as 120.0/天 with the settlement mode, unlike the row's
		// 120元/天.
		assertEquals("超市饮料促销员\n招聘中\n120.0/天  周结\n工作时间：" + day(1) + "~" + day(14) + "\n",
				texts(days, R.id.tv_joptitle, R.id.tv_jopmstatue, R.id.tv_jopmoney, R.id.tv_jopdate));
		ListView dayList = (ListView) days.findViewById(R.id.listView);
		assertEquals(Arrays.asList(day(2), day(3)), texts(dayList, R.id.item_time));
		assertEquals(Arrays.asList("未录用", "未录用"), texts(dayList, R.id.item_statue));
		row.findViewById(R.id.tv_work_quxiao).performClick();
		// Clearing after the cancel tap but before confirming means the list holds only what the
		// confirmation sends: 115 and then 141, in that order.
		server.received.clear();
		confirm();
		// The tab's empty-view text becomes visible once its list has no rows left.
		final View empty = fragment(work, 0).findViewById(R.id.tv_nomol);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(texts(applied, R.id.tv_work_jop).isEmpty());
		assertEquals(Arrays.asList(115, 141), server.received);
		// The cancelled application leaves no days under appliedDays(3, 0).
		assertTrue(appliedDays(3, 0).isEmpty());
	}

	@Test
	public void hiredTabCallsAndResigns() throws Exception {
		WorkActivity work = openWork();
		// Clicking the second radio button must move the pager to page 1.
		click(work, R.id.id_pm_indeterminate);
		assertEquals(1, ((ViewPager) work.findViewById(R.id.id_pm_viewpager)).getCurrentItem());
		ListView hired = tab(work, 1, "商场顾客问卷调研");
		// The row is used only after the centre data has loaded and a 167 request has arrived,
		// because the resignation below builds its notice from that template.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app().getCenter() != null && server.received.contains(167);
			}
		});
		settle();
		View row = row(hired, "商场顾客问卷调研");
		assertEquals("商场顾客问卷调研\n招聘中\n100元/天\n工作时间：" + day(2) + "~" + day(4) + "\n录用详情\n辞职\n联系企业\n", shown(row));
		row.findViewById(R.id.tv_work_enter).performClick();
		Intent days = shadowOf(work).getNextStartedActivity();
		// The defaults of -9 make a missing extra fail: the details screen is opened with
		// applyState 1 and jopId 6.
		assertEquals(1, days.getIntExtra("applyState", -9));
		assertEquals(6, days.getIntExtra("jopId", -9));
		// the call dialog dials the job's phone
		row.findViewById(R.id.tv_work_contacts).performClick();
		assertEquals("拨打该号码：\n  13900001026", message());
		confirm();
		Intent call = shadowOf(work).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001026", call.getDataString());
		// a refused resignation shows the reason and closes the progress dialog
		setJobState(6, 2);
		row.findViewById(R.id.tv_work_quit).performClick();
		confirm();
		awaitToast("没有可以辞去的工作");
		assertFalse(dialog().isShowing());
		setJobState(6, 1);
		// resigning: 117, the notice from template 167, then the row leaves the tab
		row.findViewById(R.id.tv_work_quit).performClick();
		assertEquals("辞职过后，无法再次报名该职位，确定辞职？", message());
		server.received.clear();
		confirm();
		awaitToast("辞职成功");
		final View empty = fragment(work, 1).findViewById(R.id.tv_nomol);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// containsAll rather than an exact list, because the order of these requests is not fixed.
		assertTrue(server.received.containsAll(Arrays.asList(117, 132, 141)));
		// The resigned job's days, day(2) and day(3), now come back from appliedDays(6, 3).
		assertEquals(Arrays.asList(day(2), day(3)), appliedDays(6, 3));
		JsonObject notice = lastMessage();
		assertEquals("辞职通知", notice.get("msg_title").getAsString());
		assertEquals("学生张晓梦已辞去职位“商场顾客问卷调研”。", notice.get("msg_content").getAsString());
		// The notice goes to user 102 at the job's phone, the same company user that owns the
		// applications added in the paging test.
		assertEquals(102, notice.get("msg_receiver").getAsInt());
		assertEquals("13900001026", notice.get("msg_phone").getAsString());
		// it now shows as 已辞职 on the refused tab, with no actions left
		click(work, R.id.id_pm_unsanctioned);
		ListView refused = tab(work, 2, "商场顾客问卷调研");
		// On the refused tab the row reads 已辞职 and keeps only the details action.
		assertEquals("商场顾客问卷调研\n已辞职\n100元/天\n工作时间：" + day(2) + "~" + day(4) + "\n报名详情\n",
				shown(row(refused, "商场顾客问卷调研")));
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void appliedTabReloadsFromPageOneAfterPagingAndCancelling() throws Exception {
		// Adds applications for jobs 10 to 20 (ids 110 to 120), all still applied; with the one
		// seeded application that makes 12 rows, 10 on page one and 2 on page two.
		synchronized (server) {
			for (int job = 10; job <= 20; job++)
				server.table("applications").add(new JsonParser().parse("{\"id\":" + (100 + job) + ",\"s_userId\":1,\"jobId\":" + job
						+ ",\"c_userId\":102,\"jobdate\":\"" + day(5) + "\",\"applyState\":0,\"signinState\":0}"));
		}
		WorkActivity work = openWork();
		PullToRefreshListView ptr = (PullToRefreshListView) fragment(work, 0).findViewById(R.id.lv_work);
		ListView applied = ptr.getRefreshableView();
		awaitJobs(applied, 10);
		pull(ptr, false);
		awaitJobs(applied, 12);
		// back on the tab after another one: page 1 again, each job once
		click(work, R.id.id_pm_indeterminate);
		click(work, R.id.id_pm_now);
		awaitJobs(applied, 10);
		// a cancel after paging reloads page 1 without the cancelled job
		pull(ptr, false);
		awaitJobs(applied, 12);
		// Index 11 is the last row, the second of page two; cancelling it reloads page one, so 11
		// jobs remain but only 10 are shown.
		String oldest = texts(applied, R.id.tv_work_jop).get(11);
		row(applied, oldest).findViewById(R.id.tv_work_quxiao).performClick();
		confirm();
		awaitJobs(applied, 10);
		assertFalse(texts(applied, R.id.tv_work_jop).contains(oldest));
	}

	@Test
	public void refusedTabAndSwipesKeepTabsInStep() throws Exception {
		WorkActivity work = openWork();
		ViewPager pager = (ViewPager) work.findViewById(R.id.id_pm_viewpager);
		// Page 0 starts selected; setCurrentItem followed by an idle stands in for a swipe and
		// must move the radio check and the underline together.
		assertTabs(work, 0);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTabs(work, 2);
		ListView refused = tab(work, 2, "年会活动礼仪");
		View row = row(refused, "年会活动礼仪");
		// A past job: its dates lie 20 and 19 days back, and the details screen reports 已结束 rather
		// than the row's 已拒绝.
		assertEquals("年会活动礼仪\n已拒绝\n220元/天\n工作时间：" + day(-20) + "~" + day(-19) + "\n报名详情\n", shown(row));
		row.findViewById(R.id.tv_work_enter).performClick();
		final AtendInforActivity days = follow(work, AtendInforActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(days, R.id.tv_jopmstatue).equals("已结束");
			}
		});
		assertEquals(Arrays.asList(day(-20)), texts((ListView) days.findViewById(R.id.listView), R.id.item_time));
		// the row opens the job without its apply button
		row.findViewById(R.id.id_pm_parent).performClick();
		WorkInforActivity job = follow(work, WorkInforActivity.class);
		assertEquals(View.GONE, job.findViewById(R.id.enterfor).getVisibility());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTabs(work, 1);
		// The radio click must move the pager back to 0 as well as update the tab marks.
		click(work, R.id.id_pm_now);
		assertEquals(0, pager.getCurrentItem());
		assertTabs(work, 0);
	}

	@Test
	public void messagesFromNewsIconPageBothWays() throws Exception {
		// Adds messages 3 to 13 for user 1; with the two seeded messages that gives 13, so page
		// one shows the 10 newest, from 通知13 down, and page two the last 3.
		synchronized (server) {
			for (int i = 3; i <= 13; i++)
				server.table("messages").add(new JsonParser().parse("{\"id\":" + i + ",\"msg_title\":\"通知" + i
						+ "\",\"msg_content\":\"\",\"msg_receiver\":1,\"msg_type\":\"通知消息\",\"publish_time\":\"\"}"));
		}
		WorkActivity work = openWork();
		click(work, R.id.flay_right);
		MessageActivity messages = follow(work, MessageActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) messages.findViewById(R.id.id_ad_listView);
		ListView list = ptr.getRefreshableView();
		awaitTitles(list, 10);
		assertEquals("通知13", texts(list, R.id.id_newsitem_title).get(0));
		server.received.clear();
		pull(ptr, false);
		awaitTitles(list, 13);
		assertEquals(Arrays.asList("通知3", "录用通知", "人才邀约"), texts(list, R.id.id_newsitem_title).subList(10, 13));
		assertEquals("杭州星梦文化传媒有限公司邀请你参加“车展活动礼仪”兼职，期待你的报名。", texts(list, R.id.id_newsitem_content).get(12));
		pull(ptr, false);
		awaitToast("已无更多操作记录");
		pull(ptr, true);
		awaitTitles(list, 10);
		assertEquals("已是最新数据", toast());
		pull(ptr, false);
		awaitTitles(list, 13);
		// After the clear, four list requests went out, one for each pull: the page-two load, the
		// empty pull-up, the pull-down and the reload of page two.
		assertEquals(Arrays.asList(133, 133, 133, 133), server.received);
		// An offline pull-down runs last, after the request list has been checked.
		pullOffline(ptr, true);
	}

	// ---- helpers

	private WorkActivity openWork() {
		app().setUseId(1);
		return open(WorkActivity.class);
	}

	private static View fragment(WorkActivity work, int page) {
		ViewPager pager = (ViewPager) work.findViewById(R.id.id_pm_viewpager);
		// Gets the view of the fragment the pager adapter returns for the page; callers use it
		// only for pages that have been shown, so the view exists.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
	}

	/** The list of the tab, once it shows the job. */
	private static ListView tab(WorkActivity work, int page, final String title) {
		// Waits until the tab's list shows the title, because each page loads its jobs
		// asynchronously.
		final ListView list = ((PullToRefreshListView) fragment(work, page).findViewById(R.id.lv_work)).getRefreshableView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list, R.id.tv_work_jop).contains(title);
			}
		});
		return list;
	}

	private static void awaitTitles(final ListView list, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list, R.id.id_newsitem_title).size() == count;
			}
		});
	}

	/** Waits for the tab's rows as the job library does, then checks each job shows once. */
	private static void awaitJobs(ListView list, int count) {
		// A duplicate job would make the set smaller than count, so this also proves each job
		// appears once.
		WorkJobsTest.awaitTitles(list, count);
		assertEquals(count, new HashSet<String>(texts(list, R.id.tv_work_jop)).size());
	}

	/**
	 * Rewrites applyState on every application of the job while holding the server lock, so later
	 * responses use the new state.
	 */
	private void setJobState(int jobId, int state) {
		synchronized (server) {
			for (JsonElement a : server.table("applications"))
				if (a.getAsJsonObject().get("jobId").getAsInt() == jobId)
					a.getAsJsonObject().addProperty("applyState", state);
		}
	}

	private static void assertTabs(WorkActivity work, int selected) {
		// The two arrays are indexed by page; exactly the selected page must have a checked button
		// and a selected underline.
		int[] buttons = { R.id.id_pm_now, R.id.id_pm_indeterminate, R.id.id_pm_unsanctioned };
		int[] lines = { R.id.tv_line1, R.id.tv_line2, R.id.tv_line3 };
		for (int i = 0; i < 3; i++) {
			assertEquals(i == selected, ((RadioButton) work.findViewById(buttons[i])).isChecked());
			assertEquals(i == selected, work.findViewById(lines[i]).isSelected());
		}
	}

	private static String message() {
		// Reads the message text of the dialog that is currently open.
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
