/*
 * Sends JSON requests through Volley to the command URL, adding the salted md5 of the body as
 * UtilsTool does. An instance can show its progress dialog when a request starts, and it sets a 12
 * second timeout. Each request is tagged with the instance's context, so cancel() drops every
 * pending request carrying that tag. The first constructor shares one static queue across
 * instances; the second uses the queue the caller passes.
 */
package com.ixretec.dreamtime.tool;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class UtilsVolley {
	public ProgressDialog dialog;//里面加了默认的dialog设置，如果需要改变则重新写dialog，在不想显示的时候将isshow 设置false
	private static RequestQueue queue;
	private RequestQueue requestQueue;
	public boolean isshow;
	private Context context;
	public UtilsVolley(Context context, boolean isshow){
		// Created on first use from the first context passed; later instances reuse it whatever
		// their context.
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		requestQueue=queue;
		this.context = context;
		this.isshow=isshow;
		dialog = UtilsTool.newdowndialog(context);
	}
	
	public UtilsVolley(Context context, RequestQueue requestQueue, boolean isshow){
		this.requestQueue=requestQueue;
		this.context = context;
		this.isshow=isshow;
		dialog = UtilsTool.newdowndialog(context);
	}
	
	/**
	 * Uses the isshow field. On error the built-in listener dismisses the dialog and shows a
	 * toast; on success nothing here dismisses it, so the caller's listener must.
	 */
	public void request(JSONObject jsonObject , final Response.Listener<JSONObject> listener ){
		String url = UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true);
		if (isshow) {
			dialog.show();
		}
		// Because the body is not null, Volley's JsonObjectRequest sends it as POST.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				UtilsTool.setToast(context, "网络请求失败");
			}
		});
		// Sets a 12,000 ms initial timeout with Volley's default retry count and backoff
		// multiplier.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setTag(context);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * The parameter shadows the field and decides the dialog for this call only.
	 */
	public void request(JSONObject jsonObject , final Response.Listener<JSONObject> listener ,boolean isshow ){
		String url = UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true);

		if (isshow) {
			dialog.show();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				UtilsTool.setToast(context, "网络请求失败");
			}
		});
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setTag(context);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * The caller's error listener replaces the built-in one, so it must also dismiss the dialog if
	 * it was shown.
	 */
	public void request(JSONObject jsonObject , final Response.Listener<JSONObject> listener , final Response.ErrorListener errorListener){
		String url = UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true);
		if (isshow) {
			dialog.show();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, listener, errorListener);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setTag(context);
		requestQueue.add(jsonObjectRequest);
	}	
	
	public void request(JSONObject jsonObject , final Response.Listener<JSONObject> listener , final Response.ErrorListener errorListener , boolean isshow){
		String url = UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true);
		if (isshow) {
			dialog.show();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, listener, errorListener);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setTag(context);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * On the shared queue, this also cancels requests from other instances built with the same
	 * context.
	 */
	public void cancel(){
		requestQueue.cancelAll(context);
	}
}
