/*
 * Shows a paged list of square questions, filtered by grade and subject and sorted by time or
 * popularity. Every grade, subject and list request goes through requestData with a request code,
 * and the replies come back in onRequestSuccess or onRequestFailure, which switch on that code.
 * Each resume fetches the grade list, and a successful grade reply chains a subject request for
 * the chosen grade; one popup grid shows either adapter. gradeCode, subjectCode, order and pageNum
 * are shared state read by getPiazzaData, so each new filter clears the list and asks for page 1.
 */
package com.nortevo.improvegrades.logic.piazza;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.piazza.adapter.PiazzaListItemAdapter;
import com.nortevo.improvegrades.logic.piazza.adapter.PiazzaSubjectAdapter;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PiazzaFragment extends BaseFragment {

	private Button grade_but = null;
	private Button subject_but = null;
	private Button newest_but = null;
	private Button hot_but = null;
	private PiazzaListItemAdapter adapter = null;
	private PopupWindow pop = null;
	private TextView subject_title = null;
	private GridView subject_grid = null;
	private PiazzaSubjectAdapter gradeAdapter = null;
	private PiazzaSubjectAdapter subjectAdapter = null;
	private String gradeCode = null;//保存的应该是年级的id
	private String subjectCode = null;//保存的应该是科目的id
	private ProgressBar emptyList_ProBar = null;
	private Button emptyList_but = null;
	/**
	 * The page last requested, starting at 1. Load-more raises it before the request, and an empty
	 * or failed later page lowers it again, so the retry button asks for the same page.
	 */
	private int pageNum;
	private String order = "1";//排序顺序，1表示时间排序，2表示热点排序
	
	/**
	 * These codes tell the three kinds of reply apart, since all of them arrive through the same
	 * success and failure callbacks.
	 */
	private final int REQUEST_CODE_GRADE = 10;
	private final int REQUEST_CODE_SUBJECT = 20;
	private final int REQUEST_CODE_PIAZZA = 30;
	private XListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_piazza, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initUI must run before getPiazzaData, because getPiazzaData touches listView and its
		// replies toggle the empty-list views that initUI creates.
		initUI();
		initPop();
		getPiazzaData(1);//加载广场列表
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the grade list, and through the chained request the
		// subject list, is reloaded each time the fragment comes back into view.
		getGradeOrSubject(HttpRequest.URL_GetGrade, null, REQUEST_CODE_GRADE);
	}
	
	private void initUI() {
		View view = getView();
		//年级
		grade_but = (Button) view.findViewById(R.id.Piazza_Class_But);
		grade_but.setOnClickListener(onClickListener);
		//科目
		subject_but = (Button) view.findViewById(R.id.Piazza_Subject_But);
		subject_but.setOnClickListener(onClickListener);
		//最新
		newest_but = (Button) view.findViewById(R.id.Piazza_Newest_But);
		newest_but.setOnClickListener(onClickListener);
		//最热
		hot_but = (Button) view.findViewById(R.id.Piazza_Hot_But);
		hot_but.setOnClickListener(onClickListener);
		
		//初始化EmptyList视图
		view = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_list_hint, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		emptyList_ProBar = (ProgressBar) view.findViewById(R.id.EmptyListHint_ProBar);
		emptyList_but = (Button) view.findViewById(R.id.EmptyListHint_But); 
		emptyList_but.setOnClickListener(onClickListener);
		//初始化list
		adapter = new PiazzaListItemAdapter((BaseActivity) getActivity());
		listView = (XListView) getView().findViewById(R.id.Piazza_List);
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);//设置lv默认为空时显示的控件
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(ixListViewListener);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * 初始化自定义弹出框
	 */
	private void initPop() {
	    View view = LayoutInflater.from(getActivity()).inflate(R.layout.piazza_subject_gridview, null);
	    
	    //初始化视图
	    pop = new PopupWindow(view, 
	    		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	    		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
	    // A background drawable, together with setOutsideTouchable, lets a touch outside the popup
	    // dismiss it.
	    pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setOutsideTouchable(true);
	    //设置标题
	    subject_title = (TextView) view.findViewById(R.id.Piazza_Subject_Title);
	    //初始化两个adapter
	    gradeAdapter = new PiazzaSubjectAdapter(getActivity());
	    subjectAdapter = new PiazzaSubjectAdapter(getActivity());
	    //给gridview赋值
	    subject_grid = (GridView) view.findViewById(R.id.Piazza_Subject_GridView);
	    subject_grid.setOnItemClickListener(subjectItemClickListener);
	    // The grade adapter is the default. Each button click swaps in the matching adapter before
	    // the popup is shown.
	    subject_grid.setAdapter(gradeAdapter);
	}
	
	//提问广场详情查询
	private void getPiazzaData(int pageNum) {
		// The reply callbacks read this field to tell a first page from a later one.
		this.pageNum = pageNum;//保存当前pageNum
		// A new first page (refresh, order, grade or subject) may have later pages again.
		if (pageNum == 1) listView.setPullLoadEnable(true);
		
		RequestParams params = new RequestParams(); 
		// gradeCode and subjectCode stay null until something is picked in the popup, and they are
		// sent as they are.
		params.addBodyParameter("grade", gradeCode);
		params.addBodyParameter("subject", subjectCode);
		params.addBodyParameter("order", order);
		params.addBodyParameter("uid", ((BaseActivity) getActivity()).tableUser.getUserId());
		params.addBodyParameter("pageNum", String.valueOf(pageNum));
		requestData(HttpRequest.URL_SquareAskList, params, REQUEST_CODE_PIAZZA);
    }
	
	//年级名称、科目名称查询
	private void getGradeOrSubject(String url, String gradeId, int requestCode) {
		RequestParams params = new RequestParams(); 
		// The user id is sent as "id". The grade is added only when it is non-empty, so subjects
		// asked for before any grade is chosen carry no grade filter.
		params.addBodyParameter("id", tableUser.getUserId());
		if(!StringUtils.isEmpty(gradeId)) {
			params.addBodyParameter("grade", gradeId);
		}
		requestData(url, params, requestCode);
	}
	
	//请求有返回但没成功
	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		
		// Only list failures are handled here. A failed grade or subject request leaves its
		// adapter as it was.
		switch (requestCode) {
			case REQUEST_CODE_PIAZZA:
				//停止刷新
				listView.stopRefresh();
				listView.stopLoadMore();
				// A later page that failed is asked for again by the next load-more.
				if (pageNum > 1) pageNum--;
				//设置加载失败后的提示
				emptyList_but.setVisibility(View.VISIBLE);
				emptyList_ProBar.setVisibility(View.GONE);
				break;
		}
	}
	
	//请求有返回且成功
	@Override
	public void onRequestSuccess(int requestCode, JSONObject jresult) {
		super.onRequestSuccess(requestCode, jresult);
		
		// optJSONArray gives null when "list" is missing; the grade and subject branches check for
		// that before using it.
		JSONArray jaData = jresult.optJSONArray("list");
		
		switch (requestCode) {
			case REQUEST_CODE_GRADE:
				//年级数据返回
				if(jaData != null && jaData.length() > 0) {
					// Type 1 marks these rows as grades, matching case 1 in
					// subjectItemClickListener.
					gradeAdapter.setConent(jaData, 1);
				}
				//发起科目请求
				getGradeOrSubject(HttpRequest.URL_GetSubject, gradeCode, REQUEST_CODE_SUBJECT);
				break;
			case REQUEST_CODE_SUBJECT:
				//科目数据返回
				if(jaData != null && jaData.length() > 0) {
					subjectAdapter.setConent(jaData, 2);
				}
				break;
			case REQUEST_CODE_PIAZZA:
				int length = jaData.length();
				//判断是否加载到数据
				if(length < 1) {
					if(pageNum < 2) {
						pageNum = 1;
					} else {
						pageNum--;
					}
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					
					emptyList_but.setVisibility(View.VISIBLE);
					emptyList_ProBar.setVisibility(View.GONE);
				} else {
					// Once the adapter has rows, the list hides the empty view, so setting it back
					// to the spinner readies it for the next clear.
					emptyList_but.setVisibility(View.GONE);
					emptyList_ProBar.setVisibility(View.VISIBLE);
					// Both branches append rows, and callers clear the adapter before asking for
					// page 1. Page 1 ends the pull-to-refresh header, while later pages end the
					// load-more footer.
					if(pageNum < 2) {
						for(int i = 0; i < length; i++) {
							jresult = jaData.optJSONObject(i);
							adapter.addItem(jresult);
						}
						//停止刷新
						listView.stopRefresh();
					} else {
						for(int i = 0; i < length; i++) {
							jresult = jaData.optJSONObject(i);
							adapter.addItem(jresult);
						}
						//停止加载更多
						listView.stopLoadMore();
					}
				}
				break;
		}
	}
	
	/**
	 * 其他点击事件监听类
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	switch (v.getId()) {
	    		//年级分类按钮事件----------------------------------
	    		case R.id.Piazza_Class_But:
	    			subject_title.setText(R.string.PiazzaStr_Class);
	    			subject_grid.setAdapter(gradeAdapter);
	    			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	    			break;
	    		//科目分类按钮事件----------------------------------
	    		case R.id.Piazza_Subject_But:
	    			subject_title.setText(R.string.PiazzaStr_Subject);
	    			subject_grid.setAdapter(subjectAdapter);
	    			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	    			break;
	    		//最新分类按钮事件----------------------------------
	    		case R.id.Piazza_Newest_But:
	    			order = "1";
	    			// The list is cleared before page 1 is fetched, so rows from the old order are
	    			// not mixed with the new ones.
	    			adapter.clear();//清除数据
	    			getPiazzaData(1);
	    			break;
	    		//最热分类按钮事件----------------------------------
	    		case R.id.Piazza_Hot_But:
	    			order = "2";
	    			adapter.clear();//清除数据
	    			getPiazzaData(1);
	    			break;
	    		//当list为Empty时的点击按钮，点击后重新加载当前页------------------------------------
	    		case R.id.EmptyListHint_But:
	    			emptyList_but.setVisibility(View.GONE);
					emptyList_ProBar.setVisibility(View.VISIBLE);
					// After a failure or an empty later page, pageNum already points back at the
					// page to ask for again.
					getPiazzaData(pageNum);
	    			break;
	    	}
	    }
	};
	
	/**
	 * list列表下拉刷新、上拉加载监听
	 */
	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Clearing first makes the page-1 reply rebuild the list instead of appending to the
			// old rows.
			adapter.clear();//清除数据
			getPiazzaData(1);
			//设置加载更多的可用性
			listView.setPullLoadEnable(true);
		}

		@Override
		public void onLoadMore() {
			// Increments before the request; onRequestFailure lowers it again after a failure,
			// and retry asks for it again.
			getPiazzaData(++pageNum);
		}

	};
	
	/**
	 * list列表点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 opens nothing, so only rows from 1 onward lead to details.
			if(position != 0) {
				// The row's view tag holds its ViewHolder, whose jsonData supplies the question id
				// passed to the details screen.
				PiazzaListItemAdapter.ViewHolder holder = (PiazzaListItemAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent(getActivity(), QuestionDetailsActivity.class);
				intent.putExtra(QuestionDetailsActivity.KEY_QUESTION_ID, holder.jsonData.optString("id"));
				intent.putExtra(QuestionDetailsActivity.KEY_QUESTION_IS_ASSESS, false);
				startActivity(intent);
			}
		}
	};
	
	
	/**
	 * 年级、科目的gridView Item点击事件监听类
	 */
	private AdapterView.OnItemClickListener subjectItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PiazzaSubjectAdapter.ViewHolder holder = (PiazzaSubjectAdapter.ViewHolder) view.getTag();
			switch (holder.type) {
				//年级
				case 1:
					// Picking a grade reloads the subject grid for that grade, but the chosen
					// subjectCode is kept.
					gradeCode = holder.id;
					grade_but.setText(holder.value);
					//重新查询科目
					getGradeOrSubject(HttpRequest.URL_GetSubject, gradeCode, REQUEST_CODE_SUBJECT);
					break;
				//科目
				case 2:
					subjectCode = holder.id;
					subject_but.setText(holder.value);
					break;
			}
			
			//重新刷新列表
			adapter.clear();
			getPiazzaData(1);
			pop.dismiss();
		}
	};
}
