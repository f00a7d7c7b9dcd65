/*
 * Handles a pick in the profile-completion popup, whose single list serves three questions. The
 * activity's selectType decides which selected field the chosen value fills.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * 完善资料选项的点击：记下所选（学段、科目或时间），显示出来并关闭弹窗
 */
public class PerfectInformationItemClickListener implements AdapterView.OnItemClickListener {

	private PerfectInformationActivity activity = null;

	public PerfectInformationItemClickListener(PerfectInformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row's value field from the adapter item, so the adapter must hold JSONObjects.
		String value = ((JSONObject) parent.getItemAtPosition(position)).optString("value");
		if (activity.selectType == 0) {
			activity.selectedGrade = value;
			activity.gradeText.setText(value);
		} else if (activity.selectType == 1) {
			activity.selectedSubject = value;
			activity.subjectText.setText(value);
		} else {
			activity.selectedTime = value;
			activity.gradeText.setText(value);
		}
		activity.selectPopup.dismiss();
	}
}
