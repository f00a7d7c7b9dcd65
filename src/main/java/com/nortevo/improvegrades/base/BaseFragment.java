/*
 * Gives fragments the same request and toast helpers as BaseActivity, built in onActivityCreated,
 * so requestData and show must not run before that. The callback casts the host activity to
 * BaseActivity, so the fragment must be hosted by one. Responses come back to this fragment's
 * hooks, which by default dismiss the fragment's own progress dialog. onDestroy closes the HTTP
 * helper and dismisses the dialog.
 */
package com.nortevo.improvegrades.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.network.HttpRequestCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements HttpRequestCallBack.OnRequestCallBackListener {

	public TableUser tableUser = null;
	public HttpRequest httpRequest = null;
	public BitmapUtils bitmapUtils = null;
	public ProgressDialog proDialog = null;
	private HttpRequestCallBack callBack = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tableUser = TableUser.getTableUser(getActivity());
		proDialog = new ProgressDialog(getActivity());
		httpRequest = new HttpRequest(getActivity());
		bitmapUtils = new BitmapUtils(getActivity());
		callBack = new HttpRequestCallBack((BaseActivity) getActivity(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpRequest != null) {
			httpRequest.close();
		}
		if (proDialog != null) {
			proDialog.dismiss();
		}

	}

	/**
	 * 自定义的Toast提示
	 * 
	 * @param str
	 */
	public void show(String str) {
		try {
			// getActivity() is null once the fragment is detached; the catch swallows the
			// resulting NullPointerException, so no toast shows.
			if (!getActivity().isFinishing()) {
				Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {

		}
	}

	public void show(int rId) {
		try {
			if (!getActivity().isFinishing()) {
				Toast.makeText(getActivity(), getString(rId), Toast.LENGTH_SHORT)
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
		httpRequest.httpEncode(url, params, callBack.setCodeTag(codeTag));
	}

	/**
	 * keys[] valus[]的 网络请求的方法 xUtils
	 * 
	 * @param url
	 * @param keys
	 * @param values
	 * @param codeTag
	 */
	public void requestData(String url, String[] keys, String[] values,
			int codeTag) {
		// Takes parallel key and value arrays in place of RequestParams, and attaches the tag to
		// the callback in the same way.
		httpRequest.httpEncode(url, keys, values, callBack.setCodeTag(codeTag));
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
		// Subclasses read jsonObj here by codeTag; an override that skips super leaves proDialog
		// showing.
		proDialog.dismiss();

	}

	@Override
	public void onRequestParseFailed(int codeTag, JSONObject jsonObj) {
		proDialog.dismiss();
		// 获取不到json的回调
	}

}
