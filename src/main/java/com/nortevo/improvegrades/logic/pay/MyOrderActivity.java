/*
 * Shows the user's orders in a paged pull-to-refresh list with two tabs, completed (state 1) and
 * outstanding (state 2), each with its own adapter. Tab changes and pull-to-refresh clear the
 * current adapter and fetch page 1; load-more fetches the next page. getOrderListData and
 * onRequestSuccess share pageNum: the request increments it before sending, and an empty reply
 * steps it back. The request code equals the order state, so each reply goes to the adapter for
 * the tab that asked.
 */
package com.nortevo.improvegrades.logic.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.pay.adapter.MyCompleteOrderAdapter;
import com.nortevo.improvegrades.logic.pay.adapter.MyOutstandingOrderAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity
{
	private XListView listView;
	private RadioGroup radGroup = null;
	private MyCompleteOrderAdapter completeAdapter = null;
	private MyOutstandingOrderAdapter outstandingAdapter = null;
	private int pageNum = 0;
	private int orderType = 1;//1完成, 2未完成
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_my_order);
		initUI();
		
		// pageNum starts at 0, so this asks for page 1 of completed orders, matching the
		// completeAdapter set in initUI.
		getOrderListData(1, pageNum);
	}
	
	private void initUI()
	{
		((TextView)(findViewById(R.id.Title_Title_Text))).setText("我的订单");
		radGroup = (RadioGroup)(findViewById(R.id.MyOrder_Group));
		radGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		
		// The empty-order view is added to the list's parent so that setEmptyView can show it in
		// the list's place while the current adapter has no rows.
		View view = LayoutInflater.from(this).inflate(R.layout.view_empty_order, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		completeAdapter = new MyCompleteOrderAdapter(this);
		outstandingAdapter = new MyOutstandingOrderAdapter(this);
		listView = (XListView)(findViewById(R.id.MyOrder_List));
		((ViewGroup)listView.getParent()).addView(view);
		listView.setEmptyView(view);
		listView.setAdapter(completeAdapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(ixListener);
	}
	
	/**
	 * Closes the activity whatever view is passed in.
	 */
	public void onClickListener(View v)
	{
		finish();
	}
	
	private void getOrderListData(int type, int pageNum)
	{
		// Worked example: load-more with pageNum 2 stores 2, then the pre-increment sends 3 and
		// leaves the field at 3; a refresh passes 0 and sends 1.
		this.pageNum = pageNum;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("state", String.valueOf(type));
		params.addBodyParameter("pageNum", String.valueOf(++this.pageNum));
		// The state doubles as the request code so that onRequestSuccess can choose the adapter.
		requestData(HttpRequest.URL_MyOrder, params, type);
	}
	
	@Override
	public void onRequestStart(int requestCode)
	{
		super.onRequestStart(requestCode);
		
		try
		{
			proDialog.setMessage("正在获取订单数据...");
			// The dialog is shown only while the activity is not finishing, and any exception from
			// these dialog calls is caught and dropped.
			if(!isFinishing())proDialog.show();
		}
		catch(Exception e){}
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data)
	{
		super.onRequestSuccess(requestCode, data);
		
		// Both indicators are stopped on every success, whether a refresh or a load-more started
		// the call.
		listView.stopRefresh();
		listView.stopLoadMore();
		
		JSONArray jsonArray = data.optJSONArray("list");
		int len = jsonArray.length();
		// An empty page means the previous one was the last. pageNum is stepped back so it again
		// names the last page that had rows, and load-more stays off until a refresh or tab change
		// turns it back on.
		if(len < 1)
		{
			--this.pageNum;
			listView.setPullLoadEnable(false);
		}
		else
		{
			switch(requestCode)
			{
			case 1:
				// Rows are appended, so pages build up in the adapter until it is cleared.
				for(int i=0; i<len; i++)completeAdapter.addItem(jsonArray.optJSONObject(i));
				break;
				
			case 2:
				for(int i=0; i<len; i++)outstandingAdapter.addItem(jsonArray.optJSONObject(i));
				break;
			}
		}
	}
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch(checkedId)
			{
			case R.id.MyOrder_CompleteOrders:
				orderType = 1;
				// The tab's adapter is cleared before refetching from page 1, so rows from an
				// earlier visit to the tab are not shown twice.
				completeAdapter.clear();
				listView.setAdapter(completeAdapter);
				break;
				
			case R.id.MyOrder_OutstandingOrders:
				orderType = 2;
				outstandingAdapter.clear();
				listView.setAdapter(outstandingAdapter);
				break;
			}
			
			// Load-more is re-enabled because an earlier empty page may have turned it off.
			listView.setPullLoadEnable(true);
			getOrderListData(orderType, 0);
		}
	};
	
	private XListView.IXListViewListener ixListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			listView.setPullLoadEnable(true);
			switch(orderType)
			{
			case 1:
				completeAdapter.clear();
				break;
				
			case 2:
				outstandingAdapter.clear();
				break;
			}
			// Passing 0 makes the request ask for page 1.
			getOrderListData(orderType, 0);
		}

		@Override
		public void onLoadMore()
		{
			// pageNum holds the last page requested, so this asks for the one after it.
			getOrderListData(orderType, pageNum);
		}
	};
}
