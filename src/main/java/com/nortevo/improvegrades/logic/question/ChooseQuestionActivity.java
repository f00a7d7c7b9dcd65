/*
 * Shows the question screen: a grid filled by QuestionTeacherDataAdapter, plus title-bar buttons.
 * Tapping any grid cell opens TeacherDataActivity. Clicks routed to onClickListener either close
 * the screen or open TeacherAnswerActivity, depending on the view's id.
 */
package com.nortevo.improvegrades.logic.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.question.adapter.QuestionTeacherDataAdapter;
import com.nortevo.improvegrades.logic.question.teacheranswer.TeacherAnswerActivity;

public class ChooseQuestionActivity extends BaseActivity {
	
	private GridView gridView = null;
	
	private QuestionTeacherDataAdapter adapter = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,R.layout.activity_question);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text))
		.setText(R.string.MainTabStr_Question);
		adapter = new QuestionTeacherDataAdapter(this);
		gridView = (GridView) findViewById(R.id.Question_TeacherData);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Every cell opens the same screen; neither position nor id is passed in the intent, so the
	 * target activity cannot know which cell was tapped.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			startActivity(new Intent(ChooseQuestionActivity.this, 
					TeacherDataActivity.class));
		}
	};

	/**
	 * Dispatches on the clicked view's id; any id other than the two matched here is ignored.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Title_Back_But:
			finish();
			break;
		case R.id.QuestionStr_StudentSolving_But:
			startActivity(new Intent(this, TeacherAnswerActivity.class));
			break;
		}
	}
}
