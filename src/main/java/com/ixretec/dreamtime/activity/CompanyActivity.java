/*
 * Shows one company's detail page and its job list, and lets the user follow that company. The
 * company id comes from the "ID" intent extra and is used by both server requests: the detail
 * request (command 145) fills the header and list through inintView, and the follow request
 * (command 146) runs when the follow label is tapped. Tapping a job row opens WorkInforActivity
 * with that job's id. If the extra is missing, no request is sent and the views keep their layout
 * defaults.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.RoundImageView;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends BaseMainActivity {
	private RoundImageView imageView;
	private TextView companyName;
	private TextView attention;
	private ImageView attes;
	private TextView grade;
	private TextView persoName;
	private TextView address;
	private TextView worknumber;
	private TextView personnumber;
	private ListView listView;
	/**
	 * A value of -1 means no company was passed. It is sent as "UserId" in the detail request and
	 * as "c_userId" in the follow request.
	 */
	private int companyId = -1;
	private RatingBar ratingBar;
	/**
	 * Nothing here changes it, so every job row opens WorkInforActivity with a "statue" extra of
	 * 1.
	 */
	private int statue = 1;

	@Override
	public void setOnCreate() {
		// The extra is read before the views are bound. A missing extra leaves -1, and the check
		// below then skips the request entirely.
		this.companyId = getIntent().getIntExtra("ID", -1);
		this.setBaseMainContentView(R.layout.activity_company);
		imageView = (RoundImageView) this.findBaseMainViewById(R.id.image_company);
		companyName = (TextView) this.findBaseMainViewById(R.id.tv_companyname);
		attention = (TextView) this.findBaseMainViewById(R.id.tv_attention);
		attes = (ImageView) this.findBaseMainViewById(R.id.img_v);
		grade = (TextView) this.findBaseMainViewById(R.id.tv_grade);
		persoName = (TextView) this.findBaseMainViewById(R.id.tv_name);
		address = (TextView) this.findBaseMainViewById(R.id.tv_address);
		worknumber = (TextView) this.findBaseMainViewById(R.id.tv_worknumber);
		personnumber = (TextView) this.findBaseMainViewById(R.id.tv_personnumber);
		listView = (ListView) this.findBaseMainViewById(R.id.lv_listview);
		ratingBar = (RatingBar) this.findBaseMainViewById(R.id.rtingbar_ratingBar);
		if (companyId != -1) {
			try {
				this.requestCompanyDate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.setMainTitle("公司详情信息");
	}

	/**
	 * The listener fills the views only when "Result" is zero or above; a negative result is
	 * dropped with no message. A JSONException raised while filling is only printed, so any fields
	 * set before the failing key keep their new values.
	 */
	private void requestCompanyDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("UserId", companyId);
		jsonObject.put("Command", 145);
		jsonObject.put("s_userId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("Result") > -1) {
						inintView(response.getJSONObject("StuComDetail"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fields are read in order with getString/getInt, which throw JSONException on a missing key.
	 * That stops every later view from being set, and the exception reaches the listener's catch.
	 */
	private void inintView(JSONObject jsonObject) throws JSONException {
		// The logo is requested only when StaticTool.isTextNotEmpty returns true for logoImg. The
		// value is a path appended to UtilsTool.publicImageUrl.
		if (StaticTool.isTextNotEmpty(jsonObject.getString("logoImg"))) {
			ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + jsonObject.getString("logoImg"),
					imageView, options);
		}
		companyName.setText(jsonObject.getString("comName"));
		// Only 0 makes the label clickable and attaches requestAttontion. Any other value shows
		// the followed text in the selected state, with no listener attached.
		switch (jsonObject.getInt("isNotTalent")) {
		case 0:
			attention.setText("关注");
			attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						requestAttontion();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			attention.setText("已关注");
			attention.setSelected(true);
			break;
		}
		// The img_v icon is shown only when "state" is 2 and is gone for every other value.
		switch (jsonObject.getInt("state")) {
		case 2:
			attes.setVisibility(View.VISIBLE);
			break;
		default:
			attes.setVisibility(View.GONE);
			break;
		}
		// getInt truncates a fractional average, so 4.6 gives 4 stars and the text "4分".
		int rating = jsonObject.getInt("eval_avg");
		ratingBar.setRating(rating);
		grade.setText(rating + "分");
		persoName.setText(jsonObject.getString("linkman"));
		address.setText(jsonObject.getString("address"));
		worknumber.setText(String.valueOf(jsonObject.getInt("jobNum")));
		personnumber.setText(String.valueOf(jsonObject.getInt("personNum")));
		// An empty "ListStuJob" leaves the list with no adapter, so the ListView stays empty.
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = jsonObject.getJSONArray("ListStuJob");
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		if (list.size() > 0) {
			listView.setAdapter(new CommonAdapter<JSONObject>(getApplicationContext(), list, R.layout.item_management) {
				@Override
				public void convert(ViewHolder helper, JSONObject item) {
					try {
						RoundImageView imageView = (RoundImageView) helper.getView(R.id.iv_work_image);
						ImageLoader.getInstance().displayImage(
								UtilsTool.publicImageUrl + item.getString("jobTypeImage"), imageView, options);
						helper.setText(R.id.tv_work_jop, item.getString("jobTitle"));
						// For example, money "100" with moneyUnit "天" shows "100元/天".
						helper.setText(R.id.tv_work_money, item.getString("money")
								+ "元/" + item.getString("moneyUnit"));
						helper.setText(R.id.tv_work_xuyao, "招聘人数：" + item.getInt("personNum"));
						helper.setText(R.id.tv_work_baoming, "报名人数：" + item.getInt("applyNum"));
						helper.setText(R.id.tv_work_shiji, "录用人数：" + item.getInt("alreadyNum"));
						String beginDate = item.getString("beginDate");
						String endDate = item.getString("endDate");
						// formattoData may throw ParseException, which is caught below. Texts set
						// earlier in the row stay, while the time text and the click listener are
						// not set for that bind.
						helper.setText(R.id.id_pm_time, "工作时间：" + StaticTool.formattoData(beginDate) + "~"
								+ StaticTool.formattoData(endDate));
						LinearLayout layout = (LinearLayout) helper.getView(R.id.id_pm_parent);
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener uses the item captured in this bind, so a recycled
								// row opens the job it currently shows.
								Intent intent = new Intent(getApplicationContext(), WorkInforActivity.class);
								try {
									intent.putExtra("id", item.getInt("jobId"));
									intent.putExtra("statue", statue);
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
			});
		}
	}

	/**
	 * Sends both the company id and the current user's id. On a non-negative Result the label
	 * becomes selected, shows the followed text and is made unclickable, so it cannot be sent
	 * again. The server's ErrorMsg is shown as a toast whatever the Result is.
	 */
	private void requestAttontion() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 146);
		jsonObject.put("c_userId", companyId);
		jsonObject.put("s_userId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is dismissed before parsing, so it closes even when the response is
				// malformed.
				volley.dialog.dismiss();
				try {
					if (response.getInt("Result") > -1) {
						attention.setSelected(true);
						attention.setText("已关注");
						attention.setClickable(false);
					}
					StaticTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, true);
	}
}
