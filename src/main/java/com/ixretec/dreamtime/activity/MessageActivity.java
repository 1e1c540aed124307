/*
 * Shows a paged list of messages fetched from the server, with pull-to-refresh from both ends of
 * the list. setOnCreate wires up the list and sends the first request when the user id is not -1.
 * requestDateList sends command 133 for the current page. Its response adds rows to the shared
 * list, clearing the list first when page is 1, and then calls initView. initView creates or
 * refreshes the adapter and stops the refresh indicator. page is the shared state: a pull from the
 * start resets it to 1, and a pull from the end increments it before the request is sent.
 */
package com.ixretec.dreamtime.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 *
 */
public class MessageActivity extends BaseMainActivity {
	private PullToRefreshListView listView;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * The adapter is built over this same list instance, so rows are added to and cleared from it
	 * in place and the list is never replaced.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private TextView emptyText ;
	/**
	 * 1-based page sent as PageIndex. For example, after two pulls from the end it is 3.
	 */
	private int page = 1;

	public DisplayImageOptions options;
	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_list);
		listView = (PullToRefreshListView) findBaseMainViewById(R.id.id_ad_listView);
		emptyText = (TextView) findBaseMainViewById(R.id.tv_nomol);
		// BOTH enables pull-down and pull-up, and onRefresh calls getCurrentMode to tell the two
		// gestures apart.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					if (date.getUseId() != -1) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// With a user id of -1 no request is sent, so the indicator has to be
						// stopped here or it would keep spinning.
						listView.onRefreshComplete();
					}
					// Shown on every pull from the start, straight after the asynchronous request
					// is sent and before any response arrives.
					UtilsTool.setToast(getApplicationContext(), "已是最新数据");
				} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Incremented before the call because requestDateList reads page when it
					// builds PageIndex.
					page++;
					if (date.getUseId() != -1) {
						try {
							requestDateList();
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
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		setMainTitle("消息中心");
	}

	/**
	 * Sends a fixed page size of 10 with the current page and the user id as msg_receiver. Rows
	 * are handled only in the listener, so callers return before any data arrives.
	 */
	private void requestDateList() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 133);
		jsonObject.put("msg_receiver", date.getUseId());
		jsonObject.put("PageSize", 10);
		jsonObject.put("PageIndex",page);
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					System.out.println(response.toString());
					// The clear happens inside the response, so the old rows stay on screen until
					// the refreshed first page has arrived.
					if(page==1)list.clear();
					// When Result is 0 or less no rows are read, but initView still runs so the
					// view and the indicator are updated.
					if(response.getInt("Result")>0){
						JSONArray array=response.getJSONArray("ListMessage");
						for(int i=0;i<array.length();i++){
							list.add(array.getJSONObject(i));
						}
						// An empty array on a page after the first means the pull from the end
						// went past the last message.
						if(array.length() == 0 && page != 1)
							UtilsTool.setToast(getApplicationContext(), "已无更多操作记录");
					}
					initView();
				} catch (JSONException e) {
					e.printStackTrace();
					// Also called on a parse failure so the refresh indicator still stops.
					initView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// initView is not reached on a network error, so the indicator is stopped here
				// directly.
				listView.onRefreshComplete();
				UtilsTool.setToast(getApplicationContext(), "网络错误");
			}
		});
	}

	
	/**
	 * The first non-empty result creates the adapter and attaches it, and later calls only notify
	 * it.
	 */
	private void initView() {
		if (list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CommonAdapter<JSONObject>(this, list,
						R.layout.item_news) {
					@Override
					public void convert(ViewHolder helper, JSONObject item) {
						try {
							helper.setText(R.id.id_newsitem_date,
									item.getString("publish_time"));
							helper.setText(R.id.id_newsitem_content,
									item.getString("msg_content"));
							// Messages of this type get a fixed title instead of msg_title. A
							// missing key throws, and the fields after it in this row are left
							// unset.
							if (item.getString("msg_type").equals("人才邀约")) {
								helper.setText(R.id.id_newsitem_title, "人才邀约");
							} else {
								helper.setText(R.id.id_newsitem_title,
										item.getString("msg_title"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
			emptyText.setVisibility(View.VISIBLE);
		}
		// Runs after every response, so the pull indicator stops whether or not rows were
		// added.
		listView.onRefreshComplete();
	}
}
