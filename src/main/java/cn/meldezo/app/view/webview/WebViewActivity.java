/*
 * Shows a page in an in-app WebView with JavaScript enabled, titled from the "title" extra and
 * loading the "url" extra; the back row finishes the activity. initView must run before initData,
 * because initData uses the WebView that initView stores.
 */
package cn.meldezo.app.view.webview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.control.activity.base.BaseActivity;

/**
 * Web page: the "title" extra in the title bar and the page at the "url" extra below it.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_webview);
		findViewById(R.id.ll_back).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.wv_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// The back row is the only view registered with this listener, so any click here closes
		// the page.
		finishActivity();
	}
}
