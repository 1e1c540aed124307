/*
 * Shows the student's job applications fetched with applyState -1 as a paged list, and lets each
 * row act on its application. requestDateList sends Command 141 with the inherited page counter,
 * replaces the list on page 1 or appends otherwise, then calls initListView. The adapter's convert
 * binds each row and wires its buttons. Cancel and resign each go through a confirm dialog and
 * then a request (Command 115 or 117), and on a positive Result both reset page to 1 and reload.
 * Resign also posts a notice whose text getMessage builds from SMSTmpContent; that field and
 * SMSTmpTitle are filled only by requestMessageMode.
 */
package com.ixretec.dreamtime.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class WorkRefusedFragment extends BaseFragment {

	/**
	 * resquestBeanJson holds the last list request; messageJson is built by requestUnresign and
	 * read later by requestSendMessage once the state change succeeds.
	 */
	private JSONObject resquestBeanJson, messageJson;
	/**
	 * Message template fields: SMSTmpContent starts as an empty string and SMSTmpTitle as null
	 * until a positive requestMessageMode reply sets both.
	 */
	private String SMSTmpTitle, SMSTmpContent = "";

	@Override
	public CommonAdapter<JSONObject> setNewAdapter(final LayoutInflater inflater, final List<JSONObject> list) {
		// Rows are inflated from item_work_refuse; convert both fills text and sets click
		// listeners, so a rebound row gets new listeners capturing its new item.
		return new CommonAdapter<JSONObject>(inflater, list, R.layout.item_work_refuse) {

			@Override
			public void convert(ViewHolder helper, final JSONObject item) {
				// A missing key or an unparseable date stops binding at that point, and the
				// remaining views keep whatever they showed before.
				try {
					ImageView imageView = helper.getView(R.id.iv_work_image);
					// The image URL is the shared prefix plus the row's jobTypeImage path; options
					// is the inherited display configuration.
					ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + item.getString("jobTypeImage"),
							imageView, options);
					helper.setText(R.id.tv_work_jop, item.getString("jobTitle"));
					// For example, money 120 and moneyUnit 天 give the text 120元/天.
					helper.setText(R.id.tv_work_money, item.getString("money") + "元/" + item.getString("moneyUnit"));
					String begin = item.getString("beginDate");
					String end = item.getString("endDate");
					// Both dates go through StaticTool.formattoData, which can throw the
					// ParseException caught at the end.
					helper.setText(R.id.id_pm_time,
							"工作时间：" + StaticTool.formattoData(begin) + "~" + StaticTool.formattoData(end));
					// Maps applyState to a status label; a value outside -1..3 leaves the label
					// text unchanged.
					switch (item.getInt("applyState")) {
					case 0:
						helper.setText(R.id.id_pm_statue, "报名中");
						break;
					case 1:
						helper.setText(R.id.id_pm_statue, "已录用");
						break;
					case 2:
						helper.setText(R.id.id_pm_statue, "已解聘");
						break;
					case 3:
						helper.setText(R.id.id_pm_statue, "已辞职");
						break;
					case -1:
						helper.setText(R.id.id_pm_statue, "已拒绝");
						break;
					default:
						break;
					}
					LinearLayout infor = helper.getView(R.id.id_pm_parent);
					infor.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the job detail with code 100 and the job id; if jobId is
							// missing, the click does nothing.
							Intent intent = new Intent(getActivity().getApplicationContext(), WorkInforActivity.class);
							try {
								intent.putExtra("code", 100);
								intent.putExtra("id", item.getInt("jobId"));
								startActivity(intent);
							} catch (JSONException e) {
							}
						}
					});
					final TextView quxiao = helper.getView(R.id.tv_work_quxiao);
					quxiao.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								showQuxiaoDialog(item.getInt("jobId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					final TextView enter = helper.getView(R.id.tv_work_enter);
					enter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Passes the row's own applyState along with the job id.
								showEnforInfor(item.getInt("jobId"), item.getInt("applyState"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					TextView quit = helper.getView(R.id.tv_work_quit);
					quit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The notice text is built at click time from the student name and
								// job title, so it uses whatever template has been loaded by then.
								sureUnemployDialog(item.getInt("jobId"), item.getInt("c_userId"), item.getString("jobTel"), getMessage(
										dreamDate.getCenter().getStuName(), item.getString("jobTitle")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					TextView call = helper.getView(R.id.tv_work_contacts);
					call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								callCompanyDialog(item.getString("jobTel"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					// Button visibility by applyState: 0 hides resign and call, 1 hides only
					// cancel, and any other state hides cancel, resign and call.
					switch (item.getInt("applyState")) {
					case 0:
						quit.setVisibility(View.GONE);
						call.setVisibility(View.GONE);
						break;
					case 1:
						quxiao.setVisibility(View.GONE);
						break;
					default:
						quit.setVisibility(View.GONE);
						call.setVisibility(View.GONE);
						quxiao.setVisibility(View.GONE);
						break;
					}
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
			// Command 141 with applyState -1 selects this list; each page holds 10 entries and
			// PageIndex is the inherited page counter.
			resquestBeanJson.put("Command", 141);
			resquestBeanJson.put("s_userId", dreamDate.getUseId());
			resquestBeanJson.put("applyState", -1);
			resquestBeanJson.put("PageSize", 10);
			resquestBeanJson.put("PageIndex", page);
			volley.request(resquestBeanJson, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Page 1 replaces the list and later pages append, which is why the action
					// callbacks set page to 1 before reloading.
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
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the list view is still refreshed with its current contents before
					// the toast.
					initListView();
					UtilsTool.setToast(getActivity(), "网络请求失败");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBaseCreateView() {
	}

	/**
	 * isEnter is always 1 here, while applyState carries the row's state to the opened activity.
	 */
	private void showEnforInfor(int jopId, int state) {
		Intent intent = new Intent(getContext(), AtendInforActivity.class);
		intent.putExtra("applyState", state);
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

	/**
	 * dreamDate is restored from the application context if it is null, because it supplies the
	 * user id.
	 */
	private void requestQuxiao(int jobId) throws JSONException {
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
				// Both callbacks dismiss volley.dialog before doing anything else.
				volley.dialog.dismiss();
				try {
					if (response.getInt("Result") > 0) {
						// On success the list is fetched again from page 1 rather than the row being
						// removed locally.
						page = 1;
						requestDateList();
					} else {
						// A non-positive Result shows the server's ErrorMsg and leaves the list
						// untouched.
						StaticTool.setToast(getActivity().getApplicationContext(), response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				volley.dialog.dismiss();
				initListView();
				UtilsTool.setToast(getActivity(), "网络请求失败");
			}
		}, true);
	}

	public void callCompanyDialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setMessage("拨打该号码：\n  " + phone);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	public void sureUnemployDialog(final int jobid, final int companyid, final String phone, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setMessage("辞职过后，无法再次报名该职位，确定辞职？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The job id, receiver id, phone and prebuilt message pass straight through to
					// requestUnresign.
					requestUnresign(jobid, companyid, phone, message);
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

	// 获取消息模板
	@SuppressWarnings("unused")
	private void requestMessageMode() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 167);
		jsonObject.put("call_index", "studentResign ");
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				try {
					// Only a positive Result stores the template; otherwise the earlier values
					// stay.
					if (response.getInt("Result") > 0) {
						SMSTmpContent = response.getString("SMSTmpContent");
						SMSTmpTitle = response.getString("SMSTmpTitle");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * For example, with stuName X and jobName Y, the template {#学生姓名}-{#职位名称} becomes X-Y.
	 */
	private String getMessage(String stuName, String jobName) {
		String content = SMSTmpContent;
		// The placeholders are replaced only when isTextNotEmpty returns true; otherwise the template
		// is returned unchanged.
		if (StaticTool.isTextNotEmpty(SMSTmpContent)) {
			content = SMSTmpContent.replace("{#学生姓名}", stuName).replace("{#职位名称}", jobName);
		}
		return content;
	}

	/**
	 * Two requests are prepared up front: the state change (Command 117, applyState 3), sent now,
	 * and the notice to companyId (Command 132), kept in messageJson.
	 */
	private void requestUnresign(int jobId, int companyId, String phone, String message) throws JSONException {
		JSONObject requestJson = new JSONObject();
		requestJson.put("Command", 117);
		requestJson.put("applyState", 3);
		requestJson.put("jobId", jobId);
		requestJson.put("s_userId", dreamDate.getUseId());

		messageJson = new JSONObject();
		messageJson.put("Command", 132);
		messageJson.put("msg_title", SMSTmpTitle);
		messageJson.put("msg_content", message);
		messageJson.put("msg_publisher", dreamDate.getUseId());
		messageJson.put("msg_receiver", companyId);
		messageJson.put("msg_type", "通知消息");
		messageJson.put("msg_is_send", 1);
		messageJson.put("msg_phone", phone);

		volley.request(requestJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// On a positive Result the notice is sent and the list reloads from page 1;
					// the ErrorMsg toast is shown whatever the Result.
					if (response.getInt("Result") > 0) {
						requestSendMessage();
						page = 1;
						requestDateList();
					}
					StaticTool.setToast(getActivity(), response.getString("ErrorMsg"));
					volley.dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);

	}

	/**
	 * Sends the notice stored by requestUnresign; apart from dismissing volley.dialog, its reply
	 * is not read.
	 */
	private void requestSendMessage() {
		volley.request(messageJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				volley.dialog.dismiss();
			}
		});
	}

}
