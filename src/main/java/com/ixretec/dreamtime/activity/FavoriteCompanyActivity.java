/*
 * Lists the companies the logged-in user has favorited, ten per page, with pull-down reloading
 * page 1 and pull-up fetching the next page. requestDateList sends the page request and passes its
 * response to initView, which creates the adapter once over list and afterwards only notifies it.
 * Each row opens the company screen or, after a confirmation dialog, removes the favorite with a
 * second request whose success reloads from page 1. Without a logged-in user (id -1) no request is
 * sent and a refresh only ends the indicator.
 */
package com.ixretec.dreamtime.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.RoundImageView;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package :com.ixretec.dreamtime.activity
 * @Description: 收藏公司
 */
public class FavoriteCompanyActivity extends BaseMainActivity
{
	private PullToRefreshListView listView;// 控件
	private TextView nomerl;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * Backing list of the adapter, cleared and refilled in place so the adapter keeps seeing the
	 * same object.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();// 最新信息
	/**
	 * 1-based page index sent as PageIndex and stepped back by the error listener when a later
	 * page fails.
	 */
	private int page = 1; // 页数

	@Override
	public void setOnCreate()
	{
		setBaseMainContentView(R.layout.activity_list);
		listView = (PullToRefreshListView) findBaseMainViewById(R.id.id_ad_listView);
		nomerl = (TextView) findBaseMainViewById(R.id.tv_nomol);
		// 两端刷新
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 当下拉时
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
				{
					page = 1;
					// A guest gets no request, so the indicator is stopped here instead of by
					// initView.
					if (date.getUseId()!=-1)
					{
						try
						{
							requestDateList();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					} else
					{
						listView.onRefreshComplete();
					}
					// Shown as soon as the pull ends, whether or not a request was sent.
					UtilsTool.setToast(getApplicationContext(), "已是最新数据");
				}
				// 当上拉时
				else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
				{
					// Advanced before the request; the error listener takes it back if that page
					// fails.
					page += 1;
					if (date.getUseId()!=-1)
					{
						try
						{
							requestDateList();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					} else
					{
						listView.onRefreshComplete();
					}
				}

			}

		});

		if (date.getUseId()!=-1)
		{
			try
			{
				requestDateList();
				// Shows the refreshing state until initView or the error listener calls
				// onRefreshComplete.
				listView.setRefreshing();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		setMainTitle("我的收藏");
	}

	/**
	 * @throws JSONException
	 * @return void
	 * @Description 请求列表数据
	 */
	private void requestDateList() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 148);
		jsonObject.put("s_userId", date.getUseId());
		jsonObject.put("PageSize", 10);
		jsonObject.put("PageIndex", page);
		volley.request(jsonObject, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					// Cleared before Result is checked, so a failed page-1 answer empties the list
					// and initView then shows the empty text.
					if (page == 1)
					{
						list.clear();
					}
					if (response.getInt("Result") > 0)
					{
						JSONArray array = response.getJSONArray("ListAutoTalent");
						for (int i = 0; i < array.length(); i++)
						{
							list.add(array.getJSONObject(i));
						}
						// An empty later page only shows a toast; page keeps its advanced value.
						if (array.length() == 0 && page != 1) // 当列表里没有数据且
																// 页数不等于1
						{
							UtilsTool.setToast(getApplicationContext(),
									"已无更多操作记录");
						}
					}
					initView();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Undoes the pull-up increment so that the next pull asks for the same page again.
				if (page != 1)
				{
					page -= 1;
				}
				listView.onRefreshComplete();
				UtilsTool.setToast(getApplicationContext(), "网络错误");
			}
		});
	}

	/**
	 * @return void
	 * @Description 界面加载
	 */
	private void initView()
	{
		// Three outcomes: rows present, empty with an adapter (notify, then show the empty text),
		// or empty before any adapter exists (empty text only).
		if (list.size() > 0)
		{
			listView.setVisibility(View.VISIBLE);
			nomerl.setVisibility(View.GONE);
			if (adapter == null)
			{
				adapter = new CommonAdapter<JSONObject>(this, list,
						R.layout.item_company)
				{

					@Override
					public void convert(ViewHolder helper, final JSONObject item)
					{
						try
						{
							RoundImageView imageView = (RoundImageView) helper
									.getView(R.id.image_image);
							ImageLoader.getInstance().displayImage(
									UtilsTool.publicImageUrl
											+ item.getString("logoImg"),
									imageView, options);
							helper.setText(R.id.tv_companyname,
									item.getString("comName"));
							// Listeners are set again each time a row is reused, so they always
							// act on the row's current item.
							helper.getView(R.id.btn_nice).setOnClickListener(
									new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{
											try
											{
												showquxiaoDialog(item
														.getInt("c_userId"));
											} catch (JSONException e)
											{
												e.printStackTrace();
											}
										}
									});
							helper.getView(R.id.llayout_parent)
									.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{
											Intent intent = new Intent(
													getApplicationContext(),
													CompanyActivity.class);
											try
											{
												// The company screen receives the favorited
												// company's c_userId under the key "ID".
												intent.putExtra("ID",
														item.getInt("c_userId"));
												startActivity(intent);
											} catch (JSONException e)
											{
												e.printStackTrace();
											}
										}
									});
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				};
				listView.setAdapter(adapter);
			} else
			{
				adapter.notifyDataSetChanged();
			}

		} else if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			nomerl.setVisibility(View.VISIBLE);
		} else
		{
			nomerl.setVisibility(View.VISIBLE);
		}
		listView.onRefreshComplete();
	}

	/**
	 * @Description 取消收藏
	 * @param c_userId
	 * @return void
	 */
	private void showquxiaoDialog(final int c_userId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("取消过后，没有无法接受该公司的实时邀约哦，确定取消？");
		// Confirming sends the removal request for this c_userId.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					quxiao(c_userId);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		// Empty handler; the dialog closes on its own and nothing is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create().show();

	}

	/**
	 * @throws JSONException
	 * @Description 取消请求
	 * @param c_userId
	 * @return void
	 */
	private void quxiao(int c_userId) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		// The favorite is identified by the company's c_userId together with the current user's
		// id.
		jsonObject.put("Command", 147);
		jsonObject.put("c_userId", c_userId);
		jsonObject.put("s_userId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				volley.dialog.dismiss();
				try
				{
					// A Result of 0 also counts as success. The list is then reloaded from the
					// first page.
					if (response.getInt("Result") > -1)
					{
						// Reset so that the reload replaces list rather than appending to it.
						page = 1;
						requestDateList();
					} else
					{
						// Any other result shows the server's ErrorMsg, and the list is not
						// reloaded.
						StaticTool.setToast(getApplicationContext(),
								response.getString("ErrorMsg"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		}, true);
	}

}
