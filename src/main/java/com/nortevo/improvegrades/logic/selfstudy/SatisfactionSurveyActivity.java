/*
 * Shows the satisfaction survey screen under the title bar with the right-hand button. The back
 * button and the take-part button send their clicks to a single SurveyClickListener.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

public class SatisfactionSurveyActivity extends BaseActivity {

	/**
	 * The listener holds this activity so that it can act on it when either button is clicked.
	 */
	private View.OnClickListener clickListener = new SurveyClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.activity_satisfactionsurvey);
		
		initViews();
	}
	
	private void initViews(){
		((TextView)findViewById(R.id.Title_Title_Text)).setText("满意度调查");
		((Button)findViewById(R.id.Title_Back_But)).setOnClickListener(clickListener);
		((Button)findViewById(R.id.satisfactionsurvey_takepartin_btn)).setOnClickListener(clickListener);
	}
}
