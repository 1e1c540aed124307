/*
 * Base for the wallet-record lists: it inflates one layout, draws each JSON record as a row and
 * pages records from the server with command 163 and PageSize 10. Subclasses set the filter only
 * through getDisplayType, which is sent as displayType. Replies go into the inherited list, where
 * page 1 replaces it and later pages append, and a parsed reply or a network error then calls
 * initListView.
 */
package com.ixretec.dreamtime.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.BaseFragment;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 */
public abstract class DetailFragment extends BaseFragment {

	/**
	 * Sent as displayType on every request; the subclasses use 0, 1 and -1.
	 */
	public abstract int getDisplayType();

	@Override
	public boolean setNewCreatView(LayoutInflater layoutInflater,
			ViewGroup container) {
		// Inflates only while rootView is null, so later calls reuse the same root; the list and
		// empty views are looked up again each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_detail, container,
					false);
		}
		listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_work);
		emptyView = (LinearLayout) rootView.findViewById(R.id.tv_nomol);
		return false;

	}

	@Override
	public CommonAdapter<JSONObject> setNewAdapter(LayoutInflater inflater,
			List<JSONObject> list) {
		return new CommonAdapter<JSONObject>(getActivity(), list,
				R.layout.item_detail) {
			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				// A missing key ends binding at that point and only prints the trace, so the later
				// fields of the row stay unset.
				try {
					String type = item.getString("typeName");
					String money = "";
					helper.setText(R.id.tv_date, type);
					// Only type "余额提现" gets a minus sign and every other type counts as income:
					// money 12.5 of that type reads " - 12.5元", and of any other type " + 12.5元".
					if (type.equals("余额提现")) {
						money = money + " - ";
					} else {
						money = money + " + ";
					}
					money = money + item.getDouble("money") + "元";
					helper.setText(R.id.tv_money, money);
					helper.setText(R.id.tv_time, item.getString("givePayTime"));
					helper.setText(R.id.tv_title, item.getString("title"));
					// States -1, 0 and 1 have labels; any other state leaves tv_static unchanged.
					switch (item.getInt("state")) {
					case -1:
						helper.setText(R.id.tv_static, "失败");
						break;
					case 0:
						helper.setText(R.id.tv_static, "待交易");
						break;
					case 1:
						helper.setText(R.id.tv_static, "成功");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void requestDateList() {
		JSONObject mapParams = new JSONObject();
		try {
			mapParams.put("Command", 163);
			mapParams.put("userType", 0);
			mapParams.put("displayType", getDisplayType());
			mapParams.put("UserId", dreamDate.getUseId());
			mapParams.put("PageSize", 10);
			mapParams.put("PageIndex", page);
			volley.request(mapParams, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// Page 1 is cleared before Result is checked, so a first-page reply with
						// Result 0 or less empties the list.
						if (page == 1) {
							list.clear();
						}
						if (response.getInt("Result") > 0) {
							JSONArray array = response
									.getJSONArray("ListWalletDetai");
							for (int i = 0; i < array.length(); i++) {
								list.add(array.getJSONObject(i));
							}
							// The no-more-records toast shows only for an empty page after the
							// first; an empty page 1 just leaves the list empty.
							if (array.length() == 0 && page != 1) {
								UtilsTool.setToast(getActivity()
										.getApplicationContext(), "已无更多操作记录");
							}
						}
						initListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error shows a toast and redraws the list, which ends the pull.
					initListView();
					UtilsTool.setToast(getActivity().getApplicationContext(),
							"网络错误");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
