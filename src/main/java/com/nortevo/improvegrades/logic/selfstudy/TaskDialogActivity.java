/*
 * Shows a small daily-task prompt whose two buttons both close it. The task button first opens
 * CoachWebActivity on the daily-task page for the current user, then stores today's short date
 * under "date" in the private "exercise" preferences.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.tools.DateUtils;

public class TaskDialogActivity extends BaseActivity {

	private SharedPreferences sp = null;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TaskDialog_But:
				Intent intent = new Intent(TaskDialogActivity.this,
						CoachWebActivity.class);
				intent.putExtra(CoachWebActivity.KEY_TITLE, "每日任务");
				intent.putExtra(CoachWebActivity.KEY_URL, "http://m.studyapp.example/tfb/study.php?uid="
						+ tableUser.getUserId());
				startActivity(intent);
				// commit writes the date synchronously, before the dialog finishes.
				sp.edit().putString("date", DateUtils.getStringDateShort()).commit();
				break;
			}
			// Reached for both buttons, so the close button only finishes.
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_dialog);
		((Button) findViewById(R.id.TaskDialog_But)).setOnClickListener(onClickListener);;
		((Button) findViewById(R.id.TaskDialog_Close_But)).setOnClickListener(onClickListener);;
        sp = getSharedPreferences("exercise", Activity.MODE_PRIVATE);
	}

}
