/*
 * Shows the user's notifications as a paged list with pull-to-refresh and load-more, built on one
 * shared page counter. requestData(int) stores the page it is given and sends the next one, so a
 * call with 0 asks for page 1 and a call with the current counter asks for the following page;
 * failures and empty replies step the counter back. onRequestSuccess clears the adapter only when
 * page 1 brings rows and otherwise appends. Tapping a row opens a screen chosen by its message
 * type, then asks the server to delete that notification and drops the row at once.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.diacrisis.DiagnosticReportsActivity;
import com.nortevo.improvegrades.logic.my.adapter.NotifyMessageAdapter;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyMessageActivity extends BaseActivity {
	private XListView listView = null;
	private NotifyMessageAdapter adapter = null;
	/**
	 * Number of the last page asked for, raised by requestData and lowered again on failure or an
	 * empty page.
	 */
	private int pageNum = 0;

	/**
	 * Only the list code is handled in the success and failure callbacks below, so delete replies
	 * reach only the base class.
	 */
	private final int REQUEST_CODE_NOTIFYLIST = 0xa;
	private final int REQUEST_CODE_DELETE = 0x14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_diacrisis_list);
		initUI();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// 请求数据
		requestData(0);
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText(getString(R.string.MyMessageStr_Title));
		// 实例化空视图
		View view = LayoutInflater.from(this).inflate(R.layout.view_empty_list_hint, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyList_ProBar = (ProgressBar) view.findViewById(R.id.EmptyListHint_ProBar);
		emptyList_but = (Button) view.findViewById(R.id.EmptyListHint_But);
		emptyList_but.setOnClickListener(emptyListClickListener);
		adapter = new NotifyMessageAdapter(this);
		listView = (XListView) findViewById(R.id.MyDiacrisis_List);
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);// 设置空视图
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(ixListViewListener);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private ProgressBar emptyList_ProBar = null; //等待图标
	private Button emptyList_but = null;
	private View.OnClickListener emptyListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			emptyList_but.setVisibility(View.GONE);
			emptyList_ProBar.setVisibility(View.VISIBLE);
			// With pageNum 1 after a failed page 2, this call sends pageNum 2.
			requestData(pageNum);
		}
	};

	public void onClickListener(View v) {
		finish();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position != 0){
			// The row's tag is cast to the adapter's ViewHolder, which carries the message type,
			// id and url used below.
			NotifyMessageAdapter.ViewHolder vh = (NotifyMessageAdapter.ViewHolder) view.getTag();
			// Types 0 and 3 pass the message id, type 2 passes its url; any other type opens
			// nothing but is still deleted below.
			switch (vh.msgType) {
			case 0: {
				Intent questionIntent = new Intent(NotifyMessageActivity.this, QuestionDetailsActivity.class);
				questionIntent.putExtra("questionID", vh.id);
				startActivity(questionIntent);
			}break;
			case 2: {
				Intent intent = new Intent(NotifyMessageActivity.this, DiagnosticReportsActivity.class);			
				intent.putExtra("url", vh.url);
				startActivity(intent);
			}
				break;
			case 3: {
				// 预览回复
				Intent reviewReply = new Intent(NotifyMessageActivity.this,
						FeedbackRepliesActivity.class);
				reviewReply.putExtra("id", vh.id);
				startActivity(reviewReply);
			}
				break;

			default:
				break;
			}
			// Every handled tap deletes the notification on the server and removes the row locally
			// without waiting for the reply.
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", vh.id);
			requestData(HttpRequest.URL_DelNotification, params, REQUEST_CODE_DELETE);
			adapter.remove((int) id);						
		}		
		}
	};

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {// 下拉加载
			requestData(0);
			listView.setPullLoadEnable(true);// 如果用户有刷新动作，则默认表示还可加载更多
		}

		@Override
		public void onLoadMore() {// 上拉加载
			// pageNum still holds the last loaded page, so this asks for the one after it.
			requestData(pageNum);
		}
	};

	private void requestData(int pageNum) {
		// Setting then pre-incrementing leaves the counter equal to the page actually sent, which
		// onRequestSuccess uses to tell page 1 from later pages.
		this.pageNum = pageNum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("pageNum", String.valueOf(++this.pageNum));

		requestData(HttpRequest.URL_Notification, params, REQUEST_CODE_NOTIFYLIST);
	}

	@Override
	public void onRequestStart(int requestCode) {
		// Does not call super; the dialog is shown for every request, deletes included.
		proDialog.setMessage(getString(R.string.MyMessageStr_Answer_Dialog));
		proDialog.show();
	}

	// 请求失败
	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		switch (requestCode) {
		case REQUEST_CODE_NOTIFYLIST: {
			// Both indicators are stopped because the failed call may have come from either
			// refresh or load more, and the retry button replaces the spinner in the empty view.
			listView.stopRefresh();
			listView.stopLoadMore();
			// The failed page is asked for again by the retry or the next load more.
			--pageNum;
			emptyList_but.setVisibility(View.VISIBLE);
			emptyList_ProBar.setVisibility(View.GONE);
		}
		break;
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case REQUEST_CODE_NOTIFYLIST: {
			JSONArray jsonArray = data.optJSONArray("list");
			int len = jsonArray.length();// 当前页条数
			listView.stopRefresh();
			listView.stopLoadMore();
			// The empty view is reset to its retry button after every list reply, so that button
			// shows if the list stays empty.
			emptyList_but.setVisibility(View.VISIBLE);
			emptyList_ProBar.setVisibility(View.GONE);
			if (pageNum == 1 && len > 0) { // 如果是=1（第一页），则，之前数据全部清空，再添加本次新数据
				adapter.clear();
			} else if (pageNum == 1 && len < 1) { // 如果请求是第一页，而又没有数据，不请求下一页
				// pageNum drops back to 0 and earlier rows stay, since clear only runs when page 1
				// has rows.
				--pageNum;
				return;
			} else if (pageNum > 1 && len < 1) { // 如果加载更多，没有数据，不再加载
				// For example an empty page 3 sets pageNum to 2 and turns off load more until the
				// next pull-to-refresh turns it on.
				--pageNum;
				listView.setPullLoadEnable(false);
				return;
			}
			// Rows are appended in reply order after any earlier pages.
			for (int i = 0; i < len; i++) {
				adapter.addItem(jsonArray.optJSONObject(i));
			}
		}
			break;
		}
	}

}
