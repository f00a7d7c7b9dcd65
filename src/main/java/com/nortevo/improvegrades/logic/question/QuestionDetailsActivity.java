/*
 * Shows one question with its teacher answer and follow-up discussion as a chat list, and lets the
 * asker reply by text, photo or a held-down voice recording. onCreate builds the views and then
 * calls getQuestionInfo, whose callback fills the list header, the teacher panel and the chat
 * rows, and decides whether rating and replying are offered. Text replies go straight to
 * postDiscuss. Photos and recordings are uploaded first, and uploadImageOrVoiceCallBack then posts
 * them as discussion entries using the path the server returns. The upload callback tells a photo
 * from a recording by whether sendImgFile is null, which sendVoice clears.
 */
package com.nortevo.improvegrades.logic.question;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.question.adapter.ChatAdapter;
import com.nortevo.improvegrades.logic.question.adapter.ChatDataMode;
import com.nortevo.improvegrades.logic.share.ShareHelper;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.DateUtils;
import com.nortevo.improvegrades.tools.FileUtils;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.tools.VoiceRecorder;
import com.nortevo.improvegrades.widget.RefreshListView;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.nortevo.improvegrades.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses tableUser, httpRequest, bitmapUtils and show(), none of which are declared in this class,
 * so they come from BaseActivity.
 */
public class QuestionDetailsActivity extends BaseActivity {

	/**
	 * Intent extra holding the question id, which is sent as aid in every request and appended to
	 * the share link.
	 */
	public static final String KEY_QUESTION_ID = "questionID";
	/**
	 * Intent extra; when it is absent, initUI defaults it to true, and only when it is true can
	 * the rating button and reply bar be shown.
	 */
	public static final String KEY_QUESTION_IS_ASSESS = "assess";
	/**
	 * Used for both camera capture and gallery pick; onActivityResult tells them apart by whether
	 * the result Intent carries a data Uri.
	 */
	private final int REQUEST_PICTURE = 10;

	/**
	 * 分享问答参数
	 */
	private String shareQuestionTitle = "【提分宝】解决学习所有难题";
	/**
	 * The question id is appended to this to form the shared link.
	 */
	private String shareQuestionTargetUrl = "http://m.tutorapp.example/tfb/answer.php?agent=web&tag=share&id=";
	// share网络图片
	private String shareQuestionImage = "http://m.tutorapp.example//tfb/templates/default/style/images/xiaobao_100*100.png";
	private ShareHelper shareHelper = null;
	
	String questionId = null;
	
	/**
	 * Set from the answer's uid, so it stays null until an answer has loaded; it is passed as-is
	 * to TeacherDataActivity.
	 */
	private String teacherId = null;
	
	/**
	 * Full playable URL of the question's voice, or null or empty when there is none; the voice
	 * button checks it before playback.
	 */
	private String questionVoiceUrl = null;
	
	private boolean isAssess =  false;
	
	/**
	 * Besides holding the photo being sent, a non-null value marks the pending upload as an image,
	 * because the upload callback treats null as voice.
	 */
	private File sendImgFile = null;
	
	/**
	 * True while the text box and send button are shown, false while the talk button is shown.
	 */
	private boolean isTxtOrVoice =  true;
	
	private LinearLayout sendLayout = null;
	
	/**
	 * Full-screen chooser for camera or gallery; its buttons are handled in onClickListener.
	 */
	private PopupWindow selectPictureImg = null;

	private EditText content_Edit = null;

	private Button talk_But = null, switch_But = null, send_But = null, teacherAssess_But = null;
	
	private TextView timerHint = null;

	private TextView questionerName_Text = null, questionerGrade_Text = null, questionerSubject_Text = null,
			questionerContent_Text = null, questionerTime_Text = null;
	
	private RoundImageView questionerPortrait_Img = null;
	
	/**
	 * Its tag holds the full picture URL once loaded; a null tag means the question has no
	 * picture, which both the image click and sharing check.
	 */
	private RoundAngleImageView questionImage_Img = null;

	private Button questionVoice_but = null;
	
	private RelativeLayout teacherInfo_Layout = null;
	private RoundImageView teacherPortrait_Img = null;
	private TextView teacherName_Text = null, teacherJob_Text = null;

	RefreshListView chatList = null;

	ChatAdapter adapter = null;

	/**
	 * One player serves the question voice; it is reset before each new source.
	 */
	public MediaPlayer player = null;

	/**
	 * Held only while the talk button is pressed, so the screen stays on during a recording.
	 */
	private PowerManager.WakeLock wakeLock = null;

	private VoiceRecorder voiceRecorder = null;

	private TextView micImage;

	/**
	 * Mic animation frames picked by the Handler message's what, so what must stay within 0..13
	 * for these 14 drawables.
	 */
	private int[] micImageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.question_chat);
		initUI();
		// The views must exist before this request, because its callback writes straight into
		// them.
		getQuestionInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock and drops any recording in progress if the activity is paused while
		// the talk button is held.
		if (wakeLock.isHeld())
			wakeLock.release();
		if (voiceRecorder != null && voiceRecorder.isRecording())
			voiceRecorder.discardRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop before release so playback ends at once; nulling the field keeps later code from
		// touching a released player.
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		((Button) findViewById(R.id.Title_But)).setBackgroundResource(R.drawable.shareui);
		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.QuestionDetailsStr_Title);
		shareHelper = new ShareHelper(this);
		questionId = getIntent().getStringExtra(KEY_QUESTION_ID);
		isAssess = getIntent().getBooleanExtra(KEY_QUESTION_IS_ASSESS, true);
		sendLayout = (LinearLayout) findViewById(R.id.QuestionDetails_Send_Layout);
		content_Edit = (EditText) findViewById(R.id.QuestionDetails_Msg_Edit);
		// Focusable is set to true, so the popup takes focus while it is shown.
		selectPictureImg = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.view_select_photo, null),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		switch_But = (Button) findViewById(R.id.QuestionDetails_Switch_But);
		send_But = (Button) findViewById(R.id.QuestionDetails_Send_But);
		talk_But = (Button) findViewById(R.id.QuestionDetails_Talk_But);
		// Voice recording is driven entirely by touch events, not clicks; see voiceTouchListener.
		talk_But.setOnTouchListener(voiceTouchListener);

		// The question card is added as a list header, so it scrolls with the chat rows ahead of
		// them.
		View questionView = LayoutInflater.from(this).inflate(R.layout.question_details, null);
		questionerPortrait_Img = (RoundImageView) questionView.findViewById(R.id.QuestionDetails_Portrait_Img);
		questionerName_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Name_Text);
		questionerGrade_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Class_Text);
		questionerSubject_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Subject_Text);
		questionerContent_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Content);
		questionerTime_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Time_Text);
		questionImage_Img = (RoundAngleImageView) questionView.findViewById(R.id.QuestionDetails_Img);
		questionVoice_but = (Button) questionView.findViewById(R.id.QuestionDetails_Voice_But);
		teacherAssess_But = (Button) questionView.findViewById(R.id.QuestionDetails_Teacher_Assess_But);
		// Stays hidden until questionCallBack decides the question can still be rated.
		teacherAssess_But.setVisibility(View.GONE);
		timerHint = (TextView) questionView.findViewById(R.id.QuestionDetails_TimerHint);
		// The hint text depends on whether the current time counts as online time.
		timerHint.setText(DateUtils.isOnlineTime() ? R.string.QuestionDetailsStr_TimerHint1
				: R.string.QuestionDetailsStr_TimerHint2);
		teacherInfo_Layout = (RelativeLayout) questionView.findViewById(R.id.QuestionDetails_TeacherData_Layout);
		teacherPortrait_Img = (RoundImageView) questionView.findViewById(R.id.QuestionDetails_Teacher_Portrait_Img);
		teacherName_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Teacher_Nickname);
		teacherJob_Text = (TextView) questionView.findViewById(R.id.QuestionDetails_Teacher_Job);

		adapter = new ChatAdapter(this);
		chatList = (RefreshListView) findViewById(R.id.QuestionDetails_List);
		// The header is added before setAdapter, which older ListView versions require.
		chatList.addHeaderView(questionView);
		chatList.setAdapter(adapter);

		player = new MediaPlayer();
		// The question's and the messages' voices are remote: prepareAsync() readies them off the UI thread.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});

		bitmapUtils = new BitmapUtils(this);

		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the lock is held.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"tutorapp");
		// The recorder posts messages to micImageHandler to animate the mic image while recording.
		voiceRecorder = new VoiceRecorder(this, micImageHandler);
		micImage = (TextView) findViewById(R.id.QuestionDetails_Mic_Image);
		micImageIndex = new int[] { R.drawable.record_animate_01, R.drawable.record_animate_02,
				R.drawable.record_animate_03,
				R.drawable.record_animate_04, R.drawable.record_animate_05, R.drawable.record_animate_06,
				R.drawable.record_animate_07,
				R.drawable.record_animate_08, R.drawable.record_animate_09, R.drawable.record_animate_10,
				R.drawable.record_animate_11,
				R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14 };
	}

	/**
	 * Handles clicks on this screen's views and on the picture popup's buttons, chosen by view id.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.QuestionDetails_Picture_But:
			selectPictureImg.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;

		case R.id.QuestionDetails_Switch_But:
			switchSendState();
			break;

		case R.id.QuestionDetails_Send_But:
			sendTxt();
			break;

		case R.id.QuestionDetails_Img:
			if (questionImage_Img.getTag() == null) {
				show("暂无图片");
				return;
			}
			startActivity(
					new Intent(this, PhotosActivity.class).putExtra("url", questionImage_Img.getTag().toString()));
			break;

		case R.id.QuestionDetails_Voice_But:
			if (StringUtils.isEmpty(questionVoiceUrl)) {
				show(R.string.Warning_QuestionDetails_NoVoice);
				return;
			}
			try {
				if (player.isPlaying())
					player.stop();
				// reset returns the player to the idle state, the only state in which
				// setDataSource is allowed, so tapping again restarts the clip from the beginning.
				player.reset();
				player.setDataSource(questionVoiceUrl);
				// Playback starts in the OnPreparedListener set in initUI; any exception here is
				// only logged and nothing plays.
				player.prepareAsync();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (SecurityException ex) {
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;

		case R.id.QuestionDetails_TeacherData_Layout:
			// teacherId is null if the question has no answer yet.
			startActivity(new Intent(this, TeacherDataActivity.class).putExtra("id", teacherId));
			break;

		case R.id.QuestionDetails_Teacher_Assess_But:
			assessDialog();
			break;

		case R.id.Title_Back_But:
			finish();
			break;

		case R.id.Title_But:
			// Shares the question's own picture URL when it has one, else the default share image.
			Object imageUrl = questionImage_Img.getTag();
			shareHelper.setShareContent(shareQuestionTitle, questionerContent_Text.getText().toString(),
					(shareQuestionTargetUrl + questionId), (imageUrl == null ? shareQuestionImage : (String) imageUrl));
			shareHelper.openShare();
			break;

		case R.id.SelectPhoto_Picture_But:
			try {
				selectPictureImg.dismiss();
				sendImgFile = null;
				// The camera writes the full-size shot to this timestamped file through
				// EXTRA_OUTPUT, and onActivityResult then compresses it in place.
				sendImgFile = new File(PathUtil.getImagePath(this), System.currentTimeMillis() + ".jpg");
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sendImgFile)), REQUEST_PICTURE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case R.id.SelectPhoto_Choose_But:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
			selectPictureImg.dismiss();
			break;

		case R.id.SelectPhoto_Close_But:
			selectPictureImg.dismiss();
			break;

		}
	}

	@SuppressWarnings("deprecation")
	private void switchSendState() {
		if (isTxtOrVoice) {
			isTxtOrVoice = false;
			switch_But.setBackgroundResource(R.drawable.send_txt_bg);
			content_Edit.setVisibility(View.GONE);
			send_But.setVisibility(View.GONE);
			talk_But.setVisibility(View.VISIBLE);
		} else {
			isTxtOrVoice = true;
			switch_But.setBackgroundResource(R.drawable.send_talk_bg);
			content_Edit.setVisibility(View.VISIBLE);
			send_But.setVisibility(View.VISIBLE);
			talk_But.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so sendImgFile keeps whatever file the camera button
		// prepared.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_PICTURE:
				try {
					// A gallery pick returns a content Uri; a camera capture, which wrote to the
					// prepared file, goes to the else branch.
					if (data != null && data.getData() != null) {
						// The picked image is compressed into a new timestamped file rather than
						// over the picked one.
						File file = new File(PathUtil.getImagePath(this), System.currentTimeMillis() + ".jpg");
						String url = ImageUtlis.getAlbumPhotos(this, data.getData());
						// Quality 100; a false return drops the photo and shows a warning instead
						// of uploading.
						if (ImageUtlis.compressToFile(new File(url), file, 100)) {
							sendImgFile = null;
							sendImgFile = file;
						} else {
							sendImgFile = null;
							show(R.string.Warning_AskQuestion_Photo);
							return;
						}
					} else {
						// 拍照的图片原地压缩
						if (!ImageUtlis.compressToFile(sendImgFile, sendImgFile, 100)) {
							sendImgFile = null;
							show(R.string.Warning_AskQuestion_Photo);
							return;
						}
					}
					// sendImgFile is non-null at this point, which is what makes the upload
					// callback treat the result as an image.
					sendImage(sendImgFile);
				} catch (Exception e) {
					// Any failure, such as a null camera file or an unreadable gallery path, ends
					// up here and drops the photo.
					sendImgFile = null;
					show(R.string.Warning_AskQuestion_Photo);
				}
				break;
			}
		}
	}

	/**
	 * Blank input is ignored; otherwise the message is added to the list before the server
	 * confirms it, and postDiscussCallBack does not add it again.
	 */
	private void sendTxt() {
		String content = content_Edit.getText().toString();
		if (!StringUtils.isEmpty(content)) {
			ChatDataMode cdm = new ChatDataMode();
			cdm.setContent(content);
			cdm.setMsgId(questionId);
			cdm.setMsgDirect(ChatDataMode.Direct.SEND);
			cdm.setMsgType(ChatDataMode.Type.TXT);
			cdm.setPortraitPath(tableUser.getPortraitUrl());
			cdm.setResponseTime(DateUtils.getStringDate2());
			adapter.addItem(cdm);
			// The question card sits at position 0, so each row is shifted by one: with three
			// rows, positions 1 to 3 hold them and getCount() of 3 selects the newest.
			chatList.setSelection(adapter.getCount());
			content_Edit.setText(null);
			// Type "0" is text, matching case 0 when discussion entries are read back.
			postDiscuss(content, "0");
		}
	}

	/**
	 * Only uploads the file; the discussion entry is posted from uploadImageOrVoiceCallBack once
	 * the server returns a path.
	 */
	private void sendImage(File sendImageFile) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("photo", sendImageFile, "photo.jpg", "", "");
		httpRequest.httpEncode(HttpRequest.URL_UPDATEFILE, params, uploadImageOrVoiceCallBack);
	}

	private void sendVoice(File voiceFile) {
		// Clearing sendImgFile is what makes the upload callback treat this upload as voice.
		sendImgFile = null;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("voice", voiceFile, "voice.amr", "", "");
		httpRequest.httpEncode(HttpRequest.URL_UPDATEFILE, params, uploadImageOrVoiceCallBack);
	}

	/**
	 * The negative button submits "4" and the neutral button "3"; closing the dialog any other way
	 * submits nothing.
	 */
	private void assessDialog() {
		new AlertDialog.Builder(this).setCancelable(true).setMessage(getString(R.string.QuestionDetails_Dialog_Content))
				.setNegativeButton(getString(R.string.QuestionDetails_Dialog_Bad), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAssess("4");
					}
				}).setNeutralButton(getString(R.string.QuestionDetails_Dialog_Pleased), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAssess("3");
					}
				}).show();
	}

	private void submitAssess(final String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("aid", questionId);
		params.addBodyParameter("type", type);
		// 请求签名
		params.addHeader("authcode", HttpRequest.paramsEncode(questionId + type + "AUTHCODE_SALT_PLACEHOLDER"));
		httpRequest.httpEncode(HttpRequest.URL_ASKEXPIRED, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(int what, ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.optBoolean("result")) {
						// Code 100 means the rating was accepted: the rating button and reply bar
						// are hidden. Every other reply falls through to the failure message.
						if (json.optJSONObject("data").optInt("code") == 100) {
							teacherAssess_But.setVisibility(View.GONE);
							sendLayout.setVisibility(View.GONE);
							return;
						}
					}
					show("评价失败！");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int what, HttpException error, String msg) {
				show(getString(R.string.Error_NetWork));
			}
		});
	}

	/**
	 * 获取问题信息
	 */
	private void getQuestionInfo() {
		RequestParams params = new RequestParams();
		// When no user is logged in, the text "null" is sent for session and id instead of an
		// empty value.
		params.addBodyParameter("session", StringUtils.isEmpty(tableUser.getSessionId()) ? "null" : tableUser.getSessionId());
		params.addBodyParameter("id", StringUtils.isEmpty(tableUser.getUserId()) ? "null" : tableUser.getUserId());
		params.addBodyParameter("aid", questionId);
		httpRequest.httpEncode(HttpRequest.URL_ASK, params, questionCallBack);
	}

	private RequestCallBack<String> questionCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(int what, ResponseInfo<String> responseInfo) {
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				JSONObject data = json.optJSONObject("data");
				// result false shows the data field as the message; result true with a code other
				// than 100 shows data.msg.
				if (json.optBoolean("result")) {
					if (data.optInt("code") == 100) {
						questionerName_Text.setText(data.optString("usuernickname"));
						questionerGrade_Text.setText(data.optString("gradeCN"));
						questionerSubject_Text.setText(data.optString("subjectCN"));
						// replace("null", "") turns a server "null" into empty text, so the
						// isEmpty checks below treat the field as missing.
						questionerContent_Text.setText(data.optString("s_s_content").replace("null", ""));
						questionerTime_Text.setText(data.optString("timelineFormat"));
						// Icons, pictures and voices come back as relative paths and are joined to
						// a fixed image-server prefix.
						String questionerPortrait = data.optString("icon").replace("null", "");
						if (!StringUtils.isEmpty(questionerPortrait))
							bitmapUtils.display(questionerPortrait_Img,
									"http://img.tutorapp.example/tfb/".concat(questionerPortrait));

						String questionImageUrl  = data.optString("s_s_pic").replace("null", "");
						// With no picture, the image is hidden and its tag stays null, which the
						// click and share handlers rely on.
						if (StringUtils.isEmpty(questionImageUrl)) {
							questionImage_Img.setVisibility(View.GONE);
						} else {
							questionImageUrl = "http://img.tutorapp.example/tfb/".concat(questionImageUrl);
							questionImage_Img.setTag(questionImageUrl);
							bitmapUtils.display(questionImage_Img, questionImageUrl);
						}

						questionVoiceUrl = data.optString("s_s_voice").replace("null", "");
						if (StringUtils.isEmpty(questionVoiceUrl)) {
							questionVoice_but.setVisibility(View.GONE);
						} else {
							questionVoiceUrl = "http://img.tutorapp.example/tfb/".concat(questionVoiceUrl);
						}

						JSONObject answer = data.optJSONObject("answer");
						// Without an answer the method stops here: the timer hint stays, the
						// teacher panel is not shown and the rating button stays hidden.
						if (answer == null)	return;
						teacherId = answer.optString("uid");
						teacherName_Text.setText(answer.optString("nickname"));
						teacherJob_Text.setText(answer.optString("title"));
						if (!StringUtils.isEmpty(answer.optString("icon").replace("null", "")))
							bitmapUtils.display(teacherPortrait_Img,
									"http://img.tutorapp.example/tfb/".concat(answer.optString("icon")));

						ChatDataMode cdm = new ChatDataMode();
						cdm.setMsgDirect(ChatDataMode.Direct.RECEIVE);
						cdm.setMsgId(answer.optString("aid"));
						cdm.setContent(answer.optString("content").replace("null", ""));
						cdm.setImagePath(answer.optString("pic").replace("null", ""));
						cdm.setViocePath(answer.optString("vioce").replace("null", ""));
						cdm.setPortraitPath(answer.optString("icon").replace("null", ""));
						cdm.setResponseTime(answer.optString("timelineFormat"));
						// Picture wins over voice, and voice over text: an answer with both pic
						// and vioce set becomes an IMAGE row.
						if (!StringUtils.isEmpty(cdm.getImagePath())) {
							cdm.setMsgType(ChatDataMode.Type.IMAGE);
						} else if (!StringUtils.isEmpty(cdm.getViocePath())) {
							cdm.setMsgType(ChatDataMode.Type.VOICE);
						} else {
							cdm.setMsgType(ChatDataMode.Type.TXT);
						}
						adapter.addItem(cdm);
						timerHint.setVisibility(View.GONE);
						teacherInfo_Layout.setVisibility(View.VISIBLE);

						// Rating and replying are offered only when isAssess is true and both bad
						// and issolved are 0; for example, issolved = 1 hides both.
						if (isAssess) {
							if (data.optInt("bad") == 0 && data.optInt("issolved") == 0) {
								teacherAssess_But.setVisibility(View.VISIBLE);
								sendLayout.setVisibility(View.VISIBLE);
							} else {
								teacherAssess_But.setVisibility(View.GONE);
								sendLayout.setVisibility(View.GONE);
							}
						} else {
							teacherAssess_But.setVisibility(View.GONE);
							sendLayout.setVisibility(View.GONE);
						}

						JSONArray discuss = data.optJSONArray("discuss");
						// A missing or empty discuss array leaves only the answer row.
						if (discuss == null)	return;
						int length = discuss.length();
						if (length <= 0) return;
						String owneruid = null;
						String discusseruid = null;
						String value = null;
						for (int i = 0; i < length; i++) {
							JSONObject jo = discuss.optJSONObject(i);
							owneruid = jo.optString("owneruid");
							discusseruid = jo.optString("discusseruid");
							value = jo.optString("value").replace("null", "");
							cdm = new ChatDataMode();
							cdm.setMsgId(jo.optString("aid"));
							cdm.setPortraitPath(jo.optString("icon").replace("null", ""));
							// postDiscuss sends the user's id as both owneruid and discusseruid,
							// so the user's own posts come back as SEND rows and others as
							// RECEIVE.
							cdm.setMsgDirect(owneruid.equals(discusseruid) ? ChatDataMode.Direct.SEND : ChatDataMode.Direct.RECEIVE);
							// Type codes match the ones postDiscuss sends: 0 text, 1 image, 2
							// voice; any other code leaves the row type unset.
							switch (jo.optInt("type")) {
							case 0:
								cdm.setMsgType(ChatDataMode.Type.TXT);
								cdm.setContent(value);
								break;
							case 1:
								cdm.setMsgType(ChatDataMode.Type.IMAGE);
								cdm.setImagePath(value);
								break;
							case 2:
								cdm.setMsgType(ChatDataMode.Type.VOICE);
								cdm.setViocePath(value);
								break;
							}
							adapter.addItem(cdm);
						}
					} else {
						show(data.optString("msg"));
					}
				} else {
					show(json.optString("data"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int what, HttpException error, String msg) {
			show(getString(R.string.Error_NetWork));
		}
	};

	private RequestCallBack<String> postDiscussCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(int what, ResponseInfo<String> responseInfo) {
			LALog.log("Post Discuss--->" + responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				JSONObject data = json.optJSONObject("data");
				if (json.optBoolean("result")) {
					// Nothing is done on code 100, because sendTxt or the upload callback has
					// already added the row.
					if (data.optInt("code") == 100) {
					} else {
						show(data.optString("msg"));
					}
				} else {
					show(json.optString("data"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int what, HttpException error, String msg) {
			show(getString(R.string.Error_NetWork));
		}
	};

	private RequestCallBack<String> uploadImageOrVoiceCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(int what, ResponseInfo<String> responseInfo) {
			LALog.log("uploadImage--->" + responseInfo.result);
			try {
				JSONObject json = new JSONObject(responseInfo.result);
				JSONObject data = json.optJSONObject("data");
				if (json.optBoolean("result")) {
					// A reply other than code 100 is ignored without a message, and no discussion
					// entry is posted.
					if (data.optInt("code") == 100) {
						ChatDataMode cdm = new ChatDataMode();
						cdm.setContent("");
						cdm.setMsgId(questionId);
						cdm.setMsgDirect(ChatDataMode.Direct.SEND);
						cdm.setPortraitPath(tableUser.getPortraitUrl());
						cdm.setResponseTime(DateUtils.getStringDate2());
						String url = "";
						// A non-null sendImgFile means the finished upload was a photo; sendVoice
						// clears it for recordings.
						if (sendImgFile != null) {
							cdm.setMsgType(ChatDataMode.Type.IMAGE);
							cdm.setImagePath(url = data.optString("path"));
							// The returned server path becomes both the row's image and the
							// discussion value, with type "1" for image and "2" for voice.
							postDiscuss(url, "1");
						}
						else {
							cdm.setMsgType(ChatDataMode.Type.VOICE);
							cdm.setViocePath(url = data.optString("path"));
							postDiscuss(url, "2");
						}
						adapter.addItem(cdm);
						chatList.setSelection(adapter.getCount());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int what, HttpException error, String msg) {
			show(getString(R.string.Error_NetWork));
		}
	};

	/**
	 * Posts one discussion entry for this question, with the current user as both owner and
	 * discusser.
	 */
	final void postDiscuss(String content, String contentType) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("aid", questionId);
		params.addBodyParameter("owneruid", tableUser.getUserId());
		params.addBodyParameter("discusseruid", tableUser.getUserId());
		params.addBodyParameter("value", content);
		params.addBodyParameter("type", contentType);
		params.addBodyParameter("pointid", "");
		// 请求签名
		params.addHeader("authcode", HttpRequest.paramsEncode(questionId + tableUser.getUserId() + tableUser.getUserId() + "AUTHCODE_SALT_PLACEHOLDER"));
		httpRequest.httpEncode(HttpRequest.URL_DISCUSSING, params, postDiscussCallBack);
	}

	//******************************** 发送语音信息处理 Start ***************************************//
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						// The wake lock is taken before recording starts, and every path out of
						// the recording (release, cancel, failure, onPause) lets it go.
						wakeLock.acquire();
						micImage.setVisibility(View.VISIBLE);
						// The current timestamp is passed to startRecording so each recording gets
						// its own name.
						voiceRecorder.startRecording(String.valueOf(System.currentTimeMillis()));
					} catch (Exception ex) {
						ex.printStackTrace();
						if (wakeLock.isHeld()) wakeLock.release();
						if (voiceRecorder != null) voiceRecorder.discardRecording();
						micImage.setVisibility(View.GONE);
						show(R.string.Error_AskQuestion_RecordFail);
						// Returning false on ACTION_DOWN means the rest of this gesture's events
						// are not delivered to this listener.
						return false;
					} finally {
						talk_But.setText(R.string.QuestionDetailsStr_Talk2);
					}
					break;
	
				case MotionEvent.ACTION_UP:
					if (wakeLock.isHeld()) wakeLock.release();
					// A positive length is sent, -1 reports a missing record permission, and any
					// other value is treated as too short.
					int voiceLength = voiceRecorder.stopRecoding();
					if (voiceLength > 0) {
						sendVoice(new File(voiceRecorder.getVoiceFilePath()));
					} else if (voiceLength == -1) {
						show(R.string.Warning_AskQuestion_RecordPermission);
					} else {
						show(R.string.Warning_AskQuestion_RecordShort);
						// A too-short recording is deleted; recordings that are sent keep their
						// file.
						FileUtils.delete(new File(voiceRecorder.getVoiceFilePath()));
					}
					micImage.setVisibility(View.GONE);
					talk_But.setText(R.string.QuestionDetailsStr_Talk);
					break;

				case MotionEvent.ACTION_CANCEL:
					if (wakeLock.isHeld()) wakeLock.release();
					// A cancelled gesture throws the recording away without sending it.
					voiceRecorder.discardRecording();
					micImage.setVisibility(View.GONE);
					talk_But.setText(R.string.QuestionDetailsStr_Talk);
					break;
					
				default:
					break;
			}
			// Returning true keeps the ACTION_UP and ACTION_CANCEL events of this press coming to
			// the listener.
			return true;
		}
	};

	// 录音时按 msg.what 切换话筒动画图片
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message from the recorder shows the frame at index msg.what.
			micImage.setCompoundDrawablesWithIntrinsicBounds(0, micImageIndex[msg.what], 0, 0);
		}
	};
	//******************************* 发送语音信息处理 End ******************************************//
}
