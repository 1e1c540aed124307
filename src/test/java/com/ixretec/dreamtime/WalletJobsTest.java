/*
 * Robolectric tests of the wallet screens against the server's JSON tables: balance and entry
 * list, the detail tabs, adding and editing both account types, withdrawal with good and bad
 * input, opening red packets and copying the invite code. Each test logs in as a seeded user whose
 * data it relies on, such as user 1 at 128.50 and user 3 at 46.00. Screens fill only after server
 * answers, so the tests poll with await and its variants, and read or change server rows only
 * while holding the server lock. The helpers at the end render lists as text, tap entries until a
 * screen opens and drive dialogs; alert and positive are also used by SettingJobsTest.
 */
package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.AlipayActivity;
import com.ixretec.dreamtime.activity.AttestationActivity;
import com.ixretec.dreamtime.activity.DetailActivity;
import com.ixretec.dreamtime.activity.PresentActivity;
import com.ixretec.dreamtime.activity.RedPacketActivity;
import com.ixretec.dreamtime.activity.SetPaypwdActivity;
import com.ixretec.dreamtime.activity.WalletActivity;
import com.ixretec.dreamtime.activity.WithdrawActivity;
import com.ixretec.dreamtime.activity.YinlianActivity;
import com.ixretec.dreamtime.fragment.DetailFragment;
import com.ixretec.dreamtime.view.CheckPayPwdDialog;
import com.ixretec.dreamtime.view.OpenPacketDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, details, accounts, withdraw, red packets and invite code. */
public class WalletJobsTest extends AppTestBase {

	// ---------------------------------------------------------------- wallet

	@Test
	@Config(qualifiers = "h640dp")
	public void walletShowsBalanceEntriesAndDetails() throws Exception {
		login(1);
		final WalletActivity wallet = open(WalletActivity.class);
		awaitText(wallet, R.id.id_aw_balance, "128.50元");
		ListView entries = (ListView) wallet.findViewById(R.id.lv_listview);
		// Each row's text ends with '|'; the entry order is details, bank card, account, withdraw,
		// which is why enter is given position 1 for YinlianActivity, 2 for AlipayActivity and 3
		// for WithdrawActivity.
		assertEquals("账户明细\n>\n|银行卡\n>\n|支付宝\n>\n|提现\n>\n|", rows(entries));

		entries.performItemClick(null, 0, 0);
		DetailActivity detail = follow(wallet, DetailActivity.class);
		// Tab 0 lists all four records; tab 1 drops the withdrawal and holds three, and tab 2
		// holds only the withdrawal with its 成功 state.
		String all = awaitRows(detail, 0, 4);
		assertTrue(all, all.startsWith("红包收入\n + 13.5元\n邀请红包\n"));
		assertTrue(all, all.contains("余额提现\n - 50.0元\n提现到支付宝\n"));
		assertTrue(all, all.contains("工资收入\n + 160.0元\n地铁口传单派发\n"));
		click(detail, R.id.id_pm_indeterminate);
		String income = awaitRows(detail, 1, 3);
		assertFalse(income, income.contains("余额提现"));
		click(detail, R.id.id_pm_unsanctioned);
		String expense = awaitRows(detail, 2, 1);
		assertTrue(expense, expense.startsWith("余额提现\n - 50.0元\n提现到支付宝\n"));
		assertTrue(expense, expense.endsWith("状态：\n成功\n|"));
		for (Fragment f : detail.getSupportFragmentManager().getFragments())
			if (((DetailFragment) f).getDisplayType() == -1)
				pullOffline(((DetailFragment) f).listView, true);
	}

	@Test
	public void alipayAccountIsCheckedAddedShownMaskedAndEdited() throws Exception {
		login(3);
		WalletActivity wallet;
		synchronized (server) {
			// the stand-in holding its answers: the accounts (159) have not answered yet
			wallet = open(WalletActivity.class);
			((ListView) wallet.findViewById(R.id.lv_listview)).performItemClick(null, 2, 2);
			assertEquals("正在请求确认账户数据，该操作稍后再试", toast());
			assertEquals(null, shadowOf(wallet).peekNextStartedActivity());
		}
		// Once the lock is released the accounts answer arrives and the balance shows user 3's
		// 46.00元.
		assertEquals("46.00元", text(wallet, R.id.id_aw_balance));
		AlipayActivity alipay = enter(wallet, 2, AlipayActivity.class);
		type(alipay, R.id.textView_name, "王小雨");
		type(alipay, R.id.textView_account, "139000");
		click(alipay, R.id.button1);
		// The account number is checked before the name: a short number is refused first, then an
		// empty name, and the server has still not received 158 after either refusal.
		assertEquals("输入账户号不规则", toast());
		type(alipay, R.id.textView_account, "13900000003");
		type(alipay, R.id.textView_name, "");
		click(alipay, R.id.button1);
		assertEquals("输入真实姓名", toast());
		assertFalse(server.received.contains(158));
		type(alipay, R.id.textView_name, "王小雨");
		click(alipay, R.id.button1);
		awaitToast("账户保存成功");
		// On success the screen sets result code 150 and finishes.
		assertEquals(150, shadowOf(alipay).getResultCode());
		assertTrue(alipay.isFinishing());

		alipay = enter(open(WalletActivity.class), 2, AlipayActivity.class);
		// The saved account comes back masked as its first three and last three characters around
		// six stars, 13900000003 giving 139******003, with the field disabled and the save button
		// hidden.
		assertEquals("139******003", text(alipay, R.id.textView_account));
		assertEquals("王小雨", text(alipay, R.id.textView_name));
		assertFalse(alipay.findViewById(R.id.textView_account).isEnabled());
		assertEquals(View.GONE, alipay.findViewById(R.id.button1).getVisibility());
		// The title bar's right control switches to edit mode: the full number returns and the
		// button reads 确认修改.
		click(alipay, R.id.id_base_right);
		assertEquals("确认修改", text(alipay, R.id.button1));
		assertEquals("13900000003", text(alipay, R.id.textView_account));
		type(alipay, R.id.textView_account, "xiaoyu@example.com");
		// Clearing earlier toasts keeps awaitToast from matching the first save's identical
		// message.
		ShadowToast.reset();
		click(alipay, R.id.button1);
		awaitToast("账户保存成功");
		// Type 1 is the account edited here and type 2 the bank card, as the card test reads it
		// back.
		JsonObject account = account(3, 1);
		assertEquals("xiaoyu@example.com", account.get("account").getAsString());
		assertEquals("王小雨", account.get("accountName").getAsString());
	}

	@Test
	public void bankCardIsCheckedAddedShownMaskedAndEdited() throws Exception {
		login(3);
		YinlianActivity card = enter(open(WalletActivity.class), 1, YinlianActivity.class);
		type(card, R.id.textView_name, "王小雨");
		type(card, R.id.textView_account, "6222020200112233445");
		click(card, R.id.button1);
		// Card checks run in order: opening bank first, then the number, where ...445 fails and
		// ...446 passes, then the name.
		assertEquals("输入开户行", toast());
		type(card, R.id.textView_stype, "中国银行杭州支行");
		click(card, R.id.button1);
		assertEquals("输入规范的账户号", toast());
		type(card, R.id.textView_account, "6222020200112233446");
		type(card, R.id.textView_name, "");
		click(card, R.id.button1);
		assertEquals("输入真实姓名", toast());
		assertFalse(server.received.contains(158));
		type(card, R.id.textView_name, "王小雨");
		click(card, R.id.button1);
		awaitToast("账户保存成功");
		assertEquals(150, shadowOf(card).getResultCode());

		card = enter(open(WalletActivity.class), 1, YinlianActivity.class);
		// Card numbers are masked as the first four and last three digits: 6222020200112233446
		// gives 6222******446.
		assertEquals("6222******446", text(card, R.id.textView_account));
		assertEquals("中国银行杭州支行", text(card, R.id.textView_stype));
		assertFalse(card.findViewById(R.id.textView_stype).isEnabled());
		click(card, R.id.id_base_right);
		type(card, R.id.textView_stype, "中国银行西湖支行");
		ShadowToast.reset();
		click(card, R.id.button1);
		awaitToast("账户保存成功");
		assertEquals("中国银行西湖支行", account(3, 2).get("openBank").getAsString());
	}

	// ---------------------------------------------------------------- withdraw

	@Test
	public void withdrawLowersBalanceAndShowsInDetails() throws Exception {
		login(1);
		WalletActivity wallet = open(WalletActivity.class);
		awaitText(wallet, R.id.id_aw_balance, "128.50元");
		WithdrawActivity withdraw = enter(wallet, 3, WithdrawActivity.class);
		// The limits come from the server: at least 10.0 and at most the whole balance, 128.5,
		// with both accounts shown masked.
		awaitText(withdraw, R.id.tv_tishi2, "最少应提现金额10.0元");
		awaitText(withdraw, R.id.text_alipay, "xia******com");
		awaitText(withdraw, R.id.text_yinlian, "6222******446");
		assertEquals("最多可提现金额128.5元", text(withdraw, R.id.tv_tishi1));
		settle();
		click(withdraw, R.id.llayout_alipay);
		type(withdraw, R.id.edt_money, "10");
		confirm(withdraw, "123456");
		awaitToast("提现成功,等待审核");
		assertTrue(withdraw.isFinishing());
		// The server row drops by the amount: 128.5 − 10 = 118.5.
		assertEquals(118.5, server.student(1).get("balance").getAsDouble(), 0.001);

		wallet = open(WalletActivity.class);
		awaitText(wallet, R.id.id_aw_balance, "118.50元");
		((ListView) wallet.findViewById(R.id.lv_listview)).performItemClick(null, 0, 0);
		// Five records now; the new withdrawal is listed first, in 待交易 state, ahead of the earlier
		// red packet.
		String all = awaitRows(follow(wallet, DetailActivity.class), 0, 5);
		assertTrue(all, all.startsWith("余额提现\n - 10.0元\n提现到支付宝\n"));
		assertTrue(all, all.contains("待交易\n|红包收入"));
	}

	@Test
	public void withdrawRejectsWrongPayPasswordAmountOutOfRangeAndNoAccount() throws Exception {
		login(1);
		WithdrawActivity withdraw = enter(open(WalletActivity.class), 3, WithdrawActivity.class);
		awaitText(withdraw, R.id.tv_tishi2, "最少应提现金额10.0元");
		settle();
		type(withdraw, R.id.edt_money, ".");
		// The field turns a lone '.' into '0.' and cuts input past the balance: typing 200 leaves
		// 20 and shows the maximum toast.
		assertEquals("0.", text(withdraw, R.id.edt_money));
		type(withdraw, R.id.edt_money, "200");
		assertEquals("20", text(withdraw, R.id.edt_money));
		assertEquals("提现金额不能大于可提现的最大值", toast());
		confirm(withdraw, "123456");
		// No account is chosen yet, so confirming is refused with 选择提现账户.
		assertEquals("选择提现账户", toast());
		click(withdraw, R.id.llayout_yinlian);
		type(withdraw, R.id.edt_money, "9.99");
		clickText(withdraw, "确认提现");
		// 9.99 is below the 10.0 minimum, so it is refused before the pay-password dialog opens.
		assertEquals("合理选择提现金额", toast());
		assertFalse(dialog() instanceof CheckPayPwdDialog && dialog().isShowing());
		type(withdraw, R.id.edt_money, "20");
		// A wrong password keeps the screen open and leaves the server balance at 128.5.
		confirm(withdraw, "654321");
		awaitToast("支付密码不正确");
		assertFalse(withdraw.isFinishing());
		assertEquals(128.5, server.student(1).get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void unverifiedStudentIsSentToVerification() throws Exception {
		login(2);
		WithdrawActivity withdraw = enter(open(WalletActivity.class), 3, WithdrawActivity.class);
		// User 2 has no pay password, so entering withdraw first offers to set one; after that,
		// confirming is refused for lack of verification and starts AttestationActivity, and the
		// server has not received 162.
		positive(alert("尚未设置支付密码，前往设置？"));
		assertStarted(withdraw, SetPaypwdActivity.class);
		clickText(withdraw, "确认提现");
		assertEquals("通过认证才可以提现哦", toast());
		assertStarted(withdraw, AttestationActivity.class);
		assertFalse(server.received.contains(162));
	}

	@Test
	public void withdrawToAnAccountAddedFromTheScreen() throws Exception {
		login(3);
		// The controller lets the test pause and stop the screen around the AlipayActivity visit
		// and then restart it, as a real return from a started screen would.
		ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class).setup();
		WithdrawActivity withdraw = controller.get();
		awaitText(withdraw, R.id.tv_tishi1, "最多可提现金额46.0元");
		settle();
		assertEquals("未绑定", text(withdraw, R.id.text_alipay));
		click(withdraw, R.id.llayout_alipay);
		positive(alert("您还未添加支付宝账号"));
		controller.pause().stop();
		// The request is peeked before follow consumes it, because receiveResult needs that intent
		// to deliver AlipayActivity's result code back.
		Intent request = shadowOf(withdraw).peekNextStartedActivityForResult().intent;
		AlipayActivity alipay = follow(withdraw, AlipayActivity.class);
		type(alipay, R.id.textView_name, "王小雨");
		type(alipay, R.id.textView_account, "13900000003");
		click(alipay, R.id.button1);
		awaitToast("账户保存成功");
		shadowOf(withdraw).receiveResult(request, shadowOf(alipay).getResultCode(), null);
		controller.restart().resume();
		awaitText(withdraw, R.id.text_alipay, "139******003");
		settle();
		type(withdraw, R.id.edt_money, "20");
		// 654321, refused for user 1, is user 3's pay password; the balance then falls from 46 to
		// 26 and the last wallet record names the new account.
		confirm(withdraw, "654321");
		awaitToast("提现成功,等待审核");
		assertEquals(26, server.student(3).get("balance").getAsDouble(), 0.001);
		JsonArray records = server.table("walletRecords");
		assertEquals("13900000003", records.get(records.size() - 1).getAsJsonObject().get("account").getAsString());
	}

	// ---------------------------------------------------------------- red packets, invite code

	@Test
	public void openingRedPacketShowsAmountAndCreditsBalance() throws Exception {
		login(1);
		RedPacketActivity packets = open(RedPacketActivity.class);
		// getRefreshableView gives the inner ListView, whose header rows row() and rows() step
		// over.
		final ListView list = ((PullToRefreshListView) packets.findViewById(R.id.id_ad_listView)).getRefreshableView();
		awaitCount(list, 3);
		String[] shown = rows(list).split("\\|");
		// The first packet is still closed: title, validity date, time and 待拆开; the other two are
		// already opened.
		assertTrue(shown[0], shown[0].matches("邀请红包\n\\(有效期:\\d\\d-\\d\\d\\)  \\d\\d-\\d\\d \\d\\d:\\d\\d\n待拆开\n"));
		assertTrue(shown[1], shown[1].endsWith("已领取 \n13.5元\n"));
		assertTrue(shown[2], shown[2].startsWith("注册红包\n(有效期:永久)") && shown[2].endsWith("已领取 \n5.0元\n"));
		// Passing an opened row as convertView for the first packet must show tv_chai again, so
		// the adapter resets recycled rows instead of keeping their old state.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount(), row(list, 1), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_chai).getVisibility());
		row(list, 0).findViewById(R.id.tv_chai).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return packetDialog() != null;
			}
		});
		assertEquals("邀请红包", ((TextView) packetDialog().findViewById(R.id.packet_title)).getText().toString());
		assertEquals("8.8", ((TextView) packetDialog().findViewById(R.id.packet_money)).getText().toString());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).startsWith("邀请红包\n(有效期:") && !rows(list).contains("待拆开");
			}
		});
		assertTrue(rows(list).contains("已领取 \n8.8元\n|"));
		// The opened amount is credited: 128.5 + 8.8 = 137.3.
		assertEquals(137.3, server.student(1).get("balance").getAsDouble(), 0.001);
		synchronized (server) {
			// a student without accounts sees the new balance too
			server.table("accounts").remove(1);
			server.table("accounts").remove(0);
		}
		awaitText(open(WalletActivity.class), R.id.id_aw_balance, "137.30元");
	}

	@Test
	public void expiredRedPacketStaysClosed() throws Exception {
		login(1);
		// Packet 3, the first row, gets an end time in the past; opening it only toasts 红包已过期,
		// shows no dialog and leaves its state and the balance unchanged.
		JsonObject expired = server.row("redPackets", "id", 3);
		synchronized (server) {
			expired.addProperty("validity_endTime", "2020-01-01 23:59:59");
		}
		RedPacketActivity packets = open(RedPacketActivity.class);
		ListView list = ((PullToRefreshListView) packets.findViewById(R.id.id_ad_listView)).getRefreshableView();
		awaitCount(list, 3);
		row(list, 0).findViewById(R.id.tv_chai).performClick();
		awaitToast("红包已过期");
		assertEquals(null, packetDialog());
		assertEquals(0, expired.get("state").getAsInt());
		assertEquals(128.5, server.student(1).get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void inviteCodeIsShownAndCopied() throws Exception {
		login(1);
		PresentActivity present = open(PresentActivity.class);
		awaitText(present, R.id.tv_invitatory, "DT6K8Q");
		// A long press copies the code to the clipboard and confirms with a toast.
		present.findViewById(R.id.tv_invitatory).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("DT6K8Q", clipboard.getText().toString());
		assertEquals("邀请码已复制到剪切板", toast());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps a wallet entry until the accounts (159) have answered and the entry opens its screen. */
	private <T extends Activity> T enter(final WalletActivity wallet, final int position, Class<T> type) {
		final ListView entries = (ListView) wallet.findViewById(R.id.lv_listview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Taps repeat on each poll, because a tap before the accounts answer only toasts
				// and starts nothing, as alipayAccountIsCheckedAddedShownMaskedAndEdited shows.
				entries.performItemClick(null, position, position);
				return shadowOf(wallet).peekNextStartedActivity() != null;
			}
		});
		return follow(wallet, type);
	}

	/** Taps 确认提现 and confirms the pay password in its dialog. */
	private static void confirm(WithdrawActivity withdraw, String password) {
		clickText(withdraw, "确认提现");
		// The latest dialog must be the pay-password dialog; idling after the sure click runs
		// posted main-looper work, but the server's answer can come later, so callers still await
		// their toast.
		Dialog dialog = dialog();
		assertTrue(dialog instanceof CheckPayPwdDialog);
		((EditText) dialog.findViewById(R.id.dialog_paypwd)).setText(password);
		dialog.findViewById(R.id.dialog_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void positive(AlertDialog dialog) {
		// Idling the main looper runs whatever the button's listener posted before the caller
		// checks results.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the latest dialog to be an AlertDialog showing the text. */
	static AlertDialog alert(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Both the type check and isShowing are needed, since the latest dialog may be
				// another kind or already dismissed.
				return dialog() instanceof AlertDialog && dialog().isShowing()
						&& shown(dialog().getWindow().getDecorView()).contains(text);
			}
		});
		return (AlertDialog) dialog();
	}

	private static JsonObject account(int userId, int type) {
		JsonObject found = null;
		synchronized (server) {
			for (JsonElement e : server.table("accounts")) {
				JsonObject a = e.getAsJsonObject();
				// Matches on both user and account type; a second match fails the test, and null
				// comes back when there is none.
				if (a.get("UserId").getAsInt() == userId && a.get("accountType").getAsInt() == type) {
					assertTrue("one account per type", found == null);
					found = a;
				}
			}
		}
		return found;
	}

	private static Dialog packetDialog() {
		// Returns the first OpenPacketDialog still showing, or null, so a dismissed packet dialog
		// does not count.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof OpenPacketDialog && dialog.isShowing())
				return dialog;
		return null;
	}

	private static View row(ListView list, int index) {
		ListAdapter adapter = list.getAdapter();
		// Rows are built fresh with a null convertView, offset past header rows, so index 0 is the
		// first data row.
		return adapter.getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Each row of the list as the screen renders it, rows ended by '|'. */
	private static String rows(ListView list) {
		StringBuilder builder = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Header and footer rows added by the pull-to-refresh list are skipped; with no adapter
		// the result is empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				builder.append(shown(adapter.getView(i, null, list))).append('|');
		return builder.toString();
	}

	private static String awaitRows(final DetailActivity detail, final int tab, final int count) {
		final String[] found = new String[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
					DetailFragment d = (DetailFragment) f;
					// The tab index picks the display type: 0 for tab 0, 1 for tab 1, -1 for tab
					// 2.
					if (d.getDisplayType() == new int[] { 0, 1, -1 }[tab] && d.listView != null) {
						found[0] = rows(d.listView.getRefreshableView());
						// The length check is needed because splitting an empty string yields one
						// element, so an empty list would otherwise pass for a count of 1.
						return found[0].split("\\|").length == count && found[0].length() > 0;
					}
				}
				return false;
			}
		});
		return found[0];
	}
}
