/*
 * Shows either the about page or the service agreement, loaded from bundled HTML assets into a
 * WebView and chosen by the "title" extra.
 */
package com.selbetor.chatui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

	String type;
	TextView title;
	TextView content;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Intent intent = getIntent();
		type = intent.getStringExtra("title");
		title = (TextView) findViewById(R.id.title_name);
		content = (TextView) findViewById(R.id.about_detail);
		webView = (WebView) findViewById(R.id.about_webview);
		// "about" loads about_us.html and "agree" loads service_agreement.html, each hiding the
		// plain text view. Any other value leaves the title, web view and text view as the layout
		// defines them.
		if (type.equals("about")) {
			title.setText("关于心电专家");
			webView.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			webView.loadUrl("file:///android_asset/about_us.html");
		} else if (type.equals("agree")) {
			title.setText("服务协议");
			webView.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			webView.loadUrl("file:///android_asset/service_agreement.html");

		}

	}

	public void back(View view) {
		finish();
	}
}
