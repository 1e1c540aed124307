/*
 * Lists jobs for the current user with applyState 1, paged by command 141, and gives each row
 * handlers to open the job, show its entry details, call the employer or resign. Creation fetches
 * the resignation SMS template with command 167 into SMSTmpContent and SMSTmpTitle, which later
 * fill the notice. Resigning runs in order: a confirm dialog, then command 117 to change the
 * application, then on success command 132 to send the notice, a page reset to 1 and a reload. The
 * notice sits in the shared field messageJson between the 117 request and its reply.
 */
package com.ixretec.dreamtime.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.dreamtime.BaseFragment;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.activity.AtendInforActivity;
import com.ixretec.dreamtime.activity.WorkInforActivity;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.RoundImageView;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成工作
 */
public class WorkCompleteFragment extends BaseFragment {

	private JSONObject resquestBeanJson;
	/**
	 * Built by requestUnresign before command 117 goes out and sent as is by requestSendMessage,
	 * so a second resignation started before the first reply replaces the notice the first one
	 * sends.
	 */
	private JSONObject messageJson;
	/**
	 * The empty default means getMessage yields "" until the template reply arrives; SMSTmpTitle
	 * stays null until then, and org.json drops a key put with a null value, so msg_title is left
	 * out.
	 */
	private String SMSTmpContent = "";
	private String SMSTmpTitle;

	@Override
	public CommonAdapter<JSONObject> setNewAdapter(LayoutInflater inflater,
			List<JSONObject> list) {
		return new CommonAdapter<JSONObject>(inflater, list,
				R.layout.item_work_completed) {

			@Override
			public void convert(ViewHolder helper, final JSONObject item) {
				try {
					RoundImageView iv_work_image = (RoundImageView) helper
							.getView(R.id.iv_work_image);
					ImageLoader.getInstance().displayImage(
							UtilsTool.publicImageUrl
									+ item.getString("jobTypeImage"),
							iv_work_image, options);
					helper.setText(R.id.tv_work_jop,
							item.getString("jobTitle"));
					// Example: money "80" and moneyUnit "天" show "80元/天".
					helper.setText(R.id.tv_work_money,
							item.getString("money") + "元/"
									+ item.getString("moneyUnit"));

					// StaticTool.formattoData is the only call here that can throw the
					// ParseException caught below; both dates are joined with "~" after the
					// "工作时间：" label.
					String begin = item.getString("beginDate");
					String end = item.getString("endDate");
					helper.setText(R.id.id_pm_time, "工作时间："
							+ StaticTool.formattoData(begin) + "~"
							+ StaticTool.formattoData(end));

					// jobState 1, 2 and 3 get labels; any other value leaves id_pm_statue as it
					// was.
					switch (item.getInt("jobState")) {
					case 1:
						helper.setText(R.id.id_pm_statue, "招聘中");
						break;
					case 2:
						helper.setText(R.id.id_pm_statue, "停招");
						break;
					case 3:// 已结束
						helper.setText(R.id.id_pm_statue, "已结束");
						break;
					}

					LinearLayout id_pm_parent = (LinearLayout) helper
							.getView(R.id.id_pm_parent);
					id_pm_parent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Opens WorkInforActivity with jobId as the int extra "id"; if jobId
							// is missing, the empty catch makes the click do nothing.
							Intent intent = new Intent(getActivity()
									.getApplicationContext(),
									WorkInforActivity.class);
							try {
								intent.putExtra("id", item.getInt("jobId"));
								startActivity(intent);
							} catch (JSONException e) {
							}
						}
					});

					helper.getView(R.id.tv_work_quit).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Values are read when the button is clicked: c_userId
										// becomes the notice's receiver and jobTel its phone, and
										// the message uses whatever template has arrived by then,
										// which is "" if none has.
										sureUnemployDialog(
												item.getInt("jobId"),
												item.getInt("c_userId"),
												item.getString("jobTel"),
												getMessage(dreamDate
														.getCenter()
														.getStuName(), item
														.getString("jobTitle")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					helper.getView(R.id.tv_work_enter).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// 显示入职信息
										showEnforInfor(item.getInt("jobId"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					// Calling goes through a confirm dialog; nothing is dialed until its positive
					// button is pressed.
					helper.getView(R.id.tv_work_contacts).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										callCompanyDialog(item
												.getString("jobTel"));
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

	/**
	 * 职位入职信息
	 * 
	 * @param jopId
	 */
	private void showEnforInfor(int jopId) {
		Intent intent = new Intent(getContext(), AtendInforActivity.class);
		intent.putExtra("applyState", 1);
		intent.putExtra("jopId", jopId);
		intent.putExtra("isEnter", 1);
		startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	public void callCompanyDialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("拨打该号码：\n  " + phone);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call without opening the dialer and needs the CALL_PHONE
				// permission on Android; the number is appended to "tel:" unchanged.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * 确认辞职
	 */
	public void sureUnemployDialog(final int jobid, final int companyid,
			final String phone, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("辞职过后，无法再次报名该职位，确定辞职？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Only the positive button resigns, sending command 117 with the values
					// captured at the row's click.
					requestUnresign(jobid, companyid, phone, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	@Override
	public void onBaseCreateView() {
		// Creation only fetches the SMS template; its reply sets the fields that getMessage and
		// requestUnresign read later.
		try {
			requestMessageMode();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends command 167 and stores content and title only when Result is positive; no error
	 * listener is given, so a failed request keeps the defaults.
	 */
	private void requestMessageMode() throws JSONException {
		JSONObject mapParams = new JSONObject();
		mapParams.put("Command", 167);
		mapParams.put("call_index", "studentResign ");
		volley.request(mapParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				try {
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
	 * Every occurrence of each placeholder is replaced: content "{#学生姓名} / {#职位名称}" with stname
	 * "S" and jobname "J" gives "S / J".
	 */
	private String getMessage(String stname, String jobname) {
		String message = SMSTmpContent;
		// Placeholders are replaced only when StaticTool.isTextNotEmpty returns true. Otherwise the
		// template is returned as it is, which is "" until it arrives.
		if (StaticTool.isTextNotEmpty(SMSTmpContent)) {
			message = SMSTmpContent.replace("{#学生姓名}", stname).replace(
					"{#职位名称}", jobname);
		}
		return message;
	}

	/**
	 * 辞职
	 * 
	 * @param jobid
	 * @param companyid
	 * @param phone
	 * @param message
	 * @throws JSONException
	 */
	private void requestUnresign(final int jobid, final int companyid,
			final String phone, final String message) throws JSONException {
		// Command 117 with applyState 3 updates this job's application for the current user; the
		// command 132 notice is built now so that the success path only has to send it.
		JSONObject mapParams = new JSONObject();
		mapParams.put("Command", 117);
		mapParams.put("applyState", 3);// 申请类型
		mapParams.put("jobId", jobid);// Job表中ID
		mapParams.put("s_userId", dreamDate.getUseId());
		messageJson = new JSONObject();
		messageJson.put("Command", 132);
		messageJson.put("msg_title", SMSTmpTitle);
		messageJson.put("msg_content", message);// (消息内容)
		messageJson.put("msg_publisher", dreamDate.getUseId());// (发信人UserID)
		messageJson.put("msg_receiver", companyid);// (收信人UserID)
		messageJson.put("msg_type", "通知消息");// (消息类型)
		messageJson.put("msg_is_send", 1);// (是否发送)
		messageJson.put("msg_phone", phone);// (手机号)
		volley.request(mapParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// On success the notice is sent (its reply closes the dialog) and the list is
					// reloaded from page 1; a refusal closes the dialog here. ErrorMsg is toasted
					// either way.
					if (response.getInt("Result") > 0) {
						requestSendMessage();
						// page must be 1 before requestDateList so that its reply clears the list
						// rather than appending to it.
						page = 1;
						requestDateList();
					} else {
						volley.dialog.dismiss();
					}
					StaticTool.setToast(getActivity(),
							response.getString("ErrorMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	private void requestSendMessage() {
		volley.request(messageJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// After a resignation, volley.dialog is dismissed when this request answers; no
				// error listener is passed.
				volley.dialog.dismiss();
			}
		});
	}

	/**
	 * 签到
	 * 
	 * @param jobid
	 * @param companyid
	 * @throws JSONException
	 */
	private void requestSign(final int jobid, final int companyid)
			throws JSONException {
		JSONObject mapParams = new JSONObject();
		mapParams.put("Command", 142);
		mapParams.put("jobId", jobid);
		mapParams.put("c_userId", companyid);
		mapParams.put("s_userId", dreamDate.getUseId());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
		mapParams.put("signinTime", sdf.format(System.currentTimeMillis()));
		mapParams.put("signinAddress", "");
		mapParams.put("Longitude", "");
		mapParams.put("latitude", "");
		System.out.println(mapParams.toString());
		volley.request(mapParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				volley.dialog.dismiss();
				try {
					StaticTool.setToast(getActivity(),
							response.getString("ErrorMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public void requestDateList() {
		try {
			resquestBeanJson = new JSONObject();
			resquestBeanJson.put("Command", 141);
			resquestBeanJson.put("s_userId", dreamDate.getUseId());
			// applyState 1 picks which applications are listed, while requestUnresign sends
			// applyState 3.
			resquestBeanJson.put("applyState", 1);
			resquestBeanJson.put("PageSize", 10);
			resquestBeanJson.put("PageIndex", page);
			volley.request(resquestBeanJson, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (page == 1) {
						list.clear();
					}
					try {
						// A reply without ListGetStuJob goes to the catch, so initListView is not
						// called; on page 1 the list has already been cleared by then.
						JSONArray array = response
								.getJSONArray("ListGetStuJob");
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getJSONObject(i));
						}
						initListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure still redraws the list before the toast.
					initListView();
					UtilsTool.setToast(getActivity(), "网络请求失败");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
