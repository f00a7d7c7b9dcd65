/*
 * Shows one uploaded wrong question with its image, grade and subject, the times, and a processing
 * state. onCreate reads every record field from the launching Intent as a String and configures
 * the image loader, then initViews fills the layout from those fields. The status string picks one
 * of three display branches. Any other value, including null, leaves the status views as the
 * layout defines them. The back button and the upload-again button share one click listener.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 查看错题界面
 *
 */
public class LookWrongTopicActivity extends BaseActivity {

	// 错题图片
	private ImageView wrongImage = null;
	// 状态的图片
	private ImageView statusImage = null;
	// Imageload
	private BitmapUtils imageLoader = null;
	// 处理状态
	private TextView topText = null;
	// 状态
	private TextView statusText = null;
	
	private TextView status1Text = null;
	
	private TextView status2Text = null;
	// 备注
	private TextView status3Text = null;
	
	private TextView startTimeText = null;
	
	private TextView statusTime1Text = null;
	
	private TextView statusTime2Text = null;
	
	private TextView statusTime3Text = null;
	// 年级和科目
	private TextView gradeSubjectText = null;
	
	/**
	 * Expected in "yyyy-MM-dd HH:mm:ss" form, because the status "0" branch parses it with that
	 * pattern to work out the finish time.
	 */
	private String startTime = null;
	
	/**
	 * Shown exactly as received in the time slots for statuses "1" and "2"; it is never parsed.
	 */
	private String endTime = null;
	
	private String grade = null;
	
	private String subject = null;
	
	/**
	 * Compared only through "x".equals(status), so a null status matches no branch and throws
	 * nothing.
	 */
	String status = null;
	
	private String imageUrl = null;
	
	private Button uploadAgainButton = null;
	
	private String errorReason = null;
	
	private TextView errorReasonText = null;
	
	/**
	 * A single instance built around this activity and attached to both the back button and the
	 * upload-again button.
	 */
	private View.OnClickListener clickListener = new LookWrongTopicClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_look_wrongtopic);		
		// Each extra missing from the Intent comes back null; initViews checks for null before
		// using startTime, grade, subject, imageUrl and errorReason.
		startTime = (String) getIntent().getSerializableExtra("StartTime");
		endTime = (String) getIntent().getSerializableExtra("EndTime");
		grade = (String) getIntent().getSerializableExtra("Grade");
		subject = (String) getIntent().getSerializableExtra("Subject");
		status = (String) getIntent().getSerializableExtra("Status");	
		imageUrl = (String) getIntent().getSerializableExtra("ImageURL");
		errorReason = (String) getIntent().getSerializableExtra("ErrorReason");
		// Must be configured before initViews, which starts the image load. Loading and failed
		// loads both show the same placeholder drawable.
		imageLoader=new BitmapUtils(this);	
		imageLoader.configDefaultLoadingImage(R.drawable.ans_pic_off_worng);
		imageLoader.configDefaultLoadFailedImage(R.drawable.ans_pic_off_worng);
		initViews();
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.Title_Title_Text);
		titleText.setText("查看错题");
		Button backButton = (Button) findViewById(R.id.Title_Back_But);
		backButton.setOnClickListener(clickListener);
		topText = (TextView)findViewById(R.id.LookWrongTopic_top_text);
		wrongImage = (ImageView)findViewById(R.id.LookWrongTopic_worngimg);
		statusImage = (ImageView)findViewById(R.id.LookWrongTopic_statusimg);
		statusText = (TextView)findViewById(R.id.LookWrongTopic_status);
		status1Text = (TextView)findViewById(R.id.LookWrongTopic_status1);		
		status2Text = (TextView)findViewById(R.id.LookWrongTopic_status2);
		status3Text = (TextView)findViewById(R.id.LookWrongTopic_status3);
		startTimeText = (TextView)findViewById(R.id.LookWrongTopic_starttime);
		statusTime1Text = (TextView)findViewById(R.id.LookWrongTopic_status_time1);
		statusTime2Text = (TextView)findViewById(R.id.LookWrongTopic_status_time2);
		statusTime3Text = (TextView)findViewById(R.id.LookWrongTopic_status_time3);
		gradeSubjectText = (TextView)findViewById(R.id.LookWrongTopic_gradesubject);
		uploadAgainButton = (Button)findViewById(R.id.LookWrongTopic_Uploadagain);
		errorReasonText = (TextView)findViewById(R.id.LookWrongTopic_errorreason);
		// 设置错题图片
		if(!StringUtils.isEmpty(imageUrl)){
			// imageUrl is a relative path joined to a fixed base. A null or empty path skips
			// loading, and the view keeps its layout image.
			imageLoader.display(wrongImage, "http://img.studyapp.example/tfb/".concat(imageUrl));
		}
		// Both values are needed; if either is null the label keeps its layout text.
		if(grade!=null&&subject!=null){
			gradeSubjectText.setText(grade+" "+subject);
		}
		if(startTime!=null){
			// The first two time slots both show the creation time.
			statusTime1Text.setText(startTime);
			statusTime2Text.setText(startTime);
		}
		//系统给错题打标签时的状态:0-处理中，1-已推送，2-无效
		if("0".equals(status)){
			statusText.setText("处理中");
			statusText.setTextColor(Color.rgb(0, 174, 255));
			topText.setText("老师正在为你服务...");
			status3Text.setText("你的错题处理完毕，请及时查阅立体教辅");
			// INVISIBLE hides the button but still reserves its space, and no click listener is
			// attached in this branch.
			uploadAgainButton.setVisibility(View.INVISIBLE);
			// 预计完成时间：创建时间后一天
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Without a start time there is no finish time to work out, and the layout text stays.
			if (startTime != null)
			try {
				Date date=simpleDateFormat.parse(startTime);
				// Adds 86,400,000 ms, exactly one day. For example, a start of 08:00:00 gives a
				// finish of 08:00:00 on the following day, with the date rolling over through
				// Date.
				long ts = date.getTime() + 24 * 60 * 60 * 1000;
				String endtime = simpleDateFormat.format(new Date(ts));
				statusTime3Text.setText("预计" + " "+ endtime + " "+"完成");
				// In this state the view named for the start time shows the expected finish time.
				startTimeText.setText(endtime);
			} catch (ParseException e) {
				// On a parse failure, neither time view is updated, but the status image below is
				// still set.
				e.printStackTrace();
			}
			statusImage.setBackgroundResource(R.drawable.lookwrongtopic_img3);
		}else if("2".equals(status)){
			statusText.setText("无效");
			statusText.setTextColor(Color.rgb(0, 174, 255));
			topText.setText("错题无效");
			status3Text.setText("错题无效，请重新上传");
			status3Text.setTextColor(Color.rgb(245, 52, 0));
			uploadAgainButton.setText("重新上传");
			uploadAgainButton.setVisibility(View.VISIBLE);
			// The button and its listener are live only for statuses "1" and "2".
			uploadAgainButton.setOnClickListener(clickListener);
			statusTime3Text.setText(endTime);
			startTimeText.setText(endTime);
			statusImage.setBackgroundResource(R.drawable.lookwrongtopic_img2);
			// The reason view is shown only when the text is non-empty; otherwise it keeps its
			// layout visibility.
			if(errorReason != null && !"".equals(errorReason)){
				errorReasonText.setVisibility(View.VISIBLE);
				errorReasonText.setText(errorReason);
			}
		}else if("1".equals(status)){
			// This branch sets no status image, so the drawable from the layout stays.
			statusText.setText("已推送");
			statusText.setTextColor(Color.rgb(0, 174, 255));
			topText.setText("立体教辅已推送");
			status3Text.setText("你的错题处理完毕，请及时查阅立体教辅");
			status3Text.setTextColor(Color.rgb(0, 174, 255));
			uploadAgainButton.setText("未收到教辅?");
			uploadAgainButton.setVisibility(View.VISIBLE);
			uploadAgainButton.setOnClickListener(clickListener);
			statusTime3Text.setText(endTime);
			startTimeText.setText(endTime);	
		}
	}
}
