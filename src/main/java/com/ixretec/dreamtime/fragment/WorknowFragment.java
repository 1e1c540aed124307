/*
 * Shows the student's job applications fetched with applyState 0 as a paged list, labelled by each
 * job's jobState. onBaseCreateView starts the first load when the user id is not -1.
 * requestDateList sends Command 141, replaces the list on page 1 or appends otherwise, then calls
 * initListView. A row click opens the job detail, the enter button opens AtendInforActivity with
 * applyState 0, and the cancel button confirms in a dialog before sending Command 115. After that,
 * a positive Result reloads from page 1. The page counter, list, request helper and user data come
 * from inherited fields.
 */
package com.ixretec.dreamtime.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.dreamtime.BaseFragment;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.activity.AtendInforActivity;
import com.ixretec.dreamtime.activity.WorkInforActivity;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorknowFragment extends BaseFragment {

	private JSONObject resquestBeanJson;

	@Override
	public CommonAdapter<JSONObject> setNewAdapter(final LayoutInflater inflater, final List<JSONObject> list) {
		// Rows are inflated from item_work_now; every rebind sets fresh listeners that capture the
		// current item.
		return new CommonAdapter<JSONObject>(inflater, list, R.layout.item_work_now) {

			@Override
			public void convert(ViewHolder helper, final JSONObject item) {
				// A missing key or an unparseable date stops binding at that point, leaving later
				// views as they were.
				try {
					ImageView imageView = helper.getView(R.id.iv_work_image);
					ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + item.getString("jobTypeImage"),
							imageView, options);
					helper.setText(R.id.tv_work_jop, item.getString("jobTitle"));
					// For example, money 80 and moneyUnit 小时 give the text 80元/小时.
					helper.setText(R.id.tv_work_money, item.getString("money") + "元/" + item.getString("moneyUnit"));
					String begin = item.getString("beginDate");
					String end = item.getString("endDate");
					helper.setText(R.id.id_pm_time,
							"工作时间：" + StaticTool.formattoData(begin) + "~" + StaticTool.formattoData(end));
					// The label comes from the job's jobState, not the application state; a value
					// outside -2..3 leaves the text unchanged.
					switch (item.getInt("jobState")) {
					case 0:
						helper.setText(R.id.id_pm_statue, "待审核");
						break;
					case 1:
						helper.setText(R.id.id_pm_statue, "招聘中");
						break;
					case 2:
						helper.setText(R.id.id_pm_statue, "停招");
						break;
					case 3:
						helper.setText(R.id.id_pm_statue, "已结束");
						break;
					case -1:
						helper.setText(R.id.id_pm_statue, "未通过");
						break;
					case -2:
						helper.setText(R.id.id_pm_statue, "取消发布");
						break;
					default:
						break;
					}
					LinearLayout layout = helper.getView(R.id.id_pm_parent);
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the job id is passed; if jobId is missing, the click does
							// nothing.
							Intent intent = new Intent(getActivity().getApplicationContext(), WorkInforActivity.class);
							try {
								intent.putExtra("id", item.getInt("jobId"));
								startActivity(intent);
							} catch (JSONException e) {
							}
						}
					});
					helper.getView(R.id.tv_work_quxiao).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								showQuxiaoDialog(item.getInt("jobId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					helper.getView(R.id.tv_work_enter).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								showEnforInfor(item.getInt("jobId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	public void requestDateList() {
		try {
			resquestBeanJson = new JSONObject();
			resquestBeanJson.put("Command", 141);
			resquestBeanJson.put("s_userId", dreamDate.getUseId());
			// applyState 0 selects this list; pages hold 10 entries, indexed by the inherited page
			// counter.
			resquestBeanJson.put("applyState", 0);
			resquestBeanJson.put("PageSize", 10);
			resquestBeanJson.put("PageIndex", page);
			volley.request(resquestBeanJson, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Page 1 replaces the list and later pages append, so a reload after
					// cancelling resets page to 1 first.
					if (page == 1) {
						list.clear();
					}
					try {
						JSONArray jsonArray = response.getJSONArray("ListGetStuJob");
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getJSONObject(i));
						}
						initListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBaseCreateView() {
		// A user id of -1 skips the first load, so nothing is requested for it.
		if (dreamDate.getUseId() != -1) {
			requestDateList();
		}
	}

	private void showEnforInfor(int jopId) {
		Intent intent = new Intent(getContext(), AtendInforActivity.class);
		// applyState is fixed at 0, matching the filter this list is loaded with.
		intent.putExtra("applyState", 0);
		intent.putExtra("jopId", jopId);
		intent.putExtra("isEnter", 1);
		startActivity(intent);
	}

	private void showQuxiaoDialog(final int jobId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setMessage("取消过后，无法看到你的报名信息，确定辞职？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					requestQuxiao(jobId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	private void requestQuxiao(int jobId) throws JSONException {
		// dreamDate is restored from the application context if it is null, since it supplies the
		// user id.
		if (dreamDate == null) {
			dreamDate = (DreamDate) getActivity().getApplicationContext();
		}
		JSONObject requestJson = new JSONObject();
		requestJson.put("Command", 115);
		requestJson.put("jobId", jobId);
		requestJson.put("s_userId", dreamDate.getUseId());
		volley.request(requestJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				volley.dialog.dismiss();
				try {
					// A positive Result reloads from page 1; otherwise the server's ErrorMsg is
					// shown and the list stays.
					if (response.getInt("Result") > 0) {
						// On success the list is fetched again from page 1 rather than the row being
						// removed locally.
						page = 1;
						requestDateList();
					} else {
						StaticTool.setToast(getActivity().getApplicationContext(), response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the dialog is closed, the list view is refreshed with its current
				// contents and a toast is shown.
				volley.dialog.dismiss();
				initListView();
				UtilsTool.setToast(getActivity(), "网络请求失败");
			}
		}, true);
	}

}
