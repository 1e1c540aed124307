/*
 * Loads cities from a bundled JSON asset into a list, sorts it with PinyinComparator, and shows it
 * in a ListView whose rows carry a letter header at the start of each run of equal letters.
 * Tapping a row returns that city's name and id to the calling screen and closes this one. The
 * adapter and the click listener both index the same list, so its order after sorting decides both
 * what is shown and what a position maps to.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.bean.SortModel;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.PinyinComparator;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表，按首字母分组；点击后以结果码 200 返回 cityName 和 cityId
 */
public class SelectCityActivity extends BaseMainActivity {
	private ListView listView;
	private List<SortModel> list = new ArrayList<>();

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_selectcity);
		setMainTitle("选择城市");
		listView = (ListView) findBaseMainViewById(R.id.lv_city);
		// A read or parse failure is only logged; the screen still opens with whatever entries
		// were added before the failure, possibly none.
		try {
			readCity();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sorting has to happen before the adapter is set, because the header rule compares each
		// row with the entry before it; equal letters that are not adjacent would each get their
		// own header.
		Collections.sort(list, new PinyinComparator());
		listView.setAdapter(new CommonAdapter<SortModel>(this, list, R.layout.activity_selectcity_item) {
			@Override
			public void convert(ViewHolder helper, SortModel item) {
				// 每个字母的第一行显示字母标题
				TextView letterText = helper.getView(R.id.tv_cityletter);
				// The header shows on the first row and wherever this item's letter differs from
				// the entry before nowId; e.g. letters B, B, C give headers on the first and third
				// rows only.
				if (nowId == 0 || !list.get(nowId - 1).getCityLetters().equals(item.getCityLetters())) {
					letterText.setVisibility(View.VISIBLE);
					letterText.setText(item.getCityLetters());
				} else {
					letterText.setVisibility(View.GONE);
				}
				helper.setText(R.id.tv_cityname, item.getCityName());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("cityName", list.get(position).getCityName());
				intent.putExtra("cityId", list.get(position).getCityId());
				setResult(200, intent);
				finish();
			}
		});
	}

	/**
	 * 读取 assets/city.json：[{"id":1,"name":"北京","letter":"B"}, ...]
	 */
	private void readCity() throws IOException, JSONException {
		// The whole file is read line by line into one string, dropping the line breaks, which
		// JSON does not need, before parsing.
		BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("city.json"), "UTF-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		reader.close();
		JSONArray array = new JSONArray(builder.toString());
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			SortModel model = new SortModel();
			// getInt and getString throw JSONException when a key is missing, which stops the loop
			// and leaves the earlier cities in the list.
			model.setCityId(object.getInt("id"));
			model.setCityName(object.getString("name"));
			model.setCityLetters(object.getString("letter"));
			list.add(model);
		}
	}
}
