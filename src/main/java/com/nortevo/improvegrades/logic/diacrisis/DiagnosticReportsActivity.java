/*
 * Full-screen page that shows the web address passed in the "url" extra, with the status bar and
 * title hidden and JavaScript enabled. The WebView is created in code and used as the whole
 * content view.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.os.Bundle;
import android.webkit.WebView;

import com.nortevo.improvegrades.base.BaseActivity;

/**
 * ClassName		DiagnosticReportsActivity
 * 
 * showReports		诊断报告展示
 */
public class DiagnosticReportsActivity extends BaseActivity {

	public static final String		KEY_URL	= "url";
	
	private WebView					webview = null;
	private String					url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealStatusBar();
		setConcealTitle();
		
		// This is null when the caller set no "url" extra.
		url = getIntent().getStringExtra(KEY_URL);
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		setContentView(webview);
		
	}
}
