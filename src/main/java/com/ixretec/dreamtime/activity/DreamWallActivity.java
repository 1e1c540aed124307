/*
 * Shows a paged ranking of dreams loaded from the server, plus a block for the current user's own
 * dream, and lets the user narrow the ranking by name or phone. Pull-down, a submitted query and a
 * return from login all reset page to 1 and call requestDate, which picks the user id and passes
 * it to requestDateList; pull-up advances page instead. Each response appends to list, refreshes
 * the fullList snapshot while no search text is set, and ends in initView, which builds the
 * adapter once and afterwards only notifies it. Typing in the search box filters fullList locally
 * without any request. The activity is the NotLandListener of every praise view, answering
 * getUserId and opening the login screen through landSystems.
 */
package com.ixretec.dreamtime.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.NotLandListener;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.DreamPraiseNumberView;
import com.ixretec.dreamtime.view.DreamSearchView;
import com.ixretec.dreamtime.view.RoundImageView;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 梦想排行榜
 */
public class DreamWallActivity extends BaseMainActivity implements
		NotLandListener
{
	private PullToRefreshListView listView;// 控件
	private TextView nomerl;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * Backing list of the adapter. The adapter keeps this same object, so it is cleared and
	 * refilled in place rather than replaced, and notifyDataSetChanged is enough to redraw it.
	 * Holds every page loaded so far, possibly narrowed by the live filter.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();// 最新信息
	/**
	 * Unfiltered copy of list, refreshed after each response that arrives while searchText is
	 * empty; the live filter restarts from it on every keystroke.
	 */
	private List<JSONObject> fullList = new ArrayList<JSONObject>();// 最新信息
	/**
	 * 1-based page index sent as PageIndex; the error listener rolls it back when a later page
	 * fails.
	 */
	private int page = 1; // 页数
	/**
	 * dreamId of the user's own dream from the last page-1 response; 0 keeps the own-dream block
	 * hidden in initView.
	 */
	private int mineDreamId = 0; // 自己的梦想id
	public boolean isPullUp = false; // 是否是上拉刷新
	/**
	 * Once set, initView only ends the refresh animation and leaves the list and the "my dream"
	 * block as they are. A reload from page 1 or the live filter clears it.
	 */
	public boolean noMore = false;    // 是否已经没有更多操作记录了
	/**
	 * Sent as phoneOrName. While it is non-empty, requests show the progress dialog, fullList is
	 * not refreshed and the own-dream block stays hidden.
	 */
	private String searchText = "";
	private DreamSearchView searchView;//搜索框
	//我的梦想
	private LinearLayout layout;
	private ImageView imageView;

	@Override
	public void setOnCreate()
	{
		setBaseMainContentView(R.layout.activity_dreamwall);
		listView = (PullToRefreshListView) findBaseMainViewById(R.id.id_ad_listView);
		searchView=(DreamSearchView) findBaseMainViewById(R.id.edt_search_content);
		layout=(LinearLayout) findBaseMainViewById(R.id.mine);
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
					// Reset before the request so that the response clears list and reloads the
					// own-dream block.
					page = 1;
					noMore = false;
					try
					{
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchView.getWindowToken(), 0);
						requestDate();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Shown as soon as the request is sent, not when it answers.
					UtilsTool.setToast(getApplicationContext(), "已是最新数据");
				}
				// 当上拉时
				else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
				{
					// isPullUp makes an empty page response show the end-of-list toast. It is
					// cleared only when such an empty page arrives.
					isPullUp = true;  //设置上拉刷新标志
					// Advanced before the request; the error listener steps it back if the request
					// fails, so the next pull asks for the same page again.
					page++;
					try
					{
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchView.getWindowToken(), 0);
						requestDate();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}

		});

		try
		{
			requestDate();
			// Puts the list header into its refreshing state; initView or the error listener ends
			// it with onRefreshComplete.
			listView.setRefreshing();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		setMainTitle("梦想排行榜");
		searchView.searchView.setOnCloseListener(new SearchView.OnCloseListener()
		{

			@Override
			public boolean onClose()
			{
				// Only the stored text is cleared here, so the next request sends an empty
				// phoneOrName and refreshes fullList again; the rows on screen stay as they are.
				searchText="";
				searchView.setFocusable(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						searchView.getWindowToken(), 0);
				return true;
			}
		});
		searchView.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// A submitted query goes to the server as phoneOrName; its response replaces list
				// from page 1 but leaves fullList untouched.
				searchText = query;
				page = 1;
				noMore = false;
				try
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							searchView.getWindowToken(), 0);
					requestDate();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// The filter starts from the full list kept in fullList and redraws the list even
				// after the wall was paged to its end.
				searchText =newText;
				noMore = false;
				// With an empty fullList, because nothing has loaded yet without a search, the
				// filter runs on whatever list already holds.
				if (fullList.size()>0) {
					list.clear();
					list.addAll(fullList);
				}
				if (StaticTool.isTextNotEmpty(newText))
				{
					// Walks backwards so that removing index i does not shift entries not yet
					// checked. An entry stays if either stuName or phone contains the text, e.g.
					// "138" keeps a row whose phone contains 138 whatever its name.
					for (int i = list.size() - 1; i >= 0; i--)
					{
						try
						{
							// A missing stuName or phone throws before any removal, so such an
							// entry is kept.
							if (!list.get(i).getString("stuName").contains(newText))
							{
								if (!list.get(i).getString("phone").contains(newText))
								{
									list.remove(i);
								}
							}
							
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				initView();
				return true;
			}
			
		});
	}

	/**
	 * @param item
	 * @throws JSONException
	 * @return void
	 * @Description 我的梦想板块
	 */
	private void initMineView(JSONObject item) throws JSONException
	{
		//初始值设置为隐藏
		layout.setVisibility(View.GONE);
		//数字保留一位小数
		DecimalFormat myformat=new DecimalFormat("####0.0");
		//排名
		TextView ranking=(TextView) findBaseMainViewById(R.id.ranking);
		// Ranks up to 9 get a "NO." prefix and larger ones show the bare number, e.g. 3 becomes
		// "NO.3" and 12 becomes "12".
		if (item.getInt("RowNumber")>9)
		{
			ranking.setText(item.getInt("RowNumber")+"");
		}else {
			ranking.setText("NO."+item.getInt("RowNumber"));
		}
		//头像
		RoundImageView imageView1=(RoundImageView) findBaseMainViewById(R.id.image_image);
		// The avatar URL is the shared image base URL plus logoImg, shown with the display options
		// from the base activity.
		ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+item.getString("logoImg"), imageView1, options);
		//名字
		TextView name=(TextView) findBaseMainViewById(R.id.tv_name);
		name.setText(item.getString("stuName"));
		//性别
		ImageView sex=(ImageView) findBaseMainViewById(R.id.img_sex);
		sex.setVisibility(View.VISIBLE);
		// 1 shows the male icon, 2 the female icon, and any other value hides the icon; it is made
		// visible first so that a view hidden by an earlier fill comes back.
		switch (item.getInt("stuSex"))
		{
		case 1:
			sex.setImageResource(R.drawable.icon_man);
			break;
		case 2:
			sex.setImageResource(R.drawable.icon_woman);
			break;
		default:
			sex.setVisibility(View.GONE);
			break;
		}
		//进度条
		ProgressBar dreamProgressBar=(ProgressBar) findBaseMainViewById(R.id.pb_as_dreamprogress);
		// The bar gets the truncated percentage while the text below rounds to one decimal, e.g.
		// 67.89 gives a bar of 67 and "67.9%".
		dreamProgressBar.setProgress((int) item.getDouble("dreamJinDu"));
		
		//梦想进度
		TextView tv_dreamjindu=(TextView) findBaseMainViewById(R.id.tv_dreamdone);
		tv_dreamjindu.setText(myformat.format(item.getDouble("dreamJinDu")) + "%");
		//梦想金额
		TextView tv_dreammoney=(TextView) findBaseMainViewById(R.id.tv_dreammoney);
		// The cast truncates the amount, e.g. 1999.9 shows "1999元".
		tv_dreammoney.setText((int) item.getDouble("d_value") + "元");
		//梦想点赞
		DreamPraiseNumberView dreamPraiseNumberView=(DreamPraiseNumberView) findBaseMainViewById(R.id.dreampraisenumberview);
		dreamPraiseNumberView.setTextView(item.getInt("d_likeCount"));
		//点赞图片显示
		if (item.getInt("isNotLike")==0)
		{
			dreamPraiseNumberView.setImageShowListenner(false);
		}else {
			dreamPraiseNumberView.setImageShowListenner(true);
		}
		// Passes the dream owner's id, the current user's id and the dreamId, in that order.
		dreamPraiseNumberView.setId(item.getInt("d_userid"), date.getUseId(), item.getInt("dreamId"));
		// Registers this activity for the praise view's callbacks, getUserId and landSystems.
		dreamPraiseNumberView.setNotLandListener(this);
		//梦想内容
		TextView tv_dreamcontent=(TextView) findBaseMainViewById(R.id.tv_dreamcontent);
		tv_dreamcontent.setText(item.getString("d_content"));
	}
	/**
	 * @param userId
	 *            用户ID
	 * @throws JSONException
	 * @return void
	 * @Description 请求列表数据
	 */
	private void requestDateList(int userId) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 155);
		jsonObject.put("s_userId", userId);
		jsonObject.put("phoneOrName", searchText);
		jsonObject.put("PageSize", 10);
		jsonObject.put("PageIndex", page);
		// The progress dialog is shown only for searches; plain paging relies on the
		// pull-to-refresh indicator.
		if (!searchText.equals(""))
		{
			volley.dialog.show();
		}
		volley.request(jsonObject, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				if (volley.dialog.isShowing())
				{
					volley.dialog.dismiss();
				}
				try
				{
					// A Result of 0 or less leaves list unchanged, but the snapshot step and
					// initView below still run.
					if (response.getInt("Result") > 0)
					{
						// Only a page-1 response replaces list and carries the own-dream entry;
						// later pages just append.
						if (page == 1)
						{
							list.clear();
							mineDreamId=response.getJSONObject("MyDreamEntity").getInt("dreamId");
							initMineView(response.getJSONObject("MyDreamEntity"));
						}
						JSONArray array = response.getJSONArray("ListDreamWall");
						for (int i = 0; i < array.length(); i++)
						{
							list.add(array.getJSONObject(i));
						}
						// An empty page outside a pull-up, such as page 1 of a search with no
						// hits, sets neither flag.
						if (array.length() == 0&&isPullUp) // 上拉刷新且没有新数据时
						{
							UtilsTool.setToast(getApplicationContext(),
									"已无更多操作记录");
							isPullUp=false;  //是否上拉刷新
							noMore=true;  //是否已经显示过没有更多了
						}
					}
					// fullList mirrors list only after unsearched responses, so search results
					// never become the base of the live filter.
					if (searchText.equals(""))
					{
						fullList.clear();
						fullList.addAll(list);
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
				UtilsTool.setToast(getApplicationContext(), "网络错误");
				if (volley.dialog.isShowing())
				{
					volley.dialog.dismiss();
				}
				// Undoes the increment made by pull-up; page 1 stays as it is.
				if (page > 1)
				{
					page--;
				}
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * @return void
	 * @Description 界面加载
	 */
	private void initView()
	{
		// 已无更多数据时只结束刷新
		if (noMore)
		{
			listView.onRefreshComplete();
		}else{
			//无搜索内容且有自己的梦想时，只在第一页显示
			if (searchText.length()==0&&mineDreamId!=0) {
				if (page==1) {
					layout.setVisibility(View.VISIBLE);
				}else{
					layout.setVisibility(View.GONE);
				}
				
			}else{
				layout.setVisibility(View.GONE);
			}
			//若用户还未登录时就不显示自己的梦想
			if(date.getUseId()==-1){
				layout.setVisibility(View.GONE);
			}
			
			// With list empty and no adapter yet, neither the list nor the empty text is touched.
			if (list.size()>0)
			{
				listView.setVisibility(View.VISIBLE);
				nomerl.setVisibility(View.GONE);
				// The adapter is created once over list; every later call only notifies it.
				if (adapter == null)
				{
					adapter=new CommonAdapter<JSONObject>(this, list, R.layout.item_dream)
					{
						
						// Fills a reused row with the same fields and rules that initMineView
						// applies to the own-dream block.
						@Override
						public void convert(ViewHolder helper, JSONObject item)
						{
							try
							{
								//数字保留一位小数
								DecimalFormat myformat=new DecimalFormat("####0.0");
								//排名
								if (item.getInt("RowNumber")>9)
								{
									helper.setText(R.id.ranking, item.getInt("RowNumber")+"");
								}else {
									helper.setText(R.id.ranking, "NO."+item.getInt("RowNumber"));
								}
								//头像
								RoundImageView imageView=(RoundImageView) helper.getView(R.id.image_image);
								ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+item.getString("logoImg"), imageView, options);
								//名字
								helper.setText(R.id.tv_name, item.getString("stuName"));
								//性别
								ImageView sex=(ImageView) helper.getView(R.id.img_sex);
								sex.setVisibility(View.VISIBLE);
								switch (item.getInt("stuSex"))
								{
								case 1:
									sex.setImageResource(R.drawable.icon_man);
									break;
								case 2:
									sex.setImageResource(R.drawable.icon_woman);
									break;
								default:
									sex.setVisibility(View.GONE);
									break;
								}
								//进度条
								ProgressBar dreamProgressBar=(ProgressBar) helper.getView(R.id.pb_as_dreamprogress);
								dreamProgressBar.setProgress((int) item.getDouble("dreamJinDu"));
								
								//梦想进度
								helper.setText(R.id.tv_dreamdone, myformat.format(item.getDouble("dreamJinDu")) + "%");
								//梦想金额
								helper.setText(R.id.tv_dreammoney, (int) item.getDouble("d_value") + "元");
								//梦想点赞
								DreamPraiseNumberView dreamPraiseNumberView=(DreamPraiseNumberView) helper.getView(R.id.dreampraisenumberview);
								dreamPraiseNumberView.setTextView(item.getInt("d_likeCount"));
								//点赞图片显示
								if (item.getInt("isNotLike")==0)
								{
									dreamPraiseNumberView.setImageShowListenner(false);
								}else {
									dreamPraiseNumberView.setImageShowListenner(true);
								}
								dreamPraiseNumberView.setId(item.getInt("d_userid"), date.getUseId(), item.getInt("dreamId"));
								dreamPraiseNumberView.setNotLandListener(DreamWallActivity.this);
								//梦想内容
								helper.setText(R.id.tv_dreamcontent, item.getString("d_content"));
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
			}
			listView.onRefreshComplete();
		}
	}

	/**
	 * @return void
	 * @Description 请求数据【判断是否有userid】
	 */
	private void requestDate() throws JSONException
	{
		// A guest is requested as user 0.
		if (-1==date.getUseId())
		{
			requestDateList(0);
		}else {
			requestDateList(date.getUseId());
		}
	}

	@Override
	public void landSystems()
	{
		Intent intent=new Intent(DreamWallActivity.this, LandActivity.class);
		intent.putExtra(DreamKeys.DREAM_LAND, DreamKeys.LAND_BACK);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(intent, 100);
	}

	@Override
	public int getUserId()
	{
		return date.getUseId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 from the login screen counts as a login: date is re-read from the
		// application object so getUseId returns the new id, then the wall reloads from page 1.
		if ((requestCode==100)&&(resultCode==200))
		{
			//若请求码和结果码匹配,说明用户已登录
			date=(DreamDate) getApplicationContext();
			page = 1;
			noMore = false;
			try
			{
				requestDate();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
