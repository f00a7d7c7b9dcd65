/*
 * Lists the coaching materials for one analysis. onCreate keeps the screen on, builds a list whose
 * empty view doubles as a loading and retry panel, and then posts "analyseId" to the coach-list
 * endpoint. On success, every object in the response's "list" array is added to CoachAdapter. A
 * failed request swaps the progress bar for the retry button, and an empty result also shows the
 * retry button. Pause and destroy are forwarded to the adapter before the superclass runs.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.config.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.selfstudy.adapter.CoachAdapter;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/** 查看立体教辅 */
public class LookCoachActivity extends BaseActivity{
	/** 立体教辅列表*/
	private static final int REQUEST_COACH_LIST = 20;
	
	/**
	 * Pull refresh and pull load both end up disabled, so the list is filled from a single
	 * response.
	 */
	private XListView listView = null;
	private CoachAdapter coachAdapter = null;
	/** 提分分析ID*/
	String analyseId = null;
	
	/**
	 * The progress bar and retry button live inside the inflated empty view, not in the activity
	 * layout.
	 */
	private ProgressBar progressBar = null;
	private Button retryButton = null;
	
	private View.OnClickListener clickListener = new LookCoachClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new LookCoachItemClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_coach_look);
		// The screen stays on for as long as this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Views and the adapter are created before the request, so the callbacks can rely on
		// progressBar, retryButton and coachAdapter.
		initViews();
		
		// The cast throws ClassCastException if the extra is a Serializable other than String.
		analyseId = (String)getIntent().getSerializableExtra("AnalyseId");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("analyseId", analyseId);
		requestData(ApiUrls.COACH_LIST, params, REQUEST_COACH_LIST);
	}
	
	@Override
	protected void onPause() {
		// The null check covers the case where initViews has not created the adapter.
		if(coachAdapter != null){
			coachAdapter.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(coachAdapter != null){
			coachAdapter.release();
		}
		super.onDestroy();
	}

	private void initViews(){
		((TextView)findViewById(R.id.Title_Title_Text)).setText("查看立体教辅");
		((Button)findViewById(R.id.Title_Back_But)).setOnClickListener(clickListener);
		
		
		// Inflated without a parent, so the fill-parent layout params are set explicitly on the
		// next line.
		View loadView = LayoutInflater.from(this).inflate(R.layout.view_empty_list_hint, null);
		loadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		progressBar = (ProgressBar) loadView.findViewById(R.id.EmptyListHint_ProBar);
		retryButton = (Button) loadView.findViewById(R.id.EmptyListHint_But);
		retryButton.setOnClickListener(clickListener);
		
		// The empty view is attached to the list's parent because setEmptyView only toggles
		// visibility and does not add the view to the hierarchy.
		listView = (XListView) findViewById(R.id.LookCoach_List);
		((ViewGroup)listView.getParent()).addView(loadView);
		coachAdapter = new CoachAdapter(this);
		listView.setAdapter(coachAdapter);
		listView.setPullRefreshEnable(true);
		listView.setEmptyView(loadView);
		listView.setOnItemClickListener(itemClickListener);
		// This overrides the earlier enable call, so pull-to-refresh ends up off.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
	}
	
	@Override
	public void onRequestStart(int actionId) {
		super.onRequestStart(actionId);
	};
	@Override
	public void onRequestFailure(int actionId) {
		super.onRequestFailure(actionId);
		// The retry button's clicks go to LookCoachClickListener.
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
	};
	@Override
	public void onRequestSuccess(int actionId, JSONObject responseJson) {
		super.onRequestSuccess(actionId, responseJson);
		try {
			// optJSONArray returns null when "list" is missing or is not an array; length() then
			// throws, and the catch only prints the stack trace.
			JSONArray jsonArray = responseJson.optJSONArray("list");
			switch (actionId) {
			case REQUEST_COACH_LIST:
				int length = jsonArray.length();
				// An empty list shows the retry button next to the progress bar in the empty view.
				if(length == 0){
					retryButton.setVisibility(View.VISIBLE);
				}else{
					for(int i=0; i<length;i++){
						// optJSONObject returns null for an entry that is not an object, and that
						// null is passed to addItem.
						coachAdapter.addItem(jsonArray.optJSONObject(i));
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
