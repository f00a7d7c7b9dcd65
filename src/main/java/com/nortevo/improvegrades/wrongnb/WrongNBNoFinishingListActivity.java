/*
 * Shows a paged pull-to-refresh grid of unorganised wrong-question entries for the current user.
 * Each time the activity resumes, the page counter goes back to 1 and page 1 is requested. The
 * success handler for request code 12 replaces the adapter data on page 1 or appends it on later
 * pages. It then picks the grid's pull mode from how many items came back compared with pageSize.
 * A progress dialog is shown when a request starts and dismissed when a success arrives.
 */
package com.nortevo.improvegrades.wrongnb;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.config.ApiUrls;
import com.nortevo.improvegrades.wrongnb.adapter.WrongNBQuestionAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrongNBNoFinishingListActivity extends BaseActivity{
	
	/**
	 * Expected server page size: a response with exactly this many items means more pages may
	 * follow, and fewer means the end was reached.
	 */
	final int pageSize=12;
	private WrongNBQuestionAdapter wrongNbAdapter = null;
	private PullToRefreshGridView gridView = null;
	/**
	 * Current page, counted from 1; onRequestSuccess branches on it to choose between replacing
	 * and appending, and it is package-visible rather than private.
	 */
	int pageIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.activity_wrongnb_nofinishing);
		initViews();
	}
	
	private void initViews()
	{
		((TextView)findViewById(R.id.Title_Title_Text)).setText("未整理错题");
		wrongNbAdapter = new WrongNBQuestionAdapter(this);
		gridView = (PullToRefreshGridView)findViewById(R.id.wrongNB_nofinishinggridview);
		gridView.setAdapter(wrongNbAdapter);
		gridView.setOnRefreshListener(refreshListener);
		gridView.setOnLastItemVisibleListener(new LastItemVisibleListener(this));
	}
	
	/**
	 * The argument shadows the field, so this method never changes pageIndex; a caller must set
	 * the field first or onRequestSuccess will read the response as the wrong page.
	 */
	void loadPage(int pageIndex)
	{
		RequestParams rParams=new RequestParams();
		rParams.addBodyParameter("uid", tableUser.getUserId());
		rParams.addBodyParameter("pageNum", pageIndex + "");
		// Request code 12 routes the response to case 12 in onRequestSuccess.
		requestData(ApiUrls.WRONGNB_NOFINISHING_LIST, rParams, 12); //获取错题本列表
	}
	
	public void onClickListener(View v) {
		switch (v.getId())
		{
		case R.id.Title_Back_But: //反回
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes every resume reload from the first page and replace the grid rather
		// than append to it.
		pageIndex = 1; //初始化页码
		loadPage(pageIndex);
	}
	
	@Override
	public void onRequestStart(int requestCode)
	{
		super.onRequestStart(requestCode);
		proDialog.show();
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data)
	{
		JSONArray jsAry = data.optJSONArray("list");
		
		switch (requestCode)
		{
		case 12: //错题本列表
			// Ends the refresh indicator before the mode is changed below.
			gridView.onRefreshComplete();
			
			// Page 1 replaces the whole list: 12 items give BOTH so pulling up can load the next
			// page, while 7 items give DISABLED.
			if(pageIndex==1)
			{
				wrongNbAdapter.setData(jsAry);
				if(jsAry.length()==pageSize)
				{
					gridView.setMode(Mode.BOTH);
				}
				else
				{
					gridView.setMode(Mode.DISABLED);
				}
			}
			else if(pageIndex>1)
			{
				if(jsAry.length()>=1)
				{
					for(int i=0;i<jsAry.length();i++)
					{
						wrongNbAdapter.addData(jsAry.optJSONObject(i));
					}
					wrongNbAdapter.notifyDataSetChanged();
				}
				// On later pages, 5 items mean the last page was reached, so only pull-down stays
				// enabled; 12 items keep pull-up loading on.
				if(jsAry.length()<pageSize) //已经数据显示完了
				{
					gridView.setMode(Mode.PULL_FROM_START);
				}
				else if(jsAry.length()==pageSize)
				{
					gridView.setMode(Mode.BOTH);
				}
			}
			break;
			default:
				break;
		}
		// Dismissed for every request code, not only for case 12.
		proDialog.dismiss();
	}
	
	//下拉、上拉刷新接口
		private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener=new RefreshListener(this);
}
