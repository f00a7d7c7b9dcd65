/*
 * Hosts one WebView that shows the page whose address arrives in the intent, either full-screen or
 * under a titled layout, in portrait or landscape. onCreate builds and configures the WebView
 * through initWeb, installs it as content, loads the URL and then records the content frame. The
 * chrome client later uses that frame to swap the WebView for a page-supplied video view and back.
 * Page script reaches the activity through a JavaScript object named Android, whose androidClose
 * call finishes the screen; finish in turn calls the page's pausedAll function.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

import java.lang.reflect.Method;

public class CoachWebActivity extends BaseActivity {

	private WebView web = null;
	/**
	 * Holds the view handed over by onShowCustomView so onHideCustomView can remove that same
	 * view; null while none is shown.
	 */
	private View videoView = null;
	/**
	 * The android.R.id.content frame, set at the end of onCreate; both custom-view callbacks
	 * depend on it being set by then.
	 */
	private ViewGroup rootView = null;

	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_FULL_SCREEN = "fullScreen";
	public static final String KEY_SCREEN_ORIENTATION = "screenOrientation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A true KEY_SCREEN_ORIENTATION extra gives landscape; false or absent gives portrait.
		setRequestedOrientation(intent.getBooleanExtra(KEY_SCREEN_ORIENTATION,
				false) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The WebView must exist before either branch below installs it as content.
		initWeb();
		if (intent.getBooleanExtra(KEY_FULL_SCREEN, false)) {
			// Window features have to be requested before setContentView, so this comes before the
			// call below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(web);
		} else {
			setCustomTitleViewAndLayout(R.layout.title_bg_style, web);
			((TextView) findViewById(R.id.Title_Title_Text)).setText(intent
					.getStringExtra(KEY_TITLE));
		}
		web.loadUrl(intent.getStringExtra(KEY_URL));
		rootView = (ViewGroup) findViewById(android.R.id.content);
	}

	@Override
	public void finish() {
		super.finish();
		// The page's pausedAll function is invoked through a javascript: URL once the activity has
		// been told to finish.
		if (web != null) {
			web.loadUrl("javascript:pausedAll()");
		} 
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWeb() {
		web = new WebView(this);
		// Registers the bridge for the first page; later navigations add or remove it per host in
		// shouldOverrideUrlLoading.
		web.addJavascriptInterface(new WebAppInterface(), "Android");
		web.getSettings().setJavaScriptEnabled(true);
		web.setVerticalScrollBarEnabled(false);
		web.getSettings().setSupportZoom(true);
		// A wide viewport together with overview mode lays the page out at its own width and opens
		// it zoomed out to fit the screen.
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.getSettings().setLoadWithOverviewMode(true);
		// On Honeycomb and later, pinch zoom stays on while the on-screen zoom buttons are hidden;
		// older releases go through getControlls instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			web.getSettings().setBuiltInZoomControls(true);
			web.getSettings().setDisplayZoomControls(false);
		} else {
			getControlls();
		}
		web.setWebViewClient(myWebViewClient);
		web.setWebChromeClient(myWebChromeClient);
	}

	public void onClickListener(View view) {
		finish();
	}

	private void getControlls() {
		try {
			Class<?> webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			ZoomButtonsController controller = (ZoomButtonsController) method
					.invoke(this, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private WebViewClient myWebViewClient = new WebViewClient() {

		// Only pages on the host this screen was opened with get the bridge; an outside page
		// loads without it.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			if (TextUtils.equals(Uri.parse(url).getHost(),
					Uri.parse(getIntent().getStringExtra(KEY_URL)).getHost())) {
				view.addJavascriptInterface(new WebAppInterface(), "Android");
			} else {
				view.removeJavascriptInterface("Android");
			}
			// Loading the URL here and returning true keeps the navigation inside this WebView
			// once the bridge matches the new host.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A progress dialog opens at each page start; both the finish and the error callbacks
			// close it, so a failed load does not leave it on screen.
			proDialog.setMessage("正在加载数据...");
			proDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			proDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			proDialog.dismiss();
		}

	};

	protected WebChromeClient.CustomViewCallback myWebCallback = null;

	protected WebChromeClient myWebChromeClient = new WebChromeClient() {

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			System.out.println("<-------onShowCustomView------->");

			// The WebView leaves the content frame and the custom view takes its place;
			// onHideCustomView reverses both steps.
			videoView = view;
			rootView.removeView(web);
			rootView.addView(view);
			// 强制横屏
			CoachWebActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		@Override
		public void onHideCustomView() {
			System.out.println("<--------onHideCustomView---------->");

			rootView.removeView(videoView);
			rootView.addView(web);
			videoView = null;
			// 重置屏幕方向
			CoachWebActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	};

	public class WebAppInterface {
		/**
		 * Page script calls this as Android.androidClose() to end the screen.
		 */
		@JavascriptInterface
		public void androidClose() {
			// Page script calls this on a thread of the WebView's own, and finish() calls the
			// WebView, which takes calls on the main thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CoachWebActivity.this.finish();
				}
			});
		}
	}
}
