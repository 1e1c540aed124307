/*
 * Pins the rules of StaticTool and DreamDate with fixed examples: validators for mobile, account,
 * ID and card numbers and Chinese names, text-empty checks, date reformatting, DreamDate's
 * activity stack, stored user id and center. A last test builds a PullListview of 30 rows and
 * drags it to check which load callbacks fire. The page helper opens a WebServiceActivity on the
 * bundled about page for the stack test.
 */
package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.ixretec.dreamtime.activity.WebServiceActivity;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.view.PullListview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules of tool.StaticTool and tool.DreamDate the account jobs rest on. */
public class ToolRulesTest extends AppTestBase {

	@Test
	public void validatorsAcceptAndRefuse() {
		// The cases fix mobile numbers at 11 digits with a leading 1; 10 or 12 digits, a leading
		// 2, a letter or an empty string fail.
		for (String ok : new String[] { "13800000001", "19912345678" })
			assertTrue(ok, StaticTool.isMobileNumber(ok));
		for (String bad : new String[] { "1380000000", "138000000012", "23800000001", "1380000000a", "" })
			assertFalse(bad, StaticTool.isMobileNumber(bad));
		// An account passes as a mobile number or as an email with a dotted domain; a bare name, a
		// domain without a dot, a missing local part and a 10-digit number fail.
		for (String ok : new String[] { "13800000001", "zhang.xm@example.com", "a_b+c@mail.qq.com" })
			assertTrue(ok, StaticTool.isAlipayNumber(ok));
		for (String bad : new String[] { "zhangxm", "a@b", "@mail.com", "1380000000" })
			assertFalse(bad, StaticTool.isAlipayNumber(bad));
		// ID numbers pass at 18 characters ending in a digit or X in either case, or at 15 digits;
		// 17, 19 and 16 characters and a final Y fail.
		for (String ok : new String[] { "330106199805120028", "33010619980512002X", "33010619980512002x", "330106980512002" })
			assertTrue(ok, StaticTool.isIdNumber(ok));
		for (String bad : new String[] { "33010619980512002", "3301061998051200281", "33010619980512002Y", "3301069805120021" })
			assertFalse(bad, StaticTool.isIdNumber(bad));
		// 4111111111111111 passes and 4111111111111112 fails at the same length, so the last digit
		// is checked; 16, 17 and 19 digits pass while 15, 20 and a letter fail.
		for (String ok : new String[] { "4111111111111111", "6222020200112233446", "79927398713000000" })
			assertTrue(ok, StaticTool.checkBankCard(ok));
		for (String bad : new String[] { "4111111111111112", "6222020200112233440", "411111111111111", "41111111111111111111", "411111111111111a" })
			assertFalse(bad, StaticTool.checkBankCard(bad));
		// Names need at least two Chinese characters and nothing else; one character, Latin
		// letters, a mixed letter and a space all fail.
		for (String ok : new String[] { "张晓梦", "李新" })
			assertTrue(ok, StaticTool.checkNameChese(ok));
		for (String bad : new String[] { "张", "Zhang", "张a", "张 三", "" })
			assertFalse(bad, StaticTool.checkNameChese(bad));
	}

	@Test
	public void textCheckersAreTrueWhenThereIsText() {
		assertTrue(StaticTool.isTextNotEmpty("a"));
		assertFalse(StaticTool.isTextNotEmpty(""));
		// Null and empty both count as no text, and an EditText counts as filled only once it
		// holds text.
		assertFalse(StaticTool.isTextNotEmpty(null));
		EditText edit = new EditText(app());
		assertFalse(StaticTool.isEditTextNotEmpty(edit));
		edit.setText("123456");
		assertTrue(StaticTool.isEditTextNotEmpty(edit));
	}

	@Test
	public void formattoDataReadsServerDatesIntoThePattern() throws ParseException {
		// Dash and slash dates, with or without a time, both parse; the default output is
		// yyyy-MM-dd, and a slash date printed with a time pattern gets 00:00.
		assertEquals("2016-06-01", StaticTool.formattoData("2016-06-01 10:05:09"));
		assertEquals("2016-06-01", StaticTool.formattoData("2016/6/1"));
		assertEquals("06-01 10:05", StaticTool.formattoData("MM-dd HH:mm", "2016-06-01 10:05:09"));
		assertEquals("2016-06-01 00:00", StaticTool.formattoData("yyyy-MM-dd HH:mm", "2016/6/1"));
		// substring(5) of 2016-06-01 keeps 06-01.
		assertEquals("06-01", StaticTool.formattoData("yyyy-MM-dd", "2016-06-01 10:05:09").substring(5));
		// Each unparseable input must throw ParseException rather than return a value.
		for (String bad : new String[] { "", "明天", "2016年6月1日" }) {
			try {
				StaticTool.formattoData(bad);
				fail(bad);
			} catch (ParseException e) {
				// refused
			}
		}
	}

	@Test
	public void finishActivityClosesTheTopmostLiveScreenAndAppExitClosesAll() {
		WebServiceActivity first = page();
		WebServiceActivity second = page();
		// Back finishes the top page; finishActivity then has to close the first page, so it acts
		// on the topmost page still alive rather than one already finishing.
		second.onBackPressed();
		assertTrue(second.isFinishing());
		app().finishActivity();
		assertTrue(first.isFinishing());

		WebServiceActivity a = page();
		WebServiceActivity b = page();
		WebServiceActivity c = page();
		app().AppExit();
		assertTrue(a.isFinishing() && b.isFinishing() && c.isFinishing());
	}

	@Test
	public void userIdIsKeptInPrefsAndAnEmptyCenterIsNone() {
		// -1 means no user; a second DreamDate attached through the hidden attach method to the
		// same base context reads 7, so the id lives in shared preferences, and its write of -1 is
		// seen by app() too.
		assertEquals(-1, app().getUseId());
		app().setUseId(7);
		DreamDate fresh = new DreamDate();
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
		assertEquals(7, fresh.getUseId());
		fresh.setUseId(-1);
		assertEquals(-1, app().getUseId());

		// setCenter parses JSON into an object exposing phone and status; an empty string gives
		// null.
		app().setCenter("{\"Result\":1,\"phone\":\"13800000001\",\"stuName\":\"张晓梦\",\"status\":2}");
		assertEquals("13800000001", app().getCenter().getPhone());
		assertEquals(2, app().getCenter().getStatus());
		app().setCenter("");
		assertNull(app().getCenter());
	}

	@Test
	public void pullListviewShowsItsFooterAndATouchAtTheTopArmsNoLaterLoad() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PullListview list = new PullListview(screen);
		final List<String> loads = new ArrayList<String>();
		list.setInterface(new PullListview.IReflashListener() {
			public void onReflash(boolean top, boolean buttom) {
				loads.add(top + "|" + buttom);
			}

			public void setTitleVivilble(boolean vivilble) {
			}
		});
		list.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")));
		screen.setContentView(list);
		// Idling the main looper lets layout and posted work finish before the first drag.
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 250, 10);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 250, -200);
		// Only one load, false|true, may be recorded: the touch at the top must trigger nothing,
		// neither then nor later when the list is dragged from its last row.
		assertEquals("[false|true]", loads.toString());
		assertNotNull(find(list, "正在刷新······"));
	}

	private WebServiceActivity page() {
		// Each page is a fully set-up WebServiceActivity on the bundled about page, so pages stack
		// up as separate live activities.
		Intent intent = new Intent(app(), WebServiceActivity.class).putExtra("http", "file:///android_asset/about_us.html")
				.putExtra("dialog", 20);
		return Robolectric.buildActivity(WebServiceActivity.class, intent).setup().get();
	}
}
