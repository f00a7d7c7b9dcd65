/*
 * Serves as the base for screens. onCreate registers the activity in the application's shared
 * list, builds its HTTP helper, image loader, user table, progress dialog and response callback,
 * then starts an update check. Subclasses send requests with requestData and handle replies by
 * overriding the four request hooks, which by default only dismiss the progress dialog. onDestroy
 * closes the HTTP helper and dismisses the dialog, and both finish and onDestroy drop the activity
 * from the list.
 */
package com.nortevo.improvegrades.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.network.HttpRequestCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements
		HttpRequestCallBack.OnRequestCallBackListener {

	/**
	 * Cast from getApplication() in init(), so the manifest must declare BaseApplication or
	 * onCreate throws ClassCastException.
	 */
	public BaseApplication application = null;
	public HttpRequest httpRequest = null;
	public TableUser tableUser = null;
	public ProgressDialog proDialog = null;
	public BitmapUtils bitmapUtils = null;
	/**
	 * Routes HTTP results back to this activity's onRequest* methods; it is created once in init()
	 * and passed with every request.
	 */
	private HttpRequestCallBack callBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		umengUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (httpRequest != null) {
			httpRequest.close();
		}
		if (proDialog != null) {
			proDialog.dismiss();
		}
		// ArrayList.remove does nothing when the element is absent, so this is harmless after
		// finish() has already removed the activity.
		application.list.remove(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// This pairs with the add in init(); onDestroy() removes one destroyed without finish().
		application.list.remove(this);
	}

	private void init() {
		application = (BaseApplication) getApplication();
		application.list.add(this);
		httpRequest = new HttpRequest(this);
		bitmapUtils = new BitmapUtils(this);
		tableUser = TableUser.getTableUser(this);
		proDialog = new ProgressDialog(this);
		callBack = new HttpRequestCallBack(this, this);
	}

	private void umengUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent
				.setDialogListener(new UmengDialogButtonListener() {

					@Override
					public void onClick(int status) {
						// 除了立即更新以外的按钮都关闭当前页面
						switch (status) {
						// Statuses 6 and 7 finish the page, which also removes it from the
						// application list; any other status leaves it open.
						case 6:
						case 7:
							finish();
							break;
						}
					}
				});
	}

	/**
	 * 标题栏按钮的 android:onClick；没有自己处理的页面点了不做什么
	 */
	public void onClickListener(View v) {
	}

	/**
	 * 设置自定义标题资源和内容
	 * 
	 * @param titleId
	 *            标题的id
	 * @param layoutId
	 */
	public void setCustomTitleViewAndLayout(int titleId, int layoutId) {
		// requestWindowFeature must come before setContentView, and the theme must be set before
		// any view is inflated, so this order must stay and the method must run before the
		// activity sets any other content.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTheme(R.style.MyAppTheme);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
	}

	/**
	 * 设置自定义标题资源和内容
	 * 
	 * @param titleId
	 *            标题的id
	 * @param view
	 */
	public void setCustomTitleViewAndLayout(int titleId, View view) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTheme(R.style.MyAppTheme);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
	}

	/**
	 * 隐藏标题栏
	 */
	public void setConcealTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 隐藏状态栏
	 */
	public void setConcealStatusBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 自定义的Toast提示
	 * 
	 * @param str
	 */
	public void show(String str) {
		try {
			// Skips the toast once the activity is finishing, and the catch keeps a toast failure
			// from reaching the caller.
			if (!this.isFinishing()) {
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {

		}
	}

	public void show(int rId) {
		try {
			if (!this.isFinishing()) {
				Toast.makeText(this, getString(rId), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 网络请求的方法 xUtils
	 * 
	 * @param url
	 * @param params
	 * @param codeTag
	 *            所请求的标识
	 * */
	public void requestData(String url, RequestParams params, int codeTag) {
		// codeTag goes with the callback so an overriding hook can tell which of several requests
		// answered, for example by switching on the tag passed here.
		httpRequest.httpEncode(url, params, callBack.setCodeTag(codeTag));
	}

	@Override
	public void onRequestStart(int codeTag) {

	}

	@Override
	public void onRequestFailure(int codeTag) {
		try {
			proDialog.dismiss();
			show(getString(R.string.Error_NetWork));
		} catch (Exception e) {

		}

	}

	@Override
	public void onRequestSuccess(int codeTag, JSONObject jsonObj) {
		// Subclasses read jsonObj here by codeTag; an override that skips super must dismiss
		// proDialog itself or the dialog stays on screen.
		proDialog.dismiss();

	}

	@Override
	public void onRequestParseFailed(int codeTag, JSONObject jsonObj) {
		proDialog.dismiss();
	}

}
