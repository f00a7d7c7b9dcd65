/*
 * A two-step profile form. Step 0 picks a school stage and a subject; step 1 picks a year and
 * submits. One full-screen popup list serves every choice. Before it opens, onClickListener loads
 * the adapter with the matching options and records their kind in selectType. The grade row and
 * its text are reused: they show the stage on step 0 and the year on step 1. After a successful
 * submit, bindMob chooses between the phone-binding screen and the main screen.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.login.register.adapter.SelectItemAdapter;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.CircleImageView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 *
 * 流程：
 * 学段、科目 -> 用户选择 -> 下一步
 * 时间 -> 用户选择 -> 完成
 *
 */
public class PerfectInformationActivity extends BaseActivity {
	
	
	int judgeInfo = -1;
	
	/**
	 * Set from the Intent extra; 1 sends the user to BindMobileActivity after submitting. Any
	 * other value, including the default -1 when the extra is missing, goes to MainActivity.
	 */
	int bindMob = -1;
	
	private final static int submitRequestCode = 10;
	
	/**
	 * 0 means the stage list is showing, 1 the subject list, and 2 the year list; it is set each
	 * time the popup opens.
	 */
	int selectType = -1;
	
	/**
	 * 0 is the stage/subject page and 1 is the time page. Only the next button and the title back
	 * button change it.
	 */
	int step = 0;
	
	private TextView nameText = null;
	
	
	TextView gradeText = null;
	
	
	TextView subjectText = null;
	
	
	private TextView timeLabelText = null;
	
	
	private CircleImageView photoImage = null;
	
	
	private Button closeButton = null;
	
	private Button backButton = null;
	
	private RelativeLayout gradeLayout = null;
	
	private RelativeLayout subjectLayout = null;
	
	PopupWindow selectPopup = null;
	
	private ListView selectListView = null;
    
    private SelectItemAdapter selectAdapter = null;
    
    private String[] subjectOptions = new String[] {"文科", "理科"};
    
    private String[] stageOptions = new String[] {"初中", "高中"};
    
    private String[] yearOptions = new String[] {"2016", "2017", "2018", "2019", "2020", "2021", "2022"};
    
    /**
     * The selections survive switching between steps, so going back or forward restores the row
     * text instead of the placeholder.
     */
    String selectedGrade = null;
    
    String selectedSubject = null;
    
    String selectedTime = null;
    
    private Button nextButton = null;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_perfectinformation);
		
		judgeInfo = getIntent().getIntExtra("judgeInfo", -1);
		bindMob = getIntent().getIntExtra("bindMob", -1);
		
		initViews();
		initSelectPopup();
	}
	
	/**
	 * Wraps each option as an object with one "value" key, which is the form the adapter receives.
	 * For example, {"初中","高中"} becomes [{"value":"初中"},{"value":"高中"}]. If put throws, the
	 * exception is only printed, and the array keeps the items added before it.
	 */
	private JSONArray toJsonArray(String[] data) {
		
		JSONArray array = new JSONArray();
		try {
			for(int i = 0; i < data.length; i++){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("value", data[i]);
				array.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}

	private void initViews(){
		
		TextView titleText = (TextView) findViewById(R.id.Title_Title_Text);
		titleText.setText("完善资料");
		
		backButton = (Button) findViewById(R.id.Title_Back_But);
		// Hidden on step 0 and shown when step 1 begins; a back press on step 0 does nothing.
		backButton.setVisibility(View.INVISIBLE);
		
		photoImage = (CircleImageView) findViewById(R.id.perfectinformation_photo);
		
		nameText = (TextView) findViewById(R.id.perfectinformation_name);
		// bitmapUtils comes from the base activity. The portrait is joined to a fixed base path
		// and loaded only when the user has a non-empty portrait path.
		if(!StringUtils.isEmpty(tableUser.getPortraitUrl())) bitmapUtils.display(photoImage, "http://img.studyapp.example/tfb/".concat(tableUser.getPortraitUrl()));
		nameText.setText(tableUser.getNickName());
		
		gradeText = (TextView) findViewById(R.id.perfectinformation_text_grade);
		
		subjectText = (TextView) findViewById(R.id.perfectinformation_text_subject);
		
		timeLabelText = (TextView) findViewById(R.id.perfectinformation_text_one);
		
		gradeLayout = (RelativeLayout) findViewById(R.id.perfectinformation_btn_grade);
		
		subjectLayout = (RelativeLayout) findViewById(R.id.perfectinformation_btn_subject);

		nextButton = (Button) findViewById(R.id.perfectinformation_next);

	}

	public void onClickListener(View view) {
		
		switch (view.getId()) {
		
		case R.id.perfectinformation_btn_grade:
			
			// The same row opens the stage list on step 0 and the year list on step 1.
			if(step == 0){
				selectType = 0;
				selectAdapter.setData(toJsonArray(stageOptions));
			}else{
				selectType = 2;
				selectAdapter.setData(toJsonArray(yearOptions));
			}
			// The popup matches the parent in both directions, so the 0,0 offset makes it cover
			// the window.
			selectPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			
			break;

		case R.id.perfectinformation_btn_subject:
			
			selectType = 1;
			selectAdapter.setData(toJsonArray(subjectOptions));
			selectPopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			
			break;
		
		case R.id.perfectinformation_next:
			
			if(step == 0){
				
				// Both choices are required before advancing. The stage is checked first, so if
				// both are missing, only the stage message appears.
				if(StringUtils.isEmpty(selectedGrade)){
					show("请选择学段");
					return;
				}
				
				if(StringUtils.isEmpty(selectedSubject)){
					show("请选择科目");
					return;
				}
				
				step = 1;
				nextButton.setText("完成");
				timeLabelText.setText("时间");
				
				// The shared row now shows the chosen year, or the placeholder if none has been
				// picked yet.
				if(StringUtils.isEmpty(selectedTime))  gradeText.setText("请选择");
				else gradeText.setText(selectedTime);
				
				subjectLayout.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
			
			}else{
				
				if(StringUtils.isEmpty(selectedTime)){
					show("请选择时间");
					return;
				}
				
				RequestParams params = new RequestParams();				
				params.addBodyParameter("uid", tableUser.getUserId());
				// "初中" is sent as "2" and any other stage as "3"; "文科" is sent as "1" and any
				// other subject as "2". The year goes out as the chosen string.
				params.addBodyParameter("groupgrade", "初中".equals(selectedGrade) ? "2" : "3");
				params.addBodyParameter("artssic", "文科".equals(selectedSubject) ? "1" : "2");
				params.addBodyParameter("sattime", selectedTime);				
				requestData(ApiUrls.PERFECT_INFORMATION, params, submitRequestCode);
				
			}
			
			break;
			
		case R.id.Title_Back_But:
			
			// Acts only on step 1: it restores the step-0 labels and shows the stage choice, or
			// the placeholder if none was made.
			if(step == 1){
				step = 0;
				timeLabelText.setText("学段");
				nextButton.setText("下一步");
				if(StringUtils.isEmpty(selectedGrade))  gradeText.setText("请选择");
				else gradeText.setText(selectedGrade);
				subjectLayout.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.INVISIBLE);
			}
			
			break;
			
		case R.id.perfectinformation_Close_But:
        	
			// The close button sits inside the popup view; its click is handled through this
			// method.
			selectPopup.dismiss();
			
			break;
        
        default: break;
		}
		
	}

	private void initSelectPopup() {
		
		View selectView = LayoutInflater.from(this).inflate(R.layout.view_select_perfectinformation, null);
		closeButton = (Button) selectView.findViewById(R.id.perfectinformation_Close_But);
		
		selectAdapter = new SelectItemAdapter(this);
		
		selectListView = (ListView) selectView.findViewById(R.id.perfectinformation_listview);
		selectListView.setAdapter(selectAdapter);
		
		selectListView.setOnItemClickListener(new PerfectInformationItemClickListener(this));
		
		// The last argument makes the popup focusable, so it takes touches and key events while it
		// is open.
		selectPopup = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);            
	}
		
	@Override
	public void onRequestStart(int requestCode) {
		
		super.onRequestStart(requestCode);
		proDialog.show();
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject response) {
		// No other codes are handled, and the progress dialog is dismissed only on this success.
		switch(requestCode){
		case submitRequestCode:
			proDialog.dismiss();
			// Both paths finish this activity, so the profile form cannot be returned to with the
			// back key.
			if (bindMob == 1) {
				startActivity(new Intent(this, BindMobileActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			break;
		}
	}

}
