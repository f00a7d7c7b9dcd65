/*
 * Lets the user attach up to five photos of wrong answers, choose a grade and subject, and submit
 * them for analysis. Grades load while the view is set up. Picking a grade fetches its subjects.
 * Each spinner shows display names, and a parallel list holds the server ids. Photos come from the
 * album or camera through the photo activity, are compressed and go into the grid adapter, where
 * an empty-string entry is the add slot. Submitting uploads the image files first, then sends the
 * returned URLs with the chosen ids as a second request. onRequestSuccess switches on the request
 * code given to each requestData call.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.customcamera.TakePhoteActivity;
import com.nortevo.improvegrades.logic.diacrisis.adapter.DiacrisisPhotosAdapter;
import com.nortevo.improvegrades.logic.pay.PayActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.CustomGridView;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.nortevo.improvegrades.widget.TfbDialog.OnTfbClickListener;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongTopicFragment extends BaseFragment{
	private CustomGridView imgGrid = null;
	private DiacrisisPhotosAdapter adapter = null;
	private Button submit_but = null;
	
	private ArrayAdapter<String> gradeAdapter = null;
	/**
	 * Server grade ids, index-aligned with gradeAdapter's entries, so a spinner position maps
	 * straight to its id.
	 */
	private ArrayList<String> gradeCode = new ArrayList<String>();
	private Spinner grade_Sp = null;
	
	private ArrayAdapter<String> subjectAdapter = null;
	/**
	 * Server subject ids, index-aligned with subjectAdapter's entries and rebuilt with them for
	 * each grade.
	 */
	private ArrayList<String> subjectCode = new ArrayList<String>();
	private Spinner subject_Sp = null;
	
	public PopupWindow selectPop = null;
	protected Button pictureBut = null;
	protected Button photographBut = null;
	private Button closeBut = null;
	
	private Dialog dialog = null;
	private ImageView iconDialog = null;
	private TextView msgDialog = null;
	private Button closeDialog = null;
	private Button payDialog = null;
	
	/**
	 * Destination file of the photo being added. It is set before the photo activity starts and
	 * read again when its result arrives, so it is saved and restored across recreation.
	 */
	private File photosName = null;
	/**
	 * Grid slot that the next added photo replaces. It is set when the add slot is tapped.
	 */
	private int imgIndex = 0;
	
	/**
	 * The codes up to REQUEST_DELETE_PICTURE, plus REQUEST_TAKEPHOTO_CROP, tag activity results
	 * handled in onActivityResult. The REQUEST_CODE_ constants tag network requests handled in
	 * onRequestSuccess.
	 */
	private final int REQUEST_PICTURE = 1000;
	private final int REQUEST_CLIP = 11;
	private final int REQUEST_DELETE_PICTURE = 1001;
	private final int REQUEST_CODE_GRADE = 10;
	private final int REQUEST_CODE_SUBJECT = 20;
	private final int REQUEST_CODE_UPLOAD = 30;
	private final int REQUEST_CODE_UPLOADIMAGE = 40;
	private final int REQUEST_CODE_EXPNUMBER = 50;
	private final int REQUEST_TAKEPHOTO_CROP = 50;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wrong_topic, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run before the restore below, because it creates the adapter the saved
		// content is written into. It also starts the grade request.
		initUI();
		initPop();
		if (savedInstanceState != null) {
			imgIndex = savedInstanceState.getInt("imgIndex");
			if (savedInstanceState.getStringArrayList("content") != null) {
				adapter.setContent(savedInstanceState.getStringArrayList("content"));
			}
			if (!StringUtils.isEmpty(savedInstanceState.getString("photosName"))) {
				photosName = new File(savedInstanceState.getString("photosName"));
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photosName != null) {
			outState.putString("photosName", photosName.toString());
		}
		outState.putInt("imgIndex", imgIndex);
		// The saved list includes the empty add slot, so the restored grid has the same slots.
		outState.putStringArrayList("content", adapter.getContentList());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rechecks the account on every resume. The reply can disable submitting (see
		// REQUEST_CODE_EXPNUMBER in onRequestSuccess).
		experienceNumber();
	}
	
	private void initUI(){
		TextView title = (TextView)getActivity().findViewById(R.id.Title_Title_Text);
		title.setText(R.string.DiacrisisStr_Title);
		Button back_but = (Button)getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		
		View view = getView();
		submit_but = (Button)view.findViewById(R.id.WrongTopic_Submit_But);
		submit_but.setOnClickListener(onClickListener);
		adapter = new DiacrisisPhotosAdapter((BaseActivity)getActivity());
		imgGrid = (CustomGridView)view.findViewById(R.id.WrongTopic_PictureGrid);
		imgGrid.setAdapter(adapter);
		imgGrid.setOnItemClickListener(onItemClickListener);
		
		// Both spinners start empty. Their items arrive in onRequestSuccess.
		gradeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_diacrisis_spinner, new ArrayList<String>());
		gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		grade_Sp = (Spinner)view.findViewById(R.id.WrongTopic_Grade);
		grade_Sp.setAdapter(gradeAdapter);
		// Only the grade spinner gets a listener: each grade selection fetches that grade's
		// subjects.
		grade_Sp.setOnItemSelectedListener(onItemSelectedListener);
		
		subjectAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_diacrisis_spinner, new ArrayList<String>());
		subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subject_Sp = (Spinner)view.findViewById(R.id.WrongTopic_Subject);
		subject_Sp.setAdapter(subjectAdapter);
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_tutorship_dialog, null);
		iconDialog = (ImageView)v.findViewById(R.id.TutorshipDialog_Icon);
		msgDialog = (TextView)v.findViewById(R.id.TutorshipDialog_Message);
		closeDialog = (Button)v.findViewById(R.id.TutorshipDialog_Close);
		closeDialog.setOnClickListener(onClickListener);
		payDialog = (Button)v.findViewById(R.id.TutorshipDialog_Pay_But);
		payDialog.setOnClickListener(onClickListener);
		
		// Not cancelable, so only its close or pay button dismisses it. The upload reply and the
		// account check share it, setting the icon and message before each show.
		dialog = new Dialog(getActivity(), R.style.customDialog);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getGradeOrSubject(HttpRequest.URL_GetGrade, null, REQUEST_CODE_GRADE);
	}
	
	private void initPop(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_photo, null);
		selectPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		
		pictureBut = (Button)view.findViewById(R.id.SelectPhoto_Picture_But);
		pictureBut.setOnClickListener(onClickListener);
		photographBut = (Button)view.findViewById(R.id.SelectPhoto_Choose_But);
		photographBut.setOnClickListener(onClickListener);
		closeBut = (Button)view.findViewById(R.id.SelectPhoto_Close_But);
		closeBut.setOnClickListener(onClickListener);
	}
	
	private void experienceNumber(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		requestData(HttpRequest.URL_MyEduInfo, params, REQUEST_CODE_EXPNUMBER);
	}
	
	private void getGradeOrSubject(String url, String gradeId, int code){
		proDialog.setMessage("正在获取学科...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tableUser.getUserId());
		// The grade is sent only when given, so the initial grade-list request (null) carries just
		// the user id.
		if (!StringUtils.isEmpty(gradeId)) {
			params.addBodyParameter("grade", gradeId);
		}
		requestData(url, params, code);
	}
	
	private void uploadImage(){
		// Empty strings are add slots, not photos, so they are skipped. For example, [a, b, ""]
		// sends a and b.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			String s = adapter.getItem(i);
			if (!StringUtils.isEmpty(s)) {
				list.add(s);
			}
		}
		if (list.isEmpty()) {
			show(R.string.Warning_Diacrisis_Image);
		} else if (grade_Sp.getSelectedItemPosition() < 0 || subject_Sp.getSelectedItemPosition() < 0) {
			// Their lists have not loaded (or failed to): there is no grade or subject to send.
			show(R.string.Warning_AskQuestion_GradeAnSubject);
		} else {
			// The button stays disabled until a failure, a parse failure or a state-100 analysis
			// reply enables it again.
			submit_but.setEnabled(false);
			proDialog.setMessage("正在提交错题...");
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("id", tableUser.getUserId());
				params.addBodyParameter("session", tableUser.getSessionId());
				for (int i = 0; i < list.size(); i++) {
					InputStream is = ImageUtlis.getPhotosInputStream(getActivity(), list.get(i));
					// Each image is a part named by its index, with file name index + ".jpg"
					// (index 0 gives "0.jpg"). available() supplies the part length.
					params.addBodyParameter(String.valueOf(i), is, is.available(), String.valueOf(i) + ".jpg");
				}
				requestData(HttpRequest.URL_UPDATEFILE, params, REQUEST_CODE_UPLOADIMAGE);
			} catch (IOException e) {
				e.printStackTrace();
				submit_but.setEnabled(true);
			}
		}
	}

	@Override
	public void onRequestStart(int code) {
		super.onRequestStart(code);
		// Runs for every request code, so every request shows the progress dialog.
		proDialog.show();
	}

	@Override
	public void onRequestFailure(int code) {
		super.onRequestFailure(code);
		// Re-enabling here lets a failed upload be submitted again.
		submit_but.setEnabled(true);
	}
	
	@Override
	public void onRequestParseFailed(int code, JSONObject jsonObj) {
		super.onRequestParseFailed(code, jsonObj);
		submit_but.setEnabled(true);
	}

	@Override
	public void onRequestSuccess(int code, JSONObject data) {
		super.onRequestSuccess(code, data);
		// "list" is read for every code but used only by the grade and subject replies.
		JSONArray jsonArray = data.optJSONArray("list");
		switch (code) {
		case REQUEST_CODE_GRADE:
			// The name and id are appended in the same pass, which keeps the two lists aligned by
			// index.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				gradeAdapter.add(jsonObj.optString("value"));
				gradeCode.add(jsonObj.optString("id"));
			}
			break;
		case REQUEST_CODE_SUBJECT:
			// Each grade selection replaces the subject list, so the old entries are dropped
			// before refilling.
			subjectAdapter.clear();
			subjectCode.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				subjectAdapter.add(jsonObj.optString("value"));
				subjectCode.add(jsonObj.optString("id"));
			}
			break;
		case REQUEST_CODE_UPLOAD:
			// 100 reports the remaining usage count. 105 shows the server's message and leaves the
			// submit button disabled.
			switch(data.optInt("state")){
			case 100:
				// A missing size defaults to 0. 0 shows the used-up message, 3 shows the low-count
				// message with "3" in the text, and 6 shows the plain confirmation.
				int size = data.optInt("size", 0);
				if (size < 1) {
					iconDialog.setImageResource(R.drawable.tutorship_dialog_3_icon);
					msgDialog.setText("您的错题已提交，请24小时后在“自习”栏查阅。你的立体教辅使用次数已用完，请及时购买。");
				} else if(size <= 5){
					iconDialog.setImageResource(R.drawable.tutorship_dialog_2_icon);
					msgDialog.setText("您的错题已提交，请24小时后在“自习”栏查阅。你的立体教辅使用次数仅剩" + size + "次，请及时购买。");
				} else if(size > 5){
					iconDialog.setImageResource(R.drawable.tutorship_dialog_2_icon);
					msgDialog.setText("您的错题已提交，老师会在24小时内完成立体教辅，请在“自习”栏目查阅。");
				}
				dialog.show();
				submit_but.setEnabled(true);
				break;
			case 105:
				iconDialog.setImageResource(R.drawable.tutorship_dialog_1_icon);
				msgDialog.setText(data.optString("msg"));
				dialog.show();
				break;
			default:
				break;
			}
			break;
		case REQUEST_CODE_UPLOADIMAGE:
			// URLs are joined with a trailing "#" each, so files a and b give "a#b#".
			StringBuffer imageUrl = new StringBuffer();
			try {
				// "files" may be an object, whose values are appended in key iteration order, or
				// an array.
				if (data.get("files") instanceof JSONObject) {
					JSONObject jsonObject = data.optJSONObject("files");
					Iterator<String> iter = jsonObject.keys();
					while (iter.hasNext()) {
						imageUrl.append(jsonObject.optString(iter.next())+ "#");
					}
				}
				if (data.get("files") instanceof JSONArray) {
					JSONArray jsonfiles = data.optJSONArray("files");
					// An empty array shows an error, and break leaves the switch, so no analysis
					// request is sent.
					if (jsonfiles.length() < 1) {
						show("提交问题异常");
						break;
					} else {
						for (int i = 0; i < jsonfiles.length(); i++) {
							imageUrl.append(jsonfiles.optString(i) + "#");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// No "files" in the reply: as with an empty list, no analysis request is sent.
				show("提交问题异常");
				break;
			}
			RequestParams params = new RequestParams();
			// The spinner positions index the parallel id lists. uploadImage checked that both
			// have a selection before uploading.
			params.addBodyParameter("grade", gradeCode.get(grade_Sp.getSelectedItemPosition()));
			params.addBodyParameter("subject", subjectCode.get(subject_Sp.getSelectedItemPosition()));
			params.addBodyParameter("uid", tableUser.getUserId());
			params.addBodyParameter("image", imageUrl.toString());
			params.addBodyParameter("platformSource","1");
			params.addBodyParameter("devicetokens", tableUser.getPushClientId());
			// The reply returns under REQUEST_CODE_UPLOAD and picks which dialog to show.
			requestData(HttpRequest.URL_AddAnalyse, params, REQUEST_CODE_UPLOAD);
			break;
		case REQUEST_CODE_EXPNUMBER:
			// A missing state defaults to 100, which falls to default and changes nothing.
			switch (data.optInt("state", 100)) {
			case 104: //绑定手机号
				new TfbDialog(getActivity()).setTitle("提示").setMessage("亲，请填写你的手机号码，以便老师更详细、精准的为你解答学习问题。").setButtonText("立即绑定")
				.setOnTfbClickListener(new OnTfbClickListener() {
					
					@Override
					public void onConfirmClickListener(View v) {
						// Swaps this fragment out for the phone-binding fragment in the shared
						// container.
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.Fragmen_Layout, new BindPhoneFragment());
						fragmentTransaction.commit();
					}
					
					@Override
					public void onCloseClickListener(View v) {
						getActivity().finish();
					}
				}).show();
				// Submitting stays blocked while the binding prompt is shown. Its buttons either
				// leave this fragment or finish the activity.
				submit_but.setEnabled(false);
				break;
			case 105:
				iconDialog.setImageResource(R.drawable.tutorship_dialog_1_icon);
				msgDialog.setText(data.optString("msg"));
				dialog.show();
				// The dialog shows the server message, and the submit button stays disabled for
				// the rest of this fragment's life.
				submit_but.setEnabled(false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		// Only successful results are handled. A cancel only clears the pending file (see the else
		// branch).
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICTURE:
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels / 3;
				if (data != null && data.getData() != null) {
					Uri originalUri = data.getData();
					// 得到图片的绝对路径
					path = ImageUtlis.getAlbumPhotos(getActivity(), originalUri);
					if (StringUtils.isEmpty(path)) {
						show(R.string.Warning_AskQuestion_Photo);
					} else {
						// A new timestamped file in the image directory becomes the crop target.
						// Its directory and name are passed on, and REQUEST_CLIP reads the same
						// file back.
						photosName = null;
						String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
						String fileDir = PathUtil.getImagePath(getActivity());
						photosName = new File(fileDir, fileName);
						Intent intent = new Intent(getActivity(), TakePhoteActivity.class);
						intent.putExtra("crop_hint", getActivity().getResources().getString(R.string.crop_photo_hint_wrong));
						intent.putExtra("crop", true);
						intent.putExtra("path", path);
						intent.putExtra("desDir", fileDir);
						intent.putExtra("desName", fileName);
						startActivityForResult(intent, REQUEST_CLIP);
					}
				}
				break;
			case REQUEST_CLIP:
				// Compresses the cropped file in place, then fills the tapped slot. With 3 photos
				// plus the add slot (count 4), slot 3 is filled and a new add slot makes 5. With 4
				// photos plus the add slot, no slot is added, which caps the grid at five photos.
				if (ImageUtlis.compressToFile(photosName, photosName, 120)) {
					adapter.replace(imgIndex, photosName.toString());
					if (adapter.getCount() < 5) {
						adapter.addItem("");
					}
					System.out.println("11--->" + adapter.getCount());
				} else {
					show(R.string.Warning_AskQuestion_Photo);
				}
				break;
			case REQUEST_DELETE_PICTURE:
				// A full grid with no add slot (five photos) gets one before the removal, so 5
				// photos becomes 4 photos plus an add slot. With 4 photos plus an add slot,
				// nothing is added.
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
				// The viewer was given position + 1, so subtracting 1 gives the grid index again.
				adapter.remove(data.getIntExtra("pos", 0) - 1);
				break;
			case REQUEST_TAKEPHOTO_CROP:
				// The camera and crop activity returns the saved file's path in its "path" extra,
				// which replaces the pending file.
				photosName = new File(data.getStringExtra("path"));
				if (ImageUtlis.compressToFile(photosName, photosName, 120)) {
					adapter.replace(imgIndex, photosName.toString());
					if (adapter.getCount() < 5) {
						adapter.addItem("");
					}
					System.out.println("11--->" + adapter.getCount());
				} else {
					show(R.string.Warning_AskQuestion_Photo);
				}
				break;
			default:
				break;
			}
		} else {
			// A cancelled picker or crop drops the pending destination file.
			if (requestCode == REQUEST_PICTURE || requestCode == REQUEST_CLIP) {
				photosName = null;
			}
		}
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any exception thrown by a branch is printed and swallowed, so a click never ends in
			// a crash.
			try {
				switch (v.getId()) {
				case R.id.SelectPhoto_Close_But:
					selectPop.dismiss();
					break;
				case R.id.SelectPhoto_Picture_But:
					selectPop.dismiss();
					Intent intent = new Intent(getActivity(), TakePhoteActivity.class);
					intent.putExtra("crop_hint", getActivity().getResources().getString(R.string.crop_photo_hint_wrong));
					intent.putExtra("take_photo_hint", getActivity().getResources().getString(R.string.take_photo_hint_wrong));
					startActivityForResult(intent, REQUEST_TAKEPHOTO_CROP);
					break;
				case R.id.SelectPhoto_Choose_But:
					selectPop.dismiss();
					Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT);
					getImageByalbum.setType("image/*");
					startActivityForResult(getImageByalbum, REQUEST_PICTURE);
					break;
				case R.id.TutorshipDialog_Close:
					dialog.dismiss();
					break;
				case R.id.TutorshipDialog_Pay_But:
					dialog.dismiss();
					startActivity(new Intent(getActivity(), PayActivity.class));
					// Finishing after starting the pay screen leaves this screen instead of
					// returning to it.
					getActivity().finish();
					break;
				case R.id.WrongTopic_Submit_But:
					uploadImage();
					break;
				case R.id.Title_Back_But:
					getActivity().finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A filled slot opens the viewer with a one-based pos. A delete comes back as
			// REQUEST_DELETE_PICTURE.
			if (!StringUtils.isEmpty(adapter.getItem(position))) {
				Intent intent = new Intent(getActivity(), PhotosActivity.class);
				intent.putExtra("file", new File(adapter.getItem(position)));
				intent.putExtra("title", true);
				intent.putExtra("pos", position + 1);
				intent.putExtra("count", 5);
				startActivityForResult(intent, REQUEST_DELETE_PICTURE);
			} else {
				// The add slot opens the picker (up to five photos). imgIndex records the slot the
				// next photo replaces.
				if (adapter.getCount() <= 5) {
					selectPop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
					imgIndex = position;
				}
			}
		}
	};
	
	private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes gradeCode directly because the grade names and ids were appended
			// together.
			getGradeOrSubject(HttpRequest.URL_PaperSubject, gradeCode.get(position), REQUEST_CODE_SUBJECT);
		}
	};

}
