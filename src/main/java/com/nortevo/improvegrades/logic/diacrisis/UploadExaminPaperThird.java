/*
 * Collects a student's name, a parent's phone number, a grade and a subject, and submits them with
 * the photo, voice and description held by the hosting WrongTopicActivity. On start it requests
 * the grade list. Selecting a grade requests that grade's subjects. Each list reply fills a
 * spinner adapter and a parallel list of server ids, so a spinner position maps to its id. All
 * three network calls go through requestData and come back through the onRequest callbacks, told
 * apart by request code. A successful upload shows a dialog that closes the activity.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadExaminPaperThird extends BaseFragment {

	private EditText studentName_text = null;// 学生姓名
	private EditText parentsPhone_text = null;// 家长电话
	private Button submit_but = null;// 提交资料

	private ArrayAdapter<String> gradeAdapter = null;
	/**
	 * Server ids for grades, kept at the same index as the names in gradeAdapter.
	 */
	private ArrayList<String> gradeCode = new ArrayList<String>();
	private Spinner grade_Sp = null;
	private ArrayAdapter<String> subjectAdapter = null;
	/**
	 * Server ids for subjects, index-aligned with subjectAdapter the same way.
	 */
	private ArrayList<String> subjectCode = new ArrayList<String>();
	private Spinner subject_Sp = null;

	/**
	 * Request codes passed to requestData and handed back to the onRequest callbacks, which switch
	 * on them to tell the three calls apart.
	 */
	private final int REQUEST_CODE_GRADE = 10;
	private final int REQUEST_CODE_SUBJECT = 20;
	private final int REQUEST_CODE_UPLOAD = 30;

	public UploadExaminPaperThird() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_diacrisis, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI needs getView(), which is set only once onCreateView has returned.
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns submission back on when the screen returns, after an upload disabled it.
		submit_but.setEnabled(true);
	}

	private void initUI() {
		View v = getView();
		studentName_text = (EditText) v
				.findViewById(R.id.UploadExaminPaper_StudentName);
		parentsPhone_text = (EditText) v
				.findViewById(R.id.UploadExaminPaper_ParentsPhone);

		submit_but = (Button) v.findViewById(R.id.Diacrisis_Submit_But);
		submit_but.setOnClickListener(onClickListener);

		gradeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_diacrisis_spinner, new ArrayList<String>());
		gradeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		grade_Sp = (Spinner) v.findViewById(R.id.UploadExaminPaper_Grade);
		grade_Sp.setAdapter(gradeAdapter);
		grade_Sp.setOnItemSelectedListener(onItemSelectedListener);

		subjectAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_diacrisis_spinner, new ArrayList<String>());
		subjectAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subject_Sp = (Spinner) v.findViewById(R.id.UploadExaminPaper_Subject);
		subject_Sp.setAdapter(subjectAdapter);

		// Only grades are fetched here; subjects wait until a grade is selected.
		getGradeOrSubject(HttpRequest.URL_GetGrade, null, REQUEST_CODE_GRADE);
	}

	private void getGradeOrSubject(String url, String gradeId, int requestCode) {
		RequestParams params = new RequestParams();
		// Every call sends the user id; the grade is added only when non-empty, so the initial
		// grade request sends the id alone.
		params.addBodyParameter("id", tableUser.getUserId());
		if (!StringUtils.isEmpty(gradeId)) {
			params.addBodyParameter("grade", gradeId);
		}
		requestData(url, params, requestCode);
	}

	/**
	 * Checks name, then phone presence, then phone format, and reports only the first failure. The
	 * pattern needs one of the listed three-digit prefixes plus eight digits, so eleven digits in
	 * all.
	 * Last, a grade and a subject must be chosen (their lists may not have loaded).
	 */
	private void uploadPhotosData() {
		String studentName = studentName_text.getText().toString().trim();
		String parentsPhone = parentsPhone_text.getText().toString().trim();
		if (StringUtils.isEmpty(studentName)) {
			studentName_text.setError(getString(R.string.Warning_Diacrisis_Name));
			show(R.string.Warning_Diacrisis_Name);
		} else if (StringUtils.isEmpty(parentsPhone)) {
			parentsPhone_text.setError(getString(R.string.Warning_Diacrisis_Tel));
			show(R.string.Warning_Diacrisis_Tel);
		} else if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", parentsPhone)) {
			parentsPhone_text.setError("请输入正确的手机号码!");
			show("请输入正确的手机号码!");
		} else if (grade_Sp.getSelectedItemPosition() < 0 || subject_Sp.getSelectedItemPosition() < 0) {
			show(R.string.Warning_AskQuestion_GradeAnSubject);
		} else {
			// Disabled so a second tap cannot send a duplicate; onRequestFailure and onResume
			// enable it again.
			submit_but.setEnabled(false);
			RequestParams params = new RequestParams();
			// Spinner positions index the parallel code lists, so position 1 sends
			// gradeCode.get(1), the id stored with the second grade name.
			params.addBodyParameter("grade", gradeCode.get(grade_Sp.getSelectedItemPosition()));
			params.addBodyParameter("subject", subjectCode.get(subject_Sp.getSelectedItemPosition()));
			params.addBodyParameter("username", studentName);
			params.addBodyParameter("tel", parentsPhone);
			params.addBodyParameter("uid", tableUser.getUserId());
			// Photo, voice and description are read from the host activity's fields; the cast
			// fails if this fragment is hosted by any other activity.
			params.addBodyParameter("image", ((WrongTopicActivity)getActivity()).photoUrl);
			params.addBodyParameter("voice", ((WrongTopicActivity)getActivity()).voiceUrl);
			params.addBodyParameter("content", ((WrongTopicActivity)getActivity()).describe);
			params.addBodyParameter("platformSource", String.valueOf(1));
			params.addBodyParameter("devicetokens", tableUser.getPushClientId());
			requestData(HttpRequest.URL_AddAnalyse, params, REQUEST_CODE_UPLOAD);
		}
	}


	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		submit_but.setEnabled(true);
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		// All three replies arrive here; only the grade and subject cases read this array.
		JSONArray jsonArray = data.optJSONArray("list");
		switch (requestCode) {
		// Grade entries are appended without clearing first, adding to whatever is already loaded.
		case REQUEST_CODE_GRADE:
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				gradeAdapter.add(jsonObj.optString("value"));
				gradeCode.add(jsonObj.optString("id"));
			}
			break;
		case REQUEST_CODE_SUBJECT:
			// Both lists are cleared so a new grade's subjects replace the old ones and the
			// adapter and code list stay the same length.
			subjectAdapter.clear();
			subjectCode.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				subjectAdapter.add(jsonObj.optString("value"));
				subjectCode.add(jsonObj.optString("id"));
			}
			break;
		case REQUEST_CODE_UPLOAD:
			TfbDialog dialog = new TfbDialog(getActivity());
			dialog.setTitle("提示");
			// Not cancellable, and both buttons finish the activity, so after a successful upload
			// the screen closes.
			dialog.setCancel(false);
			dialog.setMessage("你的错题已提交，老师会在5个工作日内完成立体教辅，请在“自习”栏目查阅");
			dialog.setButtonText("确定");
			dialog.setOnTfbClickListener(new TfbDialog.OnTfbClickListener() {
				
				@Override
				public void onConfirmClickListener(View v) {
					getActivity().finish();
				}
				
				@Override
				public void onCloseClickListener(View v) {
					getActivity().finish();
				}
			}).show();
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		// The same submitting message shows for every request code, including the grade and
		// subject loads.
		proDialog.setMessage("正在提交资料...");
		proDialog.show();
	}


	private View.OnClickListener onClickListener =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			uploadPhotosData();
		}
	};

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Runs when the grade selection changes, including the spinner selecting its first
			// entry once the grade list fills; that position's id drives the subject request.
			getGradeOrSubject(HttpRequest.URL_PaperSubject, gradeCode.get(position), REQUEST_CODE_SUBJECT);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
}
