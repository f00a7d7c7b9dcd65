/*
 * Shows the signed-in user's consultation assignments as a paged list fetched from the server, and
 * opens the report screen for a tapped row. requestData(int) stores the requested page in pageNum
 * and posts the uid and page number. Pull-to-refresh asks for page 1, and load-more asks for the
 * next page. onRequestSuccess reads pageNum to decide whether the response replaces all rows (page
 * 1) or is appended (page 2 and up), so pageNum must still hold the page of the request being
 * answered. A hint view with a retry button and a spinner takes the list's place while the adapter
 * has no rows.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.diacrisis.adapter.MyDiacrisisAdapter;
import com.nortevo.improvegrades.logic.diacrisis.adapter.MyDiacrisisAdapter.ViewHolder;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.XListView;
import com.nortevo.improvegrades.widget.XListView.IXListViewListener;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的会诊作业页面
 */
public class MyDiacrisisListActivity extends BaseActivity 
{
	private XListView listView=null;	
	private MyDiacrisisAdapter adapter=null;	
	/**
	 * Last page asked for. It is 0 until onCreate's first request sets it to 1. Both response
	 * handlers read it, and roll it back after an empty or failed page.
	 */
	private int pageNum=0;
	
	/**
	 * Both sit in the empty-list hint: the spinner shows while a retry is running, and the button
	 * shows after an empty or failed response.
	 */
	private ProgressBar emptyList_ProBar=null;
	private Button emptyList_but=null;
	/**
	 * Retry asks again for pageNum. After an empty or failed page, that is the page to fetch
	 * again.
	 */
	private OnClickListener emptyListClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			emptyList_but.setVisibility(View.GONE);
			emptyList_ProBar.setVisibility(View.VISIBLE);	
			requestData(pageNum);
		}
	};
	
	
	
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adp, View view, int pos,
				long id) {
			// Each row's tag is the adapter's ViewHolder, and its id, uid and report address are
			// passed to the report screen.
			ViewHolder holder=(ViewHolder) view.getTag();
			Intent intent=new Intent(MyDiacrisisListActivity.this,DiagnosticReportsActivity.class);
			intent.putExtra("id", holder.id);
			intent.putExtra("uid", holder.uid);
			intent.putExtra(DiagnosticReportsActivity.KEY_URL, holder.url);
			startActivity(intent);
		}
	};
	
	private IXListViewListener ixListViewListener=new IXListViewListener() {
		
		@Override
		public void onRefresh() {
			requestData(1);
			// Re-enables load-more, which an empty response switches off.
			listView.setPullLoadEnable(true);
		}
		
		@Override
		public void onLoadMore() {			
			// Pre-increment, so the new page is requested and stored. For example, after page 2
			// has loaded, load-more asks for page 3.
			requestData(++pageNum);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_diacrisis_list);
		initUI();
		requestData(1);
	}

	
	private void initUI()
	{
		final TextView title=(TextView) findViewById(R.id.Title_Title_Text);
		title.setText(R.string.MyDiacrisisStr_Title);
		
		// The hint is added to the list's parent because setEmptyView only shows or hides a view
		// that is already in the layout.
		View emptyView=LayoutInflater.from(this).inflate(R.layout.view_empty_list_hint, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		emptyList_ProBar=(ProgressBar)emptyView.findViewById(R.id.EmptyListHint_ProBar);
		emptyList_but=(Button)emptyView.findViewById(R.id.EmptyListHint_But);
		emptyList_but.setOnClickListener(emptyListClickListener);
		
		adapter=new MyDiacrisisAdapter(this);
		
		listView=(XListView) findViewById(R.id.MyDiacrisis_List);
		((ViewGroup)listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(ixListViewListener);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	
	public void onClickListener(View v){
		finish();
	}
	
	
	/**
	 * The parameter shadows the field. It is stored before the request is sent so the response
	 * handlers know which page was asked for.
	 */
	private void requestData(int pageNum){
		this.pageNum=pageNum;
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("pageNum", String.valueOf(pageNum));
		requestData(HttpRequest.URL_QueryAnaylseList, params, 0);
	}

	
	@Override
	public void onRequestSuccess(int taskCode, JSONObject object) {
		try{
			JSONArray jsonArray=object.optJSONArray("list");
			// The list needs a "list" array in the response for length to be read.
			int count=jsonArray.length();
			if(count<1){ // 如果响应请求资料为空
				// An empty page rolls pageNum back so the next load-more asks for the same page
				// again, and the first page stays 1. For example, an empty page 3 sets pageNum to
				// 2, so the next load-more requests page 3 again.
				// An empty page 1 (a refresh) clears the rows it replaces.
				if(pageNum<2)adapter.setContent(jsonArray);
				if(pageNum>=2)--pageNum;
				else pageNum=1;
				listView.stopLoadMore();
				listView.stopRefresh();
				// Load-more stays off until the next pull-to-refresh turns it back on.
				listView.setPullLoadEnable(false);
				show(R.string.Warning_List_Page);
				// This only shows while the adapter is empty, because that is the only time the
				// hint view is on screen.
				emptyList_but.setVisibility(View.VISIBLE);
				emptyList_ProBar.setVisibility(View.GONE);
			}else{
				// Page 2 and above append each row in order. Page 1 replaces every row and ends a
				// refresh.
				if(pageNum>=2){
					for(int i=0;i<count;i++){
						adapter.addItem(jsonArray.getJSONObject(i));
					}
					listView.stopLoadMore();						
				}else{
					adapter.setContent(jsonArray);
					listView.stopRefresh();
				}
			}	
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestFailure(int taskCode) {
		super.onRequestFailure(taskCode);
		listView.stopRefresh();
		listView.stopLoadMore();
		// A failed page is asked for again by the next load-more, as an empty one is.
		if(pageNum>=2)--pageNum;
		emptyList_but.setVisibility(View.VISIBLE);
		emptyList_ProBar.setVisibility(View.GONE);
		show(R.string.Error_NetWork);
	}
	
	
	
	
	
}
