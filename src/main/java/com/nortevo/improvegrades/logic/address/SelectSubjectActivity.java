/*
 * Lets the user pick a grade, and optionally a subject for it, and returns the picks to the caller
 * as a result. The integer "type" extra sets the mode: grade only, subject, or 0 with both lists
 * shown. Loading is chained. Create asks for grades. A grade reply fills the grade list,
 * auto-selects row 0 and asks for that grade's subjects. A tap on a grade either finishes the
 * screen (grade mode) or reloads subjects. A tap on a subject finishes the screen with both the
 * grade and the subject.
 */
package com.nortevo.improvegrades.logic.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.address.adapter.GradeAdapter;
import com.nortevo.improvegrades.logic.question.adapter.SubjectAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSubjectActivity extends BaseActivity {

	/**
	 * The values 100 and 200 are both mode numbers and request codes: getGradeOrSubject passes
	 * them to requestData, and onRequestSuccess switches on them.
	 */
	public  static final String		REQUEST_KEY = "type";
	public  static final int		REQUEST_CODE_GRADE = 100;
	public  static final int		REQUEST_CODE_SUBJECT = 200;
	
	public  static final String		RESULT_KEY_GRADENAME = "gradeName";
	public  static final String		RESULT_KEY_GRADECODE = "gradeCode";
	public  static final String		RESULT_KEY_SUBJECTNAME = "subjectName";
	public  static final String		RESULT_KEY_SUBJECTCODE = "subjectCode";
	
	private TextView				title = null;
	
	private ListView				gradeList = null;
	private GradeAdapter			gradeAdapter = null;
	private String					gradeStr = null;
	private String					gradeId = null;
	
	private ListView				subjectList = null;
	private SubjectAdapter			subjectAdapter = null;
	private String					subjectStr = null;
	private String					subjectId = null;
	
	/**
	 * The mode comes from the intent and is 0 when the caller set no "type" extra.
	 */
	private int						type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_select_grade);
		
		initUI();
		// Grades are always loaded first, even in subject mode, because the subject request needs
		// a grade id taken from the grade reply.
		getGradeOrSubject(HttpRequest.URL_GetGrade, null, REQUEST_CODE_GRADE);
	}
	
	
	private void initUI(){
		title = (TextView) findViewById(R.id.Title_Title_Text);
		
		gradeAdapter = new GradeAdapter(this, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		gradeList = (ListView) findViewById(R.id.SelectClass_Grade_List);
		gradeList.setAdapter(gradeAdapter);
		gradeList.setOnItemClickListener(onItemClickListener);
		
		subjectAdapter = new SubjectAdapter(this);
		subjectList = (ListView) findViewById(R.id.SelectClass_Subject_List);
		subjectList.setAdapter(subjectAdapter);
		subjectList.setOnItemClickListener(onItemClickListener);
		
		type = getIntent().getIntExtra(REQUEST_KEY, 0);
		
		// 100 hides the subject list. 200 hides the grade list, so the subjects shown belong to
		// the first grade, which is picked automatically. 0 shows both lists with a general title.
		// Any other value leaves both lists visible and keeps the title unchanged.
		switch (type) {
		case REQUEST_CODE_GRADE:
			subjectList.setVisibility(View.GONE);
			title.setText(R.string.SelectStr_Grade);
			break;
			
		case REQUEST_CODE_SUBJECT:
			gradeList.setVisibility(View.GONE);
			title.setText(R.string.SelectStr_Subject);
			break;
			
		case 0:
			title.setText(R.string.SelectStr_Title);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Public and takes a View, so it can serve as a click handler. It ends the screen with
	 * RESULT_CANCELED and no data.
	 */
	public void onClickListener(View v){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	
	/**
	 * Both lists share this listener, and it tells them apart by the parent's id. The row's text
	 * and id are read from the ViewHolder that the adapter's getView stored as the view tag.
	 */
	private AdapterView.OnItemClickListener		onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			switch (parent.getId()) {
			case R.id.SelectClass_Grade_List:
				GradeAdapter.ViewHolder gradeViewHolder = (GradeAdapter.ViewHolder) view.getTag();
				gradeStr = gradeViewHolder.text.getText().toString();
				gradeId = gradeViewHolder.id;
				
				if (type == REQUEST_CODE_GRADE) {
					Intent intent = new Intent();
					intent.putExtra(RESULT_KEY_GRADENAME, gradeStr);
					intent.putExtra(RESULT_KEY_GRADECODE, gradeId);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Outside grade mode, tapping a grade asks for that grade's subjects. The
					// subject list keeps showing the old subjects until the reply replaces them.
					getGradeOrSubject(HttpRequest.URL_GetSubject, gradeId, REQUEST_CODE_SUBJECT);
				}
				break;

			case R.id.SelectClass_Subject_List:
				SubjectAdapter.ViewHolder subjectViewHolder = (SubjectAdapter.ViewHolder) view.getTag();
				subjectStr = subjectViewHolder.text.getText().toString();
				subjectId = subjectViewHolder.id;
				
				Intent intent = new Intent();
				// The grade values come from the last grade tap, or from row 0 as set in
				// onRequestSuccess when no grade was tapped.
				intent.putExtra(RESULT_KEY_GRADENAME, gradeStr);
				intent.putExtra(RESULT_KEY_GRADECODE, gradeId);
				intent.putExtra(RESULT_KEY_SUBJECTNAME, subjectStr);
				intent.putExtra(RESULT_KEY_SUBJECTCODE, subjectId);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The user id is always sent as "id". "grade" is added only when non-empty, so the first grade
	 * request, which passes null, sends the id alone.
	 */
	private void getGradeOrSubject(String url, String gradeId, int requestCode){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tableUser.getUserId());
		if (!StringUtils.isEmpty(gradeId)) {
			params.addBodyParameter("grade", gradeId);
		}
		requestData(url, params, requestCode);
	}
	
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		// Both replies carry their rows in a "list" array, which is routed to the adapter that
		// matches the request code.
		JSONArray jsonArray = data.optJSONArray("list");

		switch (requestCode) {
		case REQUEST_CODE_GRADE:
			gradeAdapter.setData(jsonArray);
			// Row 0 is checked and its "id" and "value" are stored as the current grade, and its
			// subjects are requested. The subject list therefore fills without any tap, and a
			// subject tap made before any grade tap still returns the first grade.
			gradeList.setItemChecked(0, true);
			gradeId = jsonArray.optJSONObject(0).optString("id");
			gradeStr = jsonArray.optJSONObject(0).optString("value");
			getGradeOrSubject(HttpRequest.URL_GetSubject, gradeId, REQUEST_CODE_SUBJECT);
			break;

		case REQUEST_CODE_SUBJECT:
			subjectAdapter.setData(jsonArray);
			break;
			
		default:
			break;
		}
	}
}
