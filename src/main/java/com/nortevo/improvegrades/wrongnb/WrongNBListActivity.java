/*
 * Shows a paged grid of wrong questions for one grade and subject, with a right-hand drawer. The
 * drawer lists either units with their knowledge points or time entries. Each resume resets to
 * page 1 and knowledge sort, then requests the knowledge and time lists. The knowledge reply
 * flattens units and knowledge points into one array, fills the drawer, and requests page 1 of
 * questions for the first knowledge point. Question replies replace the grid on page 1 or append
 * on later pages, and the size of each page sets the pull mode. The refresh, scroll and sidebar
 * listeners are built with this activity, and several fields and requestQuestions are
 * package-visible.
 */
package com.nortevo.improvegrades.wrongnb;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.wrongnb.adapter.WrongNBQuestionAdapter;
import com.nortevo.improvegrades.wrongnb.adapter.WrongNBSidebarAdapter;
import com.nortevo.improvegrades.widget.XListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongNBListActivity extends BaseActivity {
	/**
	 * These codes route replies in onRequestSuccess. The same values are passed to the sidebar
	 * adapter with its data.
	 */
	private final int knowledgeRequestCode = 21, timeRequestCode = 22, questionRequestCode = 23;
	private int gradeId = -1;
	/**
	 * sortMode 1 shows knowledge points in the drawer and 2 shows time entries. onRequestSuccess
	 * reads the pageNum field, not the page passed to requestQuestions, to choose between replace
	 * and append, so the field must match the page in flight.
	 */
	int subjectId = -1, sortMode = 1, pageNum=1;
	String pageTitle = null;
	int selectedUnitId = -1, selectedKnowledgeId=-1;
	/**
	 * Kept so the sidebar toggle can swap lists without a request. knowledgeItems holds the
	 * flattened array. timeItems stays null until a non-empty time reply.
	 */
	private JSONArray knowledgeItems = null, timeItems = null;
	private XListView sidebarListView = null;
	private ImageButton sidebarButton = null;
	TextView topTitleText = null;
	private WrongNBQuestionAdapter questionAdapter = null;
	PullToRefreshGridView questionGridView = null;
	/**
	 * Built in field initializers, before onCreate, so both exist when initViews attaches them.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new WrongNBListRefreshListener(this);
	private AdapterView.OnItemClickListener sidebarItemClickListener = new WrongNBSidebarItemClickListener(this);
	private WrongNBSidebarAdapter sidebarAdapter = null;
	private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
	DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_wrongnblist);
		gradeId = this.getIntent().getIntExtra("gradeId", -1);
		subjectId = this.getIntent().getIntExtra("subjectId", -1);
		this.initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume starts over at page 1 in knowledge sort, matching the page-1 request made
		// after the knowledge reply.
		pageNum = 1;
		sortMode = 1;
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

	/**
	 * When unitId is -1, neither unit nor knowledge is sent. Otherwise both are sent, even if
	 * knowledgeId is -1. An empty timeString leaves out timelineStr. Example: (2, 7, 3, "") sends
	 * pageNum 2, unitId 3 and knowledgeId 7.
	 */
	final void requestQuestions(int pageNum,int knowledgeId,int unitId,String timeString) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("gradeId", gradeId + "");
		params.addBodyParameter("subjectId", subjectId + "");
		params.addBodyParameter("pageNum", String.valueOf(pageNum));
		if(unitId!=-1){
			params.addBodyParameter("unitId", unitId+"");
			params.addBodyParameter("knowledgeId", knowledgeId+"");
		}
		if(!"".equals(timeString)){
			params.addBodyParameter("timelineStr", timeString);
		}
		this.requestData(ApiUrls.WRONGNB_QUESTION_LIST, params, questionRequestCode);
	}

	private void initViews() {
		((TextView) this.findViewById(R.id.Title_Title_Text)).setText("错题本");
		((Button) this.findViewById(R.id.Title_But)).setBackgroundResource(R.drawable.wrongnb_selectkd);
		
		drawerLayout = (DrawerLayout) this.findViewById(R.id.wrongnblist_drawerlayout);
		topTitleText = (TextView) this.findViewById(R.id.wrongNBList_top_text);
		
		sidebarButton = (ImageButton) this.findViewById(R.id.wrongNB_sidebar_knowledge);
		sidebarAdapter = new WrongNBSidebarAdapter(this);
		sidebarListView = (XListView) this.findViewById(R.id.wrongNB_sidebar_xList);
		sidebarListView.setAdapter(sidebarAdapter);
		sidebarListView.setPullRefreshEnable(false);
		sidebarListView.setPullLoadEnable(false);
		sidebarListView.setOnItemClickListener(sidebarItemClickListener);
		
		questionAdapter = new WrongNBQuestionAdapter(this);
		questionGridView = (PullToRefreshGridView) this.findViewById(R.id.wrongNBList_gridview);
		questionGridView.setAdapter(questionAdapter);
		questionGridView.setOnRefreshListener(refreshListener);
		questionGridView.setOnLastItemVisibleListener(new WrongNBListScrollListener(this));
	}

	public void onClickListener(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.Title_Back_But:
			this.finish();
			break;
		case R.id.Title_But:
			// The drawer sits on the END edge, so this button toggles it open or closed.
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerLayout.closeDrawer(Gravity.END);
			} else {
				drawerLayout.openDrawer(Gravity.END);
			}
			break;
		case R.id.wrongNB_sidebar_knowledge:
			// Swaps between the stored lists, passing the matching request code and setting the
			// matching icon; no request is made.
			if(sortMode==1){
				sortMode = 2;
				sidebarAdapter.setData(timeItems, timeRequestCode);
				sidebarButton.setImageResource(R.drawable.wrongnblist_sidebar_time);
			}else if(sortMode==2){
				sortMode = 1;
				sidebarAdapter.setData(knowledgeItems, knowledgeRequestCode);
				sidebarButton.setImageResource(R.drawable.wrongnblist_sidebar_knowledge);
			}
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
		// "list" is read once here and used by every request code below.
		JSONArray list = jsonObject.optJSONArray("list");
		switch (requestCode) {
		case questionRequestCode:
			
			// Ends any running pull animation before the grid is changed.
			questionGridView.onRefreshComplete();
			if (pageNum == 1) {
				questionAdapter.setData(list);
				
				// 满一页（12 条）时才允许继续上拉加载
				if (list.length() == 12) {
					questionGridView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					questionGridView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				
			}else if(pageNum>1){
				// Later pages append item by item, then notify the adapter once.
				if (list.length() >= 1) {
					for (int i = 0; i < list.length(); i++) {
						questionAdapter.addItem(list.optJSONObject(i));
					}

					questionAdapter.notifyDataSetChanged();
				}
				
				// A short page means nothing more to load. PULL_FROM_START keeps pull-down refresh
				// but stops pull-up. Example: page 2 with 5 items leaves only pull-down.
				if (list.length() < 12) {
					
					questionGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					
					// Only a full page of exactly 12 keeps pull-up loading on.
					if(list.length()==12){
						questionGridView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			}
			break;
		case timeRequestCode:
			if (list.length() > 0) {
				// An empty time reply keeps the previous timeItems.
				timeItems = list;
			}
			break;
		case knowledgeRequestCode:
			// Resets the icon to match the sortMode of 1 set in onResume.
			sidebarButton.setImageResource(R.drawable.wrongnblist_sidebar_knowledge);
			if (list.length() > 0) {
				try {
					// Example: unit A (id 3) with k1 and k2, and unit B (id 4) with none, become
					// [A, k1, k2, B]. Headers carry only unitValue and unitId.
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
							// Puts the parent unitId into each knowledge object taken from the
							// reply.
							knowledge.put("unitId",list.optJSONObject(i).opt("unitId"));
							data.put(knowledge);
						}
					}
					knowledgeItems = data;
					
					sidebarAdapter.setData(data, knowledgeRequestCode);
					// Index 0 is the first unit header, so index 1 is its first knowledge point.
					// If that unit has none, index 1 is the next header, giving an empty title and
					// knowledgeId -1.
					// A lone unit without knowledge points gives the same from its own header.
					JSONObject first = data.optJSONObject(Math.min(1, data.length() - 1));
					topTitleText.setText(first.optString("knowledgeValue", ""));
					this.requestQuestions(1,first.optInt("knowledgeId", -1),first.optInt("unitId", -1),"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no units, the grid is cleared and no question request is sent.
				questionAdapter.setData(new JSONArray());
			}
			break;
		default:
			break;
		}
		// Runs after every reply, including unknown codes.
		this.proDialog.dismiss();
	}

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);

		this.proDialog.dismiss();
	}
}
