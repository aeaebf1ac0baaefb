/*
 * Web page screen. onCreate reads the URL, title, bottom-bar visibility and an optional
 * BehaviorRrcord from the intent, enables JavaScript and loads the URL. Link navigation stays
 * inside this WebView, and the back, refresh and forward buttons drive its history through
 * onClick. When a record is passed, its Id and title are posted each time onCreate runs; only a
 * network failure is reported to the user. The WebView is destroyed in onDestroy before the
 * superclass call.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 网页：加载 "key:load_url"，标题为 "key:cntent_name"；
 * "key:bootm_visible" 为 false 时隐藏底部的后退/刷新/前进栏；
 * 带 "behaviorRrcord" 时上传点击记录
 */
public class WebActivity extends AbsActionUI implements View.OnClickListener {
	private WebView mWebView;
	private BehaviorRrcord behaviorRrcord;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Intent intent = getIntent();
		String url = intent.getStringExtra("key:load_url");
		setTitle(intent.getStringExtra("key:cntent_name"));
		behaviorRrcord = (BehaviorRrcord) intent.getSerializableExtra("behaviorRrcord");
		// Defaults to true: the bottom bar shows unless the caller passes false.
		boolean bottomVisible = intent.getBooleanExtra("key:bootm_visible", true);

		findViewById(R.id.linear_web_function).setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.web_func_back).setOnClickListener(this);
		findViewById(R.id.web_func_up).setOnClickListener(this);
		findViewById(R.id.web_func_next).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every clicked link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);

		// Runs from onCreate, so a recreated activity, for example after rotation, posts the
		// record again.
		if (behaviorRrcord != null) {
			postBehaviorRecord();
		}
	}

	private void postBehaviorRecord() {
		// A successful post needs no UI, so success is left empty.
		Api.get().PostBehaviorRecord(behaviorRrcord.Id, behaviorRrcord.title, new Callback<Abs>() {
			@Override
			public void success(Abs result, Response response) {
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(WebActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_func_back:
			// The guards make back and forward do nothing at the ends of the history.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.web_func_up:
			mWebView.reload();
			break;
		case R.id.web_func_next:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy; the WebView must not be touched after this.
		mWebView.destroy();
		super.onDestroy();
	}
}
