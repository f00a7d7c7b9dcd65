/*
 * Lets the current user compose and submit a question for a chosen grade and subject, made of any
 * mix of text, one cropped photo and one voice clip. Grade and subject come back from a picker
 * screen. The photo comes from the camera or the gallery and is cropped into photo.png in the
 * external cache. The voice clip is recorded by holding the voice button. Submitting uploads the
 * photo first, then the voice, and only then posts the question, each step started from the
 * previous step's success callback so photoUrl and voiceUrl are set before the final request reads
 * them. On success the new question's details screen opens and this one closes.
 */
package com.nortevo.improvegrades.logic.question.teacheranswer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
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
import android.widget.ToggleButton;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.logic.question.SelectClassActivity;
import com.nortevo.improvegrades.network.JsonResolver;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.tools.SpeechSound;
import com.nortevo.improvegrades.tools.SpeechSound.OnVoiceListener;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 名称：TeacherAnswerActivity
 * 简述：老师回答问题
 */
public class TeacherAnswerActivity extends BaseActivity implements OnVoiceListener {
	
	/**
	 * Request codes for startActivityForResult; the static clipImage also uses REQUEST_CLIP, so a
	 * crop started from it reports back to the calling activity's onActivityResult.
	 */
	public final static int REQUEST_SELECT_CLASS = 1;
	public final static int REQUEST_ALBUM = 2;
	public final static int REQUEST_PICTURE = 3;
	public final static int REQUEST_CLIP = 4;

	/**
	 * Set only from the picker result; submitProblem refuses to send while either id is empty.
	 */
	private String gradeStr = null;
	private String gradeId = null;
	private String subjectStr = null;
	private String subjectId = null;
	
	private Button select_but = null;
	private TextView currency_text = null;
	private EditText content_text = null;
	private TextView contentNumber_text = null;
	/**
	 * Mirrors the text length from afterTextChanged; submitProblem treats 0 as no text.
	 */
	private int contentNumber = 0;
	private RoundAngleImageView img = null;
	/**
	 * Decoded from the cropped photo.png; submitProblem takes a non-null value to mean a photo
	 * must be uploaded. It is recycled before being replaced and in onDestroy.
	 */
	private Bitmap imgBit = null;
	private Button voice_but = null;
	private ToggleButton isOnVoice_but = null;
	private PopupWindow updateImg = null;
	
	private MediaPlayer player = null;
	/**
	 * True only after a successful recording until a long press clears it; it decides whether a
	 * press records or plays, and whether a voice upload happens.
	 */
	private boolean isVoice = false;
	private File voiceFile = null;
	/**
	 * Stay empty unless an upload returns a URL, and problem sends them as they are, so a question
	 * without attachments sends empty strings.
	 */
	private String photoUrl = "";
	private String voiceUrl = "";
	/**
	 * Kept as a field after the photo upload starts so onDestroy can close it.
	 */
	private FileInputStream fis = null;
	
	public SpeechSound speech = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.activity_teacher_answer_coin);
		
		initUI();
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		
		try {
			// A new recorder is made on every resume; if construction throws, speech keeps its
			// previous value, which is null on the first resume, and the voice touch handler then
			// reports a recording failure.
			speech = SpeechSound.getNewinstance(this, this);
		}
		catch (Exception e) { }
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();

		// Stop only while playing, then release the player made in initUI.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		if (imgBit != null) imgBit.recycle();

		if (fis != null) {
			try {
				fis.close();
				fis = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化UI及控件
	 */
	private void initUI () {
		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.TeacherAnswerStr_Title);
		((Button) findViewById(R.id.Title_But)).setText(R.string.TeacherAnswerStr_Update);
		
		img = (RoundAngleImageView) findViewById(R.id.TeacherAnswer_Img);
		
		select_but = (Button) findViewById(R.id.TeacherAnswer_SelectSubjects_But);
		
		currency_text = (TextView) findViewById(R.id.TeacherAnswer_Currency_Text);
		currency_text.setText(String.valueOf(tableUser.getCurrency()));

		content_text = (EditText ) findViewById(R.id.TeacherAnswer_Content_Text);
		content_text.addTextChangedListener(textWatcher);
		contentNumber_text = (TextView) findViewById(R.id.TeacherAnswer_ContnetNumer);
		
		voice_but = (Button) findViewById(R.id.TeacherAnswer_Voice_But);
		voice_but.setOnTouchListener(voiceTouchListener);
		voice_but.setOnLongClickListener(onLongClickListener);
		
		isOnVoice_but = (ToggleButton) findViewById(R.id.TeacherAnswer_Allow_But);
		
		// Full-screen focusable popup; its buttons are handled by the SelectPhoto_* cases of
		// onClickListener.
		updateImg = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.view_select_photo, null),
				 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		// One player is reused for every playback; the completion listener re-enables the button
		// that playback disables.
		player = new MediaPlayer();
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion (MediaPlayer mp) {
				voice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
				voice_but.setEnabled(true);
			}
		});
	}
	
	/**
	 * 设置监听器
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged (Editable s) {
			// Typing "hello" shows "5/200"; this code only displays the count.
			contentNumber = s.length();
			contentNumber_text.setText(contentNumber + "/200");
		}
	};
	
	private OnLongClickListener onLongClickListener = new OnLongClickListener() {
		// Returning true consumes the long press so the release does not also fire a click that
		// would start playback; the recording reference is dropped and the mic icon restored so
		// the next press records again.
		public boolean onLongClick (View v) {
			isVoice = false;
			voiceFile = null;
			voice_but.setText(getString(R.string.TeacherAnswerStr_Voice));
			voice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mic, 0, 0, 0);
			return true;
		}
	};
	
	private OnTouchListener voiceTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch (View v, MotionEvent event) {
			// Once a clip exists, returning false lets the button's normal click and long-click
			// handling run, which plays or clears the clip; while no clip exists, every event is
			// consumed so no click fires on release.
			if (isVoice) return false;
			// No recorder could be made on resume: the press says so instead of recording.
			if (speech == null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) show(R.string.Error_AskQuestion_RecordFail);
				return true;
			}

			// Recording spans press to release; ACTION_CANCEL also stops it so a gesture taken
			// over by a parent view does not leave the recorder running.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				speech.start(v);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				speech.stop();
			}
			return true;
		}
	};
	
	/**
	 * 实现语音接口
	 */
	@Override
	public void onVoiceStart () {
		
	}
	
	@Override
	public void onVoiceStop (Boolean isSucceed, File voiceFile) {
		// A failed recording leaves isVoice false and the button text unchanged, so the next press
		// records again.
		isVoice = isSucceed;
		this.voiceFile = voiceFile;
		
		if (isVoice) {
			voice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
			voice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);
		}
	}
	
	/**
	 * 实现点击监听接口
	 * @param v
	 */
	public void onClickListener (View v) {
		switch (v.getId()) {
			case R.id.Title_Back_But: {
				finish();
			} break;
			case R.id.Title_But: {
				submitProblem();
			} break;
			
			case R.id.TeacherAnswer_SelectSubjects_But: {
				startActivityForResult(new Intent(this, SelectClassActivity.class), REQUEST_SELECT_CLASS);
			} break;
			case R.id.TeacherAnswer_Img: {
				// The clicked view only supplies the window token; the popup covers the whole
				// window.
				updateImg.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			} break;
			case R.id.TeacherAnswer_Voice_But: {
				try {
					// reset is needed because the player is reused and setDataSource needs the
					// idle state; the button stays disabled until onCompletion, so a clip cannot
					// be restarted mid-play. Player errors are only logged.
					if (isVoice) {
						if (player.isPlaying()) {
							player.stop();
						}
						player.reset();
						player.setDataSource(this, Uri.parse(voiceFile.toString()));
						player.prepare();
						player.start();
						voice_but.setText(getString(R.string.TeacherAnswerStr_Voice3));
						voice_but.setEnabled(false);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} break;
			
			case R.id.SelectPhoto_Picture_But: {
				// 设置拍照后的图片保存路径为photo.png
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // The camera writes the full image to photo.png, and onActivityResult then crops
		        // that same file.
		        intent.putExtra(MediaStore.EXTRA_OUTPUT,
		                Uri.fromFile(new File(getExternalCacheDir(), "photo.png")));
		        startActivityForResult(intent, REQUEST_PICTURE);
		        updateImg.dismiss();
			} break;
			case R.id.SelectPhoto_Choose_But: {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		        intent.setType("image/*");
		        startActivityForResult(intent, REQUEST_ALBUM);
		        updateImg.dismiss();
			} break;
			case R.id.SelectPhoto_Close_But: {
				updateImg.dismiss();
			} break;
		}
	}
	
	/**
	 * 实现onActivityResult接口
	 */
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled results leave all state unchanged.
        if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	            case REQUEST_SELECT_CLASS: {
	            	gradeStr = data.getStringExtra("gradeStr");
	            	gradeId = data.getStringExtra("gradeId");
	            	subjectStr = data.getStringExtra("subjectStr");
	            	subjectId = data.getStringExtra("subjectId");
	            	// For gradeStr "Grade 7" and subjectStr "Math" the button reads "Grade 7
	            	// Math", with two spaces.
	            	select_but.setText(gradeStr + "  " + subjectStr);
	            } break;
		        case REQUEST_ALBUM: {
		            Uri uri = data.getData();
		            clipImage(this, uri);
		        } break;
		        case REQUEST_PICTURE: {
		        	Uri uri = Uri.fromFile(new File(getExternalCacheDir(), "photo.png"));
		            clipImage(this, uri);
		        } break;
		        // The crop overwrote photo.png; the old bitmap is recycled before the new one is
		        // decoded.
		        case REQUEST_CLIP: {
		        	if (imgBit != null) {
		        		imgBit.recycle();
		        		imgBit = null;
		        	}
		        	imgBit = BitmapFactory.decodeFile(new File(getExternalCacheDir(), "photo.png").toString());
		        	img.setImageBitmap(imgBit);
		        } break;
	        }
        }
    }
	
	/**
	 * 自定义方法，裁剪图片
	 * @param activity
	 * @param uri
	 */
    public static void clipImage (Activity activity, Uri uri) {
        // Crops to a fixed 480 by 640 output; with return-data false the image comes back only as
        // photo.png written through EXTRA_OUTPUT, which the REQUEST_CLIP branch decodes.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 480);
    	intent.putExtra("outputY", 640);
        intent.putExtra("scale", true); 
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
        		Uri.fromFile(new File(activity.getExternalCacheDir(), "photo.png")));
        intent.putExtra("outputFormat", CompressFormat.PNG.toString());
        activity.startActivityForResult(intent, REQUEST_CLIP);
	}
    
    /**
     * 自定义方法，提交问题
     */
    private void submitProblem () {
    	// Grade and subject are checked before content; content may be any one of photo, text or
    	// voice.
    	if (StringUtils.isEmpty(gradeId) || StringUtils.isEmpty(subjectId)) {
    		show("请选择年级、学科");
    	}
    	else if (imgBit == null && contentNumber < 1 && !isVoice) {
    		show("请描述你的问题，使用语音、文字或图片！");
    	}
    	else {
			if (imgBit != null) {
				try {
					// The upload sends the file photo.png rather than imgBit, with its size taken
					// from available().
					fis = new FileInputStream(new File(getExternalCacheDir(), "photo.png"));
					
					httpRequest.updateFile(
							this,
							"photo",
							fis,
							fis.available(),
							photoCallBack
					);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				// Without a photo the chain starts at the voice upload, or goes straight to
				// problem; the voice upload passes a length of 0.
				if (isVoice) {
		    		httpRequest.updateFile(
		    				this,
		    				"voice",
		    				voiceFile,
		    				0,
		    				voiceCallBack
		    		);
				}
				else {
					problem();
				}
			}
		}
    }
    /**
     * First link of the upload chain; its onStart opens the progress dialog that stays open
     * through the voice upload and the submit, and each error path dismisses it.
     */
    private RequestCallBack<String> photoCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure (HttpException error, String msg) {
			proDialog.dismiss();
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onStart () {
			super.onStart();
			proDialog.setTitle(getString(R.string.TeacherAnswerStr_ProDialog));
			proDialog.show();
		}

		@Override
		public void onSuccess (ResponseInfo<String> responseInfo) {
			LALog.log("Update Photo--->" + responseInfo.result);
			try {
				JsonResolver jr = new JsonResolver();
				jr.autoParse(responseInfo.result);
				HashMap<String, Object> map = jr.getUnpackMap();
				// Success needs result true and code 100; result false shows the data field, any
				// other code shows msg.
				if (Boolean.parseBoolean(map.get("result").toString())) {
					if (JsonResolver.getValue(map.get("code"), new Integer(0)) == 100) {
						photoUrl = map.get("photo").toString();
						
						// Continue the chain with the voice upload if a clip exists, otherwise
						// submit directly.
						if (isVoice) {
				    		httpRequest.updateFile(
				    				TeacherAnswerActivity.this,
				    				"voice",
				    				voiceFile,
				    				0,
				    				voiceCallBack
				    		);
						}
						else {
							problem();
						}
					}
					else {
						proDialog.dismiss();
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
				}
				else {
					proDialog.dismiss();
					show(JsonResolver.getValue(map.get("data"), new String()));
				}
			} catch (Exception e) {
				proDialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	private RequestCallBack<String> voiceCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure (HttpException error, String msg) {
			proDialog.dismiss();
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onStart () {
			// The dialog may already be open from the photo upload, so it is shown only if not
			// showing.
			if (!proDialog.isShowing()) {
				proDialog.setTitle(getString(R.string.TeacherAnswerStr_ProDialog));
				proDialog.show();
			}
		}

		@Override
		public void onSuccess (ResponseInfo<String> responseInfo) {
			LALog.log("Update Voice--->" + responseInfo.result);
			try {
				JsonResolver jr = new JsonResolver();
				jr.autoParse(responseInfo.result);
				HashMap<String, Object> map = jr.getUnpackMap();
				if (Boolean.parseBoolean(map.get("result").toString())) {
					if (JsonResolver.getValue(map.get("code"), new Integer(0)) == 100) {
						voiceUrl = map.get("voice").toString();
						problem();
					}
					else {
						proDialog.dismiss();
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
				}
				else {
					proDialog.dismiss();
					show(JsonResolver.getValue(map.get("data"), new String()));
				}
			} catch (Exception e) {
				proDialog.dismiss();
				e.printStackTrace();
			}
		}
	};
    /**
     * Builds the final question request with fixed offer, type and paytype values and isvoice from
     * the toggle; it must run after the uploads because it reads photoUrl and voiceUrl.
     */
    private void problem () {
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("session", tableUser.getSessionId());
    	params.addBodyParameter("id", tableUser.getUserId());
    	params.addBodyParameter("grade", gradeId);
    	params.addBodyParameter("subject", subjectId);
    	params.addBodyParameter("offer", "0");
    	params.addBodyParameter("type", "1");
    	params.addBodyParameter("paytype", "0");
    	params.addBodyParameter("isvoice", isOnVoice_but.isChecked() ? "1" : "0");
    	params.addBodyParameter("uid", tableUser.getUserId());
    	params.addBodyParameter("s_s_content", content_text.getText().toString().trim());
    	params.addBodyParameter("s_s_pic", photoUrl);
    	params.addBodyParameter("s_s_voice", voiceUrl);
    	
		httpRequest.httpEncode("askadd", params, submitCallBack);
	}
    private RequestCallBack<String> submitCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure (HttpException error, String msg) {
			proDialog.dismiss();
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onStart () {
			super.onStart();
			if (!proDialog.isShowing()) {
				proDialog.setTitle(getString(R.string.TeacherAnswerStr_ProDialog));
				proDialog.show();
			}
		}

		@Override
		public void onSuccess (ResponseInfo<String> responseInfo) {
			LALog.log("Submit Problem--->" + responseInfo.result);
			
			// Closed before parsing so every outcome of the submit ends with the dialog closed.
			proDialog.dismiss();
			
			try {
				JsonResolver jr = new JsonResolver();
				jr.autoParse(responseInfo.result);
				HashMap<String, Object> map = jr.getUnpackMap();
				if (Boolean.parseBoolean(map.get("result").toString())) {
					if (JsonResolver.getValue(map.get("code"), new Integer(0)) == 100) {
						show(JsonResolver.getValue(map.get("msg"), new String()));
						
						// The reply is parsed again as raw JSON to read data.id; if that fails the
						// error is logged and this screen stays open.
						JSONObject jsonObj = new JSONObject(responseInfo.result);
						try {
							Intent i = new Intent(TeacherAnswerActivity.this, QuestionDetailsActivity.class);
							i.putExtra(QuestionDetailsActivity.KEY_QUESTION_ID, jsonObj.getJSONObject("data").optString("id"));
							
							i.putExtra("QuestionType", 0);
							startActivity(i);
							finish();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
				}
				else {
					show(JsonResolver.getValue(map.get("data"), new String()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
