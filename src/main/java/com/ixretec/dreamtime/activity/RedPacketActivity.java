/*
 * Shows the signed-in user's red packets as a paged pull-to-refresh list of JSON rows from the
 * server. setOnCreate wires pull-down to reset the page and pull-up to advance it, then loads the
 * first page. requestDates fetches one page into the shared list and hands off to initListView,
 * which creates the adapter once and ends the refresh spinner. Unopened rows get a button that
 * calls requestOpenPacket. On success it shows the packet dialog and reloads page one.
 */
package com.ixretec.dreamtime.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.OpenPacketDialog;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 我的红包
 */
public class RedPacketActivity extends BaseMainActivity {

	private PullToRefreshListView listView;
	private TextView textView;
	/**
	 * Sent as PageIndex. It starts at 1, is reset to 1 on pull-down and after a packet is opened,
	 * and is incremented on pull-up.
	 */
	private int page = 1;
	/**
	 * Holds every loaded row. It is cleared only when page 1 arrives, and later pages are appended
	 * to it.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Created on the first non-empty result and reused for every later load.
	 */
	private CommonAdapter<JSONObject> adapter;

	@Override
	public void setOnCreate() {
		setMainTitle("我的红包");
		setBaseMainContentView(R.layout.activity_list);
		listView = (PullToRefreshListView) findBaseMainViewById(R.id.id_ad_listView);
		textView = (TextView) findBaseMainViewById(R.id.tv_nomol);

		// BOTH enables pulling at the head and at the end, and the listener tells them apart by
		// getCurrentMode.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉刷新 ,头部
					page = 1;
					// With a user id of -1 no request is sent, and the spinner is stopped directly
					// so it does not keep spinning.
					if (date.getUseId() != -1) {
						try {
							requestDates();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						listView.onRefreshComplete();
					}
					UtilsTool.setToast(getApplicationContext(), "已是最新数据");

				} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// The page is advanced before the request, so after page 1 has loaded, a
					// pull-up sends PageIndex 2.
					page++;
					if (date.getUseId() != -1) {
						try {
							requestDates();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						listView.onRefreshComplete();
					}
				}
			}
		});

		if (date.getUseId() != -1) {
			try {
				requestDates();
				listView.setRefreshing();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	

	}

	/**
	 * Asks for the current page with 10 rows per page and handles the reply in the listener.
	 */
	private void requestDates() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 182);
		jsonObject.put("UserId", date.getUseId());
		jsonObject.put("PageSize", 10);
		jsonObject.put("PageIndex", page);
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismisses the volley helper's dialog if it is still shown.
				if (volley.dialog.isShowing()) {
					volley.dialog.dismiss();
				}

				try {
					if (response.getInt("Result") == 1) {
						// Page 1 replaces the list and other pages append to it; for example,
						// loading page 3 with 10 rows grows a 20-row list to 30.
						if (page == 1) {
							list.clear();
						}

						JSONArray array = response.getJSONArray("rpList");
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getJSONObject(i));
						}
						// An empty array on a later page means no more rows, so only that case
						// shows a toast.
						if (array.length() == 0) {// 没有数据
							if (page != 1) {
								UtilsTool.setToast(getApplicationContext(),
										"已无更多操作记录");
							}
						}

					} else {
						setToast(response.getString("ErrorMsg"));
					}

					// Runs for both success and error results, so the empty view and the spinner
					// are updated either way.
					initListView();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, true);
	}

	private void initListView() {
		// With no rows the existing adapter is still notified so old rows disappear, and the
		// tv_nomol text is shown in their place.
		if (list.size() < 1) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			textView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
		} else {
			textView.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CommonAdapter<JSONObject>(this, list,
						R.layout.item_packet) {

					@Override
					public void convert(ViewHolder helper, final JSONObject item) {
						try {
							String title = "";
							// Only the remark "注册所得" gives the registration icon and title; any
							// other remark is shown as an invitation packet.
							if (item.getString("remark").equals("注册所得")) {
								helper.setImageResource(R.id.img_img,
										R.drawable.icon_zhu);
								title = "注册红包";
							} else {
								helper.setImageResource(R.id.img_img,
										R.drawable.icon_yao);
								title = "邀请红包";
							}

							helper.setText(R.id.tv_title, title);

							String str = "";
							// 有效类型1永久，否则显示截止日期
							if (item.getInt("validity_type") == 1) {
								str += "(有效期:永久)";
							} else {
								String st = StaticTool.formattoData(
										DreamKeys.DREAM_STANDARD_DATE, item
												.getString("validity_endTime"));
								// Drops the first five characters of the formatted end date before
								// showing it.
								str += "(有效期:" + st.substring(5, st.length())
										+ ")  ";
							}

							// The add time is formatted the same way and appended after the
							// validity text.
							String st = StaticTool.formattoData(
									DreamKeys.DREAM_STANDARD_TIME, item.getString("addtime"));
							str += st.substring(5, st.length());
							helper.setText(R.id.tv_time, str);

							// State 0 shows the open button and hides the amount, and any other
							// state does the reverse. Each branch sets both views so a recycled
							// row never keeps the other state.
							if (item.getInt("state") == 0) {

								helper.setText(R.id.tv_chai, "待拆开");
								helper.getView(R.id.tv_chai).setVisibility(View.VISIBLE);
								helper.getView(R.id.tv_chai).setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													requestOpenPacket(item);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
								helper.getView(R.id.llayout_money).setVisibility(
										View.GONE);
							} else {
								helper.getView(R.id.llayout_money).setVisibility(
										View.VISIBLE);
								helper.setText(
										R.id.tv_money,
										item.getDouble("rp_money_one") + "元");
								helper.getView(R.id.tv_chai).setVisibility(
										View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				};

				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();

		}
	}

	/**
	 * Opens one packet, identified by the row's id field.
	 */
	private void requestOpenPacket(final JSONObject item) throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 183);
		jsonObject.put("UserId", date.getUseId());
		jsonObject.put("id", item.getInt("id"));
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				if (volley.dialog.isShowing()) {
					volley.dialog.dismiss();
				}
				try {
					if (response.getInt("Result") == 1) {

						// The dialog shows the row's own remark and amount, not values from the
						// response.
						OpenPacketDialog dialog = new OpenPacketDialog(
								RedPacketActivity.this, R.style.dialog,
								item.getString("remark"),
								item.getDouble("rp_money_one"));
						dialog.show();
						// Reloads page 1 so the opened packet comes back with its amount shown.
						page = 1;

						requestDates();

					} else {
						setToast(response.getString("ErrorMsg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, true);
	}

}
