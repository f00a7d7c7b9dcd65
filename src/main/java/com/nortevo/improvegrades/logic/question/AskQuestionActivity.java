/*
 * Builds and submits a question made of a grade and subject choice, optional text, at most one
 * photo and at most one voice recording. On creation it runs two server checks in a chain through
 * onlineCallBack; a failed check shows a dialog. The photo comes from the camera or the gallery,
 * passes through TakePhoteActivity for cropping and is compressed into questionFile. Recording is
 * driven by voiceTouchListener and VoiceRecorder, and a long click deletes the recording.
 * Submitting first uploads any files under REQUEST_CODE_UPLOAD_IMAGE, then posts the question with
 * the returned URLs under REQUEST_CODE_UPLOAD_DATA, then opens the question details and finishes.
 */
package com.nortevo.improvegrades.logic.question;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.customcamera.TakePhoteActivity;
import com.nortevo.improvegrades.logic.address.SelectSubjectActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.AppUtils;
import com.nortevo.improvegrades.tools.FileUtils;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.tools.VoiceRecorder;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.nortevo.improvegrades.widget.TfbDialog.OnTfbClickListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends BaseActivity {

	/**
	 * Codes passed as "what" to requestData and onlineCallBack and told apart in onRequestSuccess
	 * and onSuccess. They are separate from the startActivityForResult codes below.
	 */
	private final int REQUEST_CODE_UPLOAD_IMAGE = 100;
	private final int REQUEST_CODE_UPLOAD_DATA = 200;
	private final int REQUEST_CODE_ONLINE_TEACHER = 300;
	private final int REQUEST_CODE_ONLINE_ASKNUM = 400;

	/**
	 * Codes for startActivityForResult, routed in onActivityResult.
	 */
	public static final int REQUEST_SUBJECT = 1;
	public static final int REQUEST_PICTURE = 2;
	public static final int REQUEST_DELETE_PICTURE = 3;
	public static final int REQUEST_CLIP = 4;
	public static final int REQUEST_TAKEPHOTO_CROP = 5;

	private String gradeName = null;
	private String gradeId = null;
	private String subjectName = null;
	private String subjectId = null;

	private Button submit_but = null;

	private PopupWindow selectPhotos = null;

	private Button chooseSubject_but = null;

	private EditText content_text = null;
	private TextView contentNumber_text = null;
	/**
	 * Trimmed length of the typed text, kept current by textWatcher; submitProblem uses it to
	 * require either no text or at least 10 characters.
	 */
	private int contentNumber = 0;

	private RoundAngleImageView questionImg = null;

	private Button voice_but = null;

	private MediaPlayer player = null;
	private WakeLock wakeLock = null;

	private VoiceRecorder voiceRecorder = null;

	private TextView micImage = null;

	/**
	 * Animation frames for the mic indicator; the handler uses the what of each VoiceRecorder
	 * message as an index here, so that value must lie in 0..13.
	 */
	private int[] micImageIndex = null;

	/**
	 * isVoice is set once a recording long enough to keep exists. isDeleteVoice is set by the long
	 * click, so the rest of that touch gesture passes through instead of being handled as
	 * recording.
	 */
	private boolean isVoice = false;
	private boolean isDeleteVoice = false;

	/**
	 * Local photo file, or null when there is none; whether it is null decides if tapping the
	 * image opens the picker or the preview.
	 */
	private File questionFile = null;

	/**
	 * Server URL of the uploaded photo, filled from the upload response and kept across
	 * recreation.
	 */
	private String photoUrl = null;

	private String voiceUrl = null;

	private Handler micImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so VoiceRecorder can post frame indexes
			// while recording.
			micImage.setCompoundDrawablesWithIntrinsicBounds(0, micImageIndex[msg.what], 0, 0);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_teacher_answer);
		initUI();

		// Restores the draft after recreation. textWatcher is attached in initUI before setText
		// runs, so contentNumber and the counter label are recomputed from the restored text.
		if (savedInstanceState != null) {
			if (!StringUtils.isEmpty(savedInstanceState.getString("question")))
				questionFile = new File(savedInstanceState.getString("question"));
			photoUrl = savedInstanceState.getString("photoUrl");
			voiceUrl = savedInstanceState.getString("voiceUrl");
			gradeName = savedInstanceState.getString("gradeName");
			gradeId = savedInstanceState.getString("gradeId");
			subjectName = savedInstanceState.getString("subjectName");
			subjectId = savedInstanceState.getString("subjectId");
			content_text.setText(savedInstanceState.getString("content"));
			isVoice = savedInstanceState.getBoolean("isVoice");
		}

		// First of two chained checks; onlineCallBack starts the ask-count check only if this one
		// returns code 100.
		onlineTeacherOrAskNum(HttpRequest.URL_KindlyReminder, REQUEST_CODE_ONLINE_TEACHER);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoUrl", photoUrl);
		outState.putString("voiceUrl", voiceUrl);
		outState.putString("gradeName", gradeName);
		outState.putString("gradeId", gradeId);
		outState.putString("subjectName", subjectName);
		outState.putString("subjectId", subjectId);
		outState.putString("content", content_text.getText() == null ? "" : content_text.getText().toString());
		outState.putBoolean("isVoice", isVoice);
		if (questionFile != null)
			outState.putString("question", questionFile.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// submitProblem disables the button on the text-only path; it is enabled again on each
		// resume and on request failure.
		submit_but.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playback and restores the play label, because onCompletionListener does not
		// run after stop().
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
				voice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
				voice_but.setEnabled(true);
			}
		}
		// wakeLock is created in initUI, so it is non-null by the time the activity pauses;
		// releasing it here covers a recording cut off by the pause.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Discards an unfinished recording, since the ACTION_UP that would normally stop it will
		// not arrive after the pause.
		if (voiceRecorder != null && voiceRecorder.isRecording()) {
			voiceRecorder.discardRecording();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	private void initUI() {

		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.TeacherAnswerStr_Title);

		submit_but = (Button) findViewById(R.id.TeacherAnswer_Submit_But);

		questionImg = (RoundAngleImageView) findViewById(R.id.TeacherAnswer_Img);
		chooseSubject_but = (Button) findViewById(R.id.TeacherAnswer_SelectSubjects_But);

		content_text = (EditText) findViewById(R.id.TeacherAnswer_Content_Text);
		content_text.addTextChangedListener(textWatcher);
		contentNumber_text = (TextView) findViewById(R.id.TeacherAnswer_ContnetNumer);

		voice_but = (Button) findViewById(R.id.TeacherAnswer_Voice_But);
		voice_but.setOnTouchListener(voiceTouchListener);
		voice_but.setOnLongClickListener(voiceLongClickListener);

		// Full-screen focusable popup for choosing the photo source; the ids of its buttons are
		// handled in onClickListener.
		selectPhotos = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.view_select_photo, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		micImage = (TextView) findViewById(R.id.TeacherAnswer_Mic_Image);

		micImageIndex = new int[] {
				R.drawable.record_animate_01,
				R.drawable.record_animate_02,
				R.drawable.record_animate_03,
				R.drawable.record_animate_04,
				R.drawable.record_animate_05,
				R.drawable.record_animate_06,
				R.drawable.record_animate_07,
				R.drawable.record_animate_08,
				R.drawable.record_animate_09,
				R.drawable.record_animate_10,
				R.drawable.record_animate_11,
				R.drawable.record_animate_12,
				R.drawable.record_animate_13,
				R.drawable.record_animate_14 };

		// Dim-screen wake lock held only while recording: acquired on ACTION_DOWN and released on
		// up, cancel, failure or pause.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "nortevo");
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_RING);

		player.setOnCompletionListener(onCompletionListener);
		// The recorder receives micImageHandler so it can drive the mic animation frames.
		voiceRecorder = new VoiceRecorder(this, micImageHandler);

		String onlineTime = "<html><body><font color=\"#636363\">老师在线解答时间  </font><font color=\"#ff0000\">10:00-24:00</font></body></html>";

		((TextView) findViewById(R.id.TeacherAnswer_OnlineTime)).setText(Html.fromHtml(onlineTime));

	}

	/**
	 * Dispatches click handling by view id for the title bar, the form and the popup buttons.
	 */
	public void onClickListener(View view) {
		Intent _Intent = null;
		switch (view.getId()) {
			case R.id.Title_Back_But:
				finish();
				break;
			case R.id.TeacherAnswer_SelectSubjects_But:
				_Intent = new Intent(this, SelectSubjectActivity.class);
				startActivityForResult(_Intent, REQUEST_SUBJECT);
				break;
			case R.id.TeacherAnswer_Submit_But:
				submitProblem();
				break;
			case R.id.TeacherAnswer_Img:
				// Without a photo the source picker is shown. With one, it opens a one-image
				// preview; an OK result from that preview arrives as REQUEST_DELETE_PICTURE and
				// removes the photo.
				if (questionFile == null) {
					selectPhotos.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
				} else {
					Intent i = new Intent(this, PhotosActivity.class);
					i.putExtra("file", questionFile);
					i.putExtra("title", true);
					i.putExtra("pos", 1);
					i.putExtra("count", 1);
					startActivityForResult(i, REQUEST_DELETE_PICTURE);
				}
				break;
			case R.id.TeacherAnswer_Voice_But:
				try {
					// Plays only when a recording exists. reset() returns the player to idle so
					// setDataSource is allowed, and prepare() blocks until the player is ready.
					// The button stays disabled until onCompletionListener or onPause enables it
					// again.
					if (isVoice) {
						if (player.isPlaying()) {
							player.stop();
						}
						player.reset();
						player.setDataSource(voiceRecorder.getVoiceFilePath());
						player.prepare();
						player.start();
						voice_but.setText(getString(R.string.TeacherAnswerStr_Voice3));
						voice_but.setEnabled(false);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			// Camera route: TakePhoteActivity returns the saved path in the "path" extra, which is
			// handled under REQUEST_TAKEPHOTO_CROP.
			case R.id.SelectPhoto_Picture_But:
				try {

					selectPhotos.dismiss();
					Intent intent = new Intent(this, TakePhoteActivity.class);
					intent.putExtra("crop_hint", getResources().getString(R.string.crop_photo_hint_asking));
					intent.putExtra("take_photo_hint", getResources().getString(R.string.take_photo_hint_asking));

					startActivityForResult(intent, REQUEST_TAKEPHOTO_CROP);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Gallery route: any openable image; the result goes through REQUEST_PICTURE and then
			// cropping.
			case R.id.SelectPhoto_Choose_But:
				selectPhotos.dismiss();
				_Intent = new Intent(Intent.ACTION_GET_CONTENT);
				_Intent.setType("image/*");
				_Intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(_Intent, REQUEST_PICTURE);
				break;
			case R.id.SelectPhoto_Close_But:
				selectPhotos.dismiss();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_SUBJECT:
					// The picker returns codes under gradeCode and subjectCode; these become the
					// ids sent with the question.
					gradeName = data.getStringExtra("gradeName");
					gradeId = data.getStringExtra("gradeCode");
					subjectName = data.getStringExtra("subjectName");
					subjectId = data.getStringExtra("subjectCode");
					chooseSubject_but.setText(gradeName + "  " + subjectName);
					break;
				case REQUEST_PICTURE:
					int width = getResources().getDisplayMetrics().widthPixels;
					int height = getResources().getDisplayMetrics().heightPixels / 3;
					if (data != null && data.getData() != null) {
						// Resolves the content Uri to a file path; an empty result means no usable
						// image, so the warning is shown and the current photo is kept.
						String url = ImageUtlis.getAlbumPhotos(this, data.getData());
						if (StringUtils.isEmpty(url)) {
							show(R.string.Warning_AskQuestion_Photo);
						} else {
							// The previous photo is dropped here, before cropping. questionFile
							// then points at the crop destination, named by the current time in
							// milliseconds, such as <millis>.jpg in the image directory.
							questionFile = null;

							String desDir = PathUtil.getImagePath(this);
							String desName = System.currentTimeMillis() + ".jpg";
							questionFile = new File(desDir, desName);
							Intent intent = new Intent(this, TakePhoteActivity.class);
							intent.putExtra("crop_hint", getResources().getString(R.string.crop_photo_hint_asking));
							intent.putExtra("path", url);
							intent.putExtra("desName", desName);
							intent.putExtra("desDir", desDir);
							intent.putExtra("crop", true);
							startActivityForResult(intent, REQUEST_CLIP);
						}

					}
					break;
				case REQUEST_DELETE_PICTURE:
					FileUtils.delete(questionFile);
					questionFile = null;
					questionImg.setImageResource(R.drawable.photograph);
					break;
				case REQUEST_CLIP:
					// Compresses the cropped file in place, with the same file as source and
					// destination, and shows it in the preview only if that works.
					if (ImageUtlis.compressToFile(questionFile, questionFile, 120)) {
						bitmapUtils.display(questionImg, questionFile.toString());
					} else
						show(R.string.Warning_AskQuestion_Photo);
					break;
				case REQUEST_TAKEPHOTO_CROP:
					// The camera flow gives the final file path in the "path" extra.
					questionFile = new File(data.getStringExtra("path"));
					if (ImageUtlis.compressToFile(questionFile, questionFile, 120)) {
						bitmapUtils.display(questionImg, questionFile.toString());
					} else
						show(R.string.Warning_AskQuestion_Photo);
					break;
				default:
					break;
			}
		} else {
			// A cancelled pick or crop clears questionFile, because REQUEST_PICTURE had already
			// pointed it at a crop destination that may not exist.
			if (requestCode == REQUEST_PICTURE || requestCode == REQUEST_CLIP)
				questionFile = null;
		}
	}

	/**
	 * Checks in order: grade and subject both set; then at least one of photo, text or voice; then
	 * any text must be 10 or more trimmed characters. For example, a photo with 3 characters of
	 * text is rejected, while a photo with no text passes.
	 */
	private void submitProblem() {

		if ((!StringUtils.isEmpty(gradeId)) && (!StringUtils.isEmpty(subjectId))) {

			if (questionFile == null && contentNumber < 1 && !isVoice) {
				show(R.string.Warning_AskQuestion_QuestionContent);
			} else if (contentNumber > 0 && contentNumber < 10) {
				show(R.string.Warning_AskQuestion_ContentNumber);
			} else {
				RequestParams params = new RequestParams();
				try {
					if (questionFile != null) {
						InputStream photoStream = ImageUtlis.getPhotosInputStream(this, questionFile);
						// The stream's available() count is used as the part length.
						params.addBodyParameter("photo", photoStream, photoStream.available(), "photo.jpg");
					}
					if (isVoice) {
						InputStream voiceStream = ImageUtlis.getPhotosInputStream(this, voiceRecorder.getVoiceFilePath());
						params.addBodyParameter("voice", voiceStream, voiceStream.available(), "voice.amr");
					}
					// With no files to upload, the question is posted at once with whatever
					// photoUrl and voiceUrl already hold: values restored from saved state, from
					// an earlier upload, or null.
					if (questionFile == null && !isVoice) {
						submit_but.setEnabled(false);
						problem(photoUrl, voiceUrl);
					} else {
						// The upload carries the user id and session; its reply goes to
						// onRequestSuccess under REQUEST_CODE_UPLOAD_IMAGE, which then calls
						// problem.
						params.addBodyParameter("id", tableUser.getUserId());
						params.addBodyParameter("session", tableUser.getSessionId());
						requestData(HttpRequest.URL_UPDATEFILE, params, REQUEST_CODE_UPLOAD_IMAGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					show("上传失败，请查看图片或语音是否存在异常！");
				}
			}

		} else {
			show(R.string.Warning_AskQuestion_GradeAnSubject);
		}
	}

	/**
	 * Posts the question itself. The text is trimmed, the file URLs come from the upload step or
	 * from saved state, and the reply's "id" opens the details screen.
	 */
	private void problem(String photoUrl, String voiceUrl) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("grade", gradeId);
		params.addBodyParameter("subject", subjectId);
		params.addBodyParameter("offer", "0");
		params.addBodyParameter("type", "1");
		params.addBodyParameter("paytype", "0");
		params.addBodyParameter("isvoice", "1");
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("s_s_content", content_text.getText().toString().trim());
		params.addBodyParameter("s_s_pic", photoUrl);
		params.addBodyParameter("s_s_voice", voiceUrl);
		params.addBodyParameter("platformSource", "1");
		params.addBodyParameter("devicetokens", tableUser.getPushClientId());
		params.addBodyParameter("tag", AppUtils.getChannel(this));
		requestData(HttpRequest.URL_AskAdd, params, REQUEST_CODE_UPLOAD_DATA);
	}

	private OnCompletionListener onCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			voice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
			voice_but.setEnabled(true);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts trimmed text, so leading and trailing spaces are ignored: "  hi  " gives 2,
			// shown as "2/200". The 200 in the label is not checked here.
			contentNumber = s.toString().trim().length();
			contentNumber_text.setText(contentNumber + "/200");
		}
	};

	private OnTouchListener voiceTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// When a recording exists, or while a delete gesture is still going, the event is not
			// consumed. ACTION_UP clears isDeleteVoice, so the next press after a delete starts a
			// new recording.
			if (isVoice || isDeleteVoice) {
				isDeleteVoice = event.getAction() != MotionEvent.ACTION_UP;
				// Not consumed, so click plays and long click deletes the recording
				return false;
			} else {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							// The wake lock and the indicator come first. If starting the recorder
							// throws, both are undone and the partial recording is discarded.
							wakeLock.acquire();
							micImage.setVisibility(View.VISIBLE);
							voiceRecorder.startRecording(String.valueOf(System.currentTimeMillis()));
						} catch (Exception e) {
							e.printStackTrace();
							if (wakeLock.isHeld())
								wakeLock.release();
							if (voiceRecorder != null)
								voiceRecorder.discardRecording();
							micImage.setVisibility(View.GONE);
							show(R.string.Error_AskQuestion_RecordFail);
							return false;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (wakeLock.isHeld())
							wakeLock.release();
						// stopRecoding's return value picks the outcome: above 2 the recording is
						// kept, -1 shows the permission warning, and anything else, such as 2,
						// counts as too short and its file is deleted.
						int length = voiceRecorder.stopRecoding();
						if (length > 2) {
							voice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
							voice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);
							isVoice = true;
						} else if (length == -1) {
							show(R.string.Warning_AskQuestion_RecordPermission);
						} else {
							show(R.string.Warning_AskQuestion_RecordShort);
							FileUtils.delete(new File(voiceRecorder.getVoiceFilePath()));
						}
						micImage.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_CANCEL:
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();
						micImage.setVisibility(View.GONE);
						break;
				}
			}
			// Consuming every event while in recording mode stops click and long click from firing
			// during a recording.
			return true;
		}
	};

	private OnLongClickListener voiceLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Deletes the recording file and resets the button to record mode. isDeleteVoice makes
			// the rest of this gesture, up to ACTION_UP, skip the recording branch.
			isVoice = false;
			isDeleteVoice = true;
			FileUtils.delete(new File(voiceRecorder.getVoiceFilePath()));
			voice_but.setText(getString(R.string.TeacherAnswerStr_Voice));
			voice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mic, 0, 0, 0);
			return true;
		}
	};

	@Override
	public void onRequestStart(int what) {
		// The progress dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			proDialog.setMessage(getString(R.string.TeacherAnswerStr_ProDialog));
			proDialog.show();
		}

	}

	@Override
	public void onRequestFailure(int what) {
		super.onRequestFailure(what);
		// Enables submit again so the user can retry after a failed request.
		submit_but.setEnabled(true);
	}

	@Override
	public void onRequestSuccess(int what, JSONObject result) {
		super.onRequestSuccess(what, result);
		switch (what) {
			case REQUEST_CODE_UPLOAD_IMAGE:
				// optString gives "" for a missing key, so only keys present in the reply are
				// checked. For example, a reply with only "photo" set leaves voiceUrl as "" and
				// still goes on to problem.
				JSONObject files = result.optJSONObject("files");
				photoUrl = files.optString("photo");
				voiceUrl = files.optString("voice");
				if (files.has("photo") && StringUtils.isEmpty(photoUrl)) {
					show("上传图片失败，请重新上传！");
				} else if (files.has("voice") && StringUtils.isEmpty(voiceUrl)) {
					show("上传语音失败，请重新上传！");
				} else {
					problem(photoUrl, voiceUrl);
				}
				break;
			case REQUEST_CODE_UPLOAD_DATA:
				show("问题已成功提交！");
				// After a successful post this screen is replaced by the details of the new
				// question.
				Intent intent = new Intent(this, QuestionDetailsActivity.class);
				intent.putExtra(QuestionDetailsActivity.KEY_QUESTION_ID, result.optString("id"));
				startActivity(intent);
				finish();
				break;
		}
	}

	/**
	 * One callback serves both checks; the what set through setCodeTag tells them apart.
	 */
	private RequestCallBack<String> onlineCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(int what, HttpException error, String msg) {
			show(R.string.Error_NetWork);
		}

		@Override
		public void onSuccess(int what, ResponseInfo<String> responseInfo) {

			JSONObject json = null;
			try {
				json = new JSONObject(responseInfo.result);
				JSONObject result = json.optJSONObject("result");
				switch (what) {
					case REQUEST_CODE_ONLINE_TEACHER:
						// Code 100 passes the check. Otherwise the server message is shown; the
						// online-time dialog leaves the screen open, while a failed ask-count
						// check closes it.
						if (result.optInt("code") != 100) {
							showDialog("温馨提示", result.optString("msg"), false);
						} else {
							onlineTeacherOrAskNum(HttpRequest.URL_MyAskNum, REQUEST_CODE_ONLINE_ASKNUM);
						}
						break;
					case REQUEST_CODE_ONLINE_ASKNUM:
						if (result.optInt("code") != 100) {
							showDialog("系统提示", result.optString("msg"), true);
						}
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Both checks send only the user id.
	 */
	private void onlineTeacherOrAskNum(String url, int what) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		httpRequest.httpEncode(url, params, onlineCallBack.setCodeTag(what));
	}

	/**
	 * The dialog cannot be cancelled, so one of its two buttons must be used; both finish the
	 * activity only when isFinish is true.
	 */
	private void showDialog(String title, String message, boolean isFinish) {
		TfbDialog dialog = new TfbDialog(this);
		dialog.setCancel(false).setTitle(title).setMessage(message).setButtonText("确定").setOnTfbClickListener(new OnTfbClickListener() {

			@Override
			public void onConfirmClickListener(View v) {
				if (isFinish)
					finish();
			}

			@Override
			public void onCloseClickListener(View v) {
				if (isFinish)
					finish();
			}
		}).show();
	}

}
