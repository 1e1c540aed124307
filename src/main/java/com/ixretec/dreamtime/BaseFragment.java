/*
 * Base list fragment that shows paged JSON rows in a pull-to-refresh list and loads them only
 * while a user id is set. onCreateView builds or reuses the layout, wires pull-down to reload page
 * 1 and pull-up to load the next page, and starts the first request. Subclasses implement
 * requestDateList to fetch rows for the current page into list and then call initListView, which
 * creates the adapter once through setNewAdapter and toggles the empty view. setUserVisibleHint
 * reloads page 1 each time the fragment becomes visible after its view exists.
 */
package com.ixretec.dreamtime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.RealizeDreamActivity;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.tool.UtilsVolley;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment{

	public PullToRefreshListView listView;
	public List<JSONObject> list=new ArrayList<JSONObject>();
	/**
	 * One-based page number for requestDateList: set back to 1 on pull-down and when the fragment
	 * becomes visible, and increased by one on pull-up.
	 */
	public int page=1;
	public DisplayImageOptions options;
	public LinearLayout emptyView;
	public DreamDate dreamDate;
	public View rootView;
	public LayoutInflater inflater;
	public UtilsVolley volley;
	private CommonAdapter<JSONObject> adapter;
	private boolean isVisible = false;
	private TextView relizeDream;
	// 标志位，标志已经初始化完成
	private boolean ispreper = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;

		// The application object is cast to DreamDate, and getUseId() == -1 (no logged-in user)
		// blocks every request in this class.
		dreamDate = (DreamDate) getActivity().getApplicationContext();
		 volley=new UtilsVolley(getActivity(), false);
		// setNewCreatView returns true by default. A subclass that returns false must set rootView
		// and listView itself inside that call, because both are used right after this block.
		if(setNewCreatView(inflater, container)){
			// rootView outlives one onCreateView call, so the layout is inflated only the first
			// time and reused after that.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_worknew, container,
						false);
			}

			listView = (PullToRefreshListView)rootView.findViewById(R.id.lv_work);
			emptyView = (LinearLayout)rootView.findViewById(R.id.tv_nomol);
			relizeDream = (TextView)rootView.findViewById(R.id.relize);
			relizeDream.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), RealizeDreamActivity.class));
					
				}
			});
		}
		
		/**
		 * 实现列表于拉动
		 */
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode tells which end was pulled: the start reloads from page 1 and the end
				// appends the next page.
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

					page = 1;
					// Without a user no request is sent, so the refresh is ended here at once.
					if (dreamDate.getUseId() != -1) {
						requestDateList();
					} else {
						listView.onRefreshComplete();
					}
					// This toast appears on every pull-down, before any response arrives and
					// whether or not a request was sent.
					UtilsTool.setToast(getActivity().getApplicationContext(),
							"已是最新数据");
				} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// page is increased before the request, so a list showing pages 1 and 2 asks
					// for page 3.
					page++;
					if (dreamDate.getUseId() != -1) {
						requestDateList();
					} else {
						listView.onRefreshComplete();
					}
				}
			}
		});
		// 获取到rootView父容器
				ViewGroup parent = (ViewGroup) rootView.getParent();
				// A reused rootView can still be attached to its old container. Returning it
				// without removing it first would throw IllegalStateException because the child
				// already has a parent.
				if (parent != null) {
					parent.removeView(rootView);
				}
		
				// Image options that subclass adapters can use. RGB_565 uses 2 bytes per pixel,
				// which halves bitmap memory compared with ARGB_8888.
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// 改成true代表初始化完成
		ispreper = true;
		// ispreper becomes true only after the list and its listener exist, so setUserVisibleHint
		// never calls requestDateList before then.
		isVisible = true;
		if (dreamDate.getUseId() != -1) { // 设置PullToRefreshListView开启下拉刷新
			if (listView!=null) {
				listView.setRefreshing();
			}
			// The first load uses the current page, which is 1 on first creation but keeps its
			// last value if the view is created again.
			requestDateList();
		}
		
		// Subclass hook. It runs after the first request has been started.
		onBaseCreateView();
		return rootView;
	}
	/**
	 * Must request the rows for page, fill list, and then call initListView.
	 */
	public abstract void requestDateList();
	
	/**
	 * Call this after list has been filled. The adapter is created on the first non-empty data and
	 * reused after that. The empty view shows only when list is empty, and the refresh
	 * indicator is always stopped.
	 */
	public void initListView(){
		if(list.size()>0){
			emptyView.setVisibility(View.GONE);
			// The adapter is made once from setNewAdapter. Later calls only notify it, so rows
			// must be changed inside this same list.
			if(adapter==null){
				adapter=setNewAdapter(inflater, list);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
				
			}else{
				// With an adapter already set, notifying it clears the old rows before the empty
				// view is shown.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		// Ends the refresh started by setRefreshing in onCreateView or setUserVisibleHint, or by a
		// pull gesture.
		listView.onRefreshComplete();
		
		
		
		

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// Visibility changes that come before onCreateView are ignored because ispreper is still
		// false. After that, the list reloads from page 1 each time the fragment becomes visible.
		if (isVisibleToUser && ispreper) {
			if (dreamDate.getUseId() != -1) {
				if (listView!=null) {
					listView.setRefreshing();
				}
				page = 1;
				requestDateList();
				
			}
		}
	}
	
	
	public abstract void onBaseCreateView();
	public boolean setNewCreatView(LayoutInflater inflater,ViewGroup container){
		return true;
	}
	
	/**
	 * Called only once, on the first non-empty result, with the shared list and the inflater saved
	 * in onCreateView.
	 */
	public abstract CommonAdapter<JSONObject> setNewAdapter(LayoutInflater inflater,List<JSONObject> list);
}
