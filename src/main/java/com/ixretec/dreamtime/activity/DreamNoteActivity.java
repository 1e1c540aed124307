/*
 * Shows a user's dream records as a paged list with pull-to-refresh at both ends, fetched from the
 * server through volley. setOnCreate wires the refresh listener and starts the first load.
 * requestDateList sends the current page and merges the rows into the shared list. initView then
 * builds the adapter once, or just notifies it on later loads, and always closes the refresh
 * indicator. The fields page, list and isend are shared state that the listener, the response
 * callback and each row's convert read and change.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.util.SystemBarTintManager;
import com.ixretec.dreamtime.view.VerticalLineLineLayout;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 梦想记录
 *
 */
public class DreamNoteActivity extends BaseMainActivity {

    /**
     * Its mode is set to BOTH, so a pull from the top reloads and a pull from the bottom loads the
     * next page.
     */
    private PullToRefreshListView listView;
    /**
     * Holds every row loaded so far. It is handed to the adapter when that is first built; later
     * responses change it in place and only call notifyDataSetChanged.
     */
    private List<JSONObject> list=new ArrayList<JSONObject>();
    private CommonAdapter<JSONObject> adapter;
    /**
     * One-based page index sent as PageIndex. It is reset to 1 by a top pull, raised by a bottom
     * pull and lowered again on a network error.
     */
    private int page=1;
    /**
     * Tells convert that the last row is the end of the timeline. It is set on every page-1
     * response and when a later page comes back empty.
     */
    private boolean isend=false;

    @Override
    public void setOnCreate() {
        listView=(PullToRefreshListView) findViewById(R.id.id_ad_listView);
        nomerl=(TextView) findViewById(R.id.tv_nomol);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raising page before the request means PageIndex carries the new page. After a
                // failure, onErrorResponse steps it back.
                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    page=1;
                    // No request is sent while getUseId() is -1: the pull just closes.
                    if (date.getUseId()!=-1){
                        try {
                            requestDateList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listView.onRefreshComplete();
                    }


                    // This toast appears as soon as the request is started, before any response
                    // arrives.
                    UtilsTool.setToast(getApplicationContext(), "已是最新数据");
                } else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
                    page++;
                    if (date.getUseId()!=-1){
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
        // The first load runs only for a known user. Otherwise nomerl is never shown, because
        // initView is never called.
        if (date.getUseId()!=-1){
            try {
                requestDateList();
                listView.setRefreshing();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setMainTitle("梦想记录");
    }
    private TextView nomerl;
    /**
     * The request asks for 10 rows per page with command 164. Two calls in quick succession both
     * read the same page field, and the replies are handled in whatever order they arrive.
     */
    private void requestDateList() throws JSONException {
        JSONObject json=new JSONObject();
        json.put("Command", 164);
        json.put("UserId", date.getUseId());
        System.out.println(json.toString());

        json.put("PageSize", 10);
        json.put("PageIndex", page);
        volley.request(json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println(response.toString());
                    // Clearing on page 1 makes a top pull replace the rows instead of appending
                    // them.
                    if (page==1){
                        list.clear();
                        isend=true;
                    }
                    // When Result is not positive, nothing is added, but initView still runs so
                    // the refresh indicator closes.
                    if (response.getInt("Result") > 0) {
                        JSONArray array=response.getJSONArray("ListDreamRecord");
                        for (int i=0;i<array.length();i++){
                            list.add(array.getJSONObject(i));
                        }
                        // An empty first page is left to initView's empty-state branch; only an
                        // empty later page shows this toast.
                        if (array.length()==0&&page!=1){
                            UtilsTool.setToast(getApplicationContext(), "已无更多操作记录");
                            isend=true;
                        }
                    }
                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilsTool.setToast(getApplicationContext(), "网络错误");
                // With page 3 failing, page drops back to 2, so the next bottom pull asks for page
                // 3 again; page 1 is never lowered.
                if (page>1){
                    page--;
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Empty list with no adapter yet: the nomerl text is shown. Empty list with an adapter: that
     * adapter is only notified and nomerl stays hidden.
     */
    private void initView() {
        if (list.size()>0){
            listView.setVisibility(View.VISIBLE);
            nomerl.setVisibility(View.GONE);
            if (adapter==null){
                // Each row is filled by reading the row JSON by key. A JSONException or
                // ParseException aborts the rest of that row, leaving any later views at whatever
                // the recycled view held.
                adapter=new CommonAdapter<JSONObject>(this,list,R.layout.item_newdreamnote) {
                    @Override
                    public void convert(ViewHolder helper, JSONObject item) {
                        try {
                            helper.setText(R.id.tv_dreamcontent, item.getString("d_content"));
                            // d_value is read as an int and shown with a 元 suffix, for example 500
                            // becomes "500元".
                            helper.setText(R.id.tv_dreammoney, String.valueOf(item.getInt("d_value"))+"元");
                            helper.setText(R.id.tv_zannumber,String.valueOf(item.getInt("d_likeCount")));
                            VerticalLineLineLayout lineLineLayout=(VerticalLineLineLayout) helper.getView(R.id.verticallinelinelayout);
                            TextView tv_dreamstatue=(TextView) helper.getView(R.id.tv_dreamstatue);

                            // State 0 uses yellow; states 1 and 2 use white. Any other value sets
                            // no status text, colour or line style.
                            switch (item.getInt("d_state")) {
                                case 0:
                                    tv_dreamstatue.setTextColor(getResources()
                                            .getColor(
                                                    R.color.yellow));
                                    helper.setText(R.id.tv_dreamstatue,"实现中");
                                    lineLineLayout.setLinestyle(VerticalLineLineLayout.ALL, getResources().getColor(R.color.yellow));
                                    // Besides the base style ALL, the row whose nowId is 0 also gets
                                    // style DOWN in the state's colour.
                                    if (adapter.nowId==0){
                                        lineLineLayout.setLinestyle(VerticalLineLineLayout.DOWN, getResources().getColor(R.color.yellow));
                                    }

                                    break;
                                case 1:
                                    helper.setText(R.id.tv_dreamstatue,"已实现");
                                    lineLineLayout.setLinestyle(VerticalLineLineLayout.ALL, getResources().getColor(R.color.white));
                                    if (adapter.nowId==0){
                                        lineLineLayout.setLinestyle(VerticalLineLineLayout.DOWN, getResources().getColor(R.color.white));
                                    }
                                    tv_dreamstatue.setTextColor(getResources().getColor(R.color.white));
                                    break;
                                case 2:
                                    helper.setText(R.id.tv_dreamstatue,"未完成");
                                    lineLineLayout.setLinestyle(VerticalLineLineLayout.ALL,
                                            getResources().getColor(R.color.white));
                                    if (adapter.nowId==0){
                                        lineLineLayout.setLinestyle(VerticalLineLineLayout.DOWN, getResources().getColor(R.color.white));
                                    }
                                    tv_dreamstatue.setTextColor(getResources()
                                            .getColor(
                                                    R.color.white));

                                    break;

                            }
                            // If d_endDate cannot be parsed, the date text, the like icon and the
                            // end-of-list style below are all skipped.
                            helper.setText(R.id.tv_dreamdate, getStringdate(
                                    item.getString("d_beginDate"),
                                    item.getString("d_endDate")));
                            helper.getView(R.id.image_zan).setSelected(true);
                            System.out.println(adapter.nowId+"```"+list.size());
                            // For 10 loaded rows with isend true, the row whose nowId is 9 gets
                            // the UP style in #55FFFFFF, which is white with alpha 0x55.
                            if (adapter.nowId==(list.size()-1)&&isend){
                                lineLineLayout.setLinestyle(VerticalLineLineLayout.UP, Color.parseColor("#55FFFFFF"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }

        }else {
            // An empty page-1 result with an existing adapter notifies it so the cleared rows
            // disappear.
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }else{
                nomerl.setVisibility(View.VISIBLE);
            }

        }
        // Every path through initView ends the pull-to-refresh animation.
        listView.onRefreshComplete();

    }
    /**
     * Only end is parsed with DREAM_STANDARD_DATE and compared with the current time. An end in
     * the future gives "begin-至今"; otherwise both dates are formatted by StaticTool.formattoData.
     */
    private String getStringdate(String begin,String end) throws ParseException{
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
        Date endDate=simpleDateFormat.parse(end);
        if (endDate.after(new Date())){
            return StaticTool.formattoData(begin)+"-至今";
        }
        return StaticTool.formattoData(begin)+"-"+StaticTool.formattoData(end);
    }
    @Override
    protected boolean setOldView() {
        // The translucent flags only exist from KitKat on, so older devices keep the default bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // The layout is set here, so findViewById in setOnCreate depends on this running first.
        super.setContentView(R.layout.activity_dreamnote);
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
     protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        // Both bars become translucent. The status bar area is then tinted with dream_title
        // through SystemBarTintManager, and the tint only shows once it is enabled.
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        tintManager=new SystemBarTintManager(this);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.dream_title));
        tintManager.setStatusBarTintEnabled(true);
    }

}
