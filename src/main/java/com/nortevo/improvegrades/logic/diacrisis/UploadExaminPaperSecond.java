/*
 * Second step of uploading an exam paper inside WrongTopicActivity. The user fills a grid with up
 * to five pictures, may type a description or hold a button to record a voice clip, and then
 * submits. The grid adapter holds file paths, with an empty string marking the add cell. Tapping
 * the add cell opens the host's selectPop, and the chosen picture comes back through
 * onActivityResult into the cell at imgIndex. uploadImage sends every non-empty path, plus the
 * clip when isVoice is set, in one multipart request. On success the returned URLs are joined into
 * the host's photoUrl and voiceUrl, and the third step replaces this fragment. isVoice is the
 * shared flag that playback, long-press delete and upload all check. initUI must run first,
 * because it creates the player, recorder and wake lock that the listeners use.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.app.Activity;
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
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.diacrisis.adapter.DiacrisisPhotosAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.FileUtils;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.tools.VoiceRecorder;
import com.nortevo.improvegrades.widget.CustomGridView;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传试卷第二步页面
 *
 */
public class UploadExaminPaperSecond extends BaseFragment
{
	private Button recording_but=null;
	private Button playerVoice_but=null;
	private TextView confirm_but=null;
	private CheckBox switch_but=null;
	
	private TextView micIcon=null;
	private EditText describe_text=null;
	private CustomGridView imgGrid=null;
	
	
	private DiacrisisPhotosAdapter adapter=null;
	private MediaPlayer player=null;
	private WakeLock wakeLock =null;	
	private VoiceRecorder voiceRecorder=null;
	
	private boolean isVoice=false;
	/**
	 * Recording animation frames. The recorder's handler passes a frame index as Message.what, so
	 * indexes must stay between 0 and 13.
	 */
	private int[] micImageIndex=null;
	/**
	 * 1 or 2 makes initUI open the picture or camera chooser as soon as the view is built. A
	 * successful upload resets it to 0.
	 */
	protected int pattern=0; 
	/**
	 * Grid cell that the next picked picture replaces. It is set when the add cell is tapped.
	 */
	private int imgIndex=0;
	/**
	 * Non-empty picture paths in grid order, rebuilt on each submit. The success handler uses its
	 * size to know how many numbered file keys to read back.
	 */
	private ArrayList<String> list=new ArrayList<>();
	/**
	 * Created without an explicit looper, so it runs messages on the thread that built the
	 * fragment.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			micIcon.setCompoundDrawablesWithIntrinsicBounds(0, micImageIndex[msg.what], 0, 0);
		}
	};
	
	/**
	 * Playback finished: restores the play label and re-enables the button that was disabled when
	 * playback started.
	 */
	private OnCompletionListener onCompletionListener=new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playerVoice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
			playerVoice_but.setEnabled(true);
		}
	};
	
	
	/**
	 * Only changes which input is visible. uploadImage still sends the typed text and any kept
	 * clip in either mode.
	 */
	private OnCheckedChangeListener onCheckedChangeListener=new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {// 语音
				switch_but.setButtonDrawable(R.drawable.send_txt_bg);
				recording_but.setVisibility(View.VISIBLE);
				describe_text.setVisibility(View.GONE);
			} else {// 文字
				switch_but.setButtonDrawable(R.drawable.send_talk_bg);
				recording_but.setVisibility(View.GONE);
				describe_text.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	
	private OnTouchListener recordTouchListener=new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				try{
					// The wake lock is released on UP or CANCEL, on a failed start, and in onPause.
					wakeLock.acquire();
					micIcon.setVisibility(View.VISIBLE);
					// A new recording replaces the clip, so the old one is neither played nor sent.
					isVoice=false;
					playerVoice_but.setText(getString(R.string.TeacherAnswerStr_Voice));
					playerVoice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mic, 0, 0, 0);
					voiceRecorder.startRecording(String.valueOf(System.currentTimeMillis()));
				}catch (Exception e) {
					e.printStackTrace();
					if (wakeLock.isHeld()) wakeLock .release();			
					if (voiceRecorder!= null)  voiceRecorder.discardRecording();
					micIcon.setVisibility(View.GONE);
					show(R.string.Error_AskQuestion_RecordFail);
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (wakeLock.isHeld()) wakeLock .release();
				// The return value decides the outcome. Above 2 keeps the clip. -1 is treated as
				// missing microphone permission. Anything else counts as too short and deletes the
				// file, so 3 keeps a clip and 2 deletes it.
				int length=voiceRecorder.stopRecoding();
				if(length>2){
					playerVoice_but.setText(getString(R.string.TeacherAnswerStr_Voice2));
					playerVoice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);
					isVoice=true;
				}else if (length == -1) {
					show(R.string.Warning_AskQuestion_RecordPermission);
				} else {
					show(R.string.Warning_AskQuestion_RecordShort);
					FileUtils.delete(new File(voiceRecorder.getVoiceFilePath()));
				}
				micIcon.setVisibility(View.GONE);				
				break;
			case MotionEvent.ACTION_CANCEL:
				if (wakeLock.isHeld()) wakeLock .release();
				// A cancelled gesture throws the recording away without checking its length.
				if (voiceRecorder!=null)  voiceRecorder.discardRecording();
				micIcon.setVisibility(View.GONE);
				break;				
			}
			return true;
		}
	};
	
	
	
	private OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.Title_Back_But:
				// Back pops this step off the host's back stack.
				getFragmentManager().popBackStack();
				break;
			case R.id.UploadExaminpaper_PlayerVoice_But:
				try {
					// Plays only a kept clip. reset comes first because MediaPlayer accepts a new
					// data source only in its idle state.
					if(isVoice){
						if(player.isPlaying()){
							player.stop();
						}
						player.reset();
						player.setDataSource(voiceRecorder.getVoiceFilePath());
						player.prepare();					
						player.start();				
						playerVoice_but.setText(getString(R.string.TeacherAnswerStr_Voice3));
						// Disabled until onCompletion restores it, which stops a second start
						// while playing.
						playerVoice_but.setEnabled(false);							
					}
				} catch (IOException e1) {	
					e1.printStackTrace();
				}
				break;	
			case R.id.UploadExaminpaper_Confirm_But:
				uploadImage();
				break;
			}
		}
	};
	
	/**
	 * Drops the kept clip and deletes its file. Returning true consumes the long press, so no
	 * click playback follows.
	 */
	private OnLongClickListener playerLongClickListener=new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			isVoice=false;
			FileUtils.delete(new File(voiceRecorder.getVoiceFilePath()));
			playerVoice_but.setText(getString(R.string.TeacherAnswerStr_Voice));
			playerVoice_but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mic, 0, 0, 0);
			return true;
		}
	};
	
	private OnItemClickListener onItemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adp, View view, int pos,
				long id) {
			// A filled cell opens the picture viewer, where the picture can be deleted. An empty
			// add cell opens the host's chooser popup, but only while the grid holds at most five
			// cells.
			if(!StringUtils.isEmpty(adapter.getItem(pos))){
				Intent intent=new Intent(getActivity(),PhotosActivity.class);
				intent.putExtra("file", new File(adapter.getItem(pos)));
				intent.putExtra("title", true);
				// The position is sent 1-based and comes back under the same "pos" key in the
				// REQUEST_DELETE_PICTURE result.
				intent.putExtra("pos", pos+1);
				// Five is the grid's picture limit, matching the checks in onActivityResult.
				intent.putExtra("count", 5);
				startActivityForResult(intent, WrongTopicActivity.REQUEST_DELETE_PICTURE);
			}else{
				if(adapter.getCount()<=5){
					((WrongTopicActivity)getActivity()).selectPop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
					imgIndex=pos;
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload_examinpaper_second, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		initUI();			
	}	
	
	
	@Override
	public void onResume() {	
		super.onResume();
		// uploadImage disables it while a request is running, and every return to this screen
		// enables it again.
		confirm_but.setEnabled(true);
	}	
	
	
	@Override
    public void onPause() 
    {  
		super.onPause();
 		// Keeps the screen lock and any recording from outliving the visible screen.
 		if(wakeLock.isHeld()){
			wakeLock.release();
		}
		if (voiceRecorder!=null && voiceRecorder.isRecording()) {
			voiceRecorder.discardRecording();
		}
    }   
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops playback before release, and nulls the reference so nothing later reuses the
		// released player.
		if(player!=null){
			if(player.isPlaying()){
				player.stop();
			}
			player.release();
			player=null;
		}
		isVoice=false;
	}
	
	
	private void initUI()
	{
		final Button back_but =(Button)getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		((WrongTopicActivity) getActivity()).index=2;
		
		View view=getView();
		micIcon=(TextView) view.findViewById(R.id.UploadExaminpaper_MicIcon);
		describe_text=(EditText) view.findViewById(R.id.UploadExaminpaper_Describe_Text);
		confirm_but=(TextView) view.findViewById(R.id.UploadExaminpaper_Confirm_But);
		confirm_but.setOnClickListener(onClickListener);
		
		switch_but=(CheckBox) view.findViewById(R.id.UploadExaminpaper_Switch_But);
		switch_but.setOnCheckedChangeListener(onCheckedChangeListener);
		
		playerVoice_but=(Button) view.findViewById(R.id.UploadExaminpaper_PlayerVoice_But);
		playerVoice_but.setOnClickListener(onClickListener);
		playerVoice_but.setOnLongClickListener(playerLongClickListener);
		
		recording_but=(Button) view.findViewById(R.id.UploadExaminpaper_Recording_But);
		recording_but.setOnTouchListener(recordTouchListener);
		
		adapter=new DiacrisisPhotosAdapter((BaseActivity) getActivity());
		imgGrid=(CustomGridView) view.findViewById(R.id.UploadExaminpaper_PictureGrid);
		imgGrid.setAdapter(adapter);
		imgGrid.setOnItemClickListener(onItemClickListener);
		
		micImageIndex=new int[]{R.drawable.record_animate_01,R.drawable.record_animate_02,
				R.drawable.record_animate_03,R.drawable.record_animate_04,R.drawable.record_animate_05,
				R.drawable.record_animate_06,R.drawable.record_animate_07,R.drawable.record_animate_08,
				R.drawable.record_animate_09,R.drawable.record_animate_10,R.drawable.record_animate_11,
				R.drawable.record_animate_12,R.drawable.record_animate_13,R.drawable.record_animate_14};
		
		// A screen-dim wake lock keeps the screen on while the record button is held.
		wakeLock=((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "nortevo");
		// A view rebuilt on the way back from the third step: the old player is let go, and the
		// new recorder and button hold no clip.
		if(player!=null) player.release();
		isVoice=false;
		player=new MediaPlayer();
		// The ring stream means playback volume follows the ringer setting.
		player.setAudioStreamType(AudioManager.STREAM_RING);
		player.setOnCompletionListener(onCompletionListener);
		
		voiceRecorder=new VoiceRecorder(getActivity(), micImageHandler);
		
		// Opens a chooser straight away when pattern asks for one, by clicking the host's button.
		if(pattern==1){
			((WrongTopicActivity)getActivity()).pictureBut.performClick();
		}else if(pattern==2){
			((WrongTopicActivity)getActivity()).photographBut.performClick();
		}
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data URI means a camera shot into the host's photosName file, which is
		// compressed in place. A data URI means an album pick: it is resolved to a path and
		// compressed into a new timestamped file, so the source picture is not overwritten.
		if(resultCode==Activity.RESULT_OK){ 
			File tempFile = null;
			switch(requestCode){	
			case WrongTopicActivity.REQUEST_PICTURE:
				try{
					tempFile=((WrongTopicActivity) getActivity()).photosName;
					File compressFile=new File(PathUtil.getImagePath(getActivity()),String.valueOf(System.currentTimeMillis())+".jpg");
					if(data==null || data.getData()==null){
						if (ImageUtlis.compressToFile(tempFile, tempFile, 100)) {
							adapter.replace(imgIndex, tempFile.toString());
						}else{
							((WrongTopicActivity) getActivity()).photosName=null;
							show(R.string.Warning_AskQuestion_Photo);
							break;
						}
					}else{
						String filePath=ImageUtlis.getAlbumPhotos(getActivity(), data.getData());
						tempFile=new File(filePath);
						if(ImageUtlis.compressToFile(tempFile, compressFile, 100)){
							adapter.replace(imgIndex, compressFile.toString());
						}else{
							show(R.string.Warning_AskQuestion_Photo);
							break;
						}
					}
					// An add cell is appended only while there are fewer than five cells. For
					// example, filling the add cell of a four-cell grid gives four pictures plus a
					// new add cell, and filling that one leaves five pictures with no add cell.
					if (adapter.getCount() < 5) {
						adapter.addItem("");
					}	
				}catch (Exception e) {
					e.printStackTrace();
					((WrongTopicActivity) getActivity()).photosName=null;
					show(R.string.Warning_AskQuestion_Photo);
				}
				break;
			case WrongTopicActivity.REQUEST_DELETE_PICTURE:
				// A grid of five pictures has no add cell, so one is appended before the removal
				// to keep one afterwards. Five pictures minus one gives four pictures and an add
				// cell.
				if (adapter.getCount() == 5) {
					boolean isAdd = true;
					for (int i = 0; i < adapter.getCount(); i++) {
						if (StringUtils.isEmpty(adapter.getItem(i))) {
							isAdd = false;
							break;
						}
					}
					if (isAdd) {
						adapter.addItem("");
					}
				}
				// The viewer returns the 1-based position sent in onItemClick, so 1 is subtracted
				// to get the adapter index.
				adapter.remove(data.getIntExtra("pos", 0)-1);
				break;
			} 
		}else{
			switch(requestCode){	
				// A cancelled or failed pick clears the host's pending photo file.
				case WrongTopicActivity.REQUEST_PICTURE:
					((WrongTopicActivity) getActivity()).photosName=null;
					break;
			} 
		}
	}	
	
	
	
	
	private void uploadImage(){
		list.clear();
		for(int i=0;i<adapter.getCount();i++){
			String path=adapter.getItem(i);
			if(!StringUtils.isEmpty(path)){
				list.add(path);
			}
		}
		if(list.isEmpty()){
			show(R.string.Warning_Diacrisis_Image);
		}else{
			((WrongTopicActivity) getActivity()).describe=describe_text.getText().toString().trim();
			// Blocks a second submit. It is enabled again on success, on failure, or when reading
			// a file throws.
			confirm_but.setEnabled(false);	
			try{
				RequestParams params=new RequestParams();
				params.addBodyParameter("id", tableUser.getUserId());
				params.addBodyParameter("session", tableUser.getSessionId());
				InputStream is;				
				for(int i=0;i<list.size();i++){
					is=ImageUtlis.getPhotosInputStream(getActivity(),list.get(i));
					// Pictures go under the keys "0", "1" and so on in list order, with
					// available() used as the part length. The success handler reads URLs back
					// under the same keys.
					params.addBodyParameter(String.valueOf(i), is, is.available(), String.valueOf(i)+".jpg");
				}
				if(isVoice){
					is=ImageUtlis.getPhotosInputStream(getActivity(), voiceRecorder.getVoiceFilePath());
					// The clip is read through the same stream helper as the pictures and sent
					// under "voice".
					params.addBodyParameter("voice", is, is.available(),"voice.amr");
				}
				requestData(HttpRequest.URL_UPDATEFILE, params, 0);
			}catch(IOException e){
				e.printStackTrace();
				confirm_but.setEnabled(true);		
			}
		}
	}
	
	
	@Override
	public void onRequestStart(int taskCode) {
		proDialog.setMessage("正在提交图片...");
		proDialog.show();
	}
	
	@Override
	public void onRequestFailure(int taskCode) {
		super.onRequestFailure(taskCode);
		confirm_but.setEnabled(true);
	}
	
	@Override
	public void onRequestSuccess(int taskCode, JSONObject object) {
		super.onRequestSuccess(taskCode, object);
		StringBuffer strBuf=new StringBuffer();
		// "files" may be an object, read under keys 0 up to list.size()-1 plus "voice", or an
		// array read in order with no voice URL. In both cases each URL is followed by '#', so two
		// pictures give "a#b#". A missing key adds a bare "#".
		Object obj=object.opt("files");
		if(obj instanceof JSONObject){
			JSONObject jsonFile=(JSONObject) obj;
			for(int i=0;i<list.size();i++){
				strBuf.append(jsonFile.optString(String.valueOf(i))+"#");
			}
			((WrongTopicActivity)getActivity()).voiceUrl=jsonFile.optString("voice");
		}else if(obj instanceof JSONArray){
			JSONArray jsonArray=(JSONArray) obj;
			for(int i=0;i<jsonArray.length();i++){
				strBuf.append(jsonArray.optString(i)+"#");
			}
		}		
		((WrongTopicActivity)getActivity()).photoUrl=strBuf.toString();
		confirm_but.setEnabled(true);
		// Reset so that a view rebuilt when coming back from step three does not reopen the
		// chooser.
		pattern=0;
		FragmentTransaction ft=getFragmentManager().beginTransaction();	
		ft.replace(R.id.Fragmen_Layout, new UploadExaminPaperThird());
		// Pushed on the back stack, so Back returns here and initUI runs again on the rebuilt
		// view.
		ft.addToBackStack(null);
		ft.commit();
	}

}
