/*
 * Shows a paged list of job postings under a rotating banner, filtered by job type, settlement
 * method and work date. setOnCreate builds two list headers, the banner and a filter bar, plus a
 * pinned copy of the filter bar, then requests the first page and a merchant and user count.
 * Filter changes and pull-to-refresh reset page to 1 and call requestWorkList, which sends
 * jobType, payment, selectDay and page together. Its response replaces or extends workList, and
 * initListView then refreshes the adapter. A Timer drives the banner, and its ticks reach the
 * pager through a Handler on the main thread.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.RoundImageView;
import com.ixretec.dreamtime.view.SelectSiginDateDialog;
import com.ixretec.dreamtime.view.SwipeRefreshLayout;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.ixretec.dreamtime.viewtool.ViewPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealizeDreamActivity extends BaseMainActivity {
    private ListView listView;
    /**
     * 1-based index sent as PageIndex. Refresh and filter changes reset it to 1, load-more
     * increments it, and an empty later page rolls it back.
     */
    private int page = 1;
    private int payment = 0;                                        // 分页传值薪资结算为默认0
    /**
     * 0 means all job types and is sent as an empty string; otherwise it holds the id of the
     * chosen workArray entry.
     */
    private int jobType;                                            // 类型传值
    private CommonAdapter<JSONObject> adapter;
    private TextView textView, selectdate1, selectdate2;             // 顶部消息以及选择结算方式时间
    private Spinner workSpinner1, paystyleSpinner1, workSpinner2, paystyleSpinner2;
    /**
     * isfirst3/isfirst4 stay false: the listeners are attached after setSelection, so the initial
     * setup reports no selection and every callback is the user's.
     */
    private boolean isfirst1, isfirst2, isfirst3, isfirst4;
    /**
     * Settlement options shown by both pay spinners; a spinner position indexes this list to get
     * the id sent as payment.
     */
    private List<Paystyp> paymentList = new ArrayList<>();         // 传值结算方式集合
    /**
     * Rows of the job list; it is changed in place because the adapter holds this same list.
     */
    private List<JSONObject> workList = new ArrayList<>();          // listview集合
    /**
     * Banner page views; their count also sizes the dot array and the modulo in the auto-advance
     * handler.
     */
    private List<View> list;
    private LinearLayout dotLayout, layout;
    private ViewPager viewPager;
    private ImageView[] img;
    private View pagerHeader;
    private View spinnerHeader;
    /**
     * Records whether the pinned filter bar is visible, so its visibility is only set when the
     * state flips.
     */
    private boolean isshow;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Empty string means no date filter; otherwise it holds the date picked in the dialog, sent as
     * jobdate.
     */
    private String selectDay = "";
    /**
     * Drives banner auto-advance and is cancelled in onDestroy.
     */
    private Timer timer;

    @SuppressLint("NewApi")
    @Override
    public void setOnCreate() {
        setMainTitle("职位库");
        setBaseMainContentView(R.layout.activity_realizedream);
        pagerHeader = LayoutInflater.from(this).inflate(R.layout.main_hearderviewpage, null);
        spinnerHeader = LayoutInflater.from(this).inflate(R.layout.main_heardspinner, null);
        viewPager = (ViewPager) pagerHeader.findViewById(R.id.vp_viewpager);
        dotLayout = (LinearLayout) pagerHeader.findViewById(R.id.vp_viewGroup);
        textView = (TextView) pagerHeader.findViewById(R.id.word);
        listView = (ListView) findBaseMainViewById(R.id.id_ad_listView);
        layout = (LinearLayout) findBaseMainViewById(R.id.title_con);
        initViewPager();
        refreshLayout = (SwipeRefreshLayout) findBaseMainViewById(R.id.swiperefreshlayout);
        // BOTH enables both pull to refresh and pull to load more.
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override                                                                           // 刷新事件
            public void onRefresh() {
                // Back to the first page, so the response clears workList before adding rows.
                page = 1;
                try {
                    // The toast appears at once, before the reload answers.
                    UtilsTool.setToast(getApplicationContext(), "已是最新数据");
                    requestWorkList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Headers are added before any adapter is set on the list, which older ListView versions
        // require. Because of them, list position 0 is the banner and position 1 is the filter
        // bar.
        listView.addHeaderView(pagerHeader);
        listView.addHeaderView(spinnerHeader);
        refreshLayout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the next page; if it comes back empty, the response handler decrements
                // page again.
                page += 1;
                try {
                    requestWorkList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        initeSpinner();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,                        // 第一个可见view,可见item的，item的总数
                                 int visibleItemCount, int totalItemCount) {
                // Position 0 is the banner header. Once it scrolls off, the pinned copy of the
                // filters in title_con is shown, since the header copy in spinnerHeader is leaving
                // the screen.
                if (firstVisibleItem >= 1) {
                    if (isshow == false) {
                        isshow = true;
                        layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isshow == true) {
                        isshow = false;
                        layout.setVisibility(View.GONE);
                    }
                }

            }
        });
        // Both requests run asynchronously, and each updates its own views when its response
        // arrives.
        try {
            requestWorkList();
            requestad();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestad() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Command 173 returns merchant and job-seeker counts, written into the banner header text
        // only when Result is 1.
        jsonObject.put("Command", 173);
        volley.request(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("Result") == 1) {
                        String str = "当前有";
                        str += response.getInt("CompanyNum") + "商家入住，";
                        str += response.getInt("FoundJobNum") + "人在实现梦想";
                        textView.setText(str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up both copies of the filters: the ones in the list header and the pinned ones in
     * title_con, which mirror each other.
     */
    private void initeSpinner() {
        workSpinner1 = (Spinner) spinnerHeader.findViewById(R.id.sp_work);                         // 职位传值
        paystyleSpinner1 = (Spinner) spinnerHeader.findViewById(R.id.sp_paystyle);                  // 结算方式传值
        selectdate1 = (TextView) spinnerHeader.findViewById(R.id.sp_date);                          // 选择时间
        workSpinner2 = (Spinner) findBaseMainViewById(R.id.sp2_work);                               // 职位传值
        paystyleSpinner2 = (Spinner) findBaseMainViewById(R.id.sp2_paystyle);                       // 结算方式传值
        selectdate2 = (TextView) findBaseMainViewById(R.id.sp2_date);                               // 选择时间

        try {
            initSpinnerView();
        } catch (JSONException e) {
            e.printStackTrace();
        }                                                          // 加载进行selector
    }

    /**
     * One settlement option: id is the value sent as payment, and text is what the spinner shows.
     */
    private class Paystyp {
        public int id;
        public String text;

        public Paystyp(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public Paystyp() {
        }
    }

    /**
     * Refills the five fixed options in place. Both adapters are created only while
     * paystyleAdapter1 is still null and share paymentList, so a repeat call reuses them.
     */
    private void referPaystyleAdapter() {
        paymentList.clear();
        paymentList.add(new Paystyp(0, "不限"));
        paymentList.add(new Paystyp(1, "日结"));
        paymentList.add(new Paystyp(2, "周结"));
        paymentList.add(new Paystyp(3, "月结"));
        paymentList.add(new Paystyp(4, "完工结"));
        if (paystyleAdapter1 == null) {
            isfirst1 = true;
            paystyleAdapter1 = new CommonAdapter<Paystyp>(this, paymentList, R.layout.item_onetext) {
                @Override
                public void convert(ViewHolder helper, Paystyp item) {
                    helper.setText(R.id.onetextitem, item.text);

                }
            };                  // 结算方式
            if (paystyleAdapter2 == null) {
                isfirst2 = true;
                paystyleAdapter2 = new CommonAdapter<Paystyp>(this, paymentList, R.layout.item_onetext) {
                    @Override
                    public void convert(ViewHolder helper, Paystyp item) {
                        helper.setText(R.id.onetextitem, item.text);

                    }
                };                  // 结算方式

            }
        }
    }

    private CommonAdapter<Paystyp> paystyleAdapter1;
    private CommonAdapter<Paystyp> paystyleAdapter2;

    private void initSpinnerView() throws JSONException {
        // If job types are already stored on date, the job spinners are built at once. Otherwise
        // requestWorkStype fetches and stores them, then builds the spinners when the answer
        // arrives.
        if (date.workArray != null) {
            initSpinnerWork();
        } else {
            requestWorkStype();
        }                                                // 工作查询
        referPaystyleAdapter();
        paystyleSpinner1.setAdapter(paystyleAdapter1);
        // Position 0 is the option with id 0, which matches payment's default of 0.
        paystyleSpinner1.setSelection(0, true);
        isfirst1 = true;
        paystyleSpinner1.setOnItemSelectedListener(paystyleListener);
        selectdate1.setText("全部日期");
        selectdate1.setOnClickListener(dateListener);
        paystyleSpinner2.setAdapter(paystyleAdapter2);
        paystyleSpinner2.setSelection(0, true);
        isfirst2 = true;
        paystyleSpinner2.setOnItemSelectedListener(paystyleListener);
        selectdate2.setText("全部日期");
        selectdate2.setOnClickListener(dateListener);

    }

    private AdapterView.OnItemSelectedListener paystyleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // For example, position 3 maps to the option with id 3. Both pay spinners share this
            // listener and paymentList, so either one sets the same payment.
            payment = paymentList.get(position).id;                                            // 结算方式值
            try {
                // A new filter restarts the list at page 1, so the rows are replaced rather than
                // appended.
                page = 1;
                requestWorkList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the dialog preset to today's date, formatted with the app's standard pattern
            // before showDate splits it.
            SimpleDateFormat sdf = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_DATE);
            String today = sdf.format(System.currentTimeMillis());
            showDate(today, true, "请选择日期");
        }
    };

    // 选择日期方法
    @SuppressLint("NewApi")
    private void showDate(String day, boolean isTime, String title) {
        SelectSiginDateDialog mChangeBirthDialog = new SelectSiginDateDialog(this, isTime);
        if (day != null && !day.isEmpty()) {
            // day must be three dash-separated integers in year, month, day order. Fewer parts
            // throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
            // NumberFormatException.
            String parts[] = day.split("-");
            mChangeBirthDialog.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
        mChangeBirthDialog.show();
        mChangeBirthDialog.setBirthdayListener(new SelectSiginDateDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // Both label copies are updated so the header and pinned filter bars agree.
                selectdate1.setText(year + "-" + month + "-" + day);
                selectdate2.setText(year + "-" + month + "-" + day);
                // The same year-month-day string is sent as jobdate in the next request.
                selectDay = year + "-" + month + "-" + day;
                try {
                    page = 1;
                    requestWorkList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClickCancel() {
                selectdate1.setText("全部日期");
                selectdate2.setText("全部日期");
                // Cancel clears the date filter instead of keeping the previous date, then reloads
                // from page 1.
                selectDay = "";
                try {
                    page = 1;
                    requestWorkList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mChangeBirthDialog.setDialogTitle(title);
    }

    private void initSpinnerWork() throws JSONException {

        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject jsonObject = new JSONObject();
        // Placeholder at position 0, so spinner position p corresponds to workArray index p - 1.
        jsonObject.put("ev_title", "全部职位");
        list.add(jsonObject);
        for (int i = 0; i < date.workArray.length(); i++) {
            list.add(date.workArray.getJSONObject(i));
        }
        // The two spinners get separate adapters over the same list, so their positions line up.
        workSpinner1.setAdapter(new CommonAdapter<JSONObject>(this, list, R.layout.item_onetext) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                try {
                    helper.setText(R.id.onetextitem, item.getString("ev_title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        workSpinner1.setSelection(0, true);
        // Both spinners share one listener, which keeps them aligned.
        workSpinner1.setOnItemSelectedListener(workSpinnerListtenter);
        workSpinner2.setAdapter(new CommonAdapter<JSONObject>(this, list, R.layout.item_onetext) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                try {
                    helper.setText(R.id.onetextitem, item.getString("ev_title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        workSpinner2.setSelection(0, true);
        workSpinner2.setOnItemSelectedListener(workSpinnerListtenter);
    }

    private AdapterView.OnItemSelectedListener workSpinnerListtenter = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isfirst3) {
                isfirst3 = false;

            } else if (isfirst4) {
                isfirst4 = false;

            } else {
                // Kept so the code can tell whether the selection actually changed the filter.
                int oldJobType = jobType;
                if (position == 0) {
                    jobType = 0;
                } else {
                    try {
                        // Example: position 3 reads workArray entry 2 and uses its "id". If that
                        // read throws, jobType keeps its old value and the equality check below
                        // returns.
                        jobType = date.workArray.getJSONObject(position - 1).getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Moving the other spinner calls this listener again with the same job type; only
                // a change reloads page 1.
                if (jobType == oldJobType) {
                    return;
                }
                // Mirrors the position onto both copies. Any callbacks this causes return early at
                // the equality check, because jobType no longer changes.
                workSpinner1.setSelection(position, true);
                workSpinner2.setSelection(position, true);
                try {
                    page = 1;
                    requestWorkList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void requestWorkList() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Command", 143);
        if (jobType == 0) {
            // jobType 0 is sent as an empty string, not as 0.
            jsonObject.put("jobType", "");
        } else {
            jsonObject.put("jobType", jobType);
        }
        jsonObject.put("payment", payment);
        jsonObject.put("jobdate", selectDay);
        // Pages hold 20 rows; PageIndex is the 1-based page number.
        jsonObject.put("PageSize", 20);
        jsonObject.put("PageIndex", page);
        volley.request(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // volley.dialog is dismissed here whenever it is showing, whatever the result.
                if (volley.dialog.isShowing()) {
                    volley.dialog.dismiss();
                }
                try {
                    // Page 1 replaces the list and later pages append to it. Clearing happens
                    // before the Result check, so a failed page-1 response leaves the list empty.
                    if (page == 1) {
                        workList.clear();
                    }
                    // Any Result above 0 counts as success here.
                    if (response.getInt("Result") > 0) {
                        JSONArray array = response.getJSONArray("ListGetStuJob");
                        for (int i = 0; i < array.length(); i++) {
                            workList.add(array.getJSONObject(i));
                        }
                        // An empty later page marks the end: the toast shows and page steps back,
                        // so the next load asks for the same index again.
                        if (array.length() == 0 && page != 1) {
                            UtilsTool.setToast(getApplicationContext(), "已无更多操作记录");
                            page -= 1;
                        }
                    }
                    // Runs on every parsed response, including a Result that is not positive, so
                    // the refresh and load indicators are still stopped.
                    initListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }                      // 数据处理
        }, true);
    }

    private void initListView() {
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once over workList. After that only notifyDataSetChanged is
            // needed, because workList is changed in place.
            if (adapter == null) {
                adapter = new CommonAdapter<JSONObject>(this, workList, R.layout.item_management) {
                    @Override
                    public void convert(ViewHolder helper, final JSONObject item) {
                        try {
                            RoundImageView imageView = (RoundImageView) helper.getView(R.id.iv_work_image);
                            // The image URL is the shared prefix publicImageUrl plus the row's
                            // jobTypeImage path.
                            ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + item.getString("jobTypeImage"),
                                    imageView, options);
                            helper.setText(R.id.tv_work_jop, item.getString("jobTitle"));
                            // Shown as money, then 元/, then the unit; for example, money 100 with
                            // moneyUnit 天 gives "100元/天".
                            helper.setText(R.id.tv_work_money, item.getString("money") + "元/" + item.getString("moneyUnit"));
                            helper.setText(R.id.tv_work_xuyao, "招聘人数：" + item.getInt("personNum"));
                            helper.setText(R.id.tv_work_baoming, "报名人数：" + item.getInt("applyNum"));
                            helper.setText(R.id.tv_work_shiji, "录用人数：" + item.getInt("alreadyNum"));
                            String start = item.getString("beginDate");
                            String end = item.getString("endDate");
                            // Dates pass through StaticTool.formattoData, whose ParseException is
                            // caught below. A failure skips the remaining fields of that row,
                            // including its click handler.
                            helper.setText(R.id.id_pm_time, "工作时间：" + StaticTool.formattoData(start) + "~" + StaticTool.formattoData(end));
                            LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.id_pm_parent);
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the job detail screen with the row's jobId as the "id"
                                    // extra.
                                    Intent intent = new Intent(getApplicationContext(), WorkInforActivity.class);
                                    try {
                                        intent.putExtra("id", item.getInt("jobId"));
                                        startActivity(intent);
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
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {                                                                                 // 适配器刷新需要list集合
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Stops both the refresh and the load-more indicators after each response handled here.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    private void requestWorkStype() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Command 129 with evCode jobType returns the job types as ListEnumValues.
        jsonObject.put("Command", 129);
        jsonObject.put("evCode", "jobType");
        volley.request(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("Result") > 0) {
                        // Stored on date so later builds of the spinners can reuse it without a
                        // request.
                        date.workArray = response.getJSONArray("ListEnumValues");
                        initSpinnerWork();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViewPager() {
        list = new ArrayList<View>();
        list.add(imageChangeToview(R.drawable.banner1));
        list.add(imageChangeToview(R.drawable.banner2));
        list.add(imageChangeToview(R.drawable.banner3));
        // One indicator dot per banner; the first starts white because page 0 is shown first.
        img = new ImageView[list.size()];
        for (int i = 0; i < list.size(); i++) {
            img[i] = new ImageView(this);
            if (i == 0) {
                img[i].setBackgroundResource(R.drawable.profile_indicator_white);
            } else {
                img[i].setBackgroundResource(R.drawable.profile_indicator_black);
            }
            // Right padding spaces the dots apart.
            img[i].setPadding(0, 0, 20, 0);
            dotLayout.addView(img[i]);
        }
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.setOnPageChangeListener(new ViewPagerPageChangeListener());
        timer = new Timer();
        // The first tick comes after 2 seconds, then one every 3 seconds. TimerTask runs off the
        // main thread, so it only posts message 111 and the handler moves the pager.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(111);
            }
        }, 2000, 3000);
    }

    private class ViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The current page's dot turns white and all the others black.
            for (int i = 0; i < list.size(); i++) {
                if (position == i) {
                    img[i].setBackgroundResource(R.drawable.profile_indicator_white);
                } else {
                    img[i].setBackgroundResource(R.drawable.profile_indicator_black);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // Advances one page and wraps: with 3 banners, page 2 becomes (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
                        % list.size());
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        // Stops the timer so no further ticks reach the handler after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    public View imageChangeToview(int id) {
        // Banner view: an ImageView with the drawable as its background, full width and 200 pixels
        // tall, with 5 pixels of padding on each side.
        View view = new ImageView(this);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 200);
        view.setLayoutParams(layoutparams);
        view.setPadding(5, 0, 5, 0);
        view.setBackgroundResource(id);
        return view;
    }
}
