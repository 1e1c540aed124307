/*
 * Robolectric tests drive the dream wall screen against the server object's in-memory tables,
 * mostly as logged-in user 1. Each test opens the activity and polls with await until the list
 * adapter holds an expected number of dreams. It then checks the ranking, the separate mine block,
 * like toggling, paging, local and submitted search, and a like made while logged out that goes
 * through login. contents reads the adapter, so rows beyond the screen count. onScreen and row
 * read only the children the list has laid out, which the h1600dp qualifier keeps tall. Tests that
 * add dreams do so inside synchronized (server) before or between screen actions.
 */
package com.ixretec.dreamtime;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.DreamWallActivity;
import com.ixretec.dreamtime.activity.LandActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dream wall (155 paging, search, live filter, my dream block, likes 156/157, login). */
@Config(qualifiers = "w360dp-h1600dp")
public class DreamWallTest extends AppTestBase {

	/**
	 * The seven seeded dreams in the order the wall ranks them; the search test also expects this
	 * order at the top when a query matches every dream.
	 */
	private static final List<String> RANKING = Arrays.asList("自己赚学费", "暑假去西藏旅行", "给妈妈买一部新手机",
			"买一台学习用的笔记本电脑", "毕业旅行去云南", "攒钱考雅思", "买一把吉他");

	@Test
	public void wallRanksDreamsAndLikesCount() {
		// Logging in as user 1 makes the mine block appear; the logged-out test skips this and
		// finds the block GONE.
		app().setUseId(1);
		final DreamWallActivity wall = open(DreamWallActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contents(wall).size() == 7;
			}
		});
		assertEquals(RANKING, contents(wall));
		// The expected string lists the row's texts one per line in layout order: rank, name, like
		// count, content, progress and amount.
		assertEquals("NO.1\n赵一鸣\n52\n自己赚学费\n完成度：\n100.0%\n梦想金额：\n6000元\n", shown(row(wall, "自己赚学费")));
		View mine = wall.findViewById(R.id.mine);
		assertEquals(View.VISIBLE, mine.getVisibility());
		// The mine block is a separate view outside the list and shows user 1's own dream with its
		// rank, NO.5.
		assertEquals("我的梦想\nNO.5\n张晓梦\n12\n毕业旅行去云南\n完成度：\n36.0%\n梦想金额：\n3500元\n", shown(mine));

		// Liking this dream raises its stored count to 9 and selects the icon.
		like(row(wall, "攒钱考雅思"), "9");
		assertEquals(9, likes(5));
		assertTrue(zan(row(wall, "攒钱考雅思")).isSelected());
		// User 1 has already liked this dream, so the tap works as an unlike: the count reads 35
		// and the icon ends up deselected.
		like(row(wall, "暑假去西藏旅行"), "35");
		assertEquals(35, likes(1));
		assertFalse(zan(row(wall, "暑假去西藏旅行")).isSelected());
		like(mine, "13");
		assertEquals(13, likes(8));
		// Entry 0 comes before the taps, so entries 1 to 3 are the three taps in order: like 156,
		// unlike 157, like 156.
		assertEquals(Arrays.asList(156, 157, 156), server.received.subList(1, 4));
	}

	@Test
	public void wallPagesSearchesAndFilters() {
		// Adds eight copies of dream 7 with ids 100 to 107, owned by user 2 when i is even and
		// user 3 when i is odd, for 15 dreams in all: page one holds 10 and page two the other 5.
		synchronized (server) {
			for (int i = 0; i < 8; i++) {
				JsonObject d = server.row("dreams", "dreamId", 7).deepCopy();
				d.addProperty("dreamId", 100 + i);
				d.addProperty("d_userid", 2 + i % 2);
				d.addProperty("d_content", "加页梦想" + i);
				d.addProperty("d_likeCount", 1);
				server.table("dreams").add(d);
			}
		}
		app().setUseId(1);
		final DreamWallActivity wall = open(DreamWallActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) wall.findViewById(R.id.id_ad_listView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contents(wall).size() == 10;
			}
		});
		assertEquals(View.VISIBLE, wall.findViewById(R.id.mine).getVisibility());
		// A pull-up made offline comes first; the await that follows still expects exactly 15 rows
		// after the real pull-up.
		pullOffline(list, false);
		pull(list, false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contents(wall).size() == 15;
			}
		});
		// Once page two is in, the mine block is hidden; the pull-down reload further on brings it
		// back.
		assertEquals(View.GONE, wall.findViewById(R.id.mine).getVisibility());
		pull(list, false);
		// A third pull-up finds nothing more, and the set check shows that no dream was added
		// twice.
		awaitToast("已无更多操作记录");
		assertEquals(15, new HashSet<String>(contents(wall)).size());

		click(wall, R.id.searchint);
		SearchView search = (SearchView) wall.findViewById(R.id.search);
		// setQuery without submit filters the loaded rows locally; 13800000003 is user 3's phone,
		// so dream 1 and the odd-indexed extras remain.
		search.setQuery("13800000003", false);
		assertEquals(Arrays.asList("暑假去西藏旅行", "加页梦想1", "加页梦想3", "加页梦想5", "加页梦想7"), onScreen(wall));
		// A prefix shared by every phone keeps all 15 rows, with the seven ranked dreams first.
		search.setQuery("1380000000", false);
		assertEquals(RANKING, onScreen(wall).subList(0, 7));
		assertEquals(15, new HashSet<String>(contents(wall)).size());
		search.setQuery("", false);

		// A pull-down reloads page one, shows the up-to-date toast and drops the list back to 10
		// rows.
		pull(list, true);
		assertEquals("已是最新数据", toast());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contents(wall).size() == 10;
			}
		});
		assertEquals(View.VISIBLE, wall.findViewById(R.id.mine).getVisibility());
		// A name filter hides the mine block, and clearing the query shows it again.
		search.setQuery("王", false);
		assertEquals(View.GONE, wall.findViewById(R.id.mine).getVisibility());
		search.setQuery("", false);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.mine).getVisibility());
		pull(list, false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contents(wall).size() == 15;
			}
		});

		// Dream 200 is added to the server only after the list has loaded, so only a submitted
		// search can return it.
		synchronized (server) {
			JsonObject d = server.row("dreams", "dreamId", 7).deepCopy();
			d.addProperty("dreamId", 200);
			d.addProperty("d_content", "李明的新梦想");
			d.addProperty("d_likeCount", 3);
			server.table("dreams").add(d);
		}
		// Submitting sends the query to the server and waits for the progress dialog to close; the
		// result holds the six dreams of user 2: the new one, dream 7 and the even-indexed extras.
		search.setQuery("李明", true);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog().isShowing();
			}
		});
		assertEquals(Arrays.asList("李明的新梦想", "买一把吉他", "加页梦想0", "加页梦想2", "加页梦想4", "加页梦想6"), contents(wall));
		assertEquals(View.GONE, wall.findViewById(R.id.mine).getVisibility());
		// Searching by phone on the server returns just the one dream of that user.
		search.setQuery("13800000004", true);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog().isShowing();
			}
		});
		assertEquals(Arrays.asList("给妈妈买一部新手机"), contents(wall));
		// Clearing the query restores the 15 rows loaded before the server searches, without the
		// server-only dream 200 and without duplicates.
		search.setQuery("", false);
		assertEquals(15, contents(wall).size());
		assertEquals(15, new HashSet<String>(contents(wall)).size());
	}

	@Test
	public void likeWhileLoggedOutLogsInAndReloads() {
		// No user id is set here, so the wall loads logged out and hides the mine block.
		final DreamWallActivity wall = open(DreamWallActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return contents(wall).size() == 7;
			}
		});
		assertEquals(View.GONE, wall.findViewById(R.id.mine).getVisibility());
		assertFalse(zan(row(wall, "暑假去西藏旅行")).isSelected());
		// The tap starts LandActivity for a result, with dream_lands 1 in the intent, instead of
		// sending a like.
		zan(row(wall, "暑假去西藏旅行")).performClick();
		Intent login = shadowOf(wall).peekNextStartedActivityForResult().intent;
		assertEquals(1, login.getIntExtra("dream_lands", -1));
		final LandActivity land = follow(wall, LandActivity.class);
		login(land, "13800000001", "123456");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return land.isFinishing();
			}
		});
		assertEquals(200, shadowOf(land).getResultCode());
		// Login finished with result code 200 and no like request had been sent by then.
		assertFalse(server.received.contains(156));

		// Handing the login result back makes the wall reload as user 1; the icon is selected
		// because user 1 already likes this dream in the reloaded data, and the mine block shows
		// the user's name.
		shadowOf(wall).receiveResult(login, 200, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return wall.findViewById(R.id.mine).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(zan(row(wall, "暑假去西藏旅行")).isSelected());
		assertEquals("张晓梦", ((TextView) wall.findViewById(R.id.mine).findViewById(R.id.tv_name)).getText().toString());
	}

	// ---- helpers

	/** The dream contents the list holds, in order (its adapter: rows beyond the screen included). */
	private static List<String> contents(DreamWallActivity wall) {
		// Reads the adapter rather than the laid-out children. Items that are not JSONObjects are
		// skipped, and a null adapter before the first load gives an empty list.
		Adapter adapter = ((PullToRefreshListView) wall.findViewById(R.id.id_ad_listView)).getRefreshableView().getAdapter();
		List<String> contents = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof JSONObject)
				contents.add(((JSONObject) adapter.getItem(i)).optString("d_content"));
		return contents;
	}

	/** The dream contents of the rows the list view lays out, once it has taken its adapter's changes. */
	private static List<String> onScreen(DreamWallActivity wall) {
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.id_ad_listView)).getRefreshableView();
		// settle runs pending work first; the count check ensures the ListView has taken the
		// adapter's latest changes before its children are read.
		settle();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_dreamcontent);
			if (text != null)
				contents.add(text.getText().toString());
		}
		return contents;
	}

	/**
	 * Searches only laid-out children, so a row scrolled off screen or filtered out fails with an
	 * AssertionError naming the content.
	 */
	private static View row(DreamWallActivity wall, String content) {
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.id_ad_listView)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_dreamcontent);
			if (text != null && content.equals(text.getText().toString()))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + content);
	}

	private static View zan(View row) {
		return row.findViewById(R.id.image_zan);
	}

	/** Taps the row's like icon and waits for the count the stand-in answers. */
	private static void like(final View row, final String count) {
		// The wait needs both the new count text and a clickable icon, so the next tap starts only
		// after this like has finished.
		zan(row).performClick();
		final TextView number = (TextView) row.findViewById(R.id.tv_zannumber);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(number.getText().toString()) && zan(row).isClickable();
			}
		});
	}

	private int likes(int dreamId) {
		// Reads d_likeCount from the server table directly, so it checks the stored count rather
		// than the screen.
		return server.row("dreams", "dreamId", dreamId).get("d_likeCount").getAsInt();
	}
}
