/*
 * Loads the URL from the "http" extra into a WebView. The title is chosen by the "dialog" extra:
 * codes 10, 11 and 20 each set one, and any other code leaves the title unchanged. Links tapped
 * inside the page open in the same WebView.
 */
package com.ixretec.dreamtime.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;

/**
 * 网页载入界面
 */
public class WebServiceActivity extends BaseMainActivity {

	@Override
	public void setOnCreate(){
		setBaseMainContentView(R.layout.activity_webservice);
		webView = (WebView) findBaseMainViewById(R.id.xieyi);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				// Returning true after loading the URL here keeps navigation inside this WebView
				// instead of handing it to another app.
				return true;
			}
		});
		Intent intent = getIntent();
		String http = intent.getStringExtra("http");
		int page = intent.getIntExtra("dialog", 0);
		switch (page) {
		// 注册协议
		case 10:
			setMainTitle("注册协议");
			break;
		// 梦想奖励
		case 11:
			setMainTitle("梦想奖励");
			break;
		// 关于我们
		case 20:
			setMainTitle("关于我们");
			break;
		}
		
		webView.loadUrl(http);
		webView.requestFocus();
	}


	private WebView webView;
}
