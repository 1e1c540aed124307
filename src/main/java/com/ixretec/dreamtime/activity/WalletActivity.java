/*
 * Wallet screen that shows the stored balance, lists four entries, and refreshes the balance and
 * linked accounts from the server on each resume. requestDate sends command 159 twice, with
 * accountType 1 (alipay) and 2 (bank card). Each response updates the balance, saves it to
 * SharedPreferences, and keeps the first listed account in zfbJson or yhkJson. The item click
 * handler passes those objects to date before opening the account screens. isRequestz and
 * isRequesty block the alipay and bank card screens until the matching response has arrived.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.viewtool.CommonAdapter;
import com.ixretec.dreamtime.viewtool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包
 */
public class WalletActivity extends BaseMainActivity {
	private TextView balanceText;
	/**
	 * Starts from the stored string (default "0"), so the last known balance shows before any
	 * reply. Double.parseDouble throws if the stored text is not numeric.
	 */
	private double blance;
	private ListView listView;
	/**
	 * The first account of each type, or null when the server lists none.
	 */
	private JSONObject zfbJson = null,yhkJson = null;
	/**
	 * The order of the adds in setResource fixes positions 0 to 3, which onItemClick switches on.
	 */
	private List<Walletitem> items = new ArrayList<Walletitem>();
	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_wallet);
		balanceText = (TextView) findBaseMainViewById(R.id.id_aw_balance);
		listView = (ListView) findBaseMainViewById(R.id.lv_listview);
		blance = Double.parseDouble(SharedPreferencesTool.getInstance(this).getLocalString(DreamKeys.DREAM_WELLATMONEY, "0"));
		this.setMainTitle(R.string.wallet_title);
		setResource();
	}
	
	/**
	 * 设置资源
	 */
	private void setResource() {
		items.add(new Walletitem(R.drawable.icon_detail, R.string.wallet_detail));
		items.add(new Walletitem(R.drawable.icon_bankcard, R.string.wallet_bankcard));
		items.add(new Walletitem(R.drawable.icon_alipay, R.string.wallet_alipay));
		items.add(new Walletitem(R.drawable.icon_withdraw, R.string.wallet_withdraw));
		listView.setAdapter(new CommonAdapter<WalletActivity.Walletitem>(WalletActivity.this, items, R.layout.item_image_text_go) {
			
			@Override
			public void convert(ViewHolder helper, Walletitem item) {
				helper.setImageResource(R.id.image, item.image);
				helper.setText(R.id.text, item.text);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// 明细
				case 0:
					startActivity(new Intent(getApplicationContext(),DetailActivity.class));
					break;
				// 银行卡
				case 1:
					// Assigned even when null, so the bank card screen sees that no card is
					// linked.
					date.bankAccount = yhkJson;
					if (isRequesty) {
						startActivity(new Intent(getApplicationContext(),YinlianActivity.class));
					} else {
						StaticTool.setToast(getApplicationContext(), "正在请求确认账户数据，该操作稍后再试");
					}
					break;
				// 支付宝
				case 2:
					date.alipayAccount = zfbJson;
					if (isRequestz) {
						startActivity(new Intent(getApplicationContext(),AlipayActivity.class));
					} else {
						StaticTool.setToast(getApplicationContext(), "正在请求确认账户数据，该操作稍后再试");
					}
					break;
				// 提现
				case 3:
					date.alipayAccount = zfbJson;
					date.bankAccount = yhkJson;
					Intent intent = new Intent(getApplicationContext(),WithdrawActivity.class);
					// The withdraw screen receives the last known balance under the extra key
					// "blance".
					intent.putExtra("blance", blance);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// -1 is the logged-out id set by the settings logout, so no balance is shown and no
		// request is sent for it.
		if (date.getUseId() != -1) {
			//余额
			balanceText.setText(df.format(blance)+"元");
			// 获取用户的账户信息
			requestDate();
		}
		super.onResume();
	}
	
	/**
	 * Both reset to false at the start of every requestDate and set true in the matching listener.
	 * A failed request leaves its flag false, and the screen keeps showing the wait toast.
	 */
	private boolean isRequestz, isRequesty;

	/**
	 * 获取用户的账户信息
	 */
	private void requestDate() {
		isRequesty = false;
		isRequestz = false;
		JSONObject json = new JSONObject();
		try {
			json.put("Command", 159);
			json.put("UserId", date.getUseId());
			// 支付宝账户信息
			json.put("accountType", 1);
			volley.request(json, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					isRequestz = true;
					try {
						blance = response.getDouble("balance");
						//余额
						balanceText.setText(df.format(blance) + "元");
						SharedPreferencesTool.getInstance(getApplicationContext()).setLocalString(DreamKeys.DREAM_WELLATMONEY, blance + "");
						JSONArray array = response.getJSONArray("ListAccountEntit");
						// Only index 0 is kept. Further accounts of the same type are ignored.
						if (array.length() > 0) {
							zfbJson = array.getJSONObject(0);
						}else {
							zfbJson = null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTool.setToast(getApplicationContext(), "获取账户信息失败！");
				}
			});
			// 银行卡信息
			json.put("accountType", 2);
			volley.request(json, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Only this second listener closes the request dialog.
					volley.dialog.dismiss();
					isRequesty = true;
					try {
						// Both listeners write the balance and saved value, so whichever reply
						// arrives last sets what is shown.
						blance = response.getDouble("balance");
						balanceText.setText(df.format(blance) + "元");
						//使原数据刷新
						SharedPreferencesTool.getInstance(getApplicationContext()).setLocalString(DreamKeys.DREAM_WELLATMONEY, blance + "");
						JSONArray array = response.getJSONArray("ListAccountEntit");
						if (array.length() > 0) {
							yhkJson = array.getJSONObject(0);
						}
						else {
							yhkJson = null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 内部类  导航
	 *
	 */
	private class Walletitem{
		/**
		 * Resource ids of a drawable and a string, passed to the ViewHolder setters in convert.
		 */
		public int image,text;

		public Walletitem(int image, int text) {
			super();
			this.image = image;
			this.text = text;
		}
	}

}
