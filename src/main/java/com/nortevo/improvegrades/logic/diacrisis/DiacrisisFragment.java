/*
 * Collects a form (identity, grade, name, phone, email, coaching toggle) plus up to five photos,
 * and submits it in two network steps. In the photo grid adapter, an empty path string acts as an
 * add tile. Tapping an add tile opens a popup offering camera or gallery, while tapping a filled
 * tile opens PhotosActivity to delete that photo. Picked images come back through
 * onActivityResult, are compressed to files and stored in the slot remembered in imgIndex.
 * Submitting validates the fields, uploads the photos, then sends the form with the returned image
 * names, and the submit button stays disabled until a step fails.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.diacrisis.adapter.DiacrisisPhotosAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.CustomGridView;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiacrisisFragment extends BaseFragment {
	private Spinner identity = null;
	private EditText name = null;
	private EditText tel = null;
	private EditText email = null;
	private Spinner grade = null;
	private ToggleButton isCoach = null;
	private Button submit = null;
	private CustomGridView imgGrid = null;
	private DiacrisisPhotosAdapter adapter = null;

	private PopupWindow selectPop = null;
	private Button pictureBut = null;
	private Button photographBut = null;
	private Button closeBut = null;

	/**
	 * The first two codes tag the photo upload and form requests in onRequestStart,
	 * onRequestSuccess and onRequestFailure; the last two tag activity results for picking and
	 * deleting a photo.
	 */
	private final int REQUEST_CODE_UPLOAD = 100;
	private final int REQUEST_CODE_SUBMIT = 200;
	private final int REQUEST_PICTURE = 1000;
	private final int REQUEST_DELETE_PICTURE = 1001;

	/**
	 * Camera output file, set before the camera is launched and read back when its result arrives;
	 * it is cleared on cancel or when compression fails.
	 */
	private File photosName = null;
	/**
	 * Grid position of the add tile that was tapped; the next picked photo replaces that slot.
	 */
	private int imgIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_diacrisis_form, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		initPop();
	}

	private void initUI() {
		View v = getView();
		name = (EditText) v.findViewById(R.id.Diacrisis_Name);
		tel = (EditText) v.findViewById(R.id.Diacrisis_ParentsPhone);
		email = (EditText) v.findViewById(R.id.Diacrisis_Email);
		isCoach = (ToggleButton) v.findViewById(R.id.Diacrisis_isCoach);
		submit = (Button) v.findViewById(R.id.Diacrisis_Submit_But);
		// Submit and the three popup buttons share one listener, which switches on the view id.
		submit.setOnClickListener(onClickListener);

		ArrayAdapter<String> identityAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_diacrisis_spinner,
				getResources().getStringArray(R.array.DiacrisisStr_Status_List));
		identityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		identity = (Spinner) v.findViewById(R.id.Diacrisis_Status);
		identity.setAdapter(identityAdapter);

		ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_diacrisis_spinner,
				getResources().getStringArray(R.array.DiacrisisStr_Class_List));
		gradeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		grade = (Spinner) v.findViewById(R.id.Diacrisis_SelectClass);
		grade.setAdapter(gradeAdapter);
		adapter = new DiacrisisPhotosAdapter((BaseActivity) getActivity());
		imgGrid = (CustomGridView) v.findViewById(R.id.Diacrisis_Img_Grid);
		imgGrid.setAdapter(adapter);
		imgGrid.setOnItemClickListener(onItemClickListener);
	}

	private void initPop() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_photo, null);
		// MATCH_PARENT both ways fills the screen. Focusable lets the popup take key and touch
		// input.
		selectPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pictureBut = (Button) view.findViewById(R.id.SelectPhoto_Picture_But);
		pictureBut.setOnClickListener(onClickListener);
		photographBut = (Button) view.findViewById(R.id.SelectPhoto_Choose_But);
		photographBut.setOnClickListener(onClickListener);
		closeBut = (Button) view.findViewById(R.id.SelectPhoto_Close_But);
		closeBut.setOnClickListener(onClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A filled tile opens the viewer for deletion. The position is sent 1-based, so tile 0
			// goes out as 1, and the delete result subtracts 1 again.
			if (!StringUtils.isEmpty(adapter.getItem(position))) {
				Intent intent = new Intent(getActivity(), PhotosActivity.class);
				intent.putExtra("file", new File(adapter.getItem(position)));
				intent.putExtra("title", true);
				intent.putExtra("pos", position + 1);
				intent.putExtra("count", 5);
				startActivityForResult(intent, REQUEST_DELETE_PICTURE);
			} else {
				// Only an add tile reaches this branch; the popup opens while the grid holds at
				// most five items, and the tapped position is kept so getPhotos knows which slot
				// to fill.
				if (adapter.getCount() <= 5) {
					selectPop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
					imgIndex = position;
				}
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Diacrisis_Submit_But:
				uploadPhotosData();
				break;

			case R.id.SelectPhoto_Picture_But:
				// A new timestamped file is made on each tap, so the camera writes to a fresh path
				// that getPhotos reads when the result intent is null.
				photosName = null;
				photosName = new File(PathUtil.getImagePath(getActivity()),
						System.currentTimeMillis() + ".jpg");
				startActivityForResult(new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(photosName)),
						REQUEST_PICTURE);
				selectPop.dismiss();
				break;

			case R.id.SelectPhoto_Choose_But:
				// The gallery pick uses the same request code; getPhotos tells the two sources
				// apart by whether the result intent is null.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
						.setType("image/*"), REQUEST_PICTURE);
				selectPop.dismiss();
				break;

			case R.id.SelectPhoto_Close_But:
				selectPop.dismiss();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICTURE:
				getPhotos(data);
				break;

			case REQUEST_DELETE_PICTURE:
				// The viewer sends back the 1-based position it was given, so subtracting 1 gives
				// the adapter index.
				adapter.remove(data.getIntExtra("pos", 0) - 1);
				// Keep an add tile at the end: five photos left none, and a blank grid needs one.
				if (adapter.getCount() == 0 || !StringUtils.isEmpty(adapter.getItem(adapter.getCount() - 1))) {
					adapter.addItem("");
				}
				break;
			}
		} else {
			// A cancelled or failed picture request forgets the pending camera file.
			if (requestCode == REQUEST_PICTURE) {
				photosName = null;
			}
		}
	}

	private void getPhotos(Intent data) {
		// Target used only by the gallery branch; the camera branch compresses its own file in
		// place.
		File compImgPath = new File(
				PathUtil.getImagePath(getActivity()),
				System.currentTimeMillis() + ".jpg");
		if (data == null) {// 拍照
			// Source and target are the same file at quality 100, so the camera image is rewritten
			// in place; on failure no slot is filled and a warning is shown.
			if (!ImageUtlis.compressToFile(photosName, photosName, 100)) {
				photosName = null;
				show(R.string.Warning_AskQuestion_Photo);
				return;
			} else {//拍照
				adapter.replace(imgIndex, photosName.toString());
			}
		} else {//选择
			// The returned content Uri is resolved to a file path, and the compressed copy goes to
			// compImgPath.
			String path = ImageUtlis.getAlbumPhotos(getActivity(),data.getData());
			if (!ImageUtlis.compressToFile(new File(path), compImgPath, 100)) {
				show(R.string.Warning_AskQuestion_Photo);
				return;
			} else {
				adapter.replace(imgIndex, compImgPath.toString());
			}
		}
		// Adds the next add tile only while below five items; for example, filling slot 0 of [""]
		// gives [path, ""], and after the fifth photo no tile is added.
		if (adapter.getCount() < 5) {
			adapter.addItem("");
		}
	}

	private void uploadPhotosData() {
		// Disabled at once so a second tap cannot start another submit; each early return below
		// enables it again.
		submit.setEnabled(false);
		// Counts filled slots, skipping add tiles, for the at-least-one-photo check further down.
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!StringUtils.isEmpty(adapter.getItem(i))) {
				count++;
			}
		}

		if (StringUtils.isEmpty(name.getText().toString())) {
			name.setError(getString(R.string.Warning_Diacrisis_Name));
			submit.setEnabled(true);
			return;
		}

		if (StringUtils.isEmpty(tel.getText().toString())) {
			tel.setError(getString(R.string.Warning_Diacrisis_Tel));
			submit.setEnabled(true);
			return;
		}

		// Accepts exactly 11 digits: a three-digit prefix from the listed 13x, 14x, 15x, 16x, 17x
		// and 18x groups, followed by eight more digits.
		if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[6,8])|(15[0-9])|(18[0-9]))\\d{8}$", tel.getText().toString())) {
			tel.setError("请输入正确的手机号码!");
			submit.setEnabled(true);
			return;
		}

		if (StringUtils.isEmpty(email.getText().toString())) {
			email.setError(getString(R.string.Warning_Diacrisis_Email));
			submit.setEnabled(true);
			return;
		}

		// Local part is alphanumeric runs optionally separated by '-', '|' or '.', ending in an
		// alphanumeric; the domain is labels each followed by '.', then a top-level part of two or
		// more letters.
		if (!RegexUtil.Validate("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", email.getText().toString())) {
			email.setError("请输入正确的电子邮箱!");
			submit.setEnabled(true);
			return;
		}

		if (count < 1) {
			((BaseActivity) getActivity()).show(R.string.Warning_Diacrisis_Image);
			submit.setEnabled(true);
			return;
		}

		try {
			RequestParams params = new RequestParams();
			// This first request carries only id, session and the images; each image part is named
			// by its grid index, so two photos go out as "0" and "1".
			params.addBodyParameter("id",((BaseActivity) getActivity()).tableUser.getUserId());
			params.addBodyParameter("session",((BaseActivity) getActivity()).tableUser.getSessionId());
			for (int i = 0; i < adapter.getCount(); i++) {
				String path = adapter.getItem(i);
				if (!StringUtils.isEmpty(path)) {
					InputStream is = ImageUtlis.getPhotosInputStream(getActivity(), path);
					params.addBodyParameter(String.valueOf(i), is, is.available());
				}
			}
			requestData(HttpRequest.URL_UPDATEFILE, params,REQUEST_CODE_UPLOAD);
		} catch (IOException e) {
			e.printStackTrace();
			submit.setEnabled(true);
		}
	}

	private void uploadData(String imgPath) {
		RequestParams params = new RequestParams();
		// Spinner positions are sent 1-based, so the first entry goes out as "1".
		params.addBodyParameter("identity",String.valueOf(identity.getSelectedItemPosition() + 1));
		params.addBodyParameter("grade",String.valueOf(grade.getSelectedItemPosition() + 1));
		params.addBodyParameter("subject", "2");
		params.addBodyParameter("username", name.getText().toString());
		params.addBodyParameter("tel", tel.getText().toString());
		params.addBodyParameter("mail", email.getText().toString());
		params.addBodyParameter("training", isCoach.isChecked() ? "1" : "0");
		params.addBodyParameter("uid", tableUser.getUserId());
		// imgPath is the '#'-joined list of names built from the upload response.
		params.addBodyParameter("image", imgPath);
		params.addBodyParameter("platformSource", "1");
		params.addBodyParameter("devicetokens", tableUser.getPushClientId());
		params.addBodyParameter("content", "");
		requestData(HttpRequest.URL_AddAnalyse, params, REQUEST_CODE_SUBMIT);
	}

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		// A failure in either request lets the user retry the whole submit.
		submit.setEnabled(true);
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case REQUEST_CODE_UPLOAD:
			StringBuffer strBuf = new StringBuffer();
			// The server may return files as an object keyed by grid index or as an array; both
			// become names each followed by '#'. For example, the array ["a","b"] gives "a#b#",
			// while the object form visits every adapter slot, so a trailing add tile appends "#"
			// with an empty name.
			Object obj = data.opt("files");
			if (obj instanceof JSONObject) {
				JSONObject jsonFile = (JSONObject)obj;
				for (int i = 0; i < adapter.getCount(); i++) {
					strBuf.append(jsonFile.optString(String.valueOf(i), "") + "#");
				}
			} else if (obj instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)obj;
				for (int i = 0; i < jsonArray.length(); i++) {
					strBuf.append(jsonArray.optString(i) + "#");
				}
			}
			// The form is sent only after the photo upload succeeds, which chains the two
			// requests.
			uploadData(strBuf.toString());
			break;

		case REQUEST_CODE_SUBMIT:
			// Last step: the form was accepted, so a hint is shown and the hosting screen closes.
			show(getString(R.string.DiacrisisStr_UploadHint));
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		// Sets the progress text for the current stage, then shows the shared dialog.
		switch (requestCode) {
		case REQUEST_CODE_UPLOAD:
			proDialog.setMessage("正在提交图片...");
			break;

		case REQUEST_CODE_SUBMIT:
			proDialog.setMessage("正在提交资料...");
			break;

		}
		proDialog.show();
	}
}
