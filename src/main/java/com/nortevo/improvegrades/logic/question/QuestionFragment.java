/*
 * Shows the ask tab of the main screen. The layout's ask button opens the teacher answer screen,
 * and the remaining gold coin count is read again from the stored user each time the fragment
 * resumes.
 */
package com.nortevo.improvegrades.logic.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.question.teacheranswer.TeacherAnswerActivity;

/**
 * 旧版主界面的提问标签：显示剩余金币，向老师提问
 */
public class QuestionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question, container, false);
		view.findViewById(R.id.Question_Ask_But).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TeacherAnswerActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// The coin text is set here rather than in onCreateView so the count is re-read from
		// TableUser every time the tab becomes visible again, for example after returning from the
		// teacher answer screen. getView() is non-null here because onCreateView has already
		// returned a view.
		super.onResume();
		((TextView) getView().findViewById(R.id.Question_GoldCoin_Text)).setText(
				getString(R.string.QuestionStr_SurplusGoldCoin, TableUser.getTableUser(getActivity()).getCurrency()));
	}
}
