/*
 * A like counter: an image toggles between liked and unliked, and a text shows the count. Each tap
 * updates the display at once and then sends the change to the server through UtilsVolley. On
 * success the server's likeCount replaces the shown number; on failure or network error the
 * selection and count are rolled back by one. setNotLandListener and setId should be called before
 * the image can be tapped, because the click handler reads notLand and the ids. Image clicks are
 * disabled while a request is pending and re-enabled in both callbacks.
 */
package com.ixretec.dreamtime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.dreamtime.NotLandListener;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamPraiseNumberView extends LinearLayout {

	public ImageView image;// 点赞的image控件
	private TextView textView;// 点赞的image显示数字的textview
	private int d_use_id;// 发布这条梦想的用户id
	private int dream_id;// 梦想id
	private int c_use_id;// 当前登录的用户id
	private Context context;
	/**
	 * Asked for the current user id on every tap, and asked to take over through landSystems when
	 * that id is -1.
	 */
	private NotLandListener notLand;
	/**
	 * Built with true as the second argument in every constructor; its dialog is dismissed in
	 * every response and error callback.
	 */
	public UtilsVolley volley;

	public void setNotLandListener(NotLandListener notLand) {
		this.notLand = notLand;
	}

	@SuppressLint("NewApi")
	public DreamPraiseNumberView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// Every constructor inflates view_praise into this layout and looks up the same two
		// children, so image and textView are set after any of them.
		LayoutInflater.from(context).inflate(R.layout.view_praise, this);
		image = (ImageView) findViewById(R.id.image_zan);
		textView = (TextView) findViewById(R.id.tv_zannumber);
		volley = new UtilsVolley(context, true);
		this.context = context;
	}

	public DreamPraiseNumberView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.view_praise, this);
		image = (ImageView) findViewById(R.id.image_zan);
		textView = (TextView) findViewById(R.id.tv_zannumber);
		volley = new UtilsVolley(context, true);
		this.context = context;
	}

	public DreamPraiseNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_praise, this);
		image = (ImageView) findViewById(R.id.image_zan);
		textView = (TextView) findViewById(R.id.tv_zannumber);
		volley = new UtilsVolley(context, true);
		this.context = context;
	}

	public DreamPraiseNumberView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_praise, this);
		image = (ImageView) findViewById(R.id.image_zan);
		textView = (TextView) findViewById(R.id.tv_zannumber);
		volley = new UtilsVolley(context, true);
		this.context = context;
	}

	/**
	 * 初始化id，发布这条梦的用户id，当前登录用户id，梦id
	 * 
	 * @param d_use_id
	 * @param c_use_id
	 * @param dream_id
	 */
	public void setId(int d_use_id, int c_use_id, int dream_id) {
		// c_use_id stored here is overwritten by notLand.getUserId() on each tap, so only d_use_id
		// and dream_id keep these values for requests.
		this.d_use_id = d_use_id;
		this.c_use_id = c_use_id;
		this.dream_id = dream_id;
	}

	/**
	 * 显示点赞数目
	 * 
	 * @param number
	 */
	public void setTextView(int number) {
		textView.setText(number + "");
	}

	/**
	 * 获取数字
	 * 
	 * @return
	 */
	public int getTextViewNmber() {
		// Parses the shown text, so it throws NumberFormatException unless setTextView has put an
		// integer there first; the tap and rollback paths rely on this.
		return Integer.parseInt(textView.getText().toString());
	}

	/**
	 * 设置点赞控件的响应事件
	 * 
	 */
	public void setImageShowListenner(boolean selectd) {
		// selectd sets the starting liked state; each call replaces any earlier click listener
		// with a new one.
		image.setSelected(selectd);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				c_use_id = notLand.getUserId();
				if (c_use_id != -1) {
					// Blocks repeat taps until a callback re-enables it, so one view has at most
					// one like or unlike request in flight.
					image.setClickable(false);// 将控件不可点击
					try {
						if (image.isSelected()) {
							// 当选择按钮时，先取消赞
							setTextView(getTextViewNmber() - 1);
							image.setSelected(false);
							sendNoZan();// 发送取消赞的消息给服务器
						} else {
							// 当没有被选中，就执行加赞的操作
							setTextView(getTextViewNmber() + 1);
							image.setSelected(true);
							sendZan();// 发送加赞消息给服务器
						}
					} catch (JSONException e) {
					}
				} else {
					notLand.landSystems();
				}
			}
		});
	}

	/**
	 * 发送点赞事件
	 * 
	 * @throws JSONException
	 */
	private void sendZan() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 156);
		jsonObject.put("d_userid", d_use_id);// 发布梦想者id
		jsonObject.put("l_userid", c_use_id);// 点赞者id
		jsonObject.put("dream_id", dream_id);// 梦想编号
		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				image.setClickable(true);
				volley.dialog.dismiss();
				try {
					if (response.getBoolean("isSuccess")) {
						// The server's likeCount overrides the local guess, for example 7 if
						// others liked in the meantime.
						setTextView(response.getInt("likeCount"));
					} else {
						StaticTool.setToast(context, "点赞失败");
						image.setSelected(false);
						// Undoes the optimistic +1 from the click handler, turning 6 back into 5.
						setTextView(getTextViewNmber() - 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				image.setClickable(true);
				volley.dialog.dismiss();
				StaticTool.setToast(context, "网络异常");
				image.setSelected(false);
				setTextView(getTextViewNmber() - 1);
			}
		}, true);
	}

	/**
	 * 取消赞的消息
	 * 
	 * @throws JSONException
	 */
	private void sendNoZan() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Unlike sends only the liker id and dream id, with no d_userid.
		jsonObject.put("Command", 157);
		jsonObject.put("l_userid", c_use_id);// 点赞者id
		jsonObject.put("dream_id", dream_id);// 梦想编号

		volley.request(jsonObject, new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				image.setClickable(true);
				volley.dialog.dismiss();
				try {
					if (response.getBoolean("isSuccess")) {
						setTextView(response.getInt("likeCount"));
					} else {
						StaticTool.setToast(context, "取消失败");
						image.setSelected(true);
						// Reverses the optimistic -1, restoring both the liked state and the
						// count.
						setTextView(getTextViewNmber() + 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				image.setClickable(true);
				volley.dialog.dismiss();
				StaticTool.setToast(context, "网络异常");
				image.setSelected(true);
				setTextView(getTextViewNmber() + 1);
			}
		}, true);
	}

}
