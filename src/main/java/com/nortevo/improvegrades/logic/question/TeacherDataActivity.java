/*
 * Shows a teacher's profile page. onCreate sets the title layout and content, and initUI finds the
 * views and sets up the image loader. getData then posts a lookup for the teacher id passed in the
 * intent, using request code 0. onRequestStart shows a progress dialog, and onRequestSuccess fills
 * the portrait, name, title, rating and text fields from the returned JSON object.
 */
package com.nortevo.improvegrades.logic.question;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/*
 * 老师主页
 */
public class TeacherDataActivity extends BaseActivity {

	private RoundImageView portrait_img = null;
	private TextView nickname = null;
	private TextView job = null;
	private RatingBar level = null;
	private TextView evaluate_text = null;
	private TextView response_text = null;
	private TextView onlineTime = null;
	private TextView experience_text = null;
	private TextView trait_Text = null;

	private BitmapUtils bitUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_question_teacher_data);
		initUI();
	}

	// 初始化界面控件
	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.QuestionTeacherStr_Title);

		portrait_img = (RoundImageView) findViewById(R.id.QuestionTeacherData_Portrait_Img);
		nickname = (TextView) findViewById(R.id.QuestionTeacherData_Name);
		job = (TextView) findViewById(R.id.QuestionTeacherData_Title);
		level = (RatingBar) findViewById(R.id.QuestionTeacherData_Level);
		evaluate_text = (TextView) findViewById(R.id.QuestionTeacherData_Evaluate_Text);
		response_text = (TextView) findViewById(R.id.QuestionTeacherData_Response);
		onlineTime = (TextView) findViewById(R.id.QuestionTeacherData_OnlineTime);
		experience_text = (TextView) findViewById(R.id.QuestionTeacherData_Experience_Text);
		trait_Text = (TextView) findViewById(R.id.QuestionTeacherData_Trait_Text);

		bitUtil = new BitmapUtils(this);
		// If a portrait fails to load, the status_bg drawable is shown.
		bitUtil.configDefaultLoadFailedImage(R.drawable.status_bg);

		getData();
	}

	/**
	 * @方法描述：获取传递过来的数据
	 */
	private void getData() {
		// The teacher to look up comes from the "id" intent extra and is sent as "uid". The "id"
		// parameter carries the signed-in user instead.
		String uid = getIntent().getStringExtra("id");
		RequestParams params = new RequestParams();
		// When the user id or session is empty, the text "null" is sent in its place rather than
		// an empty value.
		params.addBodyParameter("id", StringUtils.isEmpty(this.tableUser.getUserId()) ? "null" : this.tableUser.getUserId());  
		params.addBodyParameter("session", StringUtils.isEmpty(this.tableUser.getSessionId()) ? "null" : this.tableUser.getSessionId());  
		params.addBodyParameter("action", "byid");  
		params.addBodyParameter("uid", uid);  
		params.addBodyParameter("limit", "");  
		params.addBodyParameter("idtype", "1");  
		// The authcode header encodes the action, the teacher id and a fixed suffix. If the action
		// or uid changes, this string must change with it.
		params.addHeader("authcode", HttpRequest.paramsEncode("byid"+uid+"YOUR_AUTH_SALT"));  
		requestData(HttpRequest.URL_USERLIST, params, 0);
	}

	/**
	 * @描述：控件的点击事件
	 * 
	 * @param v
	 */
	public void onClickListener(View v) {
		// Any view routed to this handler closes the page.
		this.finish();
	}

	@Override
	public void onRequestStart(int requestCode) {
		proDialog.setMessage("正在获取资料...");
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		// The superclass handler runs first, before the fields are filled.
		super.onRequestSuccess(requestCode, data);
		// The portrait is loaded only when "icon" is non-empty; otherwise the image view keeps
		// what the layout gives it.
		if (!StringUtils.isEmpty(data.optString("icon")))
			bitUtil.display(portrait_img, "http://img.example/tfb/".concat(data.optString("icon")));
		nickname.setText(data.optString("nickname"));
		job.setText(data.optString("title"));
		// A missing or non-numeric level gives zero stars; a level of 4 gives four.
		level.setRating(data.optInt("level", 0));
		experience_text.setText(data.optString("experience"));
		trait_Text.setText(data.optString("specialty"));
		evaluate_text.setText(data.optString("ratelevel"));
		response_text.setText(data.optString("response"));
		onlineTime.setText(data.optString("weekonline"));
	}
}
