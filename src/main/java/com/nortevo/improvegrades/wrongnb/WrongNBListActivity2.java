/*
 * Shows a grade and subject's wrong questions under two tabs, by time and by knowledge, each a
 * fragment in one frame layout. Each resume requests the knowledge and time lists. The first
 * non-empty time reply creates the time fragment with replace, and later ones hand it new data
 * through updateData. The knowledge reply flattens units and knowledge points, and updates the
 * knowledge fragment only once that fragment exists. Tab clicks recolor both buttons and hide the
 * other fragment. They add the tab's fragment the first time, with the data held so far as JSON
 * text, and show it afterwards.
 */
package com.nortevo.improvegrades.wrongnb;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.wrongnb.fragment.WrongNBKnowledgeFragment;
import com.nortevo.improvegrades.wrongnb.fragment.WrongNBTimeFragment;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongNBListActivity2 extends BaseActivity{

	private FragmentManager fragmentManager = null;
	private final int knowledgeRequestCode = 21, timeRequestCode = 22, questionRequestCode = 23;
	private int gradeId = -1;
	private int subjectId = -1;
	/**
	 * 2 is the time tab and knowledgeTab 1 the knowledge tab. It starts on time to match the time
	 * fragment placed by the first time response.
	 */
	private int currentTab = 2, knowledgeTab = 1;
	private String pageTitle = null;
	private int selectedUnitId = -1, selectedKnowledgeId=-1;
	/**
	 * Start as empty arrays, so a fragment built before any reply receives "[]" rather than
	 * failing on null.
	 */
	private JSONArray knowledgeArray = new JSONArray(), timeArray = new JSONArray();
	/**
	 * Each tab click or first time reply begins a new transaction and commits it at once.
	 */
	private FragmentTransaction fragmentTransaction = null;
	private WrongNBTimeFragment timeFragment =null;
	private WrongNBKnowledgeFragment knowledgeFragment = null;
	private Button timeTabButton = null;
	private Button knowledgeTabButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setConcealTitle();
		this.setContentView(R.layout.activity_wrongnblist2);
		gradeId = this.getIntent().getIntExtra("gradeId", -1);
		subjectId = this.getIntent().getIntExtra("subjectId", -1);
		this.initViews();
	}
	
	private void initViews(){
		timeTabButton = (Button) this.findViewById(R.id.wrongnblist2_timetitle);
		knowledgeTabButton = (Button) this.findViewById(R.id.wrongnblist2_knowledgetitle);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.requestKnowledgeList();// 请求知识点列表
		this.requestTimeList(); // 请求时间列表
		
	}
	
	private void requestTimeList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("gradeId", gradeId + "");
		params.addBodyParameter("subjectId", subjectId + "");
		this.requestData(ApiUrls.WRONGNB_TIME_LIST, params, timeRequestCode);
	}

	private void requestKnowledgeList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("gradeId", gradeId + "");
		params.addBodyParameter("subjectId", subjectId + "");
		this.requestData(ApiUrls.WRONGNB_KNOWLEDGE_LIST, params, knowledgeRequestCode);
	}

	public void onClickListener(View v) {
		
		switch (v.getId()) {
		case R.id.wrongnblist2_timetitle:
			// Acts only when the knowledge tab is current; clicking the time tab while it is
			// current does nothing.
			if(currentTab==knowledgeTab){
				currentTab = 2;
				timeTabButton.setTextColor(Color.rgb(27, 182, 254));
				timeTabButton.setBackgroundResource(R.drawable.circle_whire_bg);
				knowledgeTabButton.setTextColor(Color.WHITE);
				knowledgeTabButton.setBackgroundResource(0);
				
				
				fragmentManager = this.getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				// The first open adds the fragment with the data held so far. Later opens only
				// show it, and it relies on updateData for newer data.
				if(timeFragment==null){
					timeFragment = new WrongNBTimeFragment();
					Bundle b = new Bundle();
					// timeArray stays empty until a non-empty time response.
					b.putSerializable("datearray", timeArray.toString());
					b.putSerializable("gradeId", gradeId);
					b.putSerializable("subjectId", subjectId);
					timeFragment.setArguments(b);
					// Hides the other fragment so only one is visible in the shared frame.
					if(knowledgeFragment!=null){
						fragmentTransaction.hide(knowledgeFragment);						
					}
					fragmentTransaction.add(R.id.wrongnblist2_framelayout, timeFragment);
					fragmentTransaction.commit();
				}else{
					if(knowledgeFragment!=null){
						fragmentTransaction.hide(knowledgeFragment);						
					}
					fragmentTransaction.show(timeFragment);
					fragmentTransaction.commit();
				}
			}
			break;
		case R.id.wrongnblist2_knowledgetitle:
			// Acts only when the time tab is current; a repeat click on the knowledge tab does
			// nothing.
			if(currentTab==2){
				currentTab = knowledgeTab;
				knowledgeTabButton.setTextColor(Color.rgb(27, 182, 254));
				knowledgeTabButton.setBackgroundResource(R.drawable.circle_whire_bg);
				timeTabButton.setTextColor(Color.WHITE);
				timeTabButton.setBackgroundResource(0);
				
				
				fragmentManager = this.getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				// Created lazily on the first click, so knowledge replies before then only update
				// knowledgeArray, which is read here.
				if(knowledgeFragment==null){
					knowledgeFragment = new WrongNBKnowledgeFragment();
					Bundle b = new Bundle();
					// knowledgeArray stays empty until a non-empty knowledge response.
					b.putSerializable("knowledgearray", knowledgeArray.toString());
					b.putSerializable("gradeId", gradeId);
					b.putSerializable("subjectId", subjectId);
					knowledgeFragment.setArguments(b);
					if(timeFragment!=null){
						fragmentTransaction.hide(timeFragment);						
					}
					fragmentTransaction.add(R.id.wrongnblist2_framelayout, knowledgeFragment);
					fragmentTransaction.commit();
				}else{
					if(timeFragment!=null){
						fragmentTransaction.hide(timeFragment);						
					}
					fragmentTransaction.show(knowledgeFragment);
					fragmentTransaction.commit();
				}
			}
			break;
		case R.id.Title_Back_But:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		super.onRequestStart(requestCode);
		this.proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject jsonObject) {
		JSONArray list = jsonObject.optJSONArray("list");
		switch (requestCode) {
		case timeRequestCode:
			if (list.length() > 0) {
				timeArray = list;

				// The first non-empty time reply creates the fragment. replace removes whatever
				// the frame already holds.
				if(timeFragment==null){
					fragmentManager = this.getSupportFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					
					timeFragment = new WrongNBTimeFragment();
					Bundle b = new Bundle();
					b.putSerializable("datearray", timeArray.toString());
					b.putSerializable("gradeId", gradeId);
					b.putSerializable("subjectId", subjectId);
					timeFragment.setArguments(b);
					fragmentTransaction.replace(R.id.wrongnblist2_framelayout, timeFragment);
					fragmentTransaction.commit();
				}else{
					// Later resumes push fresh time data into the existing fragment.
					timeFragment.updateData(timeArray);
				}
				
			}
			break;
		case knowledgeRequestCode:
			if (list.length() > 0) {
				try {
					// Same flattening as the list screen: each unit header is followed by its
					// knowledge points, and each point is tagged with the unitId.
					JSONArray data = new JSONArray();
					for (int i = 0; i < list.length(); i++) {
						// 整理显示的单元数据
						JSONObject unit = new JSONObject();
						unit.put("unitValue", list.optJSONObject(i).opt("unitValue"));
						unit.put("unitId", list.optJSONObject(i).opt("unitId"));
						data.put(unit);
						// 追加知识点数据
						for (int j = 0; j < list.optJSONObject(i).optJSONArray("knowledgeList").length(); j++) {
							JSONObject knowledge = list.optJSONObject(i).optJSONArray("knowledgeList").optJSONObject(j);
							knowledge.put("unitId",list.optJSONObject(i).opt("unitId"));
							data.put(knowledge);
						}
					}
					knowledgeArray = data;
					// Before the knowledge tab is first opened there is no fragment, and the data
					// goes in through its arguments bundle.
					if(knowledgeFragment!=null){
						knowledgeFragment.updateData(knowledgeArray);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
			}
			break;
		default:
			break;
		}
		// Runs for every code, so either reply clears the dialog.
		this.proDialog.dismiss();
	}

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);

		this.proDialog.dismiss();
	}
}
